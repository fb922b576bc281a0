/*
 * Registers the farming flora under the peldevex namespace: one shared crop block with its block
 * entity, and for each catalog species a wild block and item, a gathered herb item and a seed
 * item. The static initializer walks PlantCatalog.ALL once in index order. It puts deferred
 * handles into maps keyed by species id and into the creative list. register must hand the three
 * deferred registers to the mod event bus. The getters resolve those handles, so they return real
 * items only once registration has run.
 */
package com.peldevex.world.plant;

import com.peldevex.world.block.LotusBlock;
import com.peldevex.world.block.MurimPlantBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All of the flora registered at startup, generated from {@link PlantCatalog#ALL}.
 *
 * <p>Each species yields: a wild block and its item (unless the wild block
 * already exists), an optional gathered herb, and a seed item. The shared
 * {@link PlantCropBlock} and its block entity are registered here as well.
 */
public final class MurimFlora {
    private MurimFlora() {
    }

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("peldevex");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("peldevex");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "peldevex");

    /**
     * This one block serves every planted species; it ticks randomly, has no collision and breaks
     * instantly.
     */
    public static final DeferredBlock<PlantCropBlock> CROP = BLOCKS.register("murim_crop",
            () -> new PlantCropBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak()
                    .randomTicks().sound(SoundType.CROP).noOcclusion().pushReaction(PushReaction.DESTROY).ignitedByLava()));

    /**
     * The block entity type is valid only on the crop block, and build(null) attaches no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlantCropBlockEntity>> CROP_ENTITY =
            BLOCK_ENTITIES.register("murim_crop",
                    () -> BlockEntityType.Builder.of(PlantCropBlockEntity::new, CROP.get()).build(null));

    private static final Map<String, DeferredBlock<? extends Block>> WILD = new HashMap<>();
    private static final Map<String, DeferredItem<Item>> HERBS = new HashMap<>();
    private static final Map<String, DeferredItem<Item>> SEEDS = new HashMap<>();
    /**
     * Filled per species in catalog order: the wild item if it is registered here, then the herb
     * if any, then the seed. Ginseng (index 10) adds ginseng, ginseng_root and ginseng_seeds,
     * while peony (13) adds peony and peony_seeds.
     */
    private static final List<Supplier<? extends net.minecraft.world.item.Item>> CREATIVE = new ArrayList<>();

    static {
        for (PlantCatalog.Species s : PlantCatalog.ALL) {
            // Wild form. Species with an existing wild block keep it; everything
            // else gets one here.
            if (!s.existingWild()) {
                // A supplier, so each block gets its own Properties instance and the water branch
                // can change the offset type without touching any other block.
                Supplier<BlockBehaviour.Properties> wildProperties = () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollission().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ)
                        .ignitedByLava().pushReaction(PushReaction.DESTROY);
                DeferredBlock<? extends Block> wild;
                DeferredItem<? extends net.minecraft.world.item.Item> wildItem;
                // In the catalog, lotus_seed_pod and water_lily are the only species with WATER
                // soil. lotus_seed_pod keeps an existing wild block, so water_lily is the one
                // species that takes this branch.
                if (s.soil() == PlantCatalog.Soil.WATER) {
                    // Water species are placed on the water surface, without a random offset.
                    var lotus = BLOCKS.register(s.wild(), () -> new LotusBlock(
                            wildProperties.get().offsetType(BlockBehaviour.OffsetType.NONE)));
                    wild = lotus;
                    // PlaceOnWaterBlockItem places the block on the water surface; this item is
                    // built with default item properties.
                    wildItem = ITEMS.register(s.wild(),
                            () -> new net.minecraft.world.item.PlaceOnWaterBlockItem(lotus.get(),
                                    new Item.Properties()));
                } else {
                    // The soil rule comes from PlantCropBlock.soil for the species, and the item
                    // below carries the vanilla rarity from rarity(s).
                    var plant = BLOCKS.register(s.wild(), () -> new MurimPlantBlock(
                            PlantCropBlock.soil(s), 13, wildProperties.get()));
                    wild = plant;
                    wildItem = ITEMS.register(s.wild(),
                            () -> new net.minecraft.world.item.BlockItem(plant.get(),
                                    new Item.Properties().rarity(rarity(s))));
                }
                WILD.put(s.id(), wild);
                CREATIVE.add(wildItem);
            }

            // Flowers have no gathered herb: their herb() is null.
            if (s.herb() != null) {
                // Only species with a non-null herb name reach here, which in the catalog are
                // indices 0 to 12.
                DeferredItem<Item> herb = ITEMS.register(s.herb(),
                        () -> new HerbItem(s, new Item.Properties().rarity(rarity(s))));
                HERBS.put(s.id(), herb);
                CREATIVE.add(herb);
            }

            // Every species gets a seed, so SEEDS holds an entry for each catalog id.
            DeferredItem<Item> seed = ITEMS.register(s.seed(), () -> new PlantSeedItem(s, new Item.Properties()));
            SEEDS.put(s.id(), seed);
            CREATIVE.add(seed);
        }
    }

    /**
     * An exhaustive switch over the catalog rarity: VERY_RARE maps to vanilla EPIC, and the rest
     * map to their same-named vanilla level.
     */
    private static Rarity rarity(PlantCatalog.Species s) {
        return switch (s.rarity()) {
            case COMMON -> Rarity.COMMON;
            case UNCOMMON -> Rarity.UNCOMMON;
            case RARE -> Rarity.RARE;
            case VERY_RARE -> Rarity.EPIC;
        };
    }

    /** Force class init and register everything with the event bus. */
    public static void register(IEventBus bus) {
        // Calling this static method runs the class initializer, so every species entry is already
        // queued before the registers attach to the bus.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }

    /** Gathered-herb item for a species, or {@code Items.AIR} for herbless species. */
    public static Item herb(PlantCatalog.Species s) {
        DeferredItem<Item> h = HERBS.get(s.id());
        // Flowers have no HERBS entry, so they get AIR instead of null.
        return h == null ? Items.AIR : h.get();
    }

    public static Item seed(PlantCatalog.Species s) {
        // There is no null check, so an id absent from SEEDS makes this throw; this cannot happen
        // for entries of PlantCatalog.ALL.
        return SEEDS.get(s.id()).get();
    }

    public static Item wildItem(PlantCatalog.Species s) {
        // Resolves by registry name rather than through WILD, so species with existingWild also
        // resolve as long as an item with that wild name exists in peldevex. An unknown name
        // yields the registry's default entry.
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("peldevex", s.wild()));
    }

    public static net.minecraft.world.level.block.Block wildBlock(PlantCatalog.Species s) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("peldevex", s.wild()));
    }

    /** Translation key of the wild form. */
    public static String nameKey(PlantCatalog.Species s) {
        // Built from the wild name, not the id, so astragalus_root gives
        // block.peldevex.milk_vetch.
        return "block.peldevex." + s.wild();
    }

    /** All flora items, for the creative tab. */
    public static List<Supplier<? extends net.minecraft.world.item.Item>> creativeItems() {
        // Returns an unmodifiable snapshot, so callers cannot change the registration list.
        return List.copyOf(CREATIVE);
    }
}
