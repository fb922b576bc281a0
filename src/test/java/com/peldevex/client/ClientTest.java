/*
 * Runs against the integrated client that Boot.launcher starts. It presses keys through
 * KeyMapping, posts client events on the NeoForge bus and sends payloads to the host player, then
 * ticks and reads what the client shows. Helpers read a screen's private widgets by reflection,
 * ask the hotbar layer event whether the combat bar hides it, read fog colour and camera shake by
 * posting viewport events, and set the host's realm through the cultivation attachment. The host
 * and client are shared by every test, so each test restores what it changed in a finally block.
 * Some also tick extra so that clips and effects end before the next test.
 */
package com.peldevex.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.peldevex.Boot;
import com.peldevex.combat.CombatService;
import com.peldevex.cultivation.CultivationAttachments;
import com.peldevex.cultivation.CultivationMethod;
import com.peldevex.cultivation.MethodData;
import com.peldevex.cultivation.MethodService;
import com.peldevex.cultivation.inner.InnerWorldService;
import com.peldevex.cultivation.inner.RemnantSoulEntity;
import com.peldevex.item.MurimItems;
import com.peldevex.martial.MartialArts;
import com.peldevex.martial.MartialData;
import com.peldevex.martial.MartialService;
import com.peldevex.mob.GoldenDragonSageEntity;
import com.peldevex.mob.GoldenDragonShop;
import com.peldevex.mob.MurimEntities;
import com.peldevex.network.FinishCinematicPayload;
import com.peldevex.qi.QiService;
import com.peldevex.world.raven.RavenHalls;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The integrated client: keys, the combat bar's decisions, screens and the cinematics payloads drive. */
class ClientTest {
    private static Minecraft mc() {
        // Boot.launcher runs first so the client exists before Minecraft.getInstance is read.
        Boot.launcher();
        return Minecraft.getInstance();
    }

    /** The widgets of a stand-in screen (kept private there). */
    @SuppressWarnings("unchecked")
    private static List<AbstractWidget> widgets(Screen screen) throws ReflectiveOperationException {
        // Screen keeps its widgets in the private children list. The cast treats every child as an
        // AbstractWidget.
        Field f = Screen.class.getDeclaredField("children");
        f.setAccessible(true);
        return (List<AbstractWidget>) f.get(screen);
    }

    private static String key(Component c) {
        // Translatable text gives its key, so widgets can be matched by translation key in any
        // language. Other text gives its plain string.
        return c.getContents() instanceof TranslatableContents t ? t.getKey() : c.getString();
    }

    @Test // CLI-01: the eight mappings are in the options under the mod's category, on their default keys
    void keyMappingsAreRegistered() {
        List<KeyMapping> all = Arrays.asList(mc().options.keyMappings);
        Object[][] expected = {
                {PeldevexKeyMappings.MEDITATE, InputConstants.KEY_C}, {PeldevexKeyMappings.COMBAT_MODE, InputConstants.KEY_V},
                {PeldevexKeyMappings.OPEN_PROFILE, InputConstants.KEY_K}, {PeldevexKeyMappings.EXECUTE, InputConstants.KEY_B},
                {PeldevexKeyMappings.QI_SENSE, InputConstants.KEY_G}, {PeldevexKeyMappings.AURA_PRESSURE, InputConstants.KEY_H},
                {PeldevexKeyMappings.MURIM_MAP, InputConstants.KEY_M}, {PeldevexKeyMappings.COMBAT_SLOT_10, InputConstants.KEY_0}};
        // Each row pairs a mapping with its default key code. The bound key must equal the KEYSYM
        // input for that code.
        for (Object[] e : expected) {
            KeyMapping k = (KeyMapping) e[0];
            assertTrue(all.contains(k), k.getName());
            assertEquals(PeldevexKeyMappings.CATEGORY, k.getCategory());
            assertEquals(InputConstants.Type.KEYSYM.getOrCreate((Integer) e[1]), k.getKey(), k.getName());
        }
    }

    @Test // CLI-02, CLI-06: in combat mode key 1 casts slot 1 and the bar replaces the hotbar; out of it neither
    void combatBarCastsAndReplacesTheHotbar() {
        Minecraft mc = mc();
        // With no screen open, key clicks go to the game.
        mc.setScreen(null);
        ServerPlayer host = Boot.launcher().player;
        // Kept so the host's own arts are put back in finally.
        MartialData kept = MartialService.data(host);
        ResourceLocation punch = MartialArts.TIGER_STEP_PUNCH.id();
        try {
            MartialService.resetCooldowns(host);
            // Only Long Fist is known. The cooldown checked is TIGER_STEP_PUNCH's, which casting
            // slot 1 of this set starts.
            MartialService.setForTests(host, MartialData.EMPTY.learn(MartialArts.art(MartialArts.LONG_FIST)));
            QiService.refillQi(host);
            host.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

            CombatService.setCombatMode(host, false);
            Boot.tick(1);
            assertFalse(hotbarHidden());
            KeyMapping.click(mc.options.keyHotbarSlots[0].getKey());
            Boot.tick(1);
            assertEquals(0, MartialService.cooldownLeft(host, punch), "no cast out of combat mode");
            // Drains the click left over from out-of-combat mode, so the combat-mode check below
            // starts with no pending clicks.
            while (mc.options.keyHotbarSlots[0].consumeClick()) { }

            CombatService.setCombatMode(host, true);
            Boot.tick(1);
            assertTrue(hotbarHidden());
            KeyMapping.click(mc.options.keyHotbarSlots[0].getKey());
            Boot.tick(1);
            assertTrue(MartialService.cooldownLeft(host, punch) > 0, "key 1 cast the slot");
            assertTrue(CombatBarClient.cooldownLeft(punch) > 0);
            assertFalse(mc.options.keyHotbarSlots[0].consumeClick(), "the click was taken by the bar");
        } finally {
            // Clears cooldowns, restores the arts and leaves combat mode, then ticks once so the
            // client follows.
            MartialService.resetCooldowns(host);
            MartialService.setForTests(host, kept);
            CombatService.setCombatMode(host, false);
            Boot.tick(1);
        }
    }

