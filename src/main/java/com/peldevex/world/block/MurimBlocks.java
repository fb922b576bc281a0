/*
 * Declares the mod's blocks as deferred registry entries, each built by a helper that picks the
 * block class and properties and then calls register. register queues the block in BLOCKS, queues
 * an item of the same name in MurimItems.ITEMS, and records the entry in a display list. Static
 * fields initialize top to bottom, so BLOCKS and each list must sit above the fields that register
 * into them. No block exists until the registry runs the suppliers, and register(IEventBus)
 * attaches BLOCKS to the bus. registerFlammability reads the built blocks, so it needs
 * registration finished.
 */
package com.peldevex.world.block;

import com.peldevex.item.MurimItems;
import com.peldevex.world.MurimTrees;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.util.ColorRGBA;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PlaceOnWaterBlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's blocks, each registered together with its item.
 */
public final class MurimBlocks {

    /**
     * Holds every block under the "peldevex" namespace; the items go to MurimItems.ITEMS under
     * the same names.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("peldevex");

    /**
     * Filled by register as each block field initializes. It must stay declared above those
     * fields: static initializers run in textual order, and register would otherwise add to a null
     * list.
     */
    private static final List<DeferredBlock<? extends Block>> CREATIVE_ORDER = new ArrayList<>();

    private MurimBlocks() {
    }

    /** @return the blocks for the creative tab, in registration order */
    public static List<DeferredBlock<? extends Block>> creativeOrder() {
        // A read-only view over the same list. register is only reached from static initializers,
        // so the list is complete once the class has initialized. Its order is the field order
        // here: stone, soil, wood families, strands, bamboo, plants. Roof blocks are not in it.
        return Collections.unmodifiableList(CREATIVE_ORDER);
    }

    // ----- stone, soil ----------------------------------------------------------------

    public static final DeferredBlock<Block> KARST_LIMESTONE = stone("karst_limestone", MapColor.TERRACOTTA_WHITE);

    /** Limestone with moss growing in it. */
    public static final DeferredBlock<Block> MOSSY_KARST_LIMESTONE =
            stone("mossy_karst_limestone", MapColor.TERRACOTTA_WHITE);

    public static final DeferredBlock<Block> PALE_GRANITE = stone("pale_granite", MapColor.QUARTZ);

    public static final DeferredBlock<Block> PILLAR_SANDSTONE = stone("pillar_sandstone", MapColor.SAND);

    /**
     * Plain loess counts as ground for SAND-soil plants and saplings in MurimPlantBlock.Soil; red
     * loess does not.
     */
    public static final DeferredBlock<Block> LOESS = soil("loess", MapColor.SAND, SoundType.GRAVEL);

    /** Loess, iron-stained red. */
    public static final DeferredBlock<Block> RED_LOESS = soil("red_loess", MapColor.TERRACOTTA_ORANGE, SoundType.GRAVEL);

