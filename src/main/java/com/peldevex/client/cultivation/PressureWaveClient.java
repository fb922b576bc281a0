package com.peldevex.client.cultivation;

import com.peldevex.cultivation.MeditationService;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * A pressure ring around a nearby player whose qi is overflowing: a
 * non-spectating, non-crouching player within {@link #NEAR} blocks holding
 * at least 10000 qi.
 *
 * <p>One {@code pressure_wave} post-shader on the main target. One source
 * at a time, nearest wins.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class PressureWaveClient {

    /**
     * The chain is matched by this id's string form, so it must equal the name the loaded chain
     * reports.
     */
    static final ResourceLocation EFFECT = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "shaders/post/pressure_wave.json");
    /** Range, in blocks, within which an overflowing player is felt. */
    static final double NEAR = 40.0;
    /** Ticks of ring. */
    static final int SPREAD = 14;
    /**
     * True while this class has loaded the chain and no other chain has replaced it.
     */
    private static boolean effectOn;
    /**
     * Refreshed every tick and read by the render handler, which runs between ticks.
     */
    private static Player source;

    private PressureWaveClient() {}

    /**
     * Needs a level and a local player. Strict < keeps the first found on a distance tie. The
     * local player is not excluded; at distance 0 it wins whenever it qualifies.
     */
    static Player overflowing(Minecraft mc) {
        Player best = null;
        for (Player p : mc.level.players()) {
            if (p.isSpectator() || p.isCrouching()) continue;
            // Squared distances, so 40 blocks compares against 1600.
            if (p.distanceToSqr(mc.player) > NEAR * NEAR) continue;
            if (MeditationService.aura(p).qi() < 10000.0) continue;
            if (best == null || p.distanceToSqr(mc.player) < best.distanceToSqr(mc.player)) best = p;
        }
        return best;
    }

    /** Ours is the chain running — by its own name, not by "not null". */
    static boolean isOn(Minecraft mc) {
        return mc.gameRenderer.currentEffect() != null
                && mc.gameRenderer.currentEffect().getName().equals(EFFECT.toString());
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Another chain may have replaced ours since the last tick; forget ours so the flag never
        // claims a chain that isn't running.
        if (effectOn && !isOn(mc)) effectOn = false;

        // nothing is loaded or released while qi sense is open
        if (QiSenseClient.open()) return;

        source = (mc.level == null || mc.player == null) ? null : overflowing(mc);
        // Only loads when no post effect is running at all, so another mod's chain is never
        // replaced.
        if (source != null && !effectOn && mc.gameRenderer.currentEffect() == null) {
            mc.gameRenderer.loadEffect(EFFECT);
            effectOn = true;
        } else if (source == null && effectOn) {
            // Shuts down only our own chain, never one that replaced it.
            if (isOn(mc)) mc.gameRenderer.shutdownEffect();
            effectOn = false;
        }
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Uniforms are pushed once per frame, at the end of level rendering.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || !effectOn) return;
        Minecraft mc = Minecraft.getInstance();
        PostChain effect = mc.gameRenderer.currentEffect();
        if (effect == null || mc.level == null) return;
        if (!effect.getName().equals(EFFECT.toString())) return;

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Ticks into a repeating 40-tick cycle. The ring shows only in the first SPREAD ticks; at
        // game time 100, age is 20 and strength stays 0.
        float age = (float) (mc.level.getGameTime() % 40) + partial;
        // Strength is pushed every frame, 0 outside a visible pulse
        float strength = 0f;

        if (source != null && age < SPREAD) {
            Vec3 at = source.getPosition(partial).add(0, 0.2, 0)
                    .subtract(event.getCamera().getPosition());
            Matrix4f toScreen = new Matrix4f(event.getProjectionMatrix())
                    .mul(event.getModelViewMatrix());
            Vector4f clip = toScreen.transform(new Vector4f((float) at.x, (float) at.y, (float) at.z, 1F));
            // The source must be in front of the camera; behind it w is negative and the divide
            // would flip the point across the screen.
            if (clip.w > 0.05F) {
                // Clip x/w runs -1..1; this maps it to 0..1 screen space.
                effect.setUniform("CenterX", 0.5F + 0.5F * (clip.x / clip.w));
                effect.setUniform("CenterY", 0.5F + 0.5F * (clip.y / clip.w));
                // Fraction of NEAR: at 20 blocks, dist is 0.5 and the factor is 0.65. At age 7,
                // strength is 0.5 * 0.65 = 0.325.
                double dist = Math.sqrt(source.distanceToSqr(mc.player)) / NEAR;
                strength = (1F - age / SPREAD)
                        * (float) (1.0 - 0.7 * dist);
            }
            // Grows from 0 to 0.7 over the SPREAD ticks.
            effect.setUniform("Radius", age / SPREAD * 0.7F);
        }
        effect.setUniform("Strength", Math.max(0F, strength));
    }
}
