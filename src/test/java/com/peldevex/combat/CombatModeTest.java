/*
 * Follows combat mode from the client key through the server flag, the change event and the sync
 * back to the client, plus the reset on login, logout and respawn and the gate it puts on casting
 * techniques. One listener, added once for the class, records every CombatModeChangedEvent as
 * "uuid=enabled" in CHANGES, and changesOf picks out one player's values in order. Since players
 * from every test share that list, each test either uses a fresh player or counts the entries seen
 * before it acts.
 */
package com.peldevex.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.api.PeldevexApi;
import com.peldevex.api.combat.CombatModeChangedEvent;
import com.peldevex.client.PeldevexKeyMappings;
import com.peldevex.network.CombatModeTogglePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Combat mode: the toggle from the client, its event, its reset and the client's query. */
class CombatModeTest {

    /** The client as a player would have it: no screen open, standing on foot, nothing carried. */
    @BeforeEach
    void hostFree() {
        Boot.hostFree();
    }
    /** Changes posted on the game bus: who, and on or off. */
    private static final List<String> CHANGES = new ArrayList<>();

    @BeforeAll
    static void listen() {
        Boot.launcher();
        // The listener records changes from all players in all tests; access is synchronized
        // because the same list is read back by changesOf.
        NeoForge.EVENT_BUS.addListener((CombatModeChangedEvent e) -> {
            synchronized (CHANGES) {
                CHANGES.add(e.getEntity().getUUID() + "=" + e.enabled());
            }
        });
    }

    private static List<String> changesOf(UUID id) {
        synchronized (CHANGES) {
            // Keeps only this player's entries and strips the UUID prefix, so "uuid=true" becomes
            // "true".
            return CHANGES.stream().filter(c -> c.startsWith(id.toString())).map(c -> c.substring(c.indexOf('=') + 1)).toList();
        }
    }

    @Test // QI-07, QI-09: V on the client flips the flag on the server, posts the change and syncs it back
    void theCombatKeyFlipsTheModeAndTheClientSeesIt() {
        ServerPlayer host = Boot.launcher().player;
        // Starting from off, the count of changes already recorded marks where this test's own
        // changes begin for the check at the end.
        CombatService.setCombatMode(host, false);
        Boot.tick(1);
        int seen = changesOf(host.getUUID()).size();
        // The simulated key press is handled on the next tick; a further tick is needed before the
        // client's copy of the flag shows the change.
        KeyMapping.click(PeldevexKeyMappings.COMBAT_MODE.getKey());
        Boot.tick(1);
        assertTrue(CombatService.isInCombatMode(host));
        Boot.tick(1);
        assertTrue(PeldevexApi.combat().isInCombatMode(Minecraft.getInstance().player));
        // The second toggle goes straight out as a payload, and the server flag is read at once
        // with no tick in between.
        PacketDistributor.sendToServer(CombatModeTogglePayload.INSTANCE);
        assertFalse(CombatService.isInCombatMode(host));
        Boot.tick(1);
        assertFalse(PeldevexApi.combat().isInCombatMode(Minecraft.getInstance().player));
        List<String> changes = changesOf(host.getUUID());
        assertEquals(List.of("true", "false"), changes.subList(seen, changes.size()));
    }

    @Test // QI-07: techniques are cast only in combat mode
    void castsAreGatedByCombatMode() {
        ServerPlayer p = Boot.player();
        p.teleportTo(900.5, 65, 630.5);
        com.peldevex.martial.MartialService.unlock(p, com.peldevex.martial.MartialArts.CLOUD_STEP_SLASH);
        com.peldevex.martial.MartialService.assign(p, 0, com.peldevex.martial.MartialArts.CLOUD_STEP_SLASH.id());
        // Without combat mode the cast is refused as NOT_IN_COMBAT; once it is on, any other
        // result passes, since the cast may still fail for other reasons.
        assertEquals(com.peldevex.martial.MartialService.CastResult.NOT_IN_COMBAT,
                com.peldevex.martial.MartialService.castSlot(p, 0));
        CombatService.setCombatMode(p, true);
        assertTrue(com.peldevex.martial.MartialService.castSlot(p, 0)
                != com.peldevex.martial.MartialService.CastResult.NOT_IN_COMBAT);
    }

    @Test // QI-07: setting the mode it already has posts nothing
    void noChangeNoEvent() {
        ServerPlayer p = Boot.player();
        // Switching off a fresh player records nothing, and the repeated on records nothing
        // either, so exactly one "true" is expected.
        CombatService.setCombatMode(p, false);
        CombatService.setCombatMode(p, true);
        CombatService.setCombatMode(p, true);
        assertEquals(List.of("true"), changesOf(p.getUUID()));
    }

    @Test // QI-08
    void loginLogoutAndRespawnLeaveCombatMode() {
        ServerPlayer p = Boot.player();
        CombatService.setCombatMode(p, true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        assertFalse(CombatService.isInCombatMode(p));
        CombatService.setCombatMode(p, true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertFalse(CombatService.isInCombatMode(p));

        CombatService.setCombatMode(p, true);
        // A new player object built from the same profile plays the respawned body; its flag is
        // set to on after the copy so the Clone handler has to clear it.
        ServerPlayer body = new ServerPlayer(p.server, p.serverLevel(), p.getGameProfile());
        p.copyAttachmentsOnDeath(body);
        body.setData(CombatAttachments.COMBAT_MODE, true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(body, p, true));
        assertFalse(CombatService.isInCombatMode(p));
        assertFalse(CombatService.isInCombatMode(body));
        // The reset itself posts a change, so the last value recorded for this player is "false".
        assertEquals("false", changesOf(p.getUUID()).getLast());
    }
}
