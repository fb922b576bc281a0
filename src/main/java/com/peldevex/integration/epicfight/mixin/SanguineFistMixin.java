/*
 * Mixin that lets SanguineArt replace the automatic attack combo at the base CapabilityItem level.
 * It works the same way as the weapon-capability hook: the list SanguineArt supplies is returned
 * early, and a null lets the item's own method run.
 */
package com.peldevex.integration.epicfight.mixin;

import com.peldevex.martial.SanguineArt;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

@Mixin(value = CapabilityItem.class, remap = false)
public abstract class SanguineFistMixin {

    /**
     * Inject into CapabilityItem.getAutoAttackMotion. The strike list comes
     * from SanguineArt; when it gives none, the item's own chain is kept.
     */
    @Inject(method = "getAutoAttackMotion", at = @At("HEAD"), cancellable = true)
    private void peldevex$sanguineFists(PlayerPatch<?> player,
            CallbackInfoReturnable<List<AnimationManager.AnimationAccessor<? extends AttackAnimation>>> result) {
        // The mixin instance is cast to the CapabilityItem it is applied to, so SanguineArt can
        // inspect the held item's capability.
        List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> chain =
                SanguineArt.autoAttackMotions(player, (CapabilityItem) (Object) this);
        // Only a non-null chain cancels the original method. An empty list would still replace the
        // combo.
        if (chain != null) {
            result.setReturnValue(chain);
        }
    }
}
