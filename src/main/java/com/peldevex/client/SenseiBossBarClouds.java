/*
 * Draws pixel-art clouds on the Azure Sensei's boss bar. For each boss-bar overlay event,
 * onBossBar checks the bar's name with isSensei and returns early for any other boss. It then
 * calls draw four times: two end clouds straddling the bar's ends and two puffs above it, with the
 * right-hand copies mirrored. draw walks a sprite's string rows and fills one pixel for each
 * coloured character.
 */
package com.peldevex.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

/**
 * Draws pixel clouds on the Azure Sensei's boss bar: a cloud at each end of
 * the bar and a small puff above each side.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class SenseiBossBarClouds {

    /**
     * isSensei matches only a translatable name with exactly this key, so a literal or renamed
     * title gets no clouds.
     */
    static final String NAME_KEY = "entity.peldevex.azure_sensei";
    private static final int BAR_WIDTH = 182;

    /**
     * draw takes the width from the first row, so every row must be as long; 'O', 'W' and 'L' pick
     * outline, white and shade, and any other character stays transparent.
     */
    static final String[] END_CLOUD = {
        ".......OOOO.........",
        ".....OOWWWWO..OOO...",
        "....OWWWWWWWOOWWWO..",
        "..OOWWWWWWWWWWWWWWO.",
        ".OWWWWWWWWWWWWWWWWWO",
        "OWWWWWWWWWWWWWWWWWLO",
        "OWLLWWWWWWWWWWWLLLLO",
        ".OOLLLLLLLLLLLLLLOO.",
        "...OOOOOOOOOOOOOO...",
    };

    static final String[] PUFF = {
        "...OOO....",
        "..OWWWOOO.",
        ".OWWWWWWWO",
        "OWWWWWWWLO",
        ".OOLLLLOO.",
        "..OOOOOO..",
    };

    private static final int OUTLINE = 0xFF1F5FAF;
    private static final int WHITE = 0xFFF4F8FF;
    private static final int SHADE = 0xFFA9CDF2;

    private SenseiBossBarClouds() {}

    static boolean isSensei(LerpingBossEvent bar) {
        return bar.getName().getContents() instanceof TranslatableContents t
                && NAME_KEY.equals(t.getKey());
    }

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        if (!isSensei(event.getBossEvent())) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int x = event.getX();
        int y = event.getY();
        // A cloud over each end of the bar, the right one mirrored.
        draw(g, END_CLOUD, x - END_CLOUD[0].length() + 6, y - 2, false);
        // The right cloud starts 6 pixels inside the bar's end (x + 176) and spans 20, mirroring
        // the left one, which starts at x - 20 + 6 = x - 14.
        draw(g, END_CLOUD, x + BAR_WIDTH - 6, y - 2, true);
        // Two small puffs ride above the bar.
        draw(g, PUFF, x + 22, y - 10, false);
        // The right puff ends 22 pixels in from the bar's right end: x + 182 - 22 - 10 = x + 150.
        draw(g, PUFF, x + BAR_WIDTH - 22 - PUFF[0].length(), y - 10, true);
    }

    private static void draw(GuiGraphics g, String[] sprite, int x, int y, boolean mirrored) {
        int w = sprite[0].length();
        for (int row = 0; row < sprite.length; row++) {
            for (int col = 0; col < w; col++) {
                // A mirrored row is read from its end, so column 0 takes the last character.
                char c = sprite[row].charAt(mirrored ? w - 1 - col : col);
                int colour = switch (c) {
                    case 'O' -> OUTLINE;
                    case 'W' -> WHITE;
                    case 'L' -> SHADE;
                    default -> 0;
                };
                // Zero marks transparent cells, which is why none of the three colours may be 0.
                if (colour != 0) {
                    g.fill(x + col, y + row, x + col + 1, y + row + 1, colour);
                }
            }
        }
    }
}
