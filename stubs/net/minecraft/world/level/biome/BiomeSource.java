// Stand-in for Minecraft's BiomeSource: answers the biome at quart positions from a climate sampler; knows its possible biomes.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

public abstract class BiomeSource {
    public static final Codec<BiomeSource> CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.BIOME_SOURCE
            .byNameCodec().dispatch(BiomeSource::codec, Function.identity()));

    private Set<Holder<Biome>> possibleBiomes;

    protected BiomeSource() {}

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public Set<Holder<Biome>> possibleBiomes() {
        if (possibleBiomes == null) {
            // Fills the set on the first call, with no locking, and then hands out that same set,
            // which callers can change; the game memoizes an immutable set instead.
            possibleBiomes = collectPossibleBiomes().distinct().collect(Collectors.toCollection(java.util.LinkedHashSet::new));
        }
        return possibleBiomes;
    }

    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);
}
