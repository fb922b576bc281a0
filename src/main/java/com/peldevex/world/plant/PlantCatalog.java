/*
 * Defines the fixed species table and the enums that describe each species. ALL is an immutable
 * list of 43 species whose index field matches its position: herbs first (0 to 12), then flowers
 * (13 to 42). The id, wild, herb and seed strings are registry paths read by MurimFlora, which
 * registers blocks and items from this table in that order. byIndex and byId are the two lookups:
 * byIndex falls back to the first entry on a bad index, and byId returns null when no id matches.
 */
package com.peldevex.world.plant;

import java.util.List;

/**
 * The plant species of the farming system and their static properties:
 * registry names, rarity, soil, climate, harvest behaviour and modelled stages.
 */
public final class PlantCatalog {
    /**
     * No instances are made; only the nested types, the species table and its two lookups are
     * used.
     */
    private PlantCatalog() {
    }

    /**
     * In the table, indices 0 to 12 are HERB and 13 to 42 are FLOWER. Every FLOWER entry has a
     * null herb name, and every HERB entry has one.
     */
    public enum Kind { HERB, FLOWER }

    /**
     * MurimFlora maps these to vanilla item rarity, with VERY_RARE becoming EPIC. HerbItem turns
     * the lowercased name into a tooltip key. Only lingzhi and udumbara are VERY_RARE.
     */
    public enum Rarity { COMMON, UNCOMMON, RARE, VERY_RARE }

    /** What the species grows on. */
    public enum Soil {
        /**
         * The most common soil in the table. Every GRASS species is MILD except udumbara, which is
         * ANY.
         */
        GRASS,
        /**
         * Every SAND species is HOT and every HOT species is SAND: sea_buckthorn_berries,
         * cistanche, goji_berries and flowers 25 to 30.
         */
        SAND,
        /**
         * Only the four flowers from 38 to 41 use WET, and all of them are MILD.
         */
        WET,
        /**
         * Paired with COLD in every entry: kunlun_sedge, snow_lotus and flowers 19 to 24, and no
         * other soil is COLD.
         */
        ALPINE,
        /**
         * Selects the lotus-style block and the water-placed item in MurimFlora; only
         * lotus_seed_pod and water_lily use it.
         */
        WATER
    }

    /**
     * ANY appears only for udumbara; in this table the other three values follow the soil as
     * listed above.
     */
    public enum Climate { COLD, MILD, HOT, ANY }

    /** Whether harvesting keeps the plant or uproots it. */
    public enum Harvest { KEEP, UPROOT }

    /** One species. */
    public record Species(
            int index,
            String id,
            String wild,
            /** Whether the wild block already exists and is not registered by {@link MurimFlora}. */
            boolean existingWild,
            /** Gathered-herb item name; null for flowers. */
            String herb,
            String seed,
            Kind kind,
            Rarity rarity,
            Soil soil,
            Climate climate,
            Harvest harvest,
            /** Modelled stage count. */
            int stagesModelled,
            List<String> colours) {
        /**
         * True for indices 0 to 12. MurimFlora decides whether to register a herb item by checking
         * herb() for null, not by calling this method.
         */
        public boolean isHerb() {
            return this.kind == Kind.HERB;
        }
    }

