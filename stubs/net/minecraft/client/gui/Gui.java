// Stand-in for Minecraft's Gui (the HUD): overlay messages, titles and chat are printed to stdout, one line each.
package net.minecraft.client.gui;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    private Component overlayMessage;
    private Component title;
    private Component subtitle;
    private List<RegisterGuiLayersEvent.Layer> layers = List.of();
    private final BossHealthOverlay bossOverlay;
    /** HUD layers a listener hid in the last frame. */
    private final java.util.Set<net.minecraft.resources.ResourceLocation> hidden = new java.util.HashSet<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
        this.bossOverlay = new BossHealthOverlay(minecraft);
    }

    /** The text of a component as the stand-in prints it (its translation key and arguments as they are). */
    public static String text(Component component) {
        return component == null ? "" : component.getString();
    }

    /** Prints one line of what the local player sees, e.g. {@code [actionbar Dev] text}. */
    public static void print(Minecraft minecraft, String kind, String text) {
        String who = minecraft.player != null ? " " + minecraft.player.getGameProfile().getName() : "";
        System.out.println("[" + kind + who + "] " + text);
    }

    /** The HUD layers, bottom first (the launcher sets them from the GUI layer registration). */
    public void setLayers(List<RegisterGuiLayersEvent.Layer> layers) {
        this.layers = List.copyOf(layers);
    }

    /**
     * Runs the HUD: RenderGuiEvent.Pre, each layer between RenderGuiLayerEvent.Pre and Post (a
     * cancelled Pre skips the layer), RenderGuiEvent.Post. Nothing is drawn.
     */
    public void render(GuiGraphics g, DeltaTracker delta) {
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g, delta)).isCanceled()) return;
        for (RegisterGuiLayersEvent.Layer layer : layers) {
            if (minecraft.options.hideGui) break;
            // A layer a listener hides, or shows again, is printed when that changes.
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(g, delta, layer.id())).isCanceled()) {
                if (hidden.add(layer.id())) print(minecraft, "hud", "hide " + layer.id());
                continue;
            }
            if (hidden.remove(layer.id())) print(minecraft, "hud", "show " + layer.id());
            layer.layer().render(g, delta);
            if (layer.id().equals(VanillaGuiLayers.BOSS_OVERLAY)) bossOverlay.render(g, delta);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(g, delta, layer.id()));
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, delta));
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public void setOverlayMessage(Component message, boolean animate) {
        this.overlayMessage = message;
        print(minecraft, "actionbar", text(message));
    }

    public void setTitle(Component title) {
        this.title = title;
        print(minecraft, "title", text(title));
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
        print(minecraft, "subtitle", text(subtitle));
    }

    public void clear() {
        title = null;
        subtitle = null;
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }

    public Component getTitle() {
        return title;
    }

    public Component getSubtitle() {
        return subtitle;
    }
}
