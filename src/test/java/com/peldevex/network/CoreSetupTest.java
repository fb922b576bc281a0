/*
 * Checks two things set up at boot. The mod's network payloads must all be registered in the right
 * direction under one protocol version, and the HUD size setting must be written to the client
 * config file. Each test calls Boot.launcher() before reading the registrar or the config
 * container.
 */
package com.peldevex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.client.hud.HudSize;

import java.nio.file.Files;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

/** What the mod sets up at boot besides its content: the network channel and the client config. */
class CoreSetupTest {

    /**
     * Counts the registrations whose id namespace is "peldevex", and asserts that each one has
     * version "40", using the id as the failure message. Payloads from other namespaces are
     * neither counted nor checked. The filter keeps count() from being taken from the source size
     * alone, so peek runs on every matching entry.
     */
    private static long ours(Map<ResourceLocation, PayloadRegistrar.Registration<?>> payloads) {
        return payloads.entrySet().stream()
                .filter(e -> e.getKey().getNamespace().equals("peldevex"))
                .peek(e -> assertEquals("40", e.getValue().version(), e.getKey().toString()))
                .count();
    }

    @Test // CORE-03
    void everyPayloadIsRegisteredUnderVersion40InItsDirection() {
        Boot.launcher();
        // Exact totals, 17 to the server and 30 to the client, fail if a payload is added, dropped
        // or registered in the wrong direction.
        assertEquals(17, ours(PayloadRegistrar.serverbound()));
        assertEquals(30, ours(PayloadRegistrar.clientbound()));
        assertNotNull(PayloadRegistrar.toServer(CombatModeTogglePayload.TYPE.id()));
        assertNotNull(PayloadRegistrar.toServer(KnockdownActionPayload.TYPE.id()));
        assertNotNull(PayloadRegistrar.toClient(FinishCinematicPayload.TYPE.id()));
        assertNotNull(PayloadRegistrar.toClient(DialoguePayloads.Page.TYPE.id()));
    }

    @Test // CORE-02
    void theHudSizeLivesInTheClientConfigFile() throws Exception {
        ModConfig config = Boot.launcher().container.getConfigs().stream()
                .filter(c -> c.getType() == ModConfig.Type.CLIENT).findFirst().orElseThrow();
        assertEquals("peldevex-client.toml", config.getFileName());
        assertTrue(HudSize.SPEC.isLoaded());
        // The current size is saved so the finally block can put it back even if the file
        // assertion fails, which leaves the shared config as it was for other tests.
        HudSize before = HudSize.current();
        try {
            HudSize.set(HudSize.HUGE);
            // Reads the file on disk, so this passes only if set writes the value through to the
            // TOML file.
            assertTrue(Files.readString(config.getFullPath()).contains("hudSize = \"HUGE\""));
        } finally {
            HudSize.set(before);
        }
    }
}
