package com.peldevex.world;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Tree growers for the mod's saplings, backed by configured features.
 */
public final class MurimTrees {
    private MurimTrees() {}

    /** The resource key for the configured feature peldevex:<path>. */
    public static ResourceKey<ConfiguredFeature<?, ?>> feature(String path) {
        // A feature with this key must exist in data, or growing a sapling that uses it finds
        // nothing to place.
        return ResourceKey.create(Registries.CONFIGURED_FEATURE,
                ResourceLocation.fromNamespaceAndPath("peldevex", path));
    }

    /**
     * A null mega path gives no mega variant, so the sapling grows only the regular feature. The
     * peldevex_ prefix keeps grower names apart from other growers, and the final empty Optional
     * means no flowering variant.
     */
    private static TreeGrower grower(String path, String mega, String regular) {
        return new TreeGrower("peldevex_" + path,
                Optional.ofNullable(mega).map(MurimTrees::feature),
                Optional.of(feature(regular)),
                Optional.empty());
    }

    public static final TreeGrower OSMANTHUS       = grower("osmanthus",        null,             "osmanthus");
    /**
     * Only banyan and camphor have a mega feature; the others pass null.
     */
    public static final TreeGrower BANYAN          = grower("banyan",           "banyan_giant",   "banyan");
    public static final TreeGrower HUANGSHAN_PINE  = grower("huangshan_pine",   null,             "huangshan_pine");
    public static final TreeGrower JUJUBE          = grower("jujube",           null,             "jujube");
    public static final TreeGrower DOVE_TREE       = grower("dove_tree",        null,             "dove_tree");
    public static final TreeGrower WILLOW          = grower("willow",           null,             "willow");
    public static final TreeGrower PEACH           = grower("peach",            null,             "peach");
    public static final TreeGrower DESERT_POPLAR   = grower("desert_poplar",    null,             "desert_poplar");
    public static final TreeGrower TIANSHAN_SPRUCE = grower("tianshan_spruce",  null,             "tianshan_spruce");
    public static final TreeGrower CAMPHOR         = grower("camphor",          "camphor_ancient","camphor");
}
