/*
 * Gives the Crab King its Epic Fight combat behavior: setWeaponMotions installs the pincers
 * pattern and the idle and walk living motions under the bare-hand FIST category, and initAnimator
 * binds the same clips plus stock fall and death animations. The pattern is built from the series
 * and move helpers, and every entry is gated through hidden, which reads the entity's isHidden, so
 * the visible moves and the hidden grab never qualify at the same time. updateMotion hands motion
 * updates to the shared aggressive-mob logic.
 */
package com.peldevex.integration.epicfight;

import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;
import com.peldevex.mob.CrabKingEntity;

import java.util.Set;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

/**
 * The Crab King's combat brain: one "pincers" pattern of weighted moves.
 */
public class CrabKingPatch extends HumanoidMobPatch<CrabKingEntity> {

    /**
     * Wraps a CrabKingEntity and places it in the NEUTRAL faction.
     */
    public CrabKingPatch(CrabKingEntity entity) {
        super(entity, Factions.NEUTRAL);
    }

    /**
     * Starts a one-move series with the given selection weight and cooldown; it cannot be
     * interrupted once started and does not loop, so each pick plays its single behavior once.
     */
    private static CombatBehaviors.BehaviorSeries.Builder<HumanoidMobPatch<?>> series(float weight, int cooldown) {
        return CombatBehaviors.BehaviorSeries.builder()
                .weight(weight)
                .cooldown(cooldown)
                .canBeInterrupted(false)
                .looping(false);
    }

    /**
     * Standard melee entry: fires only when the target is within eye height and between the near
     * and far distances, and never while the King is hidden.
     */
    private static CombatBehaviors.Behavior.Builder<HumanoidMobPatch<?>> move(
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, double near, double far) {
        return seen(CombatBehaviors.Behavior.builder()
                .animationBehavior(animation)
                .withinEyeHeight()
                .withinDistance(near, far));
    }

    /**
     * A behavior that may only fire while the King is not hidden.
     */
    private static CombatBehaviors.Behavior.Builder<HumanoidMobPatch<?>> seen(
            CombatBehaviors.Behavior.Builder<HumanoidMobPatch<?>> behavior) {
        // Adds a custom predicate that rejects the behavior whenever hidden returns true for the
        // patch.
        return behavior.custom(patch -> !hidden(patch));
    }

    /**
     * Whether the patched entity is a Crab King that is currently hidden.
     */
    private static boolean hidden(HumanoidMobPatch<?> patch) {
        // The pattern-matching instanceof makes any other entity type count as not hidden, so
        // seen-gated moves stay open for it.
        return patch.getOriginal() instanceof CrabKingEntity king && king.isHidden();
    }

    /** The one pattern it cycles. */
    private static CombatBehaviors.Builder<HumanoidMobPatch<?>> pincers() {
        // Eight single-move series. With a visible King and a target 3.0 away at eye height, SWEEP
        // (0 to 5), SNAP (2 to 5.8), SLAM (0 to 4.8), GRAB (1.5 to 5) and MIST (0 to 12) qualify,
        // while BURROW needs at least 4 and WATER_BALL at least 6. BURROW, MIST and WATER_BALL
        // skip the eye-height check.
        return CombatBehaviors.builder()
                // room-clearer
                .newBehaviorSeries(series(10f, 30)
                        .nextBehavior(move(CrabKingAnimations.SWEEP, 0.0, 5.0)))
                // heavy single, long stagger
                .newBehaviorSeries(series(7f, 50)
                        .nextBehavior(move(CrabKingAnimations.SNAP, 2.0, 5.8)))
                // the close-range knockdown
                .newBehaviorSeries(series(6f, 160)
                        .nextBehavior(move(CrabKingAnimations.SLAM, 0.0, 4.8)))
                // reaching grab
                .newBehaviorSeries(series(6f, 220)
                        .nextBehavior(move(CrabKingAnimations.GRAB, 1.5, 5.0)))
                // dive and erupt: only from a distance, and not while hidden
                .newBehaviorSeries(series(8f, 300)
                        .nextBehavior(seen(CombatBehaviors.Behavior.builder()
                                .animationBehavior(CrabKingAnimations.BURROW)
                                .withinDistance(4.0, 14.0))))
                // the view-break
                .newBehaviorSeries(series(5f, 500)
                        .nextBehavior(seen(CombatBehaviors.Behavior.builder()
                                .animationBehavior(CrabKingAnimations.MIST)
                                .withinDistance(0.0, 12.0))))
                // the projectile, from range
                .newBehaviorSeries(series(6f, 260)
                        .nextBehavior(seen(CombatBehaviors.Behavior.builder()
                                .animationBehavior(CrabKingAnimations.WATER_BALL)
                                .withinDistance(6.0, 18.0))))
                // while hidden every other move is gated off, so the grab is
                // the only one left
                .newBehaviorSeries(series(100f, 0)
                        .nextBehavior(CombatBehaviors.Behavior.builder()
                                .animationBehavior(CrabKingAnimations.GRAB)
                                .withinEyeHeight()
                                .withinDistance(1.5, 5.0)
                                .custom(CrabKingPatch::hidden)));
    }

    @Override
    protected void setWeaponMotions() {
        // The parent's defaults are set first, so the FIST entries below replace anything it put
        // under that key.
        super.setWeaponMotions();

        // the King fights bare-handed, so its moves live under FIST.
        this.weaponAttackMotions.put(CapabilityItem.WeaponCategories.FIST,
                ImmutableMap.of(CapabilityItem.Styles.COMMON, pincers()));
        // Idle, walk and chase clips for the same category; chasing reuses the walk clip.
        this.weaponLivingMotions.put(CapabilityItem.WeaponCategories.FIST,
                ImmutableMap.of(CapabilityItem.Styles.COMMON, Set.of(
                        Pair.of(LivingMotions.IDLE, CrabKingAnimations.IDLE),
                        Pair.of(LivingMotions.WALK, CrabKingAnimations.WALK),
                        Pair.of(LivingMotions.CHASE, CrabKingAnimations.WALK))));
    }

    @Override
    public void initAnimator(Animator animator) {
        // Parent setup runs first, then these bindings; FALL and DEATH use the stock biped clips
        // because CrabKingAnimations defines no fall or death clip.
        super.initAnimator(animator);
        animator.addLivingAnimation(LivingMotions.IDLE, CrabKingAnimations.IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, CrabKingAnimations.WALK);
        animator.addLivingAnimation(LivingMotions.CHASE, CrabKingAnimations.WALK);
        animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_FALL);
        animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
    }

    public void updateMotion(boolean considerInaction) {
        // Delegates to the parent's shared aggressive-mob motion update, passing the inaction flag
        // through unchanged.
        this.commonAggressiveMobUpdateMotion(considerInaction);
    }
}
