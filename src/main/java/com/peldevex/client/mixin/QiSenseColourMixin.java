package com.peldevex.client.mixin;

import com.peldevex.client.cultivation.QiThroughWalls;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The outline of a being that {@link QiThroughWalls} senses behind a wall takes its sensed colour.
 */
@Mixin(Entity.class)
public abstract class QiSenseColourMixin {

    @Inject(method = "getTeamColor", at = @At("RETURN"), cancellable = true, require = 0)
    private void peldevex$sensedColour(CallbackInfoReturnable<Integer> cir) {
        // The cast through Object is needed because the mixin class is not an Entity when compiled.
        int colour = QiThroughWalls.colour((Entity) (Object) this);
        if (colour != -1) {
            cir.setReturnValue(colour);
        }
    }
}
