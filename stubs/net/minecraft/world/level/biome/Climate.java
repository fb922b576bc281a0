// Stand-in for Minecraft's Climate: quantized climate points, the sampler that reads them from density functions, and nearest-point lookup.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import net.minecraft.world.level.levelgen.DensityFunction;

public final class Climate {
    private static final float QUANTIZATION = 10000.0F;

    private Climate() {}

    public static long quantizeCoord(float value) {
        return (long) (value * QUANTIZATION);
    }

    public static float unquantizeCoord(long value) {
        return value / QUANTIZATION;
    }

    public static TargetPoint target(float temperature, float humidity, float continentalness, float erosion,
                                     float depth, float weirdness) {
        return new TargetPoint(quantizeCoord(temperature), quantizeCoord(humidity), quantizeCoord(continentalness),
                quantizeCoord(erosion), quantizeCoord(depth), quantizeCoord(weirdness));
    }

    /** A climate at one place, each parameter quantized. */
    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth,
                              long weirdness) {
        long distanceSquared(TargetPoint o) {
            long a = temperature - o.temperature, b = humidity - o.humidity, c = continentalness - o.continentalness;
            long d = erosion - o.erosion, e = depth - o.depth, f = weirdness - o.weirdness;
            return a * a + b * b + c * c + d * d + e * e + f * f;
        }
    }

    /** Reads the climate at quart positions from the router's density functions. */
    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
                          DensityFunction erosion, DensityFunction depth, DensityFunction weirdness) {
        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            DensityFunction.SinglePointContext at =
                    new DensityFunction.SinglePointContext(quartX << 2, quartY << 2, quartZ << 2);
            return target((float) temperature.compute(at), (float) humidity.compute(at),
                    (float) continentalness.compute(at), (float) erosion.compute(at), (float) depth.compute(at),
                    (float) weirdness.compute(at));
        }
    }

    /** Values placed at climate points; a lookup answers the nearest one. */
    public record ParameterList<T>(List<Pair<TargetPoint, T>> values) {
        /**
         * Scans every point and keeps the first one at the least squared distance, so ties go to
         * earlier entries and an empty list gives null. The game's list holds parameter ranges and
         * searches them in a tree.
         */
        public T findValue(TargetPoint target) {
            T best = null;
            long bestDistance = Long.MAX_VALUE;
            for (Pair<TargetPoint, T> entry : values) {
                long d = entry.getFirst().distanceSquared(target);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = entry.getSecond();
                }
            }
            return best;
        }
    }
}
