// Stand-in for Minecraft's DimensionType: a dimension's coordinate scale, build height and whether it has sky light.
package net.minecraft.world.level.dimension;

public record DimensionType(double coordinateScale, int minY, int height, boolean hasSkyLight) {
}
