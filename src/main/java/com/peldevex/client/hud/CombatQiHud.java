package com.peldevex.client.hud;

import com.peldevex.client.CombatBarClient;
import com.peldevex.qi.QiFormat;
import com.peldevex.qi.QiService;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;

/**
 * The qi bar: a thin bar just above the experience bar, with the qi it holds. Hidden while the
 * combat bar is shown, whose dantian already shows the qi.
 */
public final class CombatQiHud {
    /** As wide as the hotbar and the experience bar. */
    private static final int WIDTH = 182;
    private static final int HEIGHT = 3;
    private static final int BACK = 0xB0101820;
    private static final int QI = 0xFF4FA8E8;
    private static final int TEXT = 0xFF8FD3FF;

    private CombatQiHud() {
    }

    public static void renderLayer(GuiGraphics g) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (minecraft.options.hideGui || player == null || player.isSpectator()
                || CombatBarClient.shown(minecraft)) return;
        double max = QiService.getQiMax(player);
        double share = max <= 0 ? 0 : Math.clamp(QiService.getQi(player) / max, 0, 1);
        int x = (g.guiWidth() - WIDTH) / 2;
        // The experience bar's top is 32 up from the bottom; this sits two pixels above it.
        int y = g.guiHeight() - 32 - HEIGHT - 2;
        g.fill(x, y, x + WIDTH, y + HEIGHT, BACK);
        g.fill(x, y, x + (int) Math.round(WIDTH * share), y + HEIGHT, QI);
        String text = QiFormat.format(QiService.getQi(player)) + " / " + QiFormat.format(max);
        g.drawString(minecraft.font, text, x + WIDTH - minecraft.font.width(text), y - 9, TEXT, true);
    }
}
