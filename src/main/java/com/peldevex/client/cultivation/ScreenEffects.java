package com.peldevex.client.cultivation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side screen flash and camera shake fired by cultivation actions. Both effects
 * fade over a given number of ticks: the flash fills the GUI with a colour, and the shake
 * moves the camera roll and pitch.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class ScreenEffects {

    private static int flashColour;
    private static int flashTicks;
    private static int flashLeft;
    private static int shakeTicks;
    private static int shakeLeft;
    private static float shakeStrength;

    private ScreenEffects() {
    }

    /** Flash the whole screen with a colour fading out over the given ticks. */
    public static void flash(int argb, int ticks) {
        // A new flash replaces any running one.
        flashColour = argb;
        flashTicks = ticks;
        flashLeft = ticks;
    }

    /** Shake the camera roll and pitch, decaying over the given ticks. */
    public static void shake(int ticks, float strength) {
        // A new shake replaces any running one.
        shakeTicks = ticks;
        shakeLeft = ticks;
        shakeStrength = strength;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (flashLeft > 0) {
            flashLeft--;
        }
        if (shakeLeft > 0) {
            shakeLeft--;
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Zero ticks leaves flashLeft at 0, so the division below never sees a zero flashTicks.
        if (flashLeft <= 0) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float t = Math.max(0.0F, (flashLeft - partial) / (float) flashTicks);
        // Fades quadratically from the colour's own alpha. At half time, 255 * 0.25 gives 64.
        int alpha = Math.round(((flashColour >>> 24) & 0xFF) * t * t);
        GuiGraphics g = event.getGuiGraphics();
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), (alpha << 24) | (flashColour & 0xFFFFFF));
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Zero ticks leaves shakeLeft at 0, so this returns before dividing by shakeTicks.
        if (shakeLeft <= 0 || Minecraft.getInstance().level == null) {
            return;
        }
        // Amplitude decays linearly. Roll and pitch use different frequencies, and pitch gets half
        // the strength, so the motion does not look like a plain circle.
        float t = (float) shakeLeft / shakeTicks;
        double time = Minecraft.getInstance().level.getGameTime() + event.getPartialTick();
        event.setRoll(event.getRoll()
                + (float) Math.sin(time * 2.3) * shakeStrength * t);
        event.setPitch(event.getPitch()
                + (float) Math.cos(time * 3.1) * shakeStrength * 0.5F * t);
    }
}
