// Stand-in for Minecraft's DimensionType: a dimension's coordinate scale, build height, whether it has sky light, and its client effects.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceLocation;

public record DimensionType(double coordinateScale, int minY, int height, boolean hasSkyLight,
                            ResourceLocation effectsLocation) {
    /** A dimension with the overworld's sky and fog. */
    public DimensionType(double coordinateScale, int minY, int height, boolean hasSkyLight) {
        this(coordinateScale, minY, height, hasSkyLight, ResourceLocation.withDefaultNamespace("overworld"));
    }
}
