package com.peldevex;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInLauncher;

/** The mod booted once per test run through the stand-in launcher, with its server started. */
public final class Boot {
    private static int players;

    private Boot() {
    }

    public static StandInLauncher launcher() {
        StandInLauncher launcher = StandInLauncher.boot();
        launcher.startServer();
        if (launcher.player == null) {
            // The host (the integrated client's player) stands on the launcher's pad at the world's origin,
            // where the tests put what its client should see.
            launcher.login("Host").teleportTo(0.5, 65, 0.5);
        }
        return launcher;
    }

    /** A new player logged in at the spawn, for one test. */
    public static ServerPlayer player() {
        return launcher().login("Tester" + ++players);
    }

    public static void tick(int ticks) {
        launcher().tick(ticks);
    }
}
