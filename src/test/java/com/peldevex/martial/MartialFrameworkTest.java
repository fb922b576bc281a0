/*
 * These tests drive a running game through Boot to check the martial framework end to end. They
 * cover learning arts, the cast path and its refusals, loadouts, cooldowns, quests, mastery,
 * damage scaling, guard breaks, fall windows and the bell quest. Each test builds players with
 * fighter and targets with zombieAt. It pushes client messages through send, which runs the
 * registered codec and handler the way the network would, and reads printed chat and action-bar
 * keys through said. Boot.tick advances the world so animations, cooldowns and timed windows can
 * run out. Tests that borrow the launcher's host player save its state first and restore it in a
 * finally block, so later tests find it unchanged.
 */
package com.peldevex.martial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.client.CombatBarClient;
import com.peldevex.combat.CombatService;
import com.peldevex.cultivation.CultivationRealm;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.item.MurimItems;
import com.peldevex.network.TechniquePayloads;
import com.peldevex.qi.QiService;
import com.peldevex.world.structure.SanctuaryPlacement;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

import yesman.epicfight.gameasset.Animations;

/** The martial framework: learning, the cast path and its refusals, loadout, cooldowns, quests, mastery. */
class MartialFrameworkTest {

    // ---- helpers -------------------------------------------------------------------------------

    /** Where these tests stand: far west of the spawn, each test at its own x from here. */
    private static final int X0 = -1000;

    /** A fresh player standing at x, facing +X, in combat mode with full qi. */
    private static ServerPlayer fighter(double x) {
        // The player comes from Boot; the steps below place and prepare it for casting.
        ServerPlayer p = Boot.player();
        // The half-block offsets centre the player on a block, and a yaw of -90 faces +X, toward
        // the zombies that the tests place at a slightly larger x.
        p.moveTo(X0 + x + 0.5, 65, 0.5, -90, 0);
        // Combat mode is switched on because the cast path refuses with a not-in-combat message
        // otherwise.
        CombatService.setCombatMode(p, true);
        // Qi starts full, so cost checks can start from qi-max and the refusal test can compare
        // against 100.
        QiService.refillQi(p);
        return p;
    }

    /**
     * Spawns a zombie at X0 + x facing -X, back toward a fighter standing to its west; x gets no
     * half-block offset, so callers pass values like -158.5 to centre it.
     */
    private static Zombie zombieAt(ServerPlayer p, double x) {
        Zombie z = EntityType.ZOMBIE.create(p.level());
        z.moveTo(X0 + x, 65, 0.5, 90, 0);
        // Adding the entity to the level lets it tick and be hit by the strikes the tests play.
        p.level().addFreshEntity(z);
        return z;
    }

