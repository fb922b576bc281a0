package com.peldevex.client;

import com.lowdragmc.photon.client.light.DynamicLight;
import com.lowdragmc.photon.client.light.PhotonLights;
import com.peldevex.network.CrescentMoonPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Receives the Crescent Moon's effects: Photon light flashes, and a timed
 * local night that darkens the fog colour and tints the screen while the
 * player is within range.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class CrescentMoonClient {

    /**
     * Game-time bounds of the night window. A nightUntil at or below the current time means no
     * night.
     */
    private static long nightUntil;
    private static long nightFrom;
    private static Vec3 nightAt = Vec3.ZERO;
    private static float nightRange;

    private static final int NIGHT_FADE = 20;

    private CrescentMoonClient() {}

    public static void fx(CrescentMoonPayloads.Fx p) {
        Minecraft mc = Minecraft.getInstance();
        // Kind 2 starts the night window; the other kinds are Photon flashes.
        if (p.kind() == 2) {
            // The start needs the level's game time, so a night sent with no level loaded is
            // dropped.
            if (mc.level == null) return;
            nightFrom = mc.level.getGameTime();
            nightUntil = nightFrom + p.ticks();
            nightAt = new Vec3(p.x(), p.y(), p.z());
            nightRange = p.range();
            return;
        }
        // Flashes are skipped when Photon lights are off, while kind 2 nights still work.
        if (!PhotonLights.isEnabled()) return;
        boolean vol = PhotonLights.isVolumetricEnabled();
        if (p.kind() == 1) {
            // Kind 1: a single pale blue flash.
            PhotonLights.flash(new DynamicLight()
                    .point().at(p.x(), p.y(), p.z())
                    .color(0.62F, 0.8F, 1.0F).intensity(2.4F)
                    .range(p.range()).sourceRadius(p.range() * 0.15F)
                    .volumetric(vol ? 0.7F : 0.0F), p.ticks());
            return;
        }
        // Otherwise: a blue flash, with a smaller, shorter white core.
        PhotonLights.flash(new DynamicLight()
                .point().at(p.x(), p.y(), p.z())
                .color(0.5F, 0.75F, 1.0F).intensity(2.0F)
                .range(p.range()).sourceRadius(p.range() * 0.1F)
                .volumetric(vol ? 0.4F : 0.0F), p.ticks());
        // The core reaches 40% as far and lasts half as long, but never less than 3 ticks. For
        // example, 10 ticks gives 5 and 4 ticks gives 3.
        PhotonLights.flash(new DynamicLight()
                .point().at(p.x(), p.y(), p.z())
                .color(0.95F, 0.98F, 1.0F).intensity(1.4F)
                .range(p.range() * 0.4F).sourceRadius(p.range() * 0.05F)
                .volumetric(0.0F), Math.max(3, p.ticks() / 2));
    }

    /** Night strength here and now: 0 outside the window or range, 0..1 in it. */
    static float night() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return 0.0F;
        long now = mc.level.getGameTime();
        if (now >= nightUntil) return 0.0F;
        // Measured from the player's position, not the camera. Leaving the range ends the night at
        // once, without the fade.
        if (mc.player.position().distanceTo(nightAt) > nightRange) return 0.0F;
        // Fades in over the first 20 ticks and out over the last 20. A window shorter than 40
        // ticks never reaches 1: 30 ticks peaks at 0.75.
        float in = Mth.clamp((now - nightFrom) / (float) NIGHT_FADE, 0.0F, 1.0F);
        float out = Mth.clamp((nightUntil - now) / (float) NIGHT_FADE, 0.0F, 1.0F);
        return Math.min(in, out);
    }

    @SubscribeEvent
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        float n = night();
        if (n <= 0.0F) return;
        event.setRed(Mth.lerp(n, event.getRed(), 0.02F));
        event.setGreen(Mth.lerp(n, event.getGreen(), 0.04F));
        event.setBlue(Mth.lerp(n, event.getBlue(), 0.12F));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the window so that the game time of the next world cannot fall inside the old
        // one.
        nightUntil = 0;
    }

    /** Tints the whole screen dark blue, with alpha from the night strength. */
    public static void renderLayer(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        float n = night();
        if (n <= 0.0F) return;
        // Full night gives alpha 120 of 255; at 0.5 it is 60. The low 24 bits hold the dark blue
        // colour.
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), (int) (n * 120.0F) << 24 | 0x040A24);
    }

}
