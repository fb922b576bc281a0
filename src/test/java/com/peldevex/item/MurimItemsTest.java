/*
 * Checks the item registry, the three creative tabs, the crossing talismans, the locator pendants,
 * the martial guides and the sect token by using them as a player would. Every item use goes
 * through use, which puts the stack in the main hand and returns that same stack, so a test can
 * read counts and components off it afterwards. Messages are checked by capturing standard output
 * with said and looking for their translation keys in the text. Cooldowns are checked on the
 * server player and, for the guide, on the client as well.
 */
package com.peldevex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.world.raven.RavenHalls;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The item registry, the creative tabs, talismans, pendants, guides and the sect token. */
class MurimItemsTest {

    /** What the player was told (chat and action bar) while {@code action} ran. */
    static String said(Runnable action) {
        // Keeps the real stream so it can be put back afterwards.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make everything printed during the action land in the buffer as
        // readable text.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action does not leave standard output captured for
            // later tests.
            System.setOut(out);
        }
        String text = buffer.toString(StandardCharsets.UTF_8);
        // Echoes the captured text to the real output so it still shows up in the test log.
        out.print(text);
        return text;
    }

    /**
     * The stack goes in the main hand first because use is called for that hand; the same stack
     * comes back so its count and components can be checked.
     */
    static ItemStack use(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.use(player.level(), player, InteractionHand.MAIN_HAND);
        return stack;
    }

    static List<Item> tab(CreativeModeTab tab) {
        // Builds the tab with the default feature flags and with operator items shown, then lists
        // the items in display order.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true,
                Boot.launcher().server.registryAccess()));
        return tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
    }

    // ITEM-01
    @Test
    void everyItemIsRegisteredAndEggsArmourAndCurrencyWork() {
        ServerPlayer player = Boot.player();
        // A lower bound on the number of registered items; the next line requires each to sit
        // under the peldevex namespace.
        assertTrue(MurimItems.ITEMS.getEntries().size() > 90);
        MurimItems.ITEMS.getEntries().forEach(h -> assertEquals("peldevex", BuiltInRegistries.ITEM.getKey(h.get()).getNamespace()));
        for (var set : List.of(
                List.of(MurimItems.CHIEF_BROW_BAND, MurimItems.CHIEF_LAMELLAR_VEST, MurimItems.CHIEF_TASSETS, MurimItems.CHIEF_FUR_BOOTS),
                List.of(MurimItems.PEAK_GUARD_HELM, MurimItems.PEAK_GUARD_LAMELLAR, MurimItems.PEAK_GUARD_TASSETS, MurimItems.PEAK_GUARD_GREAVES),
                List.of(MurimItems.BLOOD_LACQUER_MASK, MurimItems.BLOOD_LACQUER_CUIRASS, MurimItems.BLOOD_LACQUER_TASSETS, MurimItems.BLOOD_LACQUER_GREAVES))) {
            // Each set is listed head to feet, so its armour types must come in exactly this
            // order.
            assertEquals(List.of(ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS),
                    set.stream().map(a -> a.get().getType()).toList());
        }
        assertTrue(MurimItems.DEMON_HEART.isBound() && MurimItems.GOLDEN_DEMON_HEART.isBound());

        ServerLevel level = player.serverLevel();
        ItemStack egg = new ItemStack(MurimItems.TIGER_SPAWN_EGG.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, egg);
        BlockPos ground = new BlockPos(44, 64, -44);
        EntityType<?> type = ((SpawnEggItem) egg.getItem()).getType(egg);
        // Uses the egg on the top face at the centre of the block, which spawns the creature above
        // it.
        egg.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        // Searches only for the egg's own entity type within two blocks of that block; exactly one
        // must be found.
        List<Entity> spawned = level.getEntities((Entity) null, new AABB(ground).inflate(2), e -> e.getType() == type);
        assertEquals(1, spawned.size(), "the egg hatches its creature");
        spawned.forEach(Entity::discard);

        // the dao in hand and the cuirass put on give their modifiers from the next tick, and take them off again
        double bare = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MurimItems.BANDIT_DAO.get()));
        // a right click with the cuirass puts it on
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(MurimItems.BLOOD_LACQUER_CUIRASS.get()));
        player.getOffhandItem().use(level, player, InteractionHand.OFF_HAND);
        // The right click moves the cuirass from the off hand onto the chest, leaving the off hand
        // empty.
        assertTrue(player.getOffhandItem().isEmpty());
        // Equipment modifiers are applied on the next tick, so the values are read only after one
        // tick.
        Boot.tick(1);
        assertEquals(bare + 2 + 2, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6, "iron's bonus of 2 on the dao's 2");
        // The cuirass is the only armour worn, so the armour value equals its defense.
        assertEquals(MurimItems.BLOOD_LACQUER_CUIRASS.get().getDefense(), player.getArmorValue());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        Boot.tick(1);
        assertEquals(bare, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        // Once both items are removed and a tick has passed, attack damage is back to the baseline
        // and armour to zero.
        assertEquals(0, player.getArmorValue());
    }

    // ITEM-02
    @Test
    void threeTabsMainNatureWeaponsWithOwnWeaponsFirst() {
        Boot.launcher();
        List<Item> main = tab(MurimItems.PELDEVEX_TAB.get());
        assertTrue(main.contains(MurimItems.SECT_TOKEN.get()));
        // Each pendant must be in the main tab.
        assertTrue(main.containsAll(MurimItems.pendants().stream().map(p -> p.get()).toList()));
        List<Item> nature = tab(MurimItems.NATURE_TAB.get());
        assertTrue(nature.size() > 100);
        // The tabs are chained: nature follows the main tab and weapons follow nature.
        assertEquals(List.of(MurimItems.PELDEVEX_TAB.getKey()), MurimItems.NATURE_TAB.get().getTabsBefore());
        assertEquals(List.of(MurimItems.NATURE_TAB.getKey()), MurimItems.WEAPONS_TAB.get().getTabsBefore());

        List<Item> weapons = tab(MurimItems.WEAPONS_TAB.get());
        assertTrue(weapons.contains(MurimItems.ALLIANCE_SPEAR.get()));
        // The weapons tab holds vanilla weapons as well, but not the sect token.
        assertTrue(weapons.contains(net.minecraft.world.item.Items.IRON_SWORD));
        assertFalse(weapons.contains(MurimItems.SECT_TOKEN.get()));
        // The flag stays true only while every weapon so far is ours; for [spear, iron sword, dao]
        // it turns false at the sword, and the dao then fails the check.
        boolean ours = true;
        for (Item item : weapons) {
            boolean mine = BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("peldevex");
            assertFalse(mine && !ours, "own weapons come first: " + item);
            ours &= mine;
        }
    }

    // ITEM-03
    @Test
    void aTalismanCrossesBindsToTheDepartureAndTheBoundOneReturnsAndCrumbles() {
        ServerPlayer player = Boot.player();
        ServerLevel halls = player.server.getLevel(RavenHalls.HALLS);
        // The stone block at y 199 gives the player something to stand on at y 200 in the halls.
        halls.setBlock(new BlockPos(100, 199, 100), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        player.teleportTo(halls, 100.5, 200, 100.5, 0f, 0f);
        ItemStack talismans = new ItemStack(MurimItems.MURIM_TALISMAN.get(), 3);
        use(player, talismans);
        assertTrue(player.isUsingItem(), "the chant starts");
        // One tick past the chant length, so the chant has finished and the crossing has happened.
        Boot.tick(CrossingTalismanItem.CHANT_TICKS + 1);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        // The player is set down at height 65 in the overworld.
        assertEquals(65, player.getY(), 1e-6, "set down on the surface at the spawn");
        // One of the three is split off and bound to the place it left from; the held stack of two
        // stays unbound.
        assertEquals(2, talismans.getCount(), "one is split off and bound");
        ItemStack bound = player.getInventory().items.stream()
                .filter(CrossingTalismanItem::bound).findFirst().orElseThrow();
        assertFalse(CrossingTalismanItem.bound(talismans));

        // unbound in its own world it refuses
        String here = said(() -> use(player, talismans));
        assertTrue(here.contains("message.peldevex.crossing_talisman.here"), here);
        assertFalse(player.isUsingItem());

        // The bound stack is taken out of the inventory so it is held only in the main hand.
        player.getInventory().removeItem(bound);
        use(player, bound);
        Boot.tick(CrossingTalismanItem.CHANT_TICKS + 1);
        assertSame(halls, player.level());
        // The bound talisman returns the player to the point it left from, x 100.5 and y 200.
        assertEquals(100.5, player.getX(), 1e-6);
        assertEquals(200, player.getY(), 1e-6);
        assertTrue(bound.isEmpty(), "it crumbles");
    }

    // ITEM-03: the Nether and End talismans carry into those worlds and set down on a floor
    @Test
    void theNetherAndEndTalismansCross() {
        ServerPlayer player = Boot.player();
        // Each crossing starts again from the overworld's shared spawn, so the second talisman is
        // not used from the first one's world.
        for (CrossingTalismanItem talisman : List.of(MurimItems.NETHER_TALISMAN.get(), MurimItems.END_TALISMAN.get())) {
            BlockPos spawn = player.server.overworld().getSharedSpawnPos();
            player.teleportTo(player.server.overworld(), spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
            use(player, new ItemStack(talisman));
            Boot.tick(CrossingTalismanItem.CHANT_TICKS + 1);
            assertEquals(talisman == MurimItems.NETHER_TALISMAN.get() ? Level.NETHER : Level.END, player.level().dimension());
            // The block under the player's feet on arrival is obsidian.
            assertTrue(player.level().getBlockState(player.blockPosition().below()).is(net.minecraft.world.level.block.Blocks.OBSIDIAN));
        }
        // The player is removed after its trips into the Nether and the End.
        player.discard();
    }

    // ITEM-04
    @Test
    void aPendantSearchesRecordsAndCoolsDown() {
        ServerPlayer player = Boot.player();
        LocatorPendantItem item = MurimItems.BAMBOO_TEMPLE_PENDANT.get();
        ItemStack pendant = new ItemStack(item);
        // One right click searches, tells the way and sets the lodestone needle.
        String told = said(() -> use(player, pendant));
        // the nearest temple the structure set places: the pendant tells its way and sets the needle on it
        assertTrue(told.contains("item.peldevex.locator_pendant.direction"), told);
        assertTrue(told.contains("structure.peldevex.misty_bamboo_temple"), told);
        BlockPos temple = pendant.get(DataComponents.LODESTONE_TRACKER).target().orElseThrow().pos();
        // The needle's target equals a fresh search from the same position, so it points at the
        // nearest temple found.
        assertEquals(temple, LocatorPendantItem.locate(player.serverLevel(), item.structure(), player.blockPosition()));
        assertTrue(player.getCooldowns().isOnCooldown(item));
        // Right after a search the pendant does not count as stale, so it does not search again.
        assertFalse(item.stale(pendant, player.serverLevel(), player), "a fresh search is not run again");
        // a structure the world does not hold: the pendant says so rather than pointing anywhere
        assertEquals(null, LocatorPendantItem.locate(player.serverLevel(), net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.STRUCTURE, net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", "none")),
                player.blockPosition()));

        // carried, a fresh pendant searches by itself
        ServerPlayer carrier = Boot.player();
        carrier.getInventory().add(new ItemStack(item));
        // Twenty-one ticks give a carried pendant time to search by itself.
        Boot.tick(21);
        // The stack is looked up again in the inventory instead of reading the one passed to add.
        ItemStack carried = carrier.getInventory().items.stream().filter(st -> st.is(item)).findFirst().orElseThrow();
        assertTrue(carried.has(DataComponents.LODESTONE_TRACKER), "the needle was set while carried");

        ServerPlayer away = Boot.player();
        away.teleportTo(away.server.getLevel(RavenHalls.HALLS), 0.5, 200, 0.5, 0f, 0f);
        // Used in the halls, the pendant answers with the other-world message.
        String other = said(() -> use(away, new ItemStack(item)));
        assertTrue(other.contains("item.peldevex.locator_pendant.other_world"), other);
    }

    // ITEM-05
    @Test
    void aGuideOpensItsPagesAndTellsTheWay() {
        ServerPlayer player = Boot.player();
        MartialGuideItem nowhere = MurimItems.THUNDER_SABER_GUIDE.get();
        // This guide answers with its own way message and still starts its cooldown.
        String way = said(() -> use(player, new ItemStack(nowhere)));
        assertTrue(way.contains("guide.peldevex.thunder_saber.way"), way);
        assertTrue(player.getCooldowns().isOnCooldown(nowhere));

        MartialGuideItem temple = MurimItems.GOLDEN_BELL_GUIDE.get();
        // This guide points like a pendant, using the direction message and naming its target.
        String way2 = said(() -> use(player, new ItemStack(temple)));
        assertTrue(way2.contains("item.peldevex.locator_pendant.direction"), way2);
        assertTrue(way2.contains("guide.peldevex.golden_bell.target"), way2);

        // the host's right click: the book opens, and not again while the guide cools down
        Minecraft mc = Minecraft.getInstance();
        // The host is the launcher's player, so its hand is seen by the client that opens the
        // book.
        ServerPlayer host = Boot.launcher().player;
        host.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(temple));
        // One tick carries the item in hand over to the client before the client uses it.
        Boot.tick(1);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(BookViewScreen.class, mc.screen);
        // The opened guide holds exactly MartialGuideItem.PAGES pages.
        assertEquals(MartialGuideItem.PAGES, temple.pages().size());
        mc.setScreen(null);
        // A second use while the guide cools down opens nothing, because the client also knows the
        // cooldown.
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertEquals(null, mc.screen, "the client knows the cooldown");
        host.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    // ITEM-06
    @Test
    void theSectTokenPointsTheWayByEightWinds() {
        // In compass, negative z is north and positive x is east, so (10, -10) is north_east and
        // (-10, 10) is south_west.
        assertEquals("north", SectTokenItem.compass(0, -10));
        assertEquals("east", SectTokenItem.compass(10, 0));
        assertEquals("south", SectTokenItem.compass(0, 10));
        assertEquals("west", SectTokenItem.compass(-10, 0));
        assertEquals("north_east", SectTokenItem.compass(10, -10));
        assertEquals("south_west", SectTokenItem.compass(-10, 10));

        ServerPlayer player = Boot.player();
        ItemStack token = new ItemStack(MurimItems.SECT_TOKEN.get());
        // The token names the sanctuary, sets its needle and starts its cooldown, all from one
        // use.
        String told = said(() -> use(player, token));
        assertTrue(told.contains("structure.peldevex.cloud_cliff_sanctuary"), told);
        assertTrue(token.has(DataComponents.LODESTONE_TRACKER), "the needle is set");
        assertTrue(player.getCooldowns().isOnCooldown(MurimItems.SECT_TOKEN.get()));
    }
}
