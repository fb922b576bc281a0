/*
 * Defines a neutral humanoid demon with a sword table and a fist table, each built from steps of
 * the move helper. setWeaponMotions installs the sword table under SWORD and the fist table under
 * FIST, each for both common and one-handed styles. The weapon category then decides which table
 * drives the attacks. Idle, walk, chase, fall and death use the stock biped clips.
 */
package com.peldevex.integration.epicfight;

import com.google.common.collect.ImmutableMap;
import com.peldevex.cultivation.inner.HeartDemonEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

public class HeartDemonPatch extends HumanoidMobPatch<HeartDemonEntity>
{
  public HeartDemonPatch(HeartDemonEntity original)
  {
    super(original, Factions.NEUTRAL);
  }

  /**
   * Each step needs the target within eye height and within its distance band.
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
   * The three-cut combo has weight 10 and no cooldown set, and its steps reach 2.5, 2.8 and 3.2.
   * FALLING_RAIN has weight 5, a cooldown of 100 and a reach of 0 to 2.5, so at 2.0 both qualify
   * at 10 to 5. CLOUD_STEP_SLASH has weight 6, a cooldown of 160 and a band of 3.0 to 6.0, and it
   * cannot be interrupted.
   */
  private static CombatBehaviors.Builder<HumanoidMobPatch<?>> swordMoves()
  {
    return CombatBehaviors.<HumanoidMobPatch<?>>builder()
      .newBehaviorSeries(CombatBehaviors.BehaviorSeries.<HumanoidMobPatch<?>>builder()
        .weight(10.0F)
        .canBeInterrupted(true)
        .looping(false)
        .nextBehavior(move(MurimAnimations.DRIFTING_CUT, 0.0D, 2.5D))
        .nextBehavior(move(MurimAnimations.RETURNING_CUT, 0.0D, 2.8D))
        .nextBehavior(move(MurimAnimations.PIERCING_MIST, 0.0D, 3.2D)))
      .newBehaviorSeries(CombatBehaviors.BehaviorSeries.<HumanoidMobPatch<?>>builder()
        .weight(5.0F)
        .cooldown(100)
        .canBeInterrupted(true)
        .looping(false)
        .nextBehavior(move(MurimAnimations.FALLING_RAIN, 0.0D, 2.5D)))
      .newBehaviorSeries(CombatBehaviors.BehaviorSeries.<HumanoidMobPatch<?>>builder()
        .weight(6.0F)
        .cooldown(160)
        .canBeInterrupted(false)
        .looping(false)
        .nextBehavior(move(MurimAnimations.CLOUD_STEP_SLASH, 3.0D, 6.0D)));
  }

  /**
   * The fist combo has weight 10 and no cooldown. RAPID_FISTS has weight 5, a cooldown of 200 and
   * a reach of 0 to 2.0; it overlaps the combo and cannot be interrupted. TIGER_STEP_PUNCH has
   * weight 6, a cooldown of 140 and a band of 2.6 to 4.5, which sits beyond the combo's 2.0 reach.
   */
  private static CombatBehaviors.Builder<HumanoidMobPatch<?>> fistMoves()
  {
    return CombatBehaviors.<HumanoidMobPatch<?>>builder()
      .newBehaviorSeries(CombatBehaviors.BehaviorSeries.<HumanoidMobPatch<?>>builder()
        .weight(10.0F)
        .canBeInterrupted(true)
        .looping(false)
        .nextBehavior(move(Animations.FIST_AUTO1, 0.0D, 1.8D))
        .nextBehavior(move(Animations.FIST_AUTO2, 0.0D, 1.8D))
        .nextBehavior(move(Animations.FIST_AUTO3, 0.0D, 2.0D)))
      .newBehaviorSeries(CombatBehaviors.BehaviorSeries.<HumanoidMobPatch<?>>builder()
        .weight(5.0F)
        .cooldown(200)
        .canBeInterrupted(false)
        .looping(false)
        .nextBehavior(move(MurimAnimations.RAPID_FISTS, 0.0D, 2.0D)))
      .newBehaviorSeries(CombatBehaviors.BehaviorSeries.<HumanoidMobPatch<?>>builder()
        .weight(6.0F)
        .cooldown(140)
        .canBeInterrupted(false)
        .looping(false)
        .nextBehavior(move(MurimAnimations.TIGER_STEP_PUNCH, 2.6D, 4.5D)));
  }

  @Override
  protected void setWeaponMotions()
  {
    // The super call runs first so these puts replace only the SWORD and FIST entries.
    super.setWeaponMotions();

    // Each table is built once and shared by its two style keys.
    CombatBehaviors.Builder<HumanoidMobPatch<?>> sword = swordMoves();
    CombatBehaviors.Builder<HumanoidMobPatch<?>> fists = fistMoves();

    this.weaponAttackMotions.put(CapabilityItem.WeaponCategories.SWORD,
      ImmutableMap.of(CapabilityItem.Styles.COMMON, sword, CapabilityItem.Styles.ONE_HAND, sword));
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
