/*
 * Turns the Majin Fist martial art into server-side combat behaviour. It covers fire on bare-fist
 * hits, sunlight bonuses, six technique routines, the finisher visuals and kill tracking. perform
 * is the entry point for techniques: it starts an animation and queues timed steps through
 * MartialCombat.later, and those steps share lists captured in their lambdas. Two static
 * UUID-keyed maps hold the multi-tick states. LEAPS holds an active Midday Meteor leap and ONES
 * holds an active The One. tick advances both maps, and forget clears them. Every technique deals
 * damage through blast or blow, which apply the same enemy, parry and fire rules.
 */
package com.peldevex.martial;

import com.peldevex.combat.ShatteredGround;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.majin.CruelSunEntity;
import com.peldevex.mob.majin.MajinFist;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.joml.Vector3f;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Majin Fist: every bare-fist strike sets fire, and sunlight empowers the fist.
 *
 * <p>Sunfire Fist bursts flame just ahead (shift-cast at noon outdoors it becomes
 * Grand Noon); Pride's Flare runs a burning line ahead; Cruel Sun conjures one sun
 * (two when evolved) and hurls them at the aim point; Noon Judgment rings the
 * nearest enemies in gold and drops a pillar on each; Midday Meteor leaps and
 * lands in a crater; The One holds a sun overhead and hurls it when it ends.
 */
