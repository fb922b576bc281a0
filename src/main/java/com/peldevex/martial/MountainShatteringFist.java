package com.peldevex.martial;

import com.peldevex.combat.ShatteredGround;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.MurimGuardSkill;

import java.util.HashSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * 산파권 digs into the ground. The whole stance is built around {@code Player.getMainHandItem().isEmpty()}:
 * <ul>
 * <li><b>Crusher</b> — the punch breaks a tunnel of blocks ahead and throws back enemies in a cone in front of
 *     the fist; sneaking turns it into Sky Breaker.</li>
 * <li><b>Earth Breaker</b> — the punch hammers the ground under the fist: crater + slow + a quake when evolved.</li>
 * <li><b>Bull Charge</b> — burst forward, breaking the blocks in the way and knocking down whoever is hit.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "peldevex")
public final class MountainShatteringFist {

    private MountainShatteringFist() {}

    static MartialArts.Art art() {
        return MartialArts.art(MartialArts.MOUNTAIN_SHATTERING_FIST);
    }

    public static boolean stanceActive(Player player) {
        if (player.level().isClientSide) {
            // The client reads the aura mirror, and the server reads the authoritative martial
            // data.
            return MeditationService.aura(player).mainArt()
                    .filter(MartialArts.MOUNTAIN_SHATTERING_FIST::equals).isPresent();
        }
        return MartialService.data(player).mainArt()
                .filter(MartialArts.MOUNTAIN_SHATTERING_FIST::equals).isPresent();
    }

    public static boolean bareHanded(Player player) {
        return player.getMainHandItem().isEmpty();
    }

    /** Stance active + bare-handed. Client + server. */
    public static boolean guardsBareHanded(Player player) {
        return stanceActive(player) && bareHanded(player);
    }

    /** Whether the executor performs this art's finisher (stance active + bare-handed). */
    public static boolean finishes(ServerPlayer executor) {
        return guardsBareHanded(executor);
    }

    // ----- Strike identity — the animation IS the technique -----

    static boolean isStrike(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        return LongFist.isStrike(animation);
    }

    /**
     * Technique credited for this swing: a bare-handed free strike credits Earthshaker, a technique
     * animation credits its technique; anything else (or a null animation) gives null.
     */
    @Nullable
    static ResourceLocation creditOf(Player player,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        if (animation == null) return null;
        // Free strikes are tested first. Without bare hands they credit nothing.
        if (isStrike(animation)) {
            return guardsBareHanded(player) ? MartialArts.EARTHSHAKER.id() : null;
        }
        if (animation == MurimAnimations.MSF_CRUSHER || animation == MurimAnimations.MSF_SKY_BREAKER) return MartialArts.MOUNTAIN_CRUSHING_PUNCH.id();
        if (animation == MurimAnimations.MSF_EARTH_BREAKER) return MartialArts.EARTH_BREAKER.id();
        if (animation == MurimAnimations.MSF_BULL_CHARGE) return MartialArts.BULL_CHARGE.id();
        return null;
    }

    static boolean knocksDown(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        return animation == MurimAnimations.MSF_EARTH_BREAKER || animation == MurimAnimations.MSF_BULL_CHARGE;
    }

    /** Damage shares, reaches and sizes of the stance. */
    public static final float SPLASH_SHARE = 0.30f;   // free strikes
    public static final double SPLASH_REACH = 1.5;
    public static final float STONE_HANDS = 3f;       // bare-handed break speed multiplier
    public static final double CONE = 5.0;
    public static final double CONE_EVOLVED = 7.0;
    public static final int TUNNEL = 4;
    public static final int TUNNEL_EVOLVED = 6;
    public static final float CONE_SHARE = 0.8f;
    public static final double EARTH_CRATER = 3.0;
    public static final double EARTH_CRATER_EVOLVED = 4.0;
    public static final int EARTH_SLOW_TICKS = 60;
    public static final float QUAKE_SHARE = 0.6f;

    // === Heaven Falling Mountain skill — vertical leap + aim at the target + meteor impact ===
    public static final double DIVE_SPEED = 1.6;       // downward speed of the falling strike
    public static final float DIVE_SHARE = 1.0f;
    public static final double ULT_RISE = 2.2;         // upward launch speed
    public static final double ULT_REACH = 12.0;       // max horizontal distance to target
    public static final double ULT_CRATER = 8.0;       // final crater radius
    public static final double ULT_CORE = 3.0;         // core radius of the ultimate crater
    public static final double ULT_DIVE = 2.2;         // dive speed toward the target after aiming
    /**
     * 10 ticks is 0.5 s at 20 ticks per second.
     */
    public static final int ULT_HOLD = 10;             // hang-time for aim (0.5 s)
    public static final int ULT_CRATER_DEPTH = 4;
    public static final float ULT_CORE_SHARE = 3.0f;   // damage share at the crater core
    public static final float ULT_SHARE = 1.5f;