    /** Falling gravel with its own dust colour. */
    public static final DeferredBlock<ColoredFallingBlock> GOBI_GRAVEL = register("gobi_gravel",
            properties -> new ColoredFallingBlock(new ColorRGBA(1514814207), properties),
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BROWN)
                    .instrument(NoteBlockInstrument.SNARE)
                    .strength(0.6F)
                    .sound(SoundType.GRAVEL));

    /**
     * Besides being stone, this block counts as ALPINE ground for plants.
     */
    public static final DeferredBlock<Block> KUNLUN_ROCK = stone("kunlun_rock", MapColor.DEEPSLATE);

    /**
     * Built directly rather than through stone. It has hardness 3.0 instead of 1.5 and a calcite
     * sound, while its blast resistance of 6.0 and its correct-tool drops match stone.
     */
    public static final DeferredBlock<Block> RAW_WHITE_JADE = register("raw_white_jade", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.QUARTZ)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.CALCITE));

    // ----- wood -----------------------------------------------------------------------

    /**
     * A family of wood the way vanilla has one: log, planks, leaves and sapling.
     * @param name    registry prefix
     * @param log     the trunk
     * @param planks  the planks
     * @param leaves  the canopy
     * @param sapling the sapling the tree grows from
     */
    public record Wood(
            String name,
            DeferredBlock<RotatedPillarBlock> log,
            DeferredBlock<Block> planks,
            DeferredBlock<LeavesBlock> leaves,
            DeferredBlock<MurimSaplingBlock> sapling) {
    }

    /**
     * Each wood call registers four blocks in the order log, planks, leaves, sapling, named by
     * suffix. For example "osmanthus" gives osmanthus_log, osmanthus_planks, osmanthus_leaves and
     * osmanthus_sapling. The last argument sets the ground the sapling may sit on.
     */
    public static final Wood OSMANTHUS = wood("osmanthus", MapColor.TERRACOTTA_LIGHT_GRAY, MapColor.COLOR_GREEN,
            MurimTrees.OSMANTHUS, MurimPlantBlock.Soil.GRASS);

    public static final Wood BANYAN = wood("banyan", MapColor.TERRACOTTA_GRAY, MapColor.COLOR_GREEN,
            MurimTrees.BANYAN, MurimPlantBlock.Soil.GRASS);

    public static final Wood HUANGSHAN_PINE = wood("huangshan_pine", MapColor.TERRACOTTA_BROWN, MapColor.COLOR_GREEN,
            MurimTrees.HUANGSHAN_PINE, MurimPlantBlock.Soil.GRASS);

    /**
     * SAND soil lets the jujube sapling take root in sand, gravel, Gobi gravel and loess as well
     * as dirt and farmland.
     */
    public static final Wood JUJUBE = wood("jujube", MapColor.COLOR_BROWN, MapColor.COLOR_GREEN,
            MurimTrees.JUJUBE, MurimPlantBlock.Soil.SAND);

    public static final Wood DOVE_TREE = wood("dove_tree", MapColor.TERRACOTTA_GRAY, MapColor.COLOR_LIGHT_GREEN,
            MurimTrees.DOVE_TREE, MurimPlantBlock.Soil.GRASS);

    /**
     * WET soil lets the willow sapling sit on clay, mud and sand as well as dirt and farmland.
     */
    public static final Wood WILLOW = wood("willow", MapColor.TERRACOTTA_GRAY, MapColor.COLOR_LIGHT_GREEN,
            MurimTrees.WILLOW, MurimPlantBlock.Soil.WET);

    public static final Wood PEACH = wood("peach", MapColor.TERRACOTTA_BROWN, MapColor.COLOR_PINK,
            MurimTrees.PEACH, MurimPlantBlock.Soil.GRASS);

    public static final Wood DESERT_POPLAR = wood("desert_poplar", MapColor.TERRACOTTA_LIGHT_GRAY, MapColor.GOLD,
            MurimTrees.DESERT_POPLAR, MurimPlantBlock.Soil.SAND);

    public static final Wood TIANSHAN_SPRUCE = wood("tianshan_spruce", MapColor.PODZOL, MapColor.COLOR_GREEN,
            MurimTrees.TIANSHAN_SPRUCE, MurimPlantBlock.Soil.GRASS);

    public static final Wood CAMPHOR = wood("camphor", MapColor.TERRACOTTA_GRAY, MapColor.COLOR_GREEN,
            MurimTrees.CAMPHOR, MurimPlantBlock.Soil.GRASS);

    /** Every wood family. */
    public static final List<Wood> WOODS = List.of(
            OSMANTHUS, BANYAN, HUANGSHAN_PINE, JUJUBE, DOVE_TREE,
            WILLOW, PEACH, DESERT_POPLAR, TIANSHAN_SPRUCE, CAMPHOR);

    // Hanging strands: banyan roots and willow strands.
    public static final DeferredBlock<HangingStrandBlock> BANYAN_ROOTS = register("banyan_roots",
            HangingStrandBlock::new, () -> strand(MapColor.TERRACOTTA_BROWN));

    /**
     * Strands have no collision and break instantly. Because they are replaceable, placing a block
     * into their space overwrites them.
     */
    public static final DeferredBlock<HangingStrandBlock> WILLOW_STRANDS = register("willow_strands",
            HangingStrandBlock::new, () -> strand(MapColor.COLOR_LIGHT_GREEN));

    /**
     * noOcclusion keeps the bamboo from hiding the faces of the blocks next to it.
     */
    public static final DeferredBlock<MosoBambooBlock> MOSO_BAMBOO = register("moso_bamboo",
            MosoBambooBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(1.5F)
                    .sound(SoundType.BAMBOO_WOOD)
                    .noOcclusion());

    /**
     * Shares the leaves() properties with the wood families but belongs to no Wood record, so
     * registerFlammability names it on its own.
     */
    public static final DeferredBlock<LeavesBlock> MOSO_BAMBOO_LEAVES = register("moso_bamboo_leaves",
            LeavesBlock::new,
            () -> leaves(MapColor.COLOR_GREEN));

    // ----- plants ---------------------------------------------------------------------

    public static final DeferredBlock<MurimPlantBlock> KARST_FERN =
            plant("karst_fern", MurimPlantBlock.Soil.GRASS, 12, MapColor.PLANT);

    /** The mountain azalea. */
    public static final DeferredBlock<MurimTallPlantBlock> RHODODENDRON =
            tallPlant("rhododendron", MurimPlantBlock.Soil.GRASS, MapColor.COLOR_PINK);

    public static final DeferredBlock<MurimPlantBlock> SEA_BUCKTHORN =
            plant("sea_buckthorn", MurimPlantBlock.Soil.SAND, 14, MapColor.COLOR_ORANGE);

    public static final DeferredBlock<MurimPlantBlock> FEATHER_GRASS =
            plant("feather_grass", MurimPlantBlock.Soil.SAND, 13, MapColor.SAND);

    public static final DeferredBlock<MurimPlantBlock> BAMBOO_SHOOT =
            plant("bamboo_shoot", MurimPlantBlock.Soil.GRASS, 9, MapColor.COLOR_BROWN);

    public static final DeferredBlock<MurimPlantBlock> ARROW_BAMBOO =
            plant("arrow_bamboo", MurimPlantBlock.Soil.GRASS, 15, MapColor.PLANT);

    public static final DeferredBlock<MurimTallPlantBlock> TREE_FERN =
            tallPlant("tree_fern", MurimPlantBlock.Soil.GRASS, MapColor.PLANT);

    /**
     * Both lotus blocks get the same properties and a water-placing item from lotus.
     */
    public static final DeferredBlock<LotusBlock> LOTUS_PAD = lotus("lotus_pad");

    public static final DeferredBlock<LotusBlock> LOTUS_BLOSSOM = lotus("lotus_blossom");

    public static final DeferredBlock<MurimTallPlantBlock> WILD_RICE =
            tallPlant("wild_rice", MurimPlantBlock.Soil.WET, MapColor.PLANT);

    // Flowers carry regeneration for suspicious stew, as vanilla flowers carry an effect.
    public static final DeferredBlock<FlowerBlock> CHRYSANTHEMUM = flower("chrysanthemum", MapColor.GOLD);

    public static final DeferredBlock<FlowerBlock> RAPESEED = flower("rapeseed", MapColor.COLOR_YELLOW);

    public static final DeferredBlock<MurimTallPlantBlock> TAMARISK =
            tallPlant("tamarisk", MurimPlantBlock.Soil.SAND, MapColor.COLOR_PINK);

    public static final DeferredBlock<MurimPlantBlock> SAXAUL =
            plant("saxaul", MurimPlantBlock.Soil.SAND, 14, MapColor.TERRACOTTA_GREEN);

    public static final DeferredBlock<MurimPlantBlock> CISTANCHE =
            plant("cistanche", MurimPlantBlock.Soil.SAND, 10, MapColor.TERRACOTTA_YELLOW);

    /**
     * ALPINE soil lets this sit on overworld stone, gravel, snow blocks, calcite and Kunlun rock
     * as well as dirt and farmland.
     */
    public static final DeferredBlock<MurimPlantBlock> SNOW_LOTUS =
            plant("snow_lotus", MurimPlantBlock.Soil.ALPINE, 11, MapColor.SNOW);

    public static final DeferredBlock<MurimPlantBlock> KUNLUN_SEDGE =
            plant("kunlun_sedge", MurimPlantBlock.Soil.ALPINE, 12, MapColor.PLANT);

    public static final DeferredBlock<FlowerBlock> MILK_VETCH = flower("milk_vetch", MapColor.COLOR_PURPLE);

    // ----- registration ---------------------------------------------------------------

    /**
     * Register a block and its plain item, and add it to the creative order.
     */
    private static <B extends Block> DeferredBlock<B> register(
            String name,
            Function<BlockBehaviour.Properties, B> factory,
            Supplier<BlockBehaviour.Properties> properties) {
        // The default item is a BlockItem with default item properties.
        return register(name, factory, properties, block -> new BlockItem(block, new Item.Properties()));
    }

    /** As above, but for a block whose item is not plain. */
    private static <B extends Block> DeferredBlock<B> register(
            String name,
            Function<BlockBehaviour.Properties, B> factory,
            Supplier<BlockBehaviour.Properties> properties,
            Function<B, Item> item) {
        // The factory and the property chain run only inside this supplier, when the block
        // registry fires, not during class initialization.
        DeferredBlock<B> block = BLOCKS.register(name, () -> factory.apply(properties.get()));
        // block.get() runs only when the item is built. By then the block registry, which is
        // processed before items, has bound the entry.
        MurimItems.ITEMS.register(name, () -> item.apply(block.get()));
        // Recorded at declaration time, so the creative order is exactly the order of the fields
        // in this class.
        CREATIVE_ORDER.add(block);
        return block;
    }

    // ----- factories ------------------------------------------------------------------

    private static DeferredBlock<Block> stone(String name, MapColor color) {
        // Stone-like blocks have a bass-drum note and drop only when mined with the correct tool.
        // Their hardness is 1.5 and their blast resistance 6.0.
        return register(name, Block::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(color)
                        .instrument(NoteBlockInstrument.BASEDRUM)
                        .requiresCorrectToolForDrops()
                        .strength(1.5F, 6.0F));
    }

    /**
     * Soft ground with hardness 0.6 and no tool requirement. The sound is chosen per block.
     */
    private static DeferredBlock<Block> soil(String name, MapColor color, SoundType sound) {
        return register(name, Block::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(color)
                        .strength(0.6F)
                        .sound(sound));
    }

    /**
     * Bark colours the log and planks, and foliage colours the leaves. The grower and soil go only
     * to the sapling. The four holders are bundled into a Wood.
     */
    private static Wood wood(
            String name,
            MapColor bark,
            MapColor foliage,
            TreeGrower grower,
            MurimPlantBlock.Soil soil) {
        // RotatedPillarBlock gives the log an axis when placed. The single strength value of 2.0
        // sets both hardness and blast resistance.
        DeferredBlock<RotatedPillarBlock> log = register(name + "_log", RotatedPillarBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(bark)
                        .instrument(NoteBlockInstrument.BASS)
                        .strength(2.0F)
                        .sound(SoundType.WOOD)
                        .ignitedByLava());

        // Planks take the log's colour and hardness but a blast resistance of 3.0.
        DeferredBlock<Block> planks = register(name + "_planks", Block::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(bark)
                        .instrument(NoteBlockInstrument.BASS)
                        .strength(2.0F, 3.0F)
                        .sound(SoundType.WOOD)
                        .ignitedByLava());

        DeferredBlock<LeavesBlock> leaves = register(name + "_leaves", LeavesBlock::new, () -> leaves(foliage));

        // randomTicks is required because SaplingBlock advances growth only on random ticks;
        // without it a sapling never grows. noCollission and instabreak make it walk-through and
        // break in one hit.
        DeferredBlock<MurimSaplingBlock> sapling = register(name + "_sapling",
                properties -> new MurimSaplingBlock(grower, soil, properties),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollission()
                        .randomTicks()
                        .instabreak()
                        .sound(SoundType.GRASS)
                        .pushReaction(PushReaction.DESTROY));

        return new Wood(name, log, planks, leaves, sapling);
    }

    /**
     * Random ticks drive LeavesBlock decay. Mob spawns are limited to ocelots and parrots through
     * the vanilla helper, and suffocation, view blocking and redstone conduction are all forced
     * off.
     */
    private static BlockBehaviour.Properties leaves(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(0.2F)
                .randomTicks()
                .sound(SoundType.GRASS)
                .noOcclusion()
                .isValidSpawn((state, level, pos, entityType) -> Blocks.ocelotOrParrot(state, level, pos, entityType))
                .isSuffocating((state, level, pos) -> false)
                .isViewBlocking((state, level, pos) -> false)
                .ignitedByLava()
                .pushReaction(PushReaction.DESTROY)
                .isRedstoneConductor((state, level, pos) -> false);
    }

    private static BlockBehaviour.Properties strand(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .noCollission()
                .instabreak()
                .sound(SoundType.VINE)
                .ignitedByLava()
                .pushReaction(PushReaction.DESTROY)
                .replaceable();
    }

    /**
     * The XZ offset shifts each plant sideways by its position. MurimPlantBlock.getShape moves its
     * outline by the same offset so that the outline follows the model.
     */
    private static BlockBehaviour.Properties plantProperties(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .noCollission()
                .instabreak()
                .sound(SoundType.GRASS)
                .offsetType(BlockBehaviour.OffsetType.XZ)
                .ignitedByLava()
                .pushReaction(PushReaction.DESTROY);
    }

    /**
     * height is the top of the outline in sixteenths of a block, with a two-pixel inset on each
     * side. For example KARST_FERN passes 12, giving a box from 2 to 14 across and from 0 to 12
     * high, which is three quarters of a block.
     */
    private static DeferredBlock<MurimPlantBlock> plant(
            String name, MurimPlantBlock.Soil soil, int height, MapColor color) {
        return register(name, properties -> new MurimPlantBlock(soil, height, properties),
                () -> plantProperties(color));
    }

    /**
     * Takes no height, because DoublePlantBlock supplies the two halves and their shapes.
     */
    private static DeferredBlock<MurimTallPlantBlock> tallPlant(
            String name, MurimPlantBlock.Soil soil, MapColor color) {
        return register(name, properties -> new MurimTallPlantBlock(soil, properties),
                () -> plantProperties(color));
    }

    private static DeferredBlock<FlowerBlock> flower(String name, MapColor color) {
        // 5.0F is the duration of the effect, in seconds.
        return register(name, properties -> new FlowerBlock(MobEffects.REGENERATION, 5.0F, properties),
                () -> plantProperties(color));
    }

    /**
     * Lotus blocks are built without the plant helper, so they get no XZ offset and no
     * noCollission, but they keep instabreak and the DESTROY push reaction.
     */
    private static DeferredBlock<LotusBlock> lotus(String name) {
        return register(name, LotusBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .instabreak()
                        .sound(SoundType.LILY_PAD)
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY),
                // the item is placed on water, like a lily pad
                block -> new PlaceOnWaterBlockItem(block, new Item.Properties()));
    }

    /**
     * Attaches only BLOCKS to the bus; MurimItems.ITEMS is not registered here. It must be called
     * before the registry events fire.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }

    // ----- roofs ----------------------------------------------------------------------

    private static final List<DeferredBlock<? extends Block>> BUILDING_ORDER = new ArrayList<>();

    /** The roof block itself. */
    public static final DeferredBlock<Block> AZURE_ROOF_TILES =
            building("azure_roof_tiles", Block::new, MurimBlocks::glazedTiles);

    /** Stairs of the roof tiles. */
    public static final DeferredBlock<StairBlock> AZURE_ROOF_TILE_STAIRS =
            building("azure_roof_tile_stairs",
                    properties -> new StairBlock(AZURE_ROOF_TILES.get().defaultBlockState(), properties),
                    MurimBlocks::glazedTiles);

    /** Slab of the roof tiles. */
    public static final DeferredBlock<SlabBlock> AZURE_ROOF_TILE_SLAB =
            building("azure_roof_tile_slab", SlabBlock::new, MurimBlocks::glazedTiles);


    /** @return the roof building blocks, in registration order */
    public static List<DeferredBlock<? extends Block>> buildingOrder() {
        // A read-only view like creativeOrder. It is filled only by building, so it holds the
        // three roof blocks in the order tiles, stairs, slab. BUILDING_ORDER is declared above
        // them for the same initialization-order reason as CREATIVE_ORDER.
        return Collections.unmodifiableList(BUILDING_ORDER);
    }

    // ----- flammability ---------------------------------------------------------------

    /** Registers how readily fire catches and burns the wood and plant blocks. */
    public static void registerFlammability() {
        // Blocks.FIRE is typed as Block, hence the cast to reach setFlammable.
        FireBlock fire = (FireBlock) Blocks.FIRE;
        // Each get() needs its block already registered. WOODS drives this loop, so a new wood
        // family gets flammability only once it is added to that list.
        for (Wood wood : WOODS) {
            // The arguments are the block, its ignite odds and its burn odds: logs take 5/5,
            // planks 5/20 and leaves 30/60. Higher numbers mean fire catches or consumes the block
            // sooner.
            fire.setFlammable(wood.log().get(), 5, 5);
            fire.setFlammable(wood.planks().get(), 5, 20);
            fire.setFlammable(wood.leaves().get(), 30, 60);
        }
        fire.setFlammable(MOSO_BAMBOO.get(), 5, 5);
        fire.setFlammable(MOSO_BAMBOO_LEAVES.get(), 30, 60);
        // Saplings, lotus blocks, stone, soil and roof blocks are not listed, so this method makes
        // none of them flammable.
        for (DeferredBlock<? extends Block> plant : List.of(
                KARST_FERN, SEA_BUCKTHORN, FEATHER_GRASS, BAMBOO_SHOOT, ARROW_BAMBOO,
                CHRYSANTHEMUM, RAPESEED, SAXAUL, CISTANCHE, RHODODENDRON,
                TREE_FERN, WILD_RICE, TAMARISK, BANYAN_ROOTS, WILLOW_STRANDS, SNOW_LOTUS, KUNLUN_SEDGE, MILK_VETCH)) {
            fire.setFlammable(plant.get(), 60, 100);
        }
    }

    /**
     * Works like register, but records into BUILDING_ORDER instead of CREATIVE_ORDER and always
     * uses a plain BlockItem.
     */
    private static <B extends Block> DeferredBlock<B> building(
            String name,
            Function<BlockBehaviour.Properties, B> factory,
            Supplier<BlockBehaviour.Properties> properties) {
        // Deferred like register. This is what lets the stair factory call AZURE_ROOF_TILES.get():
        // the tiles are queued before the stairs and so are built first.
        DeferredBlock<B> block = BLOCKS.register(name, () -> factory.apply(properties.get()));
        MurimItems.ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        BUILDING_ORDER.add(block);
        return block;
    }

    /** Shared properties of the glazed roof tiles. */
    private static BlockBehaviour.Properties glazedTiles() {
        // All three roof blocks share these properties, so they break alike: hardness 3.0, blast
        // resistance 6.0, the correct tool required, and the deepslate tile sound.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BLUE)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .strength(3.0F, 6.0F)
                .sound(SoundType.DEEPSLATE_TILES);
    }
}
