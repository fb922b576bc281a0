package com.peldevex.client;

import com.lowdragmc.photon.client.light.DynamicLight;
import com.lowdragmc.photon.client.light.PhotonLights;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.mob.SonOfTheDemonEntity;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * The One's presence, client-side: a dynamic light placed above the nearest
 * Son of the Demon whose {@code theOneTicks} is running, and a warm glow at the
 * screen's corners with a title card while it lasts.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class TheOneClient {

    private static final ResourceLocation GLOW =
            ResourceLocation.fromNamespaceAndPath("peldevex",
                    "textures/gui/cinematic/glow.png");

    private static @Nullable DynamicLight light;

    private TheOneClient() {}

    /**
     * Returns the nearest active one within 96 blocks of the player's box. On a tie the first
     * found is kept.
     */
    private static @Nullable SonOfTheDemonEntity one(Minecraft mc) {
        if (mc.level == null || mc.player == null) {
            return null;
        }
        SonOfTheDemonEntity best = null;
        for (SonOfTheDemonEntity s : mc.level.getEntitiesOfClass(SonOfTheDemonEntity.class,
                mc.player.getBoundingBox().inflate(96))) {
            if (s.theOneTicks() > 0
                    && (best == null || s.distanceToSqr(mc.player) < best.distanceToSqr(mc.player))) {
                best = s;
            }
        }
        return best;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        SonOfTheDemonEntity one = one(mc);
        // The light option is checked every tick, so turning it off removes the light.
        if (one == null || !PhotonLights.isEnabled()) {
            if (light != null) {
                PhotonLights.remove(light);
                light = null;
            }
            return;
        }
        if (light == null) {
            // Created once and then moved and restyled every tick.
            light = PhotonLights.add(new DynamicLight().point().color(1.0f, 0.78f, 0.36f));
        }
        // Grows over the first sixty ticks.
        float k = Mth.clamp(one.theOneTicks() / 60f, 0f, 1f);
        light.at(one.getX(), one.getY() + 9, one.getZ())
                .intensity(1.0f + 3.0f * k)
                .range(10.0f + 30.0f * k)
                .sourceRadius(2.0f)
                .volumetric(PhotonLights.isVolumetricEnabled() ? 0.4f * k : 0f);
    }

    @SubscribeEvent
    public static void gui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        SonOfTheDemonEntity one = one(mc);
        // Yields to the transformation cinematic.
        if (one == null || TransformationCinematic.active()) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth();
        int h = g.guiHeight();
        int t = one.theOneTicks();
        float in = Mth.clamp(t / 60f, 0f, 1f);
        // Past tick 640 the glow and wash drop to zero at once, with no fade.
        float out = t > 640 ? 0f : 1f;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // One glow texture centred on each corner of the screen.
        RenderSystem.setShaderColor(1.0f, 0.72f, 0.25f, 0.35f * in * out);
        // Each blit is centred on a corner, so a quarter of each texture shows on screen.
        int r = Math.max(w, h);
        g.blit(GLOW, -r / 2, -r / 2, r, r, 0, 0, 128, 128, 128, 128);
        g.blit(GLOW, w - r / 2, -r / 2, r, r, 0, 0, 128, 128, 128, 128);
        g.blit(GLOW, -r / 2, h - r / 2, r, r, 0, 0, 128, 128, 128, 128);
        g.blit(GLOW, w - r / 2, h - r / 2, r, r, 0, 0, 128, 128, 128, 128);
        // Reset so later GUI drawing is not tinted.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // A faint warm wash over the whole screen as well.
        g.fill(0, 0, w, h, (Math.round(28 * in * out) << 24) | 0xFFC040);

        // Title card between ticks 35 and 110, fading in and out.
        if (t >= 35 && t <= 110) {
            // Fades in over ticks 35–43 and out over ticks 100–110. At tick 105, a = 0.5.
            float a = Mth.clamp((t - 35) / 8f, 0f, 1f) * Mth.clamp((110 - t) / 10f, 0f, 1f);
            Component title = Component.translatable("majin.peldevex.the_one").withStyle(ChatFormatting.BOLD);
            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(w / 2f, h * 0.28f, 0f);
            pose.scale(2.4f, 2.4f, 1f);
            // Font drawing treats an alpha below 4 as opaque, so the floor keeps the faded ends
            // from flashing solid.
            g.drawCenteredString(mc.font, title, 0, 0, (Math.max(4, Math.round(a * 255)) << 24) | 0xFFD45A);
            pose.popPose();
        }

        RenderSystem.disableBlend();
    }
}
