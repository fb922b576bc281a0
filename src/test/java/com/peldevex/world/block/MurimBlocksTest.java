/*
 * Checks the mod's blocks in a running overworld. It covers hanging strands from a tree decorator
 * and how they fall, which ground saplings and plants need, drops from loot tables when blocks are
 * broken, fire odds, and the nature creative tab listing each item once. Blocks are placed with
 * the shared set helper, whose full update flags let neighbours react. That is what makes the fern
 * and the strands break when their support is removed.
 */
package com.peldevex.world.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.item.MurimItems;
import com.peldevex.world.feature.HangingStrandDecorator;
import com.peldevex.world.plant.MurimFlora;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import org.junit.jupiter.api.Test;

/** The mod's stone, soil, wood families and plants: where they stand, what burns, how they are listed. */
class MurimBlocksTest {

    static ServerLevel level() {
        return Boot.launcher().server.overworld();
    }

    /**
     * UPDATE_ALL notifies neighbours, so the blocks that depend on this position re-check whether
     * they can stay.
     */
    static void set(ServerLevel level, BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    // FEAT-04, FEAT-07
    @Test
    void strandsHangFromLeavesAndFallWhenTheirHoldGoes() {
        ServerLevel level = level();
        BlockPos leaf = new BlockPos(40, 75, 40);
        set(level, leaf, MurimBlocks.WILLOW.leaves().get());
        List<BlockPos> leaves = List.of(leaf);
        // The decorator runs with probability 1.0 and a constant length of 4, and its setter
        // writes straight into the level. The one leaf is the only position passed as a leaf.
        new HangingStrandDecorator(BlockStateProvider.simple(MurimBlocks.WILLOW_STRANDS.get().defaultBlockState()),
                1.0f, ConstantInt.of(4))
                .place(new TreeDecorator.Context(level, (p, s) -> level.setBlock(p, s, Block.UPDATE_ALL),
                        RandomSource.create(1), List.of(), leaves, List.of()));
        // Exactly four strands hang below the leaf, and the fifth block down stays air.
        for (int i = 1; i <= 4; i++) {
            assertTrue(level.getBlockState(leaf.below(i)).is(MurimBlocks.WILLOW_STRANDS.get()), "strand " + i);
        }
        assertTrue(level.getBlockState(leaf.below(5)).isAir());

        set(level, leaf, Blocks.AIR);
        // Six ticks pass before the check, so the removal can travel down the strand over several
        // ticks.
        Boot.tick(6);
        for (int i = 1; i <= 4; i++) {
            assertTrue(level.getBlockState(leaf.below(i)).isAir(), "the strands fell, " + i);
        }
    }

    // FEAT-05, FEAT-06, FEAT-07
    @Test
    void stoneSoilWoodAndPlantsAreRegisteredAndPlantsKeepToTheirGround() {
        ServerLevel level = level();
        for (var stone : List.of(MurimBlocks.KARST_LIMESTONE, MurimBlocks.PALE_GRANITE, MurimBlocks.PILLAR_SANDSTONE,
                MurimBlocks.LOESS, MurimBlocks.RED_LOESS, MurimBlocks.KUNLUN_ROCK, MurimBlocks.RAW_WHITE_JADE)) {
            assertEquals("peldevex", BuiltInRegistries.BLOCK.getKey(stone.get()).getNamespace());
        }
        assertTrue(MurimBlocks.GOBI_GRAVEL.isBound());
        // Ten wood families are expected. The burn checks later loop over the same list.
        assertEquals(10, MurimBlocks.WOODS.size());

        // a sand sapling goes on sand and loess, not on stone
        BlockState poplar = MurimBlocks.DESERT_POPLAR.sapling().get().defaultBlockState();
        BlockPos at = new BlockPos(44, 65, 40);
        set(level, at.below(), MurimBlocks.LOESS.get());
        // A desert poplar sapling survives on loess and not on stone.
        assertTrue(poplar.canSurvive(level, at));
        set(level, at.below(), Blocks.STONE);
        assertFalse(poplar.canSurvive(level, at));

        // a fern dies when its soil goes; a cistanche wants sand
        set(level, at.below(), Blocks.GRASS_BLOCK);
        set(level, at, MurimBlocks.KARST_FERN.get());
        assertTrue(level.getBlockState(at).is(MurimBlocks.KARST_FERN.get()));
        set(level, at.below(), Blocks.STONE);
        assertTrue(level.getBlockState(at).isAir(), "broken off its ground");
        set(level, at.below(), Blocks.SAND);
        assertTrue(MurimBlocks.CISTANCHE.get().defaultBlockState().canSurvive(level, at));
        set(level, at.below(), Blocks.GRASS_BLOCK);

        // a lotus floats on water only
        BlockPos pond = new BlockPos(46, 65, 40);
        set(level, pond.below(), Blocks.WATER);
        // The lotus pad survives above water and fails above grass.
        assertTrue(MurimBlocks.LOTUS_PAD.get().defaultBlockState().canSurvive(level, pond));
        set(level, pond.below(), Blocks.GRASS_BLOCK);
        assertFalse(MurimBlocks.LOTUS_PAD.get().defaultBlockState().canSurvive(level, pond));
    }

    // FEAT-05, FEAT-06: a broken block drops what its loot table gives
    @Test
    void brokenBlocksDropByTheirLootTables() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        BlockPos at = new BlockPos(48, 65, 46);
        set(level, at, MurimBlocks.KARST_LIMESTONE.get());
        // Passing true makes the break drop items. Boot.drops reports what landed at that
        // position.
        level.destroyBlock(at, true);
        assertEquals(List.of(MurimBlocks.KARST_LIMESTONE.get().asItem()), Boot.drops(level, at).stream().map(ItemStack::getItem).toList());
        set(level, at, MurimBlocks.KARST_LIMESTONE.get());
        // A player breaking stone by hand gets nothing, while loess below still drops itself.
        assertTrue(player.gameMode.destroyBlock(at));
        assertTrue(level.getBlockState(at).isAir());
        assertTrue(Boot.drops(level, at).isEmpty(), "stone broken by hand gives nothing");
        set(level, at, MurimBlocks.LOESS.get());
        player.gameMode.destroyBlock(at);
        assertEquals(List.of(MurimBlocks.LOESS.get().asItem()), Boot.drops(level, at).stream().map(ItemStack::getItem).toList());

        // Flag 3 equals UPDATE_ALL. A double slab yields one stack of two.
        level.setBlock(at, MurimBlocks.AZURE_ROOF_TILE_SLAB.get().defaultBlockState().setValue(SlabBlock.TYPE, SlabType.DOUBLE), 3);
        level.destroyBlock(at, true);
        assertEquals(2, Boot.drops(level, at).getFirst().getCount(), "a double slab is two slabs");
        // The leaves are broken 40 times because sapling drops are random, and every drop that
        // appears must be the sapling.
        for (int i = 0; i < 40; i++) {
            set(level, at, MurimBlocks.PEACH.leaves().get());
            level.destroyBlock(at, true);
        }
        assertTrue(Boot.drops(level, at).stream().allMatch(d -> d.is(MurimBlocks.PEACH.sapling().get().asItem())), "leaves give their sapling");
        DoublePlantBlock.placeAt(level, MurimBlocks.RHODODENDRON.get().defaultBlockState(), at, 3);
        // Breaking the upper half also removes the lower half, and only one plant item drops.
        level.destroyBlock(at.above(), true);
        assertTrue(level.getBlockState(at).isAir());
        assertEquals(List.of(MurimBlocks.RHODODENDRON.get().asItem()), Boot.drops(level, at).stream().map(ItemStack::getItem).toList(),
                "a tall plant broken at the top is one plant");

        // stepping where the block was broken, the player picks the drop up once it comes to rest
        set(level, at.below(), Blocks.GRASS_BLOCK);
        set(level, at, MurimBlocks.LOESS.get());
        player.gameMode.destroyBlock(at);
        // The player stands on the grass where the loess was broken, and 20 ticks let the drop
        // settle so it can be picked up once.
        player.teleportTo(level, 48.5, 65, 46.5, 0f, 0f);
        Boot.tick(20);
        assertEquals(1, player.getInventory().countItem(MurimBlocks.LOESS.get().asItem()));
    }

