// Stand-in for Minecraft's EndPlatformFeature: the 5x5 obsidian platform, with three layers of air above it.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class EndPlatformFeature {
    private EndPlatformFeature() {}

    /** Obsidian at the centre's level from -2 to 2 around it, air in the three layers above; replaced blocks drop when asked. */
    public static void createEndPlatform(ServerLevelAccessor level, BlockPos centre, boolean dropBlocks) {
        BlockPos.MutableBlockPos pos = centre.mutable();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = -1; dy < 3; dy++) {
                    pos.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    BlockState want = dy == -1 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.AIR.defaultBlockState();
                    BlockState have = level.getBlockState(pos);
                    if (have.is(want.getBlock())) continue;
                    if (dropBlocks && !have.isAir()) level.destroyBlock(pos, true);
                    level.setBlock(pos, want, Block.UPDATE_ALL);
                }
            }
        }
    }
}