    /** All species, in index order. */
    public static final List<Species> ALL = List.of(
            // Herbs
            new Species(0, "chrysanthemum", "chrysanthemum", true, "chrysanthemum_flower", "chrysanthemum_seeds", Kind.HERB, Rarity.COMMON, Soil.GRASS, Climate.MILD, Harvest.KEEP, 4, List.of("gold", "white", "purple")),
            new Species(1, "bamboo_shoot", "bamboo_shoot", true, "fresh_bamboo_shoot", "bamboo_shoot_rhizome", Kind.HERB, Rarity.COMMON, Soil.GRASS, Climate.MILD, Harvest.UPROOT, 1, List.of("default")),
            new Species(2, "astragalus_root", "milk_vetch", true, "astragalus_root", "milk_vetch_seeds", Kind.HERB, Rarity.COMMON, Soil.GRASS, Climate.MILD, Harvest.UPROOT, 1, List.of("default")),
            new Species(3, "kunlun_sedge", "kunlun_sedge", true, "kunlun_sedge_bundle", "kunlun_sedge_seeds", Kind.HERB, Rarity.COMMON, Soil.ALPINE, Climate.COLD, Harvest.KEEP, 1, List.of("default")),
            new Species(4, "fern_frond", "karst_fern", true, "fern_frond", "karst_fern_spores", Kind.HERB, Rarity.COMMON, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(5, "sea_buckthorn_berries", "sea_buckthorn", true, "sea_buckthorn_berries", "sea_buckthorn_cutting", Kind.HERB, Rarity.UNCOMMON, Soil.SAND, Climate.HOT, Harvest.KEEP, 1, List.of("default")),
            new Species(6, "lotus_seed_pod", "lotus_blossom", true, "lotus_seed_pod", "lotus_blossom_seeds", Kind.HERB, Rarity.UNCOMMON, Soil.WATER, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(7, "cistanche", "cistanche", true, "cistanche_stem", "cistanche_seeds", Kind.HERB, Rarity.RARE, Soil.SAND, Climate.HOT, Harvest.UPROOT, 1, List.of("default")),
            new Species(8, "rhododendron_blossom", "rhododendron", true, "rhododendron_blossom", "rhododendron_cutting", Kind.HERB, Rarity.RARE, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(9, "snow_lotus", "snow_lotus", true, "snow_lotus_flower", "snow_lotus_seeds", Kind.HERB, Rarity.RARE, Soil.ALPINE, Climate.COLD, Harvest.UPROOT, 1, List.of("default")),
            new Species(10, "ginseng_root", "ginseng", false, "ginseng_root", "ginseng_seeds", Kind.HERB, Rarity.RARE, Soil.GRASS, Climate.MILD, Harvest.UPROOT, 1, List.of("default")),
            new Species(11, "lingzhi", "lingzhi", false, "lingzhi_cap", "lingzhi_spores", Kind.HERB, Rarity.VERY_RARE, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(12, "goji_berries", "goji_bush", false, "goji_berries", "goji_bush_seeds", Kind.HERB, Rarity.COMMON, Soil.SAND, Climate.HOT, Harvest.KEEP, 1, List.of("default")),
            // Flowers
            new Species(13, "peony", "peony", false, null, "peony_seeds", Kind.FLOWER, Rarity.UNCOMMON, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(14, "cymbidium_orchid", "cymbidium_orchid", false, null, "cymbidium_orchid_bulb", Kind.FLOWER, Rarity.RARE, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(15, "camellia", "camellia", false, null, "camellia_cutting", Kind.FLOWER, Rarity.UNCOMMON, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(16, "balloon_flower", "balloon_flower", false, null, "balloon_flower_seeds", Kind.FLOWER, Rarity.COMMON, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(17, "red_spider_lily", "red_spider_lily", false, null, "red_spider_lily_bulb", Kind.FLOWER, Rarity.UNCOMMON, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(18, "white_lily", "white_lily", false, null, "white_lily_bulb", Kind.FLOWER, Rarity.UNCOMMON, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(19, "blue_poppy", "blue_poppy", false, null, "blue_poppy_seeds", Kind.FLOWER, Rarity.RARE, Soil.ALPINE, Climate.COLD, Harvest.KEEP, 1, List.of("default")),
            new Species(20, "edelweiss", "edelweiss", false, null, "edelweiss_seeds", Kind.FLOWER, Rarity.UNCOMMON, Soil.ALPINE, Climate.COLD, Harvest.KEEP, 1, List.of("default")),
            new Species(21, "gentian", "gentian", false, null, "gentian_seeds", Kind.FLOWER, Rarity.COMMON, Soil.ALPINE, Climate.COLD, Harvest.KEEP, 1, List.of("default")),
            new Species(22, "alpine_forget_me_not", "alpine_forget_me_not", false, null, "alpine_forget_me_not_seeds", Kind.FLOWER, Rarity.COMMON, Soil.ALPINE, Climate.COLD, Harvest.KEEP, 1, List.of("default")),
            new Species(23, "snow_saxifrage", "snow_saxifrage", false, null, "snow_saxifrage_seeds", Kind.FLOWER, Rarity.COMMON, Soil.ALPINE, Climate.COLD, Harvest.KEEP, 1, List.of("default")),
            new Species(24, "tianshan_tulip", "tianshan_tulip", false, null, "tianshan_tulip_bulb", Kind.FLOWER, Rarity.UNCOMMON, Soil.ALPINE, Climate.COLD, Harvest.KEEP, 1, List.of("default")),
            new Species(25, "desert_candle", "desert_candle", false, null, "desert_candle_rhizome", Kind.FLOWER, Rarity.RARE, Soil.SAND, Climate.HOT, Harvest.KEEP, 1, List.of("default")),
            new Species(26, "desert_iris", "desert_iris", false, null, "desert_iris_rhizome", Kind.FLOWER, Rarity.UNCOMMON, Soil.SAND, Climate.HOT, Harvest.KEEP, 1, List.of("default")),
            new Species(27, "chinese_pink", "chinese_pink", false, null, "chinese_pink_seeds", Kind.FLOWER, Rarity.COMMON, Soil.SAND, Climate.HOT, Harvest.KEEP, 1, List.of("default")),
            new Species(28, "field_poppy", "field_poppy", false, null, "field_poppy_seeds", Kind.FLOWER, Rarity.COMMON, Soil.SAND, Climate.HOT, Harvest.KEEP, 1, List.of("default")),
            new Species(29, "caper_flower", "caper_flower", false, null, "caper_flower_seeds", Kind.FLOWER, Rarity.UNCOMMON, Soil.SAND, Climate.HOT, Harvest.KEEP, 1, List.of("default")),
            new Species(30, "harmal", "harmal", false, null, "harmal_seeds", Kind.FLOWER, Rarity.COMMON, Soil.SAND, Climate.HOT, Harvest.KEEP, 1, List.of("default")),
            new Species(31, "hydrangea", "hydrangea", false, null, "hydrangea_cutting", Kind.FLOWER, Rarity.UNCOMMON, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(32, "gardenia", "gardenia", false, null, "gardenia_cutting", Kind.FLOWER, Rarity.UNCOMMON, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(33, "hibiscus", "hibiscus", false, null, "hibiscus_cutting", Kind.FLOWER, Rarity.COMMON, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(34, "garden_balsam", "garden_balsam", false, null, "garden_balsam_seeds", Kind.FLOWER, Rarity.COMMON, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(35, "ginger_lily", "ginger_lily", false, null, "ginger_lily_rhizome", Kind.FLOWER, Rarity.UNCOMMON, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(36, "blue_flag_iris", "blue_flag_iris", false, null, "blue_flag_iris_rhizome", Kind.FLOWER, Rarity.COMMON, Soil.GRASS, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(37, "water_lily", "water_lily", false, null, "water_lily_rhizome", Kind.FLOWER, Rarity.UNCOMMON, Soil.WATER, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(38, "morning_glory", "morning_glory", false, null, "morning_glory_seeds", Kind.FLOWER, Rarity.COMMON, Soil.WET, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(39, "daylily", "daylily", false, null, "daylily_rhizome", Kind.FLOWER, Rarity.COMMON, Soil.WET, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(40, "jasmine", "jasmine", false, null, "jasmine_cutting", Kind.FLOWER, Rarity.COMMON, Soil.WET, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(41, "ladybells", "ladybells", false, null, "ladybells_seeds", Kind.FLOWER, Rarity.UNCOMMON, Soil.WET, Climate.MILD, Harvest.KEEP, 1, List.of("default")),
            new Species(42, "udumbara", "udumbara", false, null, "udumbara_seeds", Kind.FLOWER, Rarity.VERY_RARE, Soil.GRASS, Climate.ANY, Harvest.KEEP, 1, List.of("default")));

    /**
     * Each entry's index equals its list position, so byIndex(i).index() equals i for 0 to 42. Any
     * out-of-range value, such as -1 or 43, falls back to chrysanthemum at index 0 instead of
     * throwing.
     */
    public static Species byIndex(int index) {
        return index >= 0 && index < ALL.size() ? ALL.get(index) : ALL.get(0);
    }

    /**
     * A linear, case-sensitive scan over the 43 entries that matches the id only, so a wild name
     * such as milk_vetch does not find astragalus_root.
     */
    public static Species byId(String id) {
        for (Species s : ALL) {
            if (s.id().equals(id)) return s;
        }
        // Unknown ids return null, unlike byIndex, which never does, so callers must handle this
        // case.
        return null;
    }
}
