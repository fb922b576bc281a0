/*
 * Drives the Armored Crab under Epic Fight. initAI adds an attack goal built from two weighted
 * claw-swipe series and a chase goal. initAnimator wires the crab's idle, walk and death
 * animations. getHitAnimation maps the handled stun types to a single hurt animation. The swipe
 * animations and colliders come from ArmoredCrabEpicFight, whose accessors must already be
 * assigned when the behaviors are first used.
 */
package com.peldevex.integration.epicfight;

import com.peldevex.mob.ArmoredCrabEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.damagesource.StunType;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;
import yesman.epicfight.world.entity.ai.goal.TargetChasingGoal;

public final class ArmoredCrabPatch extends MobPatch<ArmoredCrabEntity> {
    public ArmoredCrabPatch(ArmoredCrabEntity original) {
        super(original, Factions.NEUTRAL);
    }

    /**
     * Behaviors is a nested class, so its static CRAB field initializes on first access from
     * initAI. That reads the ATTACK_RIGHT and ATTACK_LEFT accessors only at that point, not when
     * the patch class loads.
     */
    private static final class Behaviors {
        // Right and left claw swipes, each on its own cooldown.
        static final CombatBehaviors.Builder<ArmoredCrabPatch> CRAB = CombatBehaviors.builder()
                .newBehaviorSeries(CombatBehaviors.BehaviorSeries.builder()
                        .weight(60.0F).canBeInterrupted(true).looping(false).cooldown(20)
                        .nextBehavior(CombatBehaviors.Behavior.builder()
                                .animationBehavior(ArmoredCrabEpicFight.ATTACK_RIGHT)
                                .withinEyeHeight().withinDistance(0.0D, 1.8D)))
                .newBehaviorSeries(CombatBehaviors.BehaviorSeries.builder()
                        .weight(40.0F).canBeInterrupted(true).looping(false).cooldown(15)
                        .nextBehavior(CombatBehaviors.Behavior.builder()
                                .animationBehavior(ArmoredCrabEpicFight.ATTACK_LEFT)
                                .withinEyeHeight().withinDistance(0.0D, 1.8D)));
    }

    @Override
    protected void initAI() {
        super.initAI();
        // The attack goal takes priority 0 and the chase goal 1, so the attack is checked ahead of
        // the chase. build(this) creates a separate behavior instance for each patch.
        this.original.goalSelector.addGoal(0, new AnimatedAttackGoal(this, Behaviors.CRAB.build(this)));
        this.original.goalSelector.addGoal(1, new TargetChasingGoal(this, this.original, 1.0D, false));
    }

    @Override
    public void initAnimator(Animator animator) {
        super.initAnimator(animator);
        animator.addLivingAnimation(LivingMotions.IDLE, ArmoredCrabEpicFight.IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, ArmoredCrabEpicFight.WALK);
        animator.addLivingAnimation(LivingMotions.DEATH, ArmoredCrabEpicFight.DEATH);
    }

    public void updateMotion(boolean considerInaction) {
        // The crab uses the plain mob motion update, not an aggressive variant.
        super.commonMobUpdateMotion(considerInaction);
    }

    @Override
    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getHitAnimation(StunType stunType) {
        // SHORT, LONG, HOLD, KNOCKDOWN and NEUTRALIZE all map to the one HURT animation; any other
        // stun type returns null.
        return switch (stunType) {
            case SHORT, LONG, HOLD, KNOCKDOWN, NEUTRALIZE -> ArmoredCrabEpicFight.HURT;
            default -> null;
        };
    }
}
