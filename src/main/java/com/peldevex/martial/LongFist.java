/*
 * Runs the server-side behaviour of a bare-handed martial art whose main art is LONG_FIST. perform
 * picks one of three techniques from whether the player is airborne, whether a parry just opened
 * an inch-force counter, and whether the technique has evolved. It plays each animation after
 * registering it with MartialCombat.expect. FLURRIES carries each player's rapid-fist state from
 * perform to onHit until forget removes it. The inch-force hit is a chain of MartialCombat.later
 * callbacks (hold, stun, then one knockback step per tick), and finishTick draws a finisher's
 * effects from its elapsed-tick count.
 */
package com.peldevex.martial;

import com.peldevex.cultivation.MeditationService;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.MurimGuardSkill;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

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
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * 장권 — 맨손 권법.
 *
 * <ul>
 *   <li><b>호보충권</b> — 지상 찌르기, 공중에서는 내리꽂기. 쳐내기 직후 앞의 적에게는 촌경으로 바뀐다.</li>
 *   <li><b>연권</b> — 연타. 공중형이 따로 있다.</li>
 *   <li><b>선풍각</b> — 발차기와 착지 고리. 공중에서는 급강하.</li>
 * </ul>
 */
public final class LongFist {

    /** 촌경의 도달 거리(칸). */
    public static final double INCH_REACH = 1.4;
    /** 쳐내기 후 촌경이 열려 있는 창(틱). */
    public static final int INCH_WINDOW_TICKS = 20;
    /** 가슴을 친 순간 대상을 붙잡는 정지(틱). */
    public static final int INCH_HOLD_TICKS = 3;
    /** 타격 뒤 날아가는 수평 거리(칸/틱). */
    private static final double[] INCH_FLIGHT =
            {1.1, 1.0, 0.9, 0.8, 0.7, 0.6, 0.5, 0.4};
    /** 같은 경로의 수직분(칸/틱) — 떠서 날린다. 끝의 음수는 낙하. */
    private static final double[] INCH_ARC =
            {0.3, 0.2, 0.1, 0.0, -0.1, -0.2, -0.3, -0.3};
    /** 촌경의 경직 시간(틱). */
    public static final int INCH_STUN_TICKS = 20;
    /** 되받아치기의 qi 페이오프. */
    public static final double PARRY_QI = 5.0;
    /** 최종동작의 타격 틱. */
    public static final int FINISH_HIT_TICK = 28;
    /** 급강하의 속도(칸/틱). */
    public static final double DESCENT_SPEED = 1.4;

    private LongFist() {}

    static MartialArts.Art art() {
        // Looks the art up again on each call rather than caching it.
        return MartialArts.art(MartialArts.LONG_FIST);
    }

    /** 장권이 주 무공인가 — 클라는 오라, 서버는 무공 데이터를 읽는다. */
    public static boolean stanceActive(Player player) {
        // Both branches require the main art to equal LONG_FIST; the client branch reads it from
        // the meditation aura, the server branch from the stored martial data.
        if (player.level().isClientSide) {
            return MeditationService.aura(player).mainArt().filter(MartialArts.LONG_FIST::equals).isPresent();
        }
        return MartialService.data(player).mainArt().filter(MartialArts.LONG_FIST::equals).isPresent();
    }

    /** 주 손이 비었는가. */
    public static boolean bareHanded(Player player) {
        return player.getMainHandItem().isEmpty();
    }

    /** 장권 자세 + 맨손. */
    public static boolean guardsBareHanded(Player player) {
        return stanceActive(player) && bareHanded(player);
    }

    /** EF 기본 주먹 공격 애니메이션인가. */
    static boolean isStrike(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // Compares accessor constants by identity, so only these five Epic Fight fist animations
        // count as strikes.
        return animation == Animations.FIST_AUTO1 || animation == Animations.FIST_AUTO2
                || animation == Animations.FIST_AUTO3 || animation == Animations.FIST_DASH
                || animation == Animations.FIST_AIR_SLASH;
    }

