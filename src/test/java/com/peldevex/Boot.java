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
            // No patrols or sightings spawn at random near the tests' many players to join their fights.
            launcher.server.overworld().getGameRules().getRule(net.minecraft.world.level.GameRules.RULE_DOMOBSPAWNING).set(false, launcher.server);
        }
        return launcher;
    }

    /** A new player logged in at the spawn, for one test. */
    public static ServerPlayer player() {
        return launcher().login("Tester" + ++players);
    }

    /** A stone floor at y 64 over x0..x1, z0..z1 in the overworld: a test class's own ground, away from the shared pad. */
    public static void stoneFloor(int x0, int x1, int z0, int z1) {
        net.minecraft.server.level.ServerLevel level = launcher().server.overworld();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                level.setBlock(new net.minecraft.core.BlockPos(x, 64, z), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 2);
            }
        }
    }

    /** Runs the work and returns what was printed meanwhile (what players would see), still echoing it. */
    public static String printed(Runnable work) {
        java.io.PrintStream old = System.out;
        java.io.ByteArrayOutputStream seen = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
            @Override public void write(int b) {
                seen.write(b);
                old.write(b);
            }
        }, true, java.nio.charset.StandardCharsets.UTF_8));
        try {
            work.run();
        } finally {
            System.setOut(old);
        }
        return seen.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The host's client as a player would have it: no screen open, standing on foot, nothing carried. */
    public static void hostFree() {
        ServerPlayer host = launcher().player;
        net.minecraft.client.Minecraft.getInstance().setScreen(null);
        com.peldevex.cultivation.MeditationService.stop(host, false);
        com.peldevex.combat.knockdown.KnockdownService.recover(host);
        com.peldevex.combat.knockdown.KnockdownService.release(host);
        host.stopRiding();
        tick(1);
    }

    /** The stacks dropped around the spot, taken away. */
    public static java.util.List<net.minecraft.world.item.ItemStack> drops(net.minecraft.server.level.ServerLevel level,
                                                                           net.minecraft.core.BlockPos at) {
        java.util.List<net.minecraft.world.item.ItemStack> out = new java.util.ArrayList<>();
        for (var e : level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(at).inflate(2))) {
            out.add(e.getItem());
            e.discard();
        }
        return out;
    }

    public static void tick(int ticks) {
        launcher().tick(ticks);
    }
}
