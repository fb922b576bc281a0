/*
 * Runs the server-side logic of a halberd martial art built on reflection entities: a dodge leaves
 * a luring reflection, and techniques place a striking twin, shatter all reflections into damaging
 * shards, trade places with one, ring the player with four periodically striking mirrors, or raise
 * a moon that fires volleys of beams. perform dispatches each technique. tick must run every
 * server tick for each player to advance the hall and the moon. Both live in static maps keyed by
 * player UUID, next to the reflection lists and dodge timestamps. Every damaging path goes through
 * blow, and forget clears the maps and discards the spawned entities for one player or for all.
 */
package com.peldevex.martial;

import com.peldevex.cultivation.MeditationService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.mob.MurimEntities;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Crescent Moon Halberd: a halberd art built around mirror reflections that lure,
 * swap places with and strike alongside the wielder.
 */
public final class CrescentMoonHalberd {
    /**
     * Durations and cooldowns here are in game ticks, at the 20 ticks a second that ticks()
     * converts with. IMAGE_COOLDOWN of 100 is therefore five seconds between dodge reflections.
     */
    public static final int IMAGE_TICKS = 80;
    public static final int IMAGE_COOLDOWN = 100;
    public static final double LURE_REACH = 14.0;
    public static final int MAX_REFLECTIONS = 6;
    public static final double TWIN_REACH = 9.0;
    /**
     * The *_SHARE values are passed as the share argument of TechniquePower.damage for the art, so
     * each technique scales off the same base.
     */
    public static final float TWIN_SHARE = 1.2F;
    public static final int TWIN_TICKS = 100;
    public static final double SHARD_RADIUS = 3.2;
    public static final float SHARD_SHARE = 1.4F;
    public static final float SELF_SHARD_SHARE = 0.8F;
    public static final double SWAP_REACH = 24.0;
    public static final int HALL_TICKS = 120;
    public static final int HALL_STRIKE_GAP = 20;
    public static final float HALL_SHARE = 0.45F;
    public static final double HALL_REACH = 14.0;
    public static final double ULT_RADIUS = 12.0;
    public static final double MOON_HEIGHT = 15.0;
    public static final int NIGHT_TICKS = 150;
    public static final int VOLLEYS = 8;
    public static final int VOLLEY_GAP = 9;
    public static final int BEAMS_A_VOLLEY = 4;
    public static final float BEAM_SHARE = 0.8F;
    public static final float MOON_SIZE = 4.0F;

    private CrescentMoonHalberd() {}

    static MartialArts.Art art() {
        return MartialArts.art(MartialArts.CRESCENT_MOON_HALBERD);
    }

    // ---- identity ----------------------------------------------------------

    /** Whether this art is the player's main art (client reads the synced aura). */
    public static boolean stanceActive(Player player) {
        // The client has no MartialService data, so it reads the main art from the synced aura;
        // the server reads its own record.
        if (player.level().isClientSide) {
            return MeditationService.aura(player).mainArt()
                    .filter(MartialArts.CRESCENT_MOON_HALBERD::equals).isPresent();
        }
        return MartialService.data(player).mainArt()
                .filter(MartialArts.CRESCENT_MOON_HALBERD::equals).isPresent();
    }

    /** The halberd shares the spear's weapon check. */
    public static boolean holdsHalberd(Player player) {
        return CelestialPeakSpear.holdsSpear(player);
    }

    @Nullable
    static ResourceLocation creditOf(Player player,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // Basic strikes credit Mirror Image only while the stance is active and a halberd is held,
        // but the moonlit circle animation credits Shattered Mirror unconditionally.
        if (animation == null) return null;
        if (CelestialPeakSpear.isStrike(animation)) {
            return stanceActive(player) && holdsHalberd(player)
                    ? MartialArts.MIRROR_IMAGE.id() : null;
        }
        if (animation == MurimAnimations.HALBERD_MOONLIT_CIRCLE) return MartialArts.SHATTERED_MIRROR.id();
        return null;
    }

    static boolean isStrike(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        return CelestialPeakSpear.isStrike(animation);
    }

    static void onHit(ServerPlayer player, LivingEntity target,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, boolean enemy) {
    }

    // ---- reflections -------------------------------------------------------

    private static final Map<UUID, List<ReflectionEntity>> REFLECTIONS = new HashMap<>();

    /** The player's living reflections; dead ones are pruned from the stored list. */
    public static List<ReflectionEntity> reflections(ServerPlayer player) {
        // Returns the stored list itself after pruning it in place, or an immutable empty list
        // when the player never had reflections, so callers must not add to the result.
        List<ReflectionEntity> list = REFLECTIONS.get(player.getUUID());
        if (list == null) return List.of();
        list.removeIf(r -> !r.isAlive());
        return list;
    }

