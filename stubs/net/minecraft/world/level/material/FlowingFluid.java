// Stand-in for Minecraft's FlowingFluid: a fluid with a source form and a flowing form (no spreading here).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public abstract class FlowingFluid extends Fluid {
    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    /** The full source state, falling or not. */
    public FluidState getSource(boolean falling) {
        return ((FlowingFluid) getSource()).state(8, falling);
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return ((FlowingFluid) getFlowing()).state(amount, falling);
    }

    /** A full source block for the source form, a level-7 flow for the flowing form. */
    @Override
    public FluidState defaultFluidState() {
        return getSource() == this ? state(8, false) : state(7, false);
    }

    @Override
    public boolean isSource(FluidState state) {
        return getSource() == this;
    }

    /** The liquid block for this fluid, if it has one. */
    protected LiquidBlock legacyBlock() {
        return null;
    }

    /** Block LEVEL 0 is a source; 1 to 7 flow with amount 8 - level; 8 and up fall. */
    @Override
    protected BlockState createLegacyState(FluidState state) {
        LiquidBlock block = legacyBlock();
        if (block == null) return super.createLegacyState(state);
        int level = state.isSource() ? 0 : state.isFalling() ? 8 : 8 - state.getAmount();
        return block.defaultBlockState().setValue(LiquidBlock.LEVEL, level);
    }
}
