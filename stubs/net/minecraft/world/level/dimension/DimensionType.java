// Stand-in for Minecraft's DimensionType: a dimension's coordinate scale, build height and whether it has sky light (its other fields are the game's alone).
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record DimensionType(double coordinateScale, int minY, int height, boolean hasSkyLight) {
    public static final Codec<DimensionType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.fieldOf("coordinate_scale").forGetter(DimensionType::coordinateScale),
            Codec.INT.fieldOf("min_y").forGetter(DimensionType::minY),
            Codec.INT.fieldOf("height").forGetter(DimensionType::height),
            Codec.BOOL.fieldOf("has_skylight").forGetter(DimensionType::hasSkyLight)
    ).apply(i, DimensionType::new));
}