    // === Finisher: ticks of the three blows ===
    public static final int[] FINISH_BLOWS = {9, 16, 28};
    public static final int FINISH_HIT_TICK = 28; // tick of the last blow
    public static final int GROUP = 3; // групповая кара — bonus mastery за 3+ целей в одном ударе.

    static boolean perform(ServerPlayer player, PlayerPatch<?> patch, MartialArts.Technique technique) {
        // Returns false while this player already has a flight.
        if (FLIGHTS.containsKey(player.getUUID())) return false; // already in flight
        MartialData data = MartialService.data(player);
        boolean evolved = data.evolved(art(), technique.id());
        ServerLevel level = player.serverLevel();
        // Each cast starts a fresh hit set for the group bonus. countGroupLater later removes it,
        // and blow() adds only while a set is present.
        HITS.put(player.getUUID(), new HashSet<>()); // group bonus for 3+ targets in a single strike

        // === Heaven Falling Mountain — start the ascent; land later applies crater + damage + group bonus ===
        if (technique == MartialArts.HEAVEN_FALLING_MOUNTAIN) {
            // This is checked before the airborne test, so Heaven Falling Mountain is never turned
            // into a plain falling strike.
            ascend(player, patch);
            return true;
        }

        // === Airborne: any technique becomes a falling strike ===
        if (AzureCloudSword.airborne(player)) {
            // Every other technique, used in the air, becomes a dive. That includes a sneaking
            // punch, which then never reaches Sky Breaker.
            dive(player, patch, technique);
            return true;
        }

        // === Mountain Crushing Punch; sneaking turns it into Sky Breaker ===
        if (technique == MartialArts.MOUNTAIN_CRUSHING_PUNCH) {
            if (player.isShiftKeyDown()) {
                skyBreaker(player, patch);
                return true;
            }
            play(player, patch, MurimAnimations.MSF_CRUSHER, technique);
            // impact lands partway through the swing
            MartialCombat.later(player, ticks(0.45f), () -> crusherImpact(player, evolved));
            countGroupLater(player, 30); // 1.5s window for the group bonus
            return true;
        }

        if (technique == MartialArts.EARTH_BREAKER) {
            play(player, patch, MurimAnimations.MSF_EARTH_BREAKER, technique);
            // ticks(0.78) = round(15.6) = 16. The evolved quake follows 10 ticks later, at 26.
            int at = ticks(0.78f); // impact at 0.78s
            MartialCombat.later(player, at, () -> earthImpact(player, evolved ? EARTH_CRATER_EVOLVED : EARTH_CRATER));
            if (evolved) MartialCombat.later(player, at + 10, () -> quake(player));
            countGroupLater(player, 40); // 2s window for the group bonus
            return true;
        }

        if (technique == MartialArts.BULL_CHARGE) {
            play(player, patch, MurimAnimations.MSF_BULL_CHARGE, technique);
            // break blocks ahead on every tick of the charge
            for (int t = ticks(0.45f); t <= ticks(1.05f); t++) {
                MartialCombat.later(player, t, () -> burstThrough(player, evolved));
            }
            level.playSound(null, player.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.6f, 1.2f);
            countGroupLater(player, 36); // 1.8s window for the group bonus
            return true;
        }
        return false;
    }

    private static int ticks(float seconds) {
        // At 20 ticks per second, rounded to the nearest tick.
        return java.lang.Math.round(seconds * 20f);
    }

    private static void play(ServerPlayer player, PlayerPatch<?> patch,
                             AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, MartialArts.Technique technique) {
        // The expectation is registered before playback starts.
        MartialCombat.expect(player, animation, technique.id(), false);
        patch.playAnimationSynchronized(animation, 0f);
    }

