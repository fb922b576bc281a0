// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered under minecraft ids.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air().noCollission().replaceable().noLootTable()));
    /**
     * None of these properties asks for the correct tool for drops, which the game sets on stone
     * and most stone-like blocks, and no note-block instrument is set.
     */
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(1.5F, 6.0F).sound(SoundType.AMETHYST)));
    /**
     * A plain Block with no facing or waterlogged state, both of which the game's cluster has; its
     * grass sound also keeps it out of the pickaxe tag built below.
     */
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(1.5F, 6.0F).sound(SoundType.GRASS).lightLevel(state -> 5).noOcclusion()));
    public static final Block ANDESITE = register("andesite", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's anvil is a facing block with explosion resistance 1200; here it is a plain block
     * with resistance 6 and no facing.
     */
    public static final Block ANVIL = register("anvil", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(5.0F, 6.0F).sound(SoundType.METAL).noOcclusion()));
    public static final Block BAMBOO = register("bamboo", new BambooStalkBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(1.5F, 6.0F).sound(SoundType.GRASS).noOcclusion()));
    public static final Block BAMBOO_FENCE = register("bamboo_fence", new CrossCollisionBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block BAMBOO_FENCE_GATE = register("bamboo_fence_gate", new FenceGateBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block BAMBOO_MOSAIC_SLAB = register("bamboo_mosaic_slab", new SlabBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(2.0F, 3.0F).sound(SoundType.BAMBOO_WOOD).noOcclusion()));
    /**
     * The game's barrel has strength 2.5 and the wood map colour; here it takes 2.0 and 3.0 with
     * the stone colour.
     */
    public static final Block BARREL = register("barrel", new BarrelBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block BASALT = register("basalt", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's bedrock has no loot table and is opaque; here it keeps a loot table and is marked
     * noOcclusion. Its destroy speed of -1 keeps it out of the pickaxe tag below.
     */
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block BEETROOTS = register("beetroots", new BeetrootBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.0F).sound(SoundType.GRASS).noCollission().randomTicks()));
    public static final Block BELL = register("bell", new BellBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(5.0F, 6.0F).sound(SoundType.METAL).noOcclusion()));
    public static final Block BIRCH_PLANKS = register("birch_planks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block BLACKSTONE = register("blackstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's beds break at strength 0.2 with the wood sound. Every bed here takes 0.8 with the
     * stone sound, which also puts it in the pickaxe tag built below.
     */
    public static final Block BLACK_BED = register("black_bed", new BedBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    /**
     * The game's carpets are thin CarpetBlocks that break at 0.1 with the wool sound; each
     * coloured carpet here is a plain Block at 0.8 with the stone sound.
     */
    public static final Block BLACK_CARPET = register("black_carpet", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    public static final Block BLACK_CONCRETE = register("black_concrete", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's banners take strength 1.0 with the wood sound; these have strength 0 and the
     * grass sound.
     */
    public static final Block BLACK_WALL_BANNER = register("black_wall_banner", new WallBannerBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    /**
     * The game's wool uses the wool sound; the stone sound here puts every wool block in the
     * pickaxe tag built below.
     */
    public static final Block BLACK_WOOL = register("black_wool", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(0.8F).sound(SoundType.STONE)));
    public static final Block BLAST_FURNACE = register("blast_furnace", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block BLUE_BANNER = register("blue_banner", new BannerBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLUE).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block BLUE_BED = register("blue_bed", new BedBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLUE).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    public static final Block BLUE_WALL_BANNER = register("blue_wall_banner", new WallBannerBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLUE).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block BROWN_WOOL = register("brown_wool", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.8F).sound(SoundType.STONE)));
    public static final Block BLUE_WOOL = register("blue_wool", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLUE).strength(0.8F).sound(SoundType.STONE)));
    public static final Block BONE_BLOCK = register("bone_block", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's bookshelf has strength 1.5 alone; here it takes 2.0 and 3.0.
     */
    public static final Block BOOKSHELF = register("bookshelf", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block BREWING_STAND = register("brewing_stand", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block BRICKS = register("bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block BROWN_BED = register("brown_bed", new BedBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    public static final Block BROWN_CARPET = register("brown_carpet", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's calcite has strength 0.75; here it takes 1.5 and 6.0.
     */
    public static final Block CALCITE = register("calcite", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.CALCITE)));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(1.5F, 6.0F).sound(SoundType.WOOD).lightLevel(state -> state.getValue(CampfireBlock.LIT) ? 15 : 0).noOcclusion()));
    public static final Block CANDLE = register("candle", new CandleBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.GRASS).lightLevel(state -> state.getValue(CandleBlock.LIT) ? 3 * state.getValue(CandleBlock.CANDLES) : 0).noOcclusion()));
    public static final Block CARROTS = register("carrots", new CropBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.0F).sound(SoundType.GRASS).noCollission().randomTicks()));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block CAULDRON = register("cauldron", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(5.0F, 6.0F).sound(SoundType.METAL).noOcclusion()));
    public static final Block CHAIN = register("chain", new ChainBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(5.0F, 6.0F).sound(SoundType.GRASS).noOcclusion()));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block CLAY = register("clay", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.CLAY).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.POLISHED_DEEPSLATE)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's cobweb is a WebBlock of strength 4.0 that slows entities inside it; here it is a
     * plain block with strength 0.
     */
    public static final Block COBWEB = register("cobweb", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block COMPOSTER = register("composter", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE_TILES)));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block CRIMSON_STEM = register("crimson_stem", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.CRIMSON_STEM).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F).sound(SoundType.STONE).lightLevel(state -> 10)));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's wooden doors and trapdoors have strength 3.0 alone; here they take 2.0 with
     * resistance 3.0.
     */
    public static final Block DARK_OAK_DOOR = register("dark_oak_door", new DoorBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", new CrossCollisionBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block DARK_OAK_FENCE_GATE = register("dark_oak_fence_gate", new FenceGateBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    /**
     * The game's pressure plates are PressurePlateBlocks with a powered state and strength 0.5;
     * here they are plain blocks with strength 0.
     */
    public static final Block DARK_OAK_PRESSURE_PLATE = register("dark_oak_pressure_plate", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    /**
     * The game's signs have strength 1.0 with the wood sound and are axe-mined. The grass sound
     * here keeps this sign out of both tool tags built below.
     */
    public static final Block DARK_OAK_SIGN = register("dark_oak_sign", new StandingSignBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", new SlabBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block DARK_OAK_TRAPDOOR = register("dark_oak_trapdoor", new TrapDoorBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block DARK_PRISMARINE = register("dark_prismarine", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIAMOND).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block DEAD_BRAIN_CORAL = register("dead_brain_coral", coral(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block DEAD_BRAIN_CORAL_BLOCK = register("dead_brain_coral_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block DEAD_BUBBLE_CORAL = register("dead_bubble_coral", coral(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block DEAD_FIRE_CORAL_FAN = register("dead_fire_coral_fan", coral(BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block DEAD_HORN_CORAL_FAN = register("dead_horn_coral_fan", coral(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block DEAD_TUBE_CORAL = register("dead_tube_coral", coral(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block DEAD_TUBE_CORAL_BLOCK = register("dead_tube_coral_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block DECORATED_POT = register("decorated_pot", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    /**
     * In the game deepslate is a RotatedPillarBlock with an axis, strength 3.0 and its own
     * deepslate sound; here it is a plain block at 3.5 with the polished deepslate sound.
     */
    public static final Block DEEPSLATE = register("deepslate", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.POLISHED_DEEPSLATE)));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.POLISHED_DEEPSLATE)));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE_TILES)));
    public static final Block DEEPSLATE_TILE_SLAB = register("deepslate_tile_slab", new SlabBlock(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE_TILES).noOcclusion()));
    public static final Block DEEPSLATE_TILE_WALL = register("deepslate_tile_wall", new WallBlock(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE_TILES).noOcclusion()));
    public static final Block DIORITE = register("diorite", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's dirt, coarse dirt, podzol, rooted dirt and mud have strength 0.5; here they take
     * 0.6.
     */
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's end rod is a facing block that breaks instantly; here it is a plain block at 1.5
     * and 6.0.
     */
    public static final Block END_ROD = register("end_rod", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.GRASS).lightLevel(state -> 14).noOcclusion()));
    public static final Block FARMLAND = register("farmland", new FarmBlock(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block FERN = register("fern", new BushBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.0F).sound(SoundType.GRASS).noCollission().replaceable()));
    public static final Block FIRE = register("fire", new FireBlock(BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(0.0F).sound(SoundType.GRASS).noCollission().replaceable().lightLevel(state -> 15)));
    public static final Block FLETCHING_TABLE = register("fletching_table", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    /**
     * The game's flower pot and potted plants break instantly; here they take 1.5 and 6.0. Their
     * sounds sort them below: the stone sound sends the pot and potted azaleas to the pickaxe tag,
     * the wood sounds send the potted sapling and bamboo to the axe tag, and the grass sound keeps
     * the potted fern out of both.
     */
    public static final Block FLOWER_POT = register("flower_pot", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block FURNACE = register("furnace", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's glowstone uses the glass sound; the stone sound here puts it in the pickaxe tag
     * built below.
     */
    public static final Block GLOWSTONE = register("glowstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.3F).sound(SoundType.STONE).lightLevel(state -> 15)));
    public static final Block GLOW_LICHEN = register("glow_lichen", new MultifaceBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.0F).sound(SoundType.GRASS).noCollission().replaceable()));
    /**
     * The game's gold block has strength 3.0; here it takes 5.0.
     */
    public static final Block GOLD_BLOCK = register("gold_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final Block GRANITE = register("granite", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS)));
    public static final Block GRAVEL = register("gravel", new ColoredFallingBlock(new ColorRGBA(0x807C7BFF), BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block GRINDSTONE = register("grindstone", new GrindstoneBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block HANGING_ROOTS = register("hanging_roots", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.0F).sound(SoundType.GRASS).noCollission().replaceable()));
    public static final Block HAY_BLOCK = register("hay_block", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.8F).sound(SoundType.GRASS)));
    public static final Block HONEYCOMB_BLOCK = register("honeycomb_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block IRON_BARS = register("iron_bars", new CrossCollisionBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5.0F, 6.0F).sound(SoundType.METAL).noOcclusion()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5.0F, 6.0F).sound(SoundType.METAL)));
    /**
     * The game's ladder has strength 0.4 and its own ladder sound; here it takes 1.5 and 6.0 with
     * the grass sound.
     */
    public static final Block LADDER = register("ladder", new LadderBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.GRASS).noOcclusion()));
    /**
     * The game's lantern has strength 3.5 and the lantern sound. The grass sound here keeps it out
     * of the pickaxe tag built below.
     */
    public static final Block LANTERN = register("lantern", new LanternBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(5.0F, 6.0F).sound(SoundType.GRASS).lightLevel(state -> 15).noOcclusion()));
    public static final Block LECTERN = register("lectern", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    /**
     * The game's light block has strength -1 and cannot be broken; here its strength is 0.
     */
    public static final Block LIGHT = register("light", new LightBlock(BlockBehaviour.Properties.of().mapColor(MapColor.NONE).strength(0.0F).sound(SoundType.GRASS).noCollission().replaceable().lightLevel(state -> state.getValue(LightBlock.LEVEL))));
    public static final Block LIGHTNING_ROD = register("lightning_rod", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block LIGHT_BLUE_BED = register("light_blue_bed", new BedBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLUE).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    public static final Block LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLUE).strength(0.3F).sound(SoundType.STONE).noOcclusion()));
    public static final Block LIGHT_BLUE_WOOL = register("light_blue_wool", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLUE).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block LIGHT_GRAY_WALL_BANNER = register("light_gray_wall_banner", new WallBannerBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block LILY_PAD = register("lily_pad", new WaterlilyBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.0F).sound(SoundType.GRASS).noOcclusion()));
    public static final Block LOOM = register("loom", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    /**
     * The game's magma block has strength 0.5; here it takes 1.5 and 6.0.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).lightLevel(state -> 3)));
    public static final Block MANGROVE_FENCE = register("mangrove_fence", new CrossCollisionBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block MANGROVE_PLANKS = register("mangrove_planks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block MANGROVE_ROOTS = register("mangrove_roots", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(1.5F, 6.0F).sound(SoundType.GRASS)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(1.5F, 6.0F).sound(SoundType.GRASS)));
    public static final Block MOSSY_COBBLESTONE_WALL = register("mossy_cobblestone_wall", new WallBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(1.5F, 6.0F).sound(SoundType.GRASS).noOcclusion()));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(1.5F, 6.0F).sound(SoundType.GRASS)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.6F).sound(SoundType.GRASS)));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.6F).sound(SoundType.GRASS).noOcclusion()));
    public static final Block MUD = register("mud", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_CYAN).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_CYAN).strength(0.6F).sound(SoundType.GRASS)));
    public static final Block MUD_BRICKS = register("mud_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_CYAN).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block MUD_BRICK_WALL = register("mud_brick_wall", new WallBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_CYAN).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block NETHER_WART_BLOCK = register("nether_wart_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.NETHER).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block NOTE_BLOCK = register("note_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block OAK_FENCE = register("oak_fence", new CrossCollisionBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block OAK_PRESSURE_PLATE = register("oak_pressure_plate", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F).sound(SoundType.STONE)));
    public static final Block OCHRE_FROGLIGHT = register("ochre_froglight", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(0.3F).sound(SoundType.STONE).lightLevel(state -> 15).noOcclusion()));
    public static final Block ORANGE_CARPET = register("orange_carpet", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    /**
     * The game's packed ice has strength 0.5, the glass sound and slippery friction; here it takes
     * 1.5 and 6.0 with no friction change.
     */
    public static final Block PACKED_ICE = register("packed_ice", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.ICE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block PACKED_MUD = register("packed_mud", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_CYAN).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block PINK_BED = register("pink_bed", new BedBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PINK).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    public static final Block PINK_PETALS = register("pink_petals", new PinkPetalsBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PINK).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block PODZOL = register("podzol", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", new PointedDripstoneBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.GRASS).noOcclusion()));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block POLISHED_BLACKSTONE_BRICK_WALL = register("polished_blackstone_brick_wall", new WallBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.POLISHED_DEEPSLATE)));
    public static final Block POLISHED_DIORITE = register("polished_diorite", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block POLISHED_GRANITE = register("polished_granite", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block POTATOES = register("potatoes", new CropBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.0F).sound(SoundType.GRASS).noCollission().randomTicks()));
    public static final Block POTTED_AZALEA = register("potted_azalea", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block POTTED_BAMBOO = register("potted_bamboo", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(1.5F, 6.0F).sound(SoundType.BAMBOO_WOOD).noOcclusion()));
    public static final Block POTTED_DEAD_BUSH = register("potted_dead_bush", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block POTTED_FERN = register("potted_fern", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(1.5F, 6.0F).sound(SoundType.GRASS).noOcclusion()));
    public static final Block POTTED_FLOWERING_AZALEA = register("potted_flowering_azalea", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block POTTED_OAK_SAPLING = register("potted_oak_sapling", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5F, 6.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block PRISMARINE_BRICK_SLAB = register("prismarine_brick_slab", new SlabBlock(BlockBehaviour.Properties.of().mapColor(MapColor.DIAMOND).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block RAW_GOLD_BLOCK = register("raw_gold_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(1.5F, 6.0F).sound(SoundType.METAL)));
    public static final Block RED_BED = register("red_bed", new BedBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    public static final Block RED_CARPET = register("red_carpet", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    public static final Block RED_CONCRETE = register("red_concrete", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block RED_SANDSTONE = register("red_sandstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block RED_STAINED_GLASS = register("red_stained_glass", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.3F).sound(SoundType.STONE).noOcclusion()));
    public static final Block RED_TERRACOTTA = register("red_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block RED_WALL_BANNER = register("red_wall_banner", new WallBannerBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block RED_WOOL = register("red_wool", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.8F).sound(SoundType.STONE)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block SAND = register("sand", new ColoredFallingBlock(new ColorRGBA(0xDBD3A0FF), BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block SANDSTONE = register("sandstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block SANDSTONE_WALL = register("sandstone_wall", new WallBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block SCULK = register("sculk", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's sea lantern has strength 0.3 and the glass sound. Here it takes 5.0, and the
     * lantern sound puts it in the pickaxe tag built below.
     */
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(5.0F, 6.0F).sound(SoundType.LANTERN).lightLevel(state -> 15).noOcclusion()));
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(BlockBehaviour.Properties.of().mapColor(MapColor.GRASS).strength(0.0F).sound(SoundType.GRASS).noCollission().replaceable()));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.3F).sound(SoundType.STONE).lightLevel(state -> 15).noOcclusion()));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block SMOKER = register("smoker", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's snow block has strength 0.2 and the snow sound; here it takes 0.6 with the gravel
     * sound.
     */
    public static final Block SNOW_BLOCK = register("snow_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(1.5F, 6.0F).sound(SoundType.WOOD).lightLevel(state -> state.getValue(CampfireBlock.LIT) ? 10 : 0).noOcclusion()));
    public static final Block SPRUCE_DOOR = register("spruce_door", new DoorBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new CrossCollisionBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block SPRUCE_PRESSURE_PLATE = register("spruce_pressure_plate", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block SPRUCE_SLAB = register("spruce_slab", new SlabBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", new TrapDoorBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", new SlabBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", new WallBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block STRIPPED_CRIMSON_STEM = register("stripped_crimson_stem", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.CRIMSON_STEM).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block STRIPPED_DARK_OAK_WOOD = register("stripped_dark_oak_wood", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block STRIPPED_MANGROVE_LOG = register("stripped_mangrove_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block TARGET = register("target", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block TERRACOTTA = register("terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block TUFF = register("tuff", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_GRAY).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    /**
     * The game's vine has strength 0.2 and random ticks so it can spread; here its strength is 0
     * and it has no random ticks.
     */
    public static final Block VINE = register("vine", new VineBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.0F).sound(SoundType.GRASS).noCollission().replaceable()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().mapColor(MapColor.WATER).noCollission().strength(100.0F).liquid().replaceable().noLootTable().pushReaction(PushReaction.DESTROY)));
    public static final Block WATER_CAULDRON = register("water_cauldron", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WATER).strength(5.0F, 6.0F).sound(SoundType.METAL).noOcclusion()));
    public static final Block WHEAT = register("wheat", new CropBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.0F).sound(SoundType.GRASS).noCollission().randomTicks()));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    public static final Block WHITE_CARPET = register("white_carpet", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block WHITE_STAINED_GLASS = register("white_stained_glass", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.3F).sound(SoundType.STONE).noOcclusion()));
    public static final Block WHITE_TERRACOTTA = register("white_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block WHITE_WALL_BANNER = register("white_wall_banner", new WallBannerBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    public static final Block WHITE_WOOL = register("white_wool", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.8F).sound(SoundType.STONE)));
    public static final Block YELLOW_BED = register("yellow_bed", new BedBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    public static final Block YELLOW_CARPET = register("yellow_carpet", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.8F).sound(SoundType.STONE).noOcclusion()));
    public static final Block YELLOW_WALL_BANNER = register("yellow_wall_banner", new WallBannerBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.0F).sound(SoundType.GRASS).noCollission()));
    /**
     * The game's lava random-ticks so it can spread fire; this one sets no random ticks.
     */
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).noCollission().strength(100.0F).liquid().replaceable().noLootTable().pushReaction(PushReaction.DESTROY).lightLevel(state -> 15)));
    /**
     * The game's bamboo mosaic stairs copy the bamboo mosaic block; these copy stone.
     */
    public static final Block BAMBOO_MOSAIC_STAIRS = register("bamboo_mosaic_stairs", new StairBlock(STONE.defaultBlockState(), BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(2.0F, 3.0F).sound(SoundType.BAMBOO_WOOD).noOcclusion()));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", new StairBlock(DARK_OAK_PLANKS.defaultBlockState(), BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block DEEPSLATE_TILE_STAIRS = register("deepslate_tile_stairs", new StairBlock(DEEPSLATE_TILES.defaultBlockState(), BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE_TILES).noOcclusion()));
    public static final Block MUD_BRICK_STAIRS = register("mud_brick_stairs", new StairBlock(MUD_BRICKS.defaultBlockState(), BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_CYAN).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(OAK_PLANKS.defaultBlockState(), BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block POLISHED_BLACKSTONE_BRICK_STAIRS = register("polished_blackstone_brick_stairs", new StairBlock(POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    /**
     * The game's prismarine brick stairs copy prismarine bricks; these copy stone.
     */
    public static final Block PRISMARINE_BRICK_STAIRS = register("prismarine_brick_stairs", new StairBlock(STONE.defaultBlockState(), BlockBehaviour.Properties.of().mapColor(MapColor.DIAMOND).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block SANDSTONE_STAIRS = register("sandstone_stairs", new StairBlock(SANDSTONE.defaultBlockState(), BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block SMOOTH_SANDSTONE_STAIRS = register("smooth_sandstone_stairs", new StairBlock(SMOOTH_SANDSTONE.defaultBlockState(), BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", new StairBlock(SPRUCE_PLANKS.defaultBlockState(), BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", new StairBlock(STONE_BRICKS.defaultBlockState(), BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).noOcclusion()));

    static {
        // The game fills these tags from data files; here each one is a fixed list of blocks
        // registered above, so FLOWERS holds only pink petals and SAND only sand.
        bind(BlockTags.DIRT, DIRT, GRASS_BLOCK, PODZOL, COARSE_DIRT, MUD, MOSS_BLOCK, ROOTED_DIRT, MUDDY_MANGROVE_ROOTS);
        bind(BlockTags.SAND, SAND);
        bind(BlockTags.BASE_STONE_OVERWORLD, STONE, GRANITE, DIORITE, ANDESITE, TUFF, DEEPSLATE);
        bind(BlockTags.REPLACEABLE, AIR, WATER, LAVA, SHORT_GRASS, FERN, VINE, GLOW_LICHEN, HANGING_ROOTS, LIGHT, FIRE);
        bind(BlockTags.REPLACEABLE_BY_TREES, SHORT_GRASS, FERN, VINE, GLOW_LICHEN, HANGING_ROOTS, WATER);
        bind(BlockTags.FLOWERS, PINK_PETALS);
        List<Block> logs = new ArrayList<>();
        List<Block> axe = new ArrayList<>();
        List<Block> pickaxe = new ArrayList<>();
        // Builds the log, axe and pickaxe tags from ids and sounds instead of the game's tag
        // files. Any minecraft block whose path ends in _log, _wood or _stem counts as a log, and
        // a wood or bamboo-wood sound makes a block axe-mineable.
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (id == null || !id.getNamespace().equals("minecraft")) continue;
            String path = id.getPath();
            if (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_stem")) logs.add(block);
            SoundType sound = block.defaultBlockState().getSoundType();
            if (sound == SoundType.WOOD || sound == SoundType.BAMBOO_WOOD) axe.add(block);
            // A stone-like sound plus a positive destroy speed makes a block pickaxe-mineable.
            // Bedrock at -1 stays out, while beds and wool at 0.8 and stained glass at 0.3 go in,
            // though the game's pickaxe tag lists none of them.
            if (sound == SoundType.STONE || sound == SoundType.METAL || sound == SoundType.POLISHED_DEEPSLATE
                    || sound == SoundType.DEEPSLATE_TILES || sound == SoundType.CALCITE || sound == SoundType.AMETHYST
                    || sound == SoundType.LANTERN) {
                if (block.defaultBlockState().getDestroySpeed(null, null) > 0.0F) pickaxe.add(block);
            }
        }
        BuiltInRegistries.BLOCK.bindTag(BlockTags.LOGS, logs);
        BuiltInRegistries.BLOCK.bindTag(BlockTags.MINEABLE_WITH_AXE, axe);
        BuiltInRegistries.BLOCK.bindTag(BlockTags.MINEABLE_WITH_PICKAXE, pickaxe);
    }

    private Blocks() {
    }

    private static void bind(TagKey<Block> tag, Block... members) {
        BuiltInRegistries.BLOCK.bindTag(tag, List.of(members));
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    /** A dead coral or coral fan: a plain block that can hold water. */
    private static Block coral(BlockBehaviour.Properties properties) {
        // Adds only the waterlogged property and sets no default for it; the game's dead coral
        // plants and fans default to waterlogged.
        return new Block(properties) {
            @Override
            protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED);
            }
        };
    }

    /** The spawn rule of leaves: only ocelots and parrots. */
    public static boolean ocelotOrParrot(BlockState state, BlockGetter level, BlockPos pos, EntityType<?> type) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return id != null && id.getNamespace().equals("minecraft")
                && (id.getPath().equals("ocelot") || id.getPath().equals("parrot"));
    }
}
