/*
 * Adds camera shake near crab pincers each time the camera angles are computed. It gathers the
 * pincers within FELT blocks of the player and weakens each one's age-based strength linearly with
 * its distance from the camera. The largest result sets the amplitude of three wall-clock sine
 * waves added to roll, pitch and yaw. It keeps no state between frames.
 */
package com.peldevex.client;

import com.peldevex.mob.CrabPincerEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Camera shake near crab pincers: the strongest nearby pincer, weakened by
 * distance, rolls, pitches and yaws the camera.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class CrabPincerShake {

    /**
     * Used as the padding of the search box around the player and as the cut-off distance from the
     * camera.
     */
    private static final double FELT = 18.0;

    private CrabPincerShake() {}

    /** Shake strength at age t ticks: ramp up, strong fade, a later short burst, silence. */
    static float strength(float t) {
        // At t = 0 this gives 0.8, at t = 6 it gives 1.6, and it approaches 2.4 as t nears 12. At
        // t = 12 it jumps to 4.0.
        if (t < 12.0F) return 0.8F + 1.6F * t / 12.0F;
        // Falls linearly from 4.0 at t = 12 to 0 at t = 17. For example, t = 14.5 gives 2.0.
        if (t < 17.0F) return 4.0F * (1.0F - (t - 12.0F) / 5.0F);
        float s = t - 57.0F; // second burst, from tick 57 for 6 ticks
        // Outside this window, ticks 17 to 57 and anything from 63 on return 0. For example, t =
        // 60 gives s = 3 and a strength of 1.5.
        if (s >= 0.0F && s < 6.0F) return 3.0F * (1.0F - s / 6.0F);
        return 0.0F;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        Vec3 eye = event.getCamera().getPosition();
        float partial = (float) event.getPartialTick();
        float amount = 0.0F;
        for (CrabPincerEntity pincer : mc.level.getEntitiesOfClass(
                CrabPincerEntity.class, mc.player.getBoundingBox().inflate(FELT))) {
            // Measured from the camera, not the player. The search box can include pincers that
            // this distance check then drops.
            double d = pincer.position().distanceTo(eye);
            if (d > FELT) continue;
            // Adding the partial tick makes strength change smoothly between ticks rather than in
            // steps.
            float strength = strength(pincer.tickCount + partial);
            // A pincer 9 blocks away counts at half strength: 1 - 9/18 = 0.5.
            amount = Math.max(amount, strength * (float) (1.0 - d / FELT));
        }
        if (amount <= 0.01F) return;
        // One unit passes every 22 ms, so the roll sine completes a cycle in about 138 ms. Pitch
        // runs 1.7 times faster and yaw 2.3 times faster.
        double now = System.nanoTime() / 22_000_000.0;
        // Taking the remainder by 2π before the float cast keeps the argument small, so little
        // precision is lost.
        event.setRoll(event.getRoll() + amount * Mth.sin((float) (now % (Math.PI * 2.0))));
        event.setPitch(event.getPitch() + amount * 0.7F * Mth.cos((float) ((now * 1.7) % (Math.PI * 2.0))));
        event.setYaw(event.getYaw() + amount * 0.4F * Mth.sin((float) ((now * 2.3) % (Math.PI * 2.0))));
    }
}
