/*
 * Gives the Raven Master an iron fan moveset and matching idle and walk animations under Epic
 * Fight. setWeaponMotions adds iron fan entries to the inherited attack and living-motion maps,
 * for both the common and one-hand styles. The patch then picks these entries by weapon category
 * and style. initAnimator also sets the Raven Master idle and walk as defaults, so they show even
 * without a fan. series and move match the Peak Captain helpers, except that move accepts any
 * StaticAnimation.
 */
package com.peldevex.integration.epicfight;

import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;
import com.peldevex.mob.RavenMasterEntity;

import java.util.Set;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/** Epic Fight binding for the Raven Master: iron fan moveset and living animations. */
public class RavenMasterPatch extends HumanoidMobPatch<RavenMasterEntity> {
    /**
     * The heaviest series is a four-hit chain whose reach grows from 2.4 to 3.0. A lighter series
     * with a 60 cooldown skips to the opener and finisher. The dash covers 3 to 6, so at 4 blocks
     * it is the only series whose first move can start.
     */
    private static yesman.epicfight.world.entity.ai.goal.CombatBehaviors.Builder<HumanoidMobPatch<?>> fanStrikes() {
        return yesman.epicfight.world.entity.ai.goal.CombatBehaviors.builder()
                .newBehaviorSeries(series(10.0F, 0)
                        .nextBehavior(move(SectWeaponAnimations.FAN_AUTO1, 0.0, 2.4))
                        .nextBehavior(move(SectWeaponAnimations.FAN_AUTO2, 0.0, 2.6))
                        .nextBehavior(move(SectWeaponAnimations.FAN_AUTO3, 0.0, 2.8))
                        .nextBehavior(move(SectWeaponAnimations.FAN_AUTO4, 0.0, 3.0)))
                .newBehaviorSeries(series(6.0F, 60)
                        .nextBehavior(move(SectWeaponAnimations.FAN_AUTO1, 0.0, 2.4))
                        .nextBehavior(move(SectWeaponAnimations.FAN_AUTO4, 0.0, 3.0)))
                .newBehaviorSeries(series(7.0F, 80)
                        .nextBehavior(move(SectWeaponAnimations.FAN_DASH, 3.0, 6.0)));
    }

    /**
     * Each series is interruptible and non-looping; a cooldown of 0 lets the main chain repeat at
     * once.
     */
    private static yesman.epicfight.world.entity.ai.goal.CombatBehaviors.BehaviorSeries.Builder<HumanoidMobPatch<?>> series(float weight, int cooldown) {
        return yesman.epicfight.world.entity.ai.goal.CombatBehaviors.BehaviorSeries.builder().weight(weight).cooldown(cooldown).canBeInterrupted(true).looping(false);
    }

    /**
     * Accepting StaticAnimation rather than AttackAnimation lets the fan accessors be passed
     * directly.
     */
    private static yesman.epicfight.world.entity.ai.goal.CombatBehaviors.Behavior.Builder<HumanoidMobPatch<?>> move(yesman.epicfight.api.animation.AnimationManager.AnimationAccessor<? extends yesman.epicfight.api.animation.types.StaticAnimation> animation, double min, double max) {
        return yesman.epicfight.world.entity.ai.goal.CombatBehaviors.Behavior.builder().animationBehavior(animation).withinEyeHeight().withinDistance(min, max);
    }

    @Override
    protected void setWeaponMotions() {
        // super runs first, so the inherited categories are filled before the iron fan key is
        // added.
        super.setWeaponMotions();
        // One builder instance serves both styles, so the moveset is the same whether the fan
        // counts as common or one-handed.
        var fan = fanStrikes();
        weaponAttackMotions.put(MurimWeaponCategories.IRON_FAN, ImmutableMap.of(CapabilityItem.Styles.COMMON, fan, CapabilityItem.Styles.ONE_HAND, fan));
        // Set.of throws on duplicate elements, so repeating an identical pair here would fail when
        // this method runs.
        Set<Pair<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>>> fanIdle = Set.of(
                Pair.of(LivingMotions.IDLE, MurimAnimations.RAVEN_MASTER_IDLE),
                Pair.of(LivingMotions.WALK, MurimAnimations.RAVEN_MASTER_WALK));
        weaponLivingMotions.put(MurimWeaponCategories.IRON_FAN, ImmutableMap.of(CapabilityItem.Styles.COMMON, fanIdle, CapabilityItem.Styles.ONE_HAND, fanIdle));
    }

    /**
     * The Raven Master is registered in the neutral faction.
     */
    public RavenMasterPatch(RavenMasterEntity entity) { super(entity, yesman.epicfight.world.capabilities.entitypatch.Factions.NEUTRAL); }
    /**
     * Idle and walk repeat the fan living motions as defaults; chase, fall, mount and death use
     * plain biped animations.
     */
    @Override public void initAnimator(yesman.epicfight.api.animation.Animator animator) {
        super.initAnimator(animator);
        animator.addLivingAnimation(LivingMotions.IDLE, MurimAnimations.RAVEN_MASTER_IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, MurimAnimations.RAVEN_MASTER_WALK);
        animator.addLivingAnimation(LivingMotions.CHASE, Animations.BIPED_RUN);
        animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_FALL);
        animator.addLivingAnimation(LivingMotions.MOUNT, Animations.BIPED_MOUNT);
        animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
    }

    /**
     * Motion updates delegate to the shared aggressive-mob logic.
     */
    public void updateMotion(boolean considerInaction) { this.commonAggressiveMobUpdateMotion(considerInaction); }
}