    /**
     * Spawns a reflection owned by the player for the given ticks, optionally luring
     * mobs that target the player onto it.
     */
    static ReflectionEntity reflect(ServerPlayer player, Vec3 at, float yaw,
            int ticks, boolean lure) {
        ServerLevel level = player.serverLevel();
        // The per-player list is created on first use and holds reflections in spawn order, which
        // the cap below relies on to find the oldest.
        List<ReflectionEntity> list = REFLECTIONS.computeIfAbsent(
                player.getUUID(), uuid -> new java.util.ArrayList<>());
        // Dead reflections are pruned first so they do not count toward the cap.
        list.removeIf(r -> !r.isAlive());

        // Over the cap, the oldest reflections shatter first.
        while (list.size() >= MAX_REFLECTIONS) {
            // Shattering until the size is below MAX_REFLECTIONS leaves room for the new one, so
            // at most 6 stay alive. With 6 alive, the oldest shatters before the seventh is added.
            // This happens even if creation below fails.
            list.removeFirst().shatter();
        }

        ReflectionEntity r = MurimEntities.REFLECTION.get().create(level);
        // A failed creation returns null, so callers such as twin and hall must null-check the
        // result.
        if (r == null) return null;
        r.moveTo(at.x, at.y, at.z, yaw, 0.0F);
        r.setYHeadRot(yaw);
        r.setYBodyRot(yaw);
        // Hands ownership and lifetime to the entity before it is added to the level.
        r.owned(player, ticks);
        level.addFreshEntity(r);
        list.add(r);

        level.sendParticles(ParticleTypes.SPLASH, at.x, at.y + 0.2, at.z,
                30, 0.35, 0.1, 0.35, 0.15);
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 1.0, at.z,
                6, 0.25, 0.6, 0.25, 0.02);
        level.playSound(null, BlockPos.containing(at), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.0F, 1.5F);
        level.playSound(null, BlockPos.containing(at), SoundEvents.BUCKET_EMPTY,
                SoundSource.PLAYERS, 0.5F, 1.6F);

