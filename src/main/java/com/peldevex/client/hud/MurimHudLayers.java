/*
 * Registers three of the mod's own HUD layers on the client. Each sits above a vanilla layer and
 * hands its GuiGraphics to a client renderer. The combat and qi bar ids also appear in HudScale's
 * bottom set, so those two scale with the hotbar. The crescent moon layer does not.
 */
package com.peldevex.client.hud;

import com.peldevex.client.CombatBarClient;
import com.peldevex.client.CrescentMoonClient;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class MurimHudLayers {

    public static final ResourceLocation COMBAT_BAR =
            ResourceLocation.fromNamespaceAndPath("peldevex", "combat_bar");

    public static final ResourceLocation QI_BAR =
            ResourceLocation.fromNamespaceAndPath("peldevex", "qi_bar");

    public static final ResourceLocation CRESCENT_MOON =
            ResourceLocation.fromNamespaceAndPath("peldevex", "crescent_moon");

    private MurimHudLayers() {
    }

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        // registerAbove places each layer right after the named vanilla layer in draw order, so it
        // paints over it. Each lambda ignores the partial-tick delta.
        event.registerAbove(VanillaGuiLayers.HOTBAR, COMBAT_BAR,
                (g, delta) -> CombatBarClient.renderLayer(g));
        event.registerAbove(VanillaGuiLayers.EXPERIENCE_BAR, QI_BAR,
                (g, delta) -> CombatQiHud.renderLayer(g));
        // Above the crosshair, and outside HudScale's set, so it keeps the plain GUI scale.
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, CRESCENT_MOON,
                (g, delta) -> CrescentMoonClient.renderLayer(g));
    }
}
