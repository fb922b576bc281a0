// Stand-in for NeoForge's RenderBlockScreenEffectEvent: an in-block overlay (fire, water, suffocation) about to be drawn; cancellable.
package net.neoforged.neoforge.client.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderBlockScreenEffectEvent extends Event implements ICancellableEvent {
    private final Player player;
    private final OverlayType overlayType;
    private final BlockState blockState;
    private final BlockPos blockPos;

    /**
     * NeoForge's own event also takes the PoseStack the overlay is drawn with and hands it to
     * listeners, but this stub carries none.
     */
    public RenderBlockScreenEffectEvent(Player player, OverlayType overlayType, BlockState blockState, BlockPos blockPos) {
        this.player = player;
        this.overlayType = overlayType;
        this.blockState = blockState;
        this.blockPos = blockPos;
    }

    public Player getPlayer() {
        return player;
    }

    public OverlayType getOverlayType() {
        return overlayType;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public enum OverlayType {
        FIRE,
        BLOCK,
        WATER
    }
}
