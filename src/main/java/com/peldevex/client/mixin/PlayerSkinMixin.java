/*
 * Hooks the return of getSkin so GoldenBellSkins can substitute the skin shown for a player.
 * Because require = 0, a missing target does not fail loading.
 */
package com.peldevex.client.mixin;

import com.peldevex.client.GoldenBellSkins;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces a player's skin with the one {@link GoldenBellSkins} picks for them, if it differs.
 */
@Mixin(value = AbstractClientPlayer.class, priority = 1500)
public abstract class PlayerSkinMixin {

    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true, require = 0)
    private void peldevex$goldenBellSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        PlayerSkin own = cir.getReturnValue();
        PlayerSkin shown = GoldenBellSkins.skinFor((AbstractClientPlayer) (Object) this, own);
        // The comparison is by identity, so the return value is replaced only when skinFor hands
        // back a different object.
        if (shown != own) {
            cir.setReturnValue(shown);
        }
    }
}
