/*
 * Sets up the Azure Sensei's Epic Fight sword combat on the biped armature. setWeaponMotions
 * installs a sword behavior set whose two strongest series are gated by inEarnest on the entity's
 * secondPhase() flag. It also installs his own idle and walk for when he holds a sword.
 * initAnimator wires those same two animations for the empty-handed case. updateMotion delegates
 * to the common aggressive update.
 */
package com.peldevex.integration.epicfight;

import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;
import com.peldevex.mob.AzureSenseiEntity;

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

/** Epic Fight patch for the Azure Sensei: sword behaviors on the biped armature, with his own idle
 *  and walk animations. */
public class AzureSenseiPatch extends HumanoidMobPatch<AzureSenseiEntity> {
    public AzureSenseiPatch(AzureSenseiEntity entity) {
        super(entity, Factions.NEUTRAL);
    }

    /**
     * Every series built here is interruptible and non-looping; only weight and cooldown differ.
     */
    private static CombatBehaviors.BehaviorSeries.Builder<HumanoidMobPatch<?>> series(float weight, int cooldown) {
        return CombatBehaviors.BehaviorSeries.builder()
                .weight(weight).cooldown(cooldown).canBeInterrupted(true).looping(false);
    }

    /**
     * The behavior qualifies only while the target is within eye height and its distance lies
     * between min and max.
     */
    private static CombatBehaviors.Behavior.Builder<HumanoidMobPatch<?>> move(
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, double min, double max) {
        return CombatBehaviors.Behavior.builder().animationBehavior(animation).withinEyeHeight().withinDistance(min, max);
    }

    /** Sword behaviors; Heaven-Splitting Crescent and Thousand-Drizzle Storm are only used in the
     *  second phase. */
    private static CombatBehaviors.Builder<HumanoidMobPatch<?>> azureCuts() {
        // There are eight series. The four close-range ones reach up to 3.2. Two gap-closers have
        // a minimum distance: Wind Step covers 2.5 to 5.0 and Cloud Step Slash covers 3.5 to 7.5,
        // so both can apply between 3.5 and 5.0. The last two are heavy cuts with 160 and 200
        // cooldowns that only qualify once inEarnest holds.
        return CombatBehaviors.builder()
                .newBehaviorSeries(series(10.0F, 0)
                        .nextBehavior(move(MurimAnimations.DRIFTING_CUT, 0.0D, 2.5D))
                        .nextBehavior(move(MurimAnimations.RETURNING_CUT, 0.0D, 2.8D))
                        .nextBehavior(move(MurimAnimations.PIERCING_MIST, 0.0D, 3.0D)))
                .newBehaviorSeries(series(6.0F, 80)
                        .nextBehavior(move(MurimAnimations.RISING_CLOUD, 0.0D, 2.5D))
                        .nextBehavior(move(MurimAnimations.FALLING_RAIN, 0.0D, 2.8D)))
                .newBehaviorSeries(series(5.0F, 120)
                        .nextBehavior(move(MurimAnimations.SWALLOW_RETURNS, 0.0D, 2.8D)))
                .newBehaviorSeries(series(4.0F, 160)
                        .nextBehavior(move(MurimAnimations.THOUSAND_DRIZZLE, 0.0D, 3.2D)))
                // Gap-closing steps for targets further away.
                .newBehaviorSeries(series(6.0F, 60)
                        .nextBehavior(move(MurimAnimations.WIND_STEP, 2.5D, 5.0D)))
                .newBehaviorSeries(series(8.0F, 100)
                        .nextBehavior(move(MurimAnimations.CLOUD_STEP_SLASH, 3.5D, 7.5D)))
                .newBehaviorSeries(series(7.0F, 160)
                        .nextBehavior(move(MurimAnimations.HEAVEN_SPLITTING_CRESCENT, 0.0D, 3.5D)
                                .custom(AzureSenseiPatch::inEarnest)))
                .newBehaviorSeries(series(5.0F, 200)
                        .nextBehavior(move(MurimAnimations.THOUSAND_DRIZZLE_STORM, 0.0D, 3.2D)
                                .custom(AzureSenseiPatch::inEarnest)));
    }

    /**
     * This returns false for any patch whose entity is not an AzureSenseiEntity; otherwise it
     * reports that entity's secondPhase() flag.
     */
    private static boolean inEarnest(HumanoidMobPatch<?> patch) {
        return patch.getOriginal() instanceof AzureSenseiEntity sensei && sensei.secondPhase();
    }

    @Override
    protected void setWeaponMotions() {
        super.setWeaponMotions();
        // Only the COMMON sword style gets these behaviors, and the put replaces whatever the
        // parent stored for SWORD.
        weaponAttackMotions.put(CapabilityItem.WeaponCategories.SWORD,
                ImmutableMap.of(CapabilityItem.Styles.COMMON, azureCuts()));
        // His own idle and walk while holding a sword.
        weaponLivingMotions.put(CapabilityItem.WeaponCategories.SWORD, ImmutableMap.of(
                CapabilityItem.Styles.COMMON, Set.of(
                        Pair.of(LivingMotions.IDLE, MurimAnimations.SENSEI_IDLE),
                        Pair.of(LivingMotions.WALK, MurimAnimations.SENSEI_WALK))));
    }

    @Override
    public void initAnimator(Animator animator) {
        super.initAnimator(animator);
        // These match the sword living motions above, so his idle and walk look the same with or
        // without a sword.
        animator.addLivingAnimation(LivingMotions.IDLE, MurimAnimations.SENSEI_IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, MurimAnimations.SENSEI_WALK);
        animator.addLivingAnimation(LivingMotions.CHASE, Animations.BIPED_RUN);
        animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_FALL);
        animator.addLivingAnimation(LivingMotions.MOUNT, Animations.BIPED_MOUNT);
        animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
    }

    public void updateMotion(boolean considerInaction) {
        // The sensei has no fall or ranged special case and always takes the aggressive melee
        // update.
        this.commonAggressiveMobUpdateMotion(considerInaction);
    }
}
