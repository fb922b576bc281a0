// Stand-in for Minecraft's ConfiguredFeature: a feature paired with its configuration.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    /** An inline configured feature: {"type": feature id, "config": {...}}. */
    public static final Codec<ConfiguredFeature<?, ?>> DIRECT_CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.FEATURE
            .byNameCodec().dispatch(cf -> cf.feature(), Feature::configuredCodec));
    /** A configured feature by its id in the registry, or inline (a direct holder). */
    public static final Codec<Holder<ConfiguredFeature<?, ?>>> CODEC =
            RegistryFileCodec.create(Registries.CONFIGURED_FEATURE, DIRECT_CODEC);

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return feature.place(config, level, generator, random, origin);
    }
}
