/*
 * Runs the server side of the Seven Stars Sword techniques. perform hands each technique to its
 * own method, which picks targets, schedules timed steps through MartialCombat.later, deals damage
 * through SevenStarsSword.blow and burst, and sends effect packets to clients through fx.
 * Per-player state is kept in static UUID-keyed maps: the hop window and the walk window, the
 * orbits, the blocked ticks and the parries. The damage, knockback and projectile event handlers
 * read that state, and tick expires it. dipperSteps fills WALKS for struck to consume, orbit fills
 * ORBITS for the handlers to spend, and parried fills PARRIES for riposte and riposted to read and
 * clear.
 */
package com.peldevex.martial;

import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.network.SevenStarsPayloads;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Server side of the Seven Stars Sword techniques.
 */
public final class SevenStarsMoves {

    // The Dipper's Steps: hops around the target, striking from each spot.
    public static final double DIPPER_REACH = 4.5;
    /**
     * Preferred distance of each hop spot from the target's position; the spot search falls back
     * to 1.2 when this ring is blocked.
     */
    public static final double DIPPER_RADIUS = 1.7;
    /**
     * Ticks between hops; each blow lands two ticks after its teleport.
     */
    public static final int DIPPER_GAP = 6;
    /**
     * Base hop count; evolved casts use DIPPER_HOPS_EVOLVED, and a target carrying at least
     * DIPPER_EXTRA_AT stars adds one more hop.
     */
    public static final int DIPPER_HOPS = 3;
    public static final int DIPPER_HOPS_EVOLVED = 5;
    public static final int DIPPER_EXTRA_AT = 4;
    /**
     * Share passed to SevenStarsSword.blow for each hop's strike.
     */
    public static final float DIPPER_SHARE = 0.6f;
    /**
     * Ticks after the last hop in which hitting the same target counts as a finish; also added to
     * the no-fall time.
     */
    public static final int WALK_WINDOW = 40;

    // Orbiting Stars: each star stops one incoming blow and strikes back.
    public static final int ORBIT_STARS = 7;
    /**
     * Game ticks the orbit lasts before tick releases the stars still left.
     */
    public static final int ORBIT_TICKS = 120;
    /**
     * Share of the counterblow dealt to whoever caused a stopped hit.
     */
    public static final float ORBIT_SHARE = 0.4f;

    // Constellation Link: bursts the stars on every marked enemy in reach.
    public static final double RELEASE_REACH = 12.0;
    /**
     * Reach used by hasTarget, link and release alike.
     */
    public static final double LINK_REACH = 12.0;
    /**
     * Link damage share per star carried; for example, 4 stars give a share of 1.0.
     */
    public static final float LINK_SHARE = 0.25f;
    /**
     * Delay in ticks between casting the link and its resolution, also sent to clients.
     */
    public static final int LINK_AT = 12;
    /**
     * Amount taken off the SHOOTING_STAR cooldown per enemy burst; 3 bursts take off 60.
     */
    public static final int LINK_REFUND = 20;
    /**
     * Bursts needed in a single resolution to count toward the group progress counter.
     */
    public static final int BIND_GROUP = 3;

    // Falling Star Rain: stars fall one by one around the aimed ground.
    public static final double RAIN_REACH = 12.0;
    /**
     * Radius of the disk the stars scatter over when no marked enemy is near the aim.
     */
    public static final double RAIN_RADIUS = 2.5;
    /**
     * Horizontal hit radius of an impact, widened by half of each entity's width.
     */
    public static final double RAIN_HIT = 1.3;
    /**
     * Height above the impact point at which each star's effect starts.
     */
    public static final double RAIN_HEIGHT = 18.0;
    /**
     * Delay before the first star appears; later stars follow every RAIN_GAP ticks.
     */
    public static final int RAIN_FIRST = 14;
    public static final int RAIN_GAP = 4;
    // Ticks from a star's appearance in the sky to its impact.
    public static final int RAIN_FALL = 6;
    /**
     * Star count; total length is RAIN_FIRST + stars * RAIN_GAP + RAIN_FALL + 4, which is 52 ticks
     * for 7 stars and 60 for 9.
     */
    public static final int RAIN_STARS = 7;
    public static final int RAIN_STARS_EVOLVED = 9;
    /**
     * Share passed to blow for each impact.
     */
    public static final float RAIN_SHARE = 0.35f;
    // Extra hit when an impact leaves a target fully marked.
    public static final float RAIN_BURST_SHARE = 0.6f;

    // Polaris Riposte: learned by parrying, usable shortly after a parry.
    public static final int POLARIS_WINDOW = 20;
    /**
     * Parries needed to unlock Polaris Riposte; the 30th one unlocks it.
     */
    public static final int POLARIS_PARRIES = 30;
    public static final float POLARIS_FACTOR = 1.2f;

