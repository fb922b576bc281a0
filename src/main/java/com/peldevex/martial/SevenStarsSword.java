package com.peldevex.martial;

import com.peldevex.cultivation.MeditationService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.network.SevenStarsPayloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.dawn_day.gameasset.animation.DawnDayAnimations;
import net.dawn_day.world.capabilities.item.DawnDayWeaponCategories;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.damagesource.StunType;

/**
 * The Seven Stars Sword: each strike marks the target with a "star"
 * (server-side ledger, replicated to watching clients); once the
 * target carries seven, the next strike bursts for
 * {@value BURST_FACTOR}× a normal hit. A perfect parry marks the
 * attacker with {@value PARRY_STARS} stars.
 *
 * <p>{@link #active} gates the behaviour: the art is the character's
 * main art AND the main hand carries a florett.</p>
 */
public final class SevenStarsSword {
    private SevenStarsSword() {
    }

    static MartialArts.Art art() {
        return MartialArts.art(MartialArts.SEVEN_STARS_SWORD);
    }

    /** The marks a target collects before the burst is primed. */
    public static final int MAX_STARS = 7;
    /** The burst's damage multiplier over a normal hit. */
    public static final float BURST_FACTOR = 1.6F;
    /** Stars put on the attacker of a perfect parry. */
    public static final int PARRY_STARS = 2;
    /** Stars the owner's latest mark loses when the owner is hurt. */
    public static final int HURT_LOSS = 2;
    /** Idle ticks before a score starts fading. */
    public static final int FADE_AFTER = 80;
    /** Ticks between faded stars once fading starts. */
    public static final int FADE_EVERY = 20;
    /** Attack-speed bonus while active: swing speed ×1.1. */
    public static final double STRIKE_SPEED = 0.1D;
    /**
     * This id is the attack-speed modifier's only handle. tick() tests, adds and removes it by
     * this id, so at most one copy is ever applied.
     */
    private static final ResourceLocation QUICK =
            ResourceLocation.fromNamespaceAndPath("peldevex", "star_marks_speed");

    /** One live score keeper. */
    private static final class Marks {
        /**
         * Held directly. serverTick() drops the entry once the target dies or is removed.
         */
        final LivingEntity target;
        final UUID owner;
        int count;
        /**
         * Game time of the latest star added. It drives fading and lets onDamage pick the most
         * recent mark.
         */
        long last;
        /**
         * Game time of the latest fade step. Adding stars resets it, so fading restarts from full
         * idle.
         */
        long faded;

        Marks(LivingEntity target, UUID owner, long now) {
            this.target = target;
            this.owner = owner;
            this.last = now;
            this.faded = now;
        }
    }

    /**
     * Keyed by target UUID, so a target carries one owner's score at most. The map is shared by
     * every level.
     */
    private static final Map<UUID, Marks> MARKS = new HashMap<>();
    /**
     * Targets primed by factorBefore. onHit consumes the entry.
     */
    private static final Set<UUID> BURSTING = new HashSet<>();

    /** Shooting Star's dash length. */
    public static final double STREAK = 8.0D;
    /** Shooting Star's dash length once the technique is evolved. */
    public static final double STREAK_EVOLVED = 12.0D;
    /**
     * Sideways reach off the dash line, added to half the target's
     * width.
     */
    public static final double STREAK_REACH = 1.0D;
    /**
     * Damage share of each Shooting Star hit.
     */
    public static final float STREAK_SHARE = 1.3F;
    /** Ticks between the Shooting Star animation and its dash. */
    public static final int STREAK_TICK = 3;
    /** Ticks a recast window stays open. */
    public static final int RECAST_TICKS = 40;

