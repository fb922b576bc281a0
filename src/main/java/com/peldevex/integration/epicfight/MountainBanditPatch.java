/*
 * Gives a neutral humanoid bandit a sword attack table and a bandit idle pose. setWeaponMotions
 * adds a sword entry for the common style only, for both attacks and living motions. The sword's
 * living-motion entry swaps the sword idle for the bandit idle. The bandit idle is also the
 * default idle in initAnimator.
 */
package com.peldevex.integration.epicfight;

import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;
import com.peldevex.mob.MountainBanditEntity;

import java.util.Set;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

public class MountainBanditPatch extends HumanoidMobPatch<MountainBanditEntity>
{
  public MountainBanditPatch(MountainBanditEntity original)
  {
    super(original, Factions.NEUTRAL);
  }

  /**
   * The two-cut combo, weight 10 with no cooldown, reaches 2.5 and then 2.8. FALLING_RAIN has
   * weight 4, a cooldown of 120 and a reach of 0 to 2.5. Both series require eye height, so at 2.0
   * they compete at 10 to 4.
   */
  private static CombatBehaviors.Builder<HumanoidMobPatch<?>> swordCuts()
  {
    return CombatBehaviors.<HumanoidMobPatch<?>>builder()
      .newBehaviorSeries(CombatBehaviors.BehaviorSeries.<HumanoidMobPatch<?>>builder()
        .weight(10.0F)
        .canBeInterrupted(true)
        .looping(false)
        .nextBehavior(CombatBehaviors.Behavior.<HumanoidMobPatch<?>>builder()
          .animationBehavior(MurimAnimations.DRIFTING_CUT)
          .withinEyeHeight()
          .withinDistance(0.0D, 2.5D))
        .nextBehavior(CombatBehaviors.Behavior.<HumanoidMobPatch<?>>builder()
          .animationBehavior(MurimAnimations.RETURNING_CUT)
          .withinEyeHeight()
          .withinDistance(0.0D, 2.8D)))
      .newBehaviorSeries(CombatBehaviors.BehaviorSeries.<HumanoidMobPatch<?>>builder()
        .weight(4.0F)
        .cooldown(120)
        .canBeInterrupted(true)
        .looping(false)
        .nextBehavior(CombatBehaviors.Behavior.<HumanoidMobPatch<?>>builder()
          .animationBehavior(MurimAnimations.FALLING_RAIN)
          .withinEyeHeight()
          .withinDistance(0.0D, 2.5D)));
  }

  @Override
  protected void setWeaponMotions()
  {
    // The super call runs first so these puts replace only the SWORD entries.
    super.setWeaponMotions();

    // Only the COMMON style key is mapped here, unlike the monk and demon patches, which also map
    // ONE_HAND.
    this.weaponAttackMotions.put(CapabilityItem.WeaponCategories.SWORD,
      ImmutableMap.of(CapabilityItem.Styles.COMMON, swordCuts()));
    // Set.of holds one IDLE pair, so only the idle motion of the sword's common style is replaced.
    this.weaponLivingMotions.put(CapabilityItem.WeaponCategories.SWORD,
      ImmutableMap.of(CapabilityItem.Styles.COMMON,
        Set.of(Pair.of(LivingMotions.IDLE, MurimAnimations.BANDIT_IDLE))));
  }

  @Override
  public void initAnimator(Animator animator)
  {
    super.initAnimator(animator);
    // The bandit idle is the default too, so the pose is the same whether or not a sword entry
    // applies.
    animator.addLivingAnimation(LivingMotions.IDLE, MurimAnimations.BANDIT_IDLE);
    animator.addLivingAnimation(LivingMotions.WALK, Animations.BIPED_WALK);
    animator.addLivingAnimation(LivingMotions.CHASE, Animations.BIPED_RUN);
    animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_FALL);
    animator.addLivingAnimation(LivingMotions.MOUNT, Animations.BIPED_MOUNT);
    animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
  }

  /**
   * Uses the aggressive update so the mapped chase motion can be chosen.
   */
  public void updateMotion(boolean considerInaction)
  {
    this.commonAggressiveMobUpdateMotion(considerInaction);
  }
}
