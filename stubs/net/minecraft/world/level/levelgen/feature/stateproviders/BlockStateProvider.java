// Stand-in for Minecraft's BlockStateProvider: gives a block state for a position; the codec reads the simple provider ({"type", "state"}).
package net.minecraft.world.level.levelgen.feature.stateproviders;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockStateProvider {
    private static final String SIMPLE = "minecraft:simple_state_provider";
    /**
     * Encoding writes any provider as a simple one holding its state at BlockPos.ZERO with a null
     * random; Minecraft writes each provider under its own type.
     */
    public static final Codec<BlockStateProvider> CODEC = Codec.lazyInitialized(() -> Codec.STRING.dispatch(
            p -> SIMPLE, type -> type.equals(SIMPLE) ? BlockState.CODEC.fieldOf("state").xmap(
                    BlockStateProvider::simple, p -> p.getState(null, BlockPos.ZERO))
                    : MapCodec.<BlockStateProvider>unit(null).flatXmap(
                            p -> DataResult.error(() -> "Unknown block state provider " + type), DataResult::success)));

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
