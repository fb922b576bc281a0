// Stand-in for Minecraft's DensityFunction: a value over block positions, with its evaluation contexts and codecs.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.KeyDispatchDataCodec;

public interface DensityFunction {
    /** Functions written with a "type" naming their registered codec. */
    Codec<DensityFunction> DIRECT_CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.DENSITY_FUNCTION_TYPE
            .byNameCodec().dispatch(f -> f.codec().codec(), Function.identity()));
    /** The codec a function's arguments use. */
    Codec<DensityFunction> HOLDER_HELPER_CODEC = Codec.lazyInitialized(() -> DIRECT_CODEC);

    double compute(FunctionContext context);

    void fillArray(double[] values, ContextProvider provider);

    DensityFunction mapAll(Visitor visitor);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    /** A block position a function is evaluated at. */
    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {}

    /** Positions by index, for filling arrays. */
    interface ContextProvider {
        FunctionContext forIndex(int index);

        default void fillAllDirectly(double[] values, DensityFunction function) {
            for (int i = 0; i < values.length; i++) values[i] = function.compute(forIndex(i));
        }
    }

    /** Rewrites a tree of functions. */
    interface Visitor {
        DensityFunction apply(DensityFunction function);
    }

    /** A function without arguments. */
    interface SimpleFunction extends DensityFunction {
        @Override
        default void fillArray(double[] values, ContextProvider provider) {
            provider.fillAllDirectly(values, this);
        }

        @Override
        default DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(this);
        }
    }
}
