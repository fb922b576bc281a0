/*
 * Tests for the plant system, run against a live server from Boot: each test takes a player and
 * its level, sets blocks at its own fixed coordinates near (-40, 65, z), and drives seeds, crops
 * and herbs through the game's use, grow and destroy calls before asserting on block states, block
 * entities and drops. The crop is one shared block whose state carries the species and an AGE
 * stage, with purity kept in a PlantCropBlockEntity. Growth is checked by calling
 * PlantCropBlock.grow with a fixed roll, 0.0 to pass and 0.99 to fail, so no result rests on
 * chance. Most tests clear the blocks they set so later tests at nearby spots start from air.
 */
package com.peldevex.world.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.alchemy.AlchemyItems;
import com.peldevex.alchemy.AlchemyKnowledge;
import com.peldevex.alchemy.AlchemyRecipes;
import com.peldevex.alchemy.PillFurnaceBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Seeds, crops, harvests and herbs. */
class PlantFarmingTest {

    /**
     * Looks a species up by its string id; the tests rely on ids such as chrysanthemum,
     * kunlun_sedge, lotus_seed_pod and ginseng_root being in the catalog.
     */
    static PlantCatalog.Species species(String id) {
        return PlantCatalog.byId(id);
    }

    /** The seed used on the top face of the block below {@code at}. */
    static InteractionResult sow(ServerPlayer player, PlantCatalog.Species s, BlockPos at) {
        // A stack of four, so a sow that takes root leaves three in hand, which the sowing test
        // checks; it goes in the main hand because the use context reads the item from the
        // player's hand.
        ItemStack seeds = new ItemStack(MurimFlora.seed(s), 4);
        player.setItemInHand(InteractionHand.MAIN_HAND, seeds);
        // The hit is the top face of the block under at, so the seed treats that block as the soil
        // and at as the spot to plant in.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(at.below()), Direction.UP, at.below(), false);
        return seeds.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    static void clear(ServerLevel level, BlockPos at) {
        // UPDATE_ALL notifies neighbours and clients, so the crop's block entity goes with the
        // block.
        level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    // FEAT-09
    @Test
    void everySpeciesHasItsSeedHerbAndWildFormRegistered() {
        // The catalog size; adding or removing a species must change this count.
        assertEquals(43, PlantCatalog.ALL.size());
        for (PlantCatalog.Species s : PlantCatalog.ALL) {
            Item seed = MurimFlora.seed(s);
            // assertInstanceOf returns the cast item, so its species can be compared in the same
            // assertion; the species id is the failure message.
            assertEquals(s, assertInstanceOf(PlantSeedItem.class, seed).species(), s.id());
            assertEquals("peldevex", BuiltInRegistries.ITEM.getKey(seed).getNamespace());
            if (s.isHerb()) {
                assertEquals(s, assertInstanceOf(HerbItem.class, MurimFlora.herb(s)).species());
            } else {
                // A species that is not a herb has no herb item, and MurimFlora.herb gives
                // Items.AIR for it.
                assertEquals(Items.AIR, MurimFlora.herb(s));
            }
            assertNotEquals(Blocks.AIR, MurimFlora.wildBlock(s), s.wild());
        }
        // Every species shares this one crop block registered as peldevex:murim_crop.
        assertEquals(MurimFlora.CROP.get(),
                BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("peldevex", "murim_crop")));
    }

    // FEAT-10
    @Test
    void seedsTakeRootOnlyOnTheirSoil() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        BlockPos at = new BlockPos(-40, 65, -40);
        clear(level, at);
        // Stone soil: a grass species fails with FAIL and leaves at as air, while an alpine
        // species takes root on the same stone.
        level.setBlock(at.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(InteractionResult.FAIL, sow(player, species("chrysanthemum"), at), "a grass plant on stone");
        assertTrue(level.getBlockState(at).isAir());
        assertTrue(sow(player, species("kunlun_sedge"), at).consumesAction(), "an alpine plant on stone");
        clear(level, at);
        level.setBlock(at.below(), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);

        PlantCatalog.Species chrysanthemum = species("chrysanthemum");
        // With grass below, the sow takes root: a crop of that species at SEEDLING, one seed used,
        // and a block entity set up.
        assertTrue(sow(player, chrysanthemum, at).consumesAction());
        BlockState crop = level.getBlockState(at);
        assertTrue(crop.is(MurimFlora.CROP.get()));
        assertEquals(chrysanthemum, PlantCropBlock.species(crop));
        assertEquals(PlantGrowth.SEEDLING, crop.getValue(PlantCropBlock.AGE));
        assertEquals(3, player.getMainHandItem().getCount());
        assertInstanceOf(PlantCropBlockEntity.class, level.getBlockEntity(at));

        // a water species is not set on land, but on the water looked at
        PlantCatalog.Species lotus = species("lotus_seed_pod");
        // A water species used on land gives PASS, not FAIL, and plants nothing there.
        assertEquals(InteractionResult.PASS, sow(player, lotus, at.east()));
        BlockPos pond = new BlockPos(-44, 64, -40);
        level.setBlock(pond, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        // Pitch 90 looks straight down, so the player at (-43.5, 65, -39.5) looks at the water
        // block placed below.
        player.teleportTo(level, -43.5, 65, -39.5, 0f, 90f);
        ItemStack pods = new ItemStack(MurimFlora.seed(lotus));
        player.setItemInHand(InteractionHand.MAIN_HAND, pods);
        // use rather than useOn: the water species is set from where the player looks, not from a
        // clicked face, and it lands on the block above the water.
        pods.use(level, player, InteractionHand.MAIN_HAND);
        assertTrue(level.getBlockState(pond.above()).is(MurimFlora.CROP.get()), "floating on the water");
        assertEquals(lotus, PlantCropBlock.species(level.getBlockState(pond.above())));
        clear(level, pond.above());
        // Grass goes back where the water was.
        level.setBlock(pond, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        clear(level, at);
    }

    // FEAT-11
    @Test
    void growthAdvancesByConditionsAndTheSpiritLeapNeedsAQiRichPlace() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        BlockPos at = new BlockPos(-40, 65, -36);
        PlantCatalog.Species s = species("chrysanthemum");
        // planted gives a crop state for the species at its first stage, set straight into the
        // world with no seed used.
        level.setBlock(at, MurimFlora.CROP.get().planted(s), Block.UPDATE_ALL);

        // A roll of 0.99 fails and 0.0 succeeds; one success moves SEEDLING to YOUNG and adds
        // GOOD_GAIN to the starting purity.
        assertFalse(PlantCropBlock.grow(level.getBlockState(at), level, at, 0.99), "a high roll fails");
        assertTrue(PlantCropBlock.grow(level.getBlockState(at), level, at, 0.0));
        assertEquals(PlantGrowth.YOUNG, level.getBlockState(at).getValue(PlantCropBlock.AGE));
        PlantCropBlockEntity be = (PlantCropBlockEntity) level.getBlockEntity(at);
        assertEquals(PlantGrowth.START_PURITY + PlantGrowth.GOOD_GAIN, be.purity());

        // under a roof in the dark it cannot grow; a lantern beside it is light enough
        BlockPos dark = at.east(2);
        level.setBlock(dark, MurimFlora.CROP.get().planted(s), Block.UPDATE_ALL);
        // A stone roof blocks the sky light, so even a 0.0 roll fails; a lantern one block east
        // gives enough block light to grow.
        level.setBlock(dark.above(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(PlantCropBlock.grow(level.getBlockState(dark), level, dark, 0.0), "no light");
        level.setBlock(dark.east(), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(PlantCropBlock.grow(level.getBlockState(dark), level, dark, 0.0), "lantern light");
        for (BlockPos p : List.of(dark.east(), dark.above(), dark)) clear(level, p);

        // bone meal used on it lifts it to mature, never to spirit
        ItemStack meal = new ItemStack(Items.BONE_MEAL, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, meal);
        UseOnContext onCrop = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
        // One use of bone meal lifts a YOUNG crop to MATURE and takes one of the two pieces.
        assertTrue(meal.useOn(onCrop).consumesAction());
        BlockState mature = level.getBlockState(at);
        assertEquals(PlantGrowth.MATURE, mature.getValue(PlantCropBlock.AGE));
        assertEquals(1, meal.getCount());
        // On a mature crop the meal is refused with PASS and no piece is taken, as bone meal does
        // not reach SPIRIT.
        assertEquals(InteractionResult.PASS, meal.useOn(onCrop), "no meal past mature");
        assertEquals(1, meal.getCount());
        BlockPos plain = new BlockPos(30_000, 65, 0); // past the Murim land
        level.setBlock(plain.below(), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // The same mature state is set at x 30 000 on grass; even with a 0.0 roll there is no leap
        // to SPIRIT there.
        level.setBlock(plain, mature, Block.UPDATE_ALL);
        assertFalse(PlantCropBlock.grow(mature, level, plain, 0.0), "ordinary ground: no spirit leap");
        clear(level, plain);
        clear(level, plain.below());

        // high ground is qi-rich
        BlockPos high = new BlockPos(-40, 151, -36);
        // At y 151, high ground, the same mature state with a 0.0 roll does leap to SPIRIT, and
        // purity ends at SPIRIT_PURITY or above.
        level.setBlock(high.below(), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(high, mature, Block.UPDATE_ALL);
        assertTrue(PlantCropBlock.grow(mature, level, high, 0.0));
        assertEquals(PlantGrowth.SPIRIT, level.getBlockState(high).getValue(PlantCropBlock.AGE));
        assertTrue(((PlantCropBlockEntity) level.getBlockEntity(high)).purity() >= PlantGrowth.SPIRIT_PURITY);
        clear(level, high);
        clear(level, high.below());
        clear(level, at);
    }

    // FEAT-12
    @Test
    void harvestGivesHerbsRegrowsAndBreakingTheUnripeGivesTheSeed() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        BlockPos at = new BlockPos(-40, 65, -32);
        PlantCatalog.Species s = species("chrysanthemum");
        // A mature chrysanthemum with its purity set to 70 through the test hook, so the harvested
        // purity can be checked exactly.
        level.setBlock(at, MurimFlora.CROP.get().planted(s).setValue(PlantCropBlock.AGE, PlantGrowth.MATURE),
                Block.UPDATE_ALL);
        ((PlantCropBlockEntity) level.getBlockEntity(at)).setPurityForTests(70);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false);
        // An empty hand, so the use goes through useWithoutItem.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // The sneak flag is set only for this one use and reset at once, so the next use harvests.
        player.setShiftKeyDown(true);
        level.getBlockState(at).useWithoutItem(level, player, hit);
        player.setShiftKeyDown(false);
        assertEquals(PlantGrowth.MATURE, level.getBlockState(at).getValue(PlantCropBlock.AGE), "sneaking only reads");

        level.getBlockState(at).useWithoutItem(level, player, hit);
        // Boot.drops gives the items dropped at at; the harvest's herb stack is picked from them
        // by type.
        ItemStack herbs = Boot.drops(level, at).stream().filter(i -> i.getItem() instanceof HerbItem).findFirst().orElseThrow();
        // The harvest count comes from harvestCount for the species at MATURE, and the herbs carry
        // the crop's purity 70 and maturity mature.
        assertEquals(PlantGrowth.harvestCount(s, PlantGrowth.MATURE), herbs.getCount());
        assertEquals(70, HerbItem.purity(herbs));
        assertEquals("mature", HerbItem.maturity(herbs));
        // Chrysanthemum is kept after harvest and falls back to YOUNG, its purity going down from
        // 70 to 65.
        assertEquals(PlantGrowth.YOUNG, level.getBlockState(at).getValue(PlantCropBlock.AGE), "kept species regrow");
        assertEquals(65, ((PlantCropBlockEntity) level.getBlockEntity(at)).purity());

        // an uprooted species goes; an unripe crop broken gives its seed
        PlantCatalog.Species ginseng = species("ginseng_root");
        level.setBlock(at, MurimFlora.CROP.get().planted(ginseng).setValue(PlantCropBlock.AGE, PlantGrowth.MATURE),
                Block.UPDATE_ALL);
        // Ginseng is uprooted by the harvest, leaving air.
        level.getBlockState(at).useWithoutItem(level, player, hit);
        assertTrue(level.getBlockState(at).isAir());
        // Takes up the ginseng harvest drops here, so the list at the break below holds only what
        // the break dropped.
        Boot.drops(level, at);
        level.setBlock(at, MurimFlora.CROP.get().planted(ginseng), Block.UPDATE_ALL);
        // Breaking an unripe crop with drops on yields a single item, its seed.
        level.destroyBlock(at, true);
        List<ItemStack> dropped = Boot.drops(level, at);
        assertEquals(1, dropped.size());
        assertTrue(dropped.getFirst().is(MurimFlora.seed(ginseng)));
    }

    // FEAT-13
    @Test
    void herbsTellTheirPurityAndTheFurnaceReadsIt() {
        Boot.launcher();
        // A spirit-maturity lotus herb, count 1, purity 80.
        ItemStack spirit = HerbItem.of(MurimFlora.herb(species("lotus_seed_pod")), 1, "spirit", 80);
        List<Component> lines = new ArrayList<>();
        spirit.getItem().appendHoverText(spirit, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        // The first tooltip line holds the spirit maturity key and the second the purity 80; a
        // spirit herb also shows the foil glint.
        assertTrue(lines.get(0).getString().contains("tooltip.peldevex.herb.maturity.spirit"), lines.toString());
        assertTrue(lines.get(1).getString().contains("80"), lines.toString());
        assertTrue(spirit.getItem().isFoil(spirit));

        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(-40, 65, -28);
        level.setBlock(pos, AlchemyItems.FURNACE.get().defaultBlockState(), Block.UPDATE_ALL);
        PillFurnaceBlockEntity be = (PillFurnaceBlockEntity) level.getBlockEntity(pos);
        AlchemyRecipes.Recipe recipe = AlchemyRecipes.byId("qi_gathering_pill");
        AlchemyKnowledge.learn(player, recipe);
        // Water goes in before the herbs are added.
        be.pourWater(player);
        // One mature herb of purity 80 for each of the recipe's first three herbs.
        for (int i = 0; i < 3; i++) {
            be.addHerb(player, HerbItem.of(recipe.herbs().get(i).get(), 1, "mature", 80));
        }
        // 80 x 0.6 + full skill 40
        assertEquals(88, be.forecastPurity());
        clear(level, pos);
    }
}
