package com.peldevex.martial;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block of the Blood Iceberg. It turns to air when its scheduled tick fires,
 * sometimes with a breaking sound.
 */
public class BloodIcebergBlock extends Block {
    public BloodIcebergBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Any scheduled tick removes the block with full neighbour updates. The sound plays 1 time
        // in 10, with pitch from 0.6 to 1.0.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (random.nextInt(10) == 0) {
            level.playSound(null, pos, SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.BLOCKS,
                    0.7f, 0.6f + random.nextFloat() * 0.4f);
        }
    }
}
