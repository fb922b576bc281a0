// Stand-in for Minecraft's IntProvider: an int drawn from a rule (constant or uniform range).
package net.minecraft.util.valueproviders;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    private static final Codec<IntProvider> TYPED = Codec.STRING.dispatch(IntProvider::typeName, IntProvider::codecOf);

    /** A plain number reads as a constant; a map names its "type" (constant or uniform). */
    public static final Codec<IntProvider> CODEC = Codec.either(Codec.INT, TYPED).xmap(
            e -> e.map(ConstantInt::of, p -> p),
            p -> p instanceof ConstantInt c ? Either.left(c.getValue()) : Either.right(p));

    public static Codec<IntProvider> codec(int min, int max) {
        return CODEC.validate(p -> p.getMinValue() < min ? DataResult.error(() -> "Value provider too low: " + min + " [" + p.getMinValue() + "-" + p.getMaxValue() + "]")
                : p.getMaxValue() > max ? DataResult.error(() -> "Value provider too high: " + max + " [" + p.getMinValue() + "-" + p.getMaxValue() + "]")
                : DataResult.success(p));
    }

    private static String typeName(IntProvider provider) {
        return provider instanceof UniformInt ? "minecraft:uniform" : "minecraft:constant";
    }

    /**
     * Every type name other than uniform is read here as a constant needing a "value" field, while
     * Minecraft's codec knows further types such as clamped and weighted_list and rejects unknown
     * names.
     */
    private static MapCodec<? extends IntProvider> codecOf(String type) {
        return switch (type) {
            case "minecraft:uniform", "uniform" -> RecordCodecBuilder.<UniformInt>mapCodec(i -> i.group(
                    Codec.INT.fieldOf("min_inclusive").forGetter(UniformInt::getMinValue),
                    Codec.INT.fieldOf("max_inclusive").forGetter(UniformInt::getMaxValue)
            ).apply(i, UniformInt::of));
            default -> RecordCodecBuilder.<ConstantInt>mapCodec(i -> i.group(
                    Codec.INT.fieldOf("value").forGetter(ConstantInt::getValue)
            ).apply(i, ConstantInt::of));
        };
    }

    public abstract int sample(RandomSource random);

    public abstract int getMinValue();

    public abstract int getMaxValue();
}