    // Seven Stars Array: seven swords in the Dipper's shape around a held target.
    public static final double ARRAY_REACH = 10.0;
    /**
     * Scale applied to the Dipper offsets once they are centred.
     */
    public static final double ARRAY_SPREAD = 1.05;
    /**
     * Sent to clients only; the server's hits do not use it.
     */
    public static final int ARRAY_RISE = 10;
    /**
     * First sword hit; with a 4-tick gap the seven hits land at ticks 20, 24, ... 44.
     */
    public static final int ARRAY_FIRST = 20;
    public static final int ARRAY_GAP = 4;
    /**
     * Tick of the final hit; the target is held for ARRAY_FINAL + 6 = 58 ticks.
     */
    public static final int ARRAY_FINAL = 52;
    public static final float ARRAY_SHARE = 0.4f;
    /**
     * Base share of the final hit, raised by ARRAY_PER_STAR per star; 3 stars give 2.0 + 0.45 =
     * 2.45.
     */
    public static final float ARRAY_FINAL_SHARE = 2.0f;
    // Bonus to the final hit for every star the target carries.
    public static final float ARRAY_PER_STAR = 0.15f;

    // Finisher: seven stabs, then the final break.
    public static final int[] FINISH_STABS = {7, 10, 13, 16, 19, 22, 25};
    /**
     * Tick of the final break, 13 ticks after the last stab at 25.
     */
    public static final int FINISH_OUT = 38;
    public static final int FINISH_HIT_TICK = FINISH_OUT;

    // The Big Dipper's seven stars as (x, y) offsets.
    public static final float[][] DIPPER = {
            {-2.2f, 0.1f}, {-1.2f, 0.35f}, {-0.4f, 0.4f}, {0.4f, 0.4f},
            {1.9f, 1.0f}, {2.0f, -0.1f}, {0.8f, -0.6f},
    };

    /**
     * Holds only static members, so it is never instantiated.
     */
    private SevenStarsMoves() {}

    // --- reading the ground and the marked -------------------------------------------------

