// Stand-in for Minecraft's PlacementModifierType: a registered kind of placement modifier, naming its codec.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface PlacementModifierType<P extends PlacementModifier> {
    MapCodec<P> codec();
}
