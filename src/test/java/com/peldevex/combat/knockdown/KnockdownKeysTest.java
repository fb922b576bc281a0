package com.peldevex.combat.knockdown;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.client.PeldevexKeyMappings;
import com.peldevex.combat.CombatService;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The knockdown keys on the client: V carries or releases, B executes the downed player in sight. */
class KnockdownKeysTest {

    /** The client as a player would have it: no screen open, standing on foot, nothing carried. */
    @BeforeEach
    void hostFree() {
        Boot.hostFree();
    }

    /** This class's own stone floor, away from the shared grass pad. */
    @BeforeAll
    static void ground() {
        Boot.stoneFloor(1095, 1105, 595, 605);
    }

    /** The host at the spawn facing south (+z), a player downed 2 blocks ahead of him. */
    private static ServerPlayer downedAhead(StandInLauncher launcher) {
        ServerPlayer host = launcher.player;
        host.teleportTo(1100.5, 65, 600.5);
        host.setYRot(0.0F);
        host.setXRot(0.0F);
        ServerPlayer victim = Boot.player();
        victim.teleportTo(1100.5, 65, 602.5);
        KnockdownService.knockDownFor(victim, 400);
        Boot.tick(2);
        return victim;
    }

    @AfterEach
    void hostBackToTheSpawn() {
        Boot.launcher().player.teleportTo(0.5, 65, 0.5);
    }

    private static void press(KeyMapping key) {
        KeyMapping.click(key.getKey());
        Boot.tick(1);
    }

    @Test // CMB-06: V by a downed player in sight carries him instead of toggling combat mode; V again sets him down
    void theCombatKeyCarriesAndReleasesTheDownedPlayerInSight() {
        StandInLauncher launcher = Boot.launcher();
        ServerPlayer host = launcher.player;
        CombatService.setCombatMode(host, false);
        ServerPlayer victim = downedAhead(launcher);
        try {
            press(PeldevexKeyMappings.COMBAT_MODE);
            assertSame(host, victim.getVehicle());
            assertFalse(CombatService.isInCombatMode(host));
            press(PeldevexKeyMappings.COMBAT_MODE);
            assertNull(victim.getVehicle());
            assertFalse(CombatService.isInCombatMode(host));
        } finally {
            KnockdownService.recover(victim);
        }
    }

    @Test // CMB-07: B by a downed player in sight starts the execution; one behind the player is not picked
    void theExecuteKeyStartsAnExecutionOfTheDownedPlayerInSight() {
        StandInLauncher launcher = Boot.launcher();
        ServerPlayer victim = downedAhead(launcher);
        launcher.player.setYRot(180.0F);
        Boot.tick(1);
        press(PeldevexKeyMappings.EXECUTE);
        assertFalse(KnockdownService.isExecuting(launcher.player));
        launcher.player.setYRot(0.0F);
        Boot.tick(1);
        press(PeldevexKeyMappings.EXECUTE);
        assertTrue(KnockdownService.isExecuting(launcher.player));
        assertTrue(KnockdownService.isBeingExecuted(victim));
        assertTrue(com.peldevex.client.FinishCinematic.active(), "the finish cinematic plays on the executor's client");
        Boot.tick(KnockdownService.FINISH_HIT_TICK + 1);
        assertTrue(victim.isDeadOrDying());
    }
}
