package com.peldevex.world.map;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * The continent field, reshaped by {@link MurimMap#continents}.
 *
 * <p>Inside the bubble the value is clamped to at least LAND, so there is no open sea there.
 * Past the edge it falls to a shore sea, then to a deep trench, and further out the wrapped
 * value takes over again.
 */
public record MurimContinents(DensityFunction argument) implements DensityFunction {

    /**
     * Serialized with a single "argument" field, the wrapped continent function.
     */
    public static final MapCodec<MurimContinents> DATA_CODEC =
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument").xmap(
                    MurimContinents::new, MurimContinents::argument);
    public static final KeyDispatchDataCodec<MurimContinents> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    @Override
    public double compute(FunctionContext context) {
        return MurimMap.continents(context.blockX(), context.blockZ(), argument.compute(context));
    }

    @Override
    public void fillArray(double[] values, ContextProvider provider) {
        // The wrapped values are filled in place first. Each entry is then reshaped at its own
        // column, read from forIndex(i).
        argument.fillArray(values, provider);
        for (int i = 0; i < values.length; i++) {
            FunctionContext c = provider.forIndex(i);
            values[i] = MurimMap.continents(c.blockX(), c.blockZ(), values[i]);
        }
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        // The argument is visited before this node, so the visitor wraps a parent that already
        // holds the rebuilt child.
        return visitor.apply(new MurimContinents(argument.mapAll(visitor)));
    }

    /**
     * The bounds cover both the wrapped range and the constants continents() can return. The
     * trench may sit below the argument's minimum, and the land floor above its maximum.
     */
    @Override
    public double minValue() { return Math.min(argument.minValue(), MurimMap.DEEP_SEA); }

    @Override
    public double maxValue() { return Math.max(argument.maxValue(), MurimMap.LAND); }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }
}