    /** The enemy under the crosshair, else the nearest one roughly in front. */
    static @Nullable LivingEntity target(ServerPlayer player, double reach) {
        // The first pass casts a ray from the eye along the look to full reach and keeps the enemy
        // whose box, grown by 0.5, is hit nearest.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(reach));
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        // Candidates come from the player's box grown by reach and are filtered by
        // MartialCombat.isEnemy.
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(reach),
                e -> MartialCombat.isEnemy(e, player))) {
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.5).clip(eye, end);
            // Here bestD holds a squared distance.
            if (hit.isPresent() && eye.distanceToSqr(hit.get()) < bestD) {
                bestD = eye.distanceToSqr(hit.get());
                best = e;
            }
        }
        if (best != null) {
            return best;
        }
        // Fallback pass, with only the horizontal part of the look kept.
        Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(reach),
                e -> MartialCombat.isEnemy(e, player))) {
            Vec3 to = e.position().subtract(player.position());
            double d = to.length();
            if (d > reach) {
                continue;
            }
            // Accepts enemies within 1 block in any direction, or enemies whose horizontal bearing
            // lies within about 66 degrees of the flat look (dot product 0.4).
            if (d <= 1.0 || new Vec3(to.x, 0, to.z).normalize().dot(flat) >= 0.4) {
                // No ray hit was found, so bestD is still Double.MAX_VALUE here and now tracks
                // plain distance.
                if (d < bestD) {
                    bestD = d;
                    best = e;
                }
            }
        }
        return best;
    }

    /** Marked enemies in reach, nearest first. */
    static List<LivingEntity> marked(ServerPlayer player, double reach) {
        // The box query is coarse, so the true distance is checked as well. Only enemies carrying
        // at least one of this player's stars are kept.
        List<LivingEntity> out = new ArrayList<>(player.level().getEntitiesOfClass(
                LivingEntity.class, player.getBoundingBox().inflate(reach),
                e -> MartialCombat.isEnemy(e, player) && e.distanceTo(player) <= reach
                        && SevenStarsSword.stars(player, e) > 0));
        // Sorted by squared distance, nearest first; link and release depend on this order.
        out.sort(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(player)));
        return out;
    }

    /**
     * Precondition check per technique. Dipper's Steps and the Array need a target, and the Link
     * needs at least one marked enemy in reach.
     */
    public static boolean hasTarget(ServerPlayer player, MartialArts.Technique technique) {
        if (technique == MartialArts.DIPPER_STEPS) {
            return target(player, DIPPER_REACH) != null;
        }
        if (technique == MartialArts.SEVEN_STARS_ARRAY) {
            return target(player, ARRAY_REACH) != null;
        }
        if (technique == MartialArts.CONSTELLATION_LINK) {
            return !marked(player, LINK_REACH).isEmpty();
        }
        // Techniques without a precondition always report a target.
        return true;
    }

    /**
     * Converts points to float vectors for the payload and sends it to the caster and to everyone
     * tracking them. Kind selects the effect: 0 hops, 1 orbit start, 2 stopped blow, 3 release, 4
     * link, 5 rain, 6 falling star, 7 array, 8 riposte, 9 stab, 10 break. The meaning of ids and
     * value depends on the kind.
     */
    private static void fx(ServerPlayer player, int kind, int target,
                           List<Vec3> points, List<Integer> ids, int value) {
        List<Vector3f> p = new ArrayList<>();
        for (Vec3 v : points) {
            p.add(new Vector3f((float) v.x, (float) v.y, (float) v.z));
        }
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new SevenStarsPayloads.Fx(
                kind, player.getId(), target, p, ids, value));
    }

    // --- entry ------------------------------------------------------------------------------

    static boolean perform(ServerPlayer player, PlayerPatch<?> patch,
                           MartialArts.Technique technique) {
        // The evolved flag is read once and used only by the hops and the rain.
        boolean evolved = MartialService.data(player).evolved(
                SevenStarsSword.art(), technique.id());
        if (technique == MartialArts.DIPPER_STEPS) {
            return dipperSteps(player, patch, evolved);
        }
        if (technique == MartialArts.ORBITING_STARS) {
            return orbit(player, patch);
        }
        if (technique == MartialArts.CONSTELLATION_LINK) {
            return link(player, patch);
        }
        if (technique == MartialArts.FALLING_STAR_RAIN) {
            return rain(player, patch, evolved);
        }
        if (technique == MartialArts.SEVEN_STARS_ARRAY) {
            return array(player, patch);
        }
        // Techniques not handled here, Polaris Riposte among them, return false.
        return false;
    }

    // ========================================================================================
    // The Dipper's Steps
    // ========================================================================================

    private static final java.util.Map<UUID, Long> DIPPING = new java.util.HashMap<>();

    /**
     * Fails without a target. For example, an unevolved cast on a target with 4 stars gives 3 + 1
     * = 4 hops.
     */
    static boolean dipperSteps(ServerPlayer player, PlayerPatch<?> patch, boolean evolved) {
        LivingEntity t = target(player, DIPPER_REACH);
        if (t == null) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        int hops = (evolved ? DIPPER_HOPS_EVOLVED : DIPPER_HOPS)
                + (SevenStarsSword.stars(player, t) >= DIPPER_EXTRA_AT ? 1 : 0);
        boolean air = !player.onGround();
        Vec3 c = t.position();
        // Angle from the target to the player in the horizontal plane; the hops sweep onward from
        // there.
        double a0 = Math.atan2(player.getZ() - c.z, player.getX() - c.x);
        List<Vec3> spots = new ArrayList<>();
        Vec3 last = player.position();
        for (int k = 0; k < hops; k++) {
            // Hop k sits at a0 + pi(k+1)/hops, so the last hop always lands directly opposite the
            // start. With 3 hops the offsets are 60, 120 and 180 degrees.
            double a = a0 + Math.PI * (k + 1) / hops;
            Vec3 spot = null;
            // Tries radius 1.7 and then 1.2, each at height offsets 0, +1 and -1. The first
            // position where the player's moved box is free of collisions is kept.
            for (double r : new double[]{DIPPER_RADIUS, 1.2}) {
                for (double dy : new double[]{0.0, 1.0, -1.0}) {
                    Vec3 p = new Vec3(c.x + Math.cos(a) * r, c.y + dy, c.z + Math.sin(a) * r);
                    if (spot == null && level.noCollision(player,
                            player.getBoundingBox().move(p.subtract(player.position())))) {
                        spot = p;
                    }
                }
            }
            // If every candidate is blocked, the previous spot is reused (at first the player's
            // own position), so that hop stays in place.
            last = spot != null ? spot : last;
            spots.add(last);
        }

        long now = level.getGameTime();
        // The hop window ends 4 ticks after the last scheduled step; for 3 hops that is now + 22.
        DIPPING.put(player.getUUID(), now + hops * DIPPER_GAP + 4);
        for (int k = 0; k < hops; k++) {
            // Copies the loop index so the lambdas capture a fixed value.
            int n = k;
            MartialCombat.later(player, k * DIPPER_GAP, () -> {
                if (!t.isAlive()) {
                    return;
                }
                Vec3 at = spots.get(n);
                // Converts atan2 to degrees and subtracts 90 to get the yaw that faces the target.
                float yaw = (float) (Mth.atan2(t.getZ() - at.z, t.getX() - at.x) * 57.2957763671875f) - 90;
                player.teleportTo(level, at.x, at.y, at.z, yaw, 5.0f);
                // Clears velocity and sets hurtMarked so clients take the new position and motion.
                player.setDeltaMovement(Vec3.ZERO);
                player.hurtMarked = true;
                patch.playAnimationSynchronized(MurimAnimations.SSS_DIPPER_THRUST, 0);
                // Pitch rises by 0.15 per hop.
                level.playSound(null, BlockPos.containing(at), SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.PLAYERS, 0.8f, 1.0f + 0.15f * n);
            });
            // The strike lands two ticks after its teleport, so the last blow of 3 hops comes at
            // tick 14.
            MartialCombat.later(player, k * DIPPER_GAP + 2, () -> {
                if (!t.isAlive()) {
                    return;
                }
                SevenStarsSword.blow(player, t, DIPPER_SHARE);
                // Cast from the air, the final hop drives the target down.
                if (n == hops - 1 && air) {
                    t.setDeltaMovement(0, -1.2, 0);
                    t.hurtMarked = true;
                }
            });
        }
        // Runs after the last hop without checking whether the target is alive. It opens the walk
        // window and grants one mastery point.
        MartialCombat.later(player, hops * DIPPER_GAP, () -> {
            WALKS.put(player.getUUID(),
                    new Walk(t.getUUID(), level.getGameTime() + WALK_WINDOW));
            MartialProgress.addMastery(player, SevenStarsSword.art(),
                    MartialArts.DIPPER_STEPS.id(), 1);
        });
        // Suppresses fall damage through the hops and the walk window; 3 hops give 18 + 40 = 58
        // ticks.
        MartialCombat.noFallFor(player, hops * DIPPER_GAP + WALK_WINDOW);
        fx(player, 0, t.getId(), spots, List.of(), DIPPER_GAP);
        return true;
    }

    private record Walk(UUID target, long until) {}

    /**
     * One walk per player; a new cast replaces the old one.
     */
    private static final java.util.Map<UUID, Walk> WALKS = new java.util.HashMap<>();

    /** A hit on the walked target within the window counts as a finish. */
    static void struck(ServerPlayer player, LivingEntity target) {
        // Only a hit on the walked target consumes the entry; hits on other entities leave it in
        // place.
        Walk w = WALKS.get(player.getUUID());
        if (w == null || !w.target.equals(target.getUUID())) {
            return;
        }
        // Removed even when the window has passed, so a late hit closes the walk without counting
        // it.
        WALKS.remove(player.getUUID());
        if (player.level().getGameTime() <= w.until) {
            MartialProgress.count(player, "walk_the_dipper.finishes", 1);
        }
    }

    /** True while the hops run. */
    public static boolean dipping(ServerPlayer player) {
        // Stays true until the recorded tick, which includes the 4-tick slack after the last hop.
        Long until = DIPPING.get(player.getUUID());
        return until != null && player.level().getGameTime() <= until;
    }

    // ========================================================================================
    // Orbiting Stars
    // ========================================================================================

    private static final class Orbit {
        /**
         * Stars left; stopped decrements this and removes the orbit at zero.
         */
        int count;
        /**
         * Game time after which tick releases the orbit.
         */
        final long until;

        Orbit(int count, long until) {
            this.count = count;
            this.until = until;
        }
    }

    /**
     * One orbit per player; casting again replaces it with a fresh seven stars.
     */
    private static final java.util.Map<UUID, Orbit> ORBITS = new java.util.HashMap<>();
    /** Tick of the last stopped blow, so its knockback can be cancelled. */
    private static final java.util.Map<UUID, Long> ORBIT_BLOCKED = new java.util.HashMap<>();

    /**
     * Always succeeds.
     */
    static boolean orbit(ServerPlayer player, PlayerPatch<?> patch) {
        patch.playAnimationSynchronized(MurimAnimations.SSS_ORBIT, 0);
        ORBITS.put(player.getUUID(),
                new Orbit(ORBIT_STARS, player.level().getGameTime() + ORBIT_TICKS));
        // ids carries the duration and value carries the star count.
        fx(player, 1, -1, List.of(), List.of(ORBIT_TICKS), ORBIT_STARS);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.2f, 1.4f);
        return true;
    }

    /**
     * Expiry is not checked here, so the count is reported until tick releases the orbit.
     */
    public static int orbiting(ServerPlayer player) {
        Orbit o = ORBITS.get(player.getUUID());
        return o == null ? 0 : o.count;
    }

    /** A stopped strike spends a star and strikes back at whoever made it. */
    public static void onIncomingDamage(net.neoforged.neoforge.event.entity.living
                                                .LivingIncomingDamageEvent event) {
        // Only damage to server players is handled.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Entity author = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        // Damage with no causing entity is never stopped.
        if (author == null && direct == null) {
            return;
        }
        // While the hops run, direct attacks from living entities miss.
        if (dipping(player) && direct instanceof LivingEntity && direct != player) {
            event.setCanceled(true);
            return;
        }
        Orbit o = ORBITS.get(player.getUUID());
        // The until time is not checked, so the orbit keeps stopping blows until tick releases it.
        // Self-inflicted damage is ignored.
        if (o == null || o.count <= 0 || author == player) {
            return;
        }
        event.setCanceled(true);
        // The effect starts from the direct entity if there is one, else from the author.
        Vec3 from = (direct != null ? direct : author).position();
        stopped(player, o, from, author instanceof LivingEntity l ? l : null);
    }

    /** Knockback from a stopped blow is cancelled too. */
    public static void onKnockBack(
            net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Long at = ORBIT_BLOCKED.get(player.getUUID());
        // Cancels knockback in the same tick as a stopped blow or the tick after.
        if (at != null && player.level().getGameTime() - at <= 1) {
            event.setCanceled(true);
        }
    }

    /** Projectiles are stopped by the orbit as well. */
    public static void onProjectileImpact(
            net.neoforged.neoforge.event.entity.ProjectileImpactEvent event) {
        // Only impacts on server players are handled.
        if (!(event.getRayTraceResult() instanceof net.minecraft.world.phys.EntityHitResult hit)
                || !(hit.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Orbit o = ORBITS.get(player.getUUID());
        if (o == null || o.count <= 0) {
            return;
        }
        net.minecraft.world.entity.projectile.Projectile p = event.getProjectile();
        // The caster's own projectiles are not stopped.
        if (p.getOwner() == player) {
            return; // the caster's own projectiles are not stopped
        }
        event.setCanceled(true);
        Vec3 from = p.position();
        // The projectile is removed so it does not go on flying after the impact is cancelled.
        p.discard();
        stopped(player, o, from, p.getOwner() instanceof LivingEntity l ? l : null);
    }

    private static void stopped(ServerPlayer player, Orbit o, Vec3 from,
                                @Nullable LivingEntity author) {
        // Decremented first, so the effect's value is the number of stars left.
        o.count--;
        ORBIT_BLOCKED.put(player.getUUID(), player.level().getGameTime());
        MartialProgress.count(player, "unbroken_orbit.blocks", 1);
        // The counterblow needs a living, still-alive author other than the player; stopped
        // projectiles with no living owner still spend a star.
        if (author != null && author != player && author.isAlive()) {
            SevenStarsSword.blow(player, author, ORBIT_SHARE);
        }
        fx(player, 2, author == null ? -1 : author.getId(), List.of(from), List.of(), o.count);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 1.2f, 1.6f);
        // Removing the orbit at zero makes the handlers ignore any further hits.
        if (o.count <= 0) {
            ORBITS.remove(player.getUUID());
        }
    }

    /** Remaining stars go to marked enemies in reach, or to any enemies in reach if none are
     *  marked. */
    private static void release(ServerPlayer player, Orbit o) {
        // Removed before the stars are handed out, so the player is no longer orbiting while this
        // runs.
        ORBITS.remove(player.getUUID());
        List<LivingEntity> marked = marked(player, LINK_REACH);
        if (marked.isEmpty()) {
            // With no marked enemies, every enemy in reach is used, again nearest first.
            marked = new ArrayList<>(player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(LINK_REACH),
                    e -> MartialCombat.isEnemy(e, player) && e.distanceTo(player) <= LINK_REACH));
            marked.sort(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(player)));
        }
        List<Integer> ids = new ArrayList<>();
        if (!marked.isEmpty()) {
            // Stars are handed out round-robin from the nearest enemy. For example, 5 stars and 2
            // enemies give the nearest 3 and the other 2. With no enemies the stars are lost.
            for (int i = 0; i < o.count; i++) {
                LivingEntity e = marked.get(i % marked.size());
                SevenStarsSword.addStars(player, e, 1);
                ids.add(e.getId());
            }
        }
        // Sent even when ids is empty.
        fx(player, 3, -1, List.of(), ids, o.count);
    }

    // ========================================================================================
    // The Constellation Link
    // ========================================================================================

    static boolean link(ServerPlayer player, PlayerPatch<?> patch) {
        // Fails when no marked enemy is in reach; the list is taken at cast time.
        List<LivingEntity> marked = marked(player, LINK_REACH);
        if (marked.isEmpty()) {
            return false;
        }
        patch.playAnimationSynchronized(MurimAnimations.SSS_LINK, 0);
        fx(player, 4, -1, List.of(), marked.stream().map(Entity::getId).toList(), LINK_AT);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8f, 1.8f);
        // Resolves LINK_AT ticks later, over the enemies captured at cast time.
        MartialCombat.later(player, LINK_AT, () -> {
            // Stars are counted when the link resolves, not when it is cast.
            int burst = 0;
            for (LivingEntity e : marked) {
                int n = SevenStarsSword.stars(player, e);
                // Enemies that died or lost their stars since the cast are skipped.
                if (n <= 0 || !e.isAlive()) {
                    continue;
                }
                // For example, 5 stars give a share of 1.25.
                float damage = TechniquePower.damage(player,
                        MartialArts.SEVEN_STARS_SWORD, LINK_SHARE * n);
                // A parry within the last 6 ticks cancels the damage, but the stars still burst
                // and count.
                if (!MurimGuardSkill.parriedWithin(e, 6)) {
                    e.hurt(player.damageSources().playerAttack(player), damage);
                }
                SevenStarsSword.burst(player, e);
                burst++;
            }
            if (burst > 0) {
                // The refund and mastery apply only if at least one enemy burst.
                MartialService.reduceCooldown(player, MartialArts.SHOOTING_STAR,
                        burst * LINK_REFUND);
                MartialProgress.addMastery(player, SevenStarsSword.art(),
                        MartialArts.CONSTELLATION_LINK.id(), 1);
            }
            if (burst >= BIND_GROUP) {
                MartialProgress.count(player, "bind_the_sky.groups", 1);
            }
        });
        return true;
    }

    // ========================================================================================
    // The Falling Star Rain
    // ========================================================================================

    /** Ground point the rain centres on, along the look and within its reach. */
    public static Vec3 aim(ServerPlayer player) {
        // Casts a ray 16 blocks along the look against block colliders, ignoring fluids.
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(16));
        net.minecraft.world.phys.BlockHitResult hit = player.level().clip(
                new net.minecraft.world.level.ClipContext(eye, end,
                        net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        // On a miss, uses a fixed distance along the horizontal look from the player's feet.
        Vec3 at = hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                ? player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(7.199999999999999))
                : hit.getLocation();
        // Pulls the point in horizontally to RAIN_REACH on the same bearing; a hit 15 blocks away
        // becomes 12.
        Vec3 flat = at.subtract(player.position()).multiply(1, 0, 1);
        if (flat.length() > RAIN_REACH) {
            at = player.position().add(flat.normalize().scale(RAIN_REACH));
        }
        // Top of the column at the point, ignoring leaves.
        int top = player.level().getHeight(net.minecraft.world.level.levelgen.Heightmap.Types
                .MOTION_BLOCKING_NO_LEAVES, Mth.floor(at.x), Mth.floor(at.z));
        // Height is held no lower than 6 blocks below the player, then capped at the column top,
        // so a column top lower than that floor wins.
        double y = Math.min(top, Math.max(player.getY() - 6.0, at.y));
        return new Vec3(at.x, y, at.z);
    }

    /**
     * Always succeeds.
     */
    static boolean rain(ServerPlayer player, PlayerPatch<?> patch, boolean evolved) {
        ServerLevel level = player.serverLevel();
        patch.playAnimationSynchronized(MurimAnimations.SSS_RAIN, 0);
        Vec3 centre = aim(player);
        int stars = evolved ? RAIN_STARS_EVOLVED : RAIN_STARS;
        // Whole rain length in ticks: 52 for 7 stars.
        int length = RAIN_FIRST + stars * RAIN_GAP + RAIN_FALL + 4;
        // Applies only when the caster is airborne at cast time.
        if (!player.onGround()) {
            // Cast from the air, the caster hangs in place for the whole rain.
            player.setNoGravity(true);
            player.setDeltaMovement(Vec3.ZERO);
            player.hurtMarked = true;
            // Gravity comes back when the rain ends.
            MartialCombat.later(player, length, () -> player.setNoGravity(false));
            // Fall damage stays off for 60 ticks after that.
            MartialCombat.noFallFor(player, length + 60);
        }
        // ids carries the rain length.
        fx(player, 5, -1, List.of(centre), List.of(length), 25);
        level.playSound(null, BlockPos.containing(centre), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 1.0f, 1.6f);
        RandomSource random = player.getRandom();
        for (int k = 0; k < stars; k++) {
            int n = k;
            // Each star falls on a marked enemy near the aim if there is one, most stars first,
            // else somewhere in the disk.
            MartialCombat.later(player, RAIN_FIRST + k * RAIN_GAP, () -> {
                // Searches a box reaching 3 blocks from the centre on each axis, independent of
                // RAIN_RADIUS.
                List<LivingEntity> marked = new ArrayList<>(level.getEntitiesOfClass(
                        LivingEntity.class, new AABB(centre, centre).inflate(3.0, 3.0, 3.0),
                        e -> MartialCombat.isEnemy(e, player)
                                && SevenStarsSword.stars(player, e) > 0));
                // Most stars first; the index n mod the count then cycles the stars through the
                // marked enemies.
                marked.sort(java.util.Comparator.comparingInt(
                        e -> -SevenStarsSword.stars(player, e)));
                Vec3 at;
                if (!marked.isEmpty()) {
                    // The enemy's position is taken now, so it can move away before the impact 6
                    // ticks later.
                    at = marked.get(n % marked.size()).position();
                } else {
                    double a = random.nextDouble() * Math.PI * 2;
                    // Square-rooted so the scatter fills the disk evenly.
                    double r = Math.sqrt(random.nextDouble()) * RAIN_RADIUS;
                    at = centre.add(Math.cos(a) * r, 0, Math.sin(a) * r);
                }
                Vec3 impact = at;
                // The start point is shifted by -4 to -2 on x and -3 to -1 on z, so each star
                // falls on a slant.
                Vec3 sky = impact.add(-4 + random.nextDouble() * 2, RAIN_HEIGHT,
                        -3 + random.nextDouble() * 2);
                fx(player, 6, -1, List.of(sky, impact), List.of(), RAIN_FALL);
                // Damage is applied only when the star lands.
                MartialCombat.later(player, RAIN_FALL, () -> impact(player, impact));
            });
        }
        MartialCombat.later(player, length, () -> MartialProgress.addMastery(player,
                SevenStarsSword.art(), MartialArts.FALLING_STAR_RAIN.id(), 1));
        return true;
    }

    private static void impact(ServerPlayer player, Vec3 at) {
        ServerLevel level = player.serverLevel();
        // The box query is coarse; the hypot check below keeps a cylinder of radius RAIN_HIT plus
        // half the entity's width.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(RAIN_HIT, 2.5, RAIN_HIT),
                e -> MartialCombat.isEnemy(e, player))) {
            if (Math.hypot(e.getX() - at.x, e.getZ() - at.z) > RAIN_HIT + e.getBbWidth() / 2) {
                continue;
            }
            // The bonus applies only if blow reports success and the target then carries at least
            // 7 stars.
            if (SevenStarsSword.blow(player, e, RAIN_SHARE)
                    && SevenStarsSword.stars(player, e) >= 7) {
                // Resets invulnerability so the bonus hit lands right after the blow.
                e.invulnerableTime = 0;
                e.hurt(player.damageSources().playerAttack(player), TechniquePower.damage(player,
                        MartialArts.SEVEN_STARS_SWORD, RAIN_BURST_SHARE));
                SevenStarsSword.burst(player, e);
            }
        }
        level.playSound(null, BlockPos.containing(at), SoundEvents.FIREWORK_ROCKET_BLAST,
                SoundSource.PLAYERS, 0.8f, 1.5f);
    }

    private record Parry(UUID attacker, long tick) {}

    /**
     * One remembered parry per player; the latest one overwrites.
     */
    private static final java.util.Map<UUID, Parry> PARRIES = new java.util.HashMap<>();

    /** Remembers the parry and counts it toward discovering the riposte. */
    static void parried(ServerPlayer player, Entity attacker) {
        // Recorded even before the riposte is known, so it can be used as soon as it unlocks.
        PARRIES.put(player.getUUID(),
                new Parry(attacker.getUUID(), player.level().getGameTime()));
        MartialData data = MartialService.data(player);
        // Counting stops once the technique is known.
        if (data.hasTechnique(MartialArts.POLARIS_RIPOSTE.id())) {
            return;
        }
        // Increments the stored count; the 30th parry stores the count and unlocks the technique
        // in the same update.
        int n = data.progress("polaris.parries") + 1;
        if (n < POLARIS_PARRIES) {
            MartialService.set(player, data.withProgress("polaris.parries", n));
            return;
        }
        MartialService.set(player,
                data.withProgress("polaris.parries", n).unlock(MartialArts.POLARIS_RIPOSTE));
        player.sendSystemMessage(Component.translatable("technique.peldevex.polaris_riposte.discovered"));
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS, 0.7f, 1.6f);
    }

    /** True shortly after parrying this target, once the riposte is known. */
    static boolean riposte(ServerPlayer player, LivingEntity target) {
        // Requires the same attacker, at most 20 ticks since the parry (inclusive), and the
        // technique already known.
        Parry p = PARRIES.get(player.getUUID());
        return p != null && p.attacker.equals(target.getUUID())
                && player.level().getGameTime() - p.tick <= POLARIS_WINDOW
                && MartialService.data(player).hasTechnique(MartialArts.POLARIS_RIPOSTE.id());
    }

    static void riposted(ServerPlayer player, LivingEntity target) {
        // Consumes the parry so one parry allows a single riposte.
        PARRIES.remove(player.getUUID());
        if (target.isAlive()) {
            // Adds 7 stars only to a living target; the effect and sound play either way.
            SevenStarsSword.addStars(player, target, 7);
        }
        fx(player, 8, target.getId(), List.of(), List.of(), 0);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 1.0f, 1.8f);
    }

    // ========================================================================================
    // The Seven Stars Array
    // ========================================================================================

    static boolean array(ServerPlayer player, PlayerPatch<?> patch) {
        // Fails without a target.
        LivingEntity t = target(player, ARRAY_REACH);
        if (t == null) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        patch.playAnimationSynchronized(MurimAnimations.SSS_ARRAY, 0);

        // The Dipper's shape, centred on the target and turned with the caster's facing.
        float cx = 0, cy = 0;
        // Centroid of the seven offsets, so the shape centres on the target.
        for (float[] d : DIPPER) {
            cx += d[0] / 7;
            cy += d[1] / 7;
        }
        List<Vec3> swords = new ArrayList<>();
        Vec3 c = t.position();
        // Converts the caster's yaw from degrees; the lines below rotate each offset by it in the
        // horizontal plane.
        double yaw = Math.toRadians(player.getYRot());
        for (float[] d : DIPPER) {
            double u = (d[0] - cx) * ARRAY_SPREAD;
            double v = (d[1] - cy) * ARRAY_SPREAD;
            double x = u * Math.cos(yaw) - v * Math.sin(yaw);
            double z = u * Math.sin(yaw) + v * Math.cos(yaw);
            // Swords hang level at chest height.
            Vec3 p = new Vec3(c.x + x, c.y + 1.4, c.z + z);
            // Swords too close to the body are pushed out to 1.5 blocks.
            Vec3 off = p.subtract(c).multiply(1, 0, 1);
            // Only the horizontal offset is measured. If a sword sits exactly on the centre it
            // goes 1.5 blocks along +x.
            if (off.length() < 1.5) {
                p = c.add(off.lengthSqr() < 1e-4 ? new Vec3(1.5, 1.4, 0)
                        : off.normalize().scale(1.5).add(0, 1.4, 0));
            }
            swords.add(p);
        }
        // Held until just after the final hit.
        hold(t, ARRAY_FINAL + 6);
        // ids carries the timing values the client uses.
        fx(player, 7, t.getId(), swords,
                List.of(ARRAY_RISE, ARRAY_FIRST, ARRAY_GAP, ARRAY_FINAL), 0);
        level.playSound(null, BlockPos.containing(c), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.2f, 1.2f);

        // Seven sword hits at ticks 20 to 44.
        for (int k = 0; k < 7; k++) {
            int n = k;
            MartialCombat.later(player, ARRAY_FIRST + k * ARRAY_GAP, () -> {
                if (!t.isAlive()) {
                    return;
                }
                t.invulnerableTime = 0; // so every sword lands, not only the first
                SevenStarsSword.blow(player, t, ARRAY_SHARE);
                level.playSound(null, t.blockPosition(), SoundEvents.TRIDENT_HIT,
                        SoundSource.PLAYERS, 0.8f, 1.4f + 0.05f * n);
            });
        }
        MartialCombat.later(player, ARRAY_FINAL, () -> {
            if (!t.isAlive()) {
                return;
            }
            // Stars are read before any burst. For example, 7 stars give 2.0 + 1.05 = 3.05.
            int stars = SevenStarsSword.stars(player, t);
            t.invulnerableTime = 0;
            float damage = TechniquePower.damage(player, MartialArts.SEVEN_STARS_SWORD,
                    ARRAY_FINAL_SHARE + ARRAY_PER_STAR * stars);
            // A recent parry by the target negates the final hit's damage.
            if (!MurimGuardSkill.parriedWithin(t, 6)) {
                t.hurt(player.damageSources().playerAttack(player), damage);
            }
            // Burst only if the target carries stars.
            if (stars > 0) {
                SevenStarsSword.burst(player, t);
            }
            level.playSound(null, t.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.PLAYERS, 1.2f, 1.6f);
            // Mastery is granted only if the target was alive at the final tick.
            MartialProgress.addMastery(player, SevenStarsSword.art(),
                    MartialArts.SEVEN_STARS_ARRAY.id(), 1);
        });
        return true;
    }

    /** Pins the target in place for the given ticks. */
    private static void hold(LivingEntity t, int ticks) {
        // Entities without an Epic Fight patch get only the slowdown and the motion change. The
        // stun duration is in seconds, so 58 ticks give 2.9.
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(t, LivingEntityPatch.class);
        if (patch != null) {
            patch.applyStun(StunType.HOLD, ticks / 20f);
        }
        // Slowness amplifier 9, not ambient and not visible.
        t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 9, false, false));
        // Stops horizontal and upward motion but keeps any fall.
        t.setDeltaMovement(0, Math.min(0, t.getDeltaMovement().y), 0);
        t.hurtMarked = true;
    }

    // ========================================================================================
    // Finisher
    // ========================================================================================

    public static boolean finishes(ServerPlayer executor) {
        // Depends only on SevenStarsSword.active.
        return SevenStarsSword.active(executor);
    }

    /** Plays the seven stabs' effects, then the final break. */
    public static void finishTick(ServerPlayer executor, ServerPlayer victim, int elapsed) {
        // Acts only on exact elapsed ticks. Stab i sends value i + 1 (1 to 7) and raises the pitch
        // from 1.0 to 1.72.
        for (int i = 0; i < FINISH_STABS.length; i++) {
            if (elapsed == FINISH_STABS[i]) {
                fx(executor, 9, victim.getId(), List.of(), List.of(), i + 1);
                executor.serverLevel().playSound(null, victim.blockPosition(),
                        SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
                        0.9f, 1.0f + 0.12f * i);
            }
        }
        // Final break at tick 38.
        if (elapsed == FINISH_HIT_TICK) {
            fx(executor, 10, victim.getId(), List.of(), List.of(), 0);
            executor.serverLevel().playSound(null, victim.blockPosition(),
                    SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 1.2f, 0.7f);
        }
    }

    static boolean busy(ServerPlayer player) {
        // Delegates to EpicFightBridge.isBusy.
        return EpicFightBridge.isBusy(player);
    }

    /** Releases an expired orbit and clears finished hops. */
    static void tick(ServerPlayer player) {
        // The orbit is released only once game time is strictly past until. Walks, parries and
        // blocked ticks do not expire here.
        Orbit o = ORBITS.get(player.getUUID());
        if (o != null && player.level().getGameTime() > o.until) {
            release(player, o);
        }
        // Drops the hop window once it has passed.
        Long d = DIPPING.get(player.getUUID());
        if (d != null && player.level().getGameTime() > d) {
            DIPPING.remove(player.getUUID());
        }
    }

    /** Drops a player's state, or everyone's when null. */
    static void forget(@Nullable UUID player) {
        // A null UUID clears all five maps.
        if (player == null) {
            DIPPING.clear();
            WALKS.clear();
            ORBITS.clear();
            ORBIT_BLOCKED.clear();
            PARRIES.clear();
            return;
        }
        DIPPING.remove(player);
        WALKS.remove(player);
        ORBITS.remove(player);
        ORBIT_BLOCKED.remove(player);
        PARRIES.remove(player);
    }

    /** Tests release the orbit without the clock. */
    public static void releaseForTests(ServerPlayer player) {
        // Does nothing if the player has no orbit.
        Orbit o = ORBITS.get(player.getUUID());
        if (o != null) {
            release(player, o);
        }
    }
}
