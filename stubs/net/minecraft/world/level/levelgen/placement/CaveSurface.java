// Stand-in for Minecraft's CaveSurface: whether a depth is measured from a ceiling or a floor.
package net.minecraft.world.level.levelgen.placement;

public enum CaveSurface {
    CEILING,
    FLOOR
}