    /** Sky Breaker — the sneaking form of the punch; discovered on first use. */
    static void skyBreaker(ServerPlayer player, PlayerPatch<?> patch) {
        // Sky Breaker is played and credited under the punch technique's id. The unlock and
        // message happen only the first time.
        play(player, patch, MurimAnimations.MSF_SKY_BREAKER, MartialArts.MOUNTAIN_CRUSHING_PUNCH);
        MartialData data = MartialService.data(player);
        if (!data.hasTechnique(MartialArts.SKY_BREAKER.id())) {
            MartialService.set(player, data.unlock(MartialArts.SKY_BREAKER));
            player.sendSystemMessage(Component.translatable("technique.peldevex.sky_breaker.discovered"));
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 0.7f, 1.5f);
        }
    }

    /** 분쇄 — a tunnel of broken blocks ahead and a damage cone in front of the fist. */
    static void crusherImpact(ServerPlayer player, boolean evolved) {
        ServerLevel level = player.serverLevel();
        // Yaw only, with pitch forced to 0, so the tunnel and cone stay horizontal wherever the
        // player looks. side is the unit perpendicular in the XZ plane.
        Vec3 dir = Vec3.directionFromRotation(0f, player.getYRot()).normalize();
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        int broken = 0;
        int length = evolved ? TUNNEL_EVOLVED : TUNNEL;
        // two-wide, two-high tunnel ahead of the player
        for (int k = 1; k <= length; k++) {
            for (int w = 0; w <= 1; w++) {
                for (int y = 0; y <= 1; y++) {
                    // k + 0.5 samples mid-block ahead, and w - 0.5 gives columns at -0.5 and +0.5.
                    // That is up to 16 blocks at length 4 and 24 evolved.
                    Vec3 p = player.position().add(dir.scale(k + 0.5)).add(side.scale(w - 0.5));
                    if (ShatteredGround.smash(level, BlockPos.containing(p.x, player.getY() + y, p.z))) broken++;
                }
            }
        }
        credit(player, broken, true);

        // entity cone in front of fist — reach extended by evolution
        double reach = evolved ? CONE_EVOLVED : CONE;
        float damage = TechniquePower.damage(player, MartialArts.MOUNTAIN_SHATTERING_FIST, CONE_SHARE);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(reach), candidate -> candidate != player && candidate.isAlive())) {
            Vec3 to = e.position().subtract(player.position()).multiply(1, 0, 1);
            double d = to.length();
            // A dot of at least 0.6 keeps targets within about 53° of the facing, a cone roughly
            // 106° wide. The d < 0.001 test skips entities directly above or below, whose flat
            // offset cannot be normalized. The d > reach test trims the corners of the cubic
            // search box.
            if (d > reach || d < 0.001 || to.normalize().dot(dir) < 0.6) continue;
            // Targets this player hurt in the last 10 ticks are skipped, so the cone does not
            // stack on a blow that just landed.
            if (justStruck(player, e)) continue; // skip targets this player hit within the last 10 ticks
            if (blow(player, e, damage)) {
                e.push(dir.x * 0.6, 0.15, dir.z * 0.6);
            }
        }

        // cloud of dust along the cone
        Vec3 fist = player.position().add(dir.scale(1.5)).add(0, 1.1, 0);
        for (int i = 0; i < 12; i++) {
            Vec3 p = fist.add(dir.scale(i * reach / 12));
            level.sendParticles(ParticleTypes.CLOUD, p.x, p.y, p.z, 2, 0.2 + i * 0.08, 0.2 + i * 0.05, 0.2 + i * 0.08, 0.02);
        }
        level.playSound(null, BlockPos.containing(fist), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.8f, 1.1f);
    }

    // ---------- 지진 ----------

    /** 지진 — the ground under the fist is hammered: crater, debris, shockwave ring. */
    static void earthImpact(ServerPlayer player, double radius) {
        ServerLevel level = player.serverLevel();
        // Crater centered not under feet but under fist (~1.2m in forward axis)
        Vec3 at = player.position().add(Vec3.directionFromRotation(0f, player.getYRot()).scale(1.2));
        // Half a block below the feet picks the floor block under the fist.
        BlockPos ground = BlockPos.containing(at.x, player.getY() - 0.5, at.z);
        // The floor block is read before the crater is dug, so the debris particles use the
        // original material rather than the air left behind.
        BlockState state = level.getBlockState(ground);
        credit(player, ShatteredGround.crater(level, ground, radius, 2), false);
        // debris particles matching the floor block; none over air
        if (!state.isAir()) level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                at.x, player.getY() + 0.2, at.z, 120, radius * 0.8, 0.3, radius * 0.8, 0.3);
        level.sendParticles(ParticleTypes.EXPLOSION, at.x, player.getY() + 0.3, at.z, 3, radius * 0.4, 0.1, radius * 0.4, 0);
        level.playSound(null, ground, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.2f, 0.7f);

        // shockwave ring just beyond the crater
        LongFist.ring(level, at, radius + 1);
    }

    /** Evolution: a quake around the monk that launches nearby enemies. */
    static void quake(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        float damage = TechniquePower.damage(player, MartialArts.MOUNTAIN_SHATTERING_FIST, QUAKE_SHARE);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(6, 2, 6), candidate -> candidate != player
                        && candidate.isAlive() && candidate.distanceToSqr(player) <= 36)) {
            if (blow(player, e, damage)) e.push(0, 0.5, 0);
        }
        LongFist.ring(level, player.position(), 6);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    // ---------- 돌진 ----------

    /** 돌격 — breaks a wall ahead of the charge: 2 wide as baseline, 3 wide with evolution, 3 high. */
    static void burstThrough(ServerPlayer player, boolean evolved) {
        ServerLevel level = player.serverLevel();
        Vec3 dir = Vec3.directionFromRotation(0f, player.getYRot()).normalize();
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        int broken = 0;
        // Two columns half a block either side, or three at -1, 0 and +1 when evolved.
        double[] offsets = evolved ? new double[]{-1.0, 0.0, 1.0} : new double[]{-0.5, 0.5};
        for (double w : offsets) {
            for (int y = 0; y <= 2; y++) {
                Vec3 p = player.position().add(dir.scale(1.2)).add(side.scale(w));
                // The +0.1 lifts the lowest sample clear of the floor boundary, so the block stood
                // on is not broken.
                if (ShatteredGround.smash(level, BlockPos.containing(p.x, player.getY() + y + 0.1, p.z))) broken++;
            }
        }
        if (broken > 0) level.playSound(null, player.blockPosition(), SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.PLAYERS,
                0.8f, 0.7f);
        credit(player, broken, false);
    }

    // === Heaven Falling Mountain skill — vertical leap + aiming + meteor impact ===

    private enum Stage { DIVE /* → falling strike */, RISE /* → launch upward */, HOLD /* → hang and aim */, FALL /* → meteor dive to impact */ }

    private static final class Flight {
        final MartialArts.Technique technique;
        Stage stage;
        int ticks;
        Vec3 target = Vec3.ZERO; // aimed landing point

        Flight(MartialArts.Technique technique, Stage stage) {
            this.technique = technique;
            this.stage = stage;
        }
    }

    private static final java.util.Map<java.util.UUID, Flight> FLIGHTS = new java.util.HashMap<>();

    static void dive(ServerPlayer player, PlayerPatch<?> patch, MartialArts.Technique technique) {
        patch.playAnimationSynchronized(MurimAnimations.MSF_FALLING_FIST, 0f);
        Vec3 m = player.getDeltaMovement();
        // plunge straight down at DIVE_SPEED, keeping a little of the horizontal motion
        player.setDeltaMovement(m.x * 0.2, -1.6, m.z * 0.2);
        // Marks the velocity change for sending to the client.
        player.hurtMarked = true;
        MartialCombat.noFallFor(player, 100);
        // tracked until landing
        FLIGHTS.put(player.getUUID(), new Flight(technique, Stage.DIVE));
    }

    /** Phase 1: vertical leap. Then a hang-for-aim hold + target selection. */
    static void ascend(ServerPlayer player, PlayerPatch<?> patch) {
        patch.playAnimationSynchronized(MurimAnimations.MSF_ASCEND, 0f); // вертикальный взлёт
        // ~0.3s after start, as the monk is jumping — an explosion under feet
        MartialCombat.later(player, 6, () -> {
            player.setDeltaMovement(0, ULT_RISE, 0);
            player.hurtMarked = true;
            player.serverLevel().sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY() + 0.2, player.getZ(),
                    2, 0.6, 0.1, 0.6, 0);
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 1.2f, 0.8f);
        });
        // damage resistance during takeoff; no fall damage for the whole flight
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 80, 3, false, false));
        // 300 ticks outlasts the 260-tick flight cap.
        MartialCombat.noFallFor(player, 300); // ~15s
        FLIGHTS.put(player.getUUID(), new Flight(MartialArts.HEAVEN_FALLING_MOUNTAIN, Stage.RISE));
    }

    /** Advances the player's current flight, if any. */
    static void tick(ServerPlayer player) {
        Flight f = FLIGHTS.get(player.getUUID());
        if (f == null) return;
        ServerLevel level = player.serverLevel();
        f.ticks++;
        // The cap counts ticks within the current stage only, because RISE, HOLD and FALL each
        // reset f.ticks to zero; 260 ticks is 13 s. Hitting it, or dying, ends the flight with
        // impact false, so no crater, damage or mastery follows.
        if (!player.isAlive() || f.ticks > 260) { land(player, f, false); return; } // safety cap

        switch (f.stage) {
            case DIVE -> {
                level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 1, player.getZ(),
                        2, 0.3, 0.3, 0.3, 0.01);
                // The ticks > 2 guard keeps ground contact at the very start of the dive from
                // counting as the landing.
                if (f.ticks > 2 && (player.onGround() || player.isInWater())) land(player, f, true);
            }
            case RISE -> {
                level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(),
                        3, 0.3, 0.2, 0.3, 0.02);
                // catch the zenith (vy <= 0.3 after the launch) or time out
                if ((f.ticks > 8 && player.getDeltaMovement().y <= 0.3) || f.ticks > 30) {
                    f.stage = Stage.HOLD;
                    f.ticks = 0;
                    f.target = aim(player);
                    // Gravity stays off through HOLD and is restored at FALL or in land().
                    player.setNoGravity(true);
                }
            }
            case HOLD -> {
                // Velocity is cleared every tick so the player hangs in place while aiming.
                player.setDeltaMovement(Vec3.ZERO);
                player.hurtMarked = true;
                glow(level, f.target);
                if (f.ticks >= ULT_HOLD) {
                    // aim locked — falling phase: the monk dives onto the target
                    f.stage = Stage.FALL;
                    f.ticks = 0;
                    player.setNoGravity(false);
                    PlayerPatch<?> patch = EpicFightBridge.patch(player);
                    if (patch != null) patch.playAnimationSynchronized(MurimAnimations.MSF_FALLING_FIST, 0f);
                    // sound cue before the dive
                    level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT,
                            SoundSource.PLAYERS, 2f, 0.5f);
                }
            }
            case FALL -> {
                // dive straight at the target, always at least a little downward
                Vec3 to = f.target.subtract(player.position());
                // A near-zero offset would normalize badly, so the dive falls straight down
                // instead.
                Vec3 v = to.lengthSqr() < 0.001 ? new Vec3(0, -ULT_DIVE, 0)
                        : to.normalize().scale(ULT_DIVE);
                // Vertical speed is capped at -0.6, so the dive still drops when the target is
                // level with or above the player.
                player.setDeltaMovement(v.x, Math.min(v.y, -0.6), v.z);
                player.hurtMarked = true;

                // Meteor trail — fire + dark smoke
                level.sendParticles(ParticleTypes.FLAME,
                        player.getX(), player.getY() + 1.0, player.getZ(), 14, 0.5, 0.8, 0.5, 0.03);
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                        player.getX(), player.getY() + 2.5, player.getZ(), 4, 0.3, 0.8, 0.3, 0.01);
                glow(level, f.target); // target marker

                // The same two-tick guard applies: contact right after the hold does not count as
                // the impact.
                if (f.ticks > 2 && (player.onGround() || player.isInWater())) land(player, f, true);
            }
        }
    }

    /** Target selection: the crosshair point, or 12 m ahead on a miss; clamped to ULT_REACH. */
    static Vec3 aim(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(80.0));
        BlockHitResult hit = player.level().clip(new net.minecraft.world.level.ClipContext(
                eye, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        // A miss of the 80-block ray falls back to a point 12 blocks ahead horizontally. Fluids
        // are ignored by the ray.
        Vec3 at = hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                ? player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(12.0))
                : hit.getLocation();
        // distance limited; if target is further — pull towards origin
        Vec3 flat = at.subtract(player.position()).multiply(1, 0, 1);
        // The target is pulled back along the same heading. A hit 20 blocks out lands 12 blocks
        // out.
        if (flat.length() > ULT_REACH) at = player.position().add(flat.normalize().scale(ULT_REACH));
        // land on the surface at the target, but never above the current height
        int top = player.level().getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) Math.floor(at.x), (int) Math.floor(at.z));
        // The heightmap gives the surface at the target column. The min keeps the landing point
        // from sitting above the player.
        return new Vec3(at.x, Math.min(top, player.getY()), at.z);
    }

    private static void glow(ServerLevel level, Vec3 at) {
        // rotating ring of flames around the target, lava sparks at its center
        for (int i = 0; i < 20; i++) {
            double angle = 2 * Math.PI * i / 20 + level.getGameTime() * 0.1;
            level.sendParticles(ParticleTypes.FLAME, at.x + Math.cos(angle) * 3, at.y + 0.1, at.z + Math.sin(angle) * 3,
                    1, 0, 0, 0, 0);
        }
        level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.2, at.z, 1, 1.5, 0, 1.5, 0);
    }

    /** 전능한 산붕 — crater and damage events at player position on landing (dive or ultimate). */
    static void land(ServerPlayer player, Flight f, boolean impact) {
        // The flight is removed first so tick() stops driving it. Gravity is restored even on the
        // aborted path.
        FLIGHTS.remove(player.getUUID());
        player.setNoGravity(false);
        if (!impact) return;
        ServerLevel level = player.serverLevel();
        // landing animation
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        if (patch != null) patch.playAnimationSynchronized(MurimAnimations.MSF_LAND, 0f);

        boolean ult = f.technique == MartialArts.HEAVEN_FALLING_MOUNTAIN;
        // Radii are 8 for the ultimate and 4 for Earth Breaker, always the evolved size. Bull
        // Charge gets 3, and any other dive gets 2.5.
        double radius = ult ? ULT_CRATER
                : f.technique == MartialArts.EARTH_BREAKER ? EARTH_CRATER_EVOLVED
                : f.technique == MartialArts.BULL_CHARGE ? 3.0 : 2.5;
        BlockPos ground = player.blockPosition().below();
        // The block is read before the crater for the same reason: the particles keep the material
        // that was there.
        BlockState state = level.getBlockState(ground);

        // crater: ultimate radius 8, 4 deep; dives smaller and 2 deep
        credit(player, ShatteredGround.crater(level, ground, radius, ult ? ULT_CRATER_DEPTH : 2),
                f.technique == MartialArts.MOUNTAIN_CRUSHING_PUNCH);

        float core = TechniquePower.damage(player, MartialArts.MOUNTAIN_SHATTERING_FIST, ult ? ULT_CORE_SHARE : 1.0);
        float edge = TechniquePower.damage(player, MartialArts.MOUNTAIN_SHATTERING_FIST, ult ? ULT_SHARE : 0.6f);
        double reach = radius + 1;

        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(reach, 3, reach), candidate -> candidate != player && candidate.isAlive())) {
            // This is a full 3D distance, so height difference counts against the reach even
            // though the box extends 3 up and down.
            double d = java.lang.Math.sqrt(e.distanceToSqr(player));
            if (d > reach) continue;
            // The core radius is 3 for the ultimate and half the crater radius otherwise. For
            // example, Bull Charge uses 1.5 inside a 4-block reach.
            if (blow(player, e, d <= (ult ? ULT_CORE : radius / 2) ? core : edge)) {
                Vec3 away = e.position().subtract(player.position()).multiply(1, 0, 1);
                Vec3 push = away.lengthSqr() < 0.0001
                        ? Vec3.directionFromRotation(0f, player.getYRot()) : away.normalize();
                // knockback away from the impact, stronger the closer
                double k = 1 - d / reach;
                e.push(push.x * (0.6 + k), 0.4 + 0.5 * k, push.z * (0.6 + k));
                if (ult) e.igniteForSeconds(3.0f); // ultimate leaves fire
            }
        }

        if (!state.isAir()) level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                player.getX(), player.getY() + 0.2, player.getZ(), ult ? 300 : 80, radius * 0.6, 0.3, radius * 0.6, 0.35);
        level.sendParticles(ult ? ParticleTypes.EXPLOSION_EMITTER : ParticleTypes.EXPLOSION,
                player.getX(), player.getY() + 0.5, player.getZ(), ult ? 2 : 2, radius * 0.3, 0.1, radius * 0.3, 0);
        if (ult) level.sendParticles(ParticleTypes.FLAME,
                player.getX(), player.getY() + 0.3, player.getZ(), 160, radius * 0.6, 0.2, radius * 0.6, 0.1);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, ult ? 3f : 1.4f, ult ? 0.5f : 0.8f);
        if (ult) level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS, 2f, 0.7f);

        LongFist.ring(level, player.position(), radius + 1);
        MartialProgress.addMastery(player, art(), f.technique.id(), 1);
        // Two ticks gives the blows above time to register before the group count is read.
        countGroupLater(player, 2);
    }

    /** Test helper: run landing impact directly, without waiting for ticker / physics full cycle. */
    public static void landForTests(ServerPlayer player, MartialArts.Technique technique) {
        // perform() is bypassed here, so the hit set it would create is seeded by hand.
        HITS.put(player.getUUID(), new HashSet<>());
        land(player, new Flight(technique, Stage.FALL), true);
    }

    public static boolean flying(Player player) {
        return FLIGHTS.containsKey(player.getUUID());
    }

    // === Strike hit tracking — group bonus mastery accumulator ===

    private static final java.util.Map<java.util.UUID, java.util.Set<java.util.UUID>> HITS = new java.util.HashMap<>();

    /** Deal one blow to an enemy; registers target in per-cast group counter. */
    static boolean blow(ServerPlayer player, LivingEntity e, float damage) {
        // Non-enemies and targets that parried within 6 ticks take nothing. The false return also
        // skips the caller's knockback.
        if (!MartialCombat.isEnemy(e, player) || MurimGuardSkill.parriedWithin(e, 6)) return false;
        boolean hurt = e.hurt(player.damageSources().playerAttack(player), damage);
        if (hurt) {
            e.hurtMarked = true; // sync velocity to clients
            java.util.Set<java.util.UUID> hits = HITS.get(player.getUUID());
            // A hit after the group window has closed is not counted.
            if (hits != null) hits.add(e.getUUID());
        }
        return hurt;
    }

    /** Hit by this player within the last 10 ticks. */
    private static boolean justStruck(ServerPlayer player, LivingEntity e) {
        return e.getLastHurtByMob() == player && e.tickCount - e.getLastHurtByMobTimestamp() <= 10;
    }

    /** After strike ends: if GROUP or more targets were hit — credit the group bonus. */
    private static void countGroupLater(ServerPlayer player, int ticks) {
        MartialCombat.later(player, ticks, () -> {
            java.util.Set<java.util.UUID> hits = HITS.remove(player.getUUID());
            // The set holds distinct UUIDs, so three different targets are needed. Hitting one
            // target repeatedly does not count.
            if (hits != null && hits.size() >= GROUP) MartialProgress.count(player, "shake_the_earth.groups", 1);
        });
    }

    /** Progress counters for broken blocks; punches also count toward shatter_the_stone. */
    private static void credit(ServerPlayer player, int broken, boolean punch) {
        // Zero or negative counts credit nothing.
        if (broken <= 0) return;
        MartialProgress.count(player, "heavens_weight.blocks", broken);
        if (punch) MartialProgress.count(player, "shatter_the_stone.blocks", broken);
    }

    /** Follow-up when one of this art's swings connects: splash, carry, slow or launch by animation. */
    static void onHit(ServerPlayer player, LivingEntity target,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, boolean enemy) {
        // Free strikes are left out of the group counter here. Only technique animations add the
        // target.
        if (enemy && !isStrike(animation)) {
            java.util.Set<java.util.UUID> hits = HITS.get(player.getUUID());
            if (hits != null) hits.add(target.getUUID());
        }
        // Group-bonus tracking happens above this return, so a parried or guarded target still
        // counts toward the group. It just gets no follow-up motion.
        if (MurimGuardSkill.parriedThisTick(target) || MurimGuardSkill.guardedThisTick(target)) return;
        ServerLevel level = player.serverLevel();
        // Knockback resistance scales every scripted step, with a floor of 0.2. At resistance 0.5
        // the steps are halved, and at 1.0 they still move the target 20%.
        double resist = Math.max(0.2, 1.0 - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        if (isStrike(animation)) {
            // free strike splashes onto enemies around the target
            float damage = (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE) * SPLASH_SHARE);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    target.getBoundingBox().inflate(SPLASH_REACH, 0.5, SPLASH_REACH),
                    candidate -> candidate != player && candidate != target && candidate.isAlive())) {
                blow(player, e, damage);
            }
            BlockState under = level.getBlockState(target.blockPosition().below());
            if (!under.isAir()) level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                    target.getX(), target.getY() + 0.1, target.getZ(), 8, 0.6, 0.05, 0.6, 0.1);
        } else if (animation == MurimAnimations.MSF_CRUSHER) {
            Vec3 dir = Vec3.directionFromRotation(0f, player.getYRot());
            for (int i = 0; i < PUSH_STEPS.length; i++) {
                // Only the first two steps add 0.15 of lift. The steps sum to 4.0 blocks of push
                // at resist 1.0.
                Vec3 step = new Vec3(dir.x * PUSH_STEPS[i] * resist, i < 2 ? 0.15 : 0,
                        dir.z * PUSH_STEPS[i] * resist);
                // Steps run one per tick, starting on the next tick. Each lambda captures its own
                // step vector.
                MartialCombat.later(player, i + 1, () -> carry(target, step));
            }
        } else if (animation == MurimAnimations.MSF_EARTH_BREAKER) {
            for (int i = 0; i < EARTH_STEPS.length; i++) {
                Vec3 step = new Vec3(0, EARTH_STEPS[i] * resist, 0);
                MartialCombat.later(player, i + 1, () -> carry(target, step));
            }
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EARTH_SLOW_TICKS, 1));
            target.hurtMarked = true;
        } else if (animation == MurimAnimations.MSF_SKY_BREAKER) {
            for (int i = 0; i < SKY_STEPS.length; i++) {
                // Sky Breaker raises the floor to 0.5. The steps sum to 8.1 blocks, so even a
                // fully resistant target rises about 4 blocks.
                Vec3 step = new Vec3(0, SKY_STEPS[i] * Math.max(0.5, resist), 0);
                MartialCombat.later(player, i + 1, () -> carry(target, step));
            }
            // break the two blocks under the target
            BlockPos under = target.blockPosition().below();
            // Read before smashing, so the particles show the broken block.
            BlockState state = level.getBlockState(under);
            // Breaks the block under the target and the one below it.
            for (int y = 0; y < 2; y++) ShatteredGround.smash(level, under.below(y));
            if (!state.isAir()) {
                for (int y = 0; y < 5; y++) level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        target.getX(), target.getY() + y, target.getZ(), 14, 0.4, 0.3, 0.4, 0.2);
            }
            level.playSound(null, target.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 0.9f, 1.2f);
        }
    }

    // ----- Animation effects — server-side движение противника на ключевых моментах -----

    /** Per-tick displacement of the target after Crusher. */
    static final double[] PUSH_STEPS = {1.1, 0.9, 0.8, 0.6, 0.4, 0.2};
    /** Per-tick lift of the target after Earth Breaker. */
    static final double[] EARTH_STEPS = {0.6, 0.45, 0.3, 0.15};
    /** Per-tick lift of the target after Sky Breaker. */
    static final double[] SKY_STEPS = {1.5, 1.3, 1.1, 1.0, 0.85, 0.7, 0.6, 0.45, 0.3, 0.2, 0.1};

    /**
    * Moves the target by one step: players are teleported only if the space is free,
    * other entities move with collision.
    */
    private static void carry(LivingEntity target, Vec3 step) {
        if (!target.isAlive()) return;
        if (target instanceof ServerPlayer other) {
            // don't teleport players into blocks
            if (!other.level().noCollision(other, other.getBoundingBox().move(step))) return;
            Vec3 at = other.position().add(step);
            // Players are moved by a teleport through their connection. Other entities use move(),
            // which stops at collisions.
            other.connection.teleport(at.x, at.y, at.z, other.getYRot(), other.getXRot());
        } else {
            target.move(net.minecraft.world.entity.MoverType.SELF, step);
        }
        // Velocity is zeroed so only the scripted steps move the target.
        target.setDeltaMovement(0, 0, 0); // only the scripted steps move the target
        // Resetting fall distance on every step means the scripted lift builds no fall damage. The
        // drop after the last step does.
        target.resetFallDistance();
        target.hasImpulse = true;
        target.hurtMarked = true;
    }

    /** Bare-handed in stance: faster at pickaxe and axe blocks. */
    @SubscribeEvent
    public static void onBreakSpeed(net.neoforged.neoforge.event.entity.player.PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        BlockState state = event.getState();
        if (!guardsBareHanded(player)) return;
        if (state.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE)
                || state.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_AXE)) {
            // This multiplies the speed already set by other handlers, so the bonus stacks with
            // them.
            event.setNewSpeed(event.getNewSpeed() * STONE_HANDS);
        }
    }

    /** Finisher effects on each of the three blows; the last one is bigger and leaves a crater. */
    public static void finishTick(ServerPlayer executor, ServerPlayer victim, int elapsed) {
        ServerLevel level = executor.serverLevel();
        for (int i = 0; i < FINISH_BLOWS.length; i++) {
            // A blow fires only when elapsed equals 9, 16 or 28 exactly.
            if (elapsed != FINISH_BLOWS[i]) continue;
            boolean last = i == FINISH_BLOWS.length - 1;
            BlockState under = level.getBlockState(victim.blockPosition().below());
            if (!under.isAir()) level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                    victim.getX(), victim.getY() + 0.2, victim.getZ(),
                    last ? 120 : 40, 1.0, 0.2, 1.0, 0.25);
            level.sendParticles(ParticleTypes.EXPLOSION, victim.getX(), victim.getY() + 0.2, victim.getZ(),
                    last ? 3 : 1, 0.4, 0.1, 0.4, 0);
            level.playSound(null, victim.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, last ? 1.4f : 0.7f, last ? 0.6f : 1.0f);
            if (last) {
                // Crater — radius 2.2, 2 layers deep
                ShatteredGround.crater(level, victim.blockPosition().below(), 2.2, 2);
                for (int k = 0; k < 12; k++) level.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState()),
                        victim.getX(), victim.getY() + 2.0 + k * 0.2, victim.getZ(), 6, 0.8, 0.2, 0.8, 0.05);
            }
        }
    }

    /** Drops flight and hit state for one player, or for everyone when null. */
    static void forget(@Nullable java.util.UUID player) {
        // A null UUID clears every player's state.
        if (player == null) {
            FLIGHTS.clear();
            HITS.clear();
            return;
        }
        FLIGHTS.remove(player);
        HITS.remove(player);
    }
}
