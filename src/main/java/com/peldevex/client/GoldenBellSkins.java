/*
 * Client-side state and rendering for the Golden Bell effect, keyed by entity id. receive turns
 * server messages into state: negative codes fire one-shot effects (a rising bell or sparks), and
 * other codes set an entity's matter and whether it is in form. Entering form queues a descending
 * bell. skinFor uses the matter to swap a player's skin for a recoloured copy, which is read back
 * from the GPU, recoloured by isSkin and recolour, and cached once per skin and matter. Each tick
 * expires old bells and forgets entities that are no longer loaded. submitLights and onRenderLevel
 * turn FORM and BELLS into gold lights and glowing bell meshes, and logging out releases the made
 * textures and clears every map.
 */
package com.peldevex.client;

import com.lowdragmc.photon.client.light.DynamicLight;
import com.lowdragmc.photon.client.light.LightProvider;
import com.lowdragmc.photon.client.light.LightSink;
import com.lowdragmc.photon.client.light.PhotonLights;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class GoldenBellSkins {

    private GoldenBellSkins() {}

    private static final ResourceLocation BELL =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/fx/golden_bell/bell.png");

    // Server-synced state, keyed by entity id. Cleared on disconnect.
    private static final Map<Integer, Integer> MATTER = new HashMap<>();
    /**
     * Only ids currently in form are stored; leaving form removes the entry, so a missing id means
     * not in form.
     */
    private static final Map<Integer, Boolean> FORM = new HashMap<>();
    /**
     * start is the level game time in ticks when the bell was queued. descend selects the falling
     * bell, which lives 26 ticks, over the rising one, which lives 14.
     */
    private record Bell(int entityId, float start, boolean descend) {}
    private static final List<Bell> BELLS = new ArrayList<>();

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // The light provider is added through enqueueWork, which runs it on the main thread after
        // parallel setup.
        event.enqueueWork(() -> PhotonLights.addProvider(LIGHTS));
    }

    // --- network ---------------------------------------------------------------------------

    public static void receive(int entityId, int skin, boolean form) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        Entity e = level.getEntity(entityId);
        // The game time is kept as a float so it can be compared with partial-tick times when
        // drawing.
        float now = level.getGameTime();

        // -1: a bell rises and fades around the entity
        if (skin == -1) {
            // A rising bell is queued even if the entity is not loaded yet; it is simply skipped
            // while drawing until it appears or expires.
            BELLS.add(new Bell(entityId, now, false));
            return;
        }
        // -2: a hit strikes sparks off the entity
        if (skin == -2) {
            // The sparks are gold when the entity is currently in form; nothing happens if the
            // entity is not loaded on this client.
            if (e != null) sparks(level, e, FORM.getOrDefault(entityId, false));
            return;
        }

        // Trace: skin 1 with form true for an id not in FORM queues a descending bell, sets MATTER
        // to 1 and FORM to true. Repeating the same message adds no second bell. Skin 0 removes
        // the matter, so matter() falls back to 0.
        boolean was = FORM.getOrDefault(entityId, false);
        if (form && !was) BELLS.add(new Bell(entityId, now, true));
        if (skin == 0) MATTER.remove(entityId); else MATTER.put(entityId, skin);
        if (form) FORM.put(entityId, true); else FORM.remove(entityId);
    }

    // --- sparks -----------------------------------------------------------------------------

    /** Sparks in front of the entity's chest: gold while in form, crits otherwise. */
    private static void sparks(ClientLevel level, Entity e, boolean gold) {
        RandomSource r = level.random;
        // The look vector is flattened to horizontal and normalised, so the point sits 0.6 blocks
        // ahead and 1.3 up, whatever the pitch.
        Vec3 c = e.position()
                .add(e.getLookAngle().multiply(1, 0, 1).normalize().scale(0.6))
                .add(0, 1.3, 0);
        // Fourteen particles each get a random velocity of ±0.3 horizontally and 0 to 0.4 upward.
        for (int i = 0; i < 14; i++) {
            level.addParticle(gold ? ParticleTypes.WAX_OFF : ParticleTypes.CRIT,
                    c.x, c.y, c.z,
                    (r.nextDouble() - 0.5) * 0.6,
                    r.nextDouble() * 0.4,
                    (r.nextDouble() - 0.5) * 0.6);
        }
    }

    // --- body skin --------------------------------------------------------------------------

    /**
     * Returns the player's skin recoloured for his matter, or his own skin when he has none or the
     * recoloured texture is not ready yet. The recoloured texture is built on the render thread and
     * cached per skin and matter.
     */
    public static PlayerSkin skinFor(AbstractClientPlayer player, PlayerSkin own) {
        Integer matter = MATTER.get(player.getId());
        // Anything without a real matter keeps its own skin, as does a player object that is not
        // the entity the level holds under that id, for example a stale one sharing the id.
        if (matter == null || matter == 0 || own == null) return own;
        if (player.level() == null || player.level().getEntity(player.getId()) != player) return own;

        // A null result means the recoloured texture is not ready, so the own skin is shown this
        // frame and a later call retries.
        ResourceLocation made = made(own.texture(), matter);
        // PlayerSkin is a record, so the swap rebuilds it with the new texture.
        return made == null ? own
                : new PlayerSkin(made, own.textureUrl(), own.capeTexture(), own.elytraTexture(), own.model(), own.secure());
    }

    /**
     * MADE maps "skin#matter" to the finished texture. WAITING maps the same key to the
     * millisecond time of the last attempt, and made counts textures to give each one a unique
     * name.
     */
    private static final Map<String, ResourceLocation> MADE = new HashMap<>();
    private static final Map<String, Long> WAITING = new HashMap<>();
    private static int made;

    private static ResourceLocation made(ResourceLocation skin, int matter) {
        // e.g. skin peldevex:x with matter 1 gives the key "peldevex:x#1".
        String key = skin + "#" + matter;
        ResourceLocation done = MADE.get(key);
        if (done != null) return done;
        // GL work needs the render thread; a pending or failed skin is retried at most once a second.
        if (!RenderSystem.isOnRenderThread()) return null;
        long now = Util.getMillis();
        Long waited = WAITING.get(key);
        // Example: if the last attempt was at 5000 ms, a call at 5600 returns null, while a call
        // at 6000 or later tries again.
        if (waited != null && now - waited < 1000) return null;
        WAITING.put(key, now);

        Minecraft mc = Minecraft.getInstance();
        AbstractTexture missing = MissingTextureAtlasSprite.getTexture();
        // The missing-texture sprite is the fallback, so comparing against it detects a skin that
        // is not loaded yet.
        AbstractTexture tex = mc.getTextureManager().getTexture(skin, missing);
        // Not loaded yet: wait for the real skin.
        if (tex == null || tex == missing) return null;

        NativeImage img = null;
        try {
            // Read the uploaded skin back from the GPU.
            RenderSystem.bindTexture(tex.getId());
            int w = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
            int h = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
            // Sizes over 1024 on either side are refused, which caps the read-back buffer.
            if (w <= 0 || h <= 0 || w > 1024 || h > 1024) return null;

            img = new NativeImage(w, h, false);
            // The read-back copies mip level 0 of the texture bound just above into the image.
            img.downloadTexture(0, false);
            recolour(img, matter);

            ResourceLocation out = ResourceLocation.fromNamespaceAndPath(
                    "peldevex", "golden_bell_skin/" + (made++));
            mc.getTextureManager().register(out, new DynamicTexture(img));
            img = null; // the dynamic texture owns it now
            MADE.put(key, out);
            // Clearing the wait time marks the key as done; from now on MADE answers directly.
            WAITING.remove(key);
            return out;
        } catch (Exception e) {
            // Tried again after the one-second wait.
            LogUtils.getLogger().warn("Golden Bell: could not recolour the skin {}", skin, e);
            return null;
        } finally {
            if (img != null) img.close();
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        Minecraft mc = Minecraft.getInstance();
        // The made textures are released from the texture manager before the caches are emptied,
        // so none stay registered across sessions.
        for (ResourceLocation t : MADE.values()) mc.getTextureManager().release(t);
        MADE.clear();
        WAITING.clear();
        MATTER.clear();
        FORM.clear();
        BELLS.clear();
    }

    /**
     * Whether a pixel looks like bare skin: bright enough, moderately saturated, and of a warm hue
     * between 4 and 46 degrees.
     */
    static boolean isSkin(int r, int g, int b) {
        // Trace: r 200, g 150, b 110 gives max 200 and min 110, passes the order checks, and has
        // saturation 0.45. The hue is atan2(69.3, 140), about 26 degrees, so the pixel counts as
        // skin.
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        // Very dark pixels, and pixels that are not ordered red ≥ green with green ≥ 0.75 × blue,
        // are rejected before any division by max.
        if (max < 70 || r < g || g < b * 0.75) return false;
        float sat = (float) (max - min) / max;
        if (sat < 0.12f || sat > 0.7f) return false;
        // This is the usual hexagonal hue estimate from RGB, converted to degrees.
        float hue = (float) (Mth.atan2(Math.sqrt(3) * (g - b), 2 * r - g - b) * (180.0f / (float) Math.PI));
        return hue >= 4 && hue <= 46;
    }

    /**
     * Recolours the skin pixels to the matter's colour, keeping each pixel's luminance so the
     * shading survives.
     */
    static void recolour(NativeImage img, int matter) {
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Pixels are packed with red in the low byte and alpha in the high byte, so
                // channels are unpacked in A, B, G, R order.
                int abgr = img.getPixelRGBA(x, y);
                int a = (abgr >>> 24) & 0xff;
                int b = (abgr >>> 16) & 0xff, g = (abgr >>> 8) & 0xff, r = abgr & 0xff;
                // Fully transparent pixels and pixels that do not look like skin are left as they
                // are.
                if (a == 0 || !isSkin(r, g, b)) continue;

                // The luminance uses the 0.3/0.59/0.11 weights, scaled to 0..1.
                float l = (0.3f * r + 0.59f * g + 0.11f * b) / 255f;
                int[] c;
                switch (matter) {
                    // Example: l 0.6 gives gold of 216, 144, 49.
                    case 1 -> c = new int[]{
                            (int) (255f * Math.min(1f, l * 1.25f + 0.10f)),
                            (int) (200f * Math.min(1f, l * 1.20f)),
                            (int) (70 * l + 20 * l * l)};
                    // Example: l 0.6 gives a cool grey of 130, 133, 144.
                    case 2 -> c = new int[]{
                            (int) (150 * l + 40), (int) (156 * l + 40), (int) (168 * l + 44)};
                    // Every matter other than 1 and 2 takes this branch.
                    default -> {
                        // grey stone; a little marble
                        int vein = (x * 7 + y * 13) % 11 == 0 ? -26 : 0;
                        c = new int[]{
                                (int) (128 * l + 46 + vein), (int) (122 * l + 44 + vein), (int) (112 * l + 40 + vein)};
                    }
                }
                // The sparkle applies to every matter except 0 and 3, so the branch that handles 3
                // gets none.
                if (matter != 0 && matter != 3) {
                    if ((x + y * 3) % 9 == 0) { // a faint sparkle on every ninth pixel
                        c[0] = Math.min(255, c[0] + 34);
                        c[1] = Math.min(255, c[1] + 34);
                        c[2] = Math.min(255, c[2] + 34);
                    }
                }
                // The channels are clamped and repacked in the same A, B, G, R order with the
                // original alpha, which also absorbs a vein pushing below 0.
                img.setPixelRGBA(x, y,
                        (a << 24) | (Mth.clamp(c[2], 0, 255) << 16) | (Mth.clamp(c[1], 0, 255) << 8) | Mth.clamp(c[0], 0, 255));
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        // With no level, all synced state is dropped at once, because no entity can be looked up.
        if (level == null) { MATTER.clear(); FORM.clear(); BELLS.clear(); return; }
        float now = level.getGameTime();
        // Example: a descending bell started at tick 100 is removed once the time passes 126.
        BELLS.removeIf(b -> now - b.start > (b.descend ? 26 : 14));
        // Ids whose entity is no longer in the level are forgotten, so unloaded entities lose
        // their matter and form.
        MATTER.keySet().removeIf(id -> level.getEntity(id) == null);
        FORM.keySet().removeIf(id -> level.getEntity(id) == null);
    }

    // --- light --------------------------------------------------------------------------------

    /** A pulsing gold light on every entity in form, and a fading flash for each bell. */
    private static void submitLights(LightSink sink, float partial) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        // Adding the partial tick makes the pulse and the fades advance smoothly between ticks.
        float now = level.getGameTime() + partial;

        for (int id : FORM.keySet()) {
            Entity e = level.getEntity(id);
            if (e == null) continue;
            // The intensity swings between 0.75 and 1.05, 1.1 blocks above the feet, with a range
            // of 5.
            light(sink, e.getPosition(partial).add(0, 1.1, 0), 0.9f + 0.15f * Mth.sin(now * 0.15f), 5f);
        }
        for (Bell b : BELLS) {
            Entity e = level.getEntity(b.entityId);
            if (e == null) continue;
            // k runs from 0 at the start to 1 at the end of life. For example, a rising bell
            // halfway through gives 3.0 × 0.5 = 1.5.
            float k = (now - b.start) / (b.descend ? 26 : 14);
            // Fades out over the bell's lifetime.
            light(sink, e.getPosition(partial).add(0, 1.2, 0), (b.descend ? 1.6f : 3.0f) * (1 - k), 8f);
        }
    }

    private static void light(LightSink sink, Vec3 at, float intensity, float range) {
        // Faded or negative intensities, which can happen just past a bell's lifetime, submit no
        // light.
        if (intensity <= 0.01f) return;
        DynamicLight l = sink.next();
        // The sink can run out of lights; the light is then skipped.
        if (l == null) return;
        l.reset().point().at(at.x, at.y, at.z).color(GOLD[0], GOLD[1], GOLD[2])
                .intensity(intensity).range(range).sourceRadius(0.3f);
    }

    private static final float[] GOLD = {1.0f, 0.78f, 0.32f};
    /**
     * This is the provider handed to PhotonLights during client setup.
     */
    private static final LightProvider LIGHTS = GoldenBellSkins::submitLights;

    // --- the bell -----------------------------------------------------------------------------

    /**
     * Draws the bells: one that grows and fades around the entity, and one that drops down over
     * the entity as it takes its form. Drawn with the eyes render type so it glows.
     *
     * <p>It is open at the bottom.</p>
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Bells are drawn only once per frame, in the after-particles stage, and not at all when
        // none are queued.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || BELLS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float now = level.getGameTime() + partial;
        // Positions are made relative to the camera, because the level pose stack is
        // camera-relative.
        Vec3 eye = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();

        var buffers = mc.renderBuffers().bufferSource();
        RenderType type = RenderType.eyes(BELL);
        VertexConsumer out = buffers.getBuffer(type);
        Matrix4f m = pose.last().pose();

        for (Bell b : BELLS) {
            Entity e = level.getEntity(b.entityId);
            if (e == null) continue;
            float t = now - b.start;
            Vec3 feet = e.getPosition(partial);
            float drop, scale, bright;
            if (b.descend) {
                // A smoothstep over 10 ticks. Example: at t 5, k is 0.5, so the bell hangs 1.6
                // blocks above its resting place.
                float k = Mth.clamp(t / 10f, 0, 1); k = k * k * (3 - 2 * k);
                drop = 3.2f * (1 - k); scale = 1f;
                // The brightness holds at 0.85 until tick 16, then falls linearly to 0 at tick 26.
                bright = t < 16 ? 0.85f : 0.85f * (1 - (t - 16) / 10f);
            } else {
                // Example: at t 7, the rising bell is 1.45 times its size with brightness 0.4.
                float k = t / 14f;
                drop = 0f; scale = 1f + 0.9f * k; bright = 0.8f * (1 - k);
            }
            // The spin is 0.02 radians per tick, shared by all bells.
            bell(out, m, feet.subtract(eye).add(0, drop, 0), scale, Mth.clamp(bright, 0, 1), now * 0.02f);
        }
        // Only this render type's batch is flushed, so the bells appear in this stage.
        buffers.endBatch(type);
    }

    /** A bell-shaped surface of revolution, slowly spinning. */
    private static void bell(VertexConsumer out, Matrix4f m, Vec3 at, float scale, float bright, float spin) {
        // radius, height
        final float[][] p = {{0.00f, 2.75f}, {0.32f, 2.70f}, {0.55f, 2.50f}, {0.66f, 2.10f},
                {0.70f, 1.50f}, {0.78f, 0.90f}, {0.95f, 0.35f}, {1.12f, 0.05f}};
        // Sixteen sides by seven profile segments gives 112 quads per bell. The first profile
        // point has radius 0, which closes the top.
        int sides = 16;
        // The brightness goes into the vertex colour as grey, which dims the glowing texture.
        int c = (int) (255 * bright);
        for (int s = 0; s < sides; s++) {
            float a0 = spin + s * Mth.TWO_PI / sides;
            float a1 = spin + (s + 1) * Mth.TWO_PI / sides;
            for (int i = 0; i + 1 < p.length; i++) {
                // v runs from 0 at the crown to 1 at the rim; u wraps once around the bell.
                float v0 = i / (float) (p.length - 1), v1 = (i + 1) / (float) (p.length - 1);
                float u0 = s / (float) sides, u1 = (s + 1) / (float) sides;
                // One quad per side and ring.
                vtx(out, m, at, p[i][0] * scale,     p[i][1] * scale,     a0, u0, v0, c);
                vtx(out, m, at, p[i + 1][0] * scale, p[i + 1][1] * scale, a0, u0, v1, c);
                vtx(out, m, at, p[i + 1][0] * scale, p[i + 1][1] * scale, a1, u1, v1, c);
                vtx(out, m, at, p[i][0] * scale,     p[i][1] * scale,     a1, u1, v0, c);
            }
        }
    }

    private static void vtx(VertexConsumer out, Matrix4f m, Vec3 at, float r, float y, float a, float u, float v, int light) {
        // Each vertex is placed by angle and radius around the centre. The packed light 0xF000F0
        // is full block and sky light, and the normal is fixed pointing up.
        out.addVertex(m, (float) (at.x + Mth.cos(a) * r), (float) (at.y + y), (float) (at.z + Mth.sin(a) * r))
                .setColor(light, light, light, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(0, 1, 0);
    }

    /**
     * Returns 0 for an entity with no synced matter.
     */
    public static int matter(int entityId) { return MATTER.getOrDefault(entityId, 0); }
}
