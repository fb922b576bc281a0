package com.peldevex.client;

import com.lowdragmc.photon.client.light.DynamicLight;
import com.lowdragmc.photon.client.light.LightProvider;
import com.lowdragmc.photon.client.light.LightSink;
import com.lowdragmc.photon.client.light.PhotonLights;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.peldevex.client.cultivation.AuraParticle;
import com.peldevex.martial.SevenStarsParticles;
import com.peldevex.network.SevenStarsPayloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side effects for the Seven Stars marks: up to seven stars ringing a
 * marked entity, forming the Dipper once the seventh lands; the burst that
 * consumes them; and the streak with its afterimage ghost.
 *
 * <p>Every position is computed from the current time rather than simulated.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class SevenStarsFx {
    private SevenStarsFx() {}

    /**
     * tex("star") gives peldevex:textures/fx/seven_stars/star.png.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("peldevex", "textures/fx/seven_stars/" + name + ".png");
    }

    static final ResourceLocation STAR = tex("star");
    static final ResourceLocation DOT = tex("dot");
    static final ResourceLocation BEAM = tex("beam");
    static final ResourceLocation RING = tex("ring");
    static final ResourceLocation SEAL = tex("seal_dipper");

    static final ResourceLocation SIGIL = tex("seal_star");

    static final ResourceLocation SWORD = tex("light_sword");

    /** The marks' rest: a ring circling above the head. */
    private static final float RING_RADIUS = 0.55f;

    /**
     * Height above the top of the bounding box.
     */
    private static final float RING_HEIGHT = 0.45f;

    /** Radians per tick. */
    private static final float RING_SPIN = 0.045f;

    /** Sprite side, in blocks. */
    private static final float STAR_SIZE = 0.42f;

    /**
     * Side of the faint dot marking an empty seat.
     */
    private static final float PLACE_SIZE = 0.09f;

    /**
     * The Dipper's seats on a plane facing the camera, scaled by
     * {@link #DIPPER_SCALE}.
     */
    private static final float[][] DIPPER = {
        {-2.2f, 0.1f},
        {-1.2f, 0.35f},
        {-0.4f, 0.4f},
        {0.4f, 0.4f},
        {1.9f, 1.0f},
        {2.0f, -0.1f},
        {0.8f, -0.6f}
    };

    private static final float DIPPER_SCALE = 0.2f;

    /** The chain of light that joins the shape once it holds. */
    private static final int[][] LINES = {{0, 1}, {1, 2}, {2, 3}, {3, 4}, {4, 5}, {5, 6}, {6, 3}};

    /** Ticks for the ring to settle into the Dipper after the seventh. */
    private static final float FORM_TICKS = 6f;

    // ---- burst -------------------------------------------------------------

    /** Ticks a burst lasts. */
    private static final int BURST_TICKS = 16;

    /** Ticks for the dipper stars to plunge from their seats into the heart. */
    private static final int PLUNGE_TICKS = 4;

    private static final float BURST_REACH = 2.6f;

    /** Ticks a streak lasts. */
    private static final int STREAK_TICKS = 14;

    /** Ticks for the streak's head to travel from start to end. */
    private static final int HEAD_TICKS = 3;

    /** Ticks the afterimage ghosts persist, fading. */
    private static final int GHOST_TICKS = 10;

    /** Set while ghosts draw, so their name tags stay hidden. */
    private static boolean drawingGhost;

    /** Texture the ghost copies render with. */
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/afterimage.png");

    /**
     * start is game time and life is in ticks.
     */
    record Ghost(int playerId, Vec3 at, float start, float life) {}

    static final List<Ghost> GHOSTS = new ArrayList<>();

    /**
     * Keyed by entity id. Entries leave when the entity dies or unloads.
     */
    private static final Map<Integer, Shown> SHOWN = new HashMap<>();
    private static final List<Burst> BURSTS = new ArrayList<>();

    /**
     * fullSince is -1 while fewer than seven marks are held, otherwise the game time the seventh
     * arrived.
     */
    private static final class Shown {
        UUID owner;
        int count;
        float fullSince = -1f;
    }

    private record Burst(int entityId, Vec3 at, float height, float start) {}

    private record Streak(int playerId, Vec3 from, Vec3 to, float start, List<Integer> hits) {}

    private static final List<Streak> STREAKS = new ArrayList<>();

    private static SpriteSet dust;

    /** Dynamic lights for marks, bursts and streaks. */
    private static final LightProvider LIGHTS = SevenStarsFx::submitLights;

    /** The marks' blue-white. */
    static final float[] STAR_LIGHT = {0.70f, 0.84f, 1.0f};

    /** The burst's and streak's white-blue flash. */
    static final float[] BURST_LIGHT = {0.90f, 0.95f, 1.0f};

    /** How many of the nearest marked entities get lights for their marks. */
    private static final int LIT_TARGETS = 12;

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Deferred to the main thread, as setup work runs off it.
        event.enqueueWork(() -> PhotonLights.addProvider(LIGHTS));
    }

    /**
     * Submits the lights for one frame: technique lights first, then the marks
     * of the nearest entities, the full Dipper's crown, streaks and bursts.
     */
    private static void submitLights(LightSink sink, float partial) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        float now = level.getGameTime() + partial;
        Camera camera = mc.gameRenderer.getMainCamera();
        SevenStarsTechniqueFx.lights(sink, level, now, camera);
        // Technique lights are already submitted, so this return does not skip them.
        if (SHOWN.isEmpty() && BURSTS.isEmpty() && STREAKS.isEmpty()) {
            return;
        }
        Vec3 eye = camera.getPosition();
        List<Map.Entry<Integer, Shown>> near = new ArrayList<>();
        for (Map.Entry<Integer, Shown> en : SHOWN.entrySet()) {
            Entity e = level.getEntity(en.getKey());
            if (e != null && e.distanceToSqr(eye) < 64 * 64.0) {
                near.add(en);
            }
        }
        // Every key in near resolved to an entity in the filter pass above, so getEntity is not
        // null here.
        near.sort(
                (a, b) -> Double.compare(level.getEntity(a.getKey()).distanceToSqr(eye), level.getEntity(b.getKey())
                        .distanceToSqr(eye)));
        for (int n = 0; n < near.size(); n++) {
            Entity e = level.getEntity(near.get(n).getKey());
            Shown s = near.get(n).getValue();
            boolean full = s.fullSince >= 0;
            // Only the 12 nearest within 64 blocks (4096 squared) get star lights. The crown light
            // below is given to every full entity in range.
            if (n < LIT_TARGETS) {
                for (int i = 0; i < s.count; i++) {
                    // Twinkle ranges from 0.7 to 1.0. The i * 1.7 phase keeps stars from pulsing
                    // in step.
                    float twinkle = 0.85f + 0.15f * Mth.sin(now * 0.3f + i * 1.7f);
                    light(sink, placeOf(e, s, i, now, camera), STAR_LIGHT, 0.45f * twinkle, 4.5f, 0f);
                }
            }
            if (full) {
                Vec3 top = e.getPosition(partial).add(0, e.getBbHeight() + RING_HEIGHT + 0.25, 0);
                light(sink, top, STAR_LIGHT, 1.4f + 0.4f * Mth.sin(now * 0.4f), 8.0f, 0.3f);
            }
        }
        for (Streak st : STREAKS) {
            float t = now - st.start;
            float fade = 1f - Mth.clamp(t / STREAK_TICKS, 0f, 1f);
            Vec3 a = st.from.add(0, 0.9, 0), b = st.to.add(0, 0.9, 0);
            if (t < HEAD_TICKS) {
                // Only while the head travels, the first 3 ticks.
                light(sink, a.lerp(b, t / HEAD_TICKS), STAR_LIGHT, 3.0f, 7.0f, 0.4f);
            }
            // The midpoint light reaches further on long streaks: a 10-block streak gives range 7.
            light(sink, a.lerp(b, 0.5), STAR_LIGHT, 1.6f * fade * fade, 2.0f + (float) a.distanceTo(b) / 2f, 0.2f * fade);
            light(sink, b, BURST_LIGHT, 2.0f * fade, 6f, 0f);
            if (t < 8) {
                for (int id : st.hits) {
                    Entity e = level.getEntity(id);
                    if (e != null) {
                        light(sink, e.getBoundingBox().getCenter(), BURST_LIGHT, 1.8f * (1f - t / 8f), 4f, 0f);
                    }
                }
            }
        }
        for (Burst b : BURSTS) {
            float t = now - b.start;
            float k = Mth.clamp(t / BURST_TICKS, 0f, 1f);
            Vec3 heart = b.at.add(0, b.height * 0.6, 0);
            light(sink, heart, BURST_LIGHT, 4.5f * (1f - k) * (1f - k), 12f, 0.6f * (1f - k));
            if (t < PLUNGE_TICKS) {
                Vec3 top = b.at.add(0, b.height + RING_HEIGHT + 0.25, 0);
                for (int i = 0; i < 7; i++) {
                    light(sink, dipperPlace(top, i, camera).lerp(heart, (t / PLUNGE_TICKS) * (t / PLUNGE_TICKS)), STAR_LIGHT, 0.5f, 3f, 0f);
                }
            }
        }
    }

    /** One point light; skipped when too dim or when the sink has none left. */
    static void light(LightSink sink, Vec3 at, float[] c, float intensity, float range, float volumetric) {
        // Lights this dim are not worth a sink slot.
        if (intensity <= 0.01f) {
            return;
        }
        // Lights are handed out in submission order, so once the sink runs dry later lights are
        // dropped. Technique lights go first and win, and the nearest marks come before streaks
        // and bursts.
        DynamicLight l = sink.next();
        if (l == null) {
            return;
        }
        l.reset()
                .point()
                .at(at.x, at.y, at.z)
                .color(c[0], c[1], c[2])
                .intensity(intensity)
                .range(range)
                .sourceRadius(0.15f)
                .volumetric(volumetric);
    }

    /** Sync: how many marks this entity carries, and whose they are. */
    public static void marks(int entityId, UUID owner, int count) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        if (count <= 0) {
            SHOWN.remove(entityId);
            return;
        }
        Shown s = SHOWN.computeIfAbsent(entityId, k -> new Shown());
        s.owner = owner;
        // fullSince is set only on the step from under seven to seven or more, so repeated syncs
        // at seven keep the timestamp and the forming animation does not restart.
        if (count >= 7 && s.count < 7) {
            // The seventh: the ring starts forming into the Dipper.
            s.fullSince = level.getGameTime();
            level.getEntity(entityId);
        } else if (count < 7) {
            // Falling below seven drops back to the plain ring at once.
            s.fullSince = -1f;
        }
        s.count = count;
    }

    /**
     * The marks burst: the display is dropped, the stars plunge into the
     * entity's heart, a ring spreads on the ground and sparks scatter outward.
     */
    public static void burst(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        // Marks are dropped even when the entity is not loaded, in which case nothing plays.
        SHOWN.remove(entityId);
        Entity e = level.getEntity(entityId);
        if (e == null) {
            return;
        }
        // Position and height are captured now, so the burst stays where the entity stood rather
        // than following it.
        BURSTS.add(new Burst(entityId, e.position(), e.getBbHeight(), level.getGameTime()));
        Vec3 heart = e.position().add(0, e.getBbHeight() * 0.6, 0);
        RandomSource random = level.random;
        for (int i = 0; i < 40; i++) {
            // Outward sparks with horizontal speed 0.15 to 0.4 and a small upward lift of up to
            // 0.25.
            double a = random.nextDouble() * Math.PI * 2, up = random.nextDouble() * 0.25;
            double speed = 0.15 + random.nextDouble() * 0.25;
            spark(level, heart.x, heart.y, heart.z, Math.cos(a) * speed, up, Math.sin(a) * speed,
                    0.10f, 18 + random.nextInt(14));
        }
    }

    /**
     * A streak from {@code from} to {@code to}: a beam with a travelling head,
     * an afterimage of the player at the start, dust where they stood, motes
     * along the path and a spray on every struck entity.
     */
    public static void streak(int playerId, Vector3f from, Vector3f to, List<Integer> hits) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        Vec3 a = new Vec3(from.x(), from.y(), from.z());
        Vec3 b = new Vec3(to.x(), to.y(), to.z());
        // The hits are copied so later changes by the caller do not reach the stored streak.
        // List.copyOf rejects null elements.
        STREAKS.add(new Streak(playerId, a, b, level.getGameTime(), List.copyOf(hits)));
        GHOSTS.add(new Ghost(playerId, a, level.getGameTime(), GHOST_TICKS));
        RandomSource random = level.random;
        for (int i = 0; i < 26; i++) {
            spark(
                    level,
                    a.x + (random.nextDouble() - 0.5) * 0.6,
                    a.y + random.nextDouble() * 1.8,
                    a.z + (random.nextDouble() - 0.5) * 0.6,
                    (random.nextDouble() - 0.5) * 0.02,
                    0.01 + random.nextDouble() * 0.02,
                    (random.nextDouble() - 0.5) * 0.02,
                    0.06f,
                    24 + random.nextInt(16));
        }
        for (int i = 0; i < 24; i++) {
            Vec3 at = a.lerp(b, random.nextDouble()).add(0, 0.6 + random.nextDouble() * 0.6, 0);
            spark(level, at.x, at.y, at.z, 0, -0.005, 0, 0.05f, 14 + random.nextInt(12));
        }
        for (int id : hits) {
            Entity e = level.getEntity(id);
            if (e == null) {
                continue;
            }
            Vec3 c = e.getBoundingBox().getCenter();
            for (int i = 0; i < 10; i++) {
                spark(
                        level,
                        c.x,
                        c.y,
                        c.z,
                        (random.nextDouble() - 0.5) * 0.25,
                        (random.nextDouble() - 0.3) * 0.2,
                        (random.nextDouble() - 0.5) * 0.25,
                        0.08f,
                        12 + random.nextInt(8));
            }
        }
    }

    /** Ghost copies draw without name tags. */
    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        if (drawingGhost) {
            event.setCanRender(TriState.FALSE);
        }
    }

    @SubscribeEvent
    public static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(SevenStarsParticles.STAR_DUST.get(), sprites -> {
            // Sprites are captured for spark, which draws nothing until this has run.
            dust = sprites;
            return new AuraParticle.Provider(sprites);
        });
    }

    /** One blue-white star-dust spark. */
    static void spark(
            ClientLevel level,
            double x,
            double y,
            double z,
            double vx,
            double vy,
            double vz,
            float size,
            int life) {
        // No sprites have been registered yet, so no spark is made.
        if (dust == null) {
            return;
        }
        AuraParticle p =
                new AuraParticle(level, x, y, z, vx, vy, vz, dust).big(size, life);
        p.setColor(0.82f, 0.9f, 1.0f);
        Minecraft.getInstance().particleEngine.add(p);
    }

    // ---- ticking: particles and culling lifetime ---------------------------

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            // Leaving the world drops every effect, so nothing carries into the next level.
            clear();
            return;
        }
        // Skipped while paused. Game time holds still then, so no effect ages.
        if (mc.isPaused()) {
            return;
        }
        long now = level.getGameTime();

        BURSTS.removeIf(b -> now - b.start > BURST_TICKS);
        // A streak is kept for the longer of the streak and ghost spans, 14 ticks. Culling uses >,
        // so an entry survives the tick that equals its limit.
        STREAKS.removeIf(st -> now - st.start > Math.max(STREAK_TICKS, GHOST_TICKS));
        GHOSTS.removeIf(g -> now - g.start > g.life);
        SevenStarsTechniqueFx.tick(level, now);

        var it = SHOWN.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            Entity e = level.getEntity(en.getKey());
            if (e == null || !e.isAlive()) {
                it.remove();
                continue;
            }
            Shown s = en.getValue();
            // A spark falls with chance count/7 each tick: three marks spark 3 ticks in 7 on
            // average, and seven spark every tick.
            if (level.random.nextInt(7) >= s.count) {
                continue;
            }
            Vec3 at = placeOf(e, s, level.random.nextInt(s.count), now, mc.gameRenderer.getMainCamera());
            spark(
                    level,
                    at.x,
                    at.y,
                    at.z,
                    (level.random.nextDouble() - 0.5) * 0.01,
                    -0.02,
                    (level.random.nextDouble() - 0.5) * 0.01,
                    0.045f,
                    20 + level.random.nextInt(10));
        }
    }

    /** Where mark {@code i} stands this frame: ringing the head, or seated. */
    private static Vec3 placeOf(Entity e, Shown s, int i, float now, Camera camera) {
        Vec3 top = e.getPosition(Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false))
                .add(0, e.getBbHeight() + RING_HEIGHT, 0);
        // Marks sit 2π/7 apart, about 0.9 rad, so seven fill the ring evenly. At 0.045 rad per
        // tick one turn takes about 140 ticks.
        double a = now * RING_SPIN + i * Math.PI * 2 / 7;
        Vec3 ring = top.add(Math.cos(a) * RING_RADIUS, 0, Math.sin(a) * RING_RADIUS);
        if (s.fullSince < 0) {
            return ring;
        }
        float k = Mth.clamp((now - s.fullSince) / FORM_TICKS, 0f, 1f);
        // Smoothstep: k=0.25 gives about 0.16 and k=0.5 gives 0.5, so the stars start and stop
        // gently.
        k = k * k * (3 - 2 * k); // ease: they fly, then settle
        return ring.lerp(dipperPlace(top.add(0, 0.25, 0), i, camera), k);
    }

    /** Seat {@code i} of the constellation at {@code centre}, flat to the camera. */
    static Vec3 dipperPlace(Vec3 centre, int i, Camera camera) {
        Vector3f left = camera.getLeftVector(), up = camera.getUpVector();
        // Seats are in camera right (u) and up (v). Seat 0 sits 0.44 blocks to the left, and the
        // whole shape is about 0.84 blocks wide.
        float u = DIPPER[i][0] * DIPPER_SCALE;
        float v = DIPPER[i][1] * DIPPER_SCALE;
        return centre.add(-left.x() * u + up.x() * v, -left.y() * u + up.y() * v, -left.z() * u + up.z() * v);
    }

    // ---- rendering ---------------------------------------------------------

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawn once per frame, after particles, and only when something is live.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || (SHOWN.isEmpty()
                        && BURSTS.isEmpty()
                        && STREAKS.isEmpty()
                        && SevenStarsTechniqueFx.idle())) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float now = level.getGameTime() + partial;
        var camera = event.getCamera();
        Vec3 eye = camera.getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers =
                mc.renderBuffers().bufferSource();
        Matrix4f m = pose.last().pose();

        // Batch by texture, one draw per texture.
        Map<ResourceLocation, List<Consumer<VertexConsumer>>> draws = new LinkedHashMap<>();
        // This order is the draw order, so stars land over dots, beams and rings. Any texture a
        // caller adds to must be seeded here, since draws.get returns null for an unseeded key.
        for (ResourceLocation t : new ResourceLocation[] {SEAL, SIGIL, RING, BEAM, SWORD, DOT, STAR}) {
            draws.put(t, new ArrayList<>());
        }

        for (Map.Entry<Integer, Shown> en : SHOWN.entrySet()) {
            Entity e = level.getEntity(en.getKey());
            // The camera entity's own marks are hidden in first person so they do not fill the
            // view.
            if (e == null || e.isInvisible() || (e == mc.getCameraEntity() && mc.options.getCameraType().isFirstPerson())) {
                continue;
            }
            Shown s = en.getValue();
            boolean full = s.fullSince >= 0;
            float pulse = full ? 0.8f + 0.2f * Mth.sin(now * 0.4f) : 1f;

            if (full) {
                // The joining lines wait 3 ticks after the seventh mark, then fade in over
                // FORM_TICKS. They are fully lit 9 ticks in, after the stars have settled at 6.
                float k = Mth.clamp((now - s.fullSince - 3f) / FORM_TICKS, 0f, 1f);
                for (int[] l : LINES) {
                    Vec3 a = placeOf(e, s, l[0], now, camera).subtract(eye);
                    Vec3 b = placeOf(e, s, l[1], now, camera).subtract(eye);
                    draws.get(BEAM).add(out -> beam(out, m, a, b, eye, 0.035f, 0.7f * k * pulse));
                }
            }
            // All seven seats are drawn: carried marks as stars, empty seats as faint dots.
            for (int i = 0; i < 7; i++) {
                Vec3 at = placeOf(e, s, i, now, camera).subtract(eye);
                if (i < s.count) {
                    float twinkle = 0.85f + 0.15f * Mth.sin(now * 0.3f + i * 1.7f);
                    float size = STAR_SIZE * (full ? 1.15f : 1f) * twinkle;
                    // The i offset keeps stars from rolling in unison.
                    float spin = now * 0.02f + i;
                    draws.get(STAR).add(out -> sprite(out, m, at, camera, size, pulse, spin));
                } else {
                    draws.get(DOT).add(out -> sprite(out, m, at, camera, PLACE_SIZE, 0.35f, 0f));
                }
            }
        }

        for (Burst b : BURSTS) {
            drawBurst(draws, m, b, now, camera, eye);
        }

        for (Streak st : STREAKS) {
            drawStreak(draws, m, st, now, camera, eye, level);
        }

        // Technique effects share the same batches.
        SevenStarsTechniqueFx.draw(draws, m, now, camera, eye, level);
        // Afterimages: fading white copies of the player at each streak's start.
        drawGhosts(pose, buffers, now, eye, level, partial);

        for (var d : draws.entrySet()) {
            if (d.getValue().isEmpty()) {
                continue;
            }
            RenderType type = RenderType.eyes(d.getKey());
            VertexConsumer out = buffers.getBuffer(type);
            for (Consumer<VertexConsumer> draw : d.getValue()) {
                draw.accept(out);
            }
            // Each texture is flushed before the next, so the map order holds on screen.
            buffers.endBatch(type);
        }
    }

    /**
     * The burst: the Dipper's stars plunge into the heart, a ring spreads on
     * the ground, and a flash at the heart fades.
     */
    private static void drawBurst(
            Map<ResourceLocation, List<Consumer<VertexConsumer>>> draws,
            Matrix4f m,
            Burst b,
            float now,
            Camera camera,
            Vec3 eye) {
        float t = now - b.start;
        float k = Mth.clamp(t / BURST_TICKS, 0f, 1f);
        Vec3 heart = b.at.add(0, b.height * 0.6, 0);

        // The plunge: each star of the dipper drops into the heart.
        if (t < PLUNGE_TICKS) {
            // Squared progress makes the stars speed up. At t=2, p=0.5 and a star has covered a
            // quarter of the way.
            float p = t / PLUNGE_TICKS;
            Vec3 top = b.at.add(0, b.height + RING_HEIGHT + 0.25, 0);
            for (int i = 0; i < 7; i++) {
                Vec3 at = dipperPlace(top, i, camera).lerp(heart, p * p).subtract(eye);
                final int idx = i;
                draws.get(STAR).add(out -> sprite(out, m, at, camera, STAR_SIZE * (1f - 0.4f * p), 1f, idx));
            }
        }
        // The ground ring, widening and fading.
        float ripple = 1f - (1f - k) * (1f - k);
        Vec3 ground = b.at.add(0, 0.06, 0).subtract(eye);
        draws.get(RING).add(out -> flat(out, m, ground, 0.4f + BURST_REACH * ripple, 1f - k));
        // The flash at the heart, shrinking and fading.
        if (t < 8) {
            float c = t / 8f;
            draws.get(DOT).add(out -> sprite(out, m, heart.subtract(eye), camera, 1.6f * (1f - c), 1f - c, 0f));
        }
    }

    /**
     * The streak: a beam whose head races from start to end while its tail
     * follows, two thin side beams, a star at the head, a star at the end and
     * a star on every struck entity.
     */
    private static void drawStreak(
            Map<ResourceLocation, List<Consumer<VertexConsumer>>> draws,
            Matrix4f m,
            Streak st,
            float now,
            Camera camera,
            Vec3 eye,
            ClientLevel level) {
        float t = now - st.start;
        if (t > STREAK_TICKS) {
            return;
        }
        float fade = 1f - t / STREAK_TICKS;
        Vec3 a = st.from.add(0, 0.9, 0), b = st.to.add(0, 0.9, 0);
        float head = Mth.clamp(t / HEAD_TICKS, 0f, 1f);
        // The tail starts only after the head arrives and runs over the remaining 11 ticks.
        // Squaring it makes the tail start slowly and speed up.
        float tail = Mth.clamp((t - HEAD_TICKS) / (STREAK_TICKS - HEAD_TICKS), 0f, 1f);
        // The main beam: a bright core and a wide, dimmer glow.
        Vec3 from = a.lerp(b, tail * tail).subtract(eye);
        Vec3 to = a.lerp(b, head).subtract(eye);
        draws.get(BEAM).add(out -> beam(out, m, from, to, eye, 0.12f, fade));
        draws.get(BEAM).add(out -> beam(out, m, from, to, eye, 0.90f, 0.45f * fade));
        // Two thin side beams above and below.
        for (float dy : new float[] {0.32f, -0.42f}) {
            // Side beams trail the core: their tail leads by 0.15 and their head reaches only 90%
            // of the way.
            Vec3 f2 = a.lerp(b, Math.min(1f, tail + 0.15f)).add(0, dy, 0).subtract(eye);
            Vec3 t2 = a.lerp(b, head * 0.9f).add(0, dy, 0).subtract(eye);
            draws.get(BEAM).add(out -> beam(out, m, f2, t2, eye, 0.04f, 0.6f * fade));
        }
        // The head.
        if (t < HEAD_TICKS + 1) {
            Vec3 at = a.lerp(b, head).subtract(eye);
            draws.get(STAR).add(out -> sprite(out, m, at, camera, 1.1f, 1f, now * 0.3f));
            draws.get(DOT).add(out -> sprite(out, m, at, camera, 1.4f, 0.6f, 0f));
        }
        // The star at the end, shrinking and fading.
        if (t >= 2 && t < 11) {
            // This is (t - 2) / 9, going from 0 at t=2 to 1 at t=11 to match the window above.
            float k = (t - HEAD_TICKS + 1) / 9f;
            Vec3 end = b.subtract(eye);
            draws.get(STAR).add(out -> sprite(out, m, end, camera, 1.3f * (1f - k * 0.5f), 1f - k, k));
        }
        // A growing, fading star on each struck entity.
        if (t < 7) {
            for (int id : st.hits) {
                Entity e = level.getEntity(id);
                if (e == null) {
                    continue;
                }
                Vec3 c = e.getBoundingBox().getCenter().subtract(eye);
                float k = t / 7f;
                // Turned a quarter-pi so the hit star stands apart from the end star.
                draws.get(STAR).add(out -> sprite(out, m, c, camera, 1.5f + 0.5f * k, 1f - k, (float) Math.PI / 4));
            }
        }
    }

    /**
     * Afterimages: the player rendered with the glowing white texture at each
     * ghost's position, fading over its life.
     */
    private static void drawGhosts(
            PoseStack pose, MultiBufferSource.BufferSource buffers, float now, Vec3 eye, ClientLevel level, float partial) {
        Minecraft mc = Minecraft.getInstance();
        RenderType glow = RenderType.eyes(WHITE);
        // The name-tag event fires inside renderer.render, so the flag must span the call. The
        // finally block keeps one failing renderer from hiding name tags for good.
        drawingGhost = true; // hides name tags while the copies draw
        try {
            for (Ghost st : GHOSTS) {
                float t = now - st.start;
                if (t < 0 || t > st.life) {
                    continue;
                }
                Entity e = level.getEntity(st.playerId);
                if (!(e instanceof Player player)
                        || (player == mc.getCameraEntity()
                                && mc.options.getCameraType().isFirstPerson())) {
                    continue;
                }
                // Every render type is redirected to the glow buffer, tinted by the fade.
                float b = 0.6f * (1f - t / st.life);
                var renderer = mc.getEntityRenderDispatcher().getRenderer(player);
                MultiBufferSource whitened = type -> new CloudStepEffects.Tinted(
                        buffers.getBuffer(glow), (int) (170 * b), (int) (200 * b), (int) (255 * b));
                pose.pushPose();
                // The ghost stays where the streak began but uses the player's current pose and
                // rotation.
                pose.translate(st.at.x - eye.x, st.at.y - eye.y, st.at.z - eye.z);
                renderer.render(
                        player,
                        Mth.lerp(partial, player.yRotO, player.getYRot()),
                        partial,
                        pose,
                        whitened,
                        net.minecraft.client.renderer.LightTexture.FULL_BRIGHT);
                pose.popPose();
            }
        } finally {
            drawingGhost = false;
        }
        buffers.endBatch(glow);
    }

    /** Quad facing the camera, rolled by {@code spin}. */
    static void sprite(
            VertexConsumer out,
            Matrix4f m,
            Vec3 at,
            Camera camera,
            float size,
            float b,
            float spin) {
        Vector3f left = camera.getLeftVector(), up = camera.getUpVector();
        float h = size / 2;
        float c = Mth.cos(spin) * h, s = Mth.sin(spin) * h;
        Vector3f a = new Vector3f(left).mul(c).add(new Vector3f(up).mul(s));
        Vector3f d = new Vector3f(left).mul(-s).add(new Vector3f(up).mul(c));
        // Brightness goes into the vertex colour, clamped to 0..255. Alpha stays at 255.
        int lum = (int) (255 * Mth.clamp(b, 0, 1));
        vertex(out, m, at.x + a.x() + d.x(), at.y + a.y() + d.y(), at.z + a.z() + d.z(), 0, 0, lum);
        vertex(out, m, at.x + a.x() - d.x(), at.y + a.y() - d.y(), at.z + a.z() - d.z(), 0, 1, lum);
        vertex(out, m, at.x - a.x() - d.x(), at.y - a.y() - d.y(), at.z - a.z() - d.z(), 1, 1, lum);
        vertex(out, m, at.x - a.x() + d.x(), at.y - a.y() + d.y(), at.z - a.z() + d.z(), 1, 0, lum);
    }

    /** Quad lying flat on the ground. */
    static void flat(VertexConsumer out, Matrix4f m, Vec3 at, float radius, float b) {
        int lum = (int) (255 * Mth.clamp(b, 0, 1));
        vertex(out, m, at.x - radius, at.y, at.z - radius, 0, 0, lum);
        vertex(out, m, at.x - radius, at.y, at.z + radius, 0, 1, lum);
        vertex(out, m, at.x + radius, at.y, at.z + radius, 1, 1, lum);
        vertex(out, m, at.x + radius, at.y, at.z - radius, 1, 0, lum);
    }

    /** Camera-facing ribbon from {@code a} to {@code b}. */
    static void beam(VertexConsumer out, Matrix4f m, Vec3 a, Vec3 b, Vec3 eye, float width, float bright) {
        Vec3 along = b.subtract(a);
        Vec3 mid = a.add(b).scale(0.5);
        // a and b are eye-relative, so mid stands in for the view direction and the cross product
        // gives a width that faces the camera. Passing world positions would twist the ribbon.
        Vec3 side = along.cross(mid).normalize().scale(width / 2);
        // The ribbon is skipped when no usable side vector comes out.
        if (!Double.isFinite(side.x)) {
            return;
        }
        int lum = (int) (255 * Mth.clamp(bright, 0, 1));
        vertex(out, m, a.x + side.x, a.y + side.y, a.z + side.z, 0, 0, lum);
        vertex(out, m, a.x - side.x, a.y - side.y, a.z - side.z, 0, 1, lum);
        vertex(out, m, b.x - side.x, b.y - side.y, b.z - side.z, 1, 1, lum);
        vertex(out, m, b.x + side.x, b.y + side.y, b.z + side.z, 1, 0, lum);
    }

    static void vertex(VertexConsumer out, Matrix4f m, double x, double y, double z, float u, float v, int lum) {
        out.addVertex(m, (float) x, (float) y, (float) z)
                .setColor(lum, lum, lum, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(net.minecraft.client.renderer.LightTexture.FULL_BRIGHT)
                .setNormal(0, 1, 0);
    }

    public static void clear() {
        // Also clears the technique effects, so one call resets all client state here.
        SHOWN.clear();
        BURSTS.clear();
        STREAKS.clear();
        GHOSTS.clear();
        SevenStarsTechniqueFx.clear();
    }

    // ---- technique effects -------------------------------------------------

    /** Hands a technique effect payload to {@link SevenStarsTechniqueFx}. */
    public static void fx(SevenStarsPayloads.Fx payload) {
        SevenStarsTechniqueFx.receive(payload);
    }

    /** The currently shown mark count for an entity. */
    public static int shown(int entityId) {
        // Zero for an entity with no entry.
        Shown s = SHOWN.get(entityId);
        return s == null ? 0 : s.count;
    }

    /** Sets the shown mark count for an entity directly. */
    static void show(int entityId, int count) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        if (count <= 0) {
            SHOWN.remove(entityId);
            return;
        }
        Shown s = SHOWN.computeIfAbsent(entityId, k -> new Shown());
        // Unlike marks, this leaves fullSince and owner as they are when the count drops below
        // seven.
        if (count >= 7 && s.count < 7) {
            s.fullSince = level.getGameTime();
        }
        s.count = count;
    }
}
