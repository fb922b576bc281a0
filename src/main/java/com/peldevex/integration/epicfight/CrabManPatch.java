/*
 * Gives the crab mob its combat animations, attack choices and hit reaction. initAI adds an attack
 * goal built from the nested Behaviors table and a chasing goal that brings the crab back into
 * range. initAnimator maps idle, walk and death motions to the crab's own clips. getHitAnimation
 * sends every listed stun type to one hurt clip.
 */
package com.peldevex.integration.epicfight;

import com.peldevex.mob.CrabManEntity;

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

public final class CrabManPatch extends MobPatch<CrabManEntity>
{
  /**
   * Water ball range bounds, shared by the behavior table below so the attack's distance window is
   * defined in one place.
   */
  public static final double WATER_BALL_MIN_RANGE = 3.0D;
  public static final double WATER_BALL_MAX_RANGE = 6.0D;
  /**
   * Cooldown for the water ball series; far longer than the 30 and 40 used by the melee series.
   */
  public static final int WATER_BALL_COOLDOWN = 140;

  private static final class Behaviors
  {
    /**
     * Three one-step series of equal weight 50. Claw needs 0 to 1.8 and snap needs 0.8 to 2.2, so
     * between 0.8 and 1.8 both qualify. The water ball needs 3.0 to 6.0 with no eye-height check,
     * but its custom predicate also needs a non-null target in line of sight. Between 2.2 and 3.0
     * no series qualifies.
     */
    private static final CombatBehaviors.Builder<CrabManPatch> CRAB_MAN = CombatBehaviors.<CrabManPatch>builder()
      .newBehaviorSeries(CombatBehaviors.BehaviorSeries.<CrabManPatch>builder()
        .weight(50.0F)
        .canBeInterrupted(false)
        .looping(false)
        .cooldown(30)
        .nextBehavior(CombatBehaviors.Behavior.<CrabManPatch>builder()
          .animationBehavior(CrabManEpicFight.ATTACK_CLAW)
          .withinEyeHeight()
          .withinDistance(0.0D, 1.8D)))
      .newBehaviorSeries(CombatBehaviors.BehaviorSeries.<CrabManPatch>builder()
        .weight(50.0F)
        .canBeInterrupted(false)
        .looping(false)
        .cooldown(40)
        .nextBehavior(CombatBehaviors.Behavior.<CrabManPatch>builder()
          .animationBehavior(CrabManEpicFight.CLAW_SNAP)
          .withinEyeHeight()
          .withinDistance(0.8D, 2.2D)))
      .newBehaviorSeries(CombatBehaviors.BehaviorSeries.<CrabManPatch>builder()
        .weight(50.0F)
        .canBeInterrupted(false)
        .looping(false)
        .cooldown(WATER_BALL_COOLDOWN)
        .nextBehavior(CombatBehaviors.Behavior.<CrabManPatch>builder()
          .animationBehavior(CrabManEpicFight.WATER_BALL)
          .withinDistance(WATER_BALL_MIN_RANGE, WATER_BALL_MAX_RANGE)
          .custom(patch -> patch.getTarget() != null && patch.getOriginal().hasLineOfSight(patch.getTarget()))));

    private Behaviors()
    {
    }
  }

  public CrabManPatch(CrabManEntity original)
  {
    // Registers the crab under the neutral faction.
    super(original, Factions.NEUTRAL);
  }

  @Override
  protected void initAI()
  {
    super.initAI();
    // Priority 0 puts the attack goal ahead of the chase goal at 1; build(this) binds the shared
    // table to this patch.
    this.original.goalSelector.addGoal(0, new AnimatedAttackGoal<>(this, Behaviors.CRAB_MAN.build(this)));
    this.original.goalSelector.addGoal(1, new TargetChasingGoal(this, this.original, 1.0D, false));
  }

  @Override
  public void initAnimator(Animator animator)
  {
    super.initAnimator(animator);
    animator.addLivingAnimation(LivingMotions.IDLE, CrabManEpicFight.IDLE);
    animator.addLivingAnimation(LivingMotions.WALK, CrabManEpicFight.WALK);
    animator.addLivingAnimation(LivingMotions.DEATH, CrabManEpicFight.DEATH);
  }

  public void updateMotion(boolean considerInaction)
  {
    super.commonMobUpdateMotion(considerInaction);
  }

  @Override
  public AnimationManager.AnimationAccessor<? extends StaticAnimation> getHitAnimation(StunType stunType)
  {
    // SHORT, LONG, HOLD, KNOCKDOWN and NEUTRALIZE all play HURT; any other stun type returns null.
    return switch (stunType)
    {
      case SHORT, LONG, HOLD, KNOCKDOWN, NEUTRALIZE -> CrabManEpicFight.HURT;
      default -> null;
    };
  }
}
