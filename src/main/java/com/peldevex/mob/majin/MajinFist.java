package com.peldevex.mob.majin;

import com.peldevex.combat.ShatteredGround;
import com.peldevex.integration.epicfight.ColossusAnimations;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.SonOfTheDemonEntity;
import com.peldevex.network.SunFlashPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

/**
 * The Son of the Demon's art set.
 *
 * Each entry binds an Epic Fight attack animation to an effect, fired on a
 * beat of the animation so the damage lands with the swing.
 * {@link #behaviors()} tells Epic Fight's combat AI when to use them.
 */
public final class MajinFist {
    private MajinFist() {}

    /** Reach of the heat around him. */
    public static final double HEAT = 5.0;
    /** Reach of the heat during The One. */
    public static final double HEAT_ONE = 8.0;
    /**
     * Heat damage per second, outside and during The One.
     */
    public static final float HEAT_DAMAGE = 1.0f;
    public static final float HEAT_DAMAGE_ONE = 2.0f;

    /** Every {@code NOON_STEP} ticks of a fight the Son hits a little harder, up to {@code NOON_MAX}. */
    public static final int NOON_STEP = 600;
    /**
     * NOON_GAIN is the added multiplier per step and NOON_MAX the cap on the total.
     */
    public static final double NOON_GAIN = 0.04;
    public static final double NOON_MAX = 0.2;

    /** Health fraction at or below which The One begins. */
    public static final float ONE_AT = 0.35f;
    /** Ticks of rising before the empowerment; it lasts until {@code ONE_LENGTH}. */
    public static final int ONE_RISE = 60;
    public static final int ONE_LENGTH = 560;
    public static final int ONE_FALL = 80;
    public static final double ONE_REACH = 18.0;

    /** One reaction point on a move's timeline: the effect fires when the animation's elapsed time crosses {@code at}. */
    public record Beat(float at, BiConsumer<SonOfTheDemonEntity, ServerLevel> effect) {}

    /**
     * One weapon move: the animation, the reach it is used at, how often, how
     * heavily it weighs, from what health it is used, and what happens on
     * each beat.
     */
    public record Move(
            String id,
            Supplier<AnimationManager.AnimationAccessor<? extends StaticAnimation>> animation,
            double minRange,
            double maxRange,
            int cooldown,
            float weight,
            /** Health fraction at or below which the move is used. */
            float belowHealth,
            List<Beat> beats) {
        public Move {
            // The beats are copied into an unmodifiable list. A null beat is rejected here.
            beats = List.copyOf(beats);
        }
    }

    // ---- attribute modifier ids ---------------------------------------------

    private static final ResourceLocation NOON =
            ResourceLocation.fromNamespaceAndPath("peldevex", "majin_noon");
    private static final ResourceLocation ONE_SPEED =
            ResourceLocation.fromNamespaceAndPath("peldevex", "the_one_speed");
    private static final ResourceLocation ONE_STRENGTH =
            ResourceLocation.fromNamespaceAndPath("peldevex", "the_one_strength");

