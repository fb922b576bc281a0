/*
 * Drives the bandit warlord as a neutral humanoid mob patch that fights bare-handed with the
 * warlord animations. Fist-style attacks are drawn from six non-interruptible series, and the fall
 * slot of the animator is swapped at runtime. Each motion update reads the entity's meteor flag.
 * On a change it re-registers the FALL animation, and while the flag is set it pins the living
 * motion to FALL and skips the normal motion logic.
 */
package com.peldevex.integration.epicfight;

import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;
import com.peldevex.mob.BanditWarlordEntity;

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

public class BanditWarlordPatch extends HumanoidMobPatch<BanditWarlordEntity> {

    /** Whether the fall slot currently holds the dive pose instead of the normal fall. */
    private boolean meteorPose;

    public BanditWarlordPatch(BanditWarlordEntity entity) {
        super(entity, Factions.NEUTRAL);
    }

    /**
     * All warlord series share these settings: once a move starts it cannot be interrupted, and a
     * series never loops. Only weight and cooldown differ between them.
     */
    private static CombatBehaviors.BehaviorSeries.Builder<HumanoidMobPatch<?>> series(float weight, int cooldown) {
        return CombatBehaviors.BehaviorSeries.builder()
                .weight(weight).cooldown(cooldown).canBeInterrupted(false).looping(false);
    }

    /**
     * Adds an eye-height check along with the distance band. Bull charge, collapse and leap are
     * built without this helper, so they have a distance limit only.
     */
    private static CombatBehaviors.Behavior.Builder<HumanoidMobPatch<?>> move(
            AnimationManager.AnimationAccessor<? extends StaticAnimation> anim, double minDistance, double maxDistance) {
        return CombatBehaviors.Behavior.builder()
                .animationBehavior(anim).withinEyeHeight().withinDistance(minDistance, maxDistance);
    }

    /**
     * The weights add up to 44 across six series. Which series can be drawn depends on the
     * target's distance. At 3 away, crusher, earth breaker and sky breaker qualify. At 4.5, only
     * earth breaker and bull charge qualify. At 12, only collapse and leap qualify. Past 18, none
     * do. Cooldowns range from 30 for crusher to 300 for leap.
     */
    private static CombatBehaviors.Builder<HumanoidMobPatch<?>> fists() {
        return CombatBehaviors.builder()
                .newBehaviorSeries(series(10.0F, 30).nextBehavior(move(BanditWarlordAnimations.CRUSHER, 0.0D, 4.0D)))
                .newBehaviorSeries(series(7.0F, 160).nextBehavior(move(BanditWarlordAnimations.EARTH_BREAKER, 0.0D, 5.0D)))
                .newBehaviorSeries(series(8.0F, 200)
                        .nextBehavior(CombatBehaviors.Behavior.builder()
                                .animationBehavior(BanditWarlordAnimations.BULL_CHARGE).withinDistance(4.0D, 10.0D)))
                .newBehaviorSeries(series(6.0F, 240).nextBehavior(move(BanditWarlordAnimations.SKY_BREAKER, 0.0D, 3.5D)))
                .newBehaviorSeries(series(7.0F, 220)
                        .nextBehavior(CombatBehaviors.Behavior.builder()
                                .animationBehavior(BanditWarlordAnimations.COLLAPSE).withinDistance(5.0D, 14.0D)))
                .newBehaviorSeries(series(6.0F, 300)
                        .nextBehavior(CombatBehaviors.Behavior.builder()
                                .animationBehavior(BanditWarlordAnimations.LEAP).withinDistance(6.0D, 18.0D)));
    }

    /**
     * The FIST entry is registered for the COMMON style only, so the fists() behaviours and these
     * poses apply while the warlord is treated as unarmed. Chase reuses the walk, so there is no
     * separate run pose.
     */
    @Override
    protected void setWeaponMotions() {
        super.setWeaponMotions();
        this.weaponAttackMotions.put(CapabilityItem.WeaponCategories.FIST,
                ImmutableMap.of(CapabilityItem.Styles.COMMON, fists()));
        this.weaponLivingMotions.put(CapabilityItem.WeaponCategories.FIST, ImmutableMap.of(
                CapabilityItem.Styles.COMMON, Set.of(
                        Pair.of(LivingMotions.IDLE, BanditWarlordAnimations.IDLE),
                        Pair.of(LivingMotions.WALK, BanditWarlordAnimations.WALK),
                        Pair.of(LivingMotions.CHASE, BanditWarlordAnimations.WALK))));
    }

    /**
     * FALL starts as the normal biped fall, which matches meteorPose starting false. updateMotion
     * relies on that pairing to detect the first change.
     */
    @Override
    public void initAnimator(Animator animator) {
        super.initAnimator(animator);
        animator.addLivingAnimation(LivingMotions.IDLE, BanditWarlordAnimations.IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, BanditWarlordAnimations.WALK);
        animator.addLivingAnimation(LivingMotions.CHASE, BanditWarlordAnimations.WALK);
        animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_FALL);
        animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
    }

    /**
     * The FALL animation is re-registered only when the meteor flag changes, not on every call.
     * While the flag holds, the method returns before commonAggressiveMobUpdateMotion, so no other
     * living motion can be chosen until the flag clears.
     */
    public void updateMotion(boolean considerInaction) {
        boolean meteor = this.getOriginal().isMeteor();
        if (meteor != this.meteorPose) {
            // Swap the fall animation between the dive pose and the normal fall.
            this.meteorPose = meteor;
            this.getAnimator().addLivingAnimation(LivingMotions.FALL, meteor ? BanditWarlordAnimations.DIVE : Animations.BIPED_FALL);
        }

        if (meteor) {
            // While in meteor form, stay in the fall motion.
            this.currentLivingMotion = LivingMotions.FALL;
            return;
        }

        // Reached only when the entity is not in meteor form; normal motion selection resumes
        // here.
        this.commonAggressiveMobUpdateMotion(considerInaction);
    }
}