    private static boolean hotbarHidden() {
        // Only the cancel flag is read, so the event is posted without graphics.
        RenderGuiLayerEvent.Pre e = new RenderGuiLayerEvent.Pre(null, null, VanillaGuiLayers.HOTBAR);
        return NeoForge.EVENT_BUS.post(e).isCanceled();
    }

    @Test // CLI-03: once per install, the other mod's bindings on our keys are unbound and a marker written
    void keyConflictFixerRunsOnce() throws Exception {
        Minecraft mc = mc();
        // The marker is deleted so the fixer acts as on a fresh install.
        Path mark = FMLPaths.CONFIGDIR.get().resolve(EssentialKeys.MARK);
        Files.createDirectories(mark.getParent());
        Files.deleteIfExists(mark);
        // One foreign mapping on V, a key the mod binds, and one on J, which none of the mod's
        // mappings use, so only V should be unbound.
        KeyMapping onV = new KeyMapping("key.essential.zoom", InputConstants.KEY_V, "Essential");
        KeyMapping onJ = new KeyMapping("key.essential.chat", GLFW.GLFW_KEY_J, "Essential");
        mc.options.addMapping(onV);
        mc.options.addMapping(onJ);
        // Resets the private static checked flag so the fixer runs again on the next tick.
        Field checked = EssentialKeys.class.getDeclaredField("checked");
        checked.setAccessible(true);
        checked.setBoolean(null, false);
        Boot.tick(1);
        assertTrue(onV.isUnbound());
        assertFalse(onJ.isUnbound());
        assertEquals(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_V), PeldevexKeyMappings.COMBAT_MODE.getKey());
        assertTrue(Files.exists(mark));

