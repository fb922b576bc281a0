/*
 * Adapts the Alliance soldiers to Epic Fight combat. setWeaponMotions installs sword and fist
 * behavior sets, and setAIAsInfantry strips the melee goals from archers. initAnimator wires the
 * biped living animations. updateMotion runs each motion update: it picks the living motion and
 * swaps the FALL animation whenever the entity's sky-falling state flips. The skyPose field
 * carries that state between calls. It starts false, which matches the BIPED_FALL entry that
 * initAnimator wires, so the first swap happens only when sky-falling first turns true.
 */
package com.peldevex.integration.epicfight;

import com.google.common.collect.ImmutableMap;
import com.peldevex.mob.AllianceSoldierEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;
import yesman.epicfight.world.entity.ai.goal.TargetChasingGoal;

/** Epic Fight patch for the Alliance soldiers: sword and fist behaviors, ranged motion for archers,
 *  and a dedicated fall pose while the soldier is sky-falling. */
public class AllianceSoldierPatch extends HumanoidMobPatch<AllianceSoldierEntity> {
    /** Last animator-wired pose, so the sky-fall stance is re-wired only on a falling<->ground edge. */
    private boolean skyPose;

    public AllianceSoldierPatch(AllianceSoldierEntity entity) {
        // Every soldier kind, archers included, joins the NEUTRAL faction.
        super(entity, Factions.NEUTRAL);
    }

    /**
     * Each series this returns is interruptible and non-looping; only weight and cooldown vary
     * between the calls below.
     */
    private static CombatBehaviors.BehaviorSeries.Builder<HumanoidMobPatch<?>> series(float weight, int cooldown) {
        return CombatBehaviors.BehaviorSeries.builder()
                .weight(weight).cooldown(cooldown).canBeInterrupted(true).looping(false);
    }

    private static CombatBehaviors.Behavior.Builder<HumanoidMobPatch<?>> move(
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, double min, double max) {
        // The behavior only qualifies while the target is within eye height and its distance lies
        // between min and max.
        return CombatBehaviors.Behavior.builder().animationBehavior(animation).withinEyeHeight().withinDistance(min, max);
    }

    /** Sword behaviors, used for both the common and the one-hand style. */
    private static CombatBehaviors.Builder<HumanoidMobPatch<?>> jianCuts() {
        // The first series chains three cuts with no cooldown, and its reach widens step by step
        // from 2.5 to 2.8 to 3.0. The second pair has weight 4 against 10 and a 120 cooldown.
        return CombatBehaviors.builder()
                .newBehaviorSeries(series(10.0F, 0)
                        .nextBehavior(move(MurimAnimations.DRIFTING_CUT, 0.0D, 2.5D))
                        .nextBehavior(move(MurimAnimations.RETURNING_CUT, 0.0D, 2.8D))
                        .nextBehavior(move(MurimAnimations.PIERCING_MIST, 0.0D, 3.0D)))
                .newBehaviorSeries(series(4.0F, 120)
                        .nextBehavior(move(MurimAnimations.RISING_CLOUD, 0.0D, 2.5D))
                        .nextBehavior(move(MurimAnimations.FALLING_RAIN, 0.0D, 2.8D)));
    }

    /** Unarmed behaviors. */
    private static CombatBehaviors.Builder<HumanoidMobPatch<?>> longFist() {
        // Rapid fists reach 2.2 and the kick reaches 2.5. The tiger-step punch works only from 2.5
        // out to 5.0, so it covers the range where the other two cannot hit.
        return CombatBehaviors.builder()
                .newBehaviorSeries(series(10.0F, 40)
                        .nextBehavior(move(MurimAnimations.RAPID_FISTS, 0.0D, 2.2D)))
                .newBehaviorSeries(series(6.0F, 80)
                        .nextBehavior(move(MurimAnimations.WHIRLWIND_KICK, 0.0D, 2.5D)))
                .newBehaviorSeries(series(5.0F, 120)
                        .nextBehavior(move(MurimAnimations.TIGER_STEP_PUNCH, 2.5D, 5.0D)));
    }

    @Override
    protected void setWeaponMotions() {
        // The parent sets up first, so these put calls overwrite whatever it stored under the
        // SWORD and FIST keys.
        super.setWeaponMotions();
        // jianCuts() runs once per style, so COMMON and ONE_HAND each get their own builder
        // instance.
        weaponAttackMotions.put(CapabilityItem.WeaponCategories.SWORD, ImmutableMap.of(
                CapabilityItem.Styles.COMMON, jianCuts(),
                CapabilityItem.Styles.ONE_HAND, jianCuts()));
        weaponAttackMotions.put(CapabilityItem.WeaponCategories.FIST, ImmutableMap.of(
                CapabilityItem.Styles.COMMON, longFist()));
    }

    @Override
    public void setAIAsInfantry(boolean holdingRangedWeapon) {
        // The removal runs after the parent call, so it acts on the goals that call has just
        // added; if it ran first, those goals would come back.
        super.setAIAsInfantry(holdingRangedWeapon);
        // Non-archer kinds keep every goal the parent installed.
        if (original.kind() == AllianceSoldierEntity.Kind.ARCHER) {
            // Archers keep their ranged AI; the melee behaviors and their chase are dropped.
            original.goalSelector.removeAllGoals(goal -> goal instanceof AnimatedAttackGoal
                    || goal instanceof TargetChasingGoal);
        }
    }

    @Override
    public void initAnimator(Animator animator) {
        // These run after the parent, so they set the final animation for each of these motions.
        super.initAnimator(animator);
        animator.addLivingAnimation(LivingMotions.IDLE, Animations.BIPED_IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, Animations.BIPED_WALK);
        animator.addLivingAnimation(LivingMotions.CHASE, Animations.BIPED_RUN);
        // This is the entry that updateMotion later swaps between BIPED_FALL and
        // ALLIANCE_SKY_FALL.
        animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_FALL);
        animator.addLivingAnimation(LivingMotions.MOUNT, Animations.BIPED_MOUNT);
        animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
    }

    public void updateMotion(boolean considerInaction) {
        boolean sky = this.original.skyFalling();
        // For example, if skyFalling() turns true, ALLIANCE_SKY_FALL is wired once and later true
        // ticks skip this block. When it turns false again, BIPED_FALL is wired back once.
        if (sky != this.skyPose) {
            this.skyPose = sky;
            // Rewire the fall animation only when the sky-falling state changes.
            this.getAnimator().addLivingAnimation(LivingMotions.FALL,
                    sky ? MurimAnimations.ALLIANCE_SKY_FALL : Animations.BIPED_FALL);
        }
        if (sky) {
            // While sky-falling, hold the fall motion.
            this.currentLivingMotion = LivingMotions.FALL;
            // Returning here skips the common update below, which would otherwise choose a motion
            // from the entity's movement.
            return;
        }
        // Archers get the ranged variant of the common update; every other kind gets the melee
        // one.
        if (this.original.kind() == AllianceSoldierEntity.Kind.ARCHER) {
            this.commonAggressiveRangedMobUpdateMotion(considerInaction);
        } else {
            this.commonAggressiveMobUpdateMotion(considerInaction);
        }
    }
}
