/*
 * Replays thunder-saber effect messages on the client as short-lived lightning visuals. `fx`
 * decodes each message into a timestamped record in one of several static lists or per-entity
 * maps, and can also spawn spark particles straight away. The client tick ages out expired entries
 * and adds ambient bolts and sparks around tracked entities. The light provider and the
 * after-particles render hook then read the same shared state every frame, measured against game
 * time plus partial tick. Draw calls are queued per texture and flushed as one batch per texture.
 * All state is static and is touched from the client thread's tick, light and render callbacks.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.peldevex.client.cultivation.AuraParticle;
import com.peldevex.martial.ThunderSaberParticles;
import com.peldevex.network.ThunderSaberPayloads;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Client visuals for the thunder saber: {@link ThunderSaberPayloads.Fx} messages are replayed as
 * beam quads, camera-facing glow sprites, ground quads, particles and dynamic lights.
 *
 * <p>Every effect lives for several ticks and fades out; lightning is seeded per bolt so it stays
 * stable between frames and re-seeds a few times over its life, which gives the flicker. */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class ThunderSaberFx {
    /**
     * Texture ids under the mod namespace; in the render pass each one except CLOUD becomes its
     * own emissive batch, and CLOUD goes to the translucent cloud batch.
     */
    static final ResourceLocation BEAM = tex("beam"),
            GLOW = tex("glow"),
            RING = tex("ring"),
            SHOCK = tex("shock"),
            SEAL = tex("seal"),
            CRESCENT = tex("crescent"),
            CLOUD = tex("cloud");

    /**
     * Builds a texture path from a short name, so "beam" resolves to
     * peldevex:textures/fx/thunder/beam.png.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("peldevex", "textures/fx/thunder/" + name + ".png");
    }

    /**
     * Holds static members only and is never instantiated.
     */
    private ThunderSaberFx() {}

    // ---- the flashes ----
    private record Bolt(Vec3 from, Vec3 to, float start, float life, float width, long seed) {}

    /**
     * A spreading ground shock; reach is the message value divided by ten, and thunder picks
     * violet over gold.
     */
    private record Shock(Vec3 at, float start, float reach, boolean thunder) {}

    /**
     * A chain of points joined by jagged arcs; the seed keeps their shape stable between frames.
     */
    private record Arcs(List<Vec3> chain, float start, long seed) {}

    /**
     * A leap trail drawn along arc() over ticks ticks, with start already pushed into the future
     * by the delay.
     */
    private record Leap(int playerId, Vec3 from, Vec3 to, float start, float ticks, boolean thunder) {}

    /**
     * A ring of spinning blades that follows the player with the given id for ticks ticks.
     */
    private record Spin(int playerId, float start, float ticks, boolean thunder) {}

    /**
     * A crescent front travelling from one point to another over ticks ticks, leaving a fading
     * trail.
     */
    private record Wave(Vec3 from, Vec3 to, float start, float ticks, boolean thunder) {}

    /**
     * The storm field: a ground seal plus a cloud layer, held for length ticks over a disc of the
     * given radius.
     */
    private record Wrath(Vec3 centre, float radius, float start, float length, int bolts) {}

    /**
     * A vertical lightning pillar with circling bolts and climbing rings, 16 ticks long.
     */
    private record Column(Vec3 at, float radius, float start) {}

    /**
     * A flash drawn a fixed height above an entity, looked up by id each frame so that it follows
     * the entity.
     */
    private record Answer(int targetId, float start) {}

    // ---- live state ----
    private static final List<Bolt> BOLTS = new ArrayList<>();
    /**
     * Each list holds the records the render and light passes read; the client tick removes
     * entries by age, and clear() empties them when there is no level.
     */
    private static final List<Shock> SHOCKS = new ArrayList<>();
    private static final List<Arcs> ARCS = new ArrayList<>();
    private static final List<Leap> LEAPS = new ArrayList<>();
    private static final List<Spin> SPINS = new ArrayList<>();
    private static final List<Wave> WAVES = new ArrayList<>();
    private static final List<Wrath> WRATHS = new ArrayList<>();
    private static final List<Column> COLUMNS = new ArrayList<>();
    private static final List<Answer> ANSWERS = new ArrayList<>();
    /** Drumming players (id → beats): a faint glow once three beats are reached. */
    private static final java.util.Map<Integer, Integer> DRUMS = new java.util.HashMap<>();
    /** id → game time the drum roll began. */
    private static final java.util.Map<Integer, Float> DRUMMING = new java.util.HashMap<>();
    // Charging motes (id → charge start) and the sovereign aura (id → until).
    private static final java.util.Map<Integer, Float> CHARGING = new java.util.HashMap<>();
    /**
     * Stores the absolute game time at which the aura ends, not a start time like CHARGING.
     */
    private static final java.util.Map<Integer, Float> SOVEREIGN = new java.util.HashMap<>();
    // id → {beat value, game time of the last beat}.
    private static final java.util.Map<Integer, float[]> DRUM_PULSE = new java.util.HashMap<>();

    /** id → game time the electrified crackle ends. */
    private static final java.util.Map<Integer, Float> ELECTRIFIED = new java.util.HashMap<>();

    /**
     * Reports whether anything at all is left to draw, which lets the render hook return early.
     * DRUMS and DRUM_PULSE are left out of this check, so the light pass tests DRUMS separately.
     */
    static boolean idle() {
        return BOLTS.isEmpty()
                && SHOCKS.isEmpty()
                && ARCS.isEmpty()
                && LEAPS.isEmpty()
                && SPINS.isEmpty()
                && WAVES.isEmpty()
                && WRATHS.isEmpty()
                && COLUMNS.isEmpty()
                && ANSWERS.isEmpty()
                && DRUMMING.isEmpty()
                && CHARGING.isEmpty()
                && SOVEREIGN.isEmpty()
                && ELECTRIFIED.isEmpty();
    }

    /**
     * Empties every list and map, including the beat counts. The tick handler calls this whenever
     * the client has no level, so nothing from a previous world carries over.
     */
    public static void clear() {
        BOLTS.clear();
        SHOCKS.clear();
        ARCS.clear();
        LEAPS.clear();
        SPINS.clear();
        WAVES.clear();
        WRATHS.clear();
        COLUMNS.clear();
        ANSWERS.clear();
        DRUMS.clear();
        DRUMMING.clear();
        CHARGING.clear();
        SOVEREIGN.clear();
        DRUM_PULSE.clear();
        ELECTRIFIED.clear();
    }

    /** The beat count of a drumming entity, 0 if none. */
    public static int beats(int entityId) {
        // Returns 0 for any id without a recorded beat count, which is what drums() leaves behind
        // after a count of zero or less.
        return DRUMS.getOrDefault(entityId, 0);
    }

    /** Marks an entity as electrified for the given ticks; ticks <= 0 clears it. */
    public static void electrified(int entityId, int ticks) {
        // An end time needs the level's clock, so with no level loaded the request is dropped
        // rather than stored.
        var level = net.minecraft.client.Minecraft.getInstance().level;
        if (level == null) return;
        // The stored value is an absolute game time. For example, 40 ticks at game time 1000
        // stores 1040, and the tick handler removes the entry once the time passes 1040.
        if (ticks <= 0) ELECTRIFIED.remove(entityId);
        else ELECTRIFIED.put(entityId, (float) level.getGameTime() + ticks);
    }

    /** How many entities are currently shown as electrified. */
    public static int electrifiedShown() {
        // Counts map entries, including ids whose entity is not currently loaded.
        return ELECTRIFIED.size();
    }

    /** Sets an entity's drum beat count; beats <= 0 removes it. */
    public static void drums(int entityId, int beats) {
        // Plain bookkeeping with no level needed; only the light pass reads these counts, and only
        // for three or more beats.
        if (beats <= 0) DRUMS.remove(entityId);
        else DRUMS.put(entityId, beats);
    }

    /**
     * Converts the JOML vectors the message carries into Minecraft Vec3, which every geometry
     * helper here uses.
     */
    private static Vec3 v(org.joml.Vector3f p) {
        return new Vec3(p.x(), p.y(), p.z());
    }

    /**
     * Dispatches on fx.kind(): each case checks that it has enough points, then records a timed
     * effect and/or spawns sparks. Kinds outside 0 to 13 are ignored.
     */
    public static void fx(ThunderSaberPayloads.Fx fx) {
        // With no level there is no clock to stamp effects with, so the message is dropped.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        float now = level.getGameTime();
        // Converts the message points once, so each case indexes the same immutable list.
        List<Vec3> p = fx.points().stream().map(ThunderSaberFx::v).toList();
        RandomSource random = level.random;
        // ids[0] == 1 marks the thunder variant, which switches colours from gold or steel to
        // violet. Kind 10 reads ids for length and bolt count instead.
        boolean thunder = !fx.ids().isEmpty() && fx.ids().get(0) == 1;
        switch (fx.kind()) {
            case 0 -> {
                // A bolt needs a start and an end. Width is the value divided by ten but at least
                // 0.4: value 12 gives 1.2, value 2 gives 0.4. Life is fixed at 8 ticks.
                if (p.size() < 2) return;
                BOLTS.add(new Bolt(
                        p.get(0),
                        p.get(1),
                        now,
                        8f,
                        Math.max(0.4f, fx.value() / 10f),
                        random.nextLong()));
                // Sparks burst slightly above the strike point so that they do not spawn inside
                // the ground.
                burstSparks(level, p.get(1).add(0, 0.2, 0), 18, 0.25);
            }
            // Reach is value / 10, so value 30 gives a 3-block shock. The 26 sparks leave in
            // random horizontal directions at 0.2 to 0.45 per tick with a small upward kick and
            // live 10 to 19 ticks.
            case 1 -> { // ground shock with a ring of sparks
                if (p.isEmpty()) return;
                SHOCKS.add(new Shock(p.get(0), now, fx.value() / 10f, thunder));
                for (int i = 0; i < 26; i++) {
                    double a = random.nextDouble() * Math.PI * 2, sp = 0.2 + random.nextDouble() * 0.25;
                    spark(
                            level,
                            p.get(0).x,
                            p.get(0).y + 0.15,
                            p.get(0).z,
                            Math.cos(a) * sp,
                            0.05 + random.nextDouble() * 0.15,
                            Math.sin(a) * sp,
                            0.09f,
                            10 + random.nextInt(10),
                            thunder ? VIOLET : GOLD);
                }
            }
            // A single point draws no arc, and subList(1, 1) is then empty, so no sparks either.
            // With two or more points, every point after the first gets eight sparks.
            case 2 -> {
                if (p.isEmpty()) return;
                if (p.size() >= 2) ARCS.add(new Arcs(p, now, random.nextLong()));
                for (Vec3 q : p.subList(1, p.size())) burstSparks(level, q, 8, 0.15);
            }
            // The leap starts 4 ticks after the message and lasts value ticks, at least 1, so a 0
            // value cannot divide by zero in drawLeap.
            case 3 -> { // the leap arc, starting after a short delay
                if (p.size() >= 2)
                    LEAPS.add(
                            new Leap(
                                    fx.playerId(),
                                    p.get(0),
                                    p.get(1),
                                    now + 4,
                                    Math.max(1, fx.value()),
                                    thunder));
            }
            // Duration is clamped to at least one tick for the same reason as the leap.
            case 4 -> { // blades spinning flat around the player
                SPINS.add(new Spin(fx.playerId(), now, Math.max(1, fx.value()), thunder));
            }
            // The pulse starts at {0, -100}. Since game time is never negative, the beat flash 1 -
            // (now + 100) / 6 is already at zero, so nothing flashes before the first real beat.
            case 5 -> { // drum roll begins
                DRUMMING.put(fx.playerId(), now);
                DRUM_PULSE.put(fx.playerId(), new float[] {0, -100});
            }
            // Stores the beat value and time for the flash, then places the strike 1.45 blocks
            // from the player's chest toward the given point, measured horizontally. That matches
            // the radius drawDrum uses for its bolt ring.
            case 6 -> { // drum beat: sparks and a short bolt beside the player
                DRUM_PULSE.put(fx.playerId(), new float[] {fx.value(), now});
                Entity e = level.getEntity(fx.playerId());
                if (e != null && !p.isEmpty()) {
                    Vec3 chest = e.position().add(0, 1.2, 0);
                    // multiply(1, 0, 1) drops the vertical part, so a target above or below the
                    // player still yields a point at chest height on the ring.
                    Vec3 meet = chest.add(p.get(0).subtract(e.position())
                            .multiply(1, 0, 1)
                            .normalize()
                            .scale(1.45));
                    burstSparks(level, meet, 14, 0.2);
                    // A 4-tick bolt from one block above to 1.1 below the meeting point. With
                    // width 0.5 it gets one fork and the strike flash.
                    BOLTS.add(new Bolt(meet.add(0, 1.0, 0), meet.add(0, -1.1, 0), now, 4, 0.5f, random.nextLong()));
                }
            }
            // Ends the roll and its pulse together; the closing shock is added only when a point
            // and a positive value are both present.
            case 7 -> { // drum roll ends, with a shock if a value is given
                DRUMMING.remove(fx.playerId());
                DRUM_PULSE.remove(fx.playerId());
                if (!p.isEmpty() && fx.value() > 0) {
                    SHOCKS.add(new Shock(p.get(0), now, fx.value() / 10f, thunder));
                }
            }
            // A positive value starts the charge clock; zero or negative stops it. The tick
            // handler also drops a charge after 80 ticks on its own.
            case 8 -> { // charging starts (value > 0) or stops
                if (fx.value() > 0) CHARGING.put(fx.playerId(), now);
                else CHARGING.remove(fx.playerId());
            }
            // The wave needs two points; it travels for value ticks (at least 1) and fades for 10
            // more.
            case 9 -> { // crescent wave sweeping from the first point to the second
                if (p.size() >= 2)
                    WAVES.add(new Wave(
                            p.get(0),
                            p.get(1),
                            now,
                            Math.max(1, fx.value()),
                            thunder));
            }
            // ids[0] is the storm length in ticks (default 80) and ids[1] a bolt count (default
            // 6); the radius is value / 10.
            case 10 -> { // storm field: ids carry its length and bolt count
                if (p.isEmpty()) return;
                int length = fx.ids().isEmpty() ? 80 : fx.ids().get(0);
                int bolts = fx.ids().size() > 1 ? fx.ids().get(1) : 6;
                WRATHS.add(new Wrath(p.get(0), fx.value() / 10f, now, length, bolts));
            }
            // The column radius is value / 10 but at least 0.6, and 40 sparks burst from just
            // above its foot.
            case 11 -> { // lightning column
                if (p.isEmpty()) return;
                COLUMNS.add(new Column(p.get(0), Math.max(0.6f, fx.value() / 10f), now));
                burstSparks(level, p.get(0).add(0, 0.3, 0), 40, 0.4);
            }
            // Stores the end time: value 60 at time 500 keeps the aura until 560, with at least
            // one tick.
            case 12 -> { // sovereign aura for value ticks
                SOVEREIGN.put(fx.playerId(), now + Math.max(1, fx.value()));
            }
            // Records the target's id rather than its position, so the flash follows the entity
            // while it moves.
            case 13 -> { // flash above the target
                ANSWERS.add(new Answer(fx.target(), now));
            }
            default -> {}
        }
    }

    // ---- sparks ----
    private static SpriteSet sparks;
    /**
     * RGB multipliers in the 0 to 1 range; vertex() scales them by brightness, and lights and
     * sparks read them directly.
     */
    static final float[] VIOLET = new float[] {0.7f, 0.5f, 1.0f},
            WHITE = new float[] {0.95f, 0.92f, 1.0f},
            GOLD = new float[] {1.0f, 0.82f, 0.35f},
            STEEL = new float[] {0.86f, 0.9f, 1.0f};

    /**
     * Registers the spark provider and captures the SpriteSet it is handed; spark() cannot create
     * particles until this has run.
     */
    @SubscribeEvent
    public static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        // The factory lambda stores the set in a static field as a side effect, so the particles
        // made here share the engine's sprites.
        event.registerSpriteSet(ThunderSaberParticles.THUNDER_SPARK.get(), set -> {
            sparks = set;
            return new AuraParticle.Provider(set);
        });
    }

    /**
     * Creates a single tinted spark directly in the particle engine, bypassing the level's
     * particle spawn path. size and life are passed through big().
     */
    static void spark(
            ClientLevel level,
            double x,
            double y,
            double z,
            double vx,
            double vy,
            double vz,
            float size,
            int life,
            float[] c) {
        // Before the provider factory has run there is no sprite set, and sparks are silently
        // skipped.
        if (sparks == null) return;
        AuraParticle p = new AuraParticle(level, x, y, z, vx, vy, vz, sparks).big(size, life);
        p.setColor(c[0], c[1], c[2]);
        Minecraft.getInstance().particleEngine.add(p);
    }

    /**
     * Horizontal velocity falls in [-speed, speed] and vertical in [0, speed], so the burst rises.
     * The colour cycles by index: over 12 sparks, indices 0, 4 and 8 are gold; 3, 6 and 9 are
     * white; the other six are violet.
     */
    private static void burstSparks(ClientLevel level, Vec3 at, int n, double speed) {
        RandomSource r = level.random;
        for (int i = 0; i < n; i++) {
            spark(
                    level,
                    at.x,
                    at.y,
                    at.z,
                    (r.nextDouble() - 0.5) * speed * 2,
                    r.nextDouble() * speed,
                    (r.nextDouble() - 0.5) * speed * 2,
                    0.07f,
                    8 + r.nextInt(10),
                    i % 4 == 0 ? GOLD : i % 3 == 0 ? WHITE : VIOLET);
        }
    }

    // ---- the world animates ----
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Runs once per client tick: expire entries, then add ambient bolts and sparks for the
        // entities that are still tracked.
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Leaving a world clears everything, so effects from one level never draw in the next.
        if (level == null) {
            clear();
            return;
        }
        // Skipping while paused keeps game time and lifetimes in step. Expiry is measured against
        // game time, which does not advance while paused.
        if (mc.isPaused()) return; // Freeze effects while paused
        float now = level.getGameTime();
        // Lifetimes are compared against whole game ticks: a bolt with life 8 started at 100
        // survives until the tick where now reaches 109.
        BOLTS.removeIf(b -> now - b.start > b.life);
        SHOCKS.removeIf(s -> now - s.start > 14);
        ARCS.removeIf(a -> now - a.start > 6);
        // Leaps, spins and waves keep their trailing fade windows of 8, 6 and 10 ticks past their
        // duration before removal, matching the fades their draw methods use.
        LEAPS.removeIf(l -> now - l.start > l.ticks + 8);
        SPINS.removeIf(s -> now - s.start > s.ticks + 6);
        WAVES.removeIf(w -> now - w.start > w.ticks + 10);
        // Storms linger 20 ticks past their length, long enough for the cloud fade-out, which ends
        // exactly at length + 20.
        WRATHS.removeIf(w -> now - w.start > w.length + 20);
        COLUMNS.removeIf(c -> now - c.start > 16);
        ANSWERS.removeIf(a -> now - a.start > 16);
        // These maps hold end times, so an entry goes once the clock passes it.
        SOVEREIGN.values().removeIf(until -> now > until);
        ELECTRIFIED.values().removeIf(until -> now > until);
        // These maps hold start times; drum rolls and charges that never receive an end message
        // still expire after 80 ticks.
        DRUMMING.values().removeIf(since -> now - since > 80);
        CHARGING.values().removeIf(since -> now - since > 80);
        // Ambient effects that follow the entities:
        RandomSource r = level.random;
        // Each electrified entity that is loaded has a one-in-three chance per tick to get a
        // 2-tick bolt up to 0.45 blocks per axis from a random point inside its bounding box.
        // Adding to BOLTS here is allowed because the loop iterates a different map.
        for (var en : ELECTRIFIED.entrySet()) { // crackle on electrified entities
            Entity e = level.getEntity(en.getKey());
            if (e != null && r.nextInt(3) == 0) {
                Vec3 c = e.position()
                        .add(
                                (r.nextDouble() - 0.5) * e.getBbWidth(),
                                r.nextDouble() * e.getBbHeight(),
                                (r.nextDouble() - 0.5) * e.getBbWidth());
                // Width 0.25 is below the 0.45 threshold, so this bolt gets no forks, no strike
                // flash, and only the dim tip glint in the light pass.
                BOLTS.add(new Bolt(
                        c,
                        c.add(
                                (r.nextDouble() - 0.5) * 0.9,
                                (r.nextDouble() - 0.5) * 0.9,
                                (r.nextDouble() - 0.5) * 0.9),
                        now,
                        2f,
                        0.25f,
                        r.nextLong()));
                spark(level, c.x, c.y, c.z, 0, 0.02, 0, 0.05f, 6, VIOLET);
            }
        }
        // Adds two 2-tick standing bolts and one rising spark per tick for each sovereign entity
        // that is loaded.
        for (Integer id : SOVEREIGN.keySet()) { // sovereign aura: standing arcs and rising sparks
            Entity e = level.getEntity(id);
            if (e == null) continue;
            for (int k = 0; k < 2; k++) { // always-on standing arcs around the sovereign
                Vec3 c = e.position().add((r.nextDouble() - 0.5) * 1.2, r.nextDouble() * 2.2, (r.nextDouble() - 0.5) * 1.2);
                // The vertical offset uses r - 0.3 instead of r - 0.5, so these arcs tend to point
                // upward.
                BOLTS.add(new Bolt(c, c.add((r.nextDouble() - 0.5) * 1.4, (r.nextDouble() - 0.3) * 1.4, (r.nextDouble() - 0.5) * 1.4), now, 2f, 0.35f, r.nextLong()));
            }
            spark(level, e.getX(), e.getY() + 0.1, e.getZ(), (r.nextDouble() - 0.5) * 0.3, 0.1, (r.nextDouble() - 0.5) * 0.3, 0.08f, 10, r.nextBoolean() ? VIOLET : GOLD);
        }
        // Spawns motes on a 1.4-block ring around the charging entity that drift inward toward a
        // point one block above its feet.
        for (var en : CHARGING.entrySet()) {
            Entity e = level.getEntity(en.getKey());
            if (e == null) continue;
            // k ramps from 0 to 1 over the first 30 ticks of the charge.
            float k = net.minecraft.util.Mth.clamp((now - en.getValue()) / 30f, 0f, 1f);
            // The spawn chance is 0.3 + 0.7k: about 30% per tick at the start and every tick once
            // fully charged.
            if (r.nextFloat() > 0.3f + 0.7f * k) continue; // density climbs as the charge builds
            double a = r.nextDouble() * Math.PI * 2;
            Vec3 c = e.position().add(Math.cos(a) * 1.4, 0.4 + r.nextDouble() * 1.6, Math.sin(a) * 1.4);
            // The velocity is 12% of the offset to the centre point, so a mote 1.4 blocks out
            // moves about 0.17 blocks per tick inward.
            net.minecraft.world.phys.Vec3 to = e.position().add(0, 1.0, 0).subtract(c).scale(0.12);
            // Motes turn white once k passes 0.95, which happens after 28.5 ticks of charging.
            spark(level, c.x, c.y, c.z, to.x, to.y, to.z, 0.06f, 8, k > 0.95f ? WHITE : VIOLET);
        }
        // Between tick 6 and the storm's length, each storm has a 50% chance per tick to drop one
        // spark from 11 blocks above a random point in its disc.
        for (Wrath w : WRATHS) { // violet sparks falling from the storm over the whole field
            float t = now - w.start;
            if (t < 6 || t > w.length) continue;
            if (r.nextInt(2) == 0) {
                // Taking the square root of a uniform value spreads the points evenly over the
                // disc's area instead of bunching them at the centre.
                double a = r.nextDouble() * Math.PI * 2, rr = Math.sqrt(r.nextDouble()) * w.radius;
                spark(level, w.centre.x + Math.cos(a) * rr, w.centre.y + 11, w.centre.z + Math.sin(a) * rr, 0, -0.5, 0, 0.05f, 20, VIOLET);
            }
        }
    }

    // ---- light ----
    // A handful of point/volumetric sources that scale with each effect's own fade.
    private static final com.lowdragmc.photon.client.light.LightProvider LIGHTS = ThunderSaberFx::submitLights;

    /**
     * Registers the light provider through enqueueWork, so the call is made on the main thread
     * rather than inside the parallel setup dispatch.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public static void setup(net.neoforged.fml.event.lifecycle.FMLClientSetupEvent event) {
        event.enqueueWork(() -> com.lowdragmc.photon.client.light.PhotonLights.addProvider(LIGHTS));
    }

    /**
     * Fills one point light from the sink. Intensities at or below 0.01 are dropped before a light
     * is claimed, so effects that have faded use no slots.
     */
    private static void light(
            com.lowdragmc.photon.client.light.LightSink sink,
            Vec3 at,
            float[] c,
            float intensity,
            float range,
            float volumetric) {
        // This is what lets faded effects stop claiming light slots before they are removed from
        // their lists.
        if (intensity <= 0.01f) return;
        // If the sink hands back no light, the source is simply not emitted.
        var l = sink.next();
        if (l == null) return;
        l.reset()
                .point()
                .at(at.x, at.y, at.z)
                .color(c[0], c[1], c[2])
                .intensity(intensity)
                .range(range)
                .sourceRadius(0.2f)
                .volumetric(volumetric);
    }

    /**
     * Emits lights for the same records the renderer draws, fading them with the same curves, at
     * game time plus partial tick.
     */
    private static void submitLights(com.lowdragmc.photon.client.light.LightSink sink, float partial) {
        var mc = Minecraft.getInstance();
        var level = mc.level;
        // DRUMS is checked here because idle() ignores it, and drummers with three or more beats
        // still glow.
        if (level == null || (idle() && DRUMS.isEmpty())) return;
        float now = level.getGameTime() + partial;
        for (Bolt b : BOLTS) {
            // k runs from 1 at birth to 0 at the end of the bolt's life.
            float k = 1 - net.minecraft.util.Mth.clamp((now - b.start) / b.life, 0, 1);
            // Thin bolts (width below 0.45, such as the electrified crackle and sovereign arcs)
            // get a small tip glint only.
            if (b.width < 0.45f) { // thin bolts: just a dim glint at the tip
                light(sink, b.to, VIOLET, 0.6f * k, 3f, 0f);
                continue;
            }
            // The strike flash fades with k squared: a width 1.2 bolt halfway through its life
            // gives 6 * 0.25 * 1.2 = 1.8 intensity over a range of 17.2.
            light(sink, b.to.add(0, 0.6, 0), WHITE, 6f * k * k * b.width, 10f + 6f * b.width, 0.5f * k); // the strike flash
            light(sink, b.from.lerp(b.to, 0.5), VIOLET, 3f * k * b.width, 14f, 0.4f * k); // the bolt column itself
        }
        for (Shock s : SHOCKS) {
            float k = 1 - net.minecraft.util.Mth.clamp((now - s.start) / 14f, 0, 1);
            // The shock light sits 0.8 above the ground and reaches further for larger shocks:
            // reach 3 gives range 10.
            light(sink, s.at.add(0, 0.8, 0), s.thunder ? VIOLET : GOLD, 3.5f * k * k, 4f + s.reach * 2f, 0.2f * k);
        }
        for (Arcs a : ARCS) {
            float k = 1 - net.minecraft.util.Mth.clamp((now - a.start) / 6f, 0, 1);
            // Index 0 is the chain's origin; the loop puts a light on each point the arcs strike,
            // matching where fx() bursts sparks.
            for (int i = 1; i < a.chain.size(); i++) light(sink, a.chain.get(i), VIOLET, 2.4f * k, 6f, 0.2f * k);
        }
        for (Column c : COLUMNS) {
            float k = 1 - net.minecraft.util.Mth.clamp((now - c.start) / 16f, 0, 1);
            // Two lights per column, one low and white and one high and violet, both fading over
            // the column's 16 ticks.
            light(sink, c.at.add(0, 2, 0), WHITE, 9f * k * k, 22f, 0.8f * k);
            light(sink, c.at.add(0, 8, 0), VIOLET, 5f * k, 18f, 0.5f * k);
        }
        for (Wave w : WAVES) {
            // The light follows the wave front at full strength and is dropped 2 ticks after the
            // front arrives.
            float t = now - w.start, k = net.minecraft.util.Mth.clamp(t / w.ticks, 0, 1);
            if (t > w.ticks + 2) continue;
            light(sink, w.from.lerp(w.to, k), w.thunder ? VIOLET : STEEL, 3f, 7f, 0.3f);
        }
        for (Wrath w : WRATHS) { // violet light on the field while the storm runs
            float t = now - w.start;
            if (t > w.length) continue;
            // Storm light ramps in over the first 10 ticks and stops once the storm's length has
            // passed.
            light(sink, w.centre.add(0, 0.5, 0), VIOLET, 1.2f * net.minecraft.util.Mth.clamp(t / 10f, 0, 1), 6f + w.radius, 0.2f);
        }
        for (var en : DRUMMING.entrySet()) {
            Entity e = level.getEntity(en.getKey());
            if (e == null) continue;
            // The fallback pulse gives hit = 0, so a drummer without a pulse entry just glows at
            // its idle level.
            float[] p = DRUM_PULSE.getOrDefault(en.getKey(), new float[]{0, -100});
            float hit = Math.max(0, 1 - (now - p[1]) / 6f); // dim while idle, bright on the beat
            // Beat value 4 struck this instant gives 1.4 + 0.6 + 3 = 5.0 intensity over a range of
            // 7.6; the hit term falls to 0 six ticks after the beat.
            light(sink, e.position().add(0, 1.2, 0), VIOLET, 1.4f + 0.15f * p[0] + 3f * hit, 6f + 0.4f * p[0], 0.25f);
        }
        for (var en : CHARGING.entrySet()) { // brightens as the charge builds
            Entity e = level.getEntity(en.getKey());
            if (e == null) continue;
            float k = net.minecraft.util.Mth.clamp((now - en.getValue()) / 30f, 0, 1);
            // Charging light grows from 0.5 intensity over 3 blocks to 3.5 over 8, turning white
            // with the motes.
            light(sink, e.position().add(0, 1, 0), k > 0.95f ? WHITE : VIOLET, 0.5f + 3f * k, 3f + 5f * k, 0.3f * k);
        }
        for (var en : SOVEREIGN.entrySet()) { // sovereign aura: a pulsing violet glow
            Entity e = level.getEntity(en.getKey());
            // Uses the interpolated position so the glow does not lag behind a moving entity
            // between ticks.
            if (e != null) light(sink, e.getPosition(partial).add(0, 1.2, 0), VIOLET, 3f + 0.6f * net.minecraft.util.Mth.sin(now * 0.9f), 9f, 0.4f);
        }
        for (Answer a : ANSWERS) {
            var e = level.getEntity(a.targetId);
            float k = 1 - net.minecraft.util.Mth.clamp((now - a.start) / 16f, 0, 1);
            // Placed 5 blocks above the top of the target's bounding box, where drawAnswer puts
            // its bar.
            if (e != null) light(sink, e.position().add(0, e.getBbHeight() + 5, 0), WHITE, 4f * k, 12f, 0.6f * k);
        }
        for (var en : DRUMS.entrySet()) { // a faint glow on drummers with three or more beats, within 48 blocks
            Entity e = level.getEntity(en.getKey());
            // Drummers below three beats or more than 48 blocks from the camera are skipped; the
            // distance is compared squared.
            if (e == null || en.getValue() < 3 || e.distanceToSqr(mc.gameRenderer.getMainCamera().getPosition()) > 48 * 48) continue;
            // This is integer division before widening to float: 3 to 5 beats give 1, and 6 to 8
            // give 2.
            float drums = en.getValue() / 3;
            // With 3 beats the glow pulses between 0.1 and 0.4 intensity over a range of 3.5 and
            // casts no volumetric part.
            light(sink, e.getPosition(partial).add(0, 1.1, 0), VIOLET, (0.25f + 0.15f * net.minecraft.util.Mth.sin(now * 0.3f)) * drums, 2.5f + drums, 0f);
        }
    }

    // ---- the world draws (after particles, one batch per texture) ----
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing happens only in the after-particles stage and is skipped entirely while nothing
        // is live.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || idle()) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // now includes the partial tick, so fades and rotations move smoothly between game ticks.
        float now = level.getGameTime() + partial;
        Camera camera = event.getCamera();
        Vec3 eye = camera.getPosition();
        PoseStack pose = event.getPoseStack();
        // Every vertex is given relative to the eye (subtract(eye)), so only this pose matrix is
        // applied, not a world translation.
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        // the storm clouds — translucent puff sprites above the field (cloud tex)
        List<java.util.function.Consumer<VertexConsumer>> clouds = new ArrayList<>();
        // Clouds are drawn first and separately, since they need real alpha blending.
        for (Wrath w : WRATHS) cloud(clouds, m, w, now, camera, eye);
        if (!clouds.isEmpty()) {
            // entityTranslucent honours vertex alpha, unlike the emissive batches below.
            RenderType cloudType = RenderType.entityTranslucent(CLOUD);
            VertexConsumer out = buffers.getBuffer(cloudType);
            for (var d : clouds) d.accept(out);
            buffers.endBatch(cloudType);
        }

        // Draw calls are deferred as consumers grouped by texture, so each texture is bound once.
        // Insertion order in the LinkedHashMap fixes the batch order: ground seals first, glow
        // sprites last.
        Map<ResourceLocation, List<java.util.function.Consumer<VertexConsumer>>> draws =
                new LinkedHashMap<>();
        for (ResourceLocation t :
                new ResourceLocation[] {SEAL, SHOCK, RING, CRESCENT, BEAM, GLOW})
            draws.put(t, new ArrayList<>());
        for (Wrath w : WRATHS) drawSeal(draws, m, w, now, eye);
        for (Shock s : SHOCKS) drawShock(draws, m, s, now, camera, eye);
        for (Bolt b : BOLTS) drawBolt(draws, m, b, now, camera, eye);
        for (Arcs a : ARCS) drawArcs(draws, m, a, now, eye);
        for (Leap l : LEAPS) drawLeap(draws, m, l, now, eye);
        for (Spin sp : SPINS) drawSpin(draws, m, sp, now, eye, level, partial);
        for (Wave w : WAVES) drawWave(draws, m, w, now, camera, eye);
        for (Column c : COLUMNS) drawColumn(draws, m, c, now, camera, eye);
        for (Answer a : ANSWERS) drawAnswer(draws, m, a, now, camera, eye, level);
        // the drum roll: bolts and rings around the player
        for (var en : DRUMMING.entrySet()) drawDrum(draws, m, en.getKey(), en.getValue(), now, camera, eye, level, partial);
        // Textures with nothing queued are skipped, so no empty batch is opened.
        for (var en : draws.entrySet()) {
            if (en.getValue().isEmpty()) continue;
            // The eyes render type blends additively, so brightness is carried by darkening the
            // vertex colour, as vertex() does, rather than by alpha.
            RenderType type = RenderType.eyes(en.getKey());
            VertexConsumer out = buffers.getBuffer(type);
            for (var d : en.getValue()) d.accept(out);
            // Each batch is flushed before the next texture's buffer is requested.
            buffers.endBatch(type);
        }
    }

    // ---- geometry helpers (positions are relative to the camera) ----

    /** A jagged bolt polyline from a seeded jag — same seed, same lightning. */
    static List<Vec3> jagged(Vec3 a, Vec3 b, int segments, double jag, long seed) {
        // A fresh generator from the seed gives the same offsets for the same seed, so a bolt
        // keeps its shape until its seed changes.
        RandomSource r = RandomSource.create(seed);
        Vec3 along = b.subtract(a);
        double len = along.length();
        Vec3 dir = along.normalize();
        // The reference axis is switched when the direction is nearly vertical, so the cross
        // product below never degenerates.
        Vec3 side = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // u and w are unit vectors perpendicular to the bolt and to each other; the kinks are
        // offset along both of them.
        Vec3 u = side.cross(dir).normalize(), w = dir.cross(u).normalize();
        List<Vec3> pts = new ArrayList<>();
        pts.add(a);
        for (int i = 1; i < segments; i++) {
            // The amplitude follows a sine hump, so it is zero at both ends. For length 10, 16
            // segments and jag 0.9, the middle point can stray up to 1.24 blocks along each of u
            // and w.
            double k = (double) i / segments, amp = Math.sin(k * Math.PI) * jag * len / segments * 2.2;
            pts.add(a.add(along.scale(k))
                    .add(u.scale((r.nextDouble() - 0.5) * 2 * amp))
                    .add(w.scale((r.nextDouble() - 0.5) * 2 * amp)));
        }
        // The exact end point is appended, so the bolt always lands where it was aimed.
        pts.add(b);
        return pts;
    }

    private static void drawBolt(
            Map<ResourceLocation, List<java.util.function.Consumer<VertexConsumer>>> draws,
            Matrix4f m,
            Bolt b,
            float now,
            Camera camera,
            Vec3 eye) {
        // Draws each segment as three stacked camera-facing ribbons (core, glow, halo), plus forks
        // and a strike flash.
        float t = now - b.start;
        float k = 1 - net.minecraft.util.Mth.clamp(t / b.life, 0, 1);
        // Once the life is over, nothing is queued even if the tick has not yet removed the bolt.
        if (k <= 0) return;
        // Re-seed every two ticks — the lightning flicker (stable within a frame)
        long seed = b.seed + (long) (t / 2f);
        double len = b.from.distanceTo(b.to);
        // Roughly 1.6 segments per block, clamped to 3 to 18: a 5-block bolt gets 8 segments and a
        // 20-block bolt gets 18.
        int segments = Math.max(3, Math.min(18, (int) (len * 1.6)));
        List<Vec3> pts = jagged(b.from, b.to, segments, 0.9, seed);
        // Never dimmed in its first tick; after that, seeds divisible by three dim the whole bolt
        // to 65% for that two-tick window.
        float flick = t < 1 ? 1f : ((seed % 3) == 0 ? 0.65f : 1f); // dim now and then
        for (int i = 1; i < pts.size(); i++) {
            // Points are shifted to eye-relative before capture, since the lambdas run later, when
            // the batch is emitted.
            Vec3 a = pts.get(i - 1).subtract(eye), c = pts.get(i).subtract(eye);
            draws.get(BEAM)
                    .add(out -> beam(out, m, a, c, 0.13f * b.width, WHITE, k * flick)); // hot core
            draws.get(BEAM)
                    .add(out -> beam(out, m, a, c, 0.6f * b.width, VIOLET, 0.6f * k * flick));
            draws.get(BEAM)
                    .add(out -> beam(out, m, a, c, 1.4f * b.width, VIOLET, 0.18f * k * flick)); // halo
        }
        // side branches (forks) on wider bolts
        RandomSource r = RandomSource.create(seed * 31L);
        // Widths of 0.8 or more get three forks, widths from 0.45 up to 0.8 get one, and thinner
        // bolts none.
        for (int n = 0; n < (b.width >= 0.8f ? 3 : (b.width >= 0.45f ? 1 : 0)); n++) {
            // Forks start somewhere in the first half of the bolt. With 9 points, the start index
            // is 1 to 4.
            Vec3 s = pts.get(1 + r.nextInt(Math.max(1, pts.size() / 2)));
            // The fork end is pushed down by up to 2.5 widths and sideways by up to 1.5 widths on
            // each horizontal axis.
            Vec3 e = s.add(
                    (r.nextDouble() - 0.5) * 3 * b.width,
                    -r.nextDouble() * 2.5 * b.width,
                    (r.nextDouble() - 0.5) * 3 * b.width);
            // seed + n gives each fork its own shape while keeping it stable within a two-tick
            // window.
            List<Vec3> br = jagged(s, e, 4, 1.3, seed + n);
            for (int i = 1; i < br.size(); i++) {
                Vec3 a = br.get(i - 1).subtract(eye), c = br.get(i).subtract(eye);
                draws.get(BEAM).add(out -> beam(out, m, a, c, 0.05f * b.width, WHITE, 0.8f * k));
                draws.get(BEAM).add(out -> beam(out, m, a, c, 0.25f * b.width, VIOLET, 0.4f * k));
            }
        }
        // the strike flash and a ground mark
        if (b.width >= 0.45f && t < 4) {
            Vec3 foot = b.to.add(0, 0.3, 0).subtract(eye);
            float s = (1.6f + b.width * 2f) * (1 - t / 4f);
            draws.get(GLOW).add(out -> sprite(out, m, foot, camera, s, WHITE, 1 - t / 4f));
            Vec3 ground = b.to.add(0, 0.04, 0).subtract(eye);
            draws.get(SHOCK)
                    .add(out -> flat(out, m, ground, 0.7f * b.width + 0.3f, 0, VIOLET, 0.8f * k));
        }
    }

    private static void drawShock(
            Map<ResourceLocation, List<java.util.function.Consumer<VertexConsumer>>> draws,
            Matrix4f m,
            Shock s,
            float now,
            Camera camera,
            Vec3 eye) {
        // k runs from 0 to 1 over 14 ticks, and fade is its complement.
        float t = now - s.start, k = net.minecraft.util.Mth.clamp(t / 14f, 0, 1),
                fade = 1 - k;
        float[] c = s.thunder ? VIOLET : GOLD;
        Vec3 ground = s.at.add(0, 0.05, 0).subtract(eye);
        // The ease-out curve: at t = 7, k = 0.5 and run = 0.75, so a reach 3 shock shows a 2.63
        // disc and a 2.78 leading ring.
        float run = 1 - (1 - k) * (1 - k); // expand fast then settle (ease-out)
        draws.get(SHOCK).add(out -> flat(out, m, ground, s.reach * (0.5f + 0.5f * run), 0, c, fade));
        draws.get(RING)
                .add(out -> flat(
                        out,
                        m,
                        ground.add(0, 0.02, 0),
                        0.3f + s.reach * 1.1f * run,
                        0,
                        WHITE,
                        fade)); // hot leading ring
        draws.get(RING)
                .add(out -> flat(
                        out, m, ground.add(0, 0.6, 0), 0.3f + s.reach * 0.8f * run, 0, c, 0.6f * fade));
        // The glow sprite lasts only 5 ticks, shrinking and dimming as it goes.
        if (t < 5) {
            Vec3 heart = s.at.add(0, 0.6, 0).subtract(eye);
            draws.get(GLOW)
                    .add(out -> sprite(out, m, heart, camera, 2.2f * (1 - t / 5f), c, 1 - t / 5f));
        }
    }

    private static void drawArcs(
            Map<ResourceLocation, List<java.util.function.Consumer<VertexConsumer>>> draws,
            Matrix4f m,
            Arcs a,
            float now,
            Vec3 eye) {
        // Arcs last 6 ticks and fade linearly.
        float t = now - a.start, k = 1 - net.minecraft.util.Mth.clamp(t / 6f, 0, 1);
        // Re-seeding on every whole tick makes arcs change shape twice as often as bolts.
        long seed = a.seed + (long) t; // fast flicker
        for (int i = 1; i < a.chain.size(); i++) {
            // seed + i gives each link of the chain its own shape.
            List<Vec3> pts = jagged(a.chain.get(i - 1), a.chain.get(i), 7, 1.0, seed + i);
            for (int j = 1; j < pts.size(); j++) {
                Vec3 from = pts.get(j - 1).subtract(eye), to = pts.get(j).subtract(eye);
                draws.get(BEAM).add(out -> beam(out, m, from, to, 0.07f, WHITE, k));
                draws.get(BEAM).add(out -> beam(out, m, from, to, 0.32f, VIOLET, 0.5f * k));
            }
        }
    }

    private static void drawLeap(
            Map<ResourceLocation, List<java.util.function.Consumer<VertexConsumer>>> draws,
            Matrix4f m,
            Leap l,
            float now,
            Vec3 eye) {
        // Shows the leap as a trail from the start of the arc up to the current head.
        float t = now - l.start;
        // start was set 4 ticks after the message, so nothing draws in that window.
        if (t < 0) return; // the leap starts after a short delay
        float head = net.minecraft.util.Mth.clamp(t / l.ticks, 0, 1);
        // The trail holds at full strength until the head lands, then fades over 8 ticks.
        float fade = 1 - net.minecraft.util.Mth.clamp((t - l.ticks) / 8f, 0, 1);
        float[] c = l.thunder ? VIOLET : STEEL;
        // The arc solidifies behind the leaper: segments drawn up to the head
        int n = 12;
        for (int i = 1; i <= n; i++) {
            // The 12 segments always span [0, head], so early in the leap they are short and the
            // whole trail stretches as the head advances.
            float s0 = (float) (i - 1) / n * head, s1 = (float) i / n * head;
            Vec3 a0 = arc(l, s0).subtract(eye), a1 = arc(l, s1).subtract(eye);
            // Segments brighten toward the head: the first is at 0.31 of fade and the last at
            // full.
            float bright = fade * (0.25f + 0.75f * ((float) i / n));
            draws.get(BEAM).add(out -> beam(out, m, a0, a1, 0.5f, c, 0.55f * bright));
        }
    }

    /** A smoothstep along the path, lifted by a sine hump that peaks mid-flight. */
    private static Vec3 arc(Leap l, float s) {
        // The smoothstep eases in and out along the ground line; at s = 0.5, e = 0.5 and the lift
        // is 1.1 + 2.6 = 3.7 blocks, the hump's peak.
        double e = s * s * (3 - 2 * s);
        return l.from
                .lerp(l.to, e)
                .add(0, 1.1 + Math.sin(s * Math.PI) * 2.6, 0);
    }

    /** Blades of light spinning flat around the player, with a flat ring at chest height. */
    private static void drawSpin(
            Map<ResourceLocation, List<java.util.function.Consumer<VertexConsumer>>> draws,
            Matrix4f m,
            Spin s,
            float now,
            Vec3 eye,
            ClientLevel level,
            float partial) {
        // A spin whose player is not loaded draws nothing but stays until it expires.
        Entity e = level.getEntity(s.playerId);
        if (e == null) return;
        // The fade ramps in over 2 ticks, holds while spinning, then fades over 6 ticks after
        // ticks.
        float t = now - s.start,
                fade =
                        t < s.ticks
                                ? Math.min(1, t / 2f)
                                : 1 - net.minecraft.util.Mth.clamp((t - s.ticks) / 6f, 0, 1);
        float[] c = s.thunder ? VIOLET : STEEL;
        Vec3 centre = e.getPosition(partial).add(0, 1.15, 0); // the heart
        // 18 trailing blades, lying flat
        double turn = t / 9.0 * Math.PI * 2; // one revolution per 9 ticks
        for (int i = 0; i < 18; i++) {
            // Each blade lags 0.17 rad behind the one before, so the 18 blades trail about 3.06
            // rad, nearly half a turn.
            double a = turn - i * 0.17;
            // Brightness falls linearly along the trail, from 1 on the leading blade to 1/18 on
            // the last.
            float bright = fade * (1 - i / 18f);
            Vec3 in = centre.add(Math.cos(a) * 0.9, 0, Math.sin(a) * 0.9).subtract(eye);
            // Blades run from radius 0.9 to 2.6 and dip 0.1 at the tip.
            Vec3 outP = centre.add(Math.cos(a) * 2.6, -0.1, Math.sin(a) * 2.6).subtract(eye);
            draws.get(BEAM).add(out -> beam(out, m, in, outP, 0.45f, c, 0.5f * bright));
        }
        Vec3 ring = centre.subtract(eye);
        // The ring turns with the blades, as turn is used as its spin angle.
        draws.get(RING).add(out -> flat(out, m, ring, 2.7f, (float) turn, c, 0.55f * fade));
    }

    private static void drawWave(
            Map<ResourceLocation, List<java.util.function.Consumer<VertexConsumer>>> draws,
            Matrix4f m,
            Wave w,
            float now,
            Camera camera,
            Vec3 eye) {
        // k is the front's progress along the path, and fade starts only once the front has
        // arrived.
        float t = now - w.start, k = net.minecraft.util.Mth.clamp(t / w.ticks, 0, 1),
                fade = 1 - net.minecraft.util.Mth.clamp((t - w.ticks) / 10f, 0, 1);
        float[] c = w.thunder ? VIOLET : STEEL;
        // The direction is flattened, so the crescent lies on the ground even when the endpoints
        // differ in height.
        Vec3 dir = w.to.subtract(w.from).multiply(1, 0, 1).normalize();
        Vec3 at = w.from.lerp(w.to, k).subtract(eye); // the crescent's centre along the path
        // The crescent: two stacked quads lying flat along the travel direction.
        if (t <= w.ticks + 1) { // the front only while it travels; the trail stays and fades
            // The thunder variant is 0.8 larger: 3.4 instead of 2.6.
            float size = 2.6f + (w.thunder ? 0.8f : 0f);
            draws.get(CRESCENT).add(out -> lying(out, m, at, dir, size, c, 1f));
            draws.get(CRESCENT)
                    .add(out -> lying(out, m, at.add(0, 0.05, 0), dir, size * 0.8f, WHITE, 0.8f));
            draws.get(GLOW).add(out -> sprite(out, m, at, camera, 1.6f, c, 0.7f));
        }
        // And the trail left along the path it came down.
        Vec3 a = w.from.subtract(eye), b = w.from.lerp(w.to, k).subtract(eye);
        draws.get(BEAM).add(out -> beam(out, m, a, b, 0.12f, WHITE, 0.7f * fade));
        draws.get(BEAM).add(out -> beam(out, m, a, b, 0.9f, c, 0.3f * fade));
    }

    private static void drawSeal(
            Map<ResourceLocation, List<java.util.function.Consumer<VertexConsumer>>> draws,
            Matrix4f m,
            Wrath w,
            float now,
            Vec3 eye) {
        // Draws the storm's ground seal, a warm counter-ring and an enclosing ring.
        float t = now - w.start;
        // The seal fades in over 8 ticks and out over the 16 ticks after the storm's length.
        float fadeIn = net.minecraft.util.Mth.clamp(t / 8f, 0, 1);
        float fadeOut = 1 - net.minecraft.util.Mth.clamp((t - w.length) / 16f, 0, 1);
        // lit ramps from 0 at tick 22 to 1 at tick 52, brightening the violet seal from 0.55 to
        // 1.0 and bringing in the gold ring.
        float lit =
                net.minecraft.util.Mth.clamp((t - 20 - 2) / 30f, 0, 1);
        Vec3 ground = w.centre.add(0, 0.06, 0).subtract(eye);
        draws.get(SEAL)
                .add(out -> flat(
                        out, m, ground, w.radius + 0.4f, t * 0.02f, VIOLET, (0.55f + 0.45f * lit) * fadeIn
                                * fadeOut));
        draws.get(SEAL)
                .add(out -> flat(
                        out,
                        m,
                        ground.add(0, 0.02, 0),
                        w.radius + 0.4f,
                        t * 0.02f,
                        GOLD,
                        0.35f * lit * fadeIn * fadeOut)); // warm counter-ring
        // The outer ring turns the opposite way from the seal (-0.03 versus 0.02 rad per tick) and
        // is 0.8 wider.
        draws.get(RING)
                .add(out -> flat(
                        out,
                        m,
                        ground.add(0, 0.03, 0),
                        w.radius + 1.2f,
                        -t * 0.03f,
                        VIOLET,
                        0.4f * fadeIn * fadeOut)); // the enclosing ring
    }

    /** Rolling storm cloud over the field: seeded translucent puff sprites built from the cloud
     * texture. Gentle motion + intermittent lightning flash from any bolts above. */
    private static void cloud(
            List<java.util.function.Consumer<VertexConsumer>> draws,
            Matrix4f m,
            Wrath w,
            float now,
            Camera camera,
            Vec3 eye) {
        // Queues 28 puff sprites for the cloud layer above a storm, tinted by any recent high
        // bolt.
        float t = now - w.start;
        // envelope: fade in over 14t, hold for length, fade out over 20t
        float fadeIn = net.minecraft.util.Mth.clamp(t / 14f, 0, 1);
        float fadeOut = 1 - net.minecraft.util.Mth.clamp((t - w.length) / 20f, 0, 1);
        float a = fadeIn * fadeOut;
        if (a <= 0) return;
        // The generator is re-created from the storm's centre every frame, so puffs keep their
        // places between frames. Each puff draws five values in a fixed order, and reordering them
        // would reshuffle the layout.
        RandomSource r = RandomSource.create((long) (w.centre.x * 31 + w.centre.z * 17)); // seeded from the centre
        float flash = 0f;
        for (Bolt b : BOLTS) {
            // Only bolts that start more than 8 blocks above the centre light the clouds, decaying
            // from 1 to 0 over their first 4 ticks.
            if (b.from.y > w.centre.y + 8 && now - b.start < 4) flash = Math.max(flash, 1f - (now - b.start) / 4f);
        }
        int puffs = 28;
        for (int i = 0; i < puffs; i++) {
            // Puffs drift 0.01 rad per tick, with even and odd puffs turning opposite ways.
            double ang = r.nextDouble() * Math.PI * 2 + t * 0.01 * (i % 2 == 0 ? 1 : -1);
            // The square root spreads the puffs evenly over a disc 2.6 wider than the storm.
            double rad = Math.sqrt(r.nextDouble()) * (w.radius + 2.6);
            Vec3 p = w.centre.add(Math.cos(ang) * rad, 11.5 + r.nextDouble() * 1.4, Math.sin(ang) * rad).subtract(eye);
            float size = 2.6f + (float) r.nextDouble() * 2.4f, spin = (float) r.nextDouble() * 6;
            // The flash is full at the centre and half at the rim.
            float lift = flash * (1f - (float) (rad / (w.radius + 2.6)) * 0.5f);
            // The base tint is about (140, 127, 165); a full flash at the centre saturates all
            // three channels to 255, giving white.
            int cr = (int) (255 * Math.min(1f, 0.55f + lift * 0.9f)), // the flash brightens puffs near the centre most
                    cg = (int) (255 * Math.min(1f, 0.5f + lift * 0.6f)),
                    cb = (int) (255 * Math.min(1f, 0.65f + lift));
            float alpha = a * 0.9f;
            draws.add(out -> translucentSprite(out, m, p, camera, size, spin, cr, cg, cb, alpha));
        }
    }

    private static void drawColumn(
            Map<ResourceLocation, List<java.util.function.Consumer<VertexConsumer>>> draws,
            Matrix4f m,
            Column c,
            float now,
            Camera camera,
            Vec3 eye) {
        // The column lasts 16 ticks, with k falling linearly from 1 to 0.
        float t = now - c.start, k = 1 - net.minecraft.util.Mth.clamp(t / 16f, 0, 1);
        // The beams run from the foot to 18 blocks up.
        Vec3 foot = c.at.subtract(eye), top = c.at.add(0, 18, 0).subtract(eye);
        draws.get(BEAM)
                .add(out -> beam(out, m, foot, top, 0.5f * c.radius, WHITE, k));
        draws.get(BEAM)
                .add(out -> beam(out, m, foot, top, 1.6f * c.radius, VIOLET, 0.6f * k));
        // six jagged bolts circling the column
        long seed = (long) (c.at.x * 13 + c.at.z * 7) + (long) (t / 2f);
        for (int i = 0; i < 6; i++) {
            // Bolt bases sit 60 degrees apart on a ring at 0.8 of the radius and rotate 0.2 rad
            // per tick.
            double a = (i / 6.0) * Math.PI * 2 + t * 0.2;
            Vec3 base = c.at.add(Math.cos(a) * c.radius * 0.8, 0, Math.sin(a) * c.radius * 0.8);
            List<Vec3> pts = jagged(base.add(0, 14, 0), base, 9, 0.8, seed + i);
            for (int j = 1; j < pts.size(); j++) {
                Vec3 from = pts.get(j - 1).subtract(eye), to = pts.get(j).subtract(eye);
                draws.get(BEAM).add(out -> beam(out, m, from, to, 0.12f, WHITE, 0.8f * k));
            }
        }
        for (int i = 0; i < 3; i++) { // rings climbing the column
            // Three rings start 3 blocks apart, climb 0.9 per tick and wrap at 9. At t = 5 the
            // first sits at 4.5 and is drawn at half of k.
            float h = (t * 0.9f + i * 3) % 9;
            Vec3 ring = c.at.add(0, h, 0).subtract(eye);
            draws.get(RING)
                    .add(out -> flat(
                            out, m, ring, c.radius * (1.3f + h * 0.05f), 0, VIOLET, k * (1 - h / 9f)));
        }
        // The foot glow lasts 6 ticks and shrinks from size 5.
        if (t < 6) {
            draws.get(GLOW)
                    .add(out -> sprite(
                            out,
                            m,
                            c.at.add(0, 1, 0).subtract(eye),
                            camera,
                            5f * (1 - t / 6f),
                            WHITE,
                            1 - t / 6f));
        }
    }

    private static void drawAnswer(
            Map<ResourceLocation, List<java.util.function.Consumer<VertexConsumer>>> draws,
            Matrix4f m,
            Answer a,
            float now,
            Camera camera,
            Vec3 eye,
            ClientLevel level) {
        // A flash whose target is not loaded draws nothing until it expires.
        Entity e = level.getEntity(a.targetId);
        if (e == null) return;
        float t = now - a.start, k = 1 - net.minecraft.util.Mth.clamp(t / 16f, 0, 1);
        Vec3 c = e.position().add(0, e.getBbHeight() + 5, 0);
        // The bar runs 3.2 blocks along the world x axis, 5 blocks above the top of the target's
        // bounding box.
        Vec3 l = c.add(-1.6, 0, 0).subtract(eye), r = c.add(1.6, 0, 0).subtract(eye);
        // The bar thickens from 0.15 to 0.45 while it fades.
        draws.get(BEAM)
                .add(out -> beam(out, m, l, r, 0.15f + 0.3f * (1 - k), WHITE, k)); // a horizontal bar above the target
        draws.get(GLOW).add(out -> sprite(out, m, c.subtract(eye), camera, 3f, VIOLET, 0.7f * k));
    }

    /** The drum roll: seven jagged bolts around the player, a floor and a head ring, and a white
     * ring blooming outward on each beat. */
    private static void drawDrum(
            Map<ResourceLocation, List<java.util.function.Consumer<VertexConsumer>>> draws,
            Matrix4f m,
            int playerId,
            float since,
            float now,
            Camera camera,
            Vec3 eye,
            ClientLevel level,
            float partial) {
        // Draws the drum roll from its start time and the pulse stored by beat messages.
        Entity e = level.getEntity(playerId);
        if (e == null) return;
        float t = now - since,
                in = net.minecraft.util.Mth.clamp(t / 6f, 0, 1); // fades in over 6 ticks
        // Without a pulse entry, the -100 timestamp keeps hit at zero.
        float[] p = DRUM_PULSE.getOrDefault(playerId, new float[]{0, -100});
        float hit = Math.max(0, 1 - (now - p[1]) / 6f); // the beat flash decays in 6t
        // On a beat, brightness is 1.0 times the fade-in; it settles back to 0.6 within 6 ticks.
        float bright = in * (0.6f + 0.4f * hit); // blazes on a beat, then settles to the idle brightness
        Vec3 c = e.getPosition(partial);
        // Jagged bolts seeded from the player (re-forking every 2t, stable within a frame).
        long seed = playerId * 7919L + (long) (t / 2f);
        double radius = 1.45;
        for (int i = 0; i < 7; i++) { // seven forks around the player
            // The forks sit 2π/7 apart and wind 0.08 rad per tick.
            double a = (i / 7.0) * Math.PI * 2 + t * 0.08; // slow wind
            Vec3 bottom = c.add(Math.cos(a) * radius, 0.05, Math.sin(a) * radius);
            // The top is rotated 0.4 rad past the bottom, so each fork leans around the player.
            Vec3 top = c.add(Math.cos(a + 0.4) * radius, 2.4, Math.sin(a + 0.4) * radius); // a twisting pillar
            List<Vec3> pts = jagged(bottom, top, 6, 0.7, seed + i);
            for (int j = 1; j < pts.size(); j++) {
                Vec3 from = pts.get(j - 1).subtract(eye), to = pts.get(j).subtract(eye);
                draws.get(BEAM).add(out -> beam(out, m, from, to, 0.06f, WHITE, 0.8f * bright));
                draws.get(BEAM).add(out -> beam(out, m, from, to, 0.26f, VIOLET, 0.45f * bright));
            }
        }
        // floor ring + overhead ring, both at the bolt radius
        Vec3 foot = c.add(0, 0.06, 0).subtract(eye);
        Vec3 head = c.add(0, 2.4, 0).subtract(eye);
        // The floor ring uses radius 1.65 and the head ring 1.55, just outside the 1.45 bolt ring.
        draws.get(RING)
                .add(out -> flat(out, m, foot, (float) radius + 0.2f, 0, VIOLET, bright));
        draws.get(RING)
                .add(out -> flat(out, m, head, (float) radius + 0.1f, 0, VIOLET, 0.6f * bright));
        // the beat flash: a white ring blooming outward, then gone
        if (hit > 0) {
            // The beat ring grows from 1.45 to 2.05 as hit decays from 1 to 0, dimming at the same
            // rate.
            draws.get(RING)
                    .add(out -> flat(
                            out,
                            m,
                            c.add(0, 1.2, 0).subtract(eye),
                            (float) radius + 0.6f * (1 - hit),
                            0,
                            WHITE,
                            hit));
        }
    }

    // ---- raw vertex emitters ----

    static void sprite(
            VertexConsumer out,
            Matrix4f m,
            Vec3 at,
            Camera camera,
            float size,
            float[] c,
            float b) {
        // Builds a square facing the camera from its left and up vectors, with half-size h along
        // each; the corners go out in a consistent winding with UVs from 0 to 1.
        Vector3f left = camera.getLeftVector(), up = camera.getUpVector();
        float h = size / 2;
        Vector3f a = new Vector3f(left).mul(h), d = new Vector3f(up).mul(h);
        vertex(out, m, at.x + a.x() + d.x(), at.y + a.y() + d.y(), at.z + a.z() + d.z(), 0, 0, c, b);
        vertex(out, m, at.x + a.x() - d.x(), at.y + a.y() - d.y(), at.z + a.z() - d.z(), 0, 1, c, b);
        vertex(out, m, at.x - a.x() - d.x(), at.y - a.y() - d.y(), at.z - a.z() - d.z(), 1, 1, c, b);
        vertex(out, m, at.x - a.x() + d.x(), at.y - a.y() + d.y(), at.z - a.z() + d.z(), 1, 0, c, b);
    }

    /** Horizontal quad at height at.y, spun by angle. */
    static void flat(
            VertexConsumer out, Matrix4f m, Vec3 at, float radius, float spin, float[] c, float b) {
        // With spin 0, the corners are (±radius, ±radius), so radius is half the side of the
        // square, not a circle radius; spin rotates it about the vertical axis.
        float cs = net.minecraft.util.Mth.cos(spin) * radius, sn = net.minecraft.util.Mth.sin(spin) * radius;
        vertex(out, m, at.x - cs + sn, at.y, at.z - sn - cs, 0, 0, c, b);
        vertex(out, m, at.x - cs - sn, at.y, at.z - sn + cs, 0, 1, c, b);
        vertex(out, m, at.x + cs - sn, at.y, at.z + sn + cs, 1, 1, c, b);
        vertex(out, m, at.x + cs + sn, at.y, at.z + sn - cs, 1, 0, c, b);
    }

    /** Horizontal quad lying along dir (the crescents). */
    static void lying(
            VertexConsumer out,
            Matrix4f m,
            Vec3 at,
            Vec3 dir,
            float size,
            float[] c,
            float b) {
        // fwd runs along the travel direction and side is its horizontal perpendicular; both are
        // half the size.
        Vec3 fwd = dir.scale(size / 2),
                side = new Vec3(-dir.z, 0, dir.x).scale(size / 2); // perpendicular on the ground
        // v runs from the leading edge (v = 0) to the trailing edge (v = 1), so the texture's top
        // faces the direction of travel.
        vertex(out, m, at.x + fwd.x - side.x, at.y, at.z + fwd.z - side.z, 0, 0, c, b);
        vertex(out, m, at.x - fwd.x - side.x, at.y, at.z - fwd.z - side.z, 0, 1, c, b);
        vertex(out, m, at.x - fwd.x + side.x, at.y, at.z - fwd.z + side.z, 1, 1, c, b);
        vertex(out, m, at.x + fwd.x + side.x, at.y, at.z + fwd.z + side.z, 1, 0, c, b);
    }

    /** Camera-facing ribbon from a to b. */
    static void beam(
            VertexConsumer out,
            Matrix4f m,
            Vec3 a,
            Vec3 b,
            float width,
            float[] c,
            float bright) {
        // Widens a segment into a quad facing the viewer.
        Vec3 along = b.subtract(a);
        Vec3 mid = a.add(b).scale(0.5);
        // Points are eye-relative, so mid is the view ray to the segment. Crossing it with the
        // segment gives a sideways vector perpendicular to both, which turns the ribbon to face
        // the camera.
        Vec3 side = along.cross(mid).normalize().scale(width / 2);
        // A side vector that is not finite would put NaN into the vertex buffer, so that segment
        // is skipped.
        if (!Double.isFinite(side.x)) return;
        vertex(out, m, a.x + side.x, a.y + side.y, a.z + side.z, 0, 0, c, bright);
        vertex(out, m, a.x - side.x, a.y - side.y, a.z - side.z, 0, 1, c, bright);
        vertex(out, m, b.x - side.x, b.y - side.y, b.z - side.z, 1, 1, c, bright);
        vertex(out, m, b.x + side.x, b.y + side.y, b.z + side.z, 1, 0, c, bright);
    }

    static void vertex(
            VertexConsumer out,
            Matrix4f m,
            double x,
            double y,
            double z,
            float u,
            float v,
            float[] c,
            float b) {
        // Brightness is clamped and multiplied into the colour while alpha stays 255, because the
        // additive eyes blend fades by darkening. VIOLET at 0.5 becomes (89, 63, 127).
        float k = net.minecraft.util.Mth.clamp(b, 0, 1);
        // Full-bright light and no overlay keep the effect lit the same regardless of world
        // lighting.
        out.addVertex(m, (float) x, (float) y, (float) z)
                .setColor((int) (255 * c[0] * k), (int) (255 * c[1] * k), (int) (255 * c[2] * k), 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0, 1, 0);
    }

    /** Camera-facing quad in an arbitrary tint + alpha, for the storm clouds, which need real
     * alpha. The buffer must be a translucent pipeline ({@code entityTranslucent}). */
    static void translucentSprite(
            VertexConsumer out,
            Matrix4f m,
            Vec3 at,
            Camera camera,
            float size,
            float spin,
            int r,
            int g,
            int b,
            float alpha) {
        // Same billboard as sprite(), but the left/up axes are first rotated by spin within the
        // view plane, so puffs are not all aligned.
        Vector3f left = camera.getLeftVector(), up = camera.getUpVector();
        float h = size / 2, cs = net.minecraft.util.Mth.cos(spin) * h, sn = net.minecraft.util.Mth.sin(spin)
                * h;
        Vector3f a = new Vector3f(left).mul(cs).add(new Vector3f(up).mul(sn));
        Vector3f d = new Vector3f(left).mul(-sn).add(new Vector3f(up).mul(cs));
        // Alpha is clamped to 0 to 1 and then scaled, so the clouds' 0.9 factor becomes 229.
        int al = (int) (255 * net.minecraft.util.Mth.clamp(alpha, 0, 1));
        // Each row holds the signs along the two rotated axes, followed by the corner's u and v.
        float[][] corners = {{1, 1, 0, 0}, {1, -1, 0, 1}, {-1, -1, 1, 1}, {-1, 1, 1, 0}};
        for (float[] q : corners) {
            out.addVertex(
                            m,
                            (float) (at.x + a.x() * q[0] + d.x() * q[1]),
                            (float) (at.y + a.y() * q[0] + d.y() * q[1]),
                            (float) (at.z + a.z() * q[0] + d.z() * q[1]))
                    .setColor(r, g, b, al)
                    .setUv(q[2], q[3])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(0, 1, 0);
        }
    }

}
