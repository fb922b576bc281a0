// Stand-in for Minecraft's FluidState: a fluid with its amount (1 to 8) and whether it is falling.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isFalling() {
        return falling;
    }

    public boolean isEmpty() {
        return type.isEmpty();
    }

    public boolean isSource() {
        return type.isSource(this);
    }

    /** Surface height within the block, 0 to 8/9. */
    public float getOwnHeight() {
        return amount / 9.0F;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.builtInRegistryHolder().is(tag);
    }

    public boolean is(Holder<Fluid> holder) {
        return holder.value() == type;
    }

    public BlockState createLegacyBlock() {
        return type.createLegacyState(this);
    }

    @Override
    public boolean equals(Object o) {
        // Every call to Fluid.state makes a new FluidState, while the game keeps one shared object
        // per state and compares states by identity. Compare states with this equals, which checks
        // the fluid, the amount and the falling flag.
        return o instanceof FluidState other && other.type == type && other.amount == amount && other.falling == falling;
    }

    @Override
    public int hashCode() {
        return (System.identityHashCode(type) * 31 + amount) * 2 + (falling ? 1 : 0);
    }

    @Override
    public String toString() {
        return type + "[amount=" + amount + ",falling=" + falling + "]";
    }
}