        // V is bound again and the flag reset. With the marker now present, the fixer must leave V
        // alone.
        onV.setKey(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_V));
        checked.setBoolean(null, false);
        Boot.tick(1);
        assertFalse(onV.isUnbound(), "the marker stops a second pass");
        // Unbinding the added mapping and rebuilding the key lookup leaves V to the mod's combat
        // key alone.
        onV.setKey(InputConstants.UNKNOWN);
        KeyMapping.resetMapping();
    }

    @Test // CLI-04: K opens the profile; a method button switches the practised method on the server
    void profileKeyOpensTheProfile() throws Exception {
        Minecraft mc = mc();
        mc.setScreen(null);
        ServerPlayer host = Boot.launcher().player;
        // The method attachment is kept whole and put back in finally.
        MethodData kept = host.getData(CultivationAttachments.PLAYER_METHOD);
        try {
            // One tick lets the learned method reach the client before the profile lists it.
            MethodService.learn(host, CultivationMethod.FROST_LOTUS_HEART);
            Boot.tick(1);
            // click counts one press, and the client acts on it in the next tick.
            KeyMapping.click(PeldevexKeyMappings.OPEN_PROFILE.getKey());
            Boot.tick(1);
            assertTrue(mc.screen instanceof ProfileScreen);
            // Picks the button whose label carries the method's translation key.
            Button frost = (Button) widgets(mc.screen).stream()
                    .filter(w -> key(w.getMessage()).equals(CultivationMethod.FROST_LOTUS_HEART.key())).findFirst().orElseThrow();
            // The check follows with no tick in between, so the press must change the host's
            // method by the time onPress returns.
            frost.onPress();
            assertEquals(CultivationMethod.FROST_LOTUS_HEART, MethodService.method(host));
        } finally {
            host.setData(CultivationAttachments.PLAYER_METHOD, kept);
            mc.setScreen(null);
        }
    }

    private static GoldenDragonSageEntity sageBy(ServerPlayer player, double dx) {
        // Creates the sage, places it dx blocks along x at the player's height, then adds it to
        // the level.
        GoldenDragonSageEntity sage = MurimEntities.GOLDEN_DRAGON_SAGE.get().create(player.level());
        sage.moveTo(player.getX() + dx, player.getY(), player.getZ(), 0, 0);
        player.level().addFreshEntity(sage);
        return sage;
    }

    @Test // CLI-14: on the dialogue screen the first key finishes the line, then key 1 picks the first option
    void dialogueKeysChoose() {
        Minecraft mc = mc();
        ServerPlayer host = Boot.launcher().player;
        GoldenDragonSageEntity sage = sageBy(host, 2);
        try {
            // A main-hand interaction with the sage opens the dialogue screen on the next tick.
            host.interactOn(sage, InteractionHand.MAIN_HAND);
            Boot.tick(1);
            assertTrue(mc.screen instanceof DialogueScreen);
            var first = DialogueScreen.current();
            String option = first.options().get(0).id();
            // keyPressed goes straight to the screen and bypasses the key mappings.
            mc.screen.keyPressed(GLFW.GLFW_KEY_1, 0, 0);
            assertSame(first, DialogueScreen.current(), "the first press only finishes the line");
            mc.screen.keyPressed(GLFW.GLFW_KEY_1, 0, 0);
            // One tick for the chosen option's reply to come back as a new page.
            Boot.tick(1);
            assertNotNull(DialogueScreen.current());
            assertTrue(DialogueScreen.current() != first, "option " + option + " answered with a new page");
        } finally {
            sage.discard();
            mc.setScreen(null);
        }
    }

    @Test // CLI-15: the shop payload opens the scroll screen; buying from it sends Buy and the ware arrives
    void scrollShopScreenBuys() {
        Minecraft mc = mc();
        ServerPlayer host = Boot.launcher().player;
        GoldenDragonSageEntity sage = sageBy(host, 2);
        try {
            // Three gold yuanbao to pay with. The guide count before buying is the baseline.
            host.getInventory().add(new ItemStack(MurimItems.GOLD_YUANBAO.get(), 3));
            int guides = host.getInventory().countItem(MurimItems.LONG_FIST_GUIDE.get());
            GoldenDragonShop.open(host, sage);
            Boot.tick(1);
            assertNotNull(ScrollShopScreen.current());
            assertEquals(sage.getId(), ScrollShopScreen.current().sellerId());
            assertEquals(GoldenDragonShop.wares().size(), ScrollShopScreen.current().wares().size());
            ((ScrollShopScreen) mc.screen).buyForTests(0);
            assertEquals(guides + 1, host.getInventory().countItem(MurimItems.LONG_FIST_GUIDE.get()));
        } finally {
            // Closes the shop for the host before removing the sage.
            GoldenDragonShop.close(host);
            sage.discard();
            mc.setScreen(null);
        }
    }

    @Test // CLI-17: an empty hand on the furnace opens its screen on the client; walking off closes it
    void furnaceScreenOpensWithTheMenuAndClosesWithIt() {
        Minecraft mc = mc();
        ServerPlayer host = Boot.launcher().player;
        // One block east of the host, inside reach.
        net.minecraft.core.BlockPos pos = host.blockPosition().offset(1, 0, 0);
        // Flag 3 updates neighbours and sends the change to clients, so the client sees the
        // furnace as well.
        host.serverLevel().setBlock(pos, com.peldevex.alchemy.AlchemyItems.FURNACE.get().defaultBlockState(), 3);
        try {
            host.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Calls useWithoutItem directly, the empty-hand path that opens the furnace menu.
            host.serverLevel().getBlockState(pos).useWithoutItem(host.serverLevel(), host,
                    new net.minecraft.world.phys.BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(pos),
                            net.minecraft.core.Direction.UP, pos, false));
            assertTrue(mc.screen instanceof com.peldevex.client.PillFurnaceScreen, "screen: " + mc.screen);
            // The screen must wrap the client player's open menu, not a separate one.
            assertSame(mc.player.containerMenu, ((com.peldevex.client.PillFurnaceScreen) mc.screen).getMenu());
            // Twenty blocks east is out of reach. Two ticks let the server close the menu and the
            // client drop the screen.
            host.teleportTo(host.getX() + 20, host.getY(), host.getZ());
            Boot.tick(2);
            assertNull(mc.screen, "out of reach closes it");
        } finally {
            host.closeContainer();
            host.teleportTo(0.5, 65, 0.5);
            host.serverLevel().removeBlock(pos, false);
            mc.setScreen(null);
        }
    }

    @Test // ALC-04: the open furnace's 13 values, its known-recipe mask and its slots reach the client's menu each tick
    void furnaceMenuIsSyncedToTheClientMenu() {
        Minecraft mc = mc();
        ServerPlayer host = Boot.launcher().player;
        net.minecraft.server.level.ServerLevel level = host.serverLevel();
        net.minecraft.core.BlockPos pos = host.blockPosition().offset(-1, 0, 0);
        level.setBlock(pos, com.peldevex.alchemy.AlchemyItems.FURNACE.get().defaultBlockState(), 3);
        com.peldevex.alchemy.AlchemyRecipes.Recipe qi = com.peldevex.alchemy.AlchemyRecipes.byId("qi_gathering_pill");
        try {
            host.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            level.getBlockState(pos).useWithoutItem(level, host, new net.minecraft.world.phys.BlockHitResult(
                    net.minecraft.world.phys.Vec3.atCenterOf(pos), net.minecraft.core.Direction.UP, pos, false));
            // The client and the server each hold their own menu for the same furnace.
            var client = (com.peldevex.alchemy.PillFurnaceMenu) mc.player.containerMenu;
            var server = (com.peldevex.alchemy.PillFurnaceMenu) host.containerMenu;
            // Before learning, the client's mask shows the recipe as unknown.
            assertFalse(client.knows(qi));
            com.peldevex.alchemy.AlchemyKnowledge.learn(host, qi);
            var furnace = (com.peldevex.alchemy.PillFurnaceBlockEntity) level.getBlockEntity(pos);
            // Water and one herb of purity 60 go straight into the block entity, skipping the hand
            // path.
            furnace.pourWater(host);
            furnace.addHerb(host, com.peldevex.world.plant.HerbItem.of(qi.herbs().get(0).get(), 1, "mature", 60));
            Boot.tick(1);
            assertTrue(client.knows(qi), "the known-recipe mask");
            // After one tick, every one of the 13 data values matches between server and client.
            for (int i = 0; i < 13; i++) assertEquals(server.data.get(i), client.data.get(i), "value " + i);
            assertEquals(1, client.data.get(9), "one herb in");
            assertTrue(client.getSlot(1).getItem().is(qi.herbs().get(0).get()));
        } finally {
            host.closeContainer();
            // Removes the recipe the host learned so other tests do not start with it known.
            com.peldevex.alchemy.AlchemyKnowledge.forgetAllForTests(host);
            level.removeBlock(pos, false);
            mc.setScreen(null);
        }
    }

    @Test // CLI-18: a guide used on the client opens its pages as a book
    void guideOpensABook() {
        Minecraft mc = mc();
        mc.setScreen(null);
        ItemStack was = mc.player.getItemInHand(InteractionHand.MAIN_HAND);
        try {
            mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MurimItems.LONG_FIST_GUIDE.get()));
            // use runs with the client level, so the item's client side opens the book straight
            // away.
            MurimItems.LONG_FIST_GUIDE.get().use(mc.level, mc.player, InteractionHand.MAIN_HAND);
            assertTrue(mc.screen instanceof net.minecraft.client.gui.screens.inventory.BookViewScreen);
        } finally {
            mc.player.setItemInHand(InteractionHand.MAIN_HAND, was);
            mc.setScreen(null);
        }
    }

    @Test // CLI-19: the finish payload puts the camera on a marker, hides the bar, holds back a death screen; the camera returns at the end
    void finishCinematicHoldsTheDeathScreen() {
        Minecraft mc = mc();
        mc.setScreen(null);
        ServerPlayer host = Boot.launcher().player;
        // A zombie two blocks east serves as the cinematic's victim.
        Zombie victim = EntityType.ZOMBIE.create(host.level());
        victim.moveTo(host.getX() + 2, host.getY(), host.getZ(), 0, 0);
        host.level().addFreshEntity(victim);
        try {
            Boot.tick(1);
            // The payload carries the host's id and the zombie's id, and goes to the host's
            // client.
            PacketDistributor.sendToPlayer(host, new FinishCinematicPayload(true, host.getId(), victim.getId(), 0));
            Boot.tick(1);
            assertTrue(FinishCinematic.active());
            assertTrue(mc.getCameraEntity() != mc.player);
            assertFalse(CombatBarClient.shown(mc));
            mc.setScreen(new DeathScreen(Component.empty(), false));
            assertNull(mc.screen, "held back during the cinematic");
            // DURATION × 20 ticks per second, plus two. For a three-second cinematic that is 62
            // ticks.
            Boot.tick((int) (FinishCinematic.DURATION * 20) + 2);
            assertFalse(FinishCinematic.active());
            assertSame(mc.player, mc.getCameraEntity());
            assertNull(mc.screen, "a held death screen is dropped when the player lives on");
        } finally {
            // Stops the cinematic even if an assertion failed, so the camera returns for later
            // tests.
            FinishCinematic.stop();
            victim.discard();
            mc.setScreen(null);
        }
    }

    private static float[] fog() {
        // Starts from white (1, 1, 1), so any listener's change shows as a drop below 1.
        var e = new net.neoforged.neoforge.client.event.ViewportEvent.ComputeFogColor(Minecraft.getInstance().gameRenderer.getMainCamera(), 0, 1F, 1F, 1F);
        NeoForge.EVENT_BUS.post(e);
        return new float[] {e.getRed(), e.getGreen(), e.getBlue()};
    }

    @Test // CLI-08: a crescent-moon night payload darkens the fog within its range, fading in; a far one changes nothing
    void crescentMoonNightDarkensTheFog() {
        Minecraft mc = mc();
        ServerPlayer host = Boot.launcher().player;
        // Centred 500 blocks east of the host, so the host is out of its reach.
        PacketDistributor.sendToPlayer(host, new com.peldevex.network.CrescentMoonPayloads.Fx(2,
                host.getX() + 500, host.getY(), host.getZ(), 20F, 80));
        // Over 25 ticks the far payload leaves the fog red at 1.
        Boot.tick(25);
        assertEquals(1F, fog()[0], 1e-6, "out of range");
        PacketDistributor.sendToPlayer(host, new com.peldevex.network.CrescentMoonPayloads.Fx(2,
                host.getX(), host.getY(), host.getZ(), 20F, 80));
        Boot.tick(5);
        // Red after 5 ticks sits between white and the value reached 20 ticks later, showing the
        // fade.
        float early = fog()[0];
        Boot.tick(20);
        float[] full = fog();
        assertTrue(early < 1F && early > full[0], "fading in: " + early + " then " + full[0]);
        // Fully in, red settles near 0.02 and blue stays above red.
        assertEquals(0.02F, full[0], 1e-3);
        assertTrue(full[2] > full[0]);
        // After 60 more ticks, 85 since the near payload, the fog is white again.
        Boot.tick(60);
        assertEquals(1F, fog()[0], 1e-6, "the night is over");
    }

    private static float roll() {
        // Posts camera angles at partial tick 0.5 with roll and pitch at 0. The sum of their
        // absolute values is 0 while nothing shakes the camera.
        var e = new net.neoforged.neoforge.client.event.ViewportEvent.ComputeCameraAngles(Minecraft.getInstance().gameRenderer.getMainCamera(), 0.5, 0F, 0F, 0F);
        NeoForge.EVENT_BUS.post(e);
        return Math.abs(e.getRoll()) + Math.abs(e.getPitch());
    }

    @Test // CLI-52, CLI-49: a breakthrough payload shakes the camera for 14 ticks
    void breakthroughShakesTheScreen() {
        mc();
        ServerPlayer host = Boot.launcher().player;
        // Fifteen ticks let any earlier shake die out first.
        Boot.tick(15);
        assertEquals(0F, roll(), 1e-6);
        PacketDistributor.sendToPlayer(host, new com.peldevex.network.CultivationPayloads.Breakthrough(host.getId(), 1));
        Boot.tick(1);
        float sum = 0;
        // Roll is summed over five ticks, since one sample can land on zero mid-shake.
        for (int i = 0; i < 5; i++) {
            sum += roll();
            Boot.tick(1);
        }
        assertTrue(sum > 0.1F, "shaking: " + sum);
        // Fourteen more ticks, twenty since the payload, and the shake has ended.
        Boot.tick(14);
        assertEquals(0F, roll(), 1e-6);
    }

    @Test // CLI-09: the HUD size scales the bottom layers about the bottom centre, and the pose is popped even when a layer is cancelled
    void hudScaleWrapsTheBottomLayers() {
        Minecraft mc = mc();
        ServerPlayer host = Boot.launcher().player;
        com.peldevex.client.hud.HudSize was = com.peldevex.client.hud.HudSize.current();
        // A GuiGraphics on the client's buffers gives a real pose stack for the layer handlers to
        // push and pop.
        net.minecraft.client.gui.GuiGraphics g = new net.minecraft.client.gui.GuiGraphics(mc, mc.renderBuffers().bufferSource());
        try {
            com.peldevex.client.hud.HudSize.set(com.peldevex.client.hud.HudSize.LARGE);
            float f = com.peldevex.client.hud.HudScale.factor();
            assertTrue(f > 1F, "LARGE scales up: " + f);
            // Pre on a bottom layer pushes a pose scaled by the factor, seen in m00. The matching
            // Post pops it back to 1.
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(g, null, VanillaGuiLayers.EXPERIENCE_BAR));
            assertEquals(f, g.pose().last().pose().m00(), 1e-5);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(g, null, VanillaGuiLayers.EXPERIENCE_BAR));
            assertEquals(1F, g.pose().last().pose().m00(), 1e-5);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(g, null, VanillaGuiLayers.CROSSHAIR));
            assertEquals(1F, g.pose().last().pose().m00(), 1e-5, "the crosshair is not a bottom layer");

            // Combat mode makes the hotbar handler cancel its layer. The scaling push must still
            // be undone for that layer.
            CombatService.setCombatMode(host, true);
            Boot.tick(1);
            RenderGuiLayerEvent.Pre hotbar = NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(g, null, VanillaGuiLayers.HOTBAR));
            assertTrue(hotbar.isCanceled());
            assertEquals(1F, g.pose().last().pose().m00(), 1e-5, "the cancelled hotbar's pose was popped");
        } finally {
            // Restores the HUD size and leaves combat mode.
            com.peldevex.client.hud.HudSize.set(was);
            CombatService.setCombatMode(host, false);
            Boot.tick(1);
        }
    }

    /** Sets the player's realm through the mod's own attachment (package-private there). */
    @SuppressWarnings("unchecked")
    private static void cultivation(ServerPlayer p, com.peldevex.cultivation.CultivationData data) {
        try {
            // Reads the private static PLAYER_CULTIVATION supplier and sets the data through it.
            // Reflection failures become assertion errors.
            Field f = CultivationAttachments.class.getDeclaredField("PLAYER_CULTIVATION");
            f.setAccessible(true);
            p.setData((java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<com.peldevex.cultivation.CultivationData>>) f.get(null), data);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test // CLI-43, CLI-44: holding G opens qi sense; readings hide the name tags of what is read, the qi vision chain loads; release undoes both
    void qiSenseKeyReadsAndHidesNameTags() {
        Minecraft mc = mc();
        mc.setScreen(null);
        ServerPlayer host = Boot.launcher().player;
        var keptData = com.peldevex.cultivation.CultivationService.getCultivation(host);
        double keptMax = QiService.getQiMax(host);
        // A second player four blocks east to be read by qi sense.
        ServerPlayer near = Boot.player();
        near.teleportTo(host.getX() + 4, host.getY(), host.getZ());
        try {
            // Qi Condensation, early stage, is the realm qi sense is checked at here.
            cultivation(host, new com.peldevex.cultivation.CultivationData(
                    com.peldevex.cultivation.CultivationRealm.QI_CONDENSATION, com.peldevex.cultivation.CultivationStage.EARLY));
            // A max of 1000 and a refill keep qi from running out while the key is held.
            QiService.setQiMax(host, 1000);
            QiService.refillQi(host);
            // press keeps the key down until release, unlike click's single press.
            KeyMapping.press(PeldevexKeyMappings.QI_SENSE.getKey());
            Boot.tick(12);
            assertTrue(com.peldevex.client.cultivation.QiSenseClient.open());
            assertTrue(com.peldevex.client.cultivation.QiSenseClient.reading(near.getId()).isPresent());
            assertNotNull(mc.gameRenderer.currentEffect(), "the qi vision post chain is on");
            assertTrue(mc.gameRenderer.currentEffect().getName().contains("qi_vision"));
            // Posted for the client's copy of the read player, with a throwaway name.
            var tag = new net.neoforged.neoforge.client.event.RenderNameTagEvent(mc.level.getEntity(near.getId()), Component.literal("z"), 0F);
            NeoForge.EVENT_BUS.post(tag);
            assertEquals(net.neoforged.neoforge.common.util.TriState.FALSE, tag.canRender());
            // Releasing the key must close the sense, drop the qi vision chain and give name tags
            // back their default.
            KeyMapping.release(PeldevexKeyMappings.QI_SENSE.getKey());
            Boot.tick(3);
            assertFalse(com.peldevex.client.cultivation.QiSenseClient.open());
            assertTrue(mc.gameRenderer.currentEffect() == null
                    || !mc.gameRenderer.currentEffect().getName().contains("qi_vision"), "and off again");
            var after = new net.neoforged.neoforge.client.event.RenderNameTagEvent(mc.level.getEntity(near.getId()), Component.literal("z"), 0F);
            NeoForge.EVENT_BUS.post(after);
            assertEquals(net.neoforged.neoforge.common.util.TriState.DEFAULT, after.canRender());
        } finally {
            // Released again in finally so the key is never left down after a failed assertion.
            KeyMapping.release(PeldevexKeyMappings.QI_SENSE.getKey());
            Boot.tick(1);
            near.discard();
            cultivation(host, keptData);
            QiService.setQiMax(host, keptMax);
        }
    }

    @Test // CLI-45: from Core Formation, qi sense draws a being behind a wall with the glowing outline in its sensed colour
    void qiSenseOutlinesABeingBehindAWall() {
        Minecraft mc = mc();
        mc.setScreen(null);
        ServerPlayer host = Boot.launcher().player;
        var keptData = com.peldevex.cultivation.CultivationService.getCultivation(host);
        double keptMax = QiService.getQiMax(host);
        ServerPlayer hidden = Boot.player();
        // Six blocks south of the host.
        hidden.teleportTo(host.getX(), host.getY(), host.getZ() + 6);
        var level = host.serverLevel();
        List<net.minecraft.core.BlockPos> wall = new java.util.ArrayList<>();
        // A 3 by 3 stone wall three blocks south, across x -1 to 1 and y 0 to 2, stands between
        // the host and the hidden player.
        for (int x = -1; x <= 1; x++) for (int y = 0; y <= 2; y++) wall.add(host.blockPosition().offset(x, y, 3));
        // The blocks' former states are kept to restore the wall's spot afterwards.
        List<net.minecraft.world.level.block.state.BlockState> kept = wall.stream().map(level::getBlockState).toList();
        int[] outline = {0};
        // HIGHEST priority, also receiving cancelled events, so the outline colour is recorded
        // even if another listener cancels the render.
        NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.HIGHEST, true, net.neoforged.neoforge.client.event.RenderLivingEvent.Pre.class, e -> {
            // Records the colour of the OutlineBufferSource used when the hidden player is drawn.
            if (e.getEntity().getId() == hidden.getId() && e.getMultiBufferSource() instanceof net.minecraft.client.renderer.OutlineBufferSource o) outline[0] = o.colour();
        });
        try {
            wall.forEach(pos -> level.setBlock(pos, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3));
            cultivation(host, new com.peldevex.cultivation.CultivationData(
                    com.peldevex.cultivation.CultivationRealm.CORE_FORMATION, com.peldevex.cultivation.CultivationStage.EARLY));
            QiService.setQiMax(host, 1000);
            QiService.refillQi(host);
            KeyMapping.press(PeldevexKeyMappings.QI_SENSE.getKey());
            Boot.tick(12);
            var copy = mc.level.getEntity(hidden.getId());
            assertTrue(com.peldevex.client.cultivation.QiThroughWalls.seen(copy));
            // The outline's colour is the sensed colour with full alpha added.
            assertEquals(0xFF000000 | com.peldevex.client.cultivation.QiThroughWalls.colour(copy), outline[0]);
        } finally {
            KeyMapping.release(PeldevexKeyMappings.QI_SENSE.getKey());
            Boot.tick(1);
            hidden.discard();
            // Puts each wall block back to the state it had.
            for (int i = 0; i < wall.size(); i++) level.setBlock(wall.get(i), kept.get(i), 3);
            cultivation(host, keptData);
            QiService.setQiMax(host, keptMax);
        }
    }

    @Test // CLI-20: the local player held by the Crab King (VICTIM clip) gets the grab camera; thrown, landed, it hands back
    void grabCinematicFollowsTheVictimClips() {
        Minecraft mc = mc();
        // Epic Fight's player patch plays the clips that the grab camera follows.
        var patch = yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch(mc.player,
                yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch.class);
        assertNotNull(patch);
        assertFalse(GrabCinematic.active());
        // Playing VICTIM on the local player starts the grab camera on the next tick.
        patch.playAnimationSynchronized(com.peldevex.integration.epicfight.CrabKingAnimations.VICTIM, 0);
        Boot.tick(1);
        assertTrue(GrabCinematic.active());
        assertTrue(mc.getCameraEntity() != mc.player);
        // THROWN keeps the cinematic running.
        patch.playAnimationSynchronized(com.peldevex.integration.epicfight.CrabKingAnimations.THROWN, 0);
        Boot.tick(2);
        assertTrue(GrabCinematic.active());
        // FINISH_GENERIC counts as landing. Twenty ticks later the camera is handed back.
        patch.playAnimationSynchronized(com.peldevex.integration.epicfight.MurimAnimations.FINISH_GENERIC, 0);
        Boot.tick(20);
        assertFalse(GrabCinematic.active(), "a short while after landing");
        assertSame(mc.player, mc.getCameraEntity());
    }

    @Test // CLI-30: the sect token's needle points at the sanctuary once the token is used; with no target it spins
    void sectTokenNeedlePointsAtTheSanctuary() {
        Minecraft mc = mc();
        ServerPlayer host = Boot.launcher().player;
        // Waits up to 600 ticks while the sanctuary is still being built, so its centre is set.
        for (int i = 0; i < 600 && com.peldevex.world.structure.SanctuaryPlacement.building(); i++) Boot.tick(1);
        net.minecraft.core.BlockPos centre = com.peldevex.world.structure.SanctuaryPlacement.get(host.serverLevel()).centre();
        assertNotNull(centre);
        ItemStack was = host.getItemInHand(InteractionHand.MAIN_HAND);
        try {
            ItemStack token = new ItemStack(MurimItems.SECT_TOKEN.get());
            host.setItemInHand(InteractionHand.MAIN_HAND, token);
            ResourceLocation angle = ResourceLocation.withDefaultNamespace("angle");
            // Two readings three ticks apart differ while the token has no target.
            float spinA = net.minecraft.client.renderer.item.ItemProperties.value(token, angle, mc.level, mc.player);
            Boot.tick(3);
            float spinB = net.minecraft.client.renderer.item.ItemProperties.value(token, angle, mc.level, mc.player);
            assertTrue(spinA != spinB, "no target yet: the needle spins");
            // Using the token on the server gives it the sanctuary as its target.
            MurimItems.SECT_TOKEN.get().use(host.serverLevel(), host, InteractionHand.MAIN_HAND);
            double dx = centre.getX() + 0.5 - mc.player.getX(), dz = centre.getZ() + 0.5 - mc.player.getZ();
            // atan2(dz, dx) in degrees, less 90 and the player's yaw, wrapped and scaled to 0..1.
            // For a centre due south with yaw 0 that is 90 − 90 − 0 = 0, so the needle reads 0.
            double expected = net.minecraft.util.Mth.positiveModulo(
                    net.minecraft.util.Mth.wrapDegrees(Math.toDegrees(Math.atan2(dz, dx)) - 90.0 - mc.player.getYRot()) / 360.0, 1.0);
            float needle = net.minecraft.client.renderer.item.ItemProperties.value(token, angle, mc.level, mc.player);
            assertEquals(expected, needle, 1e-3);
            // Three ticks later the needle still points the same way.
            Boot.tick(3);
            assertEquals(needle, net.minecraft.client.renderer.item.ItemProperties.value(token, angle, mc.level, mc.player), 1e-3);
        } finally {
            host.setItemInHand(InteractionHand.MAIN_HAND, was);
        }
    }

    @Test // CLI-35: a kagune impact shakes the camera of its victim, and of no bystander
    void kaguneImpactShakesTheVictim() {
        mc();
        ServerPlayer host = Boot.launcher().player;
        // Thirty ticks let earlier shakes settle.
        Boot.tick(30);
        assertEquals(0F, roll(), 1e-6);
        // The first payload names id -6 where the second names the host, so only the second
        // concerns this client's player.
        PacketDistributor.sendToPlayer(host, new com.peldevex.network.KaguneImpactPayload(-5, -6,
                host.getX(), host.getY() + 1, host.getZ(), 2));
        Boot.tick(1);
        assertEquals(0F, roll(), 1e-6, "a bystander feels nothing");
        PacketDistributor.sendToPlayer(host, new com.peldevex.network.KaguneImpactPayload(-5, host.getId(),
                host.getX(), host.getY() + 1, host.getZ(), 2));
        Boot.tick(1);
        assertTrue(roll() > 0F, "the victim's camera shakes");
        // Forty ticks for the impact shake to settle.
        Boot.tick(40);
        assertEquals(0F, roll(), 1e-6, "and settles");
    }

    @Test // CLI-50: a short C press seats the player (orbit camera, steady FOV); another short press stands him up
    void meditationKeySitsAndStands() {
        Minecraft mc = mc();
        mc.setScreen(null);
        ServerPlayer host = Boot.launcher().player;
        try {
            CombatService.setCombatMode(host, false);
            Boot.tick(1);
            // A two-tick press counts as a short press.
            KeyMapping.press(PeldevexKeyMappings.MEDITATE.getKey());
            Boot.tick(2);
            KeyMapping.release(PeldevexKeyMappings.MEDITATE.getKey());
            Boot.tick(2);
            assertTrue(com.peldevex.cultivation.MeditationService.isMeditating(host), "seated");
            assertTrue(com.peldevex.client.cultivation.MeditationClient.orbiting(), "the orbit camera circles the seated player");
            // A modifier of 1.3 goes in and 1 comes out: the FOV is held steady while seated.
            var fov = new net.neoforged.neoforge.client.event.ComputeFovModifierEvent(mc.player, 1.3F);
            NeoForge.EVENT_BUS.post(fov);
            assertEquals(1F, fov.getNewFovModifier(), 1e-6);
            KeyMapping.press(PeldevexKeyMappings.MEDITATE.getKey());
            Boot.tick(2);
            KeyMapping.release(PeldevexKeyMappings.MEDITATE.getKey());
            Boot.tick(2);
            assertFalse(com.peldevex.cultivation.MeditationService.isMeditating(host), "stood up");
            assertFalse(com.peldevex.client.cultivation.MeditationClient.orbiting());
            assertSame(mc.player, mc.getCameraEntity());
        } finally {
            KeyMapping.release(PeldevexKeyMappings.MEDITATE.getKey());
            com.peldevex.cultivation.MeditationService.stop(host, false);
            Boot.tick(60); // the rise clip ends before the next test

        }
    }


    @Test // CLI-48: holding jump in the air with a flying sword charges, then mounts; the flight state reaches the client
    void jumpHeldInTheAirMountsTheSword() {
        Minecraft mc = mc();
        mc.setScreen(null);
        ServerPlayer host = Boot.launcher().player;
        var keptData = com.peldevex.cultivation.CultivationService.getCultivation(host);
        double keptMax = QiService.getQiMax(host);
        ItemStack keptHand = host.getItemInHand(InteractionHand.MAIN_HAND);
        // The host's position is kept so he can be put back after the flight.
        double hx = host.getX(), hy = host.getY(), hz = host.getZ();
        try {
            cultivation(host, new com.peldevex.cultivation.CultivationData(
                    com.peldevex.cultivation.SwordFlight.REALM, com.peldevex.cultivation.CultivationStage.EARLY));
            // A max of 5000 and a refill so charging and mounting never run short of qi.
            QiService.setQiMax(host, 5000);
            QiService.refillQi(host);
            host.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(net.minecraft.world.item.Items.IRON_SWORD));
            // Teleported high up at x 2000.5 and y 250, so the player is still in the air for the
            // whole hold.
            host.teleportTo(host.serverLevel(), 2000.5, 250, 0.5, 0F, 0F);
            Boot.tick(5);
            assertFalse(mc.player.onGround());
            KeyMapping.press(mc.options.keyJump.getKey());
            // Seventy ticks of holding jump to charge and then mount.
            Boot.tick(70);
            assertTrue(com.peldevex.cultivation.SwordFlight.flying(host), "mounted on the server");
            assertTrue(com.peldevex.client.cultivation.SwordFlightClient.flying(mc.player), "the client knows");
            KeyMapping.release(mc.options.keyJump.getKey());
        } finally {
            KeyMapping.release(mc.options.keyJump.getKey());
            // Lands the host only if he is still flying.
            if (com.peldevex.cultivation.SwordFlight.flying(host)) com.peldevex.cultivation.SwordFlight.land(host, true);
            host.teleportTo(host.serverLevel(), hx, hy, hz, 0F, 0F);
            host.setItemInHand(InteractionHand.MAIN_HAND, keptHand);
            cultivation(host, keptData);
            QiService.setQiMax(host, keptMax);
            Boot.tick(2);
        }
    }

    @Test // CLI-53 (pincer shake): a Crab King pincer bursting out near the player shakes the camera; one far off does not
    void aNearPincerShakesTheCamera() {
        mc();
        ServerPlayer host = Boot.launcher().player;
        // Twenty ticks let earlier shakes settle.
        Boot.tick(20);
        assertEquals(0F, roll(), 1e-6);
        com.peldevex.mob.CrabPincerEntity far = MurimEntities.CRAB_PINCER.get().create(host.level());
        // Thirty blocks east is out of the pincer's shake reach.
        far.moveTo(host.getX() + 30, host.getY(), host.getZ(), 0, 0);
        host.level().addFreshEntity(far);
        Boot.tick(2);
        assertEquals(0F, roll(), 1e-6, "out of reach");
        com.peldevex.mob.CrabPincerEntity near = MurimEntities.CRAB_PINCER.get().create(host.level());
        // Six blocks east is within reach.
        near.moveTo(host.getX() + 6, host.getY(), host.getZ(), 0, 0);
        host.level().addFreshEntity(near);
        try {
            Boot.tick(2);
            assertTrue(roll() > 0F, "the near pincer shakes the view");
        } finally {
            // Both pincers are discarded, then one tick lets the client drop them.
            near.discard();
            far.discard();
            Boot.tick(1);
        }
    }

    @Test // INNER-03, CLI-51: seated, holding C takes the client into the inner world with the host (its sky, the soul's copy); holding C there wakes him
    void theClientFollowsIntoTheInnerWorldAndHoldingCWakes() {
        Minecraft mc = mc();
        mc.setScreen(null);
        ServerPlayer host = Boot.launcher().player;
        double hx = host.getX(), hy = host.getY(), hz = host.getZ();
        try {
            CombatService.setCombatMode(host, false);
            // A fixed spot, away from the other tests' furnaces and blocks.
            host.teleportTo(host.serverLevel(), -70.5, 65, 70.5, 0F, 0F);
            QiService.refillQi(host);
            // A short press seats the host, who then stays seated for 131 ticks before C is held.
            KeyMapping.press(PeldevexKeyMappings.MEDITATE.getKey());
            Boot.tick(2);
            KeyMapping.release(PeldevexKeyMappings.MEDITATE.getKey());
            Boot.tick(131);
            KeyMapping.press(PeldevexKeyMappings.MEDITATE.getKey());
            // Held one tick past HOLD_TICKS so the long hold counts.
            Boot.tick(com.peldevex.client.cultivation.MeditationClient.HOLD_TICKS + 1);
            KeyMapping.release(PeldevexKeyMappings.MEDITATE.getKey());
            Boot.tick(1);
            assertTrue(InnerWorldService.isInside(host));
            assertEquals(InnerWorldService.INNER_WORLD, mc.level.dimension());
            assertSame(mc.level, mc.player.level());
            assertEquals(DimensionSpecialEffects.SkyType.NONE, mc.level.effects().skyType(), "the inner world's sky");
            // The inner world's fog ends at 170 or closer.
            assertTrue(FogRenderer.getFogEnd() <= 170F, "the void's fog: " + FogRenderer.getFogEnd());
            List<Entity> copies = new java.util.ArrayList<>();
            mc.level.getAllEntities().forEach(copies::add);
            assertTrue(copies.stream().anyMatch(e -> e instanceof RemnantSoulEntity), "the soul's copy: " + copies);
            KeyMapping.press(PeldevexKeyMappings.MEDITATE.getKey());
            // Held LEAVE_TICKS + 2 ticks while inside wakes the host.
            Boot.tick(com.peldevex.client.cultivation.MeditationClient.LEAVE_TICKS + 2);
            KeyMapping.release(PeldevexKeyMappings.MEDITATE.getKey());
            assertFalse(InnerWorldService.isInside(host), "woken");
            assertEquals(Level.OVERWORLD, mc.level.dimension());
            assertSame(mc.level, mc.player.level());
        } finally {
            KeyMapping.release(PeldevexKeyMappings.MEDITATE.getKey());
            // Leaves the inner world if a failed step left the host inside, then stops meditation
            // and returns him home.
            if (InnerWorldService.isInside(host)) InnerWorldService.leave(host, InnerWorldService.Exit.WOKE);
            com.peldevex.cultivation.MeditationService.stop(host, false);
            host.teleportTo(host.server.overworld(), hx, hy, hz, 0F, 0F);
            Boot.tick(2);
        }
    }

    @Test // CLI-53 (Raven Halls fog): the client follows the host home to the halls: the End's sky, close near-black fog; leaving brings it back
    void theRavenHallsCloseInTheFog() {
        Minecraft mc = mc();
        ServerPlayer host = Boot.launcher().player;
        double hx = host.getX(), hy = host.getY(), hz = host.getZ();
        // RavenHalls.home must succeed for the fog checks to mean anything.
        assertTrue(RavenHalls.home(host));
        try {
            Boot.tick(1);
            MurimMistClient.settleNow(); // the mist of the biome left behind, eased out
            Boot.tick(1);
            assertEquals(RavenHalls.HALLS, mc.level.dimension());
            assertEquals(DimensionSpecialEffects.SkyType.END, mc.level.effects().skyType());
            assertEquals(12F, FogRenderer.getFogStart(), 1e-6);
            assertEquals(110F, FogRenderer.getFogEnd(), 1e-6);
            // The halls' fog colour, compared channel by channel.
            assertArrayEquals(new float[] {0.035F, 0.025F, 0.06F}, FogRenderer.getFogColor(), 1e-6F);
        } finally {
            RavenHalls.leave(host);
            host.teleportTo(hx, hy, hz);
            Boot.tick(1);
        }
        // Checked after leaving, once the finally block has ticked.
        assertEquals(Level.OVERWORLD, mc.level.dimension());
        assertTrue(FogRenderer.getFogEnd() > 110F, "open air again");
    }

    @Test // CLI-11: the Azure Sensei's bar reaches the client's boss overlay (name, colour, notches, progress) and leaves it with him
    void theSenseiBarReachesTheBossOverlay() {
        Minecraft mc = mc();
        ServerPlayer host = Boot.launcher().player;
        com.peldevex.mob.AzureSenseiEntity sensei = MurimEntities.AZURE_SENSEI.get().create(host.level());
        sensei.moveTo(host.getX() + 8, host.getY(), host.getZ(), 0, 0);
        host.level().addFreshEntity(sensei);
        try {
            // At three quarters health the bar's progress should read 0.75.
            sensei.setHealth(sensei.getMaxHealth() * 0.75F);
            Boot.tick(2);
            // isSensei picks the sensei's bar out of all the boss events on the client.
            LerpingBossEvent bar = mc.gui.getBossOverlay().events().stream().filter(SenseiBossBarClouds::isSensei)
                    .findFirst().orElseThrow();
            assertEquals(BossEvent.BossBarColor.BLUE, bar.getColor());
            assertEquals(BossEvent.BossBarOverlay.NOTCHED_10, bar.getOverlay());
            assertEquals(0.75F, bar.getProgress(), 1e-3);
        } finally {
            sensei.discard();
            // Two ticks for the bar's removal to reach the client.
            Boot.tick(2);
        }
        assertTrue(mc.gui.getBossOverlay().events().stream().noneMatch(SenseiBossBarClouds::isSensei));
    }

    @Test // MA-SANGUINE-14, CLI-31: the blood vial's first layer is tinted blood red; a camera inside blood sees its dark red fog
    void bloodTintsTheVialAndTheFog() {
        Minecraft mc = mc();
        ItemStack vial = new ItemStack(com.peldevex.martial.SanguineItems.BLOOD_VIAL.get());
        // Layer 0 is tinted and layer 1 stays white.
        assertEquals(0xFF8A0A14, mc.getItemColors().getColor(vial, 0));
        assertEquals(0xFFFFFFFF, mc.getItemColors().getColor(vial, 1));
        ServerPlayer host = Boot.launcher().player;
        BlockPos eye = BlockPos.containing(host.getEyePosition());
        BlockState was = host.level().getBlockState(eye);
        // Flag 2 sends the change to clients without updating neighbours. Blood at the eye block
        // puts the camera inside it.
        host.level().setBlock(eye, com.peldevex.martial.SanguineBlocks.BLOOD.get().defaultBlockState(), 2);
        try {
            Boot.tick(1);
            assertArrayEquals(new float[] {0.32F, 0.01F, 0.04F}, FogRenderer.getFogColor(), 1e-6F);
        } finally {
            // Restores the eye block, then ticks once so the client's fog leaves the blood.
            host.level().setBlock(eye, was, 2);
            Boot.tick(1);
        }
    }
}
