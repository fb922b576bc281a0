// Stand-in for Minecraft's TreeDecorator: decorates a grown tree given its logs and leaves; read by its registered type.
package net.minecraft.world.level.levelgen.feature.treedecorators;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

public abstract class TreeDecorator {
    /** A decorator written with a "type" naming its registered kind. */
    public static final Codec<TreeDecorator> CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.TREE_DECORATOR_TYPE
            .byNameCodec().dispatch(TreeDecorator::type, TreeDecoratorType::codec));

    protected abstract TreeDecoratorType<?> type();

    public abstract void place(Context context);

    /** The tree being decorated: where it stands, its parts, and how to set blocks. */
    public static final class Context {
        private final WorldGenLevel level;
        private final BiConsumer<BlockPos, BlockState> decorationSetter;
        private final RandomSource random;
        private final List<BlockPos> logs;
        private final List<BlockPos> leaves;
        private final List<BlockPos> roots;

        /**
         * The lists are kept in the order given. Minecraft's Context copies its position sets into
         * lists sorted by y, lowest first.
         */
        public Context(WorldGenLevel level, BiConsumer<BlockPos, BlockState> decorationSetter, RandomSource random,
                       List<BlockPos> logs, List<BlockPos> leaves, List<BlockPos> roots) {
            this.level = level;
            this.decorationSetter = decorationSetter;
            this.random = random;
            this.logs = logs;
            this.leaves = leaves;
            this.roots = roots;
        }

        public void setBlock(BlockPos pos, BlockState state) {
            decorationSetter.accept(pos, state);
        }

        public boolean isAir(BlockPos pos) {
            return level.getBlockState(pos).isAir();
        }

        public WorldGenLevel level() {
            return level;
        }

        public RandomSource random() {
            return random;
        }

        public List<BlockPos> logs() {
            return logs;
        }

        public List<BlockPos> leaves() {
            return leaves;
        }

        public List<BlockPos> roots() {
            return roots;
        }
    }
}
