/*
 * Mixin that swaps in the long sword collider for main-hand swings of two kinds of entity: a
 * ScarletGuardianEntity whose current art is SWORD, and a player for whom SanguineArt.holdsSword
 * is true. Off-hand swings and every other entity fall through to getColliderMatching's normal
 * result.
 */
package com.peldevex.integration.epicfight.mixin;

import com.peldevex.martial.SanguineArt;
import com.peldevex.mob.ScarletGuardianEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.gameasset.ColliderPreset;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(value = LivingEntityPatch.class, remap = false)
public abstract class SanguineSwordReachMixin {

    /**
     * A guardian in its sword art, or a player holding the blood sword,
     * swings with the long sword's collider in the main hand.
     */
    @Inject(method = "getColliderMatching", at = @At("HEAD"), cancellable = true)
    private void peldevex$bloodSwordReach(InteractionHand hand,
                                            CallbackInfoReturnable<Collider> result) {
        // The guardian check uses a pattern variable, so the art is read only once the instanceof
        // test succeeds.
        if (hand == InteractionHand.MAIN_HAND && ((LivingEntityPatch) (Object) this).getOriginal()
                instanceof ScarletGuardianEntity guardian
                && guardian.currentArt() == ScarletGuardianEntity.Art.SWORD) {
            result.setReturnValue(ColliderPreset.LONGSWORD);
            // Returning here skips the player test, which could never match a guardian anyway.
            return;
        }
        // Players only get the longer reach while SanguineArt says they hold the blood sword.
        if (hand == InteractionHand.MAIN_HAND && ((LivingEntityPatch) (Object) this).getOriginal()
                instanceof Player p && SanguineArt.holdsSword(p)) {
            result.setReturnValue(ColliderPreset.LONGSWORD);
        }
    }
}
