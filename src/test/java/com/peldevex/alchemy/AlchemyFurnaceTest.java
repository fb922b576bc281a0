/*
 * Drives the pill furnace as a player would, through a server player from Boot. furnace places the
 * block and stands the player in front of it, use replays a right click in the game's order, and
 * loaded builds on both to fill a furnace with water, the three qi gathering herbs and coal. The
 * tests then advance the world with Boot.tick and check the hand rules, the heat-band brew, save
 * and load, spilled contents and the menu's slot rules. brew steers heat only through the menu's
 * bellows buttons, so the furnace menu must be open first. Each test works at its own x, z so
 * furnaces never share a block.
 */
package com.peldevex.alchemy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.qi.QiService;
import com.peldevex.world.plant.HerbItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The alchemy furnace: hand use, brewing in heat bands, the menu. */
class AlchemyFurnaceTest {

    /** A furnace standing on the pad at (x, 65, z), the player two blocks south of it. */
    static PillFurnaceBlockEntity furnace(ServerPlayer player, int x, int z) {
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(x, 65, z);
        level.setBlock(pos, AlchemyItems.FURNACE.get().defaultBlockState(), Block.UPDATE_ALL);
        // At z + 2.5 with yaw 180 the player faces north, straight at the furnace two blocks away,
        // close enough for its menu to stay open.
        player.teleportTo(level, x + 0.5, 65, z + 2.5, 180f, 0f);
        // The cast relies on placing the furnace block creating its PillFurnaceBlockEntity at that
        // position.
        return (PillFurnaceBlockEntity) level.getBlockEntity(pos);
    }

    /** A right click on the block with what is in the main hand, the way the game runs it. */
    static void use(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        // A hit at the block centre on the top face, not marked as inside the block.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        ItemStack stack = player.getMainHandItem();
        // Follows the game's rule that sneaking with an item skips the block. Sneaking with an
        // empty hand still reaches the block, which is how a test takes items back.
        boolean skip = player.isShiftKeyDown() && !stack.isEmpty();
        if (!skip) {
            ItemInteractionResult r = state.useItemOn(stack, level, player, InteractionHand.MAIN_HAND, hit);
            // Any result other than PASS_TO_DEFAULT_BLOCK_INTERACTION means the held item was
            // handled or refused, so the empty-hand action, such as opening the menu, must not run
            // as well.
            if (r != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) return;
            state.useWithoutItem(level, player, hit);
        }
    }

