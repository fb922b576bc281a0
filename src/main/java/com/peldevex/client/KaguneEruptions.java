/*
 * Draws ground eruptions on the client. erupt() turns each payload into a list of points and
 * records the game time it arrived. Each AFTER_ENTITIES render pass drops eruptions older than 60
 * ticks. For every remaining point, it computes a 0–1 rise fraction with out(), scatters block
 * particles once when the point first rises, and draws chains from KaguneModel: one centipede for
 * strike 4, otherwise four thorns. All chains go into one cutout buffer that is flushed at the end
 * of the pass.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.peldevex.network.KaguneEruptPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class KaguneEruptions {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "textures/entity/kagune_forms.png");

    /**
     * since is the game time when erupt() ran; broke holds one flag per point, set the first frame
     * that point rises, so its ground burst plays only once.
     */
    private record Eruption(int attacker, int strike, List<Vec3> points, long since, boolean[] broke) {}

    private static final List<Eruption> ERUPTIONS = new ArrayList<>();

    private KaguneEruptions() {}

    public static void erupt(KaguneEruptPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        List<Vec3> points = new ArrayList<>();
        // Coordinates arrive as flat x, y, z triples; a trailing incomplete triple is skipped, so
        // 7 values yield 2 points.
        for (int i = 0; i + 2 < payload.points().size(); i += 3) {
            points.add(new Vec3(payload.points().get(i), payload.points().get(i + 1), payload.points().get(i + 2)));
        }
        ERUPTIONS.add(new Eruption(payload.attacker(), payload.strike(), points,
                level.getGameTime(), new boolean[points.size()]));
    }

    private static final String[] THORNS = {
            "upper_right_0", "lower_left_0", "upper_left_0", "lower_right_0"
    };

    // Rise, hold and sink durations in seconds, for thorns and for burrowers.
    private static final float RISE = 0.08f;
    private static final float HOLD = 0.45f;
    private static final float SINK = 0.25f;
    private static final float BURROW_RISE = 0.12f;
    private static final float BURROW_HOLD = 0.6f;
    private static final float BURROW_SINK = 0.3f;

    /**
     * Returns 0 before at, ramps linearly to 1 over rise, holds at 1, then falls back to 0 over
     * sink. For thorns, at is 0.42 s, so t = 0.46 gives 0.5, t = 0.5 to 0.95 gives 1, and t = 1.2
     * gives 0.
     */
    private static float out(float t, float at, float rise, float hold, float sink) {
        if (t < at) return 0f;
        if (t < at + rise) return Mth.clamp((t - at) / rise, 0f, 1f);
        if (t < at + rise + hold) return 1f;
        return 1f - Mth.clamp((t - at - rise - hold) / sink, 0f, 1f);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || ERUPTIONS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            ERUPTIONS.clear();
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long now = level.getGameTime();
        // Sixty ticks is three seconds, past the latest sink end of about 1.45 s for burrowers, so
        // an eruption is never removed while still visible.
        ERUPTIONS.removeIf(e -> now - e.since > 60);

        Vec3 camera = event.getCamera().getPosition();
        PoseStack stack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        RenderType type = RenderType.entityCutoutNoCull(TEXTURE);
        VertexConsumer out = buffers.getBuffer(type);
        KaguneModel model = KaguneModel.get();

        for (Eruption e : ERUPTIONS) {
            // Elapsed seconds, smoothed between ticks by the partial tick.
            float t = (now - e.since + partial) / 20f;
            boolean burrow = e.strike == 4;
            // Start rising so the pillar is fully up at tick 11 (burrow) or tick 10 (thorns).
            float at = (burrow ? 11 : 10) / 20f - (burrow ? BURROW_RISE : RISE);
            Entity striker = level.getEntity(e.attacker);
            for (int n = 0; n < e.points.size(); n++) {
                Vec3 point = e.points.get(n);
                float up = burrow
                        ? out(t, at, BURROW_RISE, BURROW_HOLD, BURROW_SINK)
                        : out(t, at, RISE, HOLD, SINK);
                // This must run before the continue below, so the burst fires on the first frame
                // the point rises rather than on a later one.
                if (up > 0f && !e.broke[n]) {
                    e.broke[n] = true;
                    breakGround(level, point, burrow);
                }
                if (up <= 0f) continue;
                int light = LevelRenderer.getLightColor(level,
                        BlockPos.containing(point.x, point.y + 1, point.z));
                // This is the horizontal direction toward the striker. It falls back to +Z when
                // the striker isn't loaded or stands almost directly above the point.
                Vec3 toward = striker == null ? new Vec3(0, 0, 1)
                        : striker.position().subtract(point).multiply(1, 0, 1);
                toward = toward.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : toward.normalize();

                if (burrow) {
                    // One centipede per point, alternating sides, arcing up out of
                    // the ground toward the striker.
                    String root = (n & 1) == 0 ? "centipede_right_0" : "centipede_left_0";
                    int joints = model.chainLength(model.bone(root));
                    // Each joint counts as 4.5 model pixels, converted to blocks. The height shown
                    // is capped at 3.2 blocks.
                    float length = joints * 4.5f / 16f;
                    float high = Math.min(3.2f, length);
                    // The bend grows over 0.18 s after the chain is fully up. A total of 2.6
                    // radians (about 149°) is split across joints - 1 bends, so 8 joints bend
                    // about 21° each.
                    float over = Mth.clamp((t - at - BURROW_RISE) / 0.18f, 0f, 1f);
                    float arc = (float) Math.toDegrees(2.6f * ease(over)) / Math.max(1, joints - 1);
                    // Mostly vertical, leaning slightly toward the striker.
                    Vector3f dir = new Vector3f((float) toward.x * 0.15f, 1f, (float) toward.z * 0.15f).normalize();
                    Vector3f top = new Vector3f((float) toward.x, 0, (float) toward.z);
                    chain(stack, camera, point, length, high * up, model, root, "idle_demon",
                            t, dir, top, 6.0f, t * 20f, arc, out, light);
                } else {
                    // Four thorns around each point, leaning outward and rising
                    // slightly staggered.
                    for (int k = 0; k < THORNS.length; k++) {
                        // The four thorns sit 90° apart. Adding n turns each point's ring by one
                        // radian, so neighbouring points don't repeat the same pattern.
                        double angle = k * (Math.PI / 2.0) + 0.4 + n;
                        Vec3 thorn = point.add(Math.cos(angle) * 0.32, 0, Math.sin(angle) * 0.32);
                        Vector3f dir = new Vector3f((float) Math.cos(angle) * 0.32f, 1f,
                                (float) Math.sin(angle) * 0.32f).normalize();
                        Vector3f top = new Vector3f((float) -Math.sin(angle), 0, (float) Math.cos(angle));
                        int joints = model.chainLength(model.bone(THORNS[k]));
                        float length = joints * 3.4f / 16f;
                        // Odd-indexed thorns may stand 0.3 blocks taller.
                        float high = Math.min(2.0f + 0.3f * (k % 2), length);
                        // Thorn k starts 0.02k s later and holds 0.02k s less, so the thorns rise
                        // staggered but all begin sinking at the same moment.
                        chain(stack, camera, thorn, length, high * out(t, at + 0.02f * k, RISE, HOLD - 0.02f * k, SINK),
                                model, THORNS[k], "idle_hunger", t, dir ,
                                top, 4.0f, t * 30f + k, 0f, out, light);
                    }
                }
            }
        }
        // Every chain in this pass wrote to the same buffer, so one flush draws them all.
        buffers.endBatch(type);
    }

    /** Draws one chain rising from the ground, sunk by the part that is not yet visible. */
    private static void chain(PoseStack stack, Vec3 camera, Vec3 at, float length, float visible,
                              KaguneModel model, String root, String animation, float t, Vector3f dir,
                              Vector3f top, float curl, float phase, float arc, VertexConsumer out, int light) {
        if (visible <= 0.01f) return;
        stack.pushPose();
        // Positions are relative to the camera. Lowering by length - visible keeps only the top
        // visible blocks above the ground.
        stack.translate(at.x - camera.x, at.y - camera.y - (length - visible), at.z - camera.z);
        // 1/16 turns model pixels into blocks; the negative X flips the model's handedness.
        stack.scale(-0.0625f, 0.0625f, 0.0625f);
        model.drawChain(model.bone(root), animation, t, dir, top, curl, phase,
                arc, 1f, stack, out, light);
        stack.popPose();
    }

    private static void breakGround(ClientLevel level, Vec3 point, boolean burrow) {
        // Particles take the texture of the block half a block below the point; over air, none are
        // spawned.
        BlockState below = level.getBlockState(BlockPos.containing(point.x, point.y - 0.5, point.z));
        if (below.isAir()) return;
        BlockParticleOption particle = new BlockParticleOption(ParticleTypes.BLOCK, below);
        RandomSource random = level.random;
        // Burrowers throw 40 particles within one block; thorns throw 24 within 0.6 blocks.
        for (int i = 0, n = burrow ? 40 : 24; i < n; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double radius = random.nextDouble() * (burrow ? 1.0 : 0.6);
            // Particles start just above the ground, drift outward at 0.15 and rise at 0.25 to
            // 0.6.
            level.addParticle(particle,
                    point.x + Math.cos(angle) * radius, point.y + 0.05,
                    point.z + Math.sin(angle) * radius,
                    Math.cos(angle) * 0.15, 0.25 + random.nextDouble() * 0.35, Math.sin(angle) * 0.15);
        }
    }

    /** Smoothstep ease. */
    private static float ease(float x) {
        x = Mth.clamp(x, 0f, 1f);
        // 3x² − 2x³ eases in and out: 0.25 maps to 0.156, 0.5 to 0.5.
        return x * x * (3 - 2 * x);
    }
}
