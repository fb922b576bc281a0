/*
 * Hooks LiquidBlock.getCollisionShape at its head so that a player above a liquid block can be
 * given WaterWalking.SURFACE as its collision shape. Contexts without a player, and players who
 * fail either check, keep the liquid's normal shape because the callback is left alone.
 */
package com.peldevex.mixin;

import com.peldevex.cultivation.WaterWalking;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives a liquid a solid surface for a player above it when
 * {@link WaterWalking#holdsAt} allows it there.
 */
@Mixin(LiquidBlock.class)
public abstract class WaterWalkMixin {

    @Inject(method = "getCollisionShape", at = @At("HEAD"), cancellable = true)
    private void peldevex$runOnWater(BlockState state, BlockGetter level, BlockPos pos,
                                       CollisionContext context, CallbackInfoReturnable<VoxelShape> cir) {
        // Contexts that are not entity contexts, or whose entity is not a Player, return early and
        // the original method runs.
        if (!(context instanceof EntityCollisionContext ctx)
                || !(ctx.getEntity() instanceof Player player)) {
            return;
        }
        // The surface shape is returned only when the context reports it is above the surface
        // shape at this position and holdsAt agrees; otherwise the original method runs.
        if (context.isAbove(WaterWalking.SURFACE, pos, true)
                && WaterWalking.holdsAt(player, level, pos, state)) {
            cir.setReturnValue(WaterWalking.SURFACE);
        }
    }
}
