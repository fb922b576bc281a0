package com.peldevex.world.map;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.peldevex.world.MurimBiomes;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;

/**
 * The overworld biome source. Outside the bubble the wrapped vanilla source decides alone.
 *
 * <p>Inside the bubble, oceans, beaches, stony shores and the cave biomes keep their vanilla
 * biome; everything else is replaced by the region's own biome. Runs on the sampler the
 * generator hands us, so biome and blocks read the same climate.
 */
public final class MurimBiomeSource extends BiomeSource {
    /**
     * Serialized as "vanilla", the wrapped source, and "biomes", the list this source may hand out
     * inside the bubble.
     */
    public static final MapCodec<MurimBiomeSource> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("vanilla").forGetter(s -> s.vanilla),
            Biome.LIST_CODEC.fieldOf("biomes").forGetter(s -> s.biomes)
    ).apply(i, MurimBiomeSource::new));

    /** Erosion below this reads as mountains. */
    static final float MOUNTAINS = -0.375f;
    /** Erosion below this reads as the highest peaks. */
    static final float HIGHEST = -0.78f;
    /** Uplift above which the north is always glacier. */
    static final double KUNLUN_UPLIFT = 0.6371999999999999;
    /** Hill strength above which the east becomes camphor hills. */
    static final double EAST_HILLS = 0.32;
    /** Humidity above which the centre grows the pillars. */
    static final float WULINGYUAN_HUMIDITY = 0.1f;

    private final BiomeSource vanilla;
    private final HolderSet<Biome> biomes;

    /**
     * Filled once in the constructor. Holders without a key are left out, and with a repeated key
     * the last one wins.
     */
    private final Map<ResourceKey<Biome>, Holder<Biome>> byKey = new HashMap<>();

    public MurimBiomeSource(BiomeSource vanilla, HolderSet<Biome> biomes) {
        this.vanilla = vanilla;
        this.biomes = biomes;
        biomes.forEach(h -> h.unwrapKey().ifPresent(k -> byKey.put(k, h)));
    }

    public BiomeSource vanilla() { return vanilla; }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        // distinct() because the region biomes may also appear among the vanilla ones.
        return Stream.concat(vanilla.possibleBiomes().stream(), biomes.stream()).distinct();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        // The vanilla biome is always computed first. It decides the sea and cave exceptions and
        // is the fallback.
        Holder<Biome> own = vanilla.getNoiseBiome(x, y, z, sampler);
        // Quart coordinates are blocks divided by four, so quart x 100 is block 400.
        int bx = QuartPos.toBlock(x), bz = QuartPos.toBlock(z);
        if (!MurimMap.inBubble(bx, bz) || keepsVanilla(own)) return own;

        Climate.TargetPoint p = sampler.sample(x, y, z);
        // In the north the hills add nothing, since they weight only the east and south quarters.
        // So at full range weight the glacier needs a ridge strength above about 0.33.
        MurimMap.Region region = MurimMap.region(bx, bz);
        // Unquantized climate, so a stored erosion of -3750 reads as -0.375, exactly MOUNTAINS.
        double ero = Climate.unquantizeCoord(p.erosion());
        // High uplift in the north is always glacier.
        ResourceKey<Biome> key = region == MurimMap.Region.NORTH && MurimMap.uplift(bx, bz) > KUNLUN_UPLIFT
                ? MurimBiomes.KUNLUN_GLACIERS
                // Strong hills in the east become camphor hills, unless the erosion marks the
                // highest peaks.
                : region == MurimMap.Region.EAST && MurimMap.hills(bx, bz) > EAST_HILLS && ero >= HIGHEST
                ? MurimBiomes.CAMPHOR_HILLS
                : pick(region, (float) ero, (float) Climate.unquantizeCoord(p.humidity()));
        // A key missing from the biomes list leaves the vanilla biome in place rather than
        // failing.
        Holder<Biome> murim = byKey.get(key);
        return murim != null ? murim : own;
    }

    /** Biomes left as vanilla placed them: seas, shores and caves. */
    private static boolean keepsVanilla(Holder<Biome> biome) {
        return biome.is(BiomeTags.IS_OCEAN)
                || biome.is(BiomeTags.IS_BEACH)
                || biome.is(Biomes.STONY_SHORE)
                || biome.is(Biomes.DRIPSTONE_CAVES)
                || biome.is(Biomes.LUSH_CAVES)
                || biome.is(Biomes.DEEP_DARK);
    }

    /**
     * Picks a region's biome from unquantized erosion and humidity.
     */
    public static ResourceKey<Biome> pick(MurimMap.Region region, float erosion, float humidity) {
        // HIGHEST lies below MOUNTAINS. In the centre and north the highest peaks already count as
        // mountains, while the east turns to peaks only below HIGHEST.
        return switch (region) {
            case CENTER -> erosion < MOUNTAINS ? MurimBiomes.CLOUD_SEA_PEAKS
                    : humidity > WULINGYUAN_HUMIDITY ? MurimBiomes.WULINGYUAN_PILLARS
                    : MurimBiomes.PEACH_BLOSSOM_VALLEY;
            case NORTH -> erosion < MOUNTAINS ? MurimBiomes.KUNLUN_GLACIERS : MurimBiomes.TIANSHAN_SNOWFIELDS;
            case EAST -> erosion < HIGHEST ? MurimBiomes.CLOUD_SEA_PEAKS : MurimBiomes.JIANGNAN_WATERLANDS;
            // Wet ground is karst forest, hilly ground camphor hills, the rest bamboo.
            case SOUTH -> humidity > 0.15f ? MurimBiomes.JADE_KARST_FOREST
                    : erosion < -0.2f ? MurimBiomes.CAMPHOR_HILLS : MurimBiomes.SHU_BAMBOO_SEA;
            case WEST -> humidity < -0.1f ? MurimBiomes.HEXI_FRONTIER_DESERT : MurimBiomes.LOESS_PLATEAU;
        };
    }

}
