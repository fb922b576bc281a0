/*
 * Binds the Scarlet Guardian to Epic Fight with a two-punch fist moveset gated by the entity's
 * canMelee, its own guardian animations, and no harm to allies. setWeaponMotions replaces the fist
 * entry for the common and one-hand styles, and initAnimator maps living motions to
 * ScarletGuardianAnimations. Both read accessors that are null until
 * ScarletGuardianAnimations.build has run.
 */
package com.peldevex.integration.epicfight;

import com.google.common.collect.ImmutableMap;
import com.peldevex.mob.ScarletGuardianEntity;

import net.minecraft.world.entity.Entity;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

/** Epic Fight binding for the Scarlet Guardian, using its own guardian animations. */
public final class ScarletGuardianPatch extends HumanoidMobPatch<ScarletGuardianEntity> {
    public ScarletGuardianPatch(ScarletGuardianEntity entity) { super(entity, Factions.NEUTRAL); }

    @Override
    public boolean isTargetInvulnerable(Entity target) {
        // An allied target counts as invulnerable and is never hit; for any other target the
        // inherited rule decides.
        return this.original.isAlliedTo(target) || super.isTargetInvulnerable(target);
    }

    @Override
    protected void setWeaponMotions() {
        super.setWeaponMotions();
        // A single series of weight 10 with cooldown 26 chains STRAIGHT into CROSS, each within 0
        // to 3.3. Unlike the other patches, it has no eye-height check, and each punch also
        // requires canMelee at the moment it would start.
        CombatBehaviors.Builder<HumanoidMobPatch<?>> moves = CombatBehaviors.<HumanoidMobPatch<?>>builder().newBehaviorSeries(CombatBehaviors.BehaviorSeries.<HumanoidMobPatch<?>>builder().weight(10.0F).cooldown(26).canBeInterrupted(true).looping(false)
                .nextBehavior(CombatBehaviors.Behavior.<HumanoidMobPatch<?>>builder().animationBehavior(ScarletGuardianAnimations.STRAIGHT).withinDistance(0.0, 3.3).custom(p -> ((ScarletGuardianEntity) p.getOriginal()).canMelee()))
                .nextBehavior(CombatBehaviors.Behavior.<HumanoidMobPatch<?>>builder().animationBehavior(ScarletGuardianAnimations.CROSS).withinDistance(0.0, 3.3).custom(p -> ((ScarletGuardianEntity) p.getOriginal()).canMelee())));
        // Only the fist category is overridden, for both styles; other weapon categories keep
        // their inherited movesets.
        weaponAttackMotions.put(CapabilityItem.WeaponCategories.FIST, ImmutableMap.of(CapabilityItem.Styles.COMMON, moves, CapabilityItem.Styles.ONE_HAND, moves));
    }

    @Override
    public void initAnimator(Animator animator) {
        super.initAnimator(animator);
        animator.addLivingAnimation(LivingMotions.IDLE, ScarletGuardianAnimations.IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, ScarletGuardianAnimations.WALK);
        // Chase reuses the walk animation, so the guardian has no separate running pose.
        animator.addLivingAnimation(LivingMotions.CHASE, ScarletGuardianAnimations.WALK);
        animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
        animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_FALL);
    }

    /**
     * Motion updates delegate to the shared aggressive-mob logic.
     */
    public void updateMotion(boolean considerInaction) { this.commonAggressiveMobUpdateMotion(considerInaction); }
}
