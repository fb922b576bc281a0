/*
 * Declares deferred registers for blocks, items and world-gen features under one namespace, plus
 * holders for the castle feature, the door and perch blocks, and the perch's block item. Nothing
 * is created when these fields initialise. Each supplier runs only after register(bus) has
 * attached the registers to the mod event bus, so get() on a holder is valid only after
 * registration has fired.
 */
package com.peldevex.world.raven;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the Raven Castle feature, the raven door block, and the raven perch block
 * with its item.
 */
public final class RavenBlocks {

    private RavenBlocks() {}

    /**
     * All three registers use the "peldevex" namespace, so every id below is registered as
     * peldevex:<name>.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("peldevex");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("peldevex");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "peldevex");

    public static final DeferredHolder<Feature<?>, RavenCastleFeature> CASTLE =
            FEATURES.register("raven_castle", () -> new RavenCastleFeature());

    /**
     * Negative hardness makes the door unbreakable. noCollission lets entities pass through it,
     * PushReaction.BLOCK keeps pistons from moving it, and the spawn predicate forbids mob spawns
     * on it. Every state emits light level 6.
     */
    public static final DeferredBlock<RavenDoorBlock> RAVEN_DOOR =
            BLOCKS.register("raven_door", () -> new RavenDoorBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(-1.0F, 3_600_000.0F) // unbreakable
                            .noCollission()
                            .noOcclusion()
                            .lightLevel(state -> 6)
                            .noLootTable()
                            .pushReaction(PushReaction.BLOCK)
                            .isValidSpawn((state, level, pos, type) -> false)
                            .sound(SoundType.AMETHYST)));

    /**
     * Unlike the door, the perch can be mined, and requiresCorrectToolForDrops means it drops
     * nothing unless the right tool is used.
     */
    public static final DeferredBlock<RavenPerchBlock> RAVEN_PERCH =
            BLOCKS.register("raven_perch", () -> new RavenPerchBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(3.0F, 6.0F)
                            .noOcclusion()
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.POLISHED_DEEPSLATE)));
    /**
     * The item shares the block's id. Calling RAVEN_PERCH.get() inside the supplier works because
     * NeoForge fills the block registry before the item registry.
     */
    public static final DeferredItem<BlockItem> RAVEN_PERCH_ITEM =
            ITEMS.register("raven_perch", () -> new BlockItem(RAVEN_PERCH.get(), new Item.Properties()));

    /**
     * Call once, during mod construction, with the mod event bus, so all three registers receive
     * their registry events.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        FEATURES.register(bus);
    }
}