    static void hold(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    static ItemStack herb(AlchemyRecipes.Recipe recipe, int i, int purity) {
        // Makes one mature herb of the recipe's i-th herb item. The furnace accepts herbs only in
        // recipe order: herb 2 straight after herb 0 is refused.
        return HerbItem.of(recipe.herbs().get(i).get(), 1, "mature", purity);
    }

    /**
     * Looked up once by id. Every brew here uses this recipe's herbs, bands, qi cost and result.
     */
    static final AlchemyRecipes.Recipe QI = AlchemyRecipes.byId("qi_gathering_pill");

    /** Water, the three herbs and a coal put in by hand, the recipe known. */
    static PillFurnaceBlockEntity loaded(ServerPlayer player, int x, int z, int purity) {
        // The recipe is learned first because extraction starts only for a known recipe.
        AlchemyKnowledge.learn(player, QI);
        PillFurnaceBlockEntity be = furnace(player, x, z);
        BlockPos pos = be.getBlockPos();
        hold(player, new ItemStack(Items.WATER_BUCKET));
        use(player, pos);
        // Herbs go in after the water, since a herb before water is refused, and in the order 0,
        // 1, 2.
        for (int i = 0; i < 3; i++) {
            hold(player, herb(QI, i, purity));
            use(player, pos);
        }
        hold(player, new ItemStack(Items.COAL));
        use(player, pos);
        // Leaves the hand empty so the next use opens the menu instead of inserting something.
        hold(player, ItemStack.EMPTY);
        return be;
    }

    // ALC-01, ALC-02
    @Test
    void handPutsWaterHerbsAndCoalInOpensTheMenuAndSneakingTakesBack() {
        ServerPlayer player = Boot.player();
        PillFurnaceBlockEntity be = furnace(player, 30, -30);
        BlockPos pos = be.getBlockPos();

        // a herb before water is refused and stays in hand
        hold(player, herb(QI, 0, 70));
        use(player, pos);
        assertTrue(be.herbs().isEmpty());
        assertEquals(1, player.getMainHandItem().getCount());

        hold(player, new ItemStack(Items.WATER_BUCKET));
        use(player, pos);
        assertTrue(be.hasWater());
        assertTrue(player.getMainHandItem().is(Items.BUCKET), "the bucket comes back empty");

        hold(player, herb(QI, 0, 70));
        use(player, pos);
        assertEquals(1, be.herbs().size());
        assertTrue(player.getMainHandItem().isEmpty(), "the herb left the hand");
        // a herb that starts no recipe after the first is refused
        hold(player, new ItemStack(Items.BREAD));
        use(player, pos);
        // Herb 2 right after herb 0 does not continue the recipe, so the count stays at one.
        hold(player, herb(QI, 2, 70));
        use(player, pos);
        assertEquals(1, be.herbs().size());

        // Of three charcoal, one is taken and becomes FUEL_PER_COAL fuel, leaving two in hand.
        hold(player, new ItemStack(Items.CHARCOAL, 3));
        use(player, pos);
        assertEquals(PillFurnaceBlockEntity.FUEL_PER_COAL, be.fuel());
        assertEquals(2, player.getMainHandItem().getCount());

        // With an empty hand, useItemOn passes to useWithoutItem, which opens PillFurnaceMenu.
        hold(player, ItemStack.EMPTY);
        use(player, pos);
        assertInstanceOf(PillFurnaceMenu.class, player.containerMenu);
        // Closing first lets the null check at the end show that the sneaking use gave items back
        // instead of opening the menu.
        player.closeContainer();

        // Two ticks for the fire to take the fuel and set the LIT state on the block.
        Boot.tick(2);
        BlockState lit = player.serverLevel().getBlockState(pos);
        assertTrue(lit.getValue(PillFurnaceBlock.LIT));
        assertEquals(13, lit.getLightEmission());

        // use does not skip a sneak with an empty hand, so the furnace gets the click. It returns
        // the herb and drops its water.
        player.setShiftKeyDown(true);
        use(player, pos);
        player.setShiftKeyDown(false);
        assertTrue(be.herbs().isEmpty());
        assertFalse(be.hasWater());
        assertEquals(1, player.getInventory().countItem(QI.herbs().get(0).get()));
        assertNull(player.containerMenu);
    }

    /** Works the bellows through the menu so the heat sits in the middle of the current band. */
    static void brew(ServerPlayer player, PillFurnaceBlockEntity be, int maxTicks) {
        // Holds the last bellows state sent, so a button is clicked only when the wanted state
        // changes.
        boolean bellows = false;
        // Stops after maxTicks or once the phase leaves EXTRACT..REFINE, for example when a
        // finished brew moves on to PREPARE.
        for (int t = 0; t < maxTicks && be.phase() >= PillFurnaceBlockEntity.EXTRACT
                && be.phase() <= PillFurnaceBlockEntity.REFINE; t++) {
            AlchemyRecipes.Band band = QI.band(be.phase());
            // Bellows on while the heat is below the band's midpoint and off at or above it. For a
            // band from 600 to 700 the switch point is 650.
            boolean want = be.heat() < (band.low() + band.high()) / 2;
            // With no menu open, no button is sent and the heat is left alone.
            if (want != bellows && player.containerMenu != null) {
                player.containerMenu.clickMenuButton(player, want ? PillFurnaceMenu.BELLOWS_DOWN : PillFurnaceMenu.BELLOWS_UP);
                bellows = want;
            }
            Boot.tick(1);
        }
    }

    // ALC-03
    @Test
    void heldBandsAndQiMakePillsOfThePurityTheHerbsAndSkillGive() {
        ServerPlayer player = Boot.player();
        PillFurnaceBlockEntity be = loaded(player, 30, -20, 100);
        // An empty hand opens the menu, which brew and the qi button need.
        use(player, be.getBlockPos());
        // QI_DOWN is pressed before brewing. The qi drop checked below depends on it, and the next
        // test shows that refining counts nothing without it.
        player.containerMenu.clickMenuButton(player, PillFurnaceMenu.QI_DOWN);
        QiService.refillQi(player);
        // Full qi is the baseline for the cost check.
        double qi = QiService.getQi(player);
        Boot.tick(1);
        assertEquals(PillFurnaceBlockEntity.EXTRACT, be.phase(), "lit and known: extraction starts");
        // Jumps the heat to 640 instead of waiting for the fire to climb.
        be.setHeatForTests(640);
        // 700 is only a ceiling: brew returns as soon as the phase leaves REFINE.
        brew(player, be, 700);
        assertEquals(PillFurnaceBlockEntity.PREPARE, be.phase(), "the brew finished");
        // At least half of hold × qiPerTick for the refine band must have been spent. This leaves
        // room for ticks spent outside the band.
        assertTrue(QiService.getQi(player) < qi - QI.refine().hold() * QI.qiPerTick() * 0.5, "refining was paid in qi");
        // 21 more ticks let the finished pill be released into OUT_SLOT.
        Boot.tick(21);
        ItemStack out = be.items().getItem(PillFurnaceBlockEntity.OUT_SLOT);
        assertTrue(out.is(QI.resultItem()));
        // herbs 100 x 0.6 + full skill 40, less a little scorch while cooling from extraction
        assertTrue(AlchemyPillItem.purity(out) >= 95, "purity " + AlchemyPillItem.purity(out));
        assertEquals(QI.count() + 1, out.getCount(), "purity 80+ gives one more");
        assertFalse(be.hasWater());
        assertTrue(be.herbs().isEmpty());
    }

    // ALC-03
    @Test
    void refineWithoutQiHoldsNothingAndOverheatingBlowsTheBrewToResidue() {
        ServerPlayer player = Boot.player();
        PillFurnaceBlockEntity be = loaded(player, 30, -10, 60);
        Boot.tick(1);
        be.setHeatForTests(640);
        // With maxTicks 1, brew advances exactly one tick.
        brew(player, be, 1);
        // push through extraction and stabilisation with the heat set inside each band
        for (int phase = PillFurnaceBlockEntity.EXTRACT; phase < PillFurnaceBlockEntity.REFINE; phase++) {
            AlchemyRecipes.Band band = QI.band(phase);
            // Each band is held for band.hold() ticks at its midpoint. The loop leaves early once
            // the phase moves on.
            for (int t = 0; t < band.hold() && be.phase() == phase; t++) {
                // The heat is set again before every tick so the fire's own changes never take it
                // out of the band.
                be.setHeatForTests((band.low() + band.high()) / 2.0);
                Boot.tick(1);
            }
        }
        assertEquals(PillFurnaceBlockEntity.REFINE, be.phase());
        // Thirty ticks inside the refine band with the qi button never pressed.
        for (int t = 0; t < 30; t++) {
            be.setHeatForTests((QI.refine().low() + QI.refine().high()) / 2.0);
            Boot.tick(1);
        }
        assertEquals(0, be.heldForTests(), "no infuser: refining does not count");

        // Twenty above BLAST blows the brew within a single tick.
        be.setHeatForTests(PillFurnaceBlockEntity.BLAST + 20);
        Boot.tick(1);
        assertEquals(PillFurnaceBlockEntity.PREPARE, be.phase());
        assertTrue(be.heat() <= PillFurnaceBlockEntity.EMBERS + 1, "the heat falls back to embers");
        // Three ticks for the residue to be released into the output slot.
        Boot.tick(3);
        assertTrue(be.items().getItem(PillFurnaceBlockEntity.OUT_SLOT).is(AlchemyItems.PILL_RESIDUE.get()));
    }

    // ALC-03
    @Test
    void aSavedBrewLoadsBackAndABrokenFurnaceDropsWhatItHolds() {
        ServerPlayer player = Boot.player();
        PillFurnaceBlockEntity be = loaded(player, 30, 10, 75);
        Boot.tick(1);
        // Heat 650 and five ticks give a brew in progress, with non-default heat, fuel and held
        // count to compare.
        be.setHeatForTests(650);
        Boot.tick(5);
        var registries = player.server.registryAccess();
        // A fresh block entity at the same position and state, never placed in the level, receives
        // the saved tag.
        PillFurnaceBlockEntity copy = new PillFurnaceBlockEntity(be.getBlockPos(), be.getBlockState());
        // Saves without id and position, then loads into the copy: the same round trip a reload
        // takes.
        copy.loadWithComponents(be.saveWithoutMetadata(registries), registries);
        assertEquals(be.phase(), copy.phase());
        assertEquals(be.heat(), copy.heat());
        assertEquals(be.fuel(), copy.fuel());
        assertEquals(be.heldForTests(), copy.heldForTests());
        assertTrue(copy.hasWater());
        assertEquals(3, copy.herbs().size());
        assertEquals(75, HerbItem.purity(copy.herbs().get(2)));
        // An equal forecast shows that the herbs and their purities came back intact.
        assertEquals(be.forecastPurity(), copy.forecastPurity());

        ServerLevel level = player.serverLevel();
        // With drop set to false the block's own loot is not dropped, so any herb entities nearby
        // come from the furnace's contents.
        level.destroyBlock(be.getBlockPos(), false);
        // Counts herb item entities within two blocks and discards each one, so later tests in
        // this world do not find them.
        long herbs = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(be.getBlockPos()).inflate(2)).stream()
                .filter(e -> e.getItem().getItem() instanceof HerbItem).peek(net.minecraft.world.entity.Entity::discard).count();
        assertEquals(3, herbs, "the herbs spill out");
    }