        // Luring runs after the reflection is in the level so mobs can take it as a target.
        if (lure) lure(player, r);
        return r;
    }

    /** Nearby mobs targeting the player switch their target to the reflection. */
    private static void lure(ServerPlayer player, ReflectionEntity r) {
        // Only mobs already targeting this player within LURE_REACH of the reflection are
        // redirected. A mob redirected by one reflection no longer targets the player, so later
        // lure calls skip it.
        for (Mob m : player.serverLevel().getEntitiesOfClass(Mob.class,
                r.getBoundingBox().inflate(LURE_REACH),
                m -> m.isAlive() && !(m instanceof ReflectionEntity)
                        && m.getTarget() == player)) {
            m.setTarget(r);
        }
    }

    // ---- mirror image ------------------------------------------------------

    private static final Map<UUID, Long> LAST_IMAGE = new HashMap<>();

    static boolean isDodge(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // Only the six biped roll and step animations count as dodges; a null animation never
        // does.
        return animation != null && (animation == Animations.BIPED_ROLL_FORWARD
                || animation == Animations.BIPED_ROLL_BACKWARD
                || animation == Animations.BIPED_STEP_FORWARD
                || animation == Animations.BIPED_STEP_BACKWARD
                || animation == Animations.BIPED_STEP_LEFT
                || animation == Animations.BIPED_STEP_RIGHT);
    }

    /**
     * A dodge in stance with the halberd leaves a luring reflection behind,
     * at most once per cooldown.
     */
    static void dodged(ServerPlayer player) {
        // A dodge without the stance or the halberd neither spawns a reflection nor starts the
        // cooldown.
        if (!stanceActive(player) || !holdsHalberd(player)) return;
        long now = player.level().getGameTime();
        Long last = LAST_IMAGE.get(player.getUUID());
        // With a last image at game time 1000, dodges are ignored until 1100.
        if (last != null && now - last < IMAGE_COOLDOWN) return;
        // The timestamp is stored before spawning, so a dodge whose reflection fails to spawn
        // still consumes the cooldown.
        LAST_IMAGE.put(player.getUUID(), now);

        reflect(player, player.position(), player.getYRot(), IMAGE_TICKS, true);
    }

    public static void dodgedForTests(ServerPlayer player) {
        // Clearing the timestamp lets the call bypass the cooldown; the stance and weapon checks
        // still apply.
        LAST_IMAGE.remove(player.getUUID());
        dodged(player);
    }

    // ---- techniques --------------------------------------------------------

    /** Runs a technique; nothing else can be used while the ultimate is active. */
    static boolean perform(ServerPlayer player, PlayerPatch<?> patch,
            MartialArts.Technique technique) {
        // While the moon ultimate is running, every technique is refused with false.
        if (ULTS.containsKey(player.getUUID())) return false;

        if (technique == MartialArts.TWIN_REFLECTION) return twin(player, patch);
        if (technique == MartialArts.SHATTERED_MIRROR) {
            play(player, patch, MurimAnimations.HALBERD_MOONLIT_CIRCLE, technique);
            // The shatter waits until the animation lands: ticks(0.24F) is round(4.8) = 5, plus 4,
            // so it runs 9 ticks later. It shatters whatever reflections exist at that moment.
            MartialCombat.later(player, ticks(0.24F) + 4,
                    () -> shatterAll(player));
            return true;
        }
        if (technique == MartialArts.SWAP) return swap(player, patch);
        if (technique == MartialArts.HALL_OF_MIRRORS) return hall(player, patch);
        if (technique == MartialArts.NIGHT_OF_THE_FULL_MOON) return fullMoon(player, patch);
        return false;
    }

    private static int ticks(float seconds) {
        // Rounds rather than truncates; 0.34 seconds becomes round(6.8) = 7 ticks.
        return Math.round(seconds * 20.0F);
    }

    private static void play(ServerPlayer player, PlayerPatch<?> patch,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, MartialArts.Technique technique) {
        // Registers the animation and technique id with MartialCombat before playing it, so the
        // expected animation is known when it starts.
        MartialCombat.expect(player, animation, technique.id(), false);
        patch.playAnimationSynchronized(animation, 0.0F);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.TRIDENT_RIPTIDE_2.value(), SoundSource.PLAYERS, 0.5F, 1.4F);
    }

    // ---- twin reflection ---------------------------------------------------

    /**
     * Places a reflection behind the target (or ahead of the player) which then
     * strikes the target together with the player.
     */
    static boolean twin(ServerPlayer player, PlayerPatch<?> patch) {
        // The target may be null; the reflection is still placed and the technique still returns
        // true.
        LivingEntity target = AzureCloudSword.targetAhead(player, TWIN_REACH);
        Vec3 dir = flatLook(player);

        // With a target the reflection stands on its far side, facing the player.
        Vec3 at;
        float yaw;
        if (target != null) {
            Vec3 across = target.position().subtract(player.position())
                    .multiply(1.0, 0.0, 1.0);
            // When the target stands almost exactly on the player horizontally, the player's flat
            // look is used so normalize never sees a zero vector.
            Vec3 d = across.lengthSqr() < 1.0E-4 ? dir : across.normalize();
            // The reflection stands 1.4 blocks beyond the target's edge on the far side. For a
            // target 0.6 wide that is 1.7 blocks past its position.
            at = target.position().add(d.scale(1.4 + target.getBbWidth() / 2.0F));
            // Turning 180 degrees from the player's yaw makes the reflection face back toward the
            // player across the target.
            yaw = player.getYRot() + 180.0F;
        } else {
            at = player.position().add(dir.scale(3.0));
            yaw = player.getYRot();
        }

        patch.playAnimationSynchronized(MurimAnimations.HALBERD_FALLING_CRESCENT, 0.0F);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.TRIDENT_RIPTIDE_2.value(), SoundSource.PLAYERS, 0.5F, 1.4F);

        ReflectionEntity r = reflect(player, at, yaw, TWIN_TICKS, false);
        // The strike runs 7 ticks later and is skipped if the target died, there was no target, or
        // the reflection failed to spawn or has died since.
        MartialCombat.later(player, ticks(0.34F), () -> {
            if (target == null || !target.isAlive() || r == null || !r.isAlive()) return;

            // The guard break is applied before the damage call, whether or not blow then lands.
            MartialCombat.breakGuard(target);
            if (blow(player, target, TechniquePower.damage(player, MartialArts.CRESCENT_MOON_HALBERD, TWIN_SHARE))) {
                // Knockback points from the reflection through the target, driving it toward the
                // player.
                push(target, target.position().subtract(r.position())
                        .multiply(1.0, 0.0, 1.0).normalize().scale(0.5), 0.1);
                MartialProgress.addMastery(player, art(), MartialArts.TWIN_REFLECTION.id(), 1);
            }
            Vec3 c = target.getBoundingBox().getCenter();
            player.serverLevel().sendParticles(ParticleTypes.SPLASH, c.x, c.y, c.z,
                    25, 0.3, 0.4, 0.3, 0.2);
            player.serverLevel().sendParticles(ParticleTypes.SWEEP_ATTACK, c.x, c.y, c.z,
                    1, 0.0, 0.0, 0.0, 0.0);
            CrescentMoonFx.flash(player.serverLevel(), c, 6.0F);

            // A mob that was targeting the player is drawn to the reflection, even when the blow
            // did not land.
            if (target instanceof Mob m && m.getTarget() == player) {
                m.setTarget(r);
            }
        });
        return true;
    }

    /** Shatters every reflection into damaging shards; without any, the player shatters alone. */
    static void shatterAll(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Iterates a copy of the stored list, so the loop does not depend on changes to the stored
        // list while shattering.
        List<ReflectionEntity> list = new java.util.ArrayList<>(reflections(player));
        // The set is shared across every shard burst of this shatter, so an entity in range of
        // several reflections is struck once.
        Set<UUID> struck = new HashSet<>();

        if (list.isEmpty()) {
            // No reflections: a weaker burst around the player.
            shards(player, player.position(), SELF_SHARD_SHARE, struck);
            level.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK,
                            Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState()),
                    player.getX(), player.getY() + 1.0, player.getZ(), 60, 1.2, 0.6, 1.2, 0.3);
            level.playSound(null, player.blockPosition(), SoundEvents.GLASS_BREAK,
                    SoundSource.PLAYERS, 1.2F, 1.0F);
            CrescentMoonFx.flash(level, player.position().add(0.0, 1.0, 0.0), 7.0F);
            return;
        }

        for (ReflectionEntity r : list) {
            shards(player, r.position(), SHARD_SHARE, struck);
            r.shatter();
        }
        if (!struck.isEmpty()) {
            // Mastery is added once per shatter if any entity was taken into the struck set, not
            // per entity hit.
            MartialProgress.addMastery(player, art(), MartialArts.SHATTERED_MIRROR.id(), 1);
        }
        // The list entry is dropped after every reflection has shattered; the next reflect call
        // creates a fresh list.
        REFLECTIONS.remove(player.getUUID());
    }

    private static void shards(ServerPlayer player, Vec3 at, float share, Set<UUID> struck) {
        ServerLevel level = player.serverLevel();
        // Damage is computed once per burst and reused for every entity in it.
        float damage = TechniquePower.damage(player, MartialArts.CRESCENT_MOON_HALBERD, share);
        // The box is SHARD_RADIUS wide and 2 blocks tall on each side. The filter then keeps
        // entities whose distance from the centre is within the radius plus half their width, so a
        // 0.6-wide mob counts up to 3.5 blocks away.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(SHARD_RADIUS, 2.0, SHARD_RADIUS),
                candidate -> candidate != player && candidate.isAlive()
                        && !(candidate instanceof ReflectionEntity)
                        && candidate.position().distanceTo(at) <= SHARD_RADIUS + candidate.getBbWidth() / 2.0F)) {
            // Each entity is struck at most once per shatter.
            if (!struck.add(e.getUUID())) continue;
            // The entity is added to the struck set before blow is tried, so one that parried or
            // is not an enemy is not retried by a later reflection.
            if (!blow(player, e, damage)) continue;

            Vec3 away = e.position().subtract(at).multiply(1.0, 0.0, 1.0);
            // Knockback is 0.6 horizontally away from the burst centre and 0.25 upward. An entity
            // exactly at the centre is pushed along the player's look instead.
            push(e, (away.lengthSqr() < 1.0E-4 ? flatLook(player) : away.normalize()).scale(0.6), 0.25);
            // Slowness amplifier 1 for 30 ticks is applied only to entities the blow actually
            // hurt.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1));
        }
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.WHITE_STAINED_GLASS.defaultBlockState()),
                at.x, at.y + 1.0, at.z, 40, SHARD_RADIUS * 0.4, 0.5, SHARD_RADIUS * 0.4, 0.4);
    }

    // ---- swap --------------------------------------------------------------

    /** Trades places with the nearest reflection in reach. */
    static boolean swap(ServerPlayer player, PlayerPatch<?> patch) {
        // Picks the nearest living reflection within SWAP_REACH; with none in reach the swap fails
        // and returns false.
        ReflectionEntity r = reflections(player).stream()
                .filter(x -> x.distanceTo(player) <= SWAP_REACH)
                .min(java.util.Comparator.comparingDouble(x -> x.distanceToSqr(player)))
                .orElse(null);
        if (r == null) return false;

        ServerLevel level = player.serverLevel();
        // Both positions and the player's yaw are captured before teleporting, since the
        // reflection is then moved to where the player stood.
        Vec3 mine = player.position();
        Vec3 theirs = r.position();
        float myYaw = player.getYRot();

        // The player takes the reflection's facing but keeps their own pitch.
        player.teleportTo(level, theirs.x, theirs.y, theirs.z, r.getYRot(), player.getXRot());
        // Clears accumulated fall distance so the teleport does not carry over a pending fall.
        player.resetFallDistance();

        r.moveTo(mine.x, mine.y, mine.z, myYaw, 0.0F);
        r.setYBodyRot(myYaw);
        r.setYHeadRot(myYaw);
        // Mobs near the vacated spot that still target the player switch to the reflection now
        // standing there.
        lure(player, r);

        for (Vec3 p : new Vec3[] { mine, theirs }) {
            level.sendParticles(ParticleTypes.SPLASH, p.x, p.y + 0.5, p.z,
                    30, 0.3, 0.6, 0.3, 0.15);
            level.sendParticles(ParticleTypes.END_ROD, p.x, p.y + 1.0, p.z,
                    8, 0.2, 0.5, 0.2, 0.04);
            CrescentMoonFx.flash(level, p.add(0.0, 1.0, 0.0), 5.0F);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.0F, 1.6F);

        patch.playAnimationSynchronized(MurimAnimations.HALBERD_MIRROR_END, 0.0F);
        MartialProgress.addMastery(player, art(), MartialArts.SWAP.id(), 1);
        return true;
    }

    // ---- hall of mirrors ---------------------------------------------------

    private static final class Hall {
        /**
         * Reflections of an active hall; the list is pruned as they die, and the hall ends when it
         * empties.
         */
        final List<ReflectionEntity> mirrors;
        /**
         * Game time at which the hall expires; tickHall also derives its strike schedule from it.
         */
        final long until;
        Hall(List<ReflectionEntity> mirrors, long until) {
            this.mirrors = mirrors;
            this.until = until;
        }
    }

    /**
     * One hall per player; casting again replaces the previous hall record.
     */
    private static final Map<UUID, Hall> HALLS = new HashMap<>();

    /** Surrounds the player with four luring reflections that strike nearby enemies periodically. */
    static boolean hall(ServerPlayer player, PlayerPatch<?> patch) {
        // The mirror animation is followed 16 ticks later by the end animation. The patch is
        // looked up again then because the player's patch may no longer be available.
        patch.playAnimationSynchronized(MurimAnimations.HALBERD_MIRROR, 0.0F);
        MartialCombat.later(player, HALL_STRIKE_GAP - 4, () -> {
            PlayerPatch<?> p = EpicFightBridge.patch(player);
            if (p != null) p.playAnimationSynchronized(MurimAnimations.HALBERD_MIRROR_END, 0.0F);
        });

        List<ReflectionEntity> mirrors = new java.util.ArrayList<>();
        // Four reflections on the diagonals around the player.
        for (int i = 0; i < 4; i++) {
            // Yaws of player yaw +45, +135, +225 and +315 put the four reflections on the
            // diagonals, 2.2 blocks out, each facing outward.
            float yaw = player.getYRot() + 45.0F + i * 90;
            Vec3 at = player.position().add(Vec3.directionFromRotation(0.0F, yaw).scale(2.2));
            // Each reflect call enforces the six-reflection cap, so older reflections, including
            // an earlier hall's, may shatter here.
            ReflectionEntity r = reflect(player, at, yaw, HALL_TICKS, false);
            if (r != null) mirrors.add(r);
        }
        // Only reflections that spawned are kept; the hall lasts HALL_TICKS from now.
        HALLS.put(player.getUUID(), new Hall(mirrors, player.level().getGameTime() + HALL_TICKS));

        // Luring runs after all four exist, and each mob goes to the first mirror in list order
        // whose 14-block box contains it.
        for (ReflectionEntity r : mirrors) lure(player, r);

        CrescentMoonFx.flash(player.serverLevel(), player.position().add(0.0, 1.0, 0.0), 10.0F);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 1.6F);
        return true;
    }

    private static void tickHall(ServerPlayer player) {
        Hall h = HALLS.get(player.getUUID());
        if (h == null) return;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        // Pruning before the expiry check ends the hall as soon as its last mirror dies.
        h.mirrors.removeIf(r -> !r.isAlive());

        if (now >= h.until || h.mirrors.isEmpty()) {
            HALLS.remove(player.getUUID());
            return;
        }
        // Strikes land every HALL_STRIKE_GAP ticks, counted from the end of the hall.
        if ((h.until - now) % HALL_STRIKE_GAP != 0L) return;

        // Foes are enemies of the player within 14 blocks horizontally and 4 vertically of the
        // player, not of the mirrors.
        List<LivingEntity> foes = new java.util.ArrayList<>(level.getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(HALL_REACH, 4.0, HALL_REACH),
                e -> e != player && e.isAlive() && !(e instanceof ReflectionEntity)
                        && MartialCombat.isEnemy(e, player)));
        if (foes.isEmpty()) return;
        // Sorting nearest-first means the closest foes get mirrors first when mirrors outnumber
        // foes.
        foes.sort(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(player)));

        float damage = TechniquePower.damage(player, MartialArts.CRESCENT_MOON_HALBERD, HALL_SHARE);
        int i = 0;
        for (ReflectionEntity r : h.mirrors) {
            // Foes are assigned round robin. With four mirrors and three foes, the nearest foe is
            // attacked by the first and fourth mirrors.
            LivingEntity foe = foes.get(i++ % foes.size());
            // Each mirror jumps in front of its foe, alternating left and right.
            Vec3 from = r.position();
            Vec3 side = foe.position().subtract(player.position()).multiply(1.0, 0.0, 1.0);
            Vec3 d = side.lengthSqr() < 1.0E-4 ? flatLook(player) : side.normalize();
            // The mirror stands between the player and its foe, 1.3 blocks outside the foe's edge.
            // It is shifted 0.8 sideways along the perpendicular. Because i was already
            // incremented, the first mirror goes to the negative side and the second to the
            // positive.
            Vec3 to = foe.position().subtract(d.scale(1.3 + foe.getBbWidth() / 2.0F))
                    .add(new Vec3(-d.z, 0.0, d.x).scale((i % 2 == 0 ? 1 : -1) * 0.8));
            // Uses Minecraft's yaw convention, atan2 of negated x and z offsets, so the mirror
            // faces its foe.
            float yaw = (float) Math.toDegrees(Math.atan2(-(foe.getX() - to.x), foe.getZ() - to.z));
            // The height is taken from the foe rather than the computed point, so the mirror lands
            // at the foe's level.
            r.moveTo(to.x, foe.getY(), to.z, yaw, 0.0F);
            r.setYBodyRot(yaw);
            r.setYHeadRot(yaw);
            level.sendParticles(ParticleTypes.SPLASH, from.x, from.y + 0.4, from.z,
                    12, 0.2, 0.4, 0.2, 0.1);

            if (blow(player, foe, damage)) {
                Vec3 c = foe.getBoundingBox().getCenter();
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, c.x, c.y, c.z, 1, 0.0, 0.0, 0.0, 0.0);
                level.sendParticles(ParticleTypes.SPLASH, c.x, c.y, c.z, 14, 0.25, 0.35, 0.25, 0.15);
                // A foe that was hurt retargets onto the mirror that struck it.
                if (foe instanceof Mob m) m.setTarget(r);
            }
        }
        // This keys off the hall's remaining time, so it passes on every other strike tick.
        if ((h.until - now) % (HALL_STRIKE_GAP * 2L) == 0L) {
            MartialProgress.addMastery(player, art(), MartialArts.HALL_OF_MIRRORS.id(), 1);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.7F, 1.4F);
    }

    public static boolean hallForTests(ServerPlayer player) {
        return HALLS.containsKey(player.getUUID());
    }

    /** Forces the next hall tick to be a strike tick and runs it. */
    public static void hallStrikeForTests(ServerPlayer player) {
        Hall h = HALLS.get(player.getUUID());
        if (h == null) return;
        // Resetting the end to 20 ticks from now makes the remaining time an exact multiple of the
        // gap. The call below then strikes immediately. This also shortens the hall to 20 ticks.
        HALLS.put(player.getUUID(), new Hall(h.mirrors, player.level().getGameTime() + HALL_STRIKE_GAP));
        tickHall(player);
    }

    // ---- night of the full moon --------------------------------------------

    private static final class Ult {
        /**
         * Fixed at the cast position; the moon and every volley stay centred here even if the
         * player moves.
         */
        final Vec3 centre;
        final MoonQiEntity moon;
        /**
         * Counts ultTick calls since the cast; the rise, volley schedule and ending are all timed
         * from it.
         */
        int ticks;
        /**
         * Volleys already fired, incremented before each volley call.
         */
        int volleys;
        Ult(Vec3 centre, MoonQiEntity moon) {
            this.centre = centre;
            this.moon = moon;
        }
    }

    /**
     * Presence of an entry both marks the ultimate as running and blocks perform.
     */
    private static final Map<UUID, Ult> ULTS = new HashMap<>();

    static boolean fullMoon(ServerPlayer player, PlayerPatch<?> patch) {
        ServerLevel level = player.serverLevel();
        patch.playAnimationSynchronized(MurimAnimations.HALBERD_FULL_MOON, 0.0F);

        Vec3 centre = player.position();
        // The moon entity may fail to spawn; the ultimate still runs and the volleys still fire.
        MoonQiEntity moon = MurimEntities.MOON_QI.get().create(level);
        if (moon != null) {
            moon.setPos(centre.x, centre.y + 4.0, centre.z);
            moon.shape((byte) 3, MOON_SIZE, 1.0F, 30, new Quaternionf(), 180);
            level.addFreshEntity(moon);
        }

        // Any previous ultimate record is replaced, though perform prevents a second cast while
        // one runs.
        ULTS.put(player.getUUID(), new Ult(centre, moon));

        // Brief protection while the moon is being called.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 50, 2, false, false));

        CrescentMoonFx.night(level, centre, 30.0F, NIGHT_TICKS);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.5F, 0.6F);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 2.0F, 0.5F);
        // Shown on the action bar, since the overlay flag is true.
        player.displayClientMessage(Component.translatable(
                "technique.peldevex.night_of_the_full_moon.called")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
        return true;
    }

    private static void ultTick(ServerPlayer player, Ult u) {
        ServerLevel level = player.serverLevel();
        u.ticks++;

        // The moon rises with an ease-out curve over the first 30 ticks.
        double rise = Math.min(1.0, u.ticks / 30.0);
        // Height climbs from centre+4 to centre+15. At tick 15, rise is 0.5, giving centre + 4 +
        // 11 × 0.75 = centre + 12.25.
        double y = u.centre.y + 4.0 + 11.0 * (1.0 - (1.0 - rise) * (1.0 - rise));
        if (u.moon != null && u.moon.isAlive()) u.moon.setPos(u.centre.x, y, u.centre.z);
        // The moonlight effect fires once, when the rise completes.
        if (u.ticks == 30) {
            CrescentMoonFx.moonlight(level, new Vec3(u.centre.x, y, u.centre.z),
                    26.4F, 120);
        }
        if (u.ticks % 4 == 0) {
            level.sendParticles(ParticleTypes.END_ROD, u.centre.x, y, u.centre.z,
                    4, 4.0, 4.0, 4.0, 0.01);
        }

        // 1.85 seconds rounds to 37 ticks, so the first volley comes at tick 37.
        int first = ticks(0.25F + 0.6F + 0.6F + 0.4F);
        // Volleys fire every VOLLEY_GAP ticks from tick 37, that is at 37, 46 and so on up to 100,
        // stopping after VOLLEYS.
        if (u.ticks >= first && (u.ticks - first) % VOLLEY_GAP == 0 && u.volleys < VOLLEYS) {
            u.volleys++;
            volley(player, u, y);
        }

        // The ultimate ends at tick 37 + 72 + 10 = 119, after the last volley. The moon is then
        // given 20 more ticks of life rather than being discarded.
        if (u.volleys >= VOLLEYS && u.ticks >= first + VOLLEY_GAP * VOLLEYS + 10) {
            ULTS.remove(player.getUUID());
            if (u.moon != null && u.moon.isAlive()) u.moon.liveFor(20);
        }
    }

    private static void volley(ServerPlayer player, Ult u, double moonY) {
        ServerLevel level = player.serverLevel();
        // The query box is 12 blocks horizontally and 6 vertically; the filter then keeps a
        // horizontal circle of ULT_RADIUS around the centre.
        List<LivingEntity> foes = new java.util.ArrayList<>(level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(u.centre, u.centre).inflate(ULT_RADIUS, 6.0, ULT_RADIUS),
                e -> e != player && e.isAlive() && MartialCombat.isEnemy(e, player)
                        && e.position().subtract(u.centre).multiply(1.0, 0.0, 1.0).length() <= ULT_RADIUS));
        foes.sort((first, second) -> Double.compare(
                first.distanceToSqr(u.centre), second.distanceToSqr(u.centre)));

        float damage = TechniquePower.damage(player, MartialArts.CRESCENT_MOON_HALBERD, BEAM_SHARE);
        int beams = 0;

        for (LivingEntity e : foes) {
            // At most BEAMS_A_VOLLEY beams strike, aimed at the nearest foes.
            if (beams >= BEAMS_A_VOLLEY) break;
            // The beam is shown on every chosen foe, whether or not the blow lands.
            beam(level, e.position(), moonY);
            e.invulnerableTime = 0;
            if (blow(player, e, damage)) {
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2));
                // u.volleys is already 1 during the first volley, so mastery is only earned then,
                // once per foe hurt.
                if (u.volleys == 1) MartialProgress.addMastery(player, art(), MartialArts.NIGHT_OF_THE_FULL_MOON.id(), 1);
            }
            beams++;
        }

        // With few foes, random beams fill the area up to half a volley.
        while (beams < BEAMS_A_VOLLEY / 2) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            // Random beams land between 2 and 12 blocks from the centre.
            double d = 2.0 + level.random.nextDouble() * (ULT_RADIUS - 2.0);
            beam(level, u.centre.add(Math.cos(angle) * d, 0.0, Math.sin(angle) * d), moonY);
            beams++;
        }
        level.playSound(null, BlockPos.containing(u.centre), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.4F, 1.0F + level.random.nextFloat() * 0.6F);
    }

    /** A moonlight column from the ground up to the moon's height. */
    private static void beam(ServerLevel level, Vec3 ground, double moonY) {
        MoonQiEntity beam = MurimEntities.MOON_QI.get().create(level);
        if (beam != null) {
            beam.setPos(ground.x, ground.y, ground.z);
            // The column reaches from the ground to the moon's current height, never shorter than
            // 2 blocks.
            beam.shape((byte) 4, 1.3F, (float) Math.max(2.0, moonY - ground.y), 2,
                    new Quaternionf(), 10);
            level.addFreshEntity(beam);
        }
        level.sendParticles(ParticleTypes.END_ROD, ground.x, ground.y + 0.3, ground.z,
                14, 0.4, 0.2, 0.4, 0.08);
        level.sendParticles(ParticleTypes.SPLASH, ground.x, ground.y + 0.1, ground.z,
                20, 0.6, 0.1, 0.6, 0.1);
        CrescentMoonFx.flash(level, ground.add(0.0, 1.0, 0.0), 6.0F);
    }

    /** Whether the player's ultimate is currently running. */
    public static boolean calling(Player player) {
        return ULTS.containsKey(player.getUUID());
    }

    public static void finishUltForTests(ServerPlayer player) {
        // The 200-tick bound exceeds the 119 ticks a full ultimate takes, so the loop ends because
        // the record is removed.
        for (int i = 0; i < 200 && ULTS.containsKey(player.getUUID()); i++) {
            ultTick(player, ULTS.get(player.getUUID()));
        }
    }

    // ---- shared ------------------------------------------------------------

    /** Damages an enemy unless it is a reflection or parried recently; returns whether it was hurt. */
    static boolean blow(ServerPlayer player, LivingEntity e, float damage) {
        // Reflections never take damage, and the false result tells callers to skip knockback,
        // effects and mastery.
        if (e instanceof ReflectionEntity) return false;
        if (!MartialCombat.isEnemy(e, player)) return false;
        // MurimGuardSkill.parriedWithin with a window of 6 gates the blow, so a target that
        // parried in that window is not hurt.
        if (MurimGuardSkill.parriedWithin(e, 6)) return false;

        // Clearing the invulnerability window lets several technique hits in quick succession all
        // land.
        e.invulnerableTime = 0;
        boolean hurt = e.hurt(player.damageSources().playerAttack(player), damage);
        // Marks the entity's motion as changed only when the hurt call succeeded.
        if (hurt) e.hurtMarked = true;
        return hurt;
    }

    private static Vec3 flatLook(ServerPlayer player) {
        // Zero pitch gives a horizontal unit vector along the player's yaw.
        return Vec3.directionFromRotation(0.0F, player.getYRot()).normalize();
    }

    private static void push(LivingEntity e, Vec3 across, double up) {
        // Knockback scales by one minus knockback resistance, floored at 0.2. Resistance 0.5
        // halves the push, and full resistance still takes a fifth.
        double resist = Math.max(0.2, 1.0 - e.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        e.push(across.x * resist, up * resist, across.z * resist);
        e.hurtMarked = true;
    }

    // ---- tick / cleanup ----------------------------------------------------

    static void tick(ServerPlayer player) {
        // The hall is advanced before the ultimate within each tick.
        tickHall(player);
        Ult u = ULTS.get(player.getUUID());
        if (u != null) ultTick(player, u);
    }

    /** Clears state for one player, or for everyone when {@code player} is null. */
    static void forget(@Nullable UUID player) {
        if (player == null) {
            // Hall mirrors are created through reflect, so discarding the reflection lists also
            // removes them.
            REFLECTIONS.values().forEach(l -> l.forEach(Entity::discard));
            REFLECTIONS.clear();
            HALLS.clear();
            ULTS.values().forEach(u -> {
                if (u.moon != null) u.moon.discard();
            });
            ULTS.clear();
            LAST_IMAGE.clear();
            return;
        }
        // Removes this player's reflections, hall, ultimate moon and dodge timestamp, discarding
        // the entities that are still tracked.
        List<ReflectionEntity> r = REFLECTIONS.remove(player);
        if (r != null) r.forEach(Entity::discard);
        HALLS.remove(player);
        Ult u = ULTS.remove(player);
        if (u != null && u.moon != null) u.moon.discard();
        LAST_IMAGE.remove(player);
    }
}
