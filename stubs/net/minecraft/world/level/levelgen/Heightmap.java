// Stand-in for Minecraft's Heightmap: the heightmap kinds and which block states each counts as its surface.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {}

    public enum Types implements StringRepresentable {
        WORLD_SURFACE_WG(Types::notAir),
        WORLD_SURFACE(Types::notAir),
        OCEAN_FLOOR_WG(Types::solid),
        OCEAN_FLOOR(Types::solid),
        MOTION_BLOCKING(Types::blocksMotion),
        MOTION_BLOCKING_NO_LEAVES(s -> blocksMotion(s) && !s.is(BlockTags.LEAVES));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        @Override
        public String getSerializedName() {
            return name();
        }

        /** Whether a state counts as this heightmap's surface (the height is one above the top such block). */
        public Predicate<BlockState> isOpaque() {
            return opaque;
        }

        private static boolean notAir(BlockState state) {
            return !state.isAir();
        }

        private static boolean blocksMotion(BlockState state) {
            return state.isSolid() || !state.getFluidState().isEmpty();
        }

        private static boolean solid(BlockState state) {
            return state.isSolid();
        }
    }
}
