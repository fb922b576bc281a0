/*
 * Mixin that lets AzureCloudSword replace the automatic attack combo of any Epic Fight weapon
 * capability. At the head of getAutoAttackMotion it asks AzureCloudSword for a strike list, and
 * returns that list without running the original method when one is given.
 */
package com.peldevex.integration.epicfight.mixin;

import com.peldevex.martial.AzureCloudSword;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

@Mixin(value = WeaponCapability.class, remap = false)
public abstract class EpicFightStanceMixin {

    /**
     * Inject into WeaponCapability.getAutoAttackMotion. The strike list comes
     * from AzureCloudSword; when it gives none, the weapon's own chain is kept.
     */
    @Inject(method = "getAutoAttackMotion", at = @At("HEAD"), cancellable = true)
    private void peldevex$stanceStrikes(PlayerPatch<?> playerPatch,
            CallbackInfoReturnable<List<AnimationManager.AnimationAccessor<? extends AttackAnimation>>> callback) {
        // The cast through Object lets the mixin refer to the instance it is merged into, which
        // the compiler only knows as this mixin class.
        List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> stance =
                AzureCloudSword.autoAttackMotions(playerPatch, (CapabilityItem) (Object) this);
        // Null means no override, so the callback stays uncancelled and the original body builds
        // the usual combo.
        if (stance != null) {
            callback.setReturnValue(stance);
        }
    }
}
