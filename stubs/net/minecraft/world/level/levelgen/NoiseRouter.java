// Stand-in for Minecraft's NoiseRouter: the density functions for climate and terrain of a noise generator.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import net.minecraft.util.KeyDispatchDataCodec;

public record NoiseRouter(DensityFunction temperature, DensityFunction vegetation, DensityFunction continents,
                          DensityFunction erosion, DensityFunction depth, DensityFunction ridges,
                          DensityFunction finalDensity) {
    /** A router for flat ground: solid below {@code groundY}, neutral climate everywhere. */
    public static NoiseRouter flat(int groundY) {
        DensityFunction zero = new Constant(0);
        return new NoiseRouter(zero, zero, zero, zero, zero, zero, new BelowY(groundY));
    }

    /** One value everywhere. */
    public record Constant(double value) implements DensityFunction.SimpleFunction {
        static final KeyDispatchDataCodec<Constant> CODEC = KeyDispatchDataCodec.of(MapCodec.unit(new Constant(0)));

        public double compute(FunctionContext context) { return value; }
        public double minValue() { return value; }
        public double maxValue() { return value; }
        public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }
    }

    /** Positive (solid) below a height, negative above. */
    public record BelowY(int groundY) implements DensityFunction.SimpleFunction {
        static final KeyDispatchDataCodec<BelowY> CODEC = KeyDispatchDataCodec.of(MapCodec.unit(new BelowY(64)));

        public double compute(FunctionContext context) { return groundY - context.blockY() - 0.5; }
        public double minValue() { return Double.NEGATIVE_INFINITY; }
        public double maxValue() { return Double.POSITIVE_INFINITY; }
        public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }
    }
}
