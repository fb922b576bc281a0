/*
 * Epic Fight mob patch that makes a TigerEntity fight with animations. The constructor puts it in
 * the neutral faction. initAI adds two goals: one picks from five weighted, cooldown-limited
 * attack series, and one chases the target. initAnimator links idle, walk and death motions to
 * tiger animations, and getHitAnimation maps stun types to a hurt animation. The nested Behaviors
 * holder is initialised by Java on first access, so the attack table and its TigerEpicFight
 * animation references are built the first time initAI runs, not when this class loads.
 */
package com.peldevex.integration.epicfight;

import com.peldevex.mob.TigerEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.damagesource.StunType;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;
import yesman.epicfight.world.entity.ai.goal.TargetChasingGoal;

public final class TigerPatch extends MobPatch<TigerEntity> {

    /**
     * The pounce window starts above the longest melee reach, which is 3.0 for MAUL, so pouncing
     * covers targets further out than any claw or bite.
     */
    static final double POUNCE_MIN = 3.5;
    static final double POUNCE_MAX = 7.0;
    /**
     * Cooldown of the pounce series only. Each melee series passes its own cooldown inline.
     */
    static final int POUNCE_COOLDOWN = 160;

    public TigerPatch(TigerEntity original) {
        super(original, Factions.NEUTRAL);
    }

    /**
     * Each series built here is interruptible and non-looping, and differs only in weight and
     * cooldown.
     */
    private static CombatBehaviors.BehaviorSeries.Builder<TigerPatch> series(float weight, int cooldown) {
        return CombatBehaviors.BehaviorSeries.builder()
                .weight(weight)
                .canBeInterrupted(true)
                .looping(false)
                .cooldown(cooldown);
    }

    /**
     * A single attack that is only eligible when the target is within eye height and the distance
     * lies between min and max.
     */
    private static CombatBehaviors.Behavior.Builder<TigerPatch> attack(
            AnimationManager.AnimationAccessor<AttackAnimation> animation, double min, double max) {
        return CombatBehaviors.Behavior.builder()
                .animationBehavior(animation)
                .withinEyeHeight()
                .withinDistance(min, max);
    }

    /**
     * Weights are relative: 40, 30, 15, 8 and 30. The rarer, heavier attacks also have longer
     * cooldowns, from 15 for SWIPE up to 140 for MAUL. The pounce has no eye-height check; instead
     * it needs a live target in line of sight.
     */
    private static final class Behaviors {
        static final CombatBehaviors.Builder<TigerPatch> TIGER = CombatBehaviors.builder()
                .newBehaviorSeries(series(40.0F, 15)
                        .nextBehavior(attack(TigerEpicFight.SWIPE, 0.0, 2.8)))
                .newBehaviorSeries(series(30.0F, 20)
                        .nextBehavior(attack(TigerEpicFight.BITE, 0.0, 2.6)))
                .newBehaviorSeries(series(15.0F, 60)
                        .nextBehavior(attack(TigerEpicFight.DOUBLE_SWIPE, 0.0, 2.8)))
                .newBehaviorSeries(series(8.0F, 140)
                        .nextBehavior(attack(TigerEpicFight.MAUL, 0.0, 3.0)))
                .newBehaviorSeries(series(30.0F, POUNCE_COOLDOWN)
                        .nextBehavior(CombatBehaviors.Behavior.builder()
                                .animationBehavior(TigerEpicFight.POUNCE_ATTACK)
                                .withinDistance(POUNCE_MIN, POUNCE_MAX)
                                .custom(patch -> patch.getTarget() != null
                                        && patch.getOriginal().hasLineOfSight(patch.getTarget()))));
    }

    @Override
    protected void initAI() {
        super.initAI();
        // The attack goal at priority 0 outranks chasing at priority 1. Each patch builds its own
        // behaviour instance from the shared builder. The chase runs at speed modifier 1.25.
        this.original.goalSelector.addGoal(0, new AnimatedAttackGoal<>(this, Behaviors.TIGER.build(this)));
        this.original.goalSelector.addGoal(1, new TargetChasingGoal(this, this.original, 1.25D, false));
    }

    @Override
    public void initAnimator(Animator animator) {
        super.initAnimator(animator);
        animator.addLivingAnimation(LivingMotions.IDLE, TigerEpicFight.IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, TigerEpicFight.WALK);
        animator.addLivingAnimation(LivingMotions.DEATH, TigerEpicFight.DEATH);
    }

    public void updateMotion(boolean considerInaction) {
        // Delegates to the library's standard mob motion update.
        super.commonMobUpdateMotion(considerInaction);
    }

    @Override
    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getHitAnimation(StunType stunType) {
        return switch (stunType) {
            // These five stun types all play the same hurt animation. Any other type returns null,
            // so no hit animation is chosen here.
            case SHORT, LONG, HOLD, KNOCKDOWN, NEUTRALIZE -> TigerEpicFight.HURT;
            default -> null;
        };
    }
}
