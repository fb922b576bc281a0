/*
 * Sets up a neutral humanoid monk that fights only with fist moves. The series and move helpers
 * make the default shape of a behavior series and of a step. fists puts them together into a combo
 * table and a dash table. setWeaponMotions installs that one table for both common and one-handed
 * fist styles. Idle, walk, chase, fall, mount and death use the stock biped clips.
 */
package com.peldevex.integration.epicfight;

import com.google.common.collect.ImmutableMap;
import com.peldevex.mob.GoldenBellMonkEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

public class GoldenBellMonkPatch extends HumanoidMobPatch<GoldenBellMonkEntity>
{
  public GoldenBellMonkPatch(GoldenBellMonkEntity original)
  {
    super(original, Factions.NEUTRAL);
  }

  /**
   * Every series from this helper can be interrupted and does not loop. Only its weight and
   * cooldown vary.
   */
  private static CombatBehaviors.BehaviorSeries.Builder<HumanoidMobPatch<?>> series(float weight, int cooldown)
  {
    return CombatBehaviors.BehaviorSeries.<HumanoidMobPatch<?>>builder()
      .weight(weight)
      .cooldown(cooldown)
      .canBeInterrupted(true)
      .looping(false);
  }

  /**
   * Each step needs the target within eye height and within the given distance band.
   */
  private static CombatBehaviors.Behavior.Builder<HumanoidMobPatch<?>> move(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,
                                                            double min,
                                                            double max)
  {
    return CombatBehaviors.Behavior.<HumanoidMobPatch<?>>builder()
      .animationBehavior(animation)
      .withinEyeHeight()
      .withinDistance(min, max);
  }

  /**
   * The three-hit combo, weight 10 with no cooldown, reaches at most 2.0. The dash, weight 5 with
   * a cooldown of 100, starts at 2.5 and reaches 5.0. A target at 3.0 can therefore only draw the
   * dash, and a target at 1.0 can only draw the combo.
   */
  private static CombatBehaviors.Builder<HumanoidMobPatch<?>> fists()
  {
    return CombatBehaviors.<HumanoidMobPatch<?>>builder()
      .newBehaviorSeries(series(10.0F, 0)
        .nextBehavior(move(Animations.FIST_AUTO1, 0.0D, 1.8D))
        .nextBehavior(move(Animations.FIST_AUTO2, 0.0D, 1.8D))
        .nextBehavior(move(Animations.FIST_AUTO3, 0.0D, 2.0D)))
      .newBehaviorSeries(series(5.0F, 100)
        .nextBehavior(move(Animations.FIST_DASH, 2.5D, 5.0D)));
  }

  @Override
  protected void setWeaponMotions()
  {
    // The super call fills the default map first, so the put below replaces only the FIST entry.
    super.setWeaponMotions();

    // One builder instance is shared by both style keys.
    CombatBehaviors.Builder<HumanoidMobPatch<?>> fists = fists();

    this.weaponAttackMotions.put(CapabilityItem.WeaponCategories.FIST,
      ImmutableMap.of(CapabilityItem.Styles.COMMON, fists, CapabilityItem.Styles.ONE_HAND, fists));
  }

  @Override
  public void initAnimator(Animator animator)
  {
    super.initAnimator(animator);
    animator.addLivingAnimation(LivingMotions.IDLE, Animations.BIPED_IDLE);
    animator.addLivingAnimation(LivingMotions.WALK, Animations.BIPED_WALK);
    animator.addLivingAnimation(LivingMotions.CHASE, Animations.BIPED_RUN);
    animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_FALL);
    animator.addLivingAnimation(LivingMotions.MOUNT, Animations.BIPED_MOUNT);
    animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
  }

  /**
   * Uses the aggressive update, so motion selection includes the chase motion mapped in
   * initAnimator.
   */
  public void updateMotion(boolean considerInaction)
  {
    this.commonAggressiveMobUpdateMotion(considerInaction);
  }
}
