// Stand-in for Minecraft's MultiNoiseBiomeSource: biomes placed at climate points; the nearest point to the sampled climate wins. Presets are the stand-in's own lists.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MultiNoiseBiomeSource extends BiomeSource {
    /**
     * A source named by its preset. The stand-in's presets hold one vanilla biome each at the neutral climate
     * (the overworld's plains, the nether's wastes): the vanilla parameter lists are the game's data.
     */
    public static final MapCodec<MultiNoiseBiomeSource> CODEC = ResourceLocation.CODEC.fieldOf("preset").flatXmap(
            MultiNoiseBiomeSource::preset, source -> source.preset != null ? DataResult.success(source.preset)
                    : DataResult.error(() -> "Only a preset source is written"));

    private final Climate.ParameterList<Holder<Biome>> parameters;
    private ResourceLocation preset;

    public MultiNoiseBiomeSource(Climate.ParameterList<Holder<Biome>> parameters) {
        this.parameters = parameters;
    }

    private static DataResult<MultiNoiseBiomeSource> preset(ResourceLocation id) {
        ResourceKey<Biome> only = id.equals(ResourceLocation.withDefaultNamespace("overworld")) ? Biomes.PLAINS
                : id.equals(ResourceLocation.withDefaultNamespace("nether")) ? Biomes.NETHER_WASTES : null;
        if (only == null) return DataResult.error(() -> "Unknown multi-noise preset " + id);
        var biome = RegistryAccess.BUILTIN.registryOrThrow(Registries.BIOME).getHolder(only);
        if (biome.isEmpty()) return DataResult.error(() -> "Missing preset biome " + only.location());
        MultiNoiseBiomeSource source = new MultiNoiseBiomeSource(new Climate.ParameterList<>(
                List.of(Pair.of(Climate.target(0, 0, 0, 0, 0, 0), biome.get()))));
        source.preset = id;
        return DataResult.success(source);
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return parameters.values().stream().map(p -> p.getSecond());
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return parameters.findValue(sampler.sample(quartX, quartY, quartZ));
    }
}
