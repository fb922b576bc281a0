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
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import org.junit.jupiter.api.Test;

/** The mod's stone, soil, wood families and plants: where they stand, what burns, how they are listed. */
class MurimBlocksTest {

    static ServerLevel level() {
        return Boot.launcher().server.overworld();
    }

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
        new HangingStrandDecorator(BlockStateProvider.simple(MurimBlocks.WILLOW_STRANDS.get().defaultBlockState()),
                1.0f, ConstantInt.of(4))
                .place(new TreeDecorator.Context(level, (p, s) -> level.setBlock(p, s, Block.UPDATE_ALL),
                        RandomSource.create(1), List.of(), leaves, List.of()));
        for (int i = 1; i <= 4; i++) {
            assertTrue(level.getBlockState(leaf.below(i)).is(MurimBlocks.WILLOW_STRANDS.get()), "strand " + i);
        }
        assertTrue(level.getBlockState(leaf.below(5)).isAir());

        set(level, leaf, Blocks.AIR);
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
        assertEquals(10, MurimBlocks.WOODS.size());

        // a sand sapling goes on sand and loess, not on stone
        BlockState poplar = MurimBlocks.DESERT_POPLAR.sapling().get().defaultBlockState();
        BlockPos at = new BlockPos(44, 65, 40);
        set(level, at.below(), MurimBlocks.LOESS.get());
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
        assertTrue(MurimBlocks.LOTUS_PAD.get().defaultBlockState().canSurvive(level, pond));
        set(level, pond.below(), Blocks.GRASS_BLOCK);
        assertFalse(MurimBlocks.LOTUS_PAD.get().defaultBlockState().canSurvive(level, pond));
    }

    // FEAT-08
    @Test
    void woodAndPlantsBurnAndTheNatureTabListsEachOnce() {
        Boot.launcher();
        FireBlock fire = (FireBlock) Blocks.FIRE;
        for (MurimBlocks.Wood wood : MurimBlocks.WOODS) {
            assertEquals(5, fire.getIgniteOdds(wood.log().get().defaultBlockState()), wood.name());
            assertEquals(20, fire.getBurnOdds(wood.planks().get().defaultBlockState()));
            assertEquals(60, fire.getBurnOdds(wood.leaves().get().defaultBlockState()));
        }
        assertEquals(60, fire.getIgniteOdds(MurimBlocks.KARST_FERN.get().defaultBlockState()));
        assertEquals(100, fire.getBurnOdds(MurimBlocks.WILLOW_STRANDS.get().defaultBlockState()));
        assertEquals(0, fire.getIgniteOdds(MurimBlocks.KARST_LIMESTONE.get().defaultBlockState()));

        CreativeModeTab nature = MurimItems.NATURE_TAB.get();
        nature.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true,
                Boot.launcher().server.registryAccess()));
        List<Item> shown = new ArrayList<>(nature.getDisplayItems().stream().map(ItemStack::getItem).toList());
        Set<Item> once = new HashSet<>(shown);
        assertEquals(once.size(), shown.size());
        assertTrue(once.contains(MurimBlocks.KARST_LIMESTONE.get().asItem()));
        assertTrue(once.contains(MurimBlocks.PEACH.sapling().get().asItem()));
        for (var flora : MurimFlora.creativeItems()) assertTrue(once.contains(flora.get()));
        // the building blocks are in the main tab instead
        assertFalse(once.contains(MurimBlocks.AZURE_ROOF_TILES.get().asItem()));
    }
}
