/*
 * Forces the glowing outline onto any entity QiThroughWalls reports as seen, by overriding the
 * result of shouldEntityAppearGlowing at its return. For other entities the game's own answer
 * stands.
 */
package com.peldevex.client.mixin;

import com.peldevex.client.cultivation.QiThroughWalls;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A being that {@link QiThroughWalls} senses behind a wall is drawn with the glowing outline.
 */
@Mixin(Minecraft.class)
public abstract class QiSenseGlowMixin {

    /**
     * With require = 0, the game still loads if this injection finds no target.
     */
    @Inject(method = "shouldEntityAppearGlowing", at = @At("RETURN"), cancellable = true, require = 0)
    private void peldevex$sensedThroughWalls(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (QiThroughWalls.seen(entity)) {
            cir.setReturnValue(true);
        }
    }
}
