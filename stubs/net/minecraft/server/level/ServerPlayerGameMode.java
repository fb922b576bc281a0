// Stand-in for Minecraft's ServerPlayerGameMode: a player's digging on the server, tick by tick at the dig speed, and the break with its event and drops.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private boolean isDestroyingBlock;
    private BlockPos destroyPos = BlockPos.ZERO;
    private float destroyProgress;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * The player's left click on a block: START (unless the LeftClickBlock event is cancelled) breaks
     * it at once in creative or when one tick's progress does, else digs it from tick to tick;
     * ABORT stops digging.
     */
    public void handleBlockBreakAction(BlockPos pos, PlayerInteractEvent.LeftClickBlock.Action action, Direction face) {
        PlayerInteractEvent.LeftClickBlock event = new PlayerInteractEvent.LeftClickBlock(player, pos, face, action);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            isDestroyingBlock = false;
            return;
        }
        if (action != PlayerInteractEvent.LeftClickBlock.Action.START) {
            isDestroyingBlock = false;
            return;
        }
        BlockState state = player.serverLevel().getBlockState(pos);
        if (state.isAir()) return;
        float progress = state.getDestroyProgress(player, player.serverLevel(), pos);
        if (player.isCreative() || progress >= 1.0F) {
            destroyBlock(pos);
            return;
        }
        isDestroyingBlock = true;
        destroyPos = pos.immutable();
        destroyProgress = progress;
    }

    /** One tick of digging; the block breaks when the progress reaches a whole block. */
    public void tick() {
        if (!isDestroyingBlock) return;
        BlockState state = player.serverLevel().getBlockState(destroyPos);
        if (state.isAir()) {
            isDestroyingBlock = false;
            return;
        }
        destroyProgress += state.getDestroyProgress(player, player.serverLevel(), destroyPos);
        if (destroyProgress >= 1.0F) {
            isDestroyingBlock = false;
            destroyBlock(destroyPos);
        }
    }

    /** Breaks the block unless the BreakEvent is cancelled; it drops, outside creative, when the player's tool may harvest it. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        return level.destroyBlock(pos, !player.isCreative() && player.hasCorrectToolForDrops(state), player);
    }
}
