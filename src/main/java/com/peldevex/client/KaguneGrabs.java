package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.peldevex.network.KaguneGrabPayload;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * Grabs sent by the server, keyed by attacker and strike. For the grapple
 * (strike 6) three centipede rings are drawn coiled around the grabbed entity,
 * closing in and squeezing periodically.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class KaguneGrabs {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "textures/entity/kagune_forms.png");

    /**
     * `target` is an entity id, or negative for a grab aimed at `point`. `since` is the arrival
     * game time.
     */
    private record Grab(int strike, int target, Vec3 point, long since) {}

    /**
     * Holds at most one grab per attacker and strike.
     */
    private static final Map<Long, Grab> GRABS = new HashMap<>();

    /**
     * Keys stay distinct only for strikes 0 to 255, which fit below the attacker bits.
     */
    private static long key(int attacker, int strike) {
        return ((long) attacker << 8) | strike;
    }

    private KaguneGrabs() {}

    /**
     * A newer grab replaces the older one under the same key.
     */
    public static void grab(KaguneGrabPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        GRABS.put(key(payload.attacker(), payload.strike()),
                new Grab(payload.strike(), payload.target(),
                        new Vec3(payload.x(), payload.y(), payload.z()), level.getGameTime()));
    }

    /**
     * Where the player's grab for this strike is aimed: the grabbed entity's
     * middle, or the grabbed point when no entity was targeted. Null when there
     * is no matching grab within three ticks of the strike's start.
     */
    @Nullable
    static Vec3 targetOf(Player player, int strike, long strikeSince, float partial) {
        Grab g = GRABS.get(key(player.getId(), strike));
        // A grab counts for a strike only when it arrived within 3 ticks of the strike's start.
        if (g == null || Math.abs(g.since() - strikeSince) > 3) return null;
        Entity e = g.target() < 0 ? null : player.level().getEntity(g.target());
        // Aims at 55% of the target's height.
        if (e != null) return e.getPosition(partial).add(0, e.getBbHeight() * 0.55, 0);
        // A target id that no longer resolves gives null rather than the stored point.
        return g.target() < 0 ? g.point() : null;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || GRABS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            GRABS.clear();
            return;
        }
        long now = level.getGameTime();
        // Grabs expire 80 ticks after arrival.
        GRABS.values().removeIf(g -> now - g.since() > 80);

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().getPosition();
        PoseStack stack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        RenderType type = RenderType.entityCutoutNoCull(TEXTURE);
        VertexConsumer out = buffers.getBuffer(type);
        KaguneModel model = KaguneModel.get();

        int root = model.bone("centipede_right_0");
        int joints = model.chainLength(root);
        // A missing root bone or a chain under 3 joints draws nothing. Three joints keep the
        // per-joint arc finite.
        if (root < 0 || joints < 3) return;

        for (Grab g : GRABS.values()) {
            // Only strike 6 is drawn.
            if (g.strike() != 6) continue;
            // Ticks since drawing starts, 6 ticks after arrival. Drawing stops 40 ticks later.
            float t = (now - g.since() - 6) + partial;
            if (t < 0 || t > 40) continue;
            Entity e = level.getEntity(g.target());
            if (e == null || !e.isAlive()) continue;
            Vec3 at = e.getPosition(partial);
            int light = LevelRenderer.getLightColor(level,
                    BlockPos.containing(at.x, at.y + 1, at.z));

            // Coil radius: starts at twice the hold width, closes in over three
            // ticks, and squeezes for three ticks out of every ten.
            float radius = e.getBbWidth() * 0.55f + 0.16f;
            float close = ease(Mth.clamp(t / 3f, 0f, 1f));
            // Squeezes while t mod 10 is in [5, 8). For example, t = 16 gives flinch 1 and jaw
            // 0.9.
            float flinch = ((t % 10f) - 5f);
            float jaw = (flinch >= 0 && flinch < 3f) ? 0.85f + 0.05f * flinch : 1f;
            // With a width of 0.6, the radius is 0.49 once closed and 0.98 at the start.
            radius = radius * Mth.lerp(close, 2.0f, 1.0f) * jaw;

            // Three rings at three heights, each starting on a different side
            // and slowly turning.
            for (int ring = 0; ring < 3; ring++) {
                // Ring heights are 22%, 48% and 74% of the entity's height.
                float y = e.getBbHeight() * (0.22f + 0.26f * ring);
                float side = ring % 2 == 0 ? 1f : -1f;
                // Rings start 2.1 rad apart and turn 0.03 rad per tick.
                double base = ring * 2.1 + t * 0.03;
                Vector3f radial = new Vector3f((float) Math.cos(base), 0, (float) Math.sin(base));
                // Rings tilt alternately up and down.
                Vector3f tip = new Vector3f((float) -Math.sin(base), 0.25f * side, (float) Math.cos(base)).normalize();
                // Stretch the chain to the ring's circumference and bend it a
                // full turn over its joints.
                float stretch = (float) (2.0 * Math.PI * radius / (joints * 4.5f / 16f));
                float arc = 360f / (joints - 1);

                stack.pushPose();
                stack.translate(at.x + radial.x * radius - camera.x,
                        at.y + y - camera.y,
                        at.z + radial.z * radius - camera.z);
                stack.scale(-0.0625f, 0.0625f, 0.0625f);
                // The animation takes seconds, and the chain's top faces the centre.
                model.drawChain(root, "idle_demon", t / 20f, tip,
                        new Vector3f(radial).negate(), 0f, 0f, arc, stretch, stack, out, light);
                stack.popPose();
            }
        }
        buffers.endBatch(type);
    }

    private static float ease(float x) {
        x = Mth.clamp(x, 0f, 1f);
        return x * x * (3 - 2 * x);
    }
}
