// Stand-in for Minecraft's BlockStateProvider: gives a block state for a position; the codec reads a plain state.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockStateProvider {
    public static final Codec<BlockStateProvider> CODEC = Codec.lazyInitialized(() -> BlockState.CODEC.xmap(
            BlockStateProvider::simple, p -> p.getState(null, BlockPos.ZERO)));

    public static BlockStateProvider simple(BlockState state) {
        return new Simple(state);
    }

    public abstract BlockState getState(RandomSource random, BlockPos pos);

    /** Always the same state. */
    public static final class Simple extends BlockStateProvider {
        private final BlockState state;

        public Simple(BlockState state) {
            this.state = state;
        }

        @Override
        public BlockState getState(RandomSource random, BlockPos pos) {
            return state;
        }
    }
}
