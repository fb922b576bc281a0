// Stand-in for Minecraft's ScreenEffectRenderer: the in-block, underwater and on-fire overlays (events posted, nothing drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ScreenEffectRenderer {
    private ScreenEffectRenderer() {
    }

    public static void renderScreenEffect(Minecraft minecraft, PoseStack pose) {
        Player player = minecraft.player;
        if (player == null || player.isSpectator()) return;
        BlockPos eye = BlockPos.containing(player.getEyePosition());
        BlockState inside = player.level().getBlockState(eye);
        if (inside.isViewBlocking(player.level(), eye)) {
            overlay(player, RenderBlockScreenEffectEvent.OverlayType.BLOCK, inside, eye);
        }
        if (player.level().getFluidState(eye).is(FluidTags.WATER)) {
            overlay(player, RenderBlockScreenEffectEvent.OverlayType.WATER, Blocks.WATER.defaultBlockState(), eye);
        }
        if (player.isOnFire()) {
            overlay(player, RenderBlockScreenEffectEvent.OverlayType.FIRE, Blocks.FIRE.defaultBlockState(), eye);
        }
    }

    private static void overlay(Player player, RenderBlockScreenEffectEvent.OverlayType type, BlockState state,
                                BlockPos pos) {
        // Only the event is posted here, and its cancellation is ignored since nothing is drawn;
        // Minecraft draws the overlay texture unless a listener cancels the event.
        NeoForge.EVENT_BUS.post(new RenderBlockScreenEffectEvent(player, type, state, pos));
    }
}
