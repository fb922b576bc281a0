/*
 * A base Epic Fight patch for non-combat humanoid NPCs: it places the mob in the neutral faction
 * and gives it only the stock biped movement animations, so subclasses need nothing beyond a
 * constructor.
 */
package com.peldevex.integration.epicfight;

import net.minecraft.world.entity.PathfinderMob;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;

/** The patch of a peaceful humanoid NPC: neutral, with the biped's plain living animations. */
public abstract class PeacefulHumanoidPatch<T extends PathfinderMob> extends HumanoidMobPatch<T> {

    protected PeacefulHumanoidPatch(T original) {
        super(original, Factions.NEUTRAL);
    }

    @Override
    public void initAnimator(Animator animator) {
        // The parent's setup runs first; each line then maps one living motion to a stock biped
        // clip, and no attack animation is added.
        super.initAnimator(animator);
        animator.addLivingAnimation(LivingMotions.IDLE, Animations.BIPED_IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, Animations.BIPED_WALK);
        animator.addLivingAnimation(LivingMotions.CHASE, Animations.BIPED_RUN);
        animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_FALL);
        animator.addLivingAnimation(LivingMotions.MOUNT, Animations.BIPED_MOUNT);
        animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
    }

    @Override
    public void updateMotion(boolean considerInaction) {
        // Hands motion selection to Epic Fight's shared mob logic, which picks the living motion
        // from how the mob is moving.
        this.commonMobUpdateMotion(considerInaction);
    }
}