    /** Whether the main hand holds a florett-category weapon. */
    public static boolean holdsFlorett(Player player) {
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            return false;
        }
        CapabilityItem cap = EpicFightCapabilities.getItemStackCapability(stack);
        return cap != null && cap.getWeaponCategory() == DawnDayWeaponCategories.FLORETT;
    }

    /** Whether the art is this character's main art (read from the
     *  aura on clients). */
    public static boolean stanceActive(Player player) {
        if (player.level().isClientSide) {
            return MeditationService.aura(player).mainArt()
                    .filter(MartialArts.SEVEN_STARS_SWORD::equals).isPresent();
        }
        return MartialService.data(player).mainArt()
                .filter(MartialArts.SEVEN_STARS_SWORD::equals).isPresent();
    }

    /** The full gate: the art as main art and a florett in hand. */
    public static boolean active(Player player) {
        return stanceActive(player) && holdsFlorett(player);
    }

    /** The florett's four auto-attack swings. */
    static boolean isStrike(
            @Nullable AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // Identity comparison against the four florett accessors. A null animation is never a
        // strike.
        return animation != null && (animation == DawnDayAnimations.FLORETT_AUTO1
                || animation == DawnDayAnimations.FLORETT_AUTO2
                || animation == DawnDayAnimations.FLORETT_AUTO3
                || animation == DawnDayAnimations.FLORETT_AUTO4);
    }

    /**
     * The technique a swing credits: Star Marks for a florett
     * auto-attack while the art is active, otherwise none.
     */
    @Nullable
    static ResourceLocation creditOf(Player player,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        if (isStrike(animation)) {
            return active(player) ? MartialArts.STAR_MARKS.id() : null;
        }
        return null;
    }

    /** Marks currently on {@code target} by {@code player} (0 if none). */
    public static int stars(Player player, LivingEntity target) {
        Marks m = MARKS.get(target.getUUID());
        // A mark owned by another player reads as 0 for this player.
        return m != null && m.owner.equals(player.getUUID()) ? m.count : 0;
    }

    /**
     * Adds {@code n} stars (capped at {@link #MAX_STARS}); a mark owned
     * by another player is replaced.
     */
    public static void addStars(ServerPlayer player, LivingEntity target, int n) {
        // No-op, with no sync or sound, for a non-positive count, a dead target or the player
        // themself.
        if (n <= 0 || !target.isAlive() || target == player) {
            return;
        }
        long now = player.level().getGameTime();
        Marks m = MARKS.get(target.getUUID());
        // A different owner's mark is discarded and a fresh score starts at 0 for this player.
        if (m == null || !m.owner.equals(player.getUUID())) {
            m = new Marks(target, player.getUUID(), now);
            MARKS.put(target.getUUID(), m);
        }
        int before = m.count;
        // Capped: 6 + 2 gives 7. At 7 the count stays put, so nothing syncs or plays, but last and
        // faded still refresh and fading restarts.
        m.count = Math.min(MAX_STARS, m.count + n);
        m.last = now;
        m.faded = now;
        if (m.count != before) {
            sync(m);
            // The seventh star resonates. Below that, the chime pitch rises 0.1 per star, from 1.3
            // at one star to 1.8 at six.
            if (m.count == MAX_STARS) {
                player.serverLevel().playSound(null, target.blockPosition(),
                        SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F, 1.6F);
            } else {
                player.serverLevel().playSound(null, target.blockPosition(),
                        SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6F,
                        1.2F + 0.1F * m.count);
            }
        }
    }

    /** Replaces the score outright. */
    public static void setStars(ServerPlayer player, LivingEntity target, int n) {
        // Zero the player's own score first so the add below lands
        // exactly n; a non-positive n clears the target's mark.
        Marks m = MARKS.get(target.getUUID());
        // Only zeroes the player's own score and does not sync. The add below syncs the new value.
        if (m != null && m.owner.equals(player.getUUID())) {
            m.count = 0;
        }
        if (n <= 0) {
            clear(target);
            return;
        }
        addStars(player, target, n);
    }

    /** Detonates the burst and removes the target's score. */
    static void burst(ServerPlayer player, LivingEntity target) {
        // Removed first. Only a score of at least 7 counts as full, so a burst on fewer stars
        // still stuns and plays but credits no progress.
        Marks m = MARKS.remove(target.getUUID());
        boolean full = m != null && m.count >= MAX_STARS;
        // The burst stuns the target.
        LivingEntityPatch<?> patch =
                EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
        if (patch != null) {
            patch.applyStun(StunType.NEUTRALIZE, 0.8F);
        }
        ServerLevel level = player.serverLevel();
        level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK,
                SoundSource.PLAYERS, 1.4F, 0.8F);
        level.playSound(null, target.blockPosition(), SoundEvents.FIREWORK_ROCKET_BLAST,
                SoundSource.PLAYERS, 1.0F, 1.4F);
        if (m != null) {
            // Clients only need a zero when a mark existed.
            sync(m.target, m.owner, 0);
        }
        // Watching clients play the burst effects.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                target, new SevenStarsPayloads.Burst(target.getId()));
        // Both progress counters advance, only for a full burst on an enemy.
        if (full && MartialCombat.isEnemy(target, player)) {
            MartialProgress.count(player, "seven_points.bursts", 1);
            MartialProgress.count(player, "seven_swords.bursts", 1);
        }
    }

    /**
     * Removes the mark and tells watchers its owner now has 0.
     */
    private static void clear(LivingEntity target) {
        Marks m = MARKS.remove(target.getUUID());
        if (m != null) {
            sync(m.target, m.owner, 0);
        }
    }

    private static void sync(Marks m) {
        sync(m.target, m.owner, m.count);
    }

    private static void sync(LivingEntity target, UUID owner, int count) {
        // Packets are only sent from the server, so a client-side call does nothing.
        if (target.level().isClientSide) {
            return;
        }
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                new SevenStarsPayloads.Marks(target.getId(), owner, count));
    }

    /**
     * Performs a Seven Stars technique: Shooting Star here, every other
     * one in {@link SevenStarsMoves}. Returns whether it was handled.
     */
    static boolean perform(ServerPlayer player, PlayerPatch<?> patch,
            MartialArts.Technique technique) {
        // Shooting Star is handled here. Every other technique falls through to SevenStarsMoves.
        if (technique == MartialArts.SHOOTING_STAR) {
            // The animation plays now; the dash follows STREAK_TICK
            // ticks later, airborne or grounded as the player was when
            // the technique started.
            patch.playAnimationSynchronized(MurimAnimations.SSS_SHOOTING_STAR, 0.0F);
            // Evolved, the dash reaches further.
            boolean evolved = MartialService.data(player)
                    .evolved(art(), technique.id());
            // Sampled at cast time, like evolved, so landing or jumping during the delay does not
            // change the dash.
            boolean air = !player.onGround();
            MartialCombat.later(player, STREAK_TICK,
                    () -> streak(player, evolved ? STREAK_EVOLVED : STREAK, air));
            player.serverLevel().playSound(null, player.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 0.6F);
            return true;
        }
        return SevenStarsMoves.perform(player, patch, technique);
    }

    /** Game time until which each player's recast window stays open. */
    private static final Map<UUID, Long> RECAST = new HashMap<>();

    static boolean recastOpen(ServerPlayer player) {
        Long until = RECAST.get(player.getUUID());
        // Inclusive: the window is still open on the tick equal to until.
        return until != null && player.level().getGameTime() <= until;
    }

    static void takeRecast(ServerPlayer player) {
        RECAST.remove(player.getUUID());
    }

    static void openRecast(ServerPlayer player) {
        // Open for 40 ticks from now, the same span as RECAST_TICKS.
        RECAST.put(player.getUUID(), player.level().getGameTime() + 40L);
    }

    /**
     * Shooting Star's dash: moves the player up to {@code length}
     * blocks along the look direction and hits every enemy near the
     * line.
     *
     * <p>Grounded, the dash runs level, steps up over one-block
     * obstacles and settles down a short drop at the end. Airborne, it
     * always dives and stops at the first obstacle.</p>
     */
    public static void streak(ServerPlayer player, double length, boolean air) {
        if (!player.isAlive()) {
            return;
        }
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        Vec3 dir;
        if (air) {
            // In the air the dash heads downward at least this steeply.
            dir = new Vec3(look.x, Math.min(-0.35, look.y), look.z).normalize();
        } else {
            dir = new Vec3(look.x, 0.0D, look.z).normalize();
        }
        // A grounded dash while looking straight up or down has no horizontal part. Fall back to
        // the yaw direction, level.
        if (!Double.isFinite(dir.x) || dir.lengthSqr() < 1.0e-6D) {
            dir = Vec3.directionFromRotation(0.0F, player.getYRot());
        }
        Vec3 start = player.position();
        Vec3 end = start;
        AABB body = player.getBoundingBox();
        // Walk the line in quarter-block steps, keeping the last spot
        // where the body fits.
        double lift = 0.0D;
        // An 8-block dash is 32 samples. The small margin keeps the final sample at exactly
        // length.
        for (double d = 0.25D; d <= length + 1.0e-6D; d += 0.25D) {
            // lift accumulates, so once stepped up, later samples stay at the raised height.
            Vec3 p = start.add(dir.scale(d)).add(0.0D, lift, 0.0D);
            // body is the box at start, so it is shifted by the offset from start.
            if (!level.noCollision(player, body.move(p.subtract(start)))) {
                // Grounded, step up one block if that clears the body;
                // otherwise the obstacle stops the dash.
                Vec3 up = p.add(0.0D, 1.05D, 0.0D);
                // In the air any obstacle ends the dash. On the ground each blocked sample may
                // step up another 1.05 if the raised box is clear.
                if (air || !level.noCollision(player, body.move(up.subtract(start)))) {
                    break;
                }
                lift += 1.05D;
                p = up;
            }
            // end only moves to collision-free spots. If the first sample is blocked, the player
            // stays at start.
            end = p;
        }
        if (!air) {
            // Settle down at most three half-block steps.
            for (int k = 0; k < 3; k++) {
                Vec3 next = end.add(0.0D, -0.5D, 0.0D);
                if (!level.noCollision(player, body.move(next.subtract(start)))) {
                    break;
                }
                end = next;
            }
        }
        // Hit enemies along the dash at chest height.
        List<Integer> hits = new ArrayList<>();
        // Hits are measured from a line 0.9 above the feet at both ends.
        Vec3 chestStart = start.add(0.0D, 0.9D, 0.0D);
        Vec3 chestEnd = end.add(0.0D, 0.9D, 0.0D);
        // The inflated box only gathers candidates. The segment distance below decides the hit.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(start, end).inflate(2.0D, 2.0D, 2.0D),
                c -> c != player && c.isAlive())) {
            // A target is hit when its centre is within 1 block plus half its width of the chest
            // line.
            if (distanceToSegment(e.getBoundingBox().getCenter(), chestStart, chestEnd)
                    > STREAK_REACH + e.getBbWidth() / 2.0F) {
                continue;
            }
            // blow also adds a star or bursts a full score, so a dash can complete or spend a
            // score.
            if (blow(player, e, STREAK_SHARE)) {
                hits.add(e.getId());
            }
        }
        // Land at the end point with no leftover momentum.
        player.teleportTo(end.x, end.y, end.z);
        player.setDeltaMovement(Vec3.ZERO);
        // Flags the zeroed motion to be sent to the client.
        player.hurtMarked = true;
        MartialCombat.noFallFor(player, 40);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new SevenStarsPayloads.Streak(player.getId(),
                        new Vector3f((float) start.x, (float) start.y, (float) start.z),
                        new Vector3f((float) end.x, (float) end.y, (float) end.z),
                        hits));
        level.playSound(null, BlockPos.containing(end),
                SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 0.9F, 1.6F);
        // Mastery rises by 1 per dash that hit anyone, not per enemy hit.
        if (!hits.isEmpty()) {
            MartialProgress.addMastery(player, art(),
                    MartialArts.SHOOTING_STAR.id(), 1);
        }
    }

    /** Distance from {@code p} to the segment {@code a}-{@code b}. */
    static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double len = ab.lengthSqr();
        // t is clamped to [0, 1], and a zero-length segment measures to a. For a=(0,0,0),
        // b=(4,0,0), p=(6,1,0), t=1.5 clamps to 1 and the distance is √5 ≈ 2.24.
        double t = len < 1.0e-9D ? 0.0D
                : Math.max(0.0D, Math.min(1.0D, p.subtract(a).dot(ab) / len));
        return p.distanceTo(a.add(ab.scale(t)));
    }

    /**
     * One technique hit at {@code share} of the art's damage. Skips
     * non-enemies and targets that parried within the last 6 ticks. A
     * full score is hit at {@link #BURST_FACTOR} and bursts; otherwise
     * the hit adds a star. Returns whether the hit landed.
     */
    static boolean blow(ServerPlayer player, LivingEntity e, float share) {
        if (!MartialCombat.isEnemy(e, player)
                || MurimGuardSkill.parriedWithin(e, 6)) {
            return false;
        }
        // Fullness is read before the damage. The burst only follows if the hit lands.
        boolean full = stars(player, e) >= SevenStarsSword.MAX_STARS;
        float damage = TechniquePower.damage(player, MartialArts.SEVEN_STARS_SWORD, share)
                * (full ? SevenStarsSword.BURST_FACTOR : 1.0F);
        // Clears the hurt cooldown so a hit right after another is not swallowed.
        e.invulnerableTime = 0;
        // A rejected hit adds no star and does not burst.
        if (!e.hurt(player.damageSources().playerAttack(player), damage)) {
            return false;
        }
        e.hurtMarked = true;
        if (full) {
            burst(player, e);
        } else {
            addStars(player, e, 1);
        }
        return true;
    }

    /**
     * Damage multiplier for a strike about to land: 1.2 on a riposte,
     * times {@link #BURST_FACTOR} on a full score. Both are remembered
     * so {@link #onHit} can resolve them.
     */
    static float factorBefore(ServerPlayer player, LivingEntity target) {
        float riposte = 1.0F;
        // A riposte on a full score multiplies to 1.6 × 1.2 = 1.92.
        if (SevenStarsMoves.riposte(player, target)) {
            RIPOSTING.add(target.getUUID());
            riposte = SevenStarsMoves.POLARIS_FACTOR;
        }
        // A full score primes the burst for this hit.
        if (stars(player, target) < MAX_STARS) {
            return riposte;
        }
        // Stays primed until the next onHit on this target or forget(null).
        BURSTING.add(target.getUUID());
        return BURST_FACTOR * riposte;
    }

    /** Targets whose next landing resolves a pending riposte. */
    private static final Set<UUID> RIPOSTING = new HashSet<>();

    /**
     * A crediting strike landed: bursts a primed target, otherwise adds
     * stars, then resolves a pending riposte.
     * @param player the attacker
     * @param target the struck entity
     */
    static void onHit(ServerPlayer player, LivingEntity target) {
        // remove() returns true only when this target was primed.
        if (BURSTING.remove(target.getUUID())) {
            burst(player, target);
        } else {
            // The first mark with the Seven Stars Florett in hand counts double.
            addStars(player, target,
                    stars(player, target) == 0 && player.getMainHandItem().is(SevenStarsItems.FLORETT.get())
                            ? 2 : 1);
        }
        // The riposte resolves after the burst or the stars.
        if (RIPOSTING.remove(target.getUUID())) {
            SevenStarsMoves.riposted(player, target);
        }
        SevenStarsMoves.struck(player, target);
    }

    /**
     * A perfect parry while active: the attacker gets
     * {@link #PARRY_STARS} stars.
     */
    static void onPerfectParry(ServerPlayer player, Entity attacker) {
        // Inactive, the parry gives no stars and no move callback.
        if (!active(player)) {
            return;
        }
        // A non-living attacker gets no stars but still reaches parried.
        if (attacker instanceof LivingEntity living) {
            addStars(player, living, PARRY_STARS);
        }
        SevenStarsMoves.parried(player, attacker);
    }

    /**
     * When a player takes real damage, their most recently touched mark
     * loses {@link #HURT_LOSS} stars.
     */
    public static void onDamage(LivingDamageEvent.Post event) {
        // Only server players taking more than zero damage after reductions lose stars.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.getNewDamage() <= 0.0F) {
            return;
        }
        Marks last = null;
        // Linear scan over every mark. On equal times the first found wins, and HashMap order
        // decides which that is.
        for (Marks m : MARKS.values()) {
            if (m.owner.equals(player.getUUID())
                    && (last == null || m.last > last.last)) {
                last = m;
            }
        }
        if (last == null) {
            return;
        }
        // 5 stars drop to 3. 1 star drops to -1 and the mark is cleared.
        last.count -= HURT_LOSS;
        if (last.count <= 0) {
            clear(last.target);
        } else {
            sync(last);
        }
    }

    /**
     * Per-player tick: runs the moves' tick and keeps the attack-speed
     * bonus in step with {@link #active}.
     */
    static void tick(ServerPlayer player) {
        SevenStarsMoves.tick(player);
        AttributeInstance speed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (speed == null) {
            return;
        }
        boolean quick = active(player);
        // The modifier is transient, so it is never saved and is added or removed only when active
        // changes.
        if (quick && !speed.hasModifier(QUICK)) {
            // Multiplies the total by 1.1: 1.8 swings per second become 1.98.
            speed.addTransientModifier(new AttributeModifier(QUICK, STRIKE_SPEED,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else if (!quick && speed.hasModifier(QUICK)) {
            speed.removeModifier(QUICK);
        }
    }

    /** Server tick: fade untouched scores and drop dead targets. */
    public static void serverTick(MinecraftServer server) {
        Iterator<Marks> it = MARKS.values().iterator();
        while (it.hasNext()) {
            Marks m = it.next();
            // Dropped without a zero sync.
            if (!m.target.isAlive() || m.target.isRemoved()) {
                it.remove();
                continue;
            }
            // Read from the target's own level, since marks from every level share one map.
            long now = m.target.level().getGameTime();
            // Last star at tick 0: fades at 80, 100, 120 and so on, so a full 7 is gone at 200.
            if (now - m.last >= FADE_AFTER && now - m.faded >= FADE_EVERY) {
                m.faded = now;
                m.count--;
                if (m.count <= 0) {
                    it.remove();
                    sync(m.target, m.owner, 0);
                } else {
                    sync(m);
                }
            }
        }
    }

    /** Releases one player's marks and recast window; {@code null}
     *  releases everything. */
    static void forget(@Nullable UUID player) {
        SevenStarsMoves.forget(player);
        if (player == null) {
            MARKS.clear();
            BURSTING.clear();
            RIPOSTING.clear();
            RECAST.clear();
            return;
        }
        // BURSTING and RIPOSTING are keyed by target, not owner, so only a full forget clears
        // them.
        MARKS.values().removeIf(m -> m.owner.equals(player));
        RECAST.remove(player);
    }

    /** Replays a tracked target's current score to a watching client. */
    public static void startTracking(Entity target, ServerPlayer watcher) {
        Marks m = MARKS.get(target.getUUID());
        // Zero scores are never replayed.
        if (m != null && m.count > 0) {
            PacketDistributor.sendToPlayer(watcher,
                    new SevenStarsPayloads.Marks(target.getId(), m.owner, m.count));
        }
    }

    /**
     * Test hook: one strike onto {@code target} — classify it with
     * {@link #factorBefore}, priming a burst on any changed factor, and
     * land it through {@link #onHit}.
     */
    public static void strikeForTests(ServerPlayer player, LivingEntity target) {
        // A riposte alone (1.2) also primes a burst here.
        if (factorBefore(player, target) != 1.0F) {
            BURSTING.add(target.getUUID());
        }
        onHit(player, target);
    }

    /** Whether Epic Fight reports the player as busy. */
    static boolean busy(ServerPlayer player) {
        return EpicFightBridge.isBusy(player);
    }
}
