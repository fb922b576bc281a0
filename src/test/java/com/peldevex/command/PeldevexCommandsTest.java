/*
 * Runs the /peldevex operator commands through the launcher's dispatcher as its player, then
 * checks each effect on the player, on a nearby bandit or on the level's protected regions.
 * launcher.command returns 1 when a command succeeds and 0 when it fails. Each test asserts that
 * result before it reads the state the command should have changed. The first test runs on its own
 * floor and returns the player to 0.5, 65, 0.5 afterwards. The second feeds bad arguments and
 * expects each to fail with nothing changed.
 */
package com.peldevex.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.martial.MartialArts;
import com.peldevex.martial.MartialService;
import com.peldevex.martial.SevenStarsSword;
import com.peldevex.mob.MurimEntities;
import com.peldevex.world.SpawnProtection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The operator commands, run as the player through the dispatcher. */
class PeldevexCommandsTest {

    /** This class's own stone floor, away from the shared grass pad. */
    @BeforeAll
    static void ground() {
        Boot.stoneFloor(990, 1010, 590, 610);
    }

    @Test // CORE-05
    void theOperatorCommandsActOnThePlayerWhoRunsThem() {
        StandInLauncher launcher = Boot.launcher();
        ServerPlayer host = launcher.player;
        host.teleportTo(1000.5, 65, 600.5);
        // The bandit stands 2 blocks east of the player so the stars command has a living being
        // nearby. Once the bandit is discarded, the same command fails.
        Mob target = MurimEntities.MOUNTAIN_BANDIT.get().create(host.level());
        target.moveTo(host.getX() + 2, host.getY(), host.getZ(), 0, 0);
        host.level().addFreshEntity(target);
        try {
            // The three martial commands share one technique, and each one's effect is read from
            // the player's martial data before the next runs.
            assertEquals(1, launcher.command("/peldevex martial unlock cloud_step_slash"));
            assertTrue(MartialService.data(host).hasTechnique(MartialArts.CLOUD_STEP_SLASH.id()));
            assertEquals(1, launcher.command("/peldevex martial mastery cloud_step_slash 40"));
            assertEquals(40, MartialService.data(host).mastery(MartialArts.CLOUD_STEP_SLASH.id()));
            assertEquals(1, launcher.command("/peldevex martial forget cloud_step_slash"));
            assertFalse(MartialService.data(host).hasTechnique(MartialArts.CLOUD_STEP_SLASH.id()));

            assertEquals(1, launcher.command("/peldevex protect yard 3"));
            // Only the point 3 blocks east and 3 north of the player is checked, a corner that the
            // radius of 3 covers.
            assertTrue(SpawnProtection.get(host.serverLevel()).contains(host.blockPosition().offset(3, 0, -3)));
            assertEquals(1, launcher.command("/peldevex regions"));
            assertEquals(1, launcher.command("/peldevex unprotect yard"));
            assertFalse(SpawnProtection.get(host.serverLevel()).regions().containsKey("yard"));

            assertEquals(1, launcher.command("/peldevex stars 3"));
            assertEquals(3, SevenStarsSword.stars(host, target));
            assertEquals(1, launcher.command("/peldevex shattered"));

            assertEquals(1, launcher.command("/peldevex knockdown 3"));
            assertTrue(KnockdownService.isDowned(host));
            // The downed state from knockdown 3 has cleared once these four ticks pass.
            Boot.tick(4);
            assertFalse(KnockdownService.isDowned(host));
            target.discard();
            assertEquals(0, launcher.command("/peldevex stars 2"), "no living being near");
        } finally {
            // Runs even when an assertion fails, so the bandit is gone and the player is back at
            // 0.5, 65, 0.5 for later tests.
            target.discard();
            host.teleportTo(0.5, 65, 0.5);
        }
    }

    @Test // CORE-05: bad arguments and unknown ids fail and change nothing
    void badArgumentsFail() {
        StandInLauncher launcher = Boot.launcher();
        // Each command carries one invalid value: a knockdown of 0, an unknown move id, mastery
        // 101, an unknown art and a protection radius of 300. Every one must return 0.
        assertEquals(0, launcher.command("/peldevex knockdown 0"));
        assertFalse(KnockdownService.isDowned(launcher.player));
        assertEquals(0, launcher.command("/peldevex martial unlock no_such_move"));
        assertEquals(0, launcher.command("/peldevex martial mastery cloud_step_slash 101"));
        assertEquals(0, launcher.command("/peldevex martial forgetart no_such_art"));
        assertEquals(0, launcher.command("/peldevex protect yard 300"));
    }
}