    // FEAT-08
    @Test
    void woodAndPlantsBurnAndTheNatureTabListsEachOnce() {
        Boot.launcher();
        FireBlock fire = (FireBlock) Blocks.FIRE;
        for (MurimBlocks.Wood wood : MurimBlocks.WOODS) {
            // Every wood family uses the same fire odds: logs ignite at 5, planks burn at 20 and
            // leaves burn at 60.
            assertEquals(5, fire.getIgniteOdds(wood.log().get().defaultBlockState()), wood.name());
            assertEquals(20, fire.getBurnOdds(wood.planks().get().defaultBlockState()));
            assertEquals(60, fire.getBurnOdds(wood.leaves().get().defaultBlockState()));
        }
        assertEquals(60, fire.getIgniteOdds(MurimBlocks.KARST_FERN.get().defaultBlockState()));
        assertEquals(100, fire.getBurnOdds(MurimBlocks.WILLOW_STRANDS.get().defaultBlockState()));
        // Stone neither ignites nor spreads fire, so its ignite odds are 0.
        assertEquals(0, fire.getIgniteOdds(MurimBlocks.KARST_LIMESTONE.get().defaultBlockState()));

        CreativeModeTab nature = MurimItems.NATURE_TAB.get();
        // The tab is built with default feature flags, with permissions on, and with the server's
        // registries.
        nature.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true,
                Boot.launcher().server.registryAccess()));
        List<Item> shown = new ArrayList<>(nature.getDisplayItems().stream().map(ItemStack::getItem).toList());
        Set<Item> once = new HashSet<>(shown);
        // The set is only as large as the list if no item is shown twice.
        assertEquals(once.size(), shown.size());
        assertTrue(once.contains(MurimBlocks.KARST_LIMESTONE.get().asItem()));
        assertTrue(once.contains(MurimBlocks.PEACH.sapling().get().asItem()));
        for (var flora : MurimFlora.creativeItems()) assertTrue(once.contains(flora.get()));
        // the building blocks are in the main tab instead
        assertFalse(once.contains(MurimBlocks.AZURE_ROOF_TILES.get().asItem()));
    }
}
