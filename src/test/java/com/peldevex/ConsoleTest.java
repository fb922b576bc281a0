/*
 * Runs the launcher's main in a separate JVM, feeds it a script of console lines and checks its
 * standard output for the lines printed along the way. start writes every line, closes the input,
 * reads the output to its end and waits for the process; each test then looks for expected
 * fragments. One script covers a manual, meditation, combat mode, the profile screen, a shop, an
 * attack, a boss bar and the map; the other drives sneak and walking into and out of the Raven
 * Halls.
 */
package com.peldevex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/**
 * The start's console lines, typed on the standard input of {@link StandInLauncher#main} as the
 * README's start command runs it. Its own JVM: the end of input logs the player out and stops the
 * server, which the shared test world must not see.
 */
class ConsoleTest {

    @Test
    void consoleLinesDriveThePlayersInput() throws IOException, InterruptedException {
        // The lines are a script played in order: slash lines are game commands, the others press,
        // hold, click or look with the player's input or print the HUD or screen, and tick N lets
        // N game ticks pass so the last input takes effect.
        String out = start("login Second",
                    "/give peldevex:azure_cloud_sword_manual", "use", "tick 1",
                    "hold C", "tick 3", "release C", "tick 2", "press C", "tick 70",
                    "press V", "tick 2", "hud",
                    "press key.peldevex.open_profile", "tick 1", "click 340 40", "screen", "press escape",
                    "/give peldevex:gold_yuanbao 3", "/summon peldevex:golden_dragon_sage ~2 ~ ~", "look -90 20", "use",
                    "tick 60", "press 5", "tick 15", "click 590 260", "press escape",
                    "/summon minecraft:zombie ~ ~ ~2", "look 0 20", "attack", "tick 1",
                    "/summon peldevex:azure_sensei ~ ~ ~8", "tick 2", "hud",
                    "press M", "tick 1", "screen");
        assertTrue(out.contains("art.peldevex.learned[art.peldevex.azure_cloud_sword"), "use: the manual is learned");
        assertTrue(out.contains("[camera Player] view from entity.minecraft.marker"), "C: the meditation camera");
        assertTrue(out.contains("[hud Player] hide minecraft:hotbar"), "V: combat mode's bar replaces the hotbar");
        assertTrue(out.contains("[hud Player] T at"), "hud: the bar shows the learned technique");
        assertTrue(out.contains("[screen Player]   text gui.peldevex.profile.picked[technique.peldevex.cloud_step_slash]"),
                "a click on the profile screen picks the technique");
        assertTrue(out.contains("[screen Player] hide ProfileScreen"), "escape closes it");
        assertTrue(out.contains("[actionbar Player] message.peldevex.sage_shop.sold[art.peldevex.long_fist]"),
                "a click on the sage's scroll buys the first guide");
        assertTrue(out.contains("[hurt Player] entity.minecraft.zombie 19.0/20.0"), "attack: the zombie is hit");
        assertTrue(out.contains("[level Player] minecraft:overworld, sky NORMAL"), "the client enters the overworld");
        assertTrue(out.contains("[hud Player] entity.peldevex.azure_sensei at"), "CLI-11: the boss overlay draws the sensei's bar");
        // (?s) lets .* cross line breaks and \R matches one line break, so the map's label line
        // must be followed directly by the screen's region line.
        assertTrue(out.matches("(?s).*text gui\\.peldevex\\.map\\.you at \\d+,\\d+\\R\\[screen Player]   text region\\.peldevex\\.center at.*"),
                "M: the map's key tells the player's region (CLI-16)");
    }

    // MA-RAVEN-04, RAVEN-03
    @Test
    void theMovementKeysSneakAndWalkThePlayer() throws IOException, InterruptedException {
        // look 0 0 levels the view before W is held, so the 60 ticks of walking head straight
        // ahead toward the door.
        String out = start("/peldevex martial unlock closed_room", "/give peldevex:qi_gathering_pill",
                "hold key.use", "tick 30", "release key.use", "press V", "tick 2",
                "hold left.shift", "tick 1", "press 1", "tick 20", "release left.shift", "look 0 0", "hold W", "tick 60");
        assertTrue(out.contains("[actionbar Player] message.peldevex.raven_halls.home"),
                "left.shift: the sneaking Closed Room takes the player home to the Raven Halls");
        assertTrue(out.matches("(?s).*\\[level Player] peldevex:raven_halls.*\\[level Player] minecraft:overworld.*"),
                "W: the player walks into the hall's door and is back outside");
    }

    /** Runs the start with these lines on its standard input, to their end; returns what it printed. */
    private static String start(String... lines) throws IOException, InterruptedException {
        // The child runs the same java binary and class path as the test, with standard error
        // discarded so only standard output is read and a full error pipe cannot stall the child.
        Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), StandInLauncher.class.getName())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream in = start.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reading to the end of the stream blocks until the child closes its output; the waitFor
        // after it then checks the exit came within two minutes.
        String out = new String(start.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(start.waitFor(2, TimeUnit.MINUTES));
        return out;
    }
}
