/*
 * Exposes the jaggedness of the northern ranges from MurimMap as a density function of block x and
 * z only, ignoring height, so the density graph can use it. It has no state: one shared instance
 * is serialized with a unit codec that has no fields.
 */
package com.peldevex.world.map;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * The ridge jaggedness field of {@link MurimMap#jaggedness}, exposed where the density graph
 * can reach it.
 */
public final class MurimJaggedness implements DensityFunction.SimpleFunction {
    public static final MurimJaggedness INSTANCE = new MurimJaggedness();

    public static final MapCodec<MurimJaggedness> DATA_CODEC = MapCodec.unit(INSTANCE);
    public static final KeyDispatchDataCodec<MurimJaggedness> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    private MurimJaggedness() {}

    @Override
    public double compute(FunctionContext context) {
        return MurimMap.jaggedness(context.blockX(), context.blockZ());
    }

    /**
     * Zero is the floor because jaggedness returns zero outside the ranges, and otherwise a
     * product of non-negative factors.
     */
    @Override
    public double minValue() { return 0.0; }

    @Override
    public double maxValue() { return MurimMap.JAGGED; }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }
}
