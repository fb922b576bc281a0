// Stand-in for Minecraft's FeatureElement: something only present when its feature flags are enabled.
package net.minecraft.world.flag;

public interface FeatureElement {
    FeatureFlagSet requiredFeatures();

    default boolean isEnabled(FeatureFlagSet enabled) {
        return requiredFeatures().isSubsetOf(enabled);
    }
}
