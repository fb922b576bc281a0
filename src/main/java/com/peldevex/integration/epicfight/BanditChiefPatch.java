/*
 * Gives the bandit chief Epic Fight combat behaviour as a neutral-faction humanoid mob patch. When
 * it holds an item counted as a two-handed greatsword, the AI picks from three axe moves and plays
 * matching idle and walk poses. In all other cases it falls back to the living animations set in
 * initAnimator. Motion updates go straight to the shared aggressive-mob routine.
 */
package com.peldevex.integration.epicfight;

import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;
import com.peldevex.mob.BanditChiefEntity;

import java.util.Set;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

public class BanditChiefPatch extends HumanoidMobPatch<BanditChiefEntity> {

    public BanditChiefPatch(BanditChiefEntity entity) {
        super(entity, Factions.NEUTRAL);
    }

    /**
     * Builds three separate one-move series, each interruptible and non-looping. Weights 10, 7 and
     * 6 set their relative pull among whichever series are in range. Cleave and sweep need the
     * target within 3.4 or 3.6 and at eye height. Slam needs 3 to 7. So a target 5 away can only
     * draw the slam, and one at 2 away can draw cleave or sweep but not the slam. The slam's
     * cooldown of 180 keeps it far rarer than the cleave's 30.
     */
    private static CombatBehaviors.Builder<HumanoidMobPatch<?>> axeAttacks() {
        return CombatBehaviors.builder()
            .newBehaviorSeries(CombatBehaviors.BehaviorSeries.builder()
                .weight(10.0F).cooldown(30).canBeInterrupted(true).looping(false)
                .nextBehavior(CombatBehaviors.Behavior.builder()
                    .animationBehavior(MurimAnimations.CHIEF_CLEAVE)
                    .withinEyeHeight().withinDistance(0.0D, 3.4D)))
            .newBehaviorSeries(CombatBehaviors.BehaviorSeries.builder()
                .weight(7.0F).cooldown(40).canBeInterrupted(true).looping(false)
                .nextBehavior(CombatBehaviors.Behavior.builder()
                    .animationBehavior(MurimAnimations.CHIEF_SWEEP)
                    .withinEyeHeight().withinDistance(0.0D, 3.6D)))
            .newBehaviorSeries(CombatBehaviors.BehaviorSeries.builder()
                .weight(6.0F).cooldown(180).canBeInterrupted(true).looping(false)
                .nextBehavior(CombatBehaviors.Behavior.builder()
                    .animationBehavior(MurimAnimations.CHIEF_SLAM)
                    .withinEyeHeight().withinDistance(3.0D, 7.0D)));
    }

    /**
     * The parent's weapon tables are filled first, then the GREATSWORD entry is replaced for the
     * TWO_HAND style only. Other categories and styles keep whatever the parent set. Chase reuses
     * the two-handed walk here, so the chief does not run while wielding the greatsword.
     */
    @Override
    protected void setWeaponMotions() {
        super.setWeaponMotions();
        this.weaponAttackMotions.put(CapabilityItem.WeaponCategories.GREATSWORD,
            ImmutableMap.of(CapabilityItem.Styles.TWO_HAND, axeAttacks()));
        this.weaponLivingMotions.put(CapabilityItem.WeaponCategories.GREATSWORD, ImmutableMap.of(
            CapabilityItem.Styles.TWO_HAND, Set.of(
                Pair.of(LivingMotions.IDLE, MurimAnimations.CHIEF_IDLE),
                Pair.of(LivingMotions.WALK, Animations.BIPED_WALK_TWOHAND),
                Pair.of(LivingMotions.CHASE, Animations.BIPED_WALK_TWOHAND))));
    }

    /**
     * These are the default living animations used when no weapon-specific set applies. Unlike the
     * greatsword set, chase maps to the running animation here. IDLE is placed after the parent
     * call, so the chief's own idle is the one in effect.
     */
    @Override
    public void initAnimator(Animator animator) {
        super.initAnimator(animator);
        animator.addLivingAnimation(LivingMotions.IDLE, MurimAnimations.CHIEF_IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, Animations.BIPED_WALK);
        animator.addLivingAnimation(LivingMotions.CHASE, Animations.BIPED_RUN);
        animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_FALL);
        animator.addLivingAnimation(LivingMotions.MOUNT, Animations.BIPED_MOUNT);
        animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
    }

    /**
     * No extra logic is added; the standard aggressive-mob motion selection decides the current
     * living motion.
     */
    public void updateMotion(boolean considerInaction) {
        this.commonAggressiveMobUpdateMotion(considerInaction);
    }
}
