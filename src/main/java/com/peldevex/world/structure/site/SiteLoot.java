package com.peldevex.world.structure.site;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Loot tables the site builds reference; this class is the one spelling of each name.
 */
public final class SiteLoot {

    /** Cache chests, including the raven tower's store room. */
    public static final ResourceKey<LootTable> CACHE = ResourceKey.create(
            Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("peldevex", "chests/murim_cache"));

    /** Alliance arena chests. */
    public static final ResourceKey<LootTable> ARENA = ResourceKey.create(
            Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("peldevex", "chests/alliance_arena"));

    /** Bandit camp chests. */
    public static final ResourceKey<LootTable> BANDIT_CAMP = ResourceKey.create(
            Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("peldevex", "chests/bandit_camp"));

    /**
     * Only the static keys are used, so no instance is ever made. Each key names a table under the
     * peldevex namespace in the loot table registry.
     */
    private SiteLoot() {}
}