    /**
     * 애니메이션이 어느 기술의 숙련으로 잡히는가 — 장권 기술이면 그 기술, 맨손 기본 공격이면
     * STEADY_BREATH, 아니면 null.
     */
    @Nullable
    static ResourceLocation creditOf(Player player,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // A null animation returns null before any identity check runs.
        if (animation == null) {
            return null;
        }
        if (isStrike(animation)) {
            // A base fist strike earns STEADY_BREATH only in the Long Fist stance with an empty
            // main hand; otherwise it returns null here and never reaches the technique checks
            // below.
            return guardsBareHanded(player) ? MartialArts.STEADY_BREATH.id() : null;
        }
        // INCH_FORCE is credited to TIGER_STEP_PUNCH because perform only starts it as a
        // replacement for that technique.
        if (animation == MurimAnimations.TIGER_STEP_PUNCH
                || animation == MurimAnimations.TIGER_STEP_PUNCH_LONG
                || animation == MurimAnimations.TIGER_STEP_DIVE
                || animation == MurimAnimations.INCH_FORCE) {
            return MartialArts.TIGER_STEP_PUNCH.id();
        }
        if (animation == MurimAnimations.RAPID_FISTS
                || animation == MurimAnimations.RAPID_FISTS_STORM
                || animation == MurimAnimations.RAPID_FISTS_AIR) {
            return MartialArts.RAPID_FISTS.id();
        }
        if (animation == MurimAnimations.WHIRLWIND_KICK
                || animation == MurimAnimations.WHIRLWIND_KICK_GREAT
                || animation == MurimAnimations.WHIRLWIND_DESCENT) {
            return MartialArts.WHIRLWIND_KICK.id();
        }
        return null;
    }

    /** 대상을 넘어뜨리는 애니메이션인가. */
    static boolean knocksDown(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // Only the dive and the evolved great kick knock down; the plain punch and kick do not.
        return animation == MurimAnimations.TIGER_STEP_DIVE
                || animation == MurimAnimations.WHIRLWIND_KICK_GREAT;
    }

    /** 기술 발동 — 장권 기술을 처리했으면 true. */
    static boolean perform(ServerPlayer player, PlayerPatch<?> patch, MartialArts.Technique technique) {
        MartialData data = MartialService.data(player);
        boolean air = AzureCloudSword.airborne(player);
        // The inch-force check comes first, but inchTarget returns null while airborne, so it can
        // never take over the air dive.
        if (technique == MartialArts.TIGER_STEP_PUNCH) {
            LivingEntity close = inchTarget(player);
            if (close != null) {
                inchForce(player, patch, close);
            } else if (air) {
                play(player, patch, MurimAnimations.TIGER_STEP_DIVE, technique);
                MartialCombat.noFallFor(player, 40);
            } else {
                // An evolved technique swaps in the long punch; the dust burst only accompanies
                // the ground forms.
                play(player, patch,
                        data.evolved(art(), technique.id()) ? MurimAnimations.TIGER_STEP_PUNCH_LONG
                                : MurimAnimations.TIGER_STEP_PUNCH, technique);
                dust(player.serverLevel(), player.position(), 10);
            }
            return true;
        }
        if (technique == MartialArts.RAPID_FISTS) {
            if (air) {
                play(player, patch, MurimAnimations.RAPID_FISTS_AIR, technique);
                MartialCombat.noFallFor(player, 40);
            } else {
                boolean storm = data.evolved(art(), technique.id());
                // The flurry is stored before the animation plays, so onHit can find it from the
                // first hit. It needs punches plus one hits: 5 punches give 6, storm's 7 give 8. A
                // new flurry replaces the player's previous one. The air form stores none, and
                // onHit does not track its animation.
                FLURRIES.put(player.getUUID(), new Flurry(storm ? 7 : 5));
                play(player, patch, storm ? MurimAnimations.RAPID_FISTS_STORM
                        : MurimAnimations.RAPID_FISTS, technique);
            }
            return true;
        }
        if (technique == MartialArts.WHIRLWIND_KICK) {
            if (air) {
                play(player, patch, MurimAnimations.WHIRLWIND_DESCENT, technique);
                Vec3 motion = player.getDeltaMovement();
                // Keeps 20% of the horizontal motion and sets a fixed downward speed of 1.4;
                // hurtMarked makes the server send the new velocity to the client.
                player.setDeltaMovement(motion.x * 0.2, -DESCENT_SPEED, motion.z * 0.2);
                player.hurtMarked = true;
                MartialCombat.noFallFor(player, 40);
                // The lambda reads the player's position when it runs six ticks later, so the ring
                // lands where the descent ended.
                MartialCombat.later(player, 6, () -> ring(player.serverLevel(), player.position(), 2.5));
            } else {
                boolean great = data.evolved(art(), technique.id());
                play(player, patch, great ? MurimAnimations.WHIRLWIND_KICK_GREAT
                        : MurimAnimations.WHIRLWIND_KICK, technique);
                // The great kick widens the delayed ring from 2.5 to 3.5 blocks.
                MartialCombat.later(player, 6,
                        () -> ring(player.serverLevel(), player.position(), great ? 3.5 : 2.5));
            }
            return true;
        }
        // False tells the caller this technique belongs to another art.
        return false;
    }