@EventBusSubscriber(modid = "peldevex")
public final class MajinFistArt {
    /**
     * Forty ticks is two seconds at the game's 20 ticks per second; a hit never shortens a longer
     * burn already on the target.
     */
    public static final int STRIKE_FIRE_TICKS = 40;
    /**
     * Multiplier on strike damage while sunlit, returned by factorBefore; 1.15 means +15%.
     */
    public static final float DAYLIGHT_FACTOR = 1.15F;
    public static final double SUNFIRE_REACH = 2.5;
    public static final double SUNFIRE_REACH_EVOLVED = 4.0;
    public static final float SUNFIRE_SHARE = 1.2F;
    /**
     * Number of flare waves; step i lands 2 + 1.5·i blocks ahead, so 10 steps reach 15.5 blocks
     * and 14 reach 21.5.
     */
    public static final int FLARE_STEPS = 10;
    public static final int FLARE_STEPS_EVOLVED = 14;
    public static final double FLARE_WIDTH = 4.0;
    public static final double FLARE_WIDTH_EVOLVED = 6.0;
    public static final float FLARE_SHARE = 0.8F;
    public static final double SUN_REACH = 24.0;
    public static final double SUN_RADIUS = 3.5;
    public static final float SUN_SHARE = 1.8F;
    public static final double JUDGMENT_REACH = 16.0;
    public static final double PILLAR_RADIUS = 2.5;
    /**
     * Noon Judgment marks at most this many enemies, nearest first.
     */
    public static final int JUDGMENT_TARGETS = 5;
    public static final float PILLAR_SHARE = 1.5F;
    public static final double METEOR_REACH = 14.0;
    public static final double METEOR_CRATER = 3.0;
    public static final double METEOR_RADIUS = 4.0;
    public static final int METEOR_TICKS = 18;
    public static final float METEOR_SHARE = 1.8F;
    public static final float RING_SHARE = 0.7F;
    /**
     * The One lasts 400 ticks (20 seconds); the damage-resistance effect uses the same length.
     */
    public static final int ONE_TICKS = 400;
    public static final double ONE_SPEED = 0.3;
    public static final double ONE_STRENGTH = 0.25;
    public static final double ONE_HEAT = 6.0;
    public static final double ONE_FALL_REACH = 20.0;
    public static final double ONE_RADIUS = 7.0;
    public static final float ONE_HEAT_SHARE = 0.25F;
    public static final float ONE_FALL_SHARE = 3.0F;
    public static final float GRAND_NOON_SHARE = 3.0F;
    /**
     * finishTick reacts only when elapsed equals exactly one of these two values.
     */
    public static final int FINISH_SUN_TICK = 12;
    public static final int FINISH_HIT_TICK = 32;
    /**
     * Fixed modifier ids, so empower can remove exactly the modifiers it added.
     */
    private static final ResourceLocation ONE_SPEED_ID = ResourceLocation.fromNamespaceAndPath("peldevex",
            "majin_the_one_speed");
    private static final ResourceLocation ONE_STRENGTH_ID = ResourceLocation.fromNamespaceAndPath("peldevex",
            "majin_the_one_strength");
    /**
     * Warm gold dust at scale 1.8, used for Noon Judgment rings and The One's aura.
     */
    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.0F, 0.8F, 0.25F), 1.8F);
        
    /**
     * Looks up this art's entry each time it is called; progress and mastery calls pass it.
     */
    static MartialArts.Art art() { return MartialArts.art(MartialArts.MAJIN_FIST); }

    // ---- the stance, guard and finish ----

    /** Majin Fist is the main art: read from the aura on the client, from martial data on the server. */
    public static boolean stanceActive(Player player) {
        // The client has no martial data, so it checks the synced meditation aura for the same
        // main-art id.
        if (player.level().isClientSide) {
            return MeditationService.aura(player).mainArt().filter(MartialArts.MAJIN_FIST::equals).isPresent();
        }
        return MartialService.data(player).mainArt().filter(MartialArts.MAJIN_FIST::equals).isPresent();
    }

    /**
     * Bare-handed means the main hand is empty; the off hand is not checked.
     */
    public static boolean bareHanded(Player player) { return player.getMainHandItem().isEmpty(); }

    /**
     * Both stance and an empty main hand are needed for fist credit and for finishing.
     */
    public static boolean guardsBareHanded(Player player) {
        return stanceActive(player) && bareHanded(player);
    }

    /** Whether the executor performs the Majin Fist finisher. */
    public static boolean finishes(ServerPlayer executor) {
        // Uses the same bare-handed stance test as fist crediting.
        return guardsBareHanded(executor);
    }

    // ---- sunlight ----

    /** Daytime with open sky over the player — the daylight power-up. */
    public static boolean sunlit(Player player) {
        // The day counter keeps growing, so it is taken modulo the 24000-tick day; e.g. 30000
        // becomes 6000, which counts as sunlit and also as noon.
        long t = player.level().getDayTime() % 24000;
        return t < 12500 && player.level().canSeeSky(player.blockPosition().above());
    }

    /** High noon proper: 5000–7000 with open sky — enables Grand Noon. */
    public static boolean noon(Player player) {
        // Both bounds are inclusive, and the sky check is on the block above the player's feet, as
        // in sunlit.
        long t = player.level().getDayTime() % 24000;
        return t >= 5000 && t <= 7000 && player.level().canSeeSky(player.blockPosition().above());
    }

    // ---- the fire ----

    /** The bare-fist strikes that set fire (shared with Long Fist). */
    static boolean isStrike(AnimationManager.AnimationAccessor<? extends StaticAnimation> anim) {
        // Delegates to LongFist, so any change there also changes which hits burn and get the
        // daylight bonus.
        return LongFist.isStrike(anim);
    }

    /** Fist strikes credit Pride of the Sun when bare-handed in stance; technique animations credit their own technique. */
    @Nullable
    static ResourceLocation creditOf(Player player,
                                     AnimationManager.AnimationAccessor<? extends StaticAnimation> anim) {
        // A fist strike out of stance or with an item in hand credits nothing.
        if (anim == null) return null;
        if (isStrike(anim)) {
            return guardsBareHanded(player) ? MartialArts.PRIDE_OF_THE_SUN.id() : null;
        }
        // Only these four technique animations map to credit; the leap, landing and The One
        // animations fall through to null.
        if (anim == MurimAnimations.MJF_SUNFIRE)     return MartialArts.SUNFIRE_FIST.id();
        if (anim == MurimAnimations.MJF_FLARE)       return MartialArts.PRIDE_FLARE.id();
        if (anim == MurimAnimations.MJF_CONJURE)      return MartialArts.CRUEL_SUN.id();
        if (anim == MurimAnimations.MJF_JUDGMENT)    return MartialArts.NOON_JUDGMENT.id();
        return null;
    }

    /** True sunlight empowers the bare fist (+15%) — measured before the strike. */
    static float factorBefore(ServerPlayer player,
                              AnimationManager.AnimationAccessor<? extends StaticAnimation> anim) {
        // Non-strike animations always get 1, so techniques never receive the daylight multiplier
        // here.
        return isStrike(anim) && sunlit(player) ? DAYLIGHT_FACTOR : 1f;
    }

    /** Each landed fist strike leaves the victim burning. */
    static void onHit(ServerPlayer player, LivingEntity target,
                      AnimationManager.AnimationAccessor<? extends StaticAnimation> anim, boolean enemy) {
        // Parried or guarded hits neither burn nor count.
        if (!isStrike(anim) || MurimGuardSkill.parriedThisTick(target) || MurimGuardSkill.guardedThisTick(target)) return;
        // The burn counter grows only when an enemy was not already burning, so re-hitting a
        // burning enemy adds nothing.
        if (enemy && target.getRemainingFireTicks() <= 0) {
            MartialProgress.count(player, "kindling.burns", 1);
        }
        // Fire is applied to any hit target, enemy or not; only the counter is limited to enemies.
        target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), STRIKE_FIRE_TICKS));
        player.serverLevel().sendParticles(ParticleTypes.FLAME,
                target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                8, 0.3, 0.3, 0.3, 0.02);
    }

    // ---- technique routing ----

    /** Starts a technique and schedules its effects; false while leaping or for other techniques. */
    static boolean perform(ServerPlayer player, PlayerPatch<?> patch, MartialArts.Technique technique) {
        // No technique may start while a leap is in flight; the false return reports that nothing
        // started.
        if (LEAPS.containsKey(player.getUUID())) return false;

        MartialData data = MartialService.data(player);
        // Whether this technique is evolved is read once when the technique starts, then captured
        // by the delayed lambdas below.
        boolean plus = data.evolved(art(), technique.id());

        if (technique == MartialArts.SUNFIRE_FIST) {
            // Shift at noon outdoors replaces the normal Sunfire with Grand Noon, using the same
            // animation.
            if (player.isShiftKeyDown() && noon(player)) {
                grandNoon(player, patch);
                return true;
            }
            play(player, patch, MurimAnimations.MJF_SUNFIRE, technique);
            // ticks(0.48) rounds 9.6 to 10, so the burst comes 10 ticks after the swing begins.
            MartialCombat.later(player, ticks(0.48f), () -> sunfire(player, plus));
            return true;
        }
        if (technique == MartialArts.PRIDE_FLARE) {
            play(player, patch, MurimAnimations.MJF_FLARE, technique);
            // A palm glow at tick 6 leads into the flare itself at tick 14.
            MartialCombat.later(player, 6, () -> {
                Vec3 palm = player.getEyePosition().add(player.getLookAngle().scale(0.6));
                MajinFist.glow(player.serverLevel(), palm, 0.3f, 1.6f, 8);
            });
            MartialCombat.later(player, ticks(0.7f), () -> flare(player, plus));
            return true;
        }
        if (technique == MartialArts.CRUEL_SUN) {
            play(player, patch, MurimAnimations.MJF_CONJURE, technique);
            // The conjure step fills this list and the hurl step reads it, so the two lambdas
            // share it; a failed spawn adds null, which hurl skips.
            List<CruelSunEntity> suns = new ArrayList<>();
            // The sun appears at tick 7 and is thrown at tick 32, so it is held for 25 ticks.
            MartialCombat.later(player, 7, () -> {
                suns.add(conjure(player, 0.0, 1.6f));
                if (plus) suns.add(conjure(player, 1.6, 1.2f));
            });
            // If the sun dies or despawns before tick 32, hurl skips it, but mastery is still
            // awarded.
            MartialCombat.later(player, ticks(1.6f), () -> hurl(player, suns));
            return true;
        }
        if (technique == MartialArts.NOON_JUDGMENT) {
            play(player, patch, MurimAnimations.MJF_JUDGMENT, technique);
            // Marking at tick 12 fills the list that the strike at tick 32 uses, so targets are
            // locked 20 ticks before the beams drop.
            List<Vec3> spots = new ArrayList<>();
            MartialCombat.later(player, 12, () -> spots.addAll(markJudgment(player)));
            MartialCombat.later(player, ticks(1.6f), () -> strikeJudgment(player, spots));
            return true;
        }
        if (technique == MartialArts.MIDDAY_METEOR) {
            play(player, patch, MurimAnimations.MJF_LEAP, technique);
            // The leap itself starts at tick 14 of the jump animation; everything after that is
            // driven by tick.
            MartialCombat.later(player, ticks(0.7f), () -> leap(player));
            return true;
        }
        if (technique == MartialArts.THE_ONE) {
            // The One plays its animation directly without MartialCombat.expect, so no animation
            // credit is registered for it.
            patch.playAnimationSynchronized(MurimAnimations.MJF_THE_ONE, 0f);
            theOne(player);
            return true;
        }
        // Techniques from other arts return false so the caller can route them elsewhere.
        return false;
    }

    /** Seconds → game ticks, rounded. */
    private static int ticks(float seconds) {
        // Example: 0.7 s → 14.0 → 14 ticks; 0.48 s → 9.6 → 10.
        return Math.round(seconds * 20.0f);
    }

    private static void play(ServerPlayer player, PlayerPatch<?> patch,
                             AnimationManager.AnimationAccessor<? extends StaticAnimation> anim, MartialArts.Technique technique) {
        // expect is called before the animation starts, so the expectation is in place when the
        // synchronized animation begins.
        MartialCombat.expect(player, anim, technique.id(), false);
        patch.playAnimationSynchronized(anim, 0f);
    }

    /** The player's horizontal facing, from yaw only. */
    private static Vec3 ahead(Player player) {
        // Pitch is fixed at 0, so the vector is already flat; the multiply and normalize still
        // force y to 0 and a unit length.
        return Vec3.directionFromRotation(0f, player.getYRot()).multiply(1, 0, 1).normalize();
    }

    /** Where a cursor-aimed technique lands: the crosshair's block within {@code reach}, else a floor point at most {@code reach} away. */
    static Vec3 aim(ServerPlayer player, double reach) {
        Vec3 eye = player.getEyePosition();
        // The ray runs 16 blocks past reach, so a wall just beyond reach is still found and then
        // clamped back.
        Vec3 end = eye.add(player.getLookAngle().scale(reach + 16));
        BlockHitResult hit = player.level().clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a miss the point is reach blocks straight ahead at foot height.
        Vec3 at = hit.getType() == HitResult.Type.MISS
                ? player.position().add(ahead(player).scale(reach)) : hit.getLocation();
        Vec3 flat = at.subtract(player.position()).multiply(1, 0, 1);
        // A block hit counts as landing ground only when it lies within reach on the horizontal
        // plane.
        boolean onGround = hit.getType() != HitResult.Type.MISS && flat.length() <= reach;
        // Clamping keeps the direction but resets y to the player's height, so the floor search
        // below must run. E.g. a hit 30 blocks away with reach 24 moves to 24 blocks away.
        if (flat.length() > reach) at = player.position().add(flat.normalize().scale(reach));
        if (onGround) return at;
        // Otherwise walk down from above the aim point to the first solid floor,
        // at most 24 blocks.
        BlockPos.MutableBlockPos ground = BlockPos.containing(at.x, player.getY() + 6, at.z).mutable();
        // The search starts 6 blocks above the player, so it settles at most 18 blocks below the
        // player's feet when no floor is found.
        for (int i = 0; i < 24; i++) {
            if (!player.level().getBlockState(ground.below())
                    .getCollisionShape(player.level(), ground.below()).isEmpty()) break;
            ground.move(0, -1, 0);
        }
        // The result sits on top of the first block with a collision shape, at the original x and
        // z.
        return new Vec3(at.x, ground.getY(), at.z);
    }

    /** Damages an enemy that hasn't parried recently and sets it burning; true if the hit landed. */
    static boolean blow(ServerPlayer player, LivingEntity e, float share, int fireTicks) {
        // Non-enemies and anything that parried in the last 6 ticks are ignored entirely.
        if (!MartialCombat.isEnemy(e, player)
                || MurimGuardSkill.parriedWithin(e, 6)) return false;
        // Damage comes from TechniquePower for this art scaled by share, dealt as a player attack.
        boolean hurt = e.hurt(player.damageSources().playerAttack(player),
                TechniquePower.damage(player, MartialArts.MAJIN_FIST, share));
        if (hurt) {
            // hurtMarked flags the entity so its new velocity is sent to clients, which lets any
            // knockback applied right after show.
            e.hurtMarked = true;
            // Fire is set only when damage actually landed, and never shortens an existing burn.
            e.setRemainingFireTicks(Math.max(e.getRemainingFireTicks(), fireTicks));
        }
        return hurt;
    }

    /** Splash burst around a point with knockback; returns how many were hit. */
    static int blast(ServerPlayer player, Vec3 at, double radius, float share, double up, int fireTicks) {
        int n = 0;
        // The box reaches 3 blocks up and down, but the range test below uses horizontal distance
        // only, giving a cylinder.
        for (LivingEntity e : player.serverLevel().getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(at, at).inflate(radius, 3, radius),
                x -> x != player && x.isAlive())) {
            // Distance uses the entity's own y, so height differences inside the box do not
            // matter.
            double d = Math.sqrt(e.distanceToSqr(at.x, e.getY(), at.z));
            if (d > radius || !blow(player, e, share, fireTicks)) continue;
            Vec3 away = e.position().subtract(at).multiply(1, 0, 1);
            // A target exactly on the centre has no away direction, so it is pushed along the
            // player's facing.
            Vec3 push = away.lengthSqr() < 1.0E-4 ? ahead(player) : away.normalize();
            // Knockback falls off from full at the centre to 40% at the edge; radius 4, distance 2
            // gives 0.7, so horizontal 0.56 and vertical up·0.7.
            double fall = 1.0 - (d / radius) * 0.6;
            e.push(push.x * 0.8 * fall, up * fall, push.z * 0.8 * fall);
            n++;
        }
        return n;
    }

    // ---- Sunfire Fist: a fire burst just ahead ----

    static void sunfire(ServerPlayer player, boolean plus) {
        ServerLevel level = player.serverLevel();
        double radius = plus ? SUNFIRE_REACH_EVOLVED : SUNFIRE_REACH;
        // The burst centre sits ahead of the player; radius 2.5 puts it 2.85 blocks out and
        // evolved radius 4 puts it 3.6 blocks out.
        Vec3 at = player.position().add(ahead(player).scale(1.6 + radius * 0.5));

        // Lift 0.3 and 60 fire ticks are Sunfire's own values, separate from the named constants.
        blast(player, at, radius, SUNFIRE_SHARE, 0.3, 60);

        // Particle count scales with radius: 50 normally and 80 evolved.
        level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 1.2, at.z,
                (int) (radius * 20), radius * 0.4, 0.5, radius * 0.4, 0.08);
        level.playSound(null, BlockPos.containing(at),
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.2f, 0.7f);
        level.playSound(null, BlockPos.containing(at),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.6f, 1.2f);
        MajinFist.glow(level, at.add(0, 1.2, 0), 0.6f, (float) radius * 1.6f, 10);
        MajinFist.flash(level, at.add(0, 1.2, 0), (float) radius * 3.0f, 2.5f, 6);

        // Mastery is added once per cast, whether or not anything was hit.
        MartialProgress.addMastery(player, art(), MartialArts.SUNFIRE_FIST.id(), 1);
    }

    /** Shift-Sunfire at high noon: a sunlight pillar, unlocking Grand Noon on first use. */
    static void grandNoon(ServerPlayer player, PlayerPatch<?> patch) {
        play(player, patch, MurimAnimations.MJF_SUNFIRE, MartialArts.SUNFIRE_FIST);
        MartialData data = MartialService.data(player);
        // Grand Noon is unlocked and announced only the first time; later casts skip this block.
        if (!data.hasTechnique(MartialArts.GRAND_NOON.id())) {
            MartialService.set(player, data.unlock(MartialArts.GRAND_NOON));
            player.sendSystemMessage(Component.translatable("technique.peldevex.grand_noon.discovered"));
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7f, 1.5f);
        }
        // The pillar falls 10 ticks later, matching normal Sunfire's timing, and the target is
        // chosen at that moment, not when the cast begins.
        MartialCombat.later(player, ticks(0.48f), () -> {
            ServerLevel level = player.serverLevel();
            // The pillar falls on the nearest enemy ahead, else four blocks ahead.
            LivingEntity target = nearestAhead(player, 12);
            Vec3 at = target != null ? target.position()
                    : player.position().add(ahead(player).scale(4));
            // A 34-block-high pillar, taller than Noon Judgment's 26.
            pillar(level, at, 34, 4.5f);
            // Grand Noon awards no mastery; only the Sunfire branch in perform leads to
            // addMastery.
            blast(player, at, 3.0, GRAND_NOON_SHARE, 0.9, 100);
            level.playSound(null, BlockPos.containing(at),
                    SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 2.0f, 0.8f);
            level.playSound(null, BlockPos.containing(at),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0f, 1.2f);
            MajinFist.flash(level, at.add(0, 4, 0), 16.0f, 8.0f, 14);
        });
    }

    /**
     * Nearest living enemy within range whose horizontal direction lies within 60° of the facing
     * (dot above 0.5); null if none.
     */
    @Nullable
    private static LivingEntity nearestAhead(ServerPlayer player, double range) {
        Vec3 dir = ahead(player);
        // The search box is a cube inflated by range, so corners reach farther than range, and an
        // entity standing exactly on the player normalizes to zero and is excluded.
        return player.serverLevel().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(range),
                    x -> x != player && x.isAlive()
                            && MartialCombat.isEnemy(x, player)
                            && x.position().subtract(player.position()).multiply(1, 0, 1)
                            .normalize().dot(dir) > 0.5)
                .stream().min(Comparator.comparingDouble(x -> x.distanceToSqr(player))).orElse(null);
    }

    /** A golden-white column rising off {@code at}. */
    private static void pillar(ServerLevel level, Vec3 at, int height, float cap) {
        // Glows sit every 2 blocks from the ground to height inclusive, and the ground glow is 4
        // larger; height 34 gives 18 glows.
        for (int y = 0; y <= height; y += 2) {
            MajinFist.glow(level, at.add(0, y + 0.5, 0), cap * 0.7f, cap + (y == 0 ? 4 : 0), 14);
        }
        // End-rod sparks stop one step short of height; height 34 gives 17 puffs.
        for (int y = 0; y < height; y += 2) {
            level.sendParticles(ParticleTypes.END_ROD,
                    at.x, at.y + y, at.z, 3, 0.3, 0.6, 0.3, 0.01);
        }
        level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.5, at.z,
                40, 1.2, 0.3, 1.2, 0.1);
    }

    // ---- Pride's Flare: a burning line that runs out ahead of you ----

    static void flare(ServerPlayer player, boolean plus) {
        // Origin and facing are frozen at cast time, so the line keeps its path even if the player
        // turns or moves.
        Vec3 origin = player.position();
        Vec3 dir = ahead(player);
        int steps = plus ? FLARE_STEPS_EVOLVED : FLARE_STEPS;
        double width = plus ? FLARE_WIDTH_EVOLVED : FLARE_WIDTH;
        // Shared by every wave, so an entity takes at most one flare hit per cast.
        Set<UUID> struck = new HashSet<>();

        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.4f, 0.6f);
        MajinFist.flash(player.serverLevel(), player.getEyePosition(), 10.0f, 3.0f, 6);

        for (int i = 0; i < steps; i++) {
            // Wave i runs on tick i+1 at 2 + 1.5·i blocks; e.g. wave 3 is at 6.5 blocks on tick 4.
            double dist = 2.0 + i * 1.5;
            // Each wave is scheduled as a separate delayed task, so the line runs outward one step
            // per tick.
            MartialCombat.later(player, i + 1, () -> {
                ServerLevel level = player.serverLevel();
                Vec3 at = origin.add(dir.scale(dist));

                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        new net.minecraft.world.phys.AABB(at, at).inflate(width / 2 + 1, 2, width / 2 + 1),
                        x -> x != player && x.isAlive())) {
                    Vec3 rel = e.position().subtract(origin).multiply(1, 0, 1);
                    double along = rel.dot(dir);
                    // Because dir is a unit flat vector, this cross term is the sideways distance
                    // from the line.
                    double across = Math.abs(rel.x * dir.z - rel.z * dir.x);
                    // Each wave hits a slab from 1.6 blocks behind its distance up to it; slabs
                    // are 1.5 apart, so neighbours overlap by 0.1 and the struck set stops
                    // repeats.
                    if (along < dist - 1.6 || along > dist || across > width / 2 || struck.contains(e.getUUID())) continue;
                    if (!blow(player, e, FLARE_SHARE, 80)) continue;
                    // Only a landed blow records the entity, so a target that was not hit can
                    // still be caught by a later wave.
                    struck.add(e.getUUID());
                    e.push(dir.x * 0.6, 0.3, dir.z * 0.6);
                    MartialProgress.count(player, "spreading_flame.hits", 1);
                }

                // Flame and lava particles mark every wave, hit or not.
                level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.6, at.z,
                        40, width * 0.4, 0.6, width * 0.4, 0.06);
                level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.3, at.z,
                        2, width * 0.3, 0.1, width * 0.3, 0);
                if ((int) (dist * 2) % 3 == 0) {
                    MajinFist.glow(level, at.add(0, 0.9, 0), 0.8f, (float) width, 9);
                }
            });
        }
        // Mastery lands two ticks after the last wave runs, once per cast regardless of hits.
        MartialCombat.later(player, steps + 2,
                () -> MartialProgress.addMastery(player, art(), MartialArts.PRIDE_FLARE.id(), 1));
    }

    // ---- Cruel Sun: conjure one sun (two when evolved), then hurl them ----

    static CruelSunEntity conjure(ServerPlayer player, double side, float size) {
        ServerLevel level = player.serverLevel();
        // create can return null; the caller then stores null and hurl ignores it.
        CruelSunEntity sun = MurimEntities.CRUEL_SUN.get().create(level);
        if (sun == null) return null;
        // The sun is created at size 0.2, and the size argument is passed separately to hold.
        sun.setSize(0.2f);
        // side 0 gives hold values 3.4 and 0; side 1.6 gives 4.04 and −0.96.
        sun.hold(player, 3.4 + side * 0.4, -side * 0.6, size, 18);
        level.addFreshEntity(sun);
        level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2f, 1.4f);
        return sun;
    }

    /** The hurl: the first sun goes for the aim point, a second one lands to its side with less power. */
    static void hurl(ServerPlayer player, List<CruelSunEntity> suns) {
        // One aim point is computed at throw time, not when the sun was conjured.
        Vec3 target = aim(player, SUN_REACH);
        for (int index = 0; index < suns.size(); index++) {
            CruelSunEntity sun = suns.get(index);
            // Dead or missing suns are skipped but still take their index, so a second sun still
            // aims beside the target.
            if (sun == null || !sun.isAlive()) continue;
            // The up-cross of the flat facing is a horizontal perpendicular, putting the second
            // sun 3.5 blocks to one side.
            Vec3 to = index == 0 ? target
                    : target.add(ahead(player).cross(new Vec3(0, 1, 0)).scale(3.5));
            // The first sun gets the full 1.8 share and the second gets 70% (1.26); the third
            // argument grows by 4 per index.
            sun.hurl(to, 4.0, 14 + index * 4, SUN_RADIUS, SUN_SHARE * (index == 0 ? 1.0f : 0.7f));
        }
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.ENDER_DRAGON_SHOOT, SoundSource.PLAYERS, 1.2f, 1.2f);
        MartialProgress.addMastery(player, art(), MartialArts.CRUEL_SUN.id(), 1);
    }

    // ---- shared sun impact ----

    /** A sun's impact: burst damage, crater, particles and sound. */
    public static void sunBurst(ServerPlayer player, ServerLevel level, Vec3 at,
                                double radius, float share, float size) {
        // Sizes above 4 use the larger glow, deeper crater and stronger flash; The One sets its
        // sun to 4.5, which is above that threshold.
        MajinFist.glow(level, at.add(0, 1, 0), size, (float) radius * 3.2f, size > 4 ? 22 : 14);
        // The fire ticks and lift are fixed here; only the radius and share vary per caller.
        int n = blast(player, at, radius, share, 0.8, 100);
        if (n > 0) MartialProgress.count(player, "suns_wrath.hits", n);
        // Crater radius is 60% of the burst radius with a floor of 2; radius 3.5 gives 2.1.
        ShatteredGround.crater(level, BlockPos.containing(at.x, at.y - 0.5, at.z), Math.max(2.0, radius * 0.6), size > 4 ? 3 : 2);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y + 1, at.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 1, at.z,
                (int) (radius * 30), radius * 0.5, 0.8, radius * 0.5, 0.2);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 2, at.z,
                (int) (radius * 8), radius * 0.4, 1.2, radius * 0.4, 0.04);
        level.playSound(null, BlockPos.containing(at),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.5f, 0.6f);
        MajinFist.flash(level, at.add(0, 2, 0), (float) radius * 4, size > 4 ? 9.0f : 5.0f, size > 4 ? 18 : 10);
    }

    // ---- Noon Judgment: mark the nearest enemies, then drop the beams ----

    static List<Vec3> markJudgment(ServerPlayer player) {
        // Returns the spots where pillars will fall; perform copies them into the list the strike
        // step reads.
        ServerLevel level = player.serverLevel();
        List<Vec3> spots = new ArrayList<>();
        // The box is followed by a true distance check, so targets lie within a 16-block sphere;
        // sorting by distance and limiting keeps the 5 nearest.
        level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(JUDGMENT_REACH),
                        x -> x != player && x.isAlive() && MartialCombat.isEnemy(x, player)
                                && x.distanceTo(player) <= JUDGMENT_REACH).stream()
                .sorted(Comparator.comparingDouble(x -> x.distanceToSqr(player)))
                .limit(JUDGMENT_TARGETS)
                .forEach(x -> spots.add(x.position()));
        // With no enemies in range, one spot is still placed at the aim point, so the technique
        // always drops at least one pillar.
        if (spots.isEmpty()) spots.add(aim(player, JUDGMENT_REACH));

        // Spin a golden ring around each spot for a second.
        for (int step = 0; step < 20; step += 2) {
            // The loop variable is copied into a final local so each delayed task sees its own
            // step value.
            final int when = step;
            MartialCombat.later(player, step + 1, () -> {
                for (Vec3 s : spots) {
                    for (int i = 0; i < 20; i++) {
                        // 20 gold points per ring at radius 2.5, matching PILLAR_RADIUS; each pass
                        // rotates the ring 0.1 rad per tick of its step.
                        double a = Math.PI * 2 * i / 20 + when * 0.1;
                        level.sendParticles(GOLD, s.x + Math.cos(a) * 2.5, s.y + 0.15, s.z + Math.sin(a) * 2.5,
                                1, 0, 0, 0, 0);
                    }
                }
            });
        }
        level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.5f, 1.0f);
        // Spots are fixed positions; marked enemies that move away before the strike escape it.
        return spots;
    }

    /**
     * Drops a pillar and burst on each marked spot, then records the hits and one mastery point.
     */
    static void strikeJudgment(ServerPlayer player, List<Vec3> spots) {
        ServerLevel level = player.serverLevel();
        int hit = 0;
        for (Vec3 s : spots) {
            pillar(level, s, 26, 3.0f);
            // Each spot calls blast separately with no shared set, so an enemy in range of two
            // spots can take both hits and be counted twice.
            hit += blast(player, s, PILLAR_RADIUS, PILLAR_SHARE, 0.4, 80);
            level.playSound(null, BlockPos.containing(s),
                    SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.4f, 1.0f);
            MajinFist.flash(level, s.add(0, 3, 0), 10.0f, 5.0f, 10);
        }
        // The hit counter is updated only when at least one blow landed.
        if (hit > 0) MartialProgress.count(player, "high_noon.hits", hit);
        MartialProgress.addMastery(player, art(), MartialArts.NOON_JUDGMENT.id(), 1);
    }

    // ---- Midday Meteor: leap, arc, crash down ----

    private static final class Leap {
        /**
         * Start and target are fixed at launch; t counts leap ticks and sets the arc progress.
         */
        final Vec3 from, to;
        int t;
        final ServerPlayer player;
        Leap(ServerPlayer player, Vec3 from, Vec3 to) { this.player = player; this.from = from; this.to = to; }
    }

    /**
     * One active leap per player UUID; its presence blocks all techniques in perform and is
     * reported by leaping.
     */
    private static final Map<UUID, Leap> LEAPS = new HashMap<>();

    /**
     * The target is aimed at launch, up to 14 blocks away.
     */
    static void leap(ServerPlayer player) {
        Vec3 to = aim(player, METEOR_REACH);
        LEAPS.put(player.getUUID(), new Leap(player, player.position(), to));
        // Gravity is turned off so the scripted teleports in leapTick set the whole path.
        player.setNoGravity(true);
        // Guards against fall damage for 80 ticks, longer than the 18-tick flight.
        MartialCombat.noFallFor(player, 80);
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        if (patch != null) patch.playAnimationSynchronized(MurimAnimations.MJF_DIVE, 0f);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * Advances one tick of flight along a parabola, draws the shrinking landing ring, and lands
     * when the arc completes or the player touches ground after the midpoint.
     */
    private static void leapTick(ServerPlayer player, Leap jump) {
        ServerLevel level = player.serverLevel();
        jump.t++;
        // Progress reaches 1 on tick 18; e.g. tick 9 gives 0.5.
        double p = Math.min(1.0, jump.t / 18.0);
        double arc = 36.0 * p * (1.0 - p); // parabola, 9 blocks high at the midpoint
        // The arc peaks at 36·0.5·0.5 = 9 blocks above the straight line between start and target.
        Vec3 at = jump.from.lerp(jump.to, p).add(0, arc, 0);
        // The move is skipped if the new box would collide, so the player stays put that tick
        // instead of entering blocks.
        if (level.noCollision(player, player.getBoundingBox().move(at.subtract(player.position())))) {
            player.connection.teleport(at.x, at.y, at.z, player.getYRot(), player.getXRot());
        }
        // Velocity and fall distance are reset every tick so nothing left over from physics
        // carries into the next teleport.
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1, player.getZ(),
                8, 0.4, 0.6, 0.4, 0.03);
        // A ring marks the landing point, shrinking as the leap goes on.
        if (jump.t % 2 == 0) {
            int balls = 16;
            for (int i = 0; i < balls; i++) {
                double a = Math.PI * 2 * i / balls;
                // The ring shrinks from 5 blocks at launch to 1 on landing; at p = 0.5 it is 3.
                double r = 4.0 * (1.0 - p) + 1.0;
                level.sendParticles(ParticleTypes.FLAME,
                        jump.to.x + Math.cos(a) * r, jump.to.y + 0.2, jump.to.z + Math.sin(a) * r,
                        1, 0, 0, 0, 0);
            }
        }
        // The player lands early on ground only after tick 9, so the ground underfoot at launch
        // does not end the leap at once.
        if (p < 1.0 && !(jump.t > 9 && player.onGround())) return;
        land(player, level, jump);
    }

    /**
     * Ends the leap at the player's current position, which may differ from the target if
     * teleports were blocked.
     */
    private static void land(ServerPlayer player, ServerLevel level, Leap jump) {
        // The entry is removed first, so perform accepts techniques again and tick stops calling
        // leapTick.
        LEAPS.remove(player.getUUID());
        player.setNoGravity(false);
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        if (patch != null) patch.playAnimationSynchronized(MurimAnimations.MSF_LAND, 0f);

        // Crater, burst and ring centre on where the player actually is, not on the aimed point.
        Vec3 to = player.position();
        ShatteredGround.crater(level, BlockPos.containing(to.x, to.y - 0.5, to.z), METEOR_CRATER, 2);
        blast(player, to, METEOR_RADIUS, METEOR_SHARE, 0.7, 80);

        MajinFist.glow(level, to.add(0, 1, 0), 1.5f, 10.0f, 14);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, to.x, to.y + 0.5, to.z, 1, 0, 0, 0, 0);
        level.playSound(null, player.blockPosition(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.0f, 0.6f);
        MajinFist.flash(level, to.add(0, 2, 0), 14.0f, 6.0f, 12);

        // The shockwave: a fire ring marching out, hitting grounded enemies once.
        Set<UUID> ring = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            // Eight rings expand one per tick from 3.0 to 10.7 blocks.
            double r = 3.0 + i * 1.1;
            MartialCombat.later(player, i + 1, () -> {
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        new net.minecraft.world.phys.AABB(to, to).inflate(r + 1, 2, r + 1),
                        x -> x != player && x.isAlive() && x.onGround())) {
                    double d = Math.sqrt(e.distanceToSqr(to.x, e.getY(), to.z));
                    // Each ring hits a band from 1.1 inside to 0.5 outside its radius; airborne
                    // entities are skipped and the set allows one hit each.
                    if (d < r - 1.1 || d > r + 0.5 || ring.contains(e.getUUID())) continue;
                    if (!blow(player, e, RING_SHARE, 60)) continue;
                    ring.add(e.getUUID());
                }
                // Flame points scale with radius but never drop below 6; r 3 gives 6 and r 10.7
                // gives 14.
                int balls = (int) Math.max(6, r * 1.4);
                for (int n = 0; n < balls; n++) {
                    double a = Math.PI * 2 * n / balls;
                    level.sendParticles(ParticleTypes.FLAME,
                            to.x + Math.cos(a) * r, to.y + 0.3, to.z + Math.sin(a) * r,
                            2, 0.1, 0.2, 0.1, 0.02);
                    if (n % 2 == 0) {
                        MajinFist.glow(level, to.add(Math.cos(a) * r, 0.7, Math.sin(a) * r), 0.6f, 1.8f, 7);
                    }
                }
            });
        }
        MartialProgress.addMastery(player, art(), MartialArts.MIDDAY_METEOR.id(), 1);
    }

    // ---- The One ----

    private static final class One {
        /**
         * The sun may be null when spawning failed; t counts ticks since activation.
         */
        final CruelSunEntity sun;
        int t;
        One(CruelSunEntity sun) { this.sun = sun; }
    }

    /**
     * One active The One per player UUID, read by inTheOne and advanced by tick.
     */
    private static final Map<UUID, One> ONES = new HashMap<>();

    /**
     * True while a The One entry exists for this player, from activation until its end tick or
     * forget.
     */
    public static boolean inTheOne(Player player) {
        return ONES.containsKey(player.getUUID());
    }

    /**
     * Spawns the held sun, records the state, applies buffs, and plays the opening effects; tick
     * then drives the rest.
     */
    static void theOne(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        CruelSunEntity sun = MurimEntities.CRUEL_SUN.get().create(level);
        // The entry is stored even without a sun; the end step only throws when a sun exists.
        if (sun != null) {
            sun.setSize(0.4f);
            sun.hold(player, 8.0, 1.5, 3.2f, 60);
            level.addFreshEntity(sun);
        }
        // A second activation replaces the map entry and resets the count to zero.
        ONES.put(player.getUUID(), new One(sun));
        empower(player, true);
        // Resistance lasts exactly ONE_TICKS, while fire resistance runs 100 ticks longer, past
        // the final throw.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, ONE_TICKS, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 500, 0, false, false));

        level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0f, 0.6f);
        level.playSound(null, player.blockPosition(),
                SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.8f, 1.4f);
        MajinFist.flash(level, player.position().add(0, 7, 0), 30.0f, 8.0f, 24);
        player.displayClientMessage(Component.translatable("majin.peldevex.the_one")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
    }

    /**
     * Runs one tick of The One: aura every 4 ticks and a heat pulse every 20; at the end it
     * removes the buffs and throws or drops the sun.
     */
    private static void oneTick(ServerPlayer player, One one) {
        ServerLevel level = player.serverLevel();
        one.t++;
        // At 20 ticks per second this is five aura bursts and one heat pulse each second.
        if (one.t % 4 == 0) {
            level.sendParticles(GOLD,
                    player.getX(), player.getY() + 1, player.getZ(), 10, 1, 1, 1, 0.02);
        }
        // The heat hits everything alive within 6 blocks; blow itself filters out non-enemies and
        // recent parries.
        if (one.t % 20 == 0) {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(ONE_HEAT),
                    x -> x != player && x.isAlive() && x.distanceTo(player) <= ONE_HEAT)) {
                blow(player, e, ONE_HEAT_SHARE, 40);
            }
            level.sendParticles(ParticleTypes.SMALL_FLAME, player.getX(), player.getY() + 1, player.getZ(),
                    30, 3, 0.6, 3, 0.01);
        }
        // It ends when the count reaches 400 or when the player dies, whichever comes first.
        if (one.t < ONE_TICKS && player.isAlive()) return;

        ONES.remove(player.getUUID());
        empower(player, false);
        // The sun is thrown only if both player and sun are alive; otherwise a surviving sun is
        // discarded.
        if (player.isAlive() && one.sun != null && one.sun.isAlive()) {
            // At the end the held sun grows and is hurled at the aim point.
            Vec3 target = aim(player, ONE_FALL_REACH);
            // The sun grows to 4.5 just before the throw, with burst radius 7 and share 3.0.
            one.sun.setSize(4.5f);
            one.sun.hurl(target, 8.0, 30, ONE_RADIUS, ONE_FALL_SHARE);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 1.2f, 1.2f);
            MartialProgress.addMastery(player, art(), MartialArts.THE_ONE.id(), 1);
        } else if (one.sun != null) {
            one.sun.discard();
        }
    }

    /** Adds or removes The One's speed and strength modifiers; the old one is always removed first. */
    private static void empower(ServerPlayer player, boolean on) {
        // Either attribute may be missing, and each is then skipped on its own.
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (speed != null) {
            // Removing by id first means turning it on twice leaves only one modifier.
            speed.removeModifier(ONE_SPEED_ID);
            // ADD_MULTIPLIED_BASE 0.3 adds 30% of base speed.
            if (on) speed.addTransientModifier(new AttributeModifier(ONE_SPEED_ID, ONE_SPEED,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        if (attack != null) {
            attack.removeModifier(ONE_STRENGTH_ID);
            // ADD_MULTIPLIED_TOTAL 0.25 multiplies the final attack damage by 1.25.
            if (on) attack.addTransientModifier(new AttributeModifier(ONE_STRENGTH_ID, ONE_STRENGTH,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    // ---- lifecycle ----

    static void tick(ServerPlayer player) {
        // Expected once per server tick per player; leaps and The One advance only through this
        // call.
        Leap jump = LEAPS.get(player.getUUID());
        if (jump != null) {
            // A dead player's leap is dropped without landing, and gravity is restored.
            if (!player.isAlive() || jump.t > 60) {
                LEAPS.remove(player.getUUID());
                player.setNoGravity(false);
            } else {
                leapTick(player, jump);
            }
        }
        One one = ONES.get(player.getUUID());
        if (one != null) oneTick(player, one);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only kills by a server player in Majin stance count; other killers return at once.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!stanceActive(player)) return;
        LivingEntity victim = event.getEntity();
        // Any burning enemy counts, whatever set it on fire.
        if (victim.getRemainingFireTicks() > 0 && MartialCombat.isEnemy(victim, player)) {
            MartialProgress.count(player, "pride_incarnate.slain", 1);
        }
    }

    // ---- test hooks ----

    /** Test hook: complete an in-progress leap synchronously. */
    public static void landForTests(ServerPlayer player) {
        // Does nothing when no leap is active.
        Leap jump = LEAPS.get(player.getUUID());
        if (jump != null) {
            // Setting 17 means the increment in leapTick reaches 18, so progress is 1 and the
            // landing runs in this same call.
            jump.t = 17;
            leapTick(player, jump);
        }
    }

    /**
     * Read-only view of the same map that blocks techniques in perform.
     */
    public static boolean leaping(Player player) {
        return LEAPS.containsKey(player.getUUID());
    }

    // ---- Majin Fist finisher effects ----

    /** Finisher effects: a glow above the victim, then a golden pillar on it. */
    public static void finishTick(ServerPlayer executor, ServerPlayer victim, int elapsed) {
        ServerLevel level = executor.serverLevel();
        Vec3 at = victim.position();
        // Only the exact ticks 12 and 32 draw anything, so a skipped elapsed value skips that
        // stage.
        switch (elapsed) {
            case FINISH_SUN_TICK -> {
                MajinFist.glow(level, at.add(0, 6, 0), 0.4f, 3.5f, 20);
                level.playSound(null, victim.blockPosition(),
                        SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.4f, 1.0f);
            }
            case FINISH_HIT_TICK -> {
                pillar(level, at, 20, 3.0f);
                ShatteredGround.crater(level, victim.blockPosition().below(), 2.2, 2);
                level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y + 0.3, at.z, 3, 0.5, 0.1, 0.5, 0);
                level.playSound(null, victim.blockPosition(),
                        SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.6f, 0.9f);
                MajinFist.flash(level, at.add(0, 3, 0), 12.0f, 6.0f, 12);
            }
            default -> { }
        }
    }

    /**
     * A null id clears every player's state, and an id clears only that player; both restore
     * gravity and discard held suns.
     */
    static void forget(@Nullable UUID player) {
        // The null case walks both maps before clearing them, so no player is left without gravity
        // and no held sun is left behind.
        if (player == null) {
            LEAPS.values().forEach(l -> l.player.setNoGravity(false));
            LEAPS.clear();
            ONES.values().forEach(o -> { if (o.sun != null) o.sun.discard(); });
            ONES.clear();
        } else {
            // remove returns the entry, so cleanup touches only state that existed.
            Leap jump = LEAPS.remove(player);
            if (jump != null) jump.player.setNoGravity(false);
            One gone = ONES.remove(player);
            if (gone != null && gone.sun != null) gone.sun.discard();
        }
    }

    /**
     * Private constructor: the class has only static members and is never instantiated.
     */
    private MajinFistArt() {}
}
