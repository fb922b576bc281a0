/*
 * Names the mod's eleven biomes by registry key, gathers them in a list, and names one biome tag.
 * Creating a key registers nothing; it only points at an entry that biome data files have to
 * supply.
 */
package com.peldevex.world;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Resource keys for the mod's biomes.
 */
public final class MurimBiomes {
    private MurimBiomes() {}

    /**
     * Every key resolves to peldevex:<path>; the path must match the biome's data file name, or
     * the key points at no registered biome.
     */
    public static final ResourceKey<Biome> JADE_KARST_FOREST      = key("jade_karst_forest");
    public static final ResourceKey<Biome> LOESS_PLATEAU          = key("loess_plateau");
    public static final ResourceKey<Biome> HEXI_FRONTIER_DESERT   = key("hexi_frontier_desert");

    public static final ResourceKey<Biome> CLOUD_SEA_PEAKS        = key("cloud_sea_peaks");
    public static final ResourceKey<Biome> SHU_BAMBOO_SEA         = key("shu_bamboo_sea");

    public static final ResourceKey<Biome> JIANGNAN_WATERLANDS    = key("jiangnan_waterlands");
    public static final ResourceKey<Biome> PEACH_BLOSSOM_VALLEY   = key("peach_blossom_valley");

    public static final ResourceKey<Biome> TIANSHAN_SNOWFIELDS    = key("tianshan_snowfields");
    public static final ResourceKey<Biome> KUNLUN_GLACIERS        = key("kunlun_glaciers");

    public static final ResourceKey<Biome> CAMPHOR_HILLS          = key("camphor_hills");

    public static final ResourceKey<Biome> WULINGYUAN_PILLARS     = key("wulingyuan_pillars");

    /**
     * List.of gives a fixed, unmodifiable list and rejects null elements. Static fields initialise
     * in source order, so a new key must be declared above this line and added here. A key
     * declared below it would still be null at this point and make List.of throw.
     */
    public static final List<ResourceKey<Biome>> ALL = List.of(
            JADE_KARST_FOREST, LOESS_PLATEAU, HEXI_FRONTIER_DESERT,
            CLOUD_SEA_PEAKS, SHU_BAMBOO_SEA,
            JIANGNAN_WATERLANDS, PEACH_BLOSSOM_VALLEY,
            TIANSHAN_SNOWFIELDS, KUNLUN_GLACIERS, CAMPHOR_HILLS,
            WULINGYUAN_PILLARS);

    /** Biome tag peldevex:murim_biomes. */
    public static final TagKey<Biome> MURIM_TAG = TagKey.create(
            Registries.BIOME, ResourceLocation.fromNamespaceAndPath("peldevex", "murim_biomes"));

    /**
     * Every biome key goes through here, so the namespace and the BIOME registry are set in one
     * place.
     */
    private static ResourceKey<Biome> key(String path) {
        return ResourceKey.create(Registries.BIOME,
                ResourceLocation.fromNamespaceAndPath("peldevex", path));
    }
}