    /** 촌경의 대상 — 지상에서 최근 쳐내기를 했을 때 바로 앞의 적. */
    @Nullable
    static LivingEntity inchTarget(ServerPlayer player) {
        // The counter opens only on the ground and only within 20 ticks of a parry; the target
        // must then be within 1.4 blocks ahead.
        if (AzureCloudSword.airborne(player) || !MurimGuardSkill.parriedWithin(player, INCH_WINDOW_TICKS)) {
            return null;
        }
        return AzureCloudSword.targetAhead(player, INCH_REACH);
    }

    /** 호보충권이 촌경으로 쳐내기를 되받아치는가. */
    static boolean countersParry(ServerPlayer player, @Nullable MartialArts.Technique technique) {
        // This uses the same test as perform, so a true result means perform will choose inchForce
        // while the state stays the same.
        return technique == MartialArts.TIGER_STEP_PUNCH && inchTarget(player) != null;
    }

    /** 기술 애니메이션 — 예고 등록 후 동기화 재생. */
    private static void play(ServerPlayer player, PlayerPatch<?> patch,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,
            MartialArts.Technique technique) {
        // The animation is registered as expected for the technique before the synchronized
        // playback starts.
        MartialCombat.expect(player, animation, technique.id(), false);
        patch.playAnimationSynchronized(animation, 0.0F);
    }

