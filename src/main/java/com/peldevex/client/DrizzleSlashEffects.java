package com.peldevex.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Thousand Drizzle visuals:
 * <ul>
 *   <li><b>Blade slashes</b>: one arc per cut of the flurry, opened along its arc over time
 *       in front of every player running the animation.</li>
 *   <li><b>Delayed body cuts</b>: lines drawn across a struck target, built from the
 *       entity's own position so they follow it.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class DrizzleSlashEffects {

    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "textures/entity/afterimage.png");

    /**
     * One cut per stab, at the flurry's elapsed time when it fires. The last one is the
     * wider finisher.
     */
    private record Cut(
            float t,      // flurry elapsed time at which the cut opens
            float roll,   // tilt of the arc
            int way,      // 1 or -1: direction of the arc
            float sweep   // half-width of the arc in degrees
    ) {}

    /**
     * Cut times must ascend. The finisher is recognised only by a sweep above 60°, and delayedCuts
     * reads CUTS[0..5], so at least six entries are needed.
     */
    private static final Cut[] CUTS = {
            new Cut(0.20f,  -35f, 1, 52f),
            new Cut(0.32f,    0f, -1, 52f),
            new Cut(0.44f,   40f, 1, 52f),
            new Cut(0.56f,  -80f, 1, 52f),
            new Cut(0.68f,  -50f, -1, 52f),
            new Cut(0.80f,  -10f, 1, 52f),
            new Cut(1.05f,    5f, -1, 80f),
    };

    /**
     * Lifetime in ticks. Tick cleanup and both render loops compare an age against it.
     */
    private static final float LIFE = 6f;
    /**
     * Ticks an arc takes to open fully. An age of 0.6 draws half the arc.
     */
    private static final float OPEN = 1.2f;
    private static final float REACH = 1.7f;
    private static final float HEIGHT = 1.2f;
    /**
     * Segments per arc or body line, so each path has 17 points.
     */
    private static final int ARC_POINTS = 16;

    /** An arc already in WORLD coordinates. */
    private record Slash(List<Vec3> arc, long tick, float width) {}

    private static final List<Slash> SLASHES = new ArrayList<>();
    /**
     * Elapsed flurry time per player from the previous tick, or -1 when no flurry was playing.
     */
    private static final Map<UUID, Float> LAST = new HashMap<>();

    private DrizzleSlashEffects() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused()) return;
        long now = mc.level.getGameTime();

        for (AbstractClientPlayer player : mc.level.players()) {
            float t = flurryTime(player);
            // A missing entry counts as -1, so a flurry first seen past 0.20 still fires its
            // earlier cuts.
            float last = LAST.getOrDefault(player.getUUID(), -1.0f);
            if (t >= 0) {
                for (Cut cut : CUTS) {
                    // A cut fires on the tick its time is crossed. If several times are crossed in
                    // one tick, they all open together. A restarted flurry drops t below them
                    // again, so they fire again.
                    if (last < cut.t && t >= cut.t) open(player, cut, now);
                }
            }
            // Storing -1 while idle lets the next flurry fire every cut from the start.
            LAST.put(player.getUUID(), t);
        }

        // Forget players who have left the level, so the map does not grow.
        LAST.keySet().removeIf(id -> mc.level.getPlayerByUUID(id) == null);
        SLASHES.removeIf(s -> now - s.tick > LIFE);
        BODY_CUTS.removeIf(c -> now - c.tick > LIFE);
    }

    /** The flurry's elapsed time, read off the animation player; -1 when no flurry is playing. */
    private static float flurryTime(AbstractClientPlayer player) {
        var patch = EpicFightBridge.patch(player);
        var main  = patch == null ? null : patch.getAnimator().getPlayerFor(null);
        if (main == null || main.isEmpty() || main.getRealAnimation() == null
                || MurimAnimations.THOUSAND_DRIZZLE == null) return -1f;
        var animation = main.getRealAnimation();
        if (animation != MurimAnimations.THOUSAND_DRIZZLE
                && animation != MurimAnimations.THOUSAND_DRIZZLE_STORM) return -1f;
        return main.getElapsedTime();
    }

    private static void open(AbstractClientPlayer player, Cut cut, long now) {
        // Pitch 0 keeps forward horizontal. Body yaw is used, not head yaw.
        Vec3 forward = Vec3.directionFromRotation(0f, player.yBodyRot);
        // The horizontal perpendicular to forward.
        Vec3 right = new Vec3(-forward.z, 0f, forward.x);

        double r = Math.toRadians(cut.roll);
        // Roll tilts the arc's sideways axis toward vertical, and way mirrors it. Roll 0 gives
        // ±right, and roll -80 runs mostly vertical.
        Vec3 along = right.scale(Math.cos(r) * cut.way).add(0, Math.sin(r) * cut.way, 0);
        Vec3 pivot = player.position().add(0, HEIGHT, 0);

        // Only the 80° finisher passes this. It reaches 2.1 instead of 1.7 and is drawn wider.
        boolean last = cut.sweep > 60f;
        List<Vec3> arc = new ArrayList<>();
        for (int i = 0; i <= ARC_POINTS; i++) {
            // Sweeps from -sweep to +sweep. For sweep 52: i=0 is -52°, i=8 is 0° (straight ahead),
            // and i=16 is +52°.
            double angle = Math.toRadians(cut.sweep * (2.0 * i / ARC_POINTS - 1.0));
            arc.add(pivot
                    .add(forward.scale(Math.cos(angle) * (last ? REACH + 0.4 : REACH)))
                    .add(along.scale(Math.sin(angle) * (last ? REACH + 0.4 : REACH))));
        }

        // Points are fixed in world space when the cut opens, so the slash stays where it was cut
        // and does not follow the player.
        SLASHES.add(new Slash(arc, now, last ? 0.065f : 0.04f));
    }

    /**
     * Queues the delayed cuts on a struck target and counts how many times that target
     * received them.
     */
    public static void delayedCuts(int attackerId, int targetId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.level.getEntity(targetId) == null) return;

        // Calls are counted per entity id, and the count is cleared at logout.
        DELAYED_CUTS_SEEN.merge(targetId, 1, Integer::sum);
        long now = mc.level.getGameTime();
        // The seed comes from target and tick, so a repeat for the same target on the same tick
        // gives the same offsets.
        RandomSource random = RandomSource.create(targetId * 31L + now);

        // Six cuts at the first six cut angles, each with its own offset and a lag of 0-2 ticks.
        for (int c = 0; c < 6; c++) {
            // The offset falls in [-0.25, 0.25) of the cut size. The landing tick is 0–2 ticks
            // after now.
            BODY_CUTS.add(new BodyCut(targetId, CUTS[c].roll, (random.nextFloat() - 0.5f) * 0.5f,
                    now + random.nextInt(3)));
        }
    }

    /**
     * One cut across a target: a roll (which line), an offset (how far across the body),
     * and the tick it lands on.
     */
    private record BodyCut(int entity, float roll, float offset, long tick) {}

    private static final List<BodyCut> BODY_CUTS = new ArrayList<>();
    private static final Map<Integer, Integer> DELAYED_CUTS_SEEN = new HashMap<>();

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids and player UUIDs from the old session have no meaning on the next connection.
        DELAYED_CUTS_SEEN.clear();
        LAST.clear();
        SLASHES.clear();
        BODY_CUTS.clear();
    }

    public static int delayedCutsSeenOn(int entityId) {
        return DELAYED_CUTS_SEEN.getOrDefault(entityId, 0);
    }

    // ── World-space rendering, through the PoseStack ────────────────────────────────────
    //
    // Everything is written into a VertexConsumer from the buffer source and flushed with
    // bufferSource.endBatch(renderType).

    /**
     * The line of one body cut across its entity, on a plane facing the camera; null when
     * the entity is gone or the camera sits at its centre.
     */
    @Nullable
    private static List<Vec3> bodyLine(ClientLevel level, BodyCut cut, Vec3 camera, float partial) {
        Entity target = level.getEntity(cut.entity);
        if (target == null) return null;
        // The cut is centred at 55% of the target's height and uses the interpolated position, so
        // it follows the entity between ticks.
        Vec3 centre = target.getPosition(partial).add(0, target.getBbHeight() * 0.55, 0);
        Vec3 view = centre.subtract(camera);
        // A zero-length view direction cannot be normalised.
        if (view.lengthSqr() < 1e-4) return null;
        view = view.normalize();

        // A plane facing the camera, so the cut reads as a slash rather than a seam on the
        // near edge. Degenerate (camera dead above us) falls back to any horizontal axis.
        Vec3 right = view.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1e-4) right = new Vec3(1, 0, 0);
        right = right.normalize();
        Vec3 up = right.cross(view).normalize();

        double r = Math.toRadians(cut.roll);
        Vec3 along = right.scale(Math.cos(r)).add(up.scale(Math.sin(r)));
        Vec3 across = right.scale(-Math.sin(r)).add(up.scale(Math.cos(r)));
        // Half-length of the line, at least 0.9. A 0.6 × 1.8 player gives 1.8 × 0.7 = 1.26.
        double size = Math.max(0.9, Math.max(target.getBbWidth(), target.getBbHeight()) * 0.7);

        // Pulled toward the camera by 0.6 × width, so the line sits in front of the body.
        Vec3 mid = centre.add(across.scale(cut.offset * size)).subtract(view.scale(target.getBbWidth() * 0.6));
        List<Vec3> line = new ArrayList<>();
        for (int i = 0; i <= ARC_POINTS; i++) {
            line.add(mid.add(along.scale(size * (2.0 * i / ARC_POINTS - 1.0))));
        }
        return line;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (SLASHES.isEmpty() && BODY_CUTS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // The partial tick makes opening and fading smooth between ticks.
        float now = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();

        // No depth test in the material, so a cut on a target shows over the terrain between us.
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        RenderType glow = CutRenderType.CUT;
        VertexConsumer out = buffers.getBuffer(glow);

        // The cut opens across the arc over time, and each stroke is two layers:
        // a wide blue glow and a narrower white core.
        for (Slash s : SLASHES) {
            float age = now - s.tick;
            // A negative age is a body cut whose lag has not yet elapsed.
            if (age < 0 || age > LIFE) continue;
            float open = Mth.clamp(age / OPEN, 0f, 1f);
            // Full strength for the first 2 ticks, then linear down to 0 at LIFE. At age 4 the
            // fade is 0.5.
            float fade = age < 2f ? 1f : Mth.clamp(1f - (age - 2f) / (LIFE - 2f), 0f, 1f);
            // Blending is additive, so colour scaled by fade works as opacity. The glow is 2.2 ×
            // width and tinted blue.
            strip(pose, out, s.arc, open, camera, s.width * 2.2f, 0.25f * fade, 0.55f * fade, 1.0f * fade);
            strip(pose, out, s.arc, open, camera, s.width,        fade,         fade,        fade);
        }

        for (BodyCut c : BODY_CUTS) {
            float age = now - c.tick;
            if (age < 0 || age > LIFE) continue;
            List<Vec3> line = bodyLine(mc.level, c, camera, event.getPartialTick().getGameTimeDeltaPartialTick(false));
            if (line == null) continue;
            float open = Mth.clamp(age / OPEN, 0f, 1f);
            float fade = age < 2f ? 1f : Mth.clamp(1f - (age - 2f) / (LIFE - 2f), 0f, 1f);
            strip(pose, out, line, open, camera, 0.11f, 0.25f * fade, 0.55f * fade, 1.0f * fade);
            strip(pose, out, line, open, camera, 0.05f, fade,         fade,        fade);
        }

        // One resolve for everything this pass wrote.
        buffers.endBatch(glow);
    }

    /**
     * The cut render type: the eyes shader with additive blending, colour-only writes, no
     * depth test and no culling.
     */
    private static abstract class CutRenderType extends RenderType {
        static final RenderType CUT = create("peldevex_cut",
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                1536, false, true,
                RenderType.CompositeState.builder()
                        .setShaderState(RENDERTYPE_EYES_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(WHITE, false, false))
                        .setTransparencyState(ADDITIVE_TRANSPARENCY)
                        .setWriteMaskState(COLOR_WRITE)
                        .setDepthTestState(NO_DEPTH_TEST)
                        .setCullState(NO_CULL)
                        .createCompositeState(false));

        private CutRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int size,
                boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
            super(name, format, mode, size, affectsCrumbling, sortOnUpload, setup, clear);
        }
    }

    /**
     * A TAPERED ribbon along a world path: zero wide at both ends, full in the middle,
     * drawn up to the {@code open} fraction of the path.
     */
    private static void strip(PoseStack pose, VertexConsumer out, List<Vec3> arc, float open,
                              Vec3 camera, float width, float r, float g, float bl) {
        PoseStack.Pose p = pose.last();
        // shown counts segments to draw. With open 0.53 and n 16, shown is 8.48: segments 0–7 are
        // whole and segment 8 is cut at 8.48/16.
        int n = arc.size() - 1;
        float shown = open * n;
        for (int i = 0; i < n && i < shown; i++) {
            float s0 = (float) i / n;
            float s1 = Math.min(i + 1, shown) / n;
            Vec3 c0 = arc.get(i).subtract(camera);
            // Moves c1 from point i toward point i+1 by the fraction of the segment that is shown.
            Vec3 c1 = c0.add(arc.get(i + 1).subtract(camera)
                    .subtract(c0).scale((s1 - s0) * n));
            Vec3 along = c1.subtract(c0);
            // A zero-length segment would give a NaN side vector.
            if (along.lengthSqr() < 1e-8) continue;
            // The side axis is perpendicular to both the segment and the line of sight, so the
            // ribbon faces the camera.
            Vec3 side = along.cross(c0.add(c1).scale(0.5)).normalize();
            // The sin(π·s) taper is 0 at s=0 and s=1 and full width at s=0.5.
            float w0 = width * Mth.sin(Mth.PI * s0);
            float w1 = width * Mth.sin(Mth.PI * s1);
            quad(p, out,
                    c0.add(side.scale(w0)), c0.subtract(side.scale(w0)),
                    c1.subtract(side.scale(w1)), c1.add(side.scale(w1)),
                    r, g, bl);
        }
    }

    /** One fullbright quad, written in both windings so it shows from either side. */
    private static void quad(PoseStack.Pose p, VertexConsumer out,
                             Vec3 v0, Vec3 v1, Vec3 v2, Vec3 v3, float r, float g, float b) {
        // Converts the 0–1 channels to 0–255.
        int cr = (int) (r * 255), cg = (int) (g * 255), cb = (int) (b * 255);
        for (Vec3 v : new Vec3[]{v0, v1, v2, v3, v3, v2, v1, v0}) {
            out.addVertex(p, (float) v.x, (float) v.y, (float) v.z)
                    .setColor(cr, cg, cb, 255)
                    .setUv(0.5f, 0.5f)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(15728880)
                    .setNormal(p, 0f, 1f, 0f);
        }
    }
}
