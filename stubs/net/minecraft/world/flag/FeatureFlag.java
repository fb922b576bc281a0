// Stand-in for Minecraft's FeatureFlag: one named feature toggle.
package net.minecraft.world.flag;

public record FeatureFlag(String name) {
}