    /** Sun-gold dust, used for telegraphs. */
    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.0f, 0.8f, 0.25f), 2.0f);

    /**
     * Ticks after one of his blows lands during which the victim cannot be
     * struck again.
     */
    private static final int BLOW_WINDOW = 12;

    // ---- the timeline -------------------------------------------------------

    /** The five fire moves, where each is used, and what each does on each beat. */
    public static final List<Move> MOVES = List.of(
        new Move("sunfire_fist", () -> ColossusAnimations.PUNCH, 0, 6, 24, 10, 1.00f, List.of(
                new Beat(0.48f, MajinFist::sunfireFist))),

        new Move("pride_flare", () -> ColossusAnimations.FLARE, 5, 18, 180, 7, 1.00f, List.of(
                new Beat(0.30f, MajinFist::flareGlow),
                new Beat(0.70f, MajinFist::prideFlare))),

        new Move("cruel_sun", () -> ColossusAnimations.CONJURE, 9, 34, 280, 6, 1.00f, List.of(
                new Beat(0.35f, MajinFist::conjureSun),
                new Beat(1.60f, MajinFist::hurlSun))),

        new Move("noon_judgment", () -> ColossusAnimations.JUDGMENT, 0, 40, 400, 6, 0.75f, List.of(
                new Beat(0.60f, MajinFist::markJudgment),
                new Beat(1.60f, MajinFist::strikeJudgment))),

        new Move("midday_meteor", () -> ColossusAnimations.LEAP, 8, 24, 320, 6, 0.60f, List.of(
                new Beat(0.70f, MajinFist::meteorLeap)))
    );

    /**
     * Build Epic Fight combat behaviors from {@link #MOVES}, each gated on
     * {@link #fights} and its health fraction.
     */
    public static CombatBehaviors.Builder<HumanoidMobPatch<?>> behaviors() {
        CombatBehaviors.Builder<HumanoidMobPatch<?>> builder = CombatBehaviors.builder();
        for (Move move : MOVES) {
            builder.newBehaviorSeries(CombatBehaviors.BehaviorSeries.<HumanoidMobPatch<?>>builder()
                    .weight(move.weight())
                    .cooldown(move.cooldown())
                    .canBeInterrupted(false)
                    .looping(false)
                    .nextBehavior(CombatBehaviors.Behavior.<HumanoidMobPatch<?>>builder()
                            .animationBehavior((AnimationManager.AnimationAccessor) move.animation().get())
                            .withinDistance(move.minRange(), move.maxRange())
                            .custom(patch -> patch.getOriginal() instanceof SonOfTheDemonEntity s
                                    && fights(s)
                                    && s.getHealth() <= s.getMaxHealth() * move.belowHealth())));
        }
        return builder;
    }

    /**
     * Whether he uses his moves: not during The One's rise or fall, and not
     * mid-leap.
     */
    public static boolean fights(SonOfTheDemonEntity him) {
        // He attacks when The One is off (0) or in its empowered stretch, ticks 60 to 559. During
        // the rise (1 to 59), from 560 onward, or mid-leap, no move is chosen.
        int t = him.theOneTicks();
        return (t == 0 || (t >= ONE_RISE && t < ONE_LENGTH)) && !him.art().leaping();
    }

    /**
     * Returns null when the animation belongs to none of the moves. Matching is by identity,
     * against what each supplier returns now.
     */
    public static Move moveOf(Object animation) {
        for (Move move : MOVES) {
            if (move.animation().get() == animation) {
                return move;
            }
        }
        return null;
    }

    // ---- per-entity state and the tick --------------------------------------

    /** Per-mob scratchpad. */
    public static final class State {
        Move move;
        /**
         * Number of the active move's beats already fired, and the elapsed time seen on the last
         * tick.
         */
        int fired;
        float elapsed;

        private final List<Task> tasks = new ArrayList<>();
        private int now;

        /** Ticks of fight, for noon. */
        int fighting;

        /** The leap in flight: from, to, its length and the current tick (-1 when grounded). */
        Vec3 leapFrom;
        Vec3 leapTo;
        int leapTicks;
        /**
         * -1 means grounded. While leaping it counts from 0 up to leapTicks.
         */
        int leapAt = -1;

        /** The sun held for Cruel Sun, until thrown. */
        CruelSunEntity sun;
        /** The One's sun. */
        CruelSunEntity greatSun;
        /** Spots marked for Noon Judgment. */
        List<Vec3> judgment;

        /** Schedule an effect a number of ticks from now. */
        public void later(int ticks, Consumer<ServerLevel> effect) {
            // The delay is at least one tick, so a task never runs in the tick it was scheduled,
            // even with a delay of zero or less.
            tasks.add(new Task(now + Math.max(1, ticks), effect));
        }

        /** Whether a leap is in flight. */
        public boolean leaping() {
            return leapAt >= 0;
        }

        /** End the leap. */
        public void land() {
            leapAt = -1;
        }

        private record Task(int at, Consumer<ServerLevel> effect) {}
    }

    /**
     * Fire the active move's beats on the animation's elapsed time, run
     * scheduled tasks, then the constant effects: the heat around him, the
     * noon strength and The One.
     */
    public static void tick(SonOfTheDemonEntity him, ServerLevel level, State s) {
        // The clock advances first, so anything scheduled by this tick's beats lands at least one
        // tick later.
        s.now++;

        // Which move is playing, and how far into it.
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(him, LivingEntityPatch.class);
        AnimationPlayer main = patch == null ? null : patch.getAnimator().getPlayerFor(null);
        Object playing = main == null || main.isEnd() ? null : main.getRealAnimation();
        Move move = playing == null ? null : moveOf(playing);
        float elapsed = main == null ? 0 : main.getElapsedTime();

        // A new move, or the same animation restarting (its elapsed time went backwards), resets
        // the beat index so every beat fires again. Without the second test a repeated swing would
        // fire no beats at all.
        if (move != s.move || elapsed < s.elapsed) {
            s.move = move;
            s.fired = 0;
        }
        s.elapsed = elapsed;

        if (move != null) {
            // Beats fire in list order, so each move's beats must be sorted by ascending time. The
            // loop catches up on every beat already passed, so a tick that jumps over two beats
            // still fires both, in order.
            while (s.fired < move.beats().size()
                    && elapsed >= move.beats().get(s.fired).at()) {
                move.beats().get(s.fired++).effect().accept(him, level);
            }
        }

        // This iterates a copy, so tasks can be removed while looping. Tasks added while the loop
        // runs wait until the next tick.
        for (State.Task task : new ArrayList<>(s.tasks)) {
            if (task.at() <= s.now) {
                s.tasks.remove(task);
                task.effect().accept(level);
            }
        }

        if (s.leaping()) {
            leapTick(him, level, s);
        }

        sunshine(him, level);
        noon(him, s);
        theOne(him, level, s);
    }

    // ---- shared mechanics ---------------------------------------------------

    /** Whether the Son may strike this. */
    private static boolean strikable(SonOfTheDemonEntity him, LivingEntity victim) {
        if (victim == him || !victim.isAlive() || victim instanceof SonOfTheDemonEntity) {
            return false;
        }
        // (1) Already struck by this Son within the window.
        boolean struck = victim.getLastHurtByMob() == him
                && victim.tickCount - victim.getLastHurtByMobTimestamp() <= BLOW_WINDOW;
        // (2) Parried within the window.
        return !struck && !MurimGuardSkill.parriedWithin(victim, BLOW_WINDOW);
    }

    private static float attack(SonOfTheDemonEntity him) {
        return (float) him.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    /**
     * A circular blow: damage falling off to two fifths at the rim, a push
     * outward and up, debris and an explosion sound. Returns who it struck.
     */
    public static List<LivingEntity> blast(SonOfTheDemonEntity him, ServerLevel level, Vec3 at,
                                           double radius, float share, double up) {
        List<LivingEntity> struck = new ArrayList<>();
        float damage = attack(him) * share;

        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(radius), e -> strikable(him, e))) {
            // Height is dropped, so reach is measured flat. The cube query is trimmed to a circle
            // by the next test.
            Vec3 away = e.position().subtract(at).multiply(1, 0, 1);
            double d = away.length();
            if (d > radius) {
                continue;
            }
            // Falloff is linear in horizontal distance: 1 at the centre and 0.4 at the rim. For
            // example, radius 2.6 and distance 1.3 give k = 0.7.
            double k = 1 - d / radius * 0.6;
            if (e.hurt(him.damageSources().mobAttack(him), (float) (damage * k))) {
                // A body at the centre has no outward direction, so it is pushed the way he faces.
                Vec3 push = d < 1e-3
                        ? Vec3.directionFromRotation(0, him.getYRot())
                        : away.scale(1 / d);
                e.push(push.x * 1.2 * k, up * k, push.z * 1.2 * k);
                e.hurtMarked = true;
                struck.add(e);
            }
        }

        BlockState ground = level.getBlockState(BlockPos.containing(at.x, at.y - 0.5, at.z));
        if (!ground.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    at.x, at.y + 0.1, at.z, (int) (radius * 30), radius * 0.6, 0.1, radius * 0.6, 0.2);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y + 0.3, at.z,
                Math.max(1, (int) radius), radius * 0.4, 0.1, radius * 0.4, 0.0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 2.0f, 0.6f);
        return struck;
    }

    /**
     * A strip rather than a circle: everyone between {@code from} and
     * {@code to} blocks along {@code ahead}, within {@code width} of the line
     * and four blocks of height.
     */
    public static List<LivingEntity> strikeAhead(SonOfTheDemonEntity him, ServerLevel level,
                                                 Vec3 origin, Vec3 ahead, double from, double to,
                                                 double width, float share, double push) {
        List<LivingEntity> struck = new ArrayList<>();
        float damage = attack(him) * share;

        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(origin, origin).inflate(to + width), e -> strikable(him, e))) {
            // The offset is flat. "along" is the distance down the line and "across" the distance
            // to either side of it. Both need {@code ahead} to be a horizontal unit vector, as
            // ahead() gives.
            Vec3 rel = e.position().subtract(origin).multiply(1, 0, 1);
            double along = rel.dot(ahead);
            double across = Math.abs(rel.x * ahead.z - rel.z * ahead.x);
            if (along < from || along > to || across > width / 2 || Math.abs(e.getY() - origin.y) > 4) {
                continue;
            }
            if (e.hurt(him.damageSources().mobAttack(him), damage)) {
                e.push(ahead.x * push, 0.4, ahead.z * push);
                e.hurtMarked = true;
                struck.add(e);
            }
        }
        return struck;
    }

    /** Open a crater in the ground under {@code at}, using {@link ShatteredGround}. */
    public static void crater(ServerLevel level, Vec3 at, double radius, int depth) {
        ShatteredGround.crater(level,
                BlockPos.containing(at.x, at.y - 0.5, at.z), radius, depth);
    }

    /** Throw a body upward. */
    public static void launch(LivingEntity e, double up) {
        e.setDeltaMovement(e.getDeltaMovement().x, up, e.getDeltaMovement().z);
        e.hurtMarked = true;
    }

    // ---- the sun ------------------------------------------------------------

    /** Send a sun flash to every player within 160 blocks. */
    public static void flash(ServerLevel level, Vec3 at, float range, float intensity, int ticks) {
        SunFlashPayload payload = new SunFlashPayload(at.x, at.y, at.z, range, intensity, ticks);
        for (ServerPlayer p : level.players()) {
            // Squared distances are compared, so no square root is needed.
            if (p.distanceToSqr(at) < 160.0 * 160.0) {
                PacketDistributor.sendToPlayer(p, payload);
            }
        }
    }

    /** Spawn a short-lived sun ball that bursts from one size to another. */
    public static void glow(ServerLevel level, Vec3 at, float from, float to, int ticks) {
        CruelSunEntity ball = MurimEntities.CRUEL_SUN.get().create(level);
        if (ball == null) {
            return;
        }
        ball.setPos(at.x, at.y, at.z);
        ball.setSize(from);
        ball.burst(to, ticks);
        level.addFreshEntity(ball);
    }

    private static void burn(List<LivingEntity> struck, int ticks) {
        for (LivingEntity e : struck) {
            // Existing longer burns are kept, never shortened.
            e.setRemainingFireTicks(Math.max(e.getRemainingFireTicks(), ticks));
        }
    }

    private static Vec3 ahead(SonOfTheDemonEntity him) {
        // Height is dropped and the result normalized, so this is always a flat unit vector.
        return Vec3.directionFromRotation(0, him.getYRot()).multiply(1, 0, 1).normalize();
    }

    private static Vec3 foe(SonOfTheDemonEntity him, double orAhead) {
        LivingEntity t = him.getTarget();
        // If there is no living target, he aims at a spot the given distance straight ahead.
        return t != null && t.isAlive() ? t.position() : him.position().add(ahead(him).scale(orAhead));
    }

    // ---- the weapon moves ----------------------------------------------------

    private static void sunfireFist(SonOfTheDemonEntity him, ServerLevel level) {
        Vec3 at = him.position().add(ahead(him).scale(4.8));
        burn(blast(him, level, at, 2.6, 0.35f, 0.35), 60);

        level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 1.5, at.z, 60, 1.0, 1.0, 1.0, 0.12);
        level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 1.0, at.z, 8, 0.6, 0.4, 0.6, 0.0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 2.5f, 0.5f);

        glow(level, at.add(0, 2.2, 0), 1.5f, 7.0f, 10);
        flash(level, at.add(0, 2.0, 0), 9.0f, 3.0f, 6);
    }

    /** Where his palm is at the end of the reach. */
    private static Vec3 palm(SonOfTheDemonEntity him) {
        return him.position().add(ahead(him).scale(3.6)).add(0, 5.6, 0);
    }

    private static void flareGlow(SonOfTheDemonEntity him, ServerLevel level) {
        Vec3 p = palm(him).subtract(ahead(him).scale(4.2));
        level.sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z, 40, 0.4, 0.4, 0.4, 0.02);
        level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 12, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, p.x, p.y, p.z, SoundEvents.BLAZE_AMBIENT, SoundSource.HOSTILE, 3.0f, 0.5f);
        glow(level, p, 0.5f, 3.0f, 8);
        flash(level, p, 8.0f, 3.0f, 9);
    }

    private static void prideFlare(SonOfTheDemonEntity him, ServerLevel level) {
        Vec3 origin = him.position();
        Vec3 ahead = ahead(him);

        level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.FIRECHARGE_USE,
                SoundSource.HOSTILE, 3.0f, 0.4f);
        flash(level, palm(him), 14.0f, 5.0f, 8);

        // Twelve strips of flame, one tick apart, marching ahead of him.
        State s = him.art();
        for (int i = 0; i < 12; i++) {
            // Strips end 3.0 to 19.5 blocks ahead. Each runs 1.6 blocks back from its end while
            // they are spaced 1.5 apart, so neighbours overlap slightly.
            double d = 3.0 + i * 1.5;
            s.later(i + 1, l -> {
                // A task can outlive his death, so each one checks he still lives.
                if (!him.isAlive()) {
                    return;
                }
                burn(strikeAhead(him, l, origin, ahead, d - 1.6, d, 4.5, 0.50f, 0.8), 80);
                Vec3 at = origin.add(ahead.scale(d));
                l.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.8, at.z, 80, 1.8, 1.0, 1.8, 0.09);
                if ((int) (d * 2) % 3 == 0) {
                    glow(l, at.add(0, 1.2, 0), 1.2f, 5.0f, 10);
                }
                l.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.3, at.z, 3, 1.2, 0.1, 1.2, 0.0);
                l.sendParticles(ParticleTypes.SMALL_FLAME, at.x, at.y + 1.5, at.z, 20, 1.6, 1.2, 1.6, 0.02);
                // (int) d runs 3, 4, 6, 7, 9 …, so the sound plays on every other strip.
                if ((int) d % 3 == 0) {
                    l.playSound(null, at.x, at.y, at.z, SoundEvents.FIRECHARGE_USE,
                            SoundSource.HOSTILE, 1.5f, 0.7f);
                }
            });
        }
    }

    private static void conjureSun(SonOfTheDemonEntity him, ServerLevel level) {
        CruelSunEntity sun = MurimEntities.CRUEL_SUN.get().create(level);
        if (sun == null) {
            return;
        }
        sun.setSize(0.3f);
        sun.hold(him, 11.5, 0, 4.0f, 24);
        level.addFreshEntity(sun);
        him.art().sun = sun;

        level.playSound(null, him.getX(), him.getY() + 9, him.getZ(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.HOSTILE, 3.0f, 0.6f);
        level.playSound(null, him.getX(), him.getY() + 9, him.getZ(), SoundEvents.BLAZE_SHOOT,
                SoundSource.HOSTILE, 2.0f, 0.4f);
    }

    private static void hurlSun(SonOfTheDemonEntity him, ServerLevel level) {
        CruelSunEntity sun = him.art().sun;
        // The reference is cleared before the checks, so a sun is thrown at most once. If the sun
        // was never made or has died, nothing happens.
        him.art().sun = null;

        // Thrown at the target, or ahead of him when there is none.
        if (sun == null || !sun.isAlive()) {
            return;
        }
        Vec3 to = foe(him, 16.0);
        sun.hurl(to, 8.0, 22, 5.5, 1.3f);
        level.playSound(null, sun.getX(), sun.getY(), sun.getZ(), SoundEvents.ENDER_DRAGON_SHOOT,
                SoundSource.HOSTILE, 3.0f, 0.6f);
    }

    /**
     * A sun's impact: a bursting ball, a burning blast, a crater, particles,
     * sound and a flash.
     */
    public static void sunBurst(SonOfTheDemonEntity him, ServerLevel level, Vec3 at,
                                double radius, float share, float size) {
        CruelSunEntity ball = MurimEntities.CRUEL_SUN.get().create(level);
        if (ball != null) {
            ball.setPos(at.x, at.y + 1.0, at.z);
            ball.setSize(size);
            ball.burst((float) radius * 3.2f, size > 5f ? 24 : 16);
            level.addFreshEntity(ball);
        }
        burn(blast(him, level, at, radius, share, 0.9), 100);
        // The crater is never narrower than 2.5 blocks. A sun larger than size 5 digs deeper and
        // bursts longer and brighter.
        crater(level, at, Math.max(2.5, radius * 0.7), size > 5f ? 3 : 2);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y + 1, at.z,
                size > 5f ? 4 : 1, radius * 0.3, 0.2, radius * 0.3, 0);
        level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 1, at.z,
                (int) (radius * 40), radius * 0.5, 1.0, radius * 0.5, 0.25);
        level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 1, at.z,
                (int) (radius * 4), radius * 0.4, 0.5, radius * 0.4, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 2, at.z,
                (int) (radius * 10), radius * 0.5, 1.5, radius * 0.5, 0.05);
        for (int i = 0; i < 48; i++) {
            double a = Math.PI * 2 * i / 48;
            level.sendParticles(ParticleTypes.FLAME,
                    at.x + Math.cos(a) * radius * 0.6, at.y + 0.3, at.z + Math.sin(a) * radius * 0.6,
                    0, Math.cos(a), 0.05, Math.sin(a), 0.6);
        }
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 6.0f, 0.4f);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.HOSTILE, 4.0f, 0.5f);
        flash(level, at.add(0, 2, 0), (float) radius * 4.0f, size > 5f ? 10.0f : 6.0f, size > 5f ? 20 : 12);
    }

    private static void markJudgment(SonOfTheDemonEntity him, ServerLevel level) {
        // Mark every nearby player's position, plus three random spots around him.
        List<Vec3> spots = new ArrayList<>();
        // Player positions are taken now. Players who move before the strike escape it.
        for (ServerPlayer p : level.players()) {
            if (p.isAlive() && !p.isSpectator() && p.distanceTo(him) < 48.0f) {
                spots.add(p.position());
            }
        }
        for (int i = 0; i < 3; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            // The random spots lie 6 to 20 blocks from him.
            double d = 6.0 + level.random.nextDouble() * 14.0;
            spots.add(him.position().add(Math.cos(a) * d, 0, Math.sin(a) * d));
        }
        State s = him.art();
        s.judgment = spots;

        // This makes ten telegraph pulses, on ticks 1, 3 … 19. The ring turns by 0.1 radian per
        // pulse and the light sinks from 12 to 3 blocks above the spot.
        for (int k = 0; k < 20; k += 2) {
            int when = k;
            s.later(k + 1, l -> {
                for (Vec3 spot : spots) {
                    // A turning gold ring on the ground and light descending onto it.
                    double r = 3.2;
                    for (int i = 0; i < 24; i++) {
                        double a = Math.PI * 2 * i / 24 + when * 0.1;
                        l.sendParticles(GOLD, spot.x + Math.cos(a) * r, spot.y + 0.15, spot.z + Math.sin(a) * r,
                                1, 0, 0, 0, 0);
                    }
                    l.sendParticles(ParticleTypes.END_ROD, spot.x, spot.y + 12.0 - when * 0.5, spot.z,
                            2, 0.2, 2.0, 0.2, 0);
                }
            });
        }
        level.playSound(null, him.getX(), him.getY() + 8, him.getZ(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.HOSTILE, 4.0f, 0.5f);
    }

    private static void strikeJudgment(SonOfTheDemonEntity him, ServerLevel level) {
        List<Vec3> spots = him.art().judgment;
        if (spots == null) {
            return;
        }
        // Clearing the marks means each marking is struck only once. A strike with no marks does
        // nothing.
        him.art().judgment = null;
        for (Vec3 spot : spots) {
            burn(blast(him, level, spot, 3.2, 0.8f, 0.5), 80);
            for (int y = 0; y < 30; y += 2) {
                level.sendParticles(ParticleTypes.END_ROD, spot.x, spot.y + y, spot.z, 4, 0.4, 0.6, 0.4, 0.01);
            }
            // A pillar of sun balls, the one at the ground burst larger.
            for (int y = 0; y <= 26; y += 2) {
                // The ground ball bursts to 8.6, the rest of the pillar to 3.6.
                glow(level, spot.add(0, y + 0.5, 0), 2.5f, 3.6f + (y == 0 ? 5 : 0), 14);
            }
            level.sendParticles(ParticleTypes.FLASH, spot.x, spot.y + 1, spot.z, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.FLAME, spot.x, spot.y + 0.5, spot.z, 50, 1.4, 0.3, 1.4, 0.1);
            level.playSound(null, spot.x, spot.y, spot.z, SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.HOSTILE, 3.0f, 0.8f);
            flash(level, spot.add(0, 3, 0), 12.0f, 6.0f, 10);
        }
        level.playSound(null, him.getX(), him.getY(), him.getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.HOSTILE, 4.0f, 0.7f);
    }

    private static void meteorLeap(SonOfTheDemonEntity him, ServerLevel level) {
        State s = him.art();
        s.leapFrom = him.position();
        s.leapTo = foe(him, 12.0);
        s.leapTicks = 24;
        s.leapAt = 0;
        // leapTick flies the arc; gravity is off until he lands.
        him.setNoGravity(true);
        level.playSound(null, him.getX(), him.getY(), him.getZ(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 3.0f, 0.6f);
        BlockState under = level.getBlockState(him.blockPosition().below());
        if (!under.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                    him.getX(), him.getY() + 0.2, him.getZ(), 120, 2.0, 0.2, 2.0, 0.3);
        }
    }

    /**
     * Fly the Son along his arc and draw a ring closing on the landing spot;
     * on landing, blast, open a crater and send out a widening shockwave.
     */
    private static void leapTick(SonOfTheDemonEntity him, ServerLevel level, State s) {
        s.leapAt++;
        // k runs from 1/24 to exactly 1 on the landing tick.
        double k = (double) s.leapAt / s.leapTicks;
        // The position is a straight line from start to target plus an arc of 64·k·(1−k). That
        // peaks at 16 blocks up at k = 0.5, which is tick 12 of 24.
        Vec3 at = s.leapFrom.lerp(s.leapTo, k).add(0, 64 * k * (1 - k), 0);
        him.setPos(at.x, at.y, at.z);
        // He moves only by this setPos. Clearing velocity and fall distance stops drift and fall
        // damage on landing.
        him.setDeltaMovement(Vec3.ZERO);
        him.fallDistance = 0;

        // The dive animation starts at the top of the arc.
        if (s.leapAt == s.leapTicks / 2) {
            play(him, ColossusAnimations.DIVE);
        }

        // The ring on the landing spot, closing as he nears.
        if (s.leapAt % 2 == 0) {
            Vec3 to = s.leapTo;
            // The warning ring shrinks from about 7.25 blocks at the first tick to 1.5 on landing.
            double r = 6.0 * (1 - k) + 1.5;
            for (int i = 0; i < 20; i++) {
                double a = Math.PI * 2 * i / 20;
                level.sendParticles(ParticleTypes.FLAME,
                        to.x + Math.cos(a) * r, to.y + 0.2, to.z + Math.sin(a) * r, 1, 0, 0, 0, 0);
            }
        }
        level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 3, at.z, 10, 1.0, 2.0, 1.0, 0.05);

        if (s.leapAt < s.leapTicks) {
            return;
        }
        // He is marked grounded and gravity is restored before the blast, so a crash in it cannot
        // leave him floating.
        s.leapAt = -1;
        him.setNoGravity(false);
        play(him, ColossusAnimations.LAND);

        Vec3 to = s.leapTo;
        burn(blast(him, level, to, 4.0, 0.9f, 0.8), 80);
        crater(level, to, 3.5, 2);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, to.x, to.y + 0.5, to.z, 2, 1.0, 0.2, 1.0, 0);
        level.playSound(null, to.x, to.y, to.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 6.0f, 0.45f);
        flash(level, to.add(0, 2, 0), 18.0f, 7.0f, 14);

        // A ring of fire widening each tick, striking grounded bodies at its edge.
        for (int i = 0; i < 10; i++) {
            // The rings widen from 3.0 to 13.8 blocks, 1.2 per tick. Each hits bodies between
            // r−1.2 and r+0.6 from the spot, so the bands overlap and sweep the ground without
            // gaps.
            double r = 3.0 + i * 1.2;
            s.later(i + 1, l -> {
                if (!him.isAlive()) {
                    return;
                }
                for (LivingEntity e : l.getEntitiesOfClass(LivingEntity.class,
                        new AABB(to, to).inflate(r + 1.0, 3, r + 1.0),
                        e -> strikable(him, e) && e.onGround())) {
                    double d = Math.sqrt(e.distanceToSqr(to.x, e.getY(), to.z));
                    if (d < r - 1.2 || d > r + 0.6) {
                        continue;
                    }
                    if (e.hurt(him.damageSources().mobAttack(him), attack(him) * 0.6f)) {
                        Vec3 away = e.position().subtract(to).multiply(1, 0, 1).normalize();
                        e.push(away.x * 0.9, 0.6, away.z * 0.9);
                        e.hurtMarked = true;
                        e.setRemainingFireTicks(60);
                    }
                }
                for (int n = 0; n < 36; n++) {
                    double a = Math.PI * 2 * n / 36;
                    l.sendParticles(ParticleTypes.FLAME, to.x + Math.cos(a) * r, to.y + 0.3, to.z + Math.sin(a) * r, 2, 0.1, 0.3, 0.1, 0.02);
                }
                int balls = (int) Math.max(6, r * 1.5);
                for (int n = 0; n < balls; n++) {
                    double a = Math.PI * 2 * n / balls;
                    glow(l, to.add(Math.cos(a) * r, 0.8, Math.sin(a) * r), 1.0f, 2.6f, 8);
                }
            });
        }
    }

    /** Play an animation on an entity, synchronized to watchers. */
    private static void play(LivingEntity e, AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        if (patch != null) {
            patch.playAnimationSynchronized(animation, 0.0f);
        }
    }

    // ---- constant presences -----------------------------------------------

    /** The heat around him, wider and stronger during The One. */
    private static void sunshine(SonOfTheDemonEntity him, ServerLevel level) {
        boolean one = him.theOneTicks() > 0;
        double reach = one ? HEAT_ONE : HEAT;

        // Particles every four ticks; damage every twenty.
        if (him.tickCount % 4 == 0) {
            level.sendParticles(ParticleTypes.SMALL_FLAME, him.getX(), him.getY() + 1.0, him.getZ(),
                    one ? 12 : 4, reach * 0.5, 0.6, reach * 0.5, 0.01);
        }
        // Heat damage comes once a second and goes around strikable(), so neither the blow window
        // nor a parry stops it.
        if (him.tickCount % 20 != 0) {
            return;
        }

        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                him.getBoundingBox().inflate(reach),
                e -> e != him && e.isAlive() && !(e instanceof SonOfTheDemonEntity))) {
            // The box grows from his bounding box, so its corners reach further than the radius.
            // This trims it, with 1.5 blocks of slack.
            if (e.distanceTo(him) > reach + 1.5) {
                continue;
            }
            e.hurt(him.damageSources().inFire(), one ? HEAT_DAMAGE_ONE : HEAT_DAMAGE);
            e.setRemainingFireTicks(Math.max(e.getRemainingFireTicks(), 40));
        }
    }

    /**
     * Every {@code NOON_STEP} ticks of fight his attack multiplier grows by
     * {@code NOON_GAIN}, up to {@code NOON_MAX}.
     */
    private static void noon(SonOfTheDemonEntity him, State s) {
        s.fighting++;
        if (s.fighting % NOON_STEP != 0) {
            return;
        }

        // The bonus grows in steps and is capped. At 600 ticks it is 0.04, at 1200 it is 0.08, and
        // from 3000 on it stays at 0.2.
        double gain = Math.min(NOON_MAX, NOON_GAIN * (s.fighting / NOON_STEP));
        var attack = him.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack == null) {
            return;
        }
        // The old modifier goes before the new one is added, so only one noon modifier is ever on
        // the attribute and the bonuses never stack.
        attack.removeModifier(NOON);
        attack.addPermanentModifier(new AttributeModifier(NOON, gain, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    private static void theOne(SonOfTheDemonEntity him, ServerLevel level, State s) {
        int t = him.theOneTicks();

        // The One starts at most once: not after it has been used, not above 35% health, and not
        // mid-leap. The starting tick returns early, so the phases below begin on the next tick.
        if (t == 0) {
            if (him.theOneUsed()) {
                return;
            }
            // Not at or below the fraction yet.
            if (him.getHealth() > him.getMaxHealth() * ONE_AT) {
                return;
            }
            // Never mid-leap.
            if (s.leaping()) {
                return;
            }
            him.beginTheOne();
            play(him, ColossusAnimations.THE_ONE);

            CruelSunEntity sun = MurimEntities.CRUEL_SUN.get().create(level);
            if (sun != null) {
                sun.setSize(0.5f);
                sun.hold(him, 26.0, 3.0, 15.0f, 60);
                level.addFreshEntity(sun);
                s.greatSun = sun;
            }
            level.playSound(null, him.getX(), him.getY(), him.getZ(), SoundEvents.WITHER_SPAWN,
                    SoundSource.HOSTILE, 8.0f, 0.6f);
            level.playSound(null, him.getX(), him.getY(), him.getZ(), SoundEvents.BEACON_ACTIVATE,
                    SoundSource.HOSTILE, 6.0f, 0.5f);
            level.playSound(null, him.getX(), him.getY(), him.getZ(), SoundEvents.ENDER_DRAGON_GROWL,
                    SoundSource.HOSTILE, 8.0f, 0.5f);
            flash(level, him.position().add(0, 12, 0), 60.0f, 12.0f, 30);
            return;
        }

        // The phases below go by the count this call returns.
        t = him.advanceTheOne();

        // The strength and speed come at the end of the rise, the same tick fights() lets him
        // attack again.
        if (t == ONE_RISE) {
            empower(him, true);
            level.sendParticles(ParticleTypes.FLASH, him.getX(), him.getY() + 6, him.getZ(), 3, 0, 0, 0, 0);
        }
        if (t > ONE_RISE && t < ONE_LENGTH && t % 6 == 0) {
            level.sendParticles(GOLD, him.getX(), him.getY() + 4, him.getZ(), 20, 2.5, 3, 2.5, 0.05);
        }

        // At the end he hurls the great sun at the arena's middle.
        if (t == ONE_LENGTH) {
            play(him, ColossusAnimations.CONJURE);
            CruelSunEntity sun = s.greatSun;
            var arena = him.arena();
            // With no arena the sun is hurled at his own position.
            Vec3 middle = arena != null ? Vec3.atBottomCenterOf(arena) : him.position();
            if (sun != null && sun.isAlive()) {
                sun.setSize(17.0f);
                sun.hurl(middle, 6.0, ONE_FALL, ONE_REACH, 1.6f);
            }
            level.playSound(null, middle.x, middle.y, middle.z, SoundEvents.ENDER_DRAGON_GROWL,
                    SoundSource.HOSTILE, 10.0f, 0.4f);
            // A turning gold ring marking where it lands.
            for (int k = 0; k < ONE_FALL; k += 4) {
                int when = k;
                s.later(k + 1, l -> {
                    double r = ONE_REACH;
                    for (int i = 0; i < 64; i++) {
                        double a = Math.PI * 2 * i / 64 + when * 0.05;
                        l.sendParticles(GOLD, middle.x + Math.cos(a) * r, middle.y + 0.2, middle.z + Math.sin(a) * r, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                    if (when % 20 == 0) {
                        l.playSound(null, middle.x, middle.y, middle.z, SoundEvents.BEACON_AMBIENT,
                                SoundSource.HOSTILE, 8.0f, 0.5f);
                    }
                });
            }
        }

        // The One ends at tick 650: the empowerment is stripped and the great sun is forgotten.
        if (t >= 650) {
            empower(him, false);
            him.endTheOne();
            s.greatSun = null;
        }
    }

    private static void empower(SonOfTheDemonEntity him, boolean on) {
        var speed = him.getAttribute(Attributes.MOVEMENT_SPEED);
        var attack = him.getAttribute(Attributes.ATTACK_DAMAGE);
        if (speed != null) {
            // Each modifier is removed before it is added, so turning it on twice still leaves
            // one. Turning it off only removes it.
            speed.removeModifier(ONE_SPEED);
            if (on) {
                speed.addPermanentModifier(new AttributeModifier(ONE_SPEED, 0.30, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }
        if (attack != null) {
            attack.removeModifier(ONE_STRENGTH);
            if (on) {
                attack.addPermanentModifier(new AttributeModifier(ONE_STRENGTH, 0.20, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }
    }
}
