// Stand-in for Minecraft's VerticalAnchor: a y level a surface rule compares against.
package net.minecraft.world.level.levelgen;

public record VerticalAnchor(int y) {
    public static VerticalAnchor absolute(int y) {
        return new VerticalAnchor(y);
    }
}
