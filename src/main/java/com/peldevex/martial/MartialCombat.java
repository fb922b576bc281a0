/*
 * Keeps per-player martial combat state on the server and links EpicFight animation and damage
 * events to the individual arts. A technique can announce its swing with expect; when the
 * animation begins, onAnimationBegin turns that announcement, or else the first art that claims
 * the animation, into a tagged Swing. onDealDamagePre then scales that swing's damage and
 * onDealDamagePost credits it, so for one animation the three run in that order. Parries, guard
 * breaks, second steps, combos and air moves are held as tick deadlines in static maps keyed by
 * UUID; onPlayerTick advances and expires them, and forget drops one player's entries.
 * registerHooks wires these handlers, and many arts' own listeners, into NeoForge and EpicFight.
 */
package com.peldevex.martial;

import com.peldevex.api.combat.CombatModeChangedEvent;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.network.TechniquePayloads;
import com.peldevex.qi.QiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.animation.AnimationBeginEvent;
import yesman.epicfight.api.event.types.entity.DealDamageEvent;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * EpicFight-side martial combat: {@link #onAnimationBegin} tags the swing,
 * {@link #onDealDamagePre} scales its outgoing damage, and
 * {@link #onDealDamagePost} credits it.
 */
public final class MartialCombat {

    /** How long a riposte stays open after a perfect parry. */
    public static final int RIPOSTE_TICKS = 30;
    /**
     * Length in ticks of the swallow window.
     */
    public static final int SWALLOW_TICKS = 5;
    /** Qi a perfect parry banks. */
    public static final double PARRY_QI = 6.0D;
    /** Qi a landed strike banks. */
    public static final double STRIKE_QI = 1.0D;

    /** How long a broken guard stays broken. */
    public static final int GUARD_BREAK_TICKS = 40;
    /** A hit must follow the last within this many ticks to extend the combo. */
    public static final int COMBO_GAP_TICKS = 30;
    /** Each prior combo hit dulls the next by this fraction. */
    public static final float COMBO_DECAY = 0.08F;
    /** The combo never sinks below this fraction of the blow. */
    public static final float COMBO_FLOOR = 0.40F;

    /**
     * Multiplier for a Traveller Staff strike that TravellerStaff reports as the third of its
     * chain; it stacks with the combo factor.
     */
    public static final float THIRD_RESONANCE_FACTOR = 2.0F;

    /**
     * Prior hits a foe must have taken in the current combo for a knock-down on it to count as a
     * completed combo.
     */
    public static final int COMPLETE_COMBO_HITS = 3;

    /** How long the second step stays open. */
    public static final int SECOND_STEP_TICKS = 30;

    /**
     * Open riposte per parrying player, holding the parried attacker and the game tick of the
     * parry.
     */
    private static final Map<UUID, Riposte> RIPOSTES = new HashMap<>();
    /**
     * Per entity, the game tick at which its broken guard mends; guardBroken compares with a
     * strict less-than, so the break covers GUARD_BREAK_TICKS ticks in total.
     */
    private static final Map<UUID, Long> GUARD_BROKEN = new HashMap<>();
    /** A swing requested by a technique, promoted to {@link #SWINGS} when its animation begins. */
    private static final Map<UUID, Swing> PENDING = new HashMap<>();
    /** The swing in flight, keyed to its animation. */
    private static final Map<UUID, Swing> SWINGS = new HashMap<>();
    /** Consecutive hits on the same foe, keyed by the foe. */
    private static final Map<UUID, Combo> COMBOS = new HashMap<>();
    /** One-shot effects delayed by a number of ticks. */
    private static final Map<UUID, List<Scheduled>> SCHEDULED = new HashMap<>();
    /** Until which tick the second step may still be taken. */
    private static final Map<UUID, Long> SECOND_STEP = new HashMap<>();
    /**
     * Per player, the last game tick through which fall damage is cancelled and fall distance is
     * reset.
     */
    private static final Map<UUID, Long> NO_FALL = new HashMap<>();
    /**
     * Foes each striker is carrying, kept as a list so one striker can carry several foes at once.
     */
    private static final Map<UUID, List<Carried>> CARRIED = new HashMap<>();
    /**
     * The latest leap per player, used by heightAt so carried foes rise with the striker;
     * tickCarried drops it 60 ticks after the leap.
     */
    private static final Map<UUID, Leap> LEAPS = new HashMap<>();
    /**
     * At most one held foe per striker; a new hover replaces the old entry.
     */
    private static final Map<UUID, Hover> HOVERS = new HashMap<>();
    /**
     * Ticks a foe may be held aloft before the hover runs out on its own.
     */
    public static final int HOVER_TICKS = 30;
    /**
     * Once a slam starts, the hover is kept for only this many more ticks.
     */
    public static final int SLAM_CUT_TICKS = 10;
    /**
     * Foes each striker is driving to the ground, with the tick each slam began.
     */
    private static final Map<UUID, List<Slam>> SLAMS = new HashMap<>();
    /**
     * Downward speed of a slam in blocks per tick, before the foe's knockback resistance reduces
     * it.
     */
    static final double SLAM_SPEED = 1.6D;
    /**
     * A slam that has not landed after this many ticks is dropped without a landing.
     */
    static final int SLAM_MAX_TICKS = 30;

    private MartialCombat() {}

    /**
     * True only for a living, alive entity that is a hostile monster or a player and is not the
     * attacker itself; a null target is never an enemy.
     */
    public static boolean isEnemy(@Nullable Entity target, Entity attacker) {
        return target != attacker && target instanceof LivingEntity living
                && living.isAlive() && (target instanceof Enemy || target instanceof Player);
    }

    /**
     * Fans a perfect parry out to every art that reacts to it; only an Azure Cloud Sword stance
     * then banks parry Qi and opens a riposte against the attacker.
     */
    public static void onPerfectParry(ServerPlayer player, Entity attacker) {
        if (isEnemy(attacker, player)) {
            MartialProgress.count(player, "patient_blade.parries", 1);
        }
        // Long Fist stance banks its own parry Qi here, separate from and in addition to the Azure
        // Cloud amount.
        if (LongFist.stanceActive(player)) {
            QiService.addQi(player, LongFist.PARRY_QI);
        }
        SevenStarsSword.onPerfectParry(player, attacker);
        ThunderSaber.onPerfectParry(player, attacker);
        GoldenBell.onPerfectParry(player, attacker);
        RavenArt.onPerfectParry(player, attacker);
        com.peldevex.cultivation.VitalPoints.onPerfectParry(player, attacker);
        if (!AzureCloudSword.stanceActive(player)) {
            return;
        }
        QiService.addQi(player, PARRY_QI);
        // The parry tick is stored so riposte can tell later whether the RIPOSTE_TICKS window is
        // still open.
        RIPOSTES.put(player.getUUID(), new Riposte(attacker.getUUID(), player.level().getGameTime()));
        // Entities with no network connection get no client packet.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, new TechniquePayloads.Riposte(RIPOSTE_TICKS));
        }
    }

    /**
     * Returns the open riposte, or null; an expired entry is removed on read. Example: a parry at
     * tick 100 is still open at 130 (130 − 100 = 30 is not above 30) and is gone at 131.
     */
    @Nullable
    public static Riposte riposte(ServerPlayer player) {
        Riposte riposte = RIPOSTES.get(player.getUUID());
        if (riposte != null && player.level().getGameTime() - riposte.tick > RIPOSTE_TICKS) {
            RIPOSTES.remove(player.getUUID());
            return null;
        }
        return riposte;
    }

    /**
     * Closes the riposte at once, so one parry pays for at most one riposte.
     */
    static void consumeRiposte(ServerPlayer player) {
        RIPOSTES.remove(player.getUUID());
    }

    /**
     * A guard is broken only while the stored deadline lies strictly in the future; no entry means
     * intact.
     */
    public static boolean guardBroken(LivingEntity entity) {
        Long until = GUARD_BROKEN.get(entity.getUUID());
        return until != null && entity.level().getGameTime() < until;
    }

    /**
     * Marks the target's guard as broken for GUARD_BREAK_TICKS and, when EpicFight gives the
     * target a living patch, neutralizes it with a stun.
     */
    public static void breakGuard(LivingEntity target) {
        long now = target.level().getGameTime();
        // Expired entries of every entity are pruned on each break, so the map only holds guards
        // that are still broken.
        GUARD_BROKEN.values().removeIf(until -> until <= now);
        GUARD_BROKEN.put(target.getUUID(), now + GUARD_BREAK_TICKS);
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
        if (patch != null) {
            patch.applyStun(StunType.NEUTRALIZE, 0.8F);
        }
    }

    /**
     * Opens the second step until the current tick plus SECOND_STEP_TICKS, replacing any earlier
     * deadline.
     */
    static void openSecondStep(ServerPlayer player) {
        SECOND_STEP.put(player.getUUID(), player.level().getGameTime() + SECOND_STEP_TICKS);
    }

    /**
     * Spends the second step: the entry is removed whether or not it was still open, so one call
     * can succeed at most once per opening.
     */
    static boolean takeSecondStep(ServerPlayer player) {
        Long until = SECOND_STEP.remove(player.getUUID());
        return until != null && player.level().getGameTime() <= until;
    }

    /**
     * Like takeSecondStep but leaves the entry in place; the deadline tick itself still counts as
     * open.
     */
    static boolean secondStepOpen(ServerPlayer player) {
        Long until = SECOND_STEP.get(player.getUUID());
        return until != null && player.level().getGameTime() <= until;
    }

    /**
     * Records the swing a technique is about to play; onAnimationBegin promotes it only if the
     * very same animation begins next.
     */
    static void expect(ServerPlayer player, AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,
            ResourceLocation technique, boolean riposte) {
        // A technique id that MartialArts doesn't know is billed to the Azure Cloud Sword art.
        MartialArts.Technique known = MartialArts.technique(technique);
        PENDING.put(player.getUUID(), new Swing(animation,
                known == null ? MartialArts.AZURE_CLOUD_SWORD : known.art(), technique, false, riposte));
    }

    /**
     * Decides which art, if any, owns the animation that just began and records it as the player's
     * current Swing.
     */
    static void onAnimationBegin(ServerPlayer player,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        SanguineArt.animationStarted(player, animation);
        // The pending entry is taken out on every animation start, so an announced swing whose
        // animation doesn't begin next is discarded.
        Swing pending = PENDING.remove(player.getUUID());
        // The match is by reference, so the accessor passed to expect must be the same object
        // EpicFight reports.
        if (pending != null && pending.animation == animation) {
            SWINGS.put(player.getUUID(), pending);
            return;
        }
        if (CrescentMoonHalberd.isDodge(animation)) {
            CrescentMoonHalberd.dodged(player);
        }
        if (CrescentMoonHalberd.isDodge(animation)) {
            RavenArt.rolled(player);
        }
        // Only a catalogued technique credits an art.
        ResourceLocation seal = SanguineArt.holdsSword(player)
                ? SanguineArt.creditOf(player, animation) : null;
        // Each art is tried in turn and the first that claims the animation wins, so the order of
        // these checks decides ownership when more than one art could credit the same animation.
        if (seal != null) {
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.SANGUINE_ART, seal, true, false));
            return;
        }
        // The boolean passed to each Swing marks it as a strike: strikes earn STRIKE_QI and a
        // landed-strike credit, other swings earn mastery and technique power.
        ResourceLocation action = AzureCloudSword.creditOf(animation);
        if (action != null) {
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.AZURE_CLOUD_SWORD, action,
                    AzureCloudSword.isStrike(animation), false));
            return;
        }
        action = LongFist.creditOf(player, animation);
        if (action != null) {
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.LONG_FIST, action,
                    LongFist.isStrike(animation), false));
            return;
        }
        action = OverlordSpear.creditOf(player, animation);
        if (action != null) {
            // Overlord Spear and Traveller Staff are told when one of their strikes begins, before
            // the swing is stored.
            boolean spinStart = OverlordSpear.isStrike(animation);
            if (spinStart) {
                OverlordSpear.strikeBegan(player);
            }
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.OVERLORD_SPEAR, action, spinStart, false));
            return;
        }
        action = CrescentMoonHalberd.creditOf(player, animation);
        if (action != null) {
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.CRESCENT_MOON_HALBERD, action, CrescentMoonHalberd.isStrike(animation), false));
            return;
        }
        action = RavenArt.creditOf(player, animation);
        if (action != null) {
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.RAVEN_ART, action, true, false));
            return;
        }
        action = MountainShatteringFist.creditOf(player, animation);
        if (action != null) {
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.MOUNTAIN_SHATTERING_FIST, action, MountainShatteringFist.isStrike(animation), false));
            return;
        }
        action = MajinFistArt.creditOf(player, animation);
        if (action != null) {
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.MAJIN_FIST, action, MajinFistArt.isStrike(animation), false));
            return;
        }
        action = SanguineArt.creditOf(player, animation);
        if (action != null) {
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.SANGUINE_ART, action, true, false));
            return;
        }
        action = TravellerStaff.creditOf(player, animation);
        if (action != null) {
            boolean beat = TravellerStaff.isStrike(animation);
            if (beat) {
                TravellerStaff.strikeBegan(player);
            }
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.TRAVELLER_STAFF, action, beat, false));
            return;
        }
        action = ThunderSaber.creditOf(player, animation);
        if (action != null) {
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.THUNDER_SABER, action, true, false));
            return;
        }
        action = GoldenBell.creditOf(player, animation);
        if (action != null) {
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.GOLDEN_BELL, action, true, false));
            return;
        }
        action = SevenStarsSword.creditOf(player, animation);
        if (action != null) {
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.SEVEN_STARS_SWORD, action, true, false));
            return;
        }
        action = CelestialPeakSpear.creditOf(player, animation);
        if (action != null) {
            SWINGS.put(player.getUUID(), new Swing(animation, MartialArts.CELESTIAL_PEAK_SPEAR, action, CelestialPeakSpear.isStrike(animation), false));
            return;
        }
        // Clearing here stops damage from an untagged animation being credited to a swing that has
        // already ended.
        SWINGS.remove(player.getUUID()); // a live animation that is no technique clears the last
    }

    /**
     * Returns the player's current swing only if it belongs to the animation that caused the
     * damage; otherwise null.
     */
    @Nullable
    private static Swing swing(ServerPlayer player,
            @Nullable AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        Swing s = SWINGS.get(player.getUUID());
        return s != null && animation != null && s.animation == animation ? s : null;
    }

    /** Scales the outgoing damage of a tagged swing by combo, technique power and art bonuses. */
    static void onDealDamagePre(DealDamageEvent.Pre event) {
        // Only damage dealt by a server-side player is adjusted.
        if (!(event.getEntityPatch().getOriginal() instanceof ServerPlayer player)) {
            return;
        }
        // A knock-down on a foe that some striker is holding aloft is turned into a long stun.
        if (isHeldUp(event.getTarget()) && event.getDamageSource().getStunType() == StunType.KNOCKDOWN) {
            event.getDamageSource().setStunType(StunType.LONG);
        }
        // FistPower applies to untagged blows and to strikes, adding a flat amount and then a
        // multiplier, but never to non-strike technique swings.
        Swing swing = swing(player, event.getDamageSource().getAnimation());
        if (swing == null || swing.strike) {
            FistPower.boost(player).ifPresent(boost -> {
                event.getDamageSource().attachDamageModifier(ValueModifier.adder(boost.extra()));
                event.getDamageSource().attachDamageModifier(ValueModifier.multiplier(boost.factor()));
            });
        }
        if (swing == null) {
            return;
        }
        // The combo is keyed by the target; it only counts if the same attacker hit within
        // COMBO_GAP_TICKS, otherwise this hit starts fresh at zero prior hits. onDealDamagePost
        // repeats this calculation and only then stores the new count, so this step sees the count
        // before the current hit.
        Combo prior = COMBOS.get(event.getTarget().getUUID());
        int priorHits = prior != null && prior.attacker.equals(player.getUUID())
                && player.level().getGameTime() - prior.last <= COMBO_GAP_TICKS ? prior.hits : 0;
        // Worked example: two prior hits give 1 − 0.08 × 2 = 0.84 of the blow.
        float factor = comboFactor(priorHits);
        // Technique power scales only non-strike swings of the swing's art.
        if (!swing.strike) {
            factor *= (float) TechniquePower.factor(player, swing.art);
        }
        // The art bonuses below multiply together with the combo factor, so a Celestial Peak Spear
        // hit at reach on a third prior hit gives 0.76 × 1.2 = 0.912.
        if (swing.art.equals(MartialArts.CELESTIAL_PEAK_SPEAR) && CelestialPeakSpear.reaches(player)
                && CelestialPeakSpear.atReach(player, event.getTarget())) {
            factor *= 1.2F;
        }
        if (swing.art.equals(MartialArts.TRAVELLER_STAFF) && swing.strike && TravellerStaff.thirdOfChain(player)) {
            factor *= THIRD_RESONANCE_FACTOR;
        }
        if (swing.art.equals(MartialArts.SEVEN_STARS_SWORD)) {
            factor *= SevenStarsSword.factorBefore(player, event.getTarget());
        }
        if (swing.art.equals(MartialArts.THUNDER_SABER)) {
            factor *= ThunderSaber.factorBefore(player, event.getTarget());
        }
        if (swing.art.equals(MartialArts.MAJIN_FIST)) {
            factor *= MajinFistArt.factorBefore(player, swing.animation);
        }
        if (swing.art.equals(MartialArts.OVERLORD_SPEAR) && swing.strike && OverlordSpear.ramming(player)) {
            factor *= 1.8F;
        }
        // A net factor of exactly 1 attaches no modifier.
        if (factor != 1.0F) {
            event.getDamageSource().attachDamageModifier(ValueModifier.multiplier(factor));
        }
    }

    /**
     * Damage fraction after the given number of prior combo hits, never below COMBO_FLOOR.
     * Example: 3 prior hits give 1 − 0.24 = 0.76; 8 give 0.36, which the floor raises to 0.40.
     */
    public static float comboFactor(int prior) {
        return Math.max(COMBO_FLOOR, 1.0F - COMBO_DECAY * prior);
    }

    /** Runs the art's on-hit effects, advances the combo and credits the swing once. */
    static void onDealDamagePost(DealDamageEvent.Post event) {
        // Only damage from a player-tagged swing is processed; untagged blows earn nothing here.
        if (!(event.getEntityPatch().getOriginal() instanceof ServerPlayer player)) {
            return;
        }
        AnimationManager.AnimationAccessor<? extends StaticAnimation> animation = event.getDamageSource().getAnimation();
        Swing swing = swing(player, animation);
        if (swing == null) {
            return;
        }
        LivingEntity hit = event.getTarget();
        // On-hit effects below run for non-enemies too; foe is passed along so each art can
        // decide.
        boolean foe = isEnemy(hit, player);
        boolean longFist = swing.art.equals(MartialArts.LONG_FIST);
        boolean sanguine = swing.art.equals(MartialArts.SANGUINE_ART);
        boolean celestialPeakSpear = swing.art.equals(MartialArts.CELESTIAL_PEAK_SPEAR);

        boolean mountainFist = swing.art.equals(MartialArts.MOUNTAIN_SHATTERING_FIST);
        boolean overlordSpear = swing.art.equals(MartialArts.OVERLORD_SPEAR);
        // Exactly one art's on-hit handler runs per hit; any art not matched, including the Azure
        // Cloud Sword itself, falls to the Azure Cloud handler, which also receives the riposte
        // flag.
        if (overlordSpear) {
            OverlordSpear.onHit(player, hit, animation, foe);
        } else if (swing.art.equals(MartialArts.CRESCENT_MOON_HALBERD)) {
            CrescentMoonHalberd.onHit(player, hit, animation, foe);
        } else if (swing.art.equals(MartialArts.RAVEN_ART)) {
            RavenArt.onHit(player, hit, foe);
        } else if (swing.art.equals(MartialArts.TRAVELLER_STAFF)) {
            TravellerStaff.onHit(player, hit, animation);
        } else if (mountainFist) {
            MountainShatteringFist.onHit(player, hit, animation, foe);
        } else if (swing.art.equals(MartialArts.MAJIN_FIST)) {
            MajinFistArt.onHit(player, hit, animation, foe);
        } else if (longFist) {
            LongFist.onHit(player, hit, animation, foe);
        } else if (sanguine) {
            SanguineArt.onHit(player, hit, animation, foe);
        } else if (celestialPeakSpear) {
            CelestialPeakSpear.onHit(player, hit, animation, foe);
        } else if (swing.art.equals(MartialArts.SEVEN_STARS_SWORD)) {
            SevenStarsSword.onHit(player, hit);
        } else if (swing.art.equals(MartialArts.THUNDER_SABER)) {
            ThunderSaber.onHit(player, hit);
        } else {
            AzureCloudSword.onHit(player, hit, animation, swing.riposte);
        }
        // Same prior-hit rule as onDealDamagePre, recomputed here because the stored combo is only
        // updated below.
        long now = player.level().getGameTime();
        Combo prior = COMBOS.get(hit.getUUID());
        int priorHits = prior != null && prior.attacker.equals(player.getUUID())
                && now - prior.last <= COMBO_GAP_TICKS ? prior.hits : 0;
        // A knock-down ends the combo on this foe.
        boolean breaker = longFist ? LongFist.knocksDown(animation)
                : celestialPeakSpear ? CelestialPeakSpear.knocksDown(animation)
                : mountainFist ? MountainShatteringFist.knocksDown(animation)
                : overlordSpear ? OverlordSpear.knocksDown(animation)
                : !sanguine && AzureCloudSword.knocksDown(animation);
        // A knock-down clears the foe's combo instead of extending it. Sanguine swings never count
        // as knock-downs, and arts not named in the chain are judged by the Azure Cloud rule.
        if (breaker) {
            COMBOS.remove(hit.getUUID());
            // The knocked-down hit itself is not counted, so a completed combo needs three earlier
            // hits within the gap.
            if (foe && priorHits >= COMPLETE_COMBO_HITS) {
                MartialProgress.count(player, "sea_of_clouds.combos", 1);
            }
        } else {
            // The combo advances before the foe check, so hits on non-enemies also build and
            // extend it.
            // Combos whose gap has already lapsed count as zero, so they are dropped here.
            COMBOS.values().removeIf(combo -> now - combo.last > COMBO_GAP_TICKS);
            // Any other attacker's combo on this foe is overwritten, so each foe tracks only its
            // latest attacker.
            COMBOS.put(hit.getUUID(), new Combo(player.getUUID(), priorHits + 1, now));
        }
        // Everything below (counters, Qi and mastery) is earned only against enemies.
        if (!foe) {
            return;
        }
        // Resolves the art record that the strike and mastery credits are paid into.
        MartialArts.Art art = MartialArts.art(swing.art);
        // struck is a set of entity ids shared by the three counters below, so each foe is counted
        // at most once per swing even for multi-hit animations.
        if (swing.credit.equals(MartialArts.CLOUD_STEP_SLASH.id())
                && swing.struck.add(hit.getUUID())) {
            MartialProgress.count(player, "patient_blade.dash_hits", 1);
        }
        if ((animation == MurimAnimations.CELESTIAL_PIERCING_DRAGON
                        || animation == MurimAnimations.CELESTIAL_PIERCING_DRAGON_LONG)
                && swing.struck.add(hit.getUUID())) {
            MartialProgress.count(player, "first_line.dragon_hits", 1);
        }
        if ((animation == MurimAnimations.TIGER_STEP_PUNCH
                        || animation == MurimAnimations.TIGER_STEP_PUNCH_LONG)
                && swing.struck.add(hit.getUUID())) {
            MartialProgress.count(player, "first_steps.tiger_hits", 1);
        }
        // A multi-hit swing is credited only once.
        if (swing.credited) {
            return;
        }
        // The flag is set before crediting, so later hits of the same swing skip the credit even
        // when they hit a different foe.
        swing.credited = true;
        // A strike pays Qi and a landed-strike credit; a non-strike adds one point of mastery to
        // the technique recorded as the swing's credit.
        if (swing.strike) {
            QiService.addQi(player, STRIKE_QI);
            MartialProgress.strikeLanded(player, art);
            if (longFist) {
                MartialProgress.count(player, "first_steps.punches", 1);
            }
        } else {
            MartialProgress.addMastery(player, art, swing.credit, 1);
        }
    }

    /**
     * Credits Azure Cloud Sword mastery for a Qi blade that hits an enemy; unlike
     * onDealDamagePost, each call can credit, with no per-swing limit.
     */
    static void qiBladeHit(ServerPlayer owner, LivingEntity hit, ResourceLocation modeTechnique) {
        if (!isEnemy(hit, owner)) {
            return;
        }
        MartialArts.Art art = MartialArts.art(MartialArts.AZURE_CLOUD_SWORD);
        MartialProgress.addMastery(owner, art, modeTechnique, 1);
    }

    /** Lifts the struck foe, reduced by its knockback resistance. */
    static void lift(LivingEntity hit, double launch) {
        // Knockback resistance is clamped so values above 1 give no lift. Example: launch 0.8 at
        // resistance 0.5 lifts 0.4; at resistance 1 the lift is 0.
        double lift = launch * Math.max(0.0D, 1.0D - hit.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        // Lifts of 0.05 or less leave the foe's motion untouched.
        if (lift <= 0.05D) {
            return;
        }
        Vec3 motion = hit.getDeltaMovement();
        // Horizontal motion is cut to 30%, and an existing upward speed larger than the lift is
        // kept.
        hit.setDeltaMovement(motion.x * 0.3D, Math.max(motion.y, lift), motion.z * 0.3D);
        // Both flags make the server push the new velocity to clients.
        hit.hasImpulse = true;
        hit.hurtMarked = true;
    }

    /**
     * Adds Slow Falling at level 0 with no ambient flag and no particles.
     */
    static void slowFall(LivingEntity hit, int duration) {
        hit.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, duration, 0, false, false));
    }

    /** Launches the player upward and remembers the leap so carried foes can follow its height. */
    static void leap(ServerPlayer player, double speed) {
        // Horizontal speed is cut to 20% so the leap goes mostly straight up.
        Vec3 m = player.getDeltaMovement();
        player.setDeltaMovement(m.x * 0.2D, speed, m.z * 0.2D);
        player.hurtMarked = true;
        // The start height and speed are kept so heightAt can predict the rise tick by tick.
        LEAPS.put(player.getUUID(), new Leap(player.level().getGameTime(), player.getY(), speed));
    }

    /** Height gained after the given ticks of a jump at the given speed, with vanilla gravity and drag. */
    public static double riseAfter(double speed, long ticks) {
        // Each tick adds the current speed and then applies 0.08 gravity and 0.98 drag; the loop
        // stops once the speed is no longer positive. Example: speed 0.42 over 2 ticks rises 0.42
        // + 0.3332 = 0.7532.
        double rise = 0.0D;
        double v = speed;
        for (long i = 0L; i < ticks && v > 0.0D; i++) {
            rise += v;
            v = (v - 0.08D) * 0.98D;
        }
        return rise;
    }

    /**
     * Height carried foes should follow: the real player height or the leap's predicted height,
     * whichever is higher.
     */
    private static double heightAt(ServerPlayer player, long now) {
        Leap leap = LEAPS.get(player.getUUID());
        // Without a leap the player's own Y is used.
        if (leap == null) {
            return player.getY();
        }
        // One tick is taken off the elapsed time, so the tick right after the leap still yields
        // the base height.
        return Math.max(player.getY(),
                leap.baseY + riseAfter(leap.speed, Math.max(0L, now - leap.tick - 1L)));
    }

    /** Carries the foe alongside the striker for the given ticks, then holds it up. */
    static void carry(ServerPlayer striker, LivingEntity hit, int ticks, boolean riposte) {
        // The striker itself, riders and mounts are never carried.
        if (hit == striker || hit.isPassenger() || hit.isVehicle()) {
            return;
        }
        // The offset is measured in the horizontal plane only; vertical placement comes from
        // heightAt.
        Vec3 offset = hit.position().subtract(striker.position()).multiply(1.0, 0.0, 1.0);
        double distance = offset.length();
        // A foe standing on the striker gets an offset in the striker's facing direction instead
        // of a zero vector that couldn't be normalized.
        if (distance < 1.0E-3D) {
            offset = Vec3.directionFromRotation(0.0F, striker.getYRot());
        }
        // The carried distance is clamped to between 0.9 and 1.6 blocks. Example: a foe 0.5 blocks
        // away is carried 0.9 away; one 3 blocks away is pulled in to 1.6.
        offset = offset.normalize().scale(Math.max(0.9D, Math.min(1.6D, distance)));
        List<Carried> carried = CARRIED.computeIfAbsent(striker.getUUID(), unused -> new ArrayList<>());
        // Carrying the same foe again replaces its earlier entry rather than adding a second.
        carried.removeIf(entry -> entry.target == hit);
        carried.add(new Carried(hit, offset, striker.level().getGameTime() + ticks, riposte));
    }

    /** Holds the foe in the air beside the striker until the slam or the hover runs out. */
    static void hover(ServerPlayer striker, LivingEntity hit, Vec3 offset, boolean riposte) {
        // Replaces any hover this striker already has; the offset keeps the foe where it was
        // carried.
        HOVERS.put(striker.getUUID(), new Hover(hit, offset, striker.level().getGameTime() + HOVER_TICKS, riposte, false));
        if (striker.connection != null) {
            PacketDistributor.sendToPlayer(striker, new TechniquePayloads.SlamReady(HOVER_TICKS));
        }
        // The striker is frozen in the air with gravity off until endHover turns it back on.
        striker.setNoGravity(true);
        striker.setDeltaMovement(0.0, 0.0, 0.0);
        striker.hurtMarked = true;
        striker.serverLevel().playSound(null, striker.getX(), striker.getY(), striker.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.2F, 1.4F);
    }

    /**
     * The foe this player is holding aloft, or null.
     */
    @Nullable
    public static LivingEntity heldUpBy(Player player) {
        Hover hover = HOVERS.get(player.getUUID());
        return hover == null ? null : hover.target;
    }

    /**
     * Scans every striker's hover, so the cost grows with the number of active hovers.
     */
    public static boolean isHeldUp(LivingEntity entity) {
        for (Hover hover : HOVERS.values()) {
            if (hover.target == entity) {
                return true;
            }
        }
        return false;
    }

    /** Whether the striker is holding a foe aloft and has not begun the slam. */
    public static boolean hovering(Player player) {
        // A hover whose slam has begun no longer counts as hovering.
        Hover hover = HOVERS.get(player.getUUID());
        return hover != null && !hover.slamming;
    }

    /** Begins the slam: the hover is kept only for a short cut window. */
    static boolean startSlam(ServerPlayer striker) {
        // Fails if nothing is held or a slam is already under way, so a slam can start at most
        // once per hover.
        Hover hover = HOVERS.get(striker.getUUID());
        if (hover == null || hover.slamming) {
            return false;
        }

        // A zero-length SlamReady packet goes to the client once the slam begins.
        if (striker.connection != null) {
            PacketDistributor.sendToPlayer(striker, new TechniquePayloads.SlamReady(0));
        }
        // The hover record is replaced with slamming set and a deadline SLAM_CUT_TICKS from now;
        // tickHover keeps holding the foe until then.
        HOVERS.put(striker.getUUID(), new Hover(hover.target, hover.offset,
                striker.level().getGameTime() + SLAM_CUT_TICKS, hover.riposte, true));
        return true;
    }

    /** Ends the hover; when {@code drop} is set the held foe is let go. */
    private static void endHover(ServerPlayer player, boolean drop) {
        // Removing first means a later tickHover finds nothing to hold.
        Hover hover = HOVERS.remove(player.getUUID());
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, new TechniquePayloads.SlamReady(0));
        }
        // The striker regains gravity and gets 30 ticks of Slow Falling plus a 100-tick
        // fall-damage grace.
        player.setNoGravity(false);
        slowFall(player, 30);
        noFallFor(player, 100);
        // A dropped foe loses its momentum; after a riposte it also drifts down slowly.
        if (hover != null && drop && hover.target.isAlive()) {
            hover.target.setDeltaMovement(0.0, 0.0, 0.0);
            hover.target.hurtMarked = true;

            if (hover.riposte) {
                slowFall(hover.target, 30);
            }
        }
    }

    /**
     * Keeps a held foe at its offset each tick, ending the hover once either body dies, they
     * change level or the deadline passes.
     */
    private static void tickHover(ServerPlayer player, long now) {
        Hover hover = HOVERS.get(player.getUUID());
        if (hover == null) {
            return;
        }
        LivingEntity target = hover.target;
        // The deadline tick itself still holds; the hover ends on the tick after.
        if (!player.isAlive() || !target.isAlive() || target.level() != player.level() || now > hover.until) {
            endHover(player, true);
            return;
        }
        // Keep the striker from falling while the foe is held.
        Vec3 motion = player.getDeltaMovement();
        // Only vertical motion is zeroed; horizontal motion of the striker is left alone.
        if (motion.y != 0.0) {
            player.setDeltaMovement(motion.x, 0.0, motion.z);
            player.hurtMarked = true;
        }
        // The foe's place is recomputed from the striker's current position, so it follows any
        // sideways drift.
        hold(target, player.position().add(hover.offset));
    }

    /** Holds the entity at {@code at}, or where it stands if {@code at} would collide. */
    private static void hold(LivingEntity target, Vec3 at) {
        // The target's box is moved to the destination and checked; if it would collide the target
        // stays where it is this tick.
        if (!target.level().noCollision(target, target.getBoundingBox().move(at.subtract(target.position())))) {
            at = target.position();
        }
        // A player target is moved through its connection so its client follows; other entities
        // are moved in place.
        if (target instanceof ServerPlayer targetPlayer) {
            targetPlayer.connection.teleport(at.x, at.y, at.z,
                    targetPlayer.getYRot(), targetPlayer.getXRot());
        } else {
            target.moveTo(at.x, at.y, at.z, target.getYRot(), target.getXRot());
        }
        // Zeroed velocity and reset fall distance keep the held body from falling or taking fall
        // damage when released.
        target.setDeltaMovement(0.0, 0.0, 0.0);
        target.resetFallDistance();
        target.hasImpulse = true;
        target.hurtMarked = true;
    }

    /** Ends the hover without letting go and drives the foe down to the ground. */
    static void slamDown(ServerPlayer player, LivingEntity target) {
        // Slow Falling is removed from the foe so it doesn't slow the slam.
        target.removeEffect(MobEffects.SLOW_FALLING);
        Hover hover = HOVERS.get(player.getUUID());
        // The hover is ended without the usual drop only when it holds this same target.
        if (hover != null && hover.target == target) {
            endHover(player, false);
        }
        // endHover just gave the striker Slow Falling; it is taken off again so the striker drops
        // with the slam.
        player.removeEffect(MobEffects.SLOW_FALLING);
        noFallFor(player, 80);
        List<Slam> slams = SLAMS.computeIfAbsent(player.getUUID(), unused -> new ArrayList<>());
        // Slamming a foe again restarts its slam rather than adding a second entry.
        slams.removeIf(slam -> slam.target == target);
        slams.add(new Slam(target, player.level().getGameTime()));
    }

    /**
     * Scans every striker's slam list.
     */
    public static boolean isSlammed(LivingEntity entity) {
        for (List<Slam> slams : SLAMS.values()) {
            for (Slam slam : slams) {
                if (slam.target == entity) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Moves slammed foes down each tick until they land, then triggers the landing. */
    private static void tickSlams(ServerPlayer player, long now) {
        // A slam ends on landing, on death, on leaving the striker's level, on being mounted, or
        // after SLAM_MAX_TICKS ticks without landing.
        List<Slam> slams = SLAMS.get(player.getUUID());
        if (slams == null) {
            return;
        }
        Iterator<Slam> iterator = slams.iterator();
        while (iterator.hasNext()) {
            Slam slam = iterator.next();
            LivingEntity target = slam.target;
            // Elapsed ticks since slamDown; an entry is dropped once this exceeds SLAM_MAX_TICKS.
            long elapsed = now - slam.since;
            // A slam ended this way never reaches slamLanding.
            if (!target.isAlive() || target.level() != player.level() || elapsed > SLAM_MAX_TICKS
                    || target.isPassenger()) {
                iterator.remove();
                continue;
            }
            // While any slam is active the airborne striker is driven straight down at full slam
            // speed.
            if (!player.onGround()) {
                player.setDeltaMovement(0.0, -SLAM_SPEED, 0.0);
                player.hurtMarked = true;
            }
            Vec3 at = target.position();
            // Resistance lowers the speed to no less than 30%. Example: resistance 0 gives 1.6 per
            // tick; resistance 0.9 gives 1.6 × 0.3 = 0.48.
            double effectiveSpeed = SLAM_SPEED
                    * Math.max(0.3, 1.0 - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            // Land on the first solid block within this tick's fall rather than passing through it.
            BlockHitResult floor = target.level().clip(new ClipContext(
                    at, at.subtract(0, effectiveSpeed + 0.05, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, target));
            // A foe already on the ground counts as landed even if the ray found no block.
            boolean landed = floor.getType() == HitResult.Type.BLOCK || target.onGround();
            // When a block is hit the foe is placed on its surface; otherwise it drops the full
            // speed for this tick.
            Vec3 to = floor.getType() == HitResult.Type.BLOCK
                    ? new Vec3(at.x, floor.getLocation().y, at.z)
                    : at.subtract(0, effectiveSpeed, 0);
            if (target instanceof ServerPlayer targetPlayer) {
                targetPlayer.connection.teleport(to.x, to.y, to.z,
                        targetPlayer.getYRot(), targetPlayer.getXRot());
            } else {
                target.moveTo(to.x, to.y, to.z, target.getYRot(), target.getXRot());
            }
            // A landed foe is stopped; one still falling keeps the downward speed so clients move
            // it smoothly.
            target.setDeltaMovement(0.0, (landed) ? 0.0 : -effectiveSpeed, 0.0);
            target.resetFallDistance();
            target.hasImpulse = true;

            target.hurtMarked = true;
            // The entry is removed before slamLanding is called, so the landing effect runs once
            // per slam.
            if (landed) {
                iterator.remove();
                AzureCloudSword.slamLanding(player, target);
            }
        }
        // The striker's empty list is dropped so keepAloft stops treating it as slamming.
        if (slams.isEmpty()) {
            SLAMS.remove(player.getUUID());
        }
    }

    /**
     * Scans every striker's carry list.
     */
    public static boolean isCarriedUp(LivingEntity target) {
        for (List<Carried> list : CARRIED.values()) {
            for (Carried entry : list) {
                if (entry.target == target) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Keeps carried foes beside the striker; when a carry runs out the foe is held up. */
    private static void tickCarried(ServerPlayer player, long now) {
        // Leaps are forgotten 60 ticks after they began, whether or not anything is carried.
        Leap leap = LEAPS.get(player.getUUID());
        // A leap older than 60 ticks is removed.
        if (leap != null && now - leap.tick > 60L) {
            LEAPS.remove(player.getUUID());
        }
        List<Carried> carried = CARRIED.get(player.getUUID());
        if (carried == null) {
            return;
        }
        Iterator<Carried> iterator = carried.iterator();
        while (iterator.hasNext()) {
            Carried entry = iterator.next();
            LivingEntity target = entry.target;
            // A carry ends on death of either side, a change of level, or once its deadline has
            // passed.
            if (!target.isAlive() || target.level() != player.level() || now > entry.until || !player.isAlive()) {
                iterator.remove();
                // A carry that simply timed out turns into a hover, which replaces any hover the
                // striker already had.
                if (now > entry.until && target.isAlive() && player.isAlive() && target.level() == player.level()) {
                    hover(player, target, entry.offset, entry.riposte);
                    continue;
                }
                // Any other ending lets the foe go in place, slowly if the carry came from a
                // riposte.
                if (target.isAlive()) {
                    target.setDeltaMovement(0.0, 0.0, 0.0);
                    target.hurtMarked = true;

                    if (entry.riposte) {
                        slowFall(target, 30);
                    }
                }
                continue;
            }
            // Follow the striker's leap height; stay put if the spot would collide.
            Vec3 head = new Vec3(player.getX(), heightAt(player, now), player.getZ()).add(entry.offset);
            AABB box = target.getBoundingBox().move(head.subtract(target.position()));
            // If the spot beside the striker would collide, the foe stays where it is for this
            // tick.
            Vec3 displace = target.level().noCollision(target, box) ? head : target.position();
            if (target instanceof ServerPlayer targetPlayer) {
                targetPlayer.connection.teleport(
                        displace.x, displace.y, displace.z,
                        targetPlayer.getYRot(), targetPlayer.getXRot());
            } else {
                target.moveTo(displace.x, displace.y, displace.z, target.getYRot(), target.getXRot());
            }
            // The foe inherits only the striker's upward speed; falling speed is clamped to 0.
            target.setDeltaMovement(0.0, Math.max(0.0, player.getDeltaMovement().y), 0.0);
            target.resetFallDistance();
            target.hasImpulse = true;
            target.hurtMarked = true;
        }
        if (carried.isEmpty()) {
            CARRIED.remove(player.getUUID());
        }
    }

    /**
     * Queues an action to run on or after the given number of ticks; a zero or negative delay runs
     * it on the next player tick.
     */
    static void later(ServerPlayer player, int ticks, Runnable action) {
        SCHEDULED.computeIfAbsent(player.getUUID(), unused -> new ArrayList<>())
                .add(new Scheduled(player.level().getGameTime() + ticks, action));
    }

    /**
     * Each call replaces the deadline, so a shorter grace can cut an earlier, longer one short.
     */
    static void noFallFor(ServerPlayer player, int ticks) {
        NO_FALL.put(player.getUUID(), player.level().getGameTime() + ticks);
        player.resetFallDistance();
    }

    /** Stops the server from treating airborne players in these moves as flying. */
    private static void keepAloft(ServerPlayer player) {
        // The player's own counter is reset only while it has a leap, hover or slam entry; every
        // body it carries, holds or slams is reset too.
        UUID id = player.getUUID();
        if (LEAPS.containsKey(id) || HOVERS.containsKey(id) || SLAMS.containsKey(id)) {
            aloft(player);
        }
        List<Carried> carried = CARRIED.get(id);
        if (carried != null) {
            for (Carried entry : carried) {
                aloft(entry.target);
            }
        }
        Hover hover = HOVERS.get(id);
        if (hover != null) {
            aloft(hover.target);
        }
        List<Slam> slams = SLAMS.get(id);
        if (slams != null) {
            for (Slam slam : slams) {
                aloft(slam.target);
            }
        }
    }

    /**
     * Resets the server's above-ground tick counter for a connected player; non-players are
     * ignored.
     */
    private static void aloft(LivingEntity body) {
        if (body instanceof ServerPlayer other && other.connection != null) {
            other.connection.aboveGroundTickCount = 0;
        }
    }

    /**
     * Must run once per player per server tick; the order is no-fall, carries, hover, slams,
     * airborne counters, art ticks, then delayed actions.
     */
    public static void onPlayerTick(ServerPlayer player) {
        long now = player.level().getGameTime();
        // Within the grace window fall distance is reset every tick; the window is dropped the
        // first tick after it ends.
        Long safe = NO_FALL.get(player.getUUID());
        if (safe != null) {
            if (now > safe) {
                NO_FALL.remove(player.getUUID());
            } else {
                player.resetFallDistance();
            }
        }
        // Carries go before hovers, so a carry that times out this tick is already held by
        // tickHover on the same tick.
        tickCarried(player, now);
        tickHover(player, now);
        tickSlams(player, now);
        // Runs after the movement steps so counters are reset for bodies moved this tick.
        keepAloft(player);
        AzureCloudSword.tickAim(player, now);
        TravellerStaff.tick(player);
        MountainShatteringFist.tick(player);
        OverlordSpear.tick(player);
        CrescentMoonHalberd.tick(player);
        RavenArt.tick(player);
        MajinFistArt.tick(player);
        SevenStarsSword.tick(player);
        ThunderSaber.tick(player);
        GoldenBell.tick(player);
        SanguineArt.tick(player);
        BloodIceberg.tick(player);
        List<Scheduled> scheduled = SCHEDULED.get(player.getUUID());
        if (scheduled == null) {
            return;
        }
        // Due actions are gathered and removed first and only run afterwards, so an action that
        // queues another with later doesn't change the list during iteration.
        List<Runnable> due = new ArrayList<>();
        Iterator<Scheduled> iterator = scheduled.iterator();
        while (iterator.hasNext()) {
            Scheduled entry = iterator.next();
            if (entry.at <= now) {
                due.add(entry.action);
                iterator.remove();
            }
        }
        if (scheduled.isEmpty()) {
            SCHEDULED.remove(player.getUUID());
        }
        // Actions that fall due while the player is dead are dropped, not kept for later.
        if (player.isAlive()) {
            due.forEach(Runnable::run);
        }
    }

    /**
     * Registers every listener once on the NeoForge bus and the EpicFight hooks; calling it twice
     * would register each listener twice.
     */
    public static void registerHooks() {
        // Falls inside a player's no-fall window are cancelled outright.
        NeoForge.EVENT_BUS.addListener((LivingFallEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                Long safe = NO_FALL.get(player.getUUID());
                if (safe != null && player.level().getGameTime() <= safe) {
                    event.setCanceled(true);
                }
            }
        });
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                BloodIceberg.collapse(player);
            }
        });
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> BloodIceberg.collapseTick(event.getServer()));
        // Blocks inside a Blood Iceberg arena cannot be broken.
        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent event) -> {
            if (event.getLevel() instanceof Level level && BloodIceberg.inArena(level, event.getPos())) {
                event.setCanceled(true);
            }
        });
        // Bucket use is blocked when the block next to the clicked face lies in an arena; a
        // missing face is treated as the top.
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock event) -> {
            if (event.getItemStack().getItem() instanceof BucketItem && BloodIceberg.inArena(event.getLevel(),
                    event.getPos().relative(event.getFace() == null ? Direction.UP : event.getFace()))) {
                event.setCanceled(true);
            }
        });
        NeoForge.EVENT_BUS.addListener(AzureCloudSword::onDetonate);
        NeoForge.EVENT_BUS.addListener(ThunderSaber::onDamage);
        // HIGHEST priority lets these handlers run before listeners at normal priority.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ThunderSaber::onKnockBack);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ThunderSaberMoves::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ThunderSaberMoves::onKnockBack);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ThunderSaberMoves::onProjectileImpact);
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> ThunderSaber.serverTick(event.getServer()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.StartTracking event) -> {
            if (event.getEntity() instanceof ServerPlayer watcher) {
                ThunderSaber.startTracking(event.getTarget(), watcher);
            }
        });
        NeoForge.EVENT_BUS.addListener(SevenStarsSword::onDamage);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, GoldenBell::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, GoldenBell::onKnockBack);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, GoldenBell::onProjectileImpact);
        NeoForge.EVENT_BUS.addListener(GoldenBell::onAttack);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.StartTracking event) -> {
            if (event.getEntity() instanceof ServerPlayer watcher) {
                GoldenBell.startTracking(event.getTarget(), watcher);
            }
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, SevenStarsMoves::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, SevenStarsMoves::onKnockBack);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, SevenStarsMoves::onProjectileImpact);
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> SevenStarsSword.serverTick(event.getServer()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.StartTracking event) -> {
            if (event.getEntity() instanceof ServerPlayer watcher) {
                SevenStarsSword.startTracking(event.getTarget(), watcher);
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.StartTracking event) -> {
            if (event.getEntity() instanceof ServerPlayer watcher) {
                TravellerStaff.startTracking(event.getTarget(), watcher);
            }
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, TravellerStaff::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, TravellerStaff::onKnockBack);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, TravellerStaff::onProjectileImpact);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, SanguineArt::defend);
        NeoForge.EVENT_BUS.addListener((CombatModeChangedEvent event) -> {
            if (!event.enabled()) {
                SanguineArt.leftCombat(event.getEntity().getUUID());
            }
        });
        // The three EpicFight hooks feed onAnimationBegin, onDealDamagePre and onDealDamagePost
        // for server players, each registered under its own id at priority 100.
        EpicFightEventHooks.Animation.BEGIN.registerEvent((AnimationBeginEvent event) -> {
            if (event.getEntityPatch().getOriginal() instanceof ServerPlayer player) {
                onAnimationBegin(player, event.getAnimation());
            }
        }, "peldevex:martial_swing", 100);
        EpicFightEventHooks.Entity.DELIVER_DAMAGE_PRE.registerEvent(MartialCombat::onDealDamagePre,
                "peldevex:martial_combo", 100);
        EpicFightEventHooks.Entity.DELIVER_DAMAGE_POST.registerEvent(MartialCombat::onDealDamagePost,
                "peldevex:martial_hit", 100);
    }

    /**
     * Clears everything this class and the arts keep for one player, first ending any held drum or
     * rampart without discharge. Combos are keyed by foe and are not cleared here.
     */
    public static void forget(ServerPlayer player) {
        // A drum or spin held at death ends without a discharge, so its held cooldown starts.
        ThunderSaberMoves.endDrum(player, false);
        // Ends any rampart the staff holds, without discharge.
        TravellerStaff.endRampart(player, false);
        UUID id = player.getUUID();
        // Gravity is restored only if a hover was actually active.
        if (HOVERS.remove(id) != null) {
            player.setNoGravity(false);
        }
        RIPOSTES.remove(id);
        PENDING.remove(id);
        SWINGS.remove(id);
        SCHEDULED.remove(id);
        SECOND_STEP.remove(id);
        NO_FALL.remove(id);
        GUARD_BROKEN.remove(id);
        CARRIED.remove(id);
        LEAPS.remove(id);
        SLAMS.remove(id);
        AzureCloudSword.forgetAim(id);
        LongFist.forget(id);
        SanguineArt.forget(id);
        TravellerStaff.forget(id);
        MountainShatteringFist.forget(id);
        OverlordSpear.forget(id);
        CrescentMoonHalberd.forget(id);
        RavenArt.forget(id);
        MajinFistArt.forget(id);
        SevenStarsSword.forget(id);
        ThunderSaber.forget(id);
        GoldenBell.forget(id);
    }

    /**
     * Empties every map in this class, including COMBOS and HOVERS, and resets each art and the
     * Blood Iceberg state.
     */
    public static void clearForTests() {
        RIPOSTES.clear();
        GUARD_BROKEN.clear();
        PENDING.clear();
        SWINGS.clear();
        COMBOS.clear();
        SCHEDULED.clear();
        SECOND_STEP.clear();
        NO_FALL.clear();
        CARRIED.clear();
        LEAPS.clear();
        SLAMS.clear();
        HOVERS.clear();
        AzureCloudSword.forgetAim(null);
        LongFist.forget(null);
        SanguineArt.forget(null);
        BloodIceberg.forget(null);
        TravellerStaff.forget(null);
        MountainShatteringFist.forget(null);
        OverlordSpear.forget(null);
        CrescentMoonHalberd.forget(null);
        RavenArt.forget(null);
        MajinFistArt.forget(null);
        SevenStarsSword.forget(null);
        ThunderSaber.forget(null);
        GoldenBell.forget(null);
    }

    /**
     * Open riposte against the parried attacker, opened at the given game tick.
     */
    public record Riposte(UUID attacker, long tick) {}

    /**
     * The swing whose animation is in flight; it is mutable only through its struck set and
     * credited flag.
     */
    private static final class Swing {
        final AnimationManager.AnimationAccessor<? extends StaticAnimation> animation;
        /** The art this swing pays for. */
        final ResourceLocation art;
        /**
         * Technique id credited for mastery, and compared with the Cloud Step Slash id for the
         * dash-hit counter.
         */
        final ResourceLocation credit;
        /**
         * True for strikes: they earn STRIKE_QI and a landed strike, get FistPower, and skip
         * technique power.
         */
        final boolean strike;
        /**
         * Passed to the Azure Cloud Sword on-hit handler.
         */
        final boolean riposte;
        /**
         * Ids of foes already counted by this swing's per-hit counters.
         */
        final Set<UUID> struck = new HashSet<>();
        /**
         * Set on the first credited hit so a multi-hit swing pays out once.
         */
        boolean credited;

        Swing(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, ResourceLocation art,
                ResourceLocation credit, boolean strike, boolean riposte) {
            this.animation = animation;
            this.art = art;
            this.credit = credit;
            this.strike = strike;
            this.riposte = riposte;
        }
    }

    /**
     * Consecutive hits on one foe: the attacker, the hit count so far and the game tick of the
     * last hit.
     */
    private record Combo(UUID attacker, int hits, long last) {}

    /**
     * An action and the absolute game tick from which it may run.
     */
    private record Scheduled(long at, Runnable action) {}

    /**
     * A carried foe, its horizontal offset from the striker, the absolute tick the carry ends, and
     * whether it came from a riposte.
     */
    private record Carried(LivingEntity target, Vec3 offset, long until, boolean riposte) {}

    /**
     * Game tick, starting Y and launch speed of a leap, used by heightAt.
     */
    private record Leap(long tick, double baseY, double speed) {}

    /**
     * A held foe, its offset from the striker, the absolute end tick, the riposte flag, and
     * whether the slam has begun.
     */
    private record Hover(LivingEntity target, Vec3 offset, long until, boolean riposte, boolean slamming) {}

    /**
     * A slammed foe and the game tick its slam began.
     */
    private record Slam(LivingEntity target, long since) {}
}