    /** 촌경 — 대상을 향해 돌아서 친다. */
    static void inchForce(ServerPlayer player, PlayerPatch<?> patch, LivingEntity target) {
        Vec3 look = target.position().subtract(player.position());
        // Converts the offset to a Minecraft yaw, where 0 faces +Z. A target straight along +X
        // gives atan2(-1, 0) = -90 degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        play(player, patch, MurimAnimations.INCH_FORCE, MartialArts.TIGER_STEP_PUNCH);
        // 첫 사용에 자가 각성.
        MartialData data = MartialService.data(player);
        // The first use unlocks INCH_FORCE and announces it with a message and a level-up sound;
        // later uses skip this block.
        if (!data.hasTechnique(MartialArts.INCH_FORCE.id())) {
            MartialService.set(player, data.unlock(MartialArts.INCH_FORCE));
            player.sendSystemMessage(Component.translatable("technique.peldevex.inch_force.discovered"));
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 0.7F, 1.5F);
        }
    }

    /** 연권 한 번의 진행 상태. */
    private static final class Flurry {
        /**
         * The number of hits one target must take for the flurry to count as full.
         */
        final int hits;
        /** 맞은 적 → 그 적에게 넣은 타수. */
        final Map<UUID, Integer> taken = new HashMap<>();
        /**
         * Set once the full count is recorded, so a flurry counts at most once even if it has more
         * hits or targets.
         */
        boolean counted;

        Flurry(int punches) {
            this.hits = punches + 1;
        }
    }

    /**
     * One flurry per player UUID, written by perform, read by onHit and cleared by forget; an
     * entry stays until it is replaced or forgotten.
     */
    private static final Map<UUID, Flurry> FLURRIES = new HashMap<>();

    /** 히트 판정 직후 — 연권 타수 집계, 촌경의 충격, 연권의 타격 입자. */
    static void onHit(ServerPlayer player, LivingEntity target,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, boolean enemy) {
        if (animation == MurimAnimations.RAPID_FISTS
                || animation == MurimAnimations.RAPID_FISTS_STORM) {
            // 한 적에게 전 타를 넣으면 연권 한 번에 한 번만 센다.
            Flurry f = FLURRIES.get(player.getUUID());
            if (f != null && enemy) {
                // merge adds one per hit on each target, so hits spread over several enemies never
                // add up. In a storm flurry, the eighth hit on the same enemy triggers the count.
                // Hits flagged as not on an enemy are ignored.
                int n = f.taken.merge(target.getUUID(), 1, Integer::sum);
                if (n >= f.hits && !f.counted) {
                    f.counted = true;
                    MartialProgress.count(player, "unbroken_flurry.full", 1);
                }
            }
        }
        // 쳐내지거나 막힌 타격에는 연출이 없다.
        if (MurimGuardSkill.parriedThisTick(target) || MurimGuardSkill.guardedThisTick(target)) {
            return;
        }
        if (animation == MurimAnimations.INCH_FORCE) {
            inchImpact(player, target);
        } else if (animation == MurimAnimations.RAPID_FISTS
                || animation == MurimAnimations.RAPID_FISTS_STORM) {
            ServerLevel level = player.serverLevel();
            // Puts the sparks at 60% of the target's height, roughly chest level.
            Vec3 at = target.position().add(0.0, target.getBbHeight() * 0.6, 0.0);
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 3, 0.2, 0.2, 0.2, 0.1);
        }
    }

    /**
     * Near-white dust at scale 1.4, shared by the inch-force ring and the finisher.
     */
    private static final DustParticleOptions WHITE =
            new DustParticleOptions(new Vector3f(0.95F, 0.97F, 1.0F), 1.4F);

    /** 촌경의 충격 — 잠깐 붙잡은 뒤 경직시키고 날린다(서버 전용). */
    static void inchImpact(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.serverLevel();
        Vec3 chest = target.position().add(0.0, target.getBbHeight() * 0.6, 0.0);
        // Flattens the offset to the horizontal plane so the knockback never takes its vertical
        // part from height differences.
        Vec3 away = target.position().subtract(player.position()).multiply(1.0, 0.0, 1.0);
        // If the target is almost exactly on the player (squared distance under 1e-4), the
        // direction falls back to the player's facing to avoid normalizing a zero vector.
        Vec3 dir = away.lengthSqr() < 1.0E-4
                ? Vec3.directionFromRotation(0.0F, player.getYRot()) : away.normalize();
        // A horizontal perpendicular to dir; with the vertical sine term, it draws a 0.55-block
        // ring in the plane facing the punch.
        Vec3 side = new Vec3(-dir.z, 0.0, dir.x);
        // 가슴 둘레의 흰 고리.
        for (int i = 0; i < 16; i++) {
            double angle = Math.PI * 2.0 * i / 16.0;
            Vec3 p = chest.add(side.scale(Math.cos(angle) * 0.55)).add(0.0, Math.sin(angle) * 0.55, 0.0);
            level.sendParticles(WHITE, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.2F, 0.6F);
        // The target is held for INCH_HOLD_TICKS, and the stun and flight are delayed by the same
        // count, so they begin as the hold ends.
        hold(target, INCH_HOLD_TICKS);
        MartialCombat.later(player, INCH_HOLD_TICKS, () -> {
            // The target can die during the hold, which skips the stun, flight and effects.
            if (target.isAlive()) {
                LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(target,
                        LivingEntityPatch.class);
                if (patch != null) {
                    patch.applyStun(StunType.LONG, 1.0F);
                }
                // With resistance 0 the scale is 1.0, at 0.5 it is 0.5, and at 1.0 it is floored
                // at 0.2, so any target still moves. The full horizontal path is 6.0 blocks times
                // scale, and the arc sums to -0.3 blocks.
                double scale = Math.max(0.2, 1.0 - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
                // Step i is delayed i ticks, so the eight steps run on consecutive ticks; dir and
                // scale are captured now, fixing the flight's direction.
                for (int index = 0; index < INCH_FLIGHT.length; index++) {
                    Vec3 step = new Vec3(dir.x * INCH_FLIGHT[index] * scale, INCH_ARC[index],
                            dir.z * INCH_FLIGHT[index] * scale);
                    // 한 틱에 한 걸음씩 날린다.
                    MartialCombat.later(player, index, () -> fly(target, step));
                }
                // 관통 지점의 충격파.
                Vec3 behind = chest.add(dir.scale(1.2));
                // The shockwave sits 1.2 blocks past the chest along the punch direction.
                level.sendParticles(ParticleTypes.SONIC_BOOM, behind.x, behind.y, behind.z, 1, 0.0, 0.0, 0.0, 0.0);
                level.sendParticles(ParticleTypes.CLOUD, behind.x, behind.y, behind.z, 8, 0.3, 0.3, 0.3, 0.05);
                level.playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.5F, 1.8F);
            }
        });
    }

    /** 한 걸음 날린다 — 플레이어는 텔레포트, 그 밖의 대상은 move. */
    private static void fly(LivingEntity target, Vec3 step) {
        if (!target.isAlive()) {
            return;
        }
        // Player targets are teleported after a bounding-box check; other entities move with the
        // game's own collision.
        if (target instanceof ServerPlayer other) {
            Vec3 move = step;
            if (!other.level().noCollision(other, other.getBoundingBox().move(move))) {
                // 막히면 하강분을 지우고 다시 본다.
                move = new Vec3(step.x, Math.max(0.0, step.y), step.z);
            }
            if (!other.level().noCollision(other, other.getBoundingBox().move(move))) {
                // 그래도 막히면 움직이지 않는다.
                return;
            }
            Vec3 at = other.position().add(move);
            other.connection.teleport(at.x, at.y, at.z, other.getYRot(), other.getXRot());
        } else {
            target.move(MoverType.SELF, step);
        }
        // 맞아서 날아간 것이지 떨어진 게 아니므로 낙하 거리를 지운다.
        target.setDeltaMovement(0.0, 0.0, 0.0);
        target.resetFallDistance();
        target.hasImpulse = true;
        target.hurtMarked = true;
    }

    /** 잠깐 붙잡는다 — 수평 정지, 상승 제거, 강한 구속. */
    private static void hold(LivingEntity target, int ticks) {
        // Keeps a downward y speed but removes any upward speed. The slowness effect has amplifier
        // 9, is not ambient, and shows no particles.
        target.setDeltaMovement(0.0, Math.min(0.0, target.getDeltaMovement().y), 0.0);
        target.hurtMarked = true;
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 9, false, false));
    }

    /** 발 밑 먼지(서버 전용). */
    static void dust(ServerLevel level, Vec3 at, int count) {
        // Spreads the puffs 0.3 horizontally, 0.1 above the feet.
        level.sendParticles(ParticleTypes.POOF, at.x, at.y + 0.1, at.z, count, 0.3, 0.05, 0.3, 0.02);
    }

    /** 바닥 고리와 쓸기 소리(서버 전용). */
    static void ring(ServerLevel level, Vec3 at, double radius) {
        // 28 evenly spaced puffs at the given radius, 0.15 above the base position.
        for (int i = 0; i < 28; i++) {
            double angle = Math.PI * 2.0 * i / 28.0;
            level.sendParticles(ParticleTypes.POOF, at.x + Math.cos(angle) * radius, at.y + 0.15,
                    at.z + Math.sin(angle) * radius, 1, 0.0, 0.05, 0.0, 0.01);
        }
        level.playSound(null, BlockPos.containing(at), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    // --- 최종동작 ---

    /** 최종동작이 성립하는가 — 실행자는 맨손 장권이어야 한다. */
    public static boolean finishes(ServerPlayer executor) {
        // Only the executor is checked; the victim's state plays no part.
        return guardsBareHanded(executor);
    }

    /** 최종동작의 틱별 연출. */
    public static void finishTick(ServerPlayer executor, ServerPlayer victim, int elapsed) {
        ServerLevel level = executor.serverLevel();
        // The timeline: dust at 6, white dust at even ticks 8 to 18 (six bursts), the inhale at
        // 10, and the hit at 28. The checks are independent, so tick 10 gets both particles and
        // the sound.
        if (elapsed == 6) {
            dust(level, executor.position(), 12); // 첫 발의 착지
        }
        if (elapsed >= 8 && elapsed < 20 && elapsed % 2 == 0) {
            // 손 높이에 모이는 기운.
            Vec3 hands = executor.position().add(0.0, 1.4, 0.0);
            level.sendParticles(WHITE, hands.x, hands.y, hands.z, 3, 0.3, 0.3, 0.3, 0.0);
        }
        if (elapsed == 10) {
            level.playSound(null, executor.blockPosition(), SoundEvents.BREEZE_INHALE,
                    SoundSource.PLAYERS, 0.8F, 0.8F); // 흡기
        }
        if (elapsed == FINISH_HIT_TICK) {
            // 타격 — 피집행자 둘레의 고리와 충격파.
            Vec3 v = victim.position().add(0.0, 0.3, 0.0);
            for (int i = 0; i < 16; i++) {
                double angle = Math.PI * 2.0 * i / 16.0;
                level.sendParticles(WHITE, v.x + Math.cos(angle) * 0.6, v.y,
                        v.z + Math.sin(angle) * 0.6, 1, 0.0, 0.0, 0.0, 0.0);
            }
            ring(level, victim.position(), 2.0);
            level.playSound(null, victim.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                    SoundSource.PLAYERS, 1.2F, 0.5F);
        }
    }

    /** 연권 상태 정리 — null이면 전부 지운다. */
    static void forget(UUID player) {
        // A null UUID clears every player's flurry; otherwise only that player's entry is removed.
        if (player == null) {
            FLURRIES.clear();
        } else {
            FLURRIES.remove(player);
        }
    }
}
