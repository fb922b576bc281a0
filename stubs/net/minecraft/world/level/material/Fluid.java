// Stand-in for Minecraft's Fluid: a kind of fluid, with its states and the block it shows as.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final FluidState defaultState;

    protected Fluid() {
        this.defaultState = new FluidState(this, 0, false);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    /** A state of this fluid with the given amount (1 to 8; 8 is a full block). */
    protected FluidState state(int amount, boolean falling) {
        return new FluidState(this, amount, falling);
    }

    public boolean isEmpty() {
        return false;
    }

    public boolean isSource(FluidState state) {
        return false;
    }

    public int getAmount(FluidState state) {
        return state.getAmount();
    }

    public boolean isSame(Fluid fluid) {
        return fluid == this;
    }

    /** The block this fluid state shows as when placed; air unless a fluid has a block. */
    protected BlockState createLegacyState(FluidState state) {
        return Blocks.AIR.defaultBlockState();
    }

    public Holder<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        Object id = BuiltInRegistries.FLUID.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
