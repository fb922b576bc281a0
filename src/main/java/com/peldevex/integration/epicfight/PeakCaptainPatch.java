/*
 * Gives the Peak Captain Epic Fight humanoid combat, with the moves chosen by the entity's phase.
 * Whenever the AI asks for a moveset, getHoldingItemWeaponMotionBuilder returns a four-series
 * spear moveset only while the phase is ART and the main hand holds a spear; otherwise it returns
 * the inherited one. In RETREAT, setAIAsInfantry removes the attack and chase goals right after
 * building them, so the captain stops fighting. takeUpTheArt clears those goals and rebuilds them,
 * so the goals follow the phase current at that call.
 */
package com.peldevex.integration.epicfight;

import com.peldevex.mob.PeakCaptainEntity;

import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;

/** Epic Fight binding for the Peak Captain: phase-gated melee AI, with a spear moveset in the ART phase. */
public class PeakCaptainPatch extends HumanoidMobPatch<PeakCaptainEntity> {
    public PeakCaptainPatch(PeakCaptainEntity entity) { super(entity, Factions.NEUTRAL); }

    /**
     * Each series built here is interruptible and non-looping; only weight and cooldown differ
     * between series.
     */
    private static yesman.epicfight.world.entity.ai.goal.CombatBehaviors.BehaviorSeries.Builder<HumanoidMobPatch<?>> series(float weight, int cooldown) {
        return yesman.epicfight.world.entity.ai.goal.CombatBehaviors.BehaviorSeries.builder().weight(weight).cooldown(cooldown).canBeInterrupted(true).looping(false);
    }

    /**
     * A behaviour from this helper can start only when the target is within eye height and its
     * distance lies in [min, max].
     */
    private static yesman.epicfight.world.entity.ai.goal.CombatBehaviors.Behavior.Builder<HumanoidMobPatch<?>> move(
            yesman.epicfight.api.animation.AnimationManager.AnimationAccessor<? extends yesman.epicfight.api.animation.types.AttackAnimation> animation,
            double min,
            double max) {
        return yesman.epicfight.world.entity.ai.goal.CombatBehaviors.Behavior.builder().animationBehavior(animation).withinEyeHeight().withinDistance(min, max);
    }

    /**
     * A fresh builder is made on each call. The first series chains three two-handed thrusts whose
     * last reach stretches to 3.2. Each of the other series holds a single art with its own
     * distance band and a longer cooldown. At 6 blocks only the piercing dragon band (4 to 8)
     * contains the distance. At 1 block the combo and the thousand sweep both qualify, and weights
     * 10 and 7 decide between them.
     */
    static yesman.epicfight.world.entity.ai.goal.CombatBehaviors.Builder<HumanoidMobPatch<?>> celestialPeakSpear() {
        return yesman.epicfight.world.entity.ai.goal.CombatBehaviors.builder()
                .newBehaviorSeries(series(10.0F, 0)
                        .nextBehavior(move(yesman.epicfight.gameasset.Animations.BIPED_MOB_SPEAR_TWOHAND1, 0.0, 3.0))
                        .nextBehavior(move(yesman.epicfight.gameasset.Animations.BIPED_MOB_SPEAR_TWOHAND2, 0.0, 3.0))
                        .nextBehavior(move(yesman.epicfight.gameasset.Animations.BIPED_MOB_SPEAR_TWOHAND3, 0.0, 3.2)))
                .newBehaviorSeries(series(8.0F, 120)
                        .nextBehavior(move(com.peldevex.integration.epicfight.MurimAnimations.CELESTIAL_PLUM_BLOSSOM, 2.0, 4.0)))
                .newBehaviorSeries(series(9.0F, 140)
                        .nextBehavior(move(com.peldevex.integration.epicfight.MurimAnimations.CELESTIAL_PIERCING_DRAGON, 4.0, 8.0)))
                .newBehaviorSeries(series(7.0F, 160)
                        .nextBehavior(move(com.peldevex.integration.epicfight.MurimAnimations.CELESTIAL_THOUSAND_SWEEP, 0.0, 2.6)));
    }

    @Override protected yesman.epicfight.world.entity.ai.goal.CombatBehaviors.Builder<HumanoidMobPatch<?>> getHoldingItemWeaponMotionBuilder() {
        // Both tests must pass. A spear held outside ART, or ART with any other weapon, falls
        // through to the inherited moveset.
        if (this.original.phase() == PeakCaptainEntity.Phase.ART && yesman.epicfight.world.capabilities.EpicFightCapabilities.getItemStackCapability(this.original.getMainHandItem()).getWeaponCategory() == yesman.epicfight.world.capabilities.item.CapabilityItem.WeaponCategories.SPEAR) {
            return celestialPeakSpear();
        }
        return super.getHoldingItemWeaponMotionBuilder();
    }

    @Override public void setAIAsInfantry(boolean holdingRangedWeapon) {
        super.setAIAsInfantry(holdingRangedWeapon);
        // This must run after super: the check removes goals the super call has just added, and
        // reversed order would leave them in place.
        if (this.original.phase() == PeakCaptainEntity.Phase.RETREAT) holdBack();
    }

    /** Stops any running attack or chase goals and removes them from the goal selector. */
    public void holdBack() {
        var goals = ((PeakCaptainEntity) original).goalSelector;
        java.util.function.Predicate<net.minecraft.world.entity.ai.goal.Goal> attack = g -> g instanceof yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal
                || g instanceof yesman.epicfight.world.entity.ai.goal.TargetChasingGoal;
        // The list is snapshotted with toList, and running matches are stopped explicitly before
        // the same predicate removes every matching goal, running or not.
        goals.getAvailableGoals().stream().filter(w -> w.isRunning() && attack.test(w.getGoal()))
                .toList().forEach(net.minecraft.world.entity.ai.goal.WrappedGoal::stop);
        goals.removeAllGoals(attack);
    }

    /** Clears the current melee goals, then rebuilds the infantry AI. */
    public void takeUpTheArt() {
        // Old attack and chase goals are cleared first and then rebuilt for the current phase. In
        // RETREAT the override strips them again, so this call leaves the captain passive.
        holdBack();
        setAIAsInfantry(false);
    }

    /**
     * These are plain biped animations for every living motion, with no phase-specific idle or
     * walk.
     */
    @Override public void initAnimator(yesman.epicfight.api.animation.Animator animator) {
        super.initAnimator(animator);
        animator.addLivingAnimation(yesman.epicfight.api.animation.LivingMotions.IDLE, yesman.epicfight.gameasset.Animations.BIPED_IDLE);
        animator.addLivingAnimation(yesman.epicfight.api.animation.LivingMotions.WALK, yesman.epicfight.gameasset.Animations.BIPED_WALK);
        animator.addLivingAnimation(yesman.epicfight.api.animation.LivingMotions.CHASE, yesman.epicfight.gameasset.Animations.BIPED_RUN);
        animator.addLivingAnimation(yesman.epicfight.api.animation.LivingMotions.FALL, yesman.epicfight.gameasset.Animations.BIPED_FALL);
        animator.addLivingAnimation(yesman.epicfight.api.animation.LivingMotions.MOUNT, yesman.epicfight.gameasset.Animations.BIPED_MOUNT);
        animator.addLivingAnimation(yesman.epicfight.api.animation.LivingMotions.DEATH, yesman.epicfight.gameasset.Animations.BIPED_DEATH);
    }

    /**
     * Motion updates use the shared aggressive-mob logic, passing the flag through unchanged.
     */
    public void updateMotion(boolean considerInaction) { this.commonAggressiveMobUpdateMotion(considerInaction); }
}
