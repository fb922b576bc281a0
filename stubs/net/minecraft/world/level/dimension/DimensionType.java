// Stand-in for Minecraft's DimensionType: a dimension's coordinate scale, build height, whether it has sky light, and its client effects (its other fields are the game's alone).
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.ResourceLocation;

public record DimensionType(double coordinateScale, int minY, int height, boolean hasSkyLight,
                            ResourceLocation effectsLocation) {
    public static final Codec<DimensionType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.fieldOf("coordinate_scale").forGetter(DimensionType::coordinateScale),
            Codec.INT.fieldOf("min_y").forGetter(DimensionType::minY),
            Codec.INT.fieldOf("height").forGetter(DimensionType::height),
            Codec.BOOL.fieldOf("has_skylight").forGetter(DimensionType::hasSkyLight),
            ResourceLocation.CODEC.optionalFieldOf("effects", ResourceLocation.withDefaultNamespace("overworld"))
                    .forGetter(DimensionType::effectsLocation)
    ).apply(i, DimensionType::new));

    /** A dimension with the overworld's sky and fog. */
    public DimensionType(double coordinateScale, int minY, int height, boolean hasSkyLight) {
        this(coordinateScale, minY, height, hasSkyLight, ResourceLocation.withDefaultNamespace("overworld"));
    }
}
