/*
 * Connects the Son of the Demon mob to Epic Fight as a humanoid mob patch: fist attacks use the
 * MajinFist behaviors, and idle, walk, chase and fall reuse the colossus animations.
 */
package com.peldevex.integration.epicfight;

import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;
import com.peldevex.mob.SonOfTheDemonEntity;
import com.peldevex.mob.majin.MajinFist;

import java.util.Set;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * Epic Fight patch for {@link SonOfTheDemonEntity}: fist attacks come from
 * {@link MajinFist}, living motions reuse the colossus idle and walk animations.
 */
public class SonOfTheDemonPatch extends HumanoidMobPatch<SonOfTheDemonEntity> {

    /**
     * Starts the mob in the neutral faction.
     */
    public SonOfTheDemonPatch(SonOfTheDemonEntity entity) {
        super(entity, Factions.NEUTRAL);
    }

    /**
     * super runs first so its defaults exist, and the FIST entries are then replaced; only the
     * COMMON style is mapped, with chase reusing the walk animation.
     */
    @Override
    protected void setWeaponMotions() {
        super.setWeaponMotions();
        weaponAttackMotions.put(CapabilityItem.WeaponCategories.FIST,
                ImmutableMap.of(CapabilityItem.Styles.COMMON, MajinFist.behaviors()));
        weaponLivingMotions.put(CapabilityItem.WeaponCategories.FIST,
                ImmutableMap.of(CapabilityItem.Styles.COMMON, Set.of(
                        Pair.of(LivingMotions.IDLE, ColossusAnimations.IDLE),
                        Pair.of(LivingMotions.WALK, ColossusAnimations.WALK),
                        Pair.of(LivingMotions.CHASE, ColossusAnimations.WALK))));
    }

    /**
     * These living animations are added after super's, with FALL mapped to the colossus idle and
     * DEATH to Epic Fight's stock biped death.
     */
    @Override
    public void initAnimator(Animator animator) {
        super.initAnimator(animator);
        animator.addLivingAnimation(LivingMotions.IDLE, ColossusAnimations.IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, ColossusAnimations.WALK);
        animator.addLivingAnimation(LivingMotions.CHASE, ColossusAnimations.WALK);
        animator.addLivingAnimation(LivingMotions.FALL, ColossusAnimations.IDLE);
        animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
    }

    /**
     * Hands motion selection to the inherited aggressive-mob routine and passes the flag through
     * unchanged.
     */
    public void updateMotion(boolean considerInaction) {
        this.commonAggressiveMobUpdateMotion(considerInaction);
    }
}