    // ALC-03
    @Test
    void aBrewSavedBeforeItsReleaseStillReleasesAfterLoading() {
        ServerPlayer player = Boot.player();
        PillFurnaceBlockEntity be = loaded(player, 30, 20, 60);
        Boot.tick(1);
        // Overheating one tick after the start leaves a residue that is pending but not yet
        // released.
        be.setHeatForTests(PillFurnaceBlockEntity.BLAST + 20);
        Boot.tick(1);
        var registries = player.server.registryAccess();
        PillFurnaceBlockEntity copy = new PillFurnaceBlockEntity(be.getBlockPos(), be.getBlockState());
        copy.loadWithComponents(be.saveWithoutMetadata(registries), registries);
        // The copy replaces the original in the level, so the copy is the one that ticks and must
        // release the residue.
        player.serverLevel().setBlockEntity(copy);
        Boot.tick(3);
        assertTrue(copy.items().getItem(PillFurnaceBlockEntity.OUT_SLOT).is(AlchemyItems.PILL_RESIDUE.get()),
                "the pending residue survives the reload");
    }

    // ALC-04
    @Test
    void menuSlotRulesFillButtonAndKnownMask() {
        ServerPlayer player = Boot.player();
        PillFurnaceBlockEntity be = furnace(player, 30, 0);
        // An empty hand opens the menu on the player.
        use(player, be.getBlockPos());
        PillFurnaceMenu menu = (PillFurnaceMenu) player.containerMenu;
        assertEquals(13, menu.data.getCount());

        // unknown recipe: the fill button does nothing
        assertFalse(menu.clickMenuButton(player, PillFurnaceMenu.FILL_RECIPE + QI.index()));
        AlchemyKnowledge.learn(player, QI);
        assertTrue(menu.knows(QI), "the mask is read live on the server");

        // Two of herb 0, at purity 40 and 90, and one of herb 1. Herb 2 is missing, so the fill
        // stops after two herbs.
        player.getInventory().add(new ItemStack(Items.WATER_BUCKET));
        player.getInventory().add(herb(QI, 0, 40));
        player.getInventory().add(herb(QI, 0, 90));
        player.getInventory().add(herb(QI, 1, 70));
        assertTrue(menu.clickMenuButton(player, PillFurnaceMenu.FILL_RECIPE + QI.index()));
        assertTrue(be.hasWater());
        assertEquals(2, be.herbs().size(), "filled up to the first missing herb");
        assertEquals(90, HerbItem.purity(be.herbs().get(0)), "the purest herb is taken");
        // The purity 40 herb stays in the inventory.
        assertEquals(1, player.getInventory().countItem(QI.herbs().get(0).get()));

        // slot rules: only the next herb slot, only a herb that continues a recipe, no second water
        Item third = QI.herbs().get(2).get();
        // Slot 0 is the water and slots 1 to 3 are the herbs. With two herbs in, slot 3 is the
        // only herb slot that can take one.
        assertFalse(menu.getSlot(1 + 2).mayPlace(new ItemStack(Items.BREAD)));
        assertTrue(menu.getSlot(1 + 2).mayPlace(new ItemStack(third)));
        // Slot 2 is already filled by herb 1.
        assertFalse(menu.getSlot(1 + 1).mayPlace(new ItemStack(third)));
        // Water is already in, so another bucket is refused.
        assertFalse(menu.getSlot(0).mayPlace(new ItemStack(Items.WATER_BUCKET)));
        // Coal fits slot 4 but not slot 5.
        assertFalse(menu.getSlot(5).mayPlace(new ItemStack(Items.COAL)));
        assertTrue(menu.getSlot(4).mayPlace(new ItemStack(Items.COAL)));
        assertFalse(menu.getSlot(1).mayPickup(player), "only the last herb comes out");
        assertTrue(menu.getSlot(2).mayPickup(player));

        // shift-clicks from the inventory: the third herb to its slot, coal to the fuel
        player.getInventory().clearContent();
        player.getInventory().setItem(0, new ItemStack(third, 2));
        player.getInventory().setItem(1, new ItemStack(Items.COAL, 5));
        // Menu slot 33 shows inventory slot 0 and slot 34 shows inventory slot 1, as the counts
        // after each move confirm.
        int hotbar = 33;
        menu.quickMoveStack(player, hotbar);
        assertEquals(3, be.herbs().size());
        assertEquals(1, player.getInventory().getItem(0).getCount(), "one herb per slot");
        menu.quickMoveStack(player, hotbar + 1);
        assertEquals(5, be.items().getItem(PillFurnaceBlockEntity.FUEL_SLOT).getCount());

        // beyond eight blocks the menu closes
        player.teleportTo(player.serverLevel(), 30.5, 65, 12.5, 0f, 0f);
        Boot.tick(1);
        assertNull(player.containerMenu);
    }
}
