// Stand-in for Minecraft's Fluids: the empty fluid, water and lava, registered under minecraft ids.
package net.minecraft.world.level.material;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
        @Override
        public boolean isEmpty() {
            return true;
        }
    });
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Plain(false, () -> (LiquidBlock) Blocks.WATER));
    public static final FlowingFluid WATER = register("water", new Plain(true, () -> (LiquidBlock) Blocks.WATER));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Plain(false, () -> (LiquidBlock) Blocks.LAVA));
    public static final FlowingFluid LAVA = register("lava", new Plain(true, () -> (LiquidBlock) Blocks.LAVA));

    static {
        // Only the water tag is bound here. In the game the lava tag holds lava and flowing lava,
        // but here no lava tag is bound, so a tag test on lava finds nothing.
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, List.of(WATER, FLOWING_WATER));
    }

    private Fluids() {
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }

    /** Water and lava: a source or flowing form that knows its partner and its block. */
    private static final class Plain extends FlowingFluid {
        private final boolean source;
        private final Supplier<LiquidBlock> block;

        Plain(boolean source, Supplier<LiquidBlock> block) {
            this.source = source;
            this.block = block;
        }

        @Override
        public Fluid getFlowing() {
            return block.get() == Blocks.WATER ? FLOWING_WATER : FLOWING_LAVA;
        }

        @Override
        public Fluid getSource() {
            return block.get() == Blocks.WATER ? WATER : LAVA;
        }

        @Override
        public boolean isSource(FluidState state) {
            return source;
        }

        @Override
        protected LiquidBlock legacyBlock() {
            return block.get();
        }
    }
}
