// Stand-in for Minecraft's BossHealthOverlay: the client's boss bars; rendering posts each bar's layout event and draws its name (nothing else drawn).
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.BossEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;

public class BossHealthOverlay {
    private final Minecraft minecraft;
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Shows a server boss bar, or takes over its current name, progress, colour and style. */
    public void update(BossEvent source) {
        LerpingBossEvent bar = events.computeIfAbsent(source.getId(), id -> new LerpingBossEvent(id, source.getName(),
                source.getProgress(), source.getColor(), source.getOverlay()));
        bar.setName(source.getName());
        bar.setProgress(source.getProgress());
        bar.setColor(source.getColor());
        bar.setOverlay(source.getOverlay());
    }

    public void remove(UUID id) {
        events.remove(id);
    }

    public Collection<LerpingBossEvent> events() {
        return events.values();
    }

    /** Lays the bars out from the top centre down to a third of the screen, each between its event. */
    public void render(GuiGraphics g, DeltaTracker delta) {
        int x = g.guiWidth() / 2 - 91;
        int y = 12;
        for (LerpingBossEvent bar : events.values()) {
            CustomizeGuiOverlayEvent.BossEventProgress event = NeoForge.EVENT_BUS.post(
                    new CustomizeGuiOverlayEvent.BossEventProgress(g, delta.getGameTimeDeltaPartialTick(false), bar, x, y,
                            10 + minecraft.font.lineHeight));
            if (!event.isCanceled()) {
                // The bar's name, centred above it.
                g.drawString(minecraft.font, bar.getName(), g.guiWidth() / 2 - minecraft.font.width(bar.getName()) / 2, y - 9, 0xFFFFFF);
            }
            y += event.getIncrement();
            if (y >= g.guiHeight() / 3) break;
        }
    }
}
