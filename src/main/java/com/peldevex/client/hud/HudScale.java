/*
 * Scales the HUD layers at the bottom of the screen, including the combat and qi bars, by the
 * ratio of the HudSize pixel scale to the GUI scale, anchored at the bottom centre. A
 * highest-priority Pre handler pushes a pose transform before each such layer. A lowest-priority
 * Post handler, or a Pre handler that sees the event cancelled, pops it. The static pushed flag
 * pairs each push with a single pop, so transforms never nest. chatMargin applies the same factor
 * to other fixed margins.
 */
package com.peldevex.client.hud;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class HudScale {

    private static final Set<ResourceLocation> BOTTOM = Set.of(
            VanillaGuiLayers.HOTBAR,
            VanillaGuiLayers.JUMP_METER,
            VanillaGuiLayers.EXPERIENCE_BAR,
            VanillaGuiLayers.PLAYER_HEALTH,
            VanillaGuiLayers.ARMOR_LEVEL,
            VanillaGuiLayers.FOOD_LEVEL,
            VanillaGuiLayers.VEHICLE_HEALTH,
            VanillaGuiLayers.AIR_LEVEL,
            VanillaGuiLayers.EXPERIENCE_LEVEL,
            VanillaGuiLayers.SELECTED_ITEM_NAME,
            VanillaGuiLayers.SPECTATOR_TOOLTIP,
            VanillaGuiLayers.OVERLAY_MESSAGE,
            MurimHudLayers.COMBAT_BAR,
            MurimHudLayers.QI_BAR);

    private static boolean pushed;

    private HudScale() {}

    public static float factor() {
        Minecraft mc = Minecraft.getInstance();
        int gui = (int) mc.getWindow().getGuiScale();
        // For example, GUI scale 2, LARGE (step 1) and a window 1920 wide give fit 8 and pixels
        // clamp(3, 1, 8) = 3, so the factor is 1.5.
        return (float) HudSize.current().pixels(gui, mc.getWindow().getWidth()) / gui;
    }

    public static int chatMargin(int margin) {
        return Math.round(margin * factor());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLayerPre(RenderGuiLayerEvent.Pre event) {
        // An open push blocks another, so each layer gets one transform.
        if (pushed || !BOTTOM.contains(event.getName())) {
            return;
        }
        float scale = factor();
        if (scale == 1.0F) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        float gui = (float) Minecraft.getInstance().getWindow().getGuiScale();
        // Translate and then scale keep the bottom centre fixed. With GUI width 960 and scale 1.5,
        // dx is -240, so x 480 maps to -240 + 720 = 480. Rounding in window pixels keeps the
        // offset on whole pixels.
        float dx = Math.round(g.guiWidth() / 2.0F * (1.0F - scale) * gui) / gui;
        float dy = Math.round(g.guiHeight() * (1.0F - scale) * gui) / gui;
        g.pose().pushPose();
        g.pose().translate(dx, dy, 0.0F);
        g.pose().scale(scale, scale, 1.0F);
        pushed = true;
    }

    // A cancelled layer never posts, so the transform it opened has to close here.
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLayerCancelled(RenderGuiLayerEvent.Pre event) {
        if (event.isCanceled()) {
            pop(event.getGuiGraphics());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLayerPost(RenderGuiLayerEvent.Post event) {
        pop(event.getGuiGraphics());
    }

    private static void pop(GuiGraphics g) {
        // Post fires for every layer, including unscaled ones, so this guard keeps those from
        // popping a pose that was never pushed.
        if (!pushed) {
            return;
        }
        g.pose().popPose();
        pushed = false;
    }
}
