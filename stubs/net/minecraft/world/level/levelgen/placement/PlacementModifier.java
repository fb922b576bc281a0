// Stand-in for Minecraft's PlacementModifier: turns one candidate position into the positions a feature is tried at.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;

public abstract class PlacementModifier {
    /** A modifier written with a "type" naming its registered kind. */
    public static final Codec<PlacementModifier> CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.PLACEMENT_MODIFIER_TYPE
            .byNameCodec().dispatch(PlacementModifier::type, PlacementModifierType::codec));

    public abstract Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos);

    public abstract PlacementModifierType<?> type();
}