    /** A client-to-server payload through its registered codec and handler, sent by {@code p}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void send(ServerPlayer p, CustomPacketPayload payload) {
        // The registration is looked up by the payload's type id; a null result means nothing
        // handles that id on the server, and the assertion names the id.
        PayloadRegistrar.Registration reg = PayloadRegistrar.toServer(payload.type().id());
        assertNotNull(reg, "no server handler for " + payload.type().id());
        // The buffer carries the level's registry access because registry-aware stream codecs may
        // need it to encode.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), p.level().registryAccess());
        reg.codec().encode(buf, payload);
        // Encoding and then decoding means the handler gets the decoded copy, not the original
        // object, so a codec that drops or garbles a field shows up as a failed test.
        CustomPacketPayload copy = (CustomPacketPayload) reg.codec().decode(buf);
        // The context is a lambda that yields p, so the handler treats p as the sender.
        reg.handler().handle(copy, (IPayloadContext) () -> p);
    }

    /** What the action runs prints (the stand-in prints every chat and action-bar line). */
    static String said(Runnable action) {
        // The real stdout is kept so it can be put back after the capture.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make sure every printed line is in the buffer, in the same charset
        // used to read it back, before it is turned into a string.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restoring in finally keeps stdout from staying redirected for later tests if the
            // action throws.
            System.setOut(old);
        }
        String out = buf.toString(StandardCharsets.UTF_8);
        // The captured text is echoed to the real stdout so the test log still shows it.
        old.print(out);
        return out;
    }

    /**
     * Builds an id in the peldevex namespace from a path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("peldevex", path);
    }

    // ---- catalogue and data --------------------------------------------------------------------

    @Test // MA-01
    void catalogueHoldsFourteenArtsWhoseQuestsUnlockTheirOwnTechniques() {
        // Ids go into a set, so two arts sharing an id would drop the count below the expected 14.
        Set<ResourceLocation> arts = new HashSet<>();
        for (MartialArts.Art art : MartialArts.arts()) {
            arts.add(art.id());
            // Every quest's unlocked technique must be found by the general lookup, belong to the
            // same art and be castable.
            for (MartialArts.Quest q : art.quests()) {
                MartialArts.Technique t = MartialArts.technique(q.unlocks());
                assertNotNull(t, q.id());
                assertEquals(art.id(), t.art(), q.id());
                assertTrue(t.castable(), q.id());
            }
            for (MartialArts.Evolution e : art.evolutions()) {
                // Every evolution has to name a technique that its own art lists.
                assertTrue(art.techniques().stream().anyMatch(t -> t.id().equals(e.technique())), e.nameKey());
            }
            assertTrue(art.first().castable(), art.id().toString());
        }
        assertEquals(14, arts.size());
        // Azure Cloud Sword evolves at style mastery 30, 60 and 90, in that order.
        assertEquals(List.of(30, 60, 90), MartialArts.art(MartialArts.AZURE_CLOUD_SWORD).evolutions().stream()
                .map(MartialArts.Evolution::styleMastery).toList());
        assertEquals(CultivationRealm.FOUNDATION_ESTABLISHMENT, MartialArts.requiredRealm(MartialArts.DEVOURING_DEMON));
        // Null here means the art has no realm requirement.
        assertNull(MartialArts.requiredRealm(MartialArts.LONG_FIST));
        // Demon versions are reached only through DEMON_VERSIONS.
        assertNull(MartialArts.technique(MartialArts.CENTIPEDE_BITE.id()));
        assertEquals(MartialArts.CENTIPEDE_BITE, MartialArts.DEMON_VERSIONS.get(MartialArts.LASH));
    }

    @Test // MA-02
    void martialDataIsSavedAndSurvivesDeath() {
        // Each test stands at its own x, here 300 blocks further west, so its entities stay apart
        // from other tests'.
        ServerPlayer p = fighter(-300);
        MartialService.learn(p, MartialArts.art(MartialArts.AZURE_CLOUD_SWORD));
        MartialService.learn(p, MartialArts.art(MartialArts.LONG_FIST));
        // Every part of the record is filled (a bar slot, a strike, mastery, quest progress), so
        // the equality checks below compare a non-empty value in each field.
        MartialService.assign(p, 7, MartialArts.CLOUD_STEP_SLASH.id());
        MartialService.setStrike(p, 0, MartialArts.PIERCING_MIST.id());
        MartialService.setMastery(p, MartialArts.CLOUD_STEP_SLASH.id(), 42);
        MartialProgress.count(p, MartialArts.PATIENT_BLADE_PARRIES, 3);
        MartialData before = MartialService.data(p);

        // Attachments are written to NBT and read into a new player with the same profile; equal
        // data shows the round trip keeps everything.
        CompoundTag saved = p.serializeAttachments(p.level().registryAccess());
        ServerPlayer loaded = new ServerPlayer(p.server, p.serverLevel(), p.getGameProfile());
        loaded.deserializeAttachments(p.level().registryAccess(), saved);
        assertEquals(before, MartialService.data(loaded));

        ServerPlayer respawned = new ServerPlayer(p.server, p.serverLevel(), p.getGameProfile());
        // Copying attachments on death into another new player must carry the martial data over
        // unchanged.
        p.copyAttachmentsOnDeath(respawned);
        MartialData after = MartialService.data(respawned);
        assertEquals(before, after);
        assertEquals(Optional.of(MartialArts.CLOUD_STEP_SLASH.id()), after.slot(7));
        assertEquals(3, after.progress(MartialArts.PATIENT_BLADE_PARRIES));

        // Synced to its owner's client only: the host's copy of another player stays empty.
        ServerPlayer host = Boot.launcher().player;
        MartialData kept = MartialService.data(host);
        try {
            // p is moved to where the host's client has an entity for it, which the null check
            // below relies on.
            p.moveTo(-44.5, 65, -44.5);
            MartialService.setForTests(host, MartialData.EMPTY.learn(MartialArts.art(MartialArts.GOLDEN_BELL)));
            // One tick gives the sync a chance to reach the client before it is read.
            Boot.tick(1);
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            assertEquals(MartialService.data(host), mc.player.getData(MartialService.PLAYER_MARTIAL));
            net.minecraft.world.entity.Entity seen = mc.level.getEntity(p.getId());
            assertNotNull(seen);
            // The client's copy of the other player stays empty even though p knows arts on the
            // server.
            assertEquals(MartialData.EMPTY, ((net.minecraft.world.entity.player.Player) seen)
                    .getData(MartialService.PLAYER_MARTIAL));
        } finally {
            // The host's data is put back even if an assertion above fails.
            MartialService.setForTests(host, kept);
        }
    }

    // ---- learning ------------------------------------------------------------------------------

    @Test // MA-03
    void manualTeachesOnceAndTurnsAwayTheTooWeak() {
        // A new x keeps this player apart from the previous test's.
        ServerPlayer p = fighter(-280);
        // A stack of two lets the test see one copy consumed on learning and the second kept on a
        // repeat.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MurimItems.LONG_FIST_SCROLL.get(), 2));
        String out = said(() -> p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND));
        MartialData data = MartialService.data(p);
        assertTrue(data.knowsArt(MartialArts.LONG_FIST));
        // Learning places the art's first technique in slot 0.
        assertEquals(Optional.of(MartialArts.TIGER_STEP_PUNCH.id()), data.slot(0));
        assertFalse(data.hasTechnique(MartialArts.RAPID_FISTS.id()), "a quest delivers it");
        // The first art learned becomes the main art.
        assertEquals(Optional.of(MartialArts.LONG_FIST), data.mainArt());
        assertEquals(1, p.getMainHandItem().getCount());
        assertTrue(out.contains("art.peldevex.learned"), out);
        // A second copy of a known art is kept.
        out = said(() -> p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND));
        assertEquals(1, p.getMainHandItem().getCount());
        assertTrue(out.contains("art.peldevex.already_known"), out);

        // The Thunder Saber needs Qi Condensation: refused at Qi Sensing, read two realms later.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ThunderSaberItems.MANUAL.get()));
        // The fresh player starts at Qi Sensing, below what the Thunder Saber asks for.
        assertEquals(CultivationRealm.QI_SENSING, CultivationService.getRealm(p));
        out = said(() -> p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND));
        assertTrue(out.contains("art.peldevex.too_weak"), out);
        assertFalse(MartialService.data(p).knowsArt(MartialArts.THUNDER_SABER));
        assertEquals(1, p.getMainHandItem().getCount());
        // Each great breakthrough lifts the player one realm, so two calls reach the realm the
        // manual needs.
        CultivationService.greatBreakthrough(p);
        CultivationService.greatBreakthrough(p);
        p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        assertTrue(MartialService.data(p).knowsArt(MartialArts.THUNDER_SABER));
        // The single manual is used up once the art is learned.
        assertTrue(p.getMainHandItem().isEmpty());
        // The first art stays the main art.
        assertEquals(Optional.of(MartialArts.LONG_FIST), MartialService.data(p).mainArt());
    }

    // ---- casting -------------------------------------------------------------------------------

    @Test // MA-04, MA-07, MA-12, MA-14
    void castPayloadPerformsPaysQiGrowsQiMaxStartsCooldownAndCreditsTheHit() {
        ServerPlayer p = fighter(-260);
        MartialService.learn(p, MartialArts.art(MartialArts.LONG_FIST));
        Zombie z = zombieAt(p, -258);
        // Qi was refilled in fighter, so current qi equals this qi-max until the cast.
        double qiMax = QiService.getQiMax(p);

        // Slot 0 holds Tiger Step Punch, the Long Fist's first technique.
        send(p, new TechniquePayloads.Cast(0));
        // Qi drops by exactly the cost from the old maximum, even though qi-max grows in the same
        // cast.
        assertEquals(qiMax - MartialArts.TIGER_STEP_PUNCH.qiCost(), QiService.getQi(p), 1e-6);
        assertTrue(QiService.getQiMax(p) > qiMax, "a slice of the spend grows qi-max");
        // Right after the cast, before any tick, the full cooldown is left.
        assertEquals(MartialArts.TIGER_STEP_PUNCH.cooldownTicks(),
                MartialService.cooldownLeft(p, MartialArts.TIGER_STEP_PUNCH.id()));
        // Thirty ticks let the punch animation reach its hit on the zombie two blocks ahead.
        Boot.tick(30);
        assertTrue(z.getHealth() < z.getMaxHealth(), "the punch lands");
        // The landed hit credits one mastery point to the technique.
        assertEquals(1, MartialService.data(p).mastery(MartialArts.TIGER_STEP_PUNCH.id()));

        // A second cast on cooldown is refused on the action bar and costs nothing.
        double qi = QiService.getQi(p);
        String out = said(() -> send(p, new TechniquePayloads.Cast(0)));
        assertTrue(out.contains("[actionbar " + p.getGameProfile().getName() + "] technique.peldevex.cast.cooldown"), out);
        assertEquals(qi, QiService.getQi(p), 1e-6);
        // The cooldown is lower by exactly the 30 ticks that passed, so a refused cast does not
        // restart it.
        assertEquals(MartialArts.TIGER_STEP_PUNCH.cooldownTicks() - 30,
                MartialService.cooldownLeft(p, MartialArts.TIGER_STEP_PUNCH.id()));
    }

    @Test // MA-04, MA-10
    void castRefusalsComeInOrderWithTheirMessages() {
        ServerPlayer p = fighter(-240);
        MartialService.learn(p, MartialArts.art(MartialArts.LONG_FIST));
        MartialService.learn(p, MartialArts.art(MartialArts.AZURE_CLOUD_SWORD));
        // The prefix that the printed action-bar lines carry for this player.
        String name = "[actionbar " + p.getGameProfile().getName() + "] ";

        // An empty slot or a slotted technique not known: nothing happens, nothing is said.
        assertEquals(MartialService.CastResult.NO_TECHNIQUE, MartialService.castSlot(p, 9));
        MartialData known = MartialService.data(p);
        // The data is rebuilt with only Cloud Step Slash known while slot 0 still holds Tiger Step
        // Punch, so the slot names a technique the player does not know.
        MartialService.setForTests(p, new MartialData(known.arts(), Set.of(MartialArts.CLOUD_STEP_SLASH.id()),
                known.bar(), known.mastery(), known.manualsReceived(), known.mainArt(), known.strikes(),
                known.progress()));
        // This case has to print nothing on the action bar for this player.
        String silent = said(() -> send(p, new TechniquePayloads.Cast(0)));
        assertFalse(silent.contains("[actionbar " + p.getGameProfile().getName()), silent);
        assertEquals(MartialService.CastResult.NO_TECHNIQUE, MartialService.castSlot(p, 0));
        // The real data is restored before the remaining refusals.
        MartialService.setForTests(p, known);

        CombatService.setCombatMode(p, false);
        String out = said(() -> send(p, new TechniquePayloads.Cast(0)));
        assertTrue(out.contains(name + "technique.peldevex.cast.not_in_combat"), out);
        CombatService.setCombatMode(p, true);

        // Leaving 5 qi triggers the no-qi refusal for Tiger Step Punch.
        QiService.removeQi(p, QiService.getQi(p) - 5);
        out = said(() -> send(p, new TechniquePayloads.Cast(0)));
        assertTrue(out.contains(name + "technique.peldevex.cast.no_qi"), out);
        QiService.refillQi(p);

        // Weapon gate: Long Fist wants bare hands, Azure Cloud Sword wants a sword.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        out = said(() -> send(p, new TechniquePayloads.Cast(0)));
        assertTrue(out.contains(name + "technique.peldevex.cast.bare_hands"), out);
        // The Azure technique is found by value on the bar; it sits after slot 0 because the Long
        // Fist was learned first.
        int azure = MartialService.data(p).bar().indexOf(Optional.of(MartialArts.CLOUD_STEP_SLASH.id()));
        assertTrue(azure > 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        out = said(() -> send(p, new TechniquePayloads.Cast(azure)));
        assertTrue(out.contains(name + "technique.peldevex.cast.no_weapon"), out);
        // Qi is still the full 100 set in fighter, and no cooldown started, across all the
        // refusals above.
        assertEquals(100, QiService.getQi(p), 1e-6, "no refusal costs qi");
        assertEquals(0, MartialService.cooldownLeft(p, MartialArts.TIGER_STEP_PUNCH.id()));

        // Busy in an Epic Fight action: hindered.
        EpicFightBridge.patch(p).playAnimationSynchronized(Animations.FIST_AUTO1, 0.0F);
        // One tick lets the bridge see the player as busy.
        Boot.tick(1);
        assertTrue(EpicFightBridge.isBusy(p));
        assertEquals(MartialService.CastResult.HINDERED, MartialService.castSlot(p, 0));
        // Forty ticks let the animation end, after which the same slot casts.
        Boot.tick(40);
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, 0));
    }

    @Test // MA-15, MA-04
    void perfectParryOpensARiposteThatHalvesTheNextCast() {
        ServerPlayer p = fighter(-220);
        MartialService.learn(p, MartialArts.art(MartialArts.AZURE_CLOUD_SWORD));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        Zombie z = zombieAt(p, -218);
        // Taking 50 qi leaves room below the maximum to see the parry's qi gain.
        QiService.removeQi(p, 50);
        double qi = QiService.getQi(p);
        // A perfect parry opens the riposte, grants qi and counts one step of the parry quest.
        MartialCombat.onPerfectParry(p, z);
        assertNotNull(MartialCombat.riposte(p));
        assertTrue(QiService.getQi(p) > qi, "the parry gives qi");
        assertEquals(1, MartialService.data(p).progress(MartialArts.PATIENT_BLADE_PARRIES));

        qi = QiService.getQi(p);
        // Slot 0 holds Cloud Step Slash, the only art's first technique.
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, 0));
        // With the riposte open, the cast costs half the technique's qi.
        assertEquals(qi - MartialArts.CLOUD_STEP_SLASH.qiCost() / 2, QiService.getQi(p), 1e-6);
        assertNull(MartialCombat.riposte(p), "the riposte is spent");

        // Unspent, it lapses after 30 ticks.
        MartialCombat.onPerfectParry(p, z);
        // Thirty-one ticks carry the unspent riposte past its 30-tick window.
        Boot.tick(31);
        assertNull(MartialCombat.riposte(p));
    }

    // ---- loadout -------------------------------------------------------------------------------

    @Test // MA-06
    void loadoutPayloadsMoveSlotsStrikesAndMainArt() {
        // A new x keeps this player apart from the earlier tests'.
        ServerPlayer p = fighter(-200);
        MartialService.learn(p, MartialArts.art(MartialArts.AZURE_CLOUD_SWORD));
        MartialService.learn(p, MartialArts.art(MartialArts.LONG_FIST));
        ResourceLocation step = MartialArts.CLOUD_STEP_SLASH.id();

        // Cloud Step Slash already sits on the bar from learning, so assigning it to slot 5 must
        // move it.
        send(p, new TechniquePayloads.Assign(5, Optional.of(step)));
        assertEquals(Optional.of(step), MartialService.data(p).slot(5));
        // It appears on the bar once, so the old slot was cleared, not copied.
        assertEquals(1, MartialService.data(p).bar().stream().filter(s -> s.equals(Optional.of(step))).count());
        // Unknown and secret techniques take no slot; an empty technique clears one.
        send(p, new TechniquePayloads.Assign(6, Optional.of(MartialArts.RAPID_FISTS.id())));
        send(p, new TechniquePayloads.Assign(6, Optional.of(MartialArts.SWALLOW_RETURNS.id())));
        assertEquals(Optional.empty(), MartialService.data(p).slot(6));
        send(p, new TechniquePayloads.Assign(5, Optional.empty()));
        assertEquals(Optional.empty(), MartialService.data(p).slot(5));

        // Strikes: the last slot takes only a chain ender; placing a strike elsewhere swaps.
        MartialArts.Passive stance = MartialArts.FLOWING_CLOUD_STANCE;
        // Drifting Cut is not a chain ender, so the strikes stay at the stance defaults.
        send(p, new TechniquePayloads.SetStrike(3, MartialArts.DRIFTING_CUT.id()));
        assertEquals(stance.defaults(), MartialService.data(p).strikes(stance));
        // A swap that would push an opener into the last slot is refused whole.
        send(p, new TechniquePayloads.SetStrike(0, MartialArts.FALLING_RAIN.id()));
        assertEquals(stance.defaults(), MartialService.data(p).strikes(stance));
        send(p, new TechniquePayloads.SetStrike(0, MartialArts.PIERCING_MIST.id()));
        assertEquals(List.of(MartialArts.PIERCING_MIST.id(), MartialArts.RETURNING_CUT.id(),
                MartialArts.DRIFTING_CUT.id(), MartialArts.FALLING_RAIN.id()), MartialService.data(p).strikes(stance));

        // Main art: only a known one; switching resets the strikes.
        send(p, new TechniquePayloads.SetMainArt(MartialArts.THUNDER_SABER));
        assertEquals(Optional.of(MartialArts.AZURE_CLOUD_SWORD), MartialService.data(p).mainArt());
        send(p, new TechniquePayloads.SetMainArt(MartialArts.LONG_FIST));
        assertEquals(Optional.of(MartialArts.LONG_FIST), MartialService.data(p).mainArt());
        // After switching to Long Fist, the strike list reads empty.
        assertEquals(List.of(), MartialService.data(p).strikes());
    }

    // ---- cooldowns -----------------------------------------------------------------------------

    @Test // MA-07
    void cooldownsReachTheClientBarAndShrinkButNeverGrow() {
        // The integrated client belongs to the launcher's own player.
        ServerPlayer host = Boot.launcher().player;
        // Cooldowns are cleared before the host's data is saved, so leftovers from other tests do
        // not skew the numbers.
        MartialService.resetCooldowns(host);
        MartialData kept = MartialService.data(host);
        // The host's combat mode is kept so the finally block can put it back.
        boolean combat = CombatService.isInCombatMode(host);
        try {
            MartialService.setForTests(host, MartialData.EMPTY.learn(MartialArts.art(MartialArts.LONG_FIST)));
            CombatService.setCombatMode(host, true);
            QiService.refillQi(host);
            host.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            ResourceLocation punch = MartialArts.TIGER_STEP_PUNCH.id();
            // The cast goes through the client's real send path to the in-process server, not
            // through the send helper.
            PacketDistributor.sendToServer(new TechniquePayloads.Cast(0));
            // Tiger Step Punch has a 100-tick cooldown, already fully on the server after the
            // send.
            assertEquals(100, MartialService.cooldownLeft(host, punch));
            // The client bar is allowed one tick of slack against the server value.
            assertEquals(100, CombatBarClient.cooldownLeft(punch), 1);

            // Reducing by 40 takes 100 down to 60 on both sides.
            MartialService.reduceCooldown(host, MartialArts.TIGER_STEP_PUNCH, 40);
            assertEquals(60, MartialService.cooldownLeft(host, punch));
            assertEquals(60, CombatBarClient.cooldownLeft(punch), 1);
            // Asking to reduce to 90 while only 60 are left leaves 60.
            MartialService.reduceCooldownTo(host, MartialArts.TIGER_STEP_PUNCH, 90);
            assertEquals(60, MartialService.cooldownLeft(host, punch), "never lengthened");
            // Reducing to 10 from 60 sets it to 10.
            MartialService.reduceCooldownTo(host, MartialArts.TIGER_STEP_PUNCH, 10);
            assertEquals(10, MartialService.cooldownLeft(host, punch));

            // Holding a cooldown makes it read as more than a million ticks.
            MartialService.holdCooldown(host, MartialArts.TIGER_STEP_PUNCH);
            assertTrue(MartialService.cooldownLeft(host, punch) > 1_000_000);
            MartialService.resetCooldowns(host);
            assertEquals(0, MartialService.cooldownLeft(host, punch));
            // After a reset, the client bar reads exactly 0, with no slack.
            assertEquals(0, CombatBarClient.cooldownLeft(punch));
        } finally {
            // The reset runs again in finally so a held cooldown does not stay with the host.
            MartialService.resetCooldowns(host);
            MartialService.setForTests(host, kept);
            CombatService.setCombatMode(host, combat);
        }
    }

    // ---- quests and mastery --------------------------------------------------------------------

    @Test // MA-08
    void questStepsCountInOrderAndTheLastUnlocksItsTechnique() {
        // A new x keeps this player apart from the earlier tests'.
        ServerPlayer p = fighter(-180);
        MartialService.learn(p, MartialArts.art(MartialArts.LONG_FIST));
        // The second step does not move before the first is met.
        MartialProgress.count(p, MartialArts.FIRST_STEPS_TIGER_HITS, 5);
        assertEquals(0, MartialService.data(p).progress(MartialArts.FIRST_STEPS_TIGER_HITS));
        // Twenty-nine punches print the step's key while the step is still short of its goal.
        String out = said(() -> MartialProgress.count(p, MartialArts.FIRST_STEPS_PUNCHES, 29));
        assertTrue(out.contains("quest.peldevex.step.first_steps.punches"), out);
        // Five more would make 34, but the count stops at the goal of 30.
        MartialProgress.count(p, MartialArts.FIRST_STEPS_PUNCHES, 5);
        assertEquals(30, MartialService.data(p).progress(MartialArts.FIRST_STEPS_PUNCHES), "capped at the goal");
        // The next quest's key does not count while this one is open.
        MartialProgress.count(p, MartialArts.UNBROKEN_FLURRY_FULL, 1);
        assertEquals(0, MartialService.data(p).progress(MartialArts.UNBROKEN_FLURRY_FULL));
        // Five tiger hits finish the last step, which completes the quest.
        out = said(() -> MartialProgress.count(p, MartialArts.FIRST_STEPS_TIGER_HITS, 5));
        assertTrue(out.contains("quest.peldevex.complete"), out);
        MartialData data = MartialService.data(p);
        assertTrue(data.hasTechnique(MartialArts.RAPID_FISTS.id()));
        // The unlocked Rapid Fists takes slot 1, next to Tiger Step Punch in slot 0.
        assertEquals(Optional.of(MartialArts.RAPID_FISTS.id()), data.slot(1));
        // With the first quest done, the next quest's key now counts.
        MartialProgress.count(p, MartialArts.UNBROKEN_FLURRY_FULL, 1);
        assertEquals(1, MartialService.data(p).progress(MartialArts.UNBROKEN_FLURRY_FULL));
    }

    @Test // MA-09, MA-12, MA-14
    void strikesAndTechniquesEarnMasteryAndEvolutionsAreAnnouncedOnce() {
        // A new x keeps this player apart from the earlier tests'.
        ServerPlayer p = fighter(-160);
        MartialService.learn(p, MartialArts.art(MartialArts.LONG_FIST));
        MartialArts.Art art = MartialArts.art(MartialArts.LONG_FIST);
        // Plain fist strikes landed on a foe: qi, the punches quest, and every eighth a form point.
        Zombie z = zombieAt(p, -158.5);
        // Full health makes the strike's damage show as lost health.
        z.setHealth(z.getMaxHealth());
        // Taking 50 qi leaves room to see the qi a landed strike gives.
        QiService.removeQi(p, 50);
        double qi = QiService.getQi(p);
        // A plain fist animation, played out over 20 ticks, stands in for a real strike.
        EpicFightBridge.patch(p).playAnimationSynchronized(Animations.FIST_AUTO1, 0.0F);
        Boot.tick(20);
        assertTrue(z.getHealth() < z.getMaxHealth(), "the strike lands");
        assertEquals(1, MartialService.data(p).progress(MartialArts.FIRST_STEPS_PUNCHES));
        assertTrue(QiService.getQi(p) > qi + 0.5, "a landed strike gives qi");
        // The landed strike also counts one stance hit toward a form point.
        assertEquals(1, MartialService.data(p).progress(MartialArts.STANCE_HITS));
        // Seven more landed strikes make eight stance hits, which gives the form technique one
        // mastery point and sets the counter back to 0.
        for (int i = 0; i < 7; i++) {
            MartialProgress.strikeLanded(p, art);
        }
        assertEquals(1, MartialService.data(p).mastery(MartialArts.STEADY_BREATH.id()));
        assertEquals(0, MartialService.data(p).progress(MartialArts.STANCE_HITS));

        // Style mastery = (form + tiger + 0 + 0) / 4 (the secret Inch Force is outside): 30 at 119.
        MartialService.setMastery(p, MartialArts.STEADY_BREATH.id(), 100);
        MartialService.setMastery(p, MartialArts.TIGER_STEP_PUNCH.id(), 18);
        assertFalse(MartialService.data(p).evolved(art, MartialArts.TIGER_STEP_PUNCH.id()));
        String out = said(() -> MartialProgress.addMastery(p, art, MartialArts.TIGER_STEP_PUNCH.id(), 2));
        assertTrue(out.contains("evolution.peldevex.reached"), out);
        assertTrue(MartialService.data(p).evolved(art, MartialArts.TIGER_STEP_PUNCH.id()));
        // A further point does not announce the same evolution again.
        out = said(() -> MartialProgress.addMastery(p, art, MartialArts.TIGER_STEP_PUNCH.id(), 1));
        assertFalse(out.contains("evolution.peldevex.reached"), out);
    }

    // ---- power -------------------------------------------------------------------------------

    @Test // MA-11, MA-13, MA-19
    void techniqueAndFistPowerScaleTheDamage() {
        // The qi factor is 1.0 at 80 qi-max and 1.24 at 400.
        assertEquals(1.0, TechniquePower.qiFactor(80), 1e-9);
        assertEquals(1.24, TechniquePower.qiFactor(400), 1e-9);
        // The fist factor at level 1 is 4.0 with the flag set and 1.0 without it.
        assertEquals(4.0, TechniquePower.fistFactor(1, true), 1e-9);
        assertEquals(1.0, TechniquePower.fistFactor(1, false), 1e-9);
        ServerPlayer p = fighter(-140);
        MartialService.learn(p, MartialArts.art(MartialArts.LONG_FIST));
        // The base attack value is read so the Long Fist factor can be checked as the ratio of
        // attack plus the training bonus to attack.
        double attack = p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        assertEquals((attack + TechniquePower.FIST_TRAINING) / attack,
                TechniquePower.factor(p, MartialArts.LONG_FIST), 1e-9);
        // A sword art gets no fist scaling, so its factor stays 1.0.
        assertEquals(1.0, TechniquePower.factor(p, MartialArts.AZURE_CLOUD_SWORD), 1e-9);
        // With an empty hand, the Long Fist boost applies.
        assertEquals(Optional.of(FistPower.BOOSTS.get(MartialArts.LONG_FIST)), FistPower.boost(p));

        // A bare-fisted strike hits harder for a Long Fist disciple than for someone with no art.
        Zombie a = zombieAt(p, -138.5);
        EpicFightBridge.patch(p).playAnimationSynchronized(Animations.FIST_AUTO1, 0.0F);
        // A second fighter with no art, 20 blocks away, strikes the same way as a baseline.
        ServerPlayer plain = fighter(-120);
        Zombie b = zombieAt(plain, -118.5);
        EpicFightBridge.patch(plain).playAnimationSynchronized(Animations.FIST_AUTO1, 0.0F);
        Boot.tick(20);
        float trained = a.getMaxHealth() - a.getHealth();
        float untrained = b.getMaxHealth() - b.getHealth();
        assertTrue(untrained > 0);
        // Trained damage equals untrained damage plus 2, times 1.15; for example, an untrained hit
        // of 3 gives (3 + 2) × 1.15 = 5.75, within 0.05.
        assertEquals((untrained + 2.0F) * 1.15F, trained, 0.05F);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MurimItems.LONG_FIST_SCROLL.get()));
        // Holding any item, even a scroll, cancels the boost.
        assertTrue(FistPower.boost(p).isEmpty(), "anything held cancels the boost");
    }

    // ---- guard, falls, upkeep ------------------------------------------------------------------

    @Test // MA-16
    void guardBreakLastsFortyTicks() {
        // A new x keeps this player apart from the earlier tests'.
        ServerPlayer p = fighter(-100);
        Zombie z = zombieAt(p, -98);
        MartialCombat.breakGuard(z);
        assertTrue(MartialCombat.guardBroken(z));
        // After 39 ticks the guard is still broken; the 40th tick ends it.
        Boot.tick(39);
        assertTrue(MartialCombat.guardBroken(z));
        Boot.tick(1);
        assertFalse(MartialCombat.guardBroken(z));
    }

    @Test // MA-17, MA-18
    void noFallWindowCancelsFallDamageAndLogoutForgetsCombatState() {
        ServerPlayer p = fighter(-80);
        // The no-fall window opens for 20 ticks.
        MartialCombat.noFallFor(p, 20);
        float health = p.getHealth();
        // A 12-block fall with a multiplier of 1 does no damage inside the window.
        p.causeFallDamage(12, 1, p.damageSources().fall());
        assertEquals(health, p.getHealth());
        // Twenty-one ticks put the second fall after the window has closed.
        Boot.tick(21);
        p.causeFallDamage(12, 1, p.damageSources().fall());
        assertTrue(p.getHealth() < health, "the window closes");

        MartialService.learn(p, MartialArts.art(MartialArts.LONG_FIST));
        // The cast starts a cooldown so the logout can be seen to clear it.
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, 0));
        assertTrue(MartialService.cooldownLeft(p, MartialArts.TIGER_STEP_PUNCH.id()) > 0);
        // Posting the logout event clears the cooldowns but leaves the saved martial data.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        assertEquals(0, MartialService.cooldownLeft(p, MartialArts.TIGER_STEP_PUNCH.id()));
        assertTrue(MartialService.data(p).knowsArt(MartialArts.LONG_FIST), "the data itself stays");
    }

    // ---- the library bell ----------------------------------------------------------------------

    @Test // MA-20
    void libraryBellCountsOnlyNearTheSanctuary() {
        // A new x keeps this player apart from the earlier tests'.
        ServerPlayer p = fighter(-60);
        MartialService.learn(p, MartialArts.art(MartialArts.AZURE_CLOUD_SWORD));
        // The bell is the second quest's first step: the first quest must be done.
        MartialService.unlock(p, MartialArts.THOUSAND_DRIZZLE);
        ServerLevel level = p.serverLevel();
        // The current placement is read first so the finally block can restore it.
        SanctuaryPlacement placement = SanctuaryPlacement.get(level);
        BlockPos centre = placement.centre();
        BlockPos foot = placement.foot();
        int top = placement.top();
        BlockPos bell = new BlockPos(X0 - 60, 65, 8);
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(bell, Blocks.BELL.defaultBlockState(), 3);
        try {
            // A sanctuary recorded 2000 blocks east is too far for the bell to count.
            placement.record(bell.east(2000), bell.east(2000), 80);
            ring(p, bell);
            assertEquals(0, MartialService.data(p).progress(MartialArts.SEA_OF_CLOUDS_BELL), "far from the sanctuary");
            // A sanctuary 40 blocks east is near enough for one ring to count.
            placement.record(bell.east(40), bell.east(40), 80);
            ring(p, bell);
            assertEquals(1, MartialService.data(p).progress(MartialArts.SEA_OF_CLOUDS_BELL));
        } finally {
            // With no sanctuary recorded before the test, the placement is cleared, not restored.
            if (centre == null) {
                placement.clear();
            } else {
                placement.record(centre, foot, top);
            }
            // The bell is removed so the spot is left as it was.
            level.setBlock(bell, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /**
     * Posts a right-click on the bell's top face at its centre, with the main hand, as a player's
     * click would.
     */
    private static void ring(ServerPlayer p, BlockPos bell) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, bell,
                new BlockHitResult(Vec3.atCenterOf(bell), Direction.UP, bell, false)));
    }
}
