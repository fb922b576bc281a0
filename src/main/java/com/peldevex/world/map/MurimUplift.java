/*
 * Wraps another density function and adds a relief offset from MurimMap.uplift that depends only
 * on a block's X and Z, so every height in one column is raised by the same amount. Single-point
 * and batch evaluation add the same term. The codec stores only the wrapped argument, so the
 * relief is always recomputed from MurimMap.
 */
package com.peldevex.world.map;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Adds the map relief ({@link MurimMap#uplift}) as a density offset on top of
 * the wrapped argument, sampled per block column.
 */
public record MurimUplift(DensityFunction argument) implements DensityFunction {
    public static final MapCodec<MurimUplift> DATA_CODEC =
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument").xmap(MurimUplift::new, MurimUplift::argument);
    public static final KeyDispatchDataCodec<MurimUplift> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    @Override
    public double compute(FunctionContext context) {
        return this.argument.compute(context) + MurimMap.uplift(context.blockX(), context.blockZ());
    }

    @Override
    public void fillArray(double[] values, ContextProvider provider) {
        // The argument fills the whole array first. Each slot then gets the relief for the column
        // of the context the provider returns for that index.
        this.argument.fillArray(values, provider);
        for (int i = 0; i < values.length; ++i) {
            FunctionContext context = provider.forIndex(i);
            values[i] += MurimMap.uplift(context.blockX(), context.blockZ());
        }
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        // The inner argument is visited first, and the rebuilt wrapper is then passed to the
        // visitor itself.
        return visitor.apply(new MurimUplift(this.argument.mapAll(visitor)));
    }

    @Override
    public double minValue() {
        return this.argument.minValue();
    }

    @Override
    public double maxValue() {
        // Only the upper bound widens, by MurimMap.UPLIFT, so the reported range treats the relief
        // as lying between zero and that constant.
        return this.argument.maxValue() + MurimMap.UPLIFT;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return CODEC;
    }
}
