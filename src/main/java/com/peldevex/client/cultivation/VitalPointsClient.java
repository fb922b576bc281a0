package com.peldevex.client.cultivation;

import com.peldevex.cultivation.VitalPoints;
import com.peldevex.network.CultivationPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side vital point display: jade sparks at each lit point of one entity while the mask lasts, and a burst of
 * sparks where a point is struck.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class VitalPointsClient {

    /** Jade spark colour. */
    static final float[] JADE = {0.1f, 1.0f, 0.7f};

    /**
     * Only one entity's points are shown at a time. Each payload replaces the previous one, and -1
     * means none.
     */
    private static int entityId = -1;
    private static int mask;
    /**
     * Absolute game time; the mask stays lit through this tick inclusive.
     */
    private static long until;

    private VitalPointsClient() {
    }

    public static void receive(CultivationPayloads.Vital payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // A struck point bursts.
        if (payload.struck() >= 0 && mc.level.getEntity(payload.entityId()) instanceof LivingEntity e) {
            burst(mc, e, payload.struck());
        }
        entityId = payload.entityId();
        mask = payload.mask();
        // The payload carries a duration, turned here into an absolute end tick.
        until = mc.level.getGameTime() + payload.ticks();
    }

    /** The lit mask, or zero once it has expired or with no level loaded. */
    public static int lit() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null || mc.level.getGameTime() > until ? 0 : mask;
    }

    static boolean on(LivingEntity e) {
        return e.getId() == entityId && lit() != 0;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused() || lit() == 0) {
            return;
        }
        if (!(mc.level.getEntity(entityId) instanceof LivingEntity e) || !e.isAlive()) {
            // Clearing the mask ends the display until the next payload, even if time remains.
            mask = 0;
            return;
        }
        long time = mc.level.getGameTime();
        // The pulse quickens in the last ticks before the mask expires.
        float left = (until - time) / 50f;
        float beat = 0.5f + 0.5f * (float) Math.sin(time * (left < 0.3f ? 1.6f : 0.8f));
        RandomSource random = mc.level.random;
        for (int i = 0; i < VitalPoints.POINTS.length; i++) {
            // Bit i lights point i. Bits at or beyond POINTS.length are ignored.
            if ((mask & (1 << i)) == 0) {
                continue;
            }
            // Nudged forward from the point along the body's facing.
            Vec3 p = VitalPoints.position(e, i).add(Vec3.directionFromRotation(0, e.yBodyRot).scale(0.12));
            // The point itself: a pulsing core…
            AuraParticle core = AuraClient.spark(mc.level, p.x, p.y, p.z, 0, 0, 0, JADE, false);
            if (core != null) {
                core.big(0.16f + 0.1f * beat, 2);
            }
            // …four slowly rotating spokes around it…
            for (int r = 0; r < 4; r++) {
                // The spokes sit a quarter turn apart and turn 0.12 radians per tick, about one
                // turn every 52 ticks.
                double a = time * 0.12 + r * Math.PI / 2;
                double d = 0.16 + 0.05 * beat;
                // The ring is built upright in the x–y plane and then turned by the body yaw, so
                // it faces the same way as the body.
                Vec3 side = new Vec3(Math.cos(a) * d, Math.sin(a) * d, 0).yRot(-e.yBodyRot * Mth.DEG_TO_RAD);
                AuraParticle ray = AuraClient.spark(mc.level, p.x + side.x, p.y + side.y, p.z + side.z, 0, 0, 0, JADE, false);
                if (ray != null) {
                    ray.big(0.06f, 2);
                }
            }
            // …and now and then a small spark drifting in toward it.
            if (random.nextInt(3) == 0) {
                double a = random.nextDouble() * Math.PI * 2;
                Vec3 from = p.add(Math.cos(a) * 0.3, (random.nextDouble() - 0.5) * 0.3, Math.sin(a) * 0.3);
                Vec3 in = p.subtract(from).scale(0.25);
                AuraParticle s = AuraClient.spark(mc.level, from.x, from.y, from.z, in.x, in.y, in.z, JADE, false);
                if (s != null) {
                    s.big(0.04f, 4);
                }
            }
        }
    }

    /** Spray of sparks in every direction from the struck point. */
    static void burst(Minecraft mc, LivingEntity e, int index) {
        Vec3 p = VitalPoints.position(e, index);
        RandomSource random = mc.level.random;
        for (int i = 0; i < 24; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // b is a latitude from −90° to 90°, so every spark moves at the same 0.22 speed in
            // some direction.
            double b = random.nextDouble() * Math.PI - Math.PI / 2;
            AuraParticle s = AuraClient.spark(mc.level, p.x, p.y, p.z,
                    Math.cos(a) * Math.cos(b) * 0.22, Math.sin(b) * 0.22, Math.sin(a) * Math.cos(b) * 0.22, JADE, false);
            if (s != null) {
                s.big(0.2f, 10);
            }
        }
    }
}
