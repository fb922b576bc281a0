/*
 * Turns seven-star effect packets into short-lived, time-stamped entries and keeps them in static
 * collections until they expire. receive reads each packet's kind (0 to 10), stamps the new entry
 * with the level's game time and may add ghosts, sparks or flares straight away. tick removes
 * entries whose time has passed and emits sparks at set moments. Each frame, draw queues
 * vertex-writing lambdas into a map keyed by SevenStarsFx render keys, and lights feeds dynamic
 * lights to a LightSink. All four read the same collections and compare a passed-in "now" against
 * each entry's start, so draw and lights follow the same timings that tick uses for removal.
 */
package com.peldevex.client;

import com.lowdragmc.photon.client.light.LightSink;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.peldevex.network.SevenStarsPayloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side effects for the seven-star technique.
 *
 * <p>Effect packets are turned into short-lived entries (steps, orbiting
 * orbs, flashes, bolts, links, circles, falling stars, sword arrays, polaris
 * flares and death fades), which are ticked for particles, drawn each frame
 * and given dynamic lights until they expire.</p>
 */
final class SevenStarsTechniqueFx {
    /**
     * Holds only static state and static methods, so it is never instantiated.
     */
    private SevenStarsTechniqueFx() {}

    /** The step-steps, sigil after sigil with the distance between. */
    private record Steps(int playerId, int target, List<Vec3> spots, int gap, float start) {}

    /** The orbs that are out around a player. */
    private record Orbit(int playerId, float start, float until) {}

    /** A flash, at a fixed point or on an entity's heart. */
    private record Flare(Vec3 at, int entityId, float start, float life,
            float size, boolean cross) {}

    /** The comet, closing on heart or crown. */
    private record Bolt(Vec3 from, int toEntity, Vec3 to, float start,
            float life, boolean comet) {}

    /** The Dipper's Brand, out and burning from blade to every body. */
    private record Link(int playerId, List<Integer> ids, float start, float at) {}

    /** The Shire, drawn, pressing, and gone. */
    private record Circle(Vec3 centre, float radius, float start, float length) {}

    /** The fifth step coming down. */
    private record Fall(Vec3 from, Vec3 to, float start, float fall) {}

    /** The Boundary Array: blades rising in their order, one by one. */
    private record Array(int targetId, List<Vec3> swords, int rise, int first, int gap, int fin, float start) {}

    /** The Polaris, breaking out. */
    private record Polaris(int playerId, float start) {}

    /** The fading stars above an entity that has fallen. */
    private record Fade(int entityId, Vec3 top, float start) {}

    /**
     * The effect lists are filled by receive, pruned by tick or clear, and read by draw and
     * lights; each entry carries the game time it was received.
     */
    private static final List<Steps> STEPS = new ArrayList<>();
    /**
     * Lit-orb count per player id, set by kinds 1 and 2 and dropped by kind 3; draw and lights
     * read it with a default of 0. tick does not prune it, so a count can outlive its orbit.
     */
    private static final Map<Integer, Integer> ORBIT_COUNT = new HashMap<>();
    /**
     * Keyed by player id, so a new kind 1 replaces that player's orbit and restarts its spin
     * phase; kinds 2 and 3 can also remove it.
     */
    private static final Map<Integer, Orbit> ORBITS = new HashMap<>();
    private static final List<Flare> FLARES = new ArrayList<>();
    private static final List<Bolt> BOLTS = new ArrayList<>();
    private static final List<Link> LINKS = new ArrayList<>();
    private static final List<Circle> CIRCLES = new ArrayList<>();
    private static final List<Fall> FALLS = new ArrayList<>();
    private static final List<Array> ARRAYS = new ArrayList<>();
    private static final List<Polaris> POLES = new ArrayList<>();
    private static final List<Fade> FADES = new ArrayList<>();

    /** Radius of the orbit around the chest. */
    private static final float ORBIT_RADIUS = 1.1F;
    /**
     * Height above the feet of the ring's centre, shared by orbitPlace, the drawn ring and the
     * kind 2 meeting point.
     */
    private static final float ORBIT_HEIGHT = 1.15F;
    /** The orbs turning, radians a tick. */
    private static final float ORBIT_SPIN = 0.16F;

    /**
     * Length of the falling-star streak, scaled from 40% to 100% over the fall: 2 blocks at the
     * top, 5 at impact.
     */
    private static final float TAIL = 5.0F;

    /**
     * Grip-to-tip length; swordAt moves the grip back by half of it, so at zero lunge the blade is
     * centred on its base point.
     */
    private static final float SWORD_LENGTH = 2.4F;
    private static final float SWORD_WIDTH = 0.85F;
    /** The array seal's radius. */
    private static final float ARRAY_SEAL = 4.6F;

    /**
     * Ticks the landing ring, flash and sigil last after a fall arrives; tick removes the fall
     * once these have passed.
     */
    private static final int LAND_TICKS = 14;
    /** Ticks the array lingers after its final strike. */
    private static final int ARRAY_AFTER = 18;
    /**
     * Lifetime of the death fade; draw, lights and tick all divide or compare by it.
     */
    private static final int FADE_TICKS = 14;

    /**
     * True when every effect collection is empty; ORBIT_COUNT is not checked, so leftover counts
     * alone do not keep this false.
     */
    static boolean idle() {
        return STEPS.isEmpty() && ORBITS.isEmpty() && FLARES.isEmpty()
                && BOLTS.isEmpty() && LINKS.isEmpty() && CIRCLES.isEmpty()
                && FALLS.isEmpty() && ARRAYS.isEmpty() && POLES.isEmpty()
                && FADES.isEmpty();
    }

    /** Let go of all of it. */
    static void clear() {
        // ORBIT_COUNT is cleared here as well, since tick never prunes it.
        STEPS.clear();
        ORBIT_COUNT.clear();
        ORBITS.clear();
        FLARES.clear();
        BOLTS.clear();
        LINKS.clear();
        CIRCLES.clear();
        FALLS.clear();
        ARRAYS.clear();
        POLES.clear();
        FADES.clear();
    }

    /**
     * Widens the packet's float vector to the double-based Vec3 used by the rest of the class.
     */
    private static Vec3 v(Vector3f p) {
        return new Vec3(p.x(), p.y(), p.z());
    }

    /**
     * Does nothing while no level is loaded. Otherwise the switch on fx.kind() decides how
     * playerId, target, value, ids and points are read; each case stamps its entries with the
     * current game time.
     */
    static void receive(SevenStarsPayloads.Fx fx) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Every start and until value uses this time base, which is the one tick, draw and lights
        // measure against.
        float now = level.getGameTime();
        // Converted once per packet; Steps and Array keep this list as it is.
        List<Vec3> points = fx.points().stream().map(SevenStarsTechniqueFx::v).toList();
        RandomSource random = level.random;
        switch (fx.kind()) {
            case 0 -> {
                // Kind 0: value is the tick gap between steps, and target is the entity whose
                // heart flares as each foot lands.
                STEPS.add(new Steps(fx.playerId(), fx.target(), points, fx.value(), now));
                // An afterimage where the player stood.
                Entity player = level.getEntity(fx.playerId());
                if (player != null) {
                    SevenStarsFx.GHOSTS.add(new SevenStarsFx.Ghost(fx.playerId(), player.position(), now, 8.0F));
                }
                // An afterimage at each spot as the steps pass it.
                for (int k = 0; k + 1 < points.size(); k++) {
                    // The ghost at spot k appears when the next step lands, at now + (k + 1) *
                    // gap, so the last spot gets none. With 3 spots and gap 4, ghosts appear at
                    // spots 0 and 1 at +4 and +8.
                    SevenStarsFx.GHOSTS.add(new SevenStarsFx.Ghost(fx.playerId(), points.get(k), now + (k + 1) * fx.value(), 8.0F));
                }
                // A small cross of light at the heart when the foot comes down.
                for (int k = 0; k < points.size(); k++) {
                    // The flare for step k starts at now + k * gap + 2, so with gap 4 they start
                    // at +2, +6 and +10. draw and lights skip flares until their start is reached.
                    FLARES.add(new Flare(null, fx.target(), now + k * fx.value() + 2, 6.0F, 1.4F, true));
                }
            }
            case 1 -> {
                // Kind 1: the first id carries the orbit's length in ticks (120 when there are no
                // ids), and value is the number of lit orbs.
                int ticks = fx.ids().isEmpty() ? 120 : fx.ids().get(0);
                ORBITS.put(fx.playerId(), new Orbit(fx.playerId(), now, now + ticks));
                ORBIT_COUNT.put(fx.playerId(), fx.value());
            }
            case 2 -> {
                // Kind 2: the count is updated first, so the remaining orbs are drawn with the new
                // number from this frame on.
                ORBIT_COUNT.put(fx.playerId(), fx.value());
                // The orb appears on the ring, on the side facing the source point.
                Vec3 from = points.isEmpty() ? null : points.get(0);
                Entity player = level.getEntity(fx.playerId());
                if (player != null && from != null) {
                    Vec3 chest = player.position().add(0, ORBIT_HEIGHT, 0);
                    // The point faces the source: the direction from chest to source (raised 1
                    // block) has its vertical part cut to 40% before normalising, then is scaled
                    // to ORBIT_RADIUS, so it sits near the ring and tilts only slightly.
                    Vec3 meet = chest.add(from.add(0, 1.0, 0).subtract(chest)
                            .multiply(1, 0.4, 1).normalize().scale(ORBIT_RADIUS));
                    // A fixed flare uses entity id -1; its position comes from at, not from an
                    // entity.
                    FLARES.add(new Flare(meet, -1, now, 7.0F, 1.3F, false));
                    if (fx.target() >= 0) {
                        // A 6-tick straight shot (comet false, so it aims at the heart) from the
                        // meeting point, only when there is a target.
                        BOLTS.add(new Bolt(meet, fx.target(), null, now, 6.0F, false));
                    }
                    for (int i = 0; i < 12; i++) {
                        SevenStarsFx.spark(level, meet.x, meet.y, meet.z,
                                (random.nextDouble() - 0.5) * 0.2, (random.nextDouble() - 0.3) * 0.15,
                                (random.nextDouble() - 0.5) * 0.2, 0.07F, 10 + random.nextInt(8));
                    }
                }
                if (fx.target() >= 0) {
                    // The heart flare starts 3 ticks after the shot leaves.
                    FLARES.add(new Flare(null, fx.target(), now + 3, 6.0F, 1.4F, true));
                }
                // At zero or fewer orbs the orbit is removed, but ORBIT_COUNT keeps the value just
                // written.
                if (fx.value() <= 0) {
                    ORBITS.remove(fx.playerId());
                }
            }
            case 3 -> {
                Entity player = level.getEntity(fx.playerId());
                // Kind 3: the orbit is removed, but its start time is still used so each bolt
                // leaves from where orb i is drawn now. With no orbit, start equals now and the
                // orbs sit at phase zero.
                Orbit orbit = ORBITS.remove(fx.playerId());
                ORBIT_COUNT.remove(fx.playerId());
                if (player != null) {
                    for (int i = 0; i < fx.ids().size(); i++) {
                        Vec3 from = orbitPlace(player, orbit == null ? now : orbit.start, i,
                                7, now);
                        // Bolt i launches i ticks late and flies 9 ticks to the crown, and its
                        // flare starts at now + i + 9 to match the arrival: for i = 2 it launches
                        // at +2 and flashes at +11.
                        BOLTS.add(new Bolt(from, fx.ids().get(i), null, now + i, 9.0F, true));
                        // A flash at each target's heart as its bolt arrives.
                        FLARES.add(new Flare(null, fx.ids().get(i), now + i + 9, 5.0F, 0.9F, true));
                    }
                }
            }
            // Kind 4: the rays finish building halfway to at = now + value, then fade out over 6
            // ticks after at. The ids are copied.
            case 4 -> LINKS.add(new Link(fx.playerId(),
                    List.copyOf(fx.ids()), now, now + fx.value()));
            case 5 -> {
                if (!points.isEmpty()) {
                    // Radius arrives in tenths (value 45 gives 4.5). Duration is the first id, or
                    // 60 ticks when there are no ids; a packet with no points adds nothing.
                    CIRCLES.add(new Circle(points.get(0), fx.value() / 10.0F, now,
                            fx.ids().isEmpty() ? 60 : fx.ids().get(0)));
                }
            }
            case 6 -> {
                if (points.size() >= 2) {
                    // The fall time is at least 1 tick, which keeps the divisions by f.fall in
                    // draw and lights away from zero.
                    FALLS.add(new Fall(points.get(0), points.get(1), now, Math.max(1, fx.value())));
                }
            }
            case 7 -> {
                List<Integer> t = fx.ids();
                // The ids hold rise, first, gap and fin in that order; with fewer than four,
                // nothing is added.
                if (t.size() >= 4) {
                    ARRAYS.add(new Array(fx.target(), points, t.get(0), t.get(1),
                            t.get(2), t.get(3), now));
                }
            }
            case 8 -> POLES.add(new Polaris(fx.playerId(), now));
            // Kinds 9 and 10 pass the target and a value to SevenStarsFx.show; kind 10 passes 0.
            case 9 -> SevenStarsFx.show(fx.target(), fx.value());
            case 10 -> {
                Entity death = level.getEntity(fx.target());
                SevenStarsFx.show(fx.target(), 0);
                if (death != null) {
                    // At least 0.6 of height is counted, so an entity 1.8 tall gets its stars 2.5
                    // above its feet, and one 0.3 tall gets them at 1.3.
                    Vec3 top = death.position().add(0, Math.max(0.6, death.getBbHeight()) + 0.7, 0);
                    FADES.add(new Fade(fx.target(), top, now));
                    for (int i = 0; i < 30; i++) {
                        // 30 sparks spread up to 0.8 sideways and 0.2 vertically, all drifting
                        // slowly down.
                        SevenStarsFx.spark(level, top.x + (random.nextDouble() - 0.5) * 1.6,
                                top.y + (random.nextDouble() - 0.5) * 0.4,
                                top.z + (random.nextDouble() - 0.5) * 1.6, 0, -0.02 - random.nextDouble() * 0.02, 0, 0.06F, 30 + random.nextInt(20));
                    }
                }
            }
            // Unknown kinds are ignored.
            default -> {
            }
        }
    }

    /**
     * Removes expired entries first, then emits sparks at set moments; each removal window matches
     * the time draw needs to fade that effect out.
     */
    static void tick(ClientLevel level, long now) {
        RandomSource random = level.random;
        // Steps stay until 24 ticks after the last spot's time, which is when draw's fade
        // (starting 6 after the end, lasting 18) reaches zero.
        STEPS.removeIf(step -> now - step.start > step.spots.size() * step.gap + 24);
        // Orbits stay 2 ticks past until; draw's brightness floor of 0.4 means the orbs do not
        // fade fully before removal.
        ORBITS.values().removeIf(o -> now > o.until + 2.0F);
        FLARES.removeIf(flare -> now - flare.start > flare.life);
        BOLTS.removeIf(bolt -> now - bolt.start > bolt.life);
        // Links stay 6 ticks past at, which matches draw's 6-tick fade.
        LINKS.removeIf(link -> now > link.at + 6.0F);
        // Circles stay 10 ticks past their length, matching the fade-out in draw and lights.
        CIRCLES.removeIf(circle -> now - circle.start > circle.length + 10.0F);
        FADES.removeIf(fade -> now - fade.start > FADE_TICKS);
        // 24 ticks matches the k = t / 24 used by the Polaris in draw and lights.
        POLES.removeIf(pole -> now - pole.start > 24.0F);
        for (var fall = FALLS.iterator(); fall.hasNext(); ) {
            Fall f = fall.next();
            float t = now - f.start;
            // Starts and fall times are whole ticks, so this half-tick window matches a single
            // tick and the impact burst fires once.
            if (Math.abs(t - f.fall) < 0.5F) {
                for (int i = 0; i < 18; i++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    double sp = 0.08 + random.nextDouble() * 0.18;
                    SevenStarsFx.spark(level, f.to.x, f.to.y + 0.20, f.to.z, Math.cos(a) * sp,
                            0.05 + random.nextDouble() * 0.15, Math.sin(a) * sp, 0.08F, 14 + random.nextInt(10));
                }
            }
            // Removed once the landing has run LAND_TICKS.
            if (t > f.fall + LAND_TICKS) {
                fall.remove();
            }
        }
        // At the final strike, a burst of sparks from the target's centre.
        for (var arr = ARRAYS.iterator(); arr.hasNext(); ) {
            Array a = arr.next();
            float t = now - a.start;
            Entity target = level.getEntity(a.targetId);
            // The same one-tick window at fin fires the burst once; it is skipped if the target is
            // not loaded at that tick.
            if (Math.abs(t - a.fin) < 0.5F && target != null) {
                Vec3 c = target.getBoundingBox().getCenter();
                for (int i = 0; i < 60; i++) {
                    double ang = random.nextDouble() * Math.PI * 2;
                    double up = random.nextDouble() * 0.35;
                    double sp = 0.15 + random.nextDouble() * 0.35;
                    SevenStarsFx.spark(level, c.x, c.y, c.z, Math.cos(ang) * sp, up, Math.sin(ang) * sp,
                            0.10F, 20 + random.nextInt(16));
                }
            }
            // Removed ARRAY_AFTER ticks after fin even if the target is gone.
            if (t > a.fin + ARRAY_AFTER) {
                arr.remove();
            }
        }
        for (Steps s : STEPS) {
            for (int k = 0; k < s.spots.size(); k++) {
                // t is measured from spot k's landing, so each spot gives off rising sparks for
                // ticks 0 to 3 after it lands.
                float t = now - s.start - k * s.gap;
                if (t >= 0.0F && t < 4.0F) {
                    Vec3 p = s.spots.get(k);
                    SevenStarsFx.spark(level, p.x + (random.nextDouble() - 0.5), p.y + 0.1,
                            p.z + (random.nextDouble() - 0.5), 0.0, 0.04, 0.0, 0.06F, 14);
                }
            }
        }
    }

    // ---------- positions ----------

    private static Vec3 orbitPlace(Entity p, float since, int i, int n, float now) {
        // The angle is elapsed time times ORBIT_SPIN, plus slot i's share of a full turn, with n
        // clamped to at least 1. With n = 7 and i = 2 the offset is about 1.795 rad. The centre
        // bobs by 0.1 * sin(now * 0.2 + i). Passing an earlier now gives the place an orb held
        // earlier, which draw uses for the tails.
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        double a = (now - since) * ORBIT_SPIN + i * Math.PI * 2 / Math.max(1, n);
        Vec3 c = p.getPosition(partial).add(0, ORBIT_HEIGHT + 0.1 * Math.sin(now * 0.2 + i), 0);
        return c.add(Math.cos(a) * ORBIT_RADIUS, 0, Math.sin(a) * ORBIT_RADIUS);
    }

    /**
     * Heart is 55% of the bounding height above the interpolated position; for height 1.8 that is
     * 0.99.
     */
    private static Vec3 heart(Entity e) {
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        return e.getPosition(partial).add(0, e.getBbHeight() * 0.55, 0);
    }

    /**
     * Crown is 0.55 above the top of the bounding box.
     */
    private static Vec3 crown(Entity e) {
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        return e.getPosition(partial).add(0, e.getBbHeight() + 0.55, 0);
    }

    /** {@code [grip, tip]} of blade i at time t: risen, turning to
     * the heart, then its charge — computed identically at draw and light
     * time so the light is where the metal is. */
    private static Vec3[] swordAt(Array a, int i, float t, Vec3 target) {
        // Blade i starts rising at t = i and takes a.rise ticks, eased out as 1 - (1 - r)^2. With
        // rise 10 at t = i + 5, r is 0.5, the eased value is 0.75, and the base sits 0.4 below
        // home.
        Vec3 home = a.swords.get(i);
        float rise = Mth.clamp((t - i) / a.rise, 0.0F, 1.0F);
        rise = 1.0F - (1.0F - rise) * (1.0F - rise);
        Vec3 base = home.add(0, -1.6 * (1.0F - rise), 0);
        // Direction to the heart; the blade eases from upright towards it
        // rather than flipping.
        Vec3 dir = target.subtract(base).normalize();
        float strike = a.first + i * a.gap;
        double lunge = 0.0;
        // Blade i's own stab runs from strike - 1 to strike + 4: a sine over 5 ticks that peaks at
        // 0.9 blocks at strike + 1.5.
        if (t >= strike - 1.0F && t < strike + 4.0F) {
            lunge = Math.sin(Mth.clamp((t - (strike - 1.0F)) / 5.0F, 0.0F, 1.0F) * Math.PI) * 0.9;
        }
        // From fin - 3 this replaces the stab: lunge grows linearly to the full distance over 3
        // ticks, capped at distance - 0.4. With distance 5 at fin - 1.5 it is min(4.6, 2.5) = 2.5.
        if (t >= a.fin - 3) {
            lunge = Math.min(target.distanceTo(base) - 0.4,
                    ((t - (a.fin - 3)) / 3.0) * target.distanceTo(base));
        }
        Vec3 grip = base.add(dir.scale(lunge - SWORD_LENGTH * 0.5));
        // The turn starts at i + 0.6 * rise and lasts 5 ticks; the axis blends from straight up to
        // dir, so it never flips.
        float turn = Mth.clamp((t - i - a.rise * 0.6F) / 5.0F, 0.0F, 1.0F);
        Vec3 axis = new Vec3(0, 1, 0).lerp(dir, turn).normalize();
        return new Vec3[] {grip, grip.add(axis.scale(SWORD_LENGTH))};
    }

    // ---------- drawing ----------

    static void draw(Map<ResourceLocation, List<Consumer<VertexConsumer>>> draws, Matrix4f m,
            float now, Camera camera, Vec3 eye, ClientLevel level) {
        Minecraft.getInstance();

        // The chain: each sigil on its fading foot, the step between lit.
        for (Steps s : STEPS) {
            // draw: positions are made camera-relative by subtracting eye before being captured.
            // draws must already hold a list for every key used, because the result of get is
            // added to directly.
            float end = s.spots.size() * s.gap;
            // The fade starts 6 ticks after the last spot's time and runs 18 ticks.
            float fade = 1.0F - Mth.clamp((now - s.start - end - 6.0F) / 18.0F, 0.0F, 1.0F);
            for (int k = 0; k < s.spots.size(); k++) {
                float t = now - s.start - k * s.gap;
                if (t < 0) {
                    continue;
                }
                // Each sigil fades in over 3 ticks and shrinks from 1.0 to 0.8 over 4 ticks after
                // its step lands.
                float lit = Mth.clamp(t / 3.0F, 0.0F, 1.0F) * fade;
                Vec3 p = s.spots.get(k).add(0, 0.04, 0).subtract(eye);
                float spin = now * 0.05F + k;
                draws.get(SevenStarsFx.SIGIL).add(out -> flatTurned(out, m, p,
                        0.8F + 0.2F * (1.0F - Mth.clamp(t / 4.0F, 0.0F, 1.0F)), spin, lit));
                if (k > 0) {
                    Vec3 q = s.spots.get(k - 1).add(0, 0.05, 0).subtract(eye);
                    // The line from the previous spot grows in.
                    float grow = Mth.clamp(t / 2.0F, 0.0F, 1.0F);
                    // The segment from the previous spot grows over 2 ticks after this step lands.
                    Vec3 to = q.lerp(p, grow);
                    draws.get(SevenStarsFx.BEAM).add(out -> flatBeam(out, m, q, to, 0.12F, 0.8F * fade));
                }
            }
        }

        // Orbs around a player, one lit per held star, fading in as the
        // orbit forms and out as it ends.
        for (Orbit o : ORBITS.values()) {
            Entity p = level.getEntity(o.playerId);
            if (p == null) {
                continue;
            }
            // All seven slots are placed so the lit orbs keep their spacing, but only the first n
            // are drawn.
            int n = ORBIT_COUNT.getOrDefault(o.playerId, 0);
            float appear = Mth.clamp((now - o.start) / 6.0F, 0.0F, 1.0F);
            float end = Mth.clamp((o.until - now) / 10.0F, 0.0F, 1.0F);
            for (int i = 0; i < 7; i++) {
                boolean lit = i < n;
                Vec3 at = orbitPlace(p, o.start, i, 7, now).subtract(eye);
                if (lit) {
                    // Fades in over 6 ticks; the fade-out over the last 10 ticks stops at 40%.
                    float b = appear * Math.max(0.4F, end);
                    float spin = now * 0.2F + i;
                    draws.get(SevenStarsFx.STAR).add(out -> SevenStarsFx.sprite(out, m, at, camera, 0.5F, b, spin));
                    // A short tail, so it reads as motion around the ring.
                    for (int k = 1; k <= 3; k++) {
                        // Three tail dots at lags of 0.9, 1.8 and 2.7 ticks, with brightness 0.37,
                        // 0.24 and 0.11 of the orb's and sizes 0.18, 0.14 and 0.10.
                        Vec3 tail = orbitPlace(p, o.start, i, 7,
                                now - k * 0.9F).subtract(eye);
                        float tb = b * (0.5F - k * 0.13F);
                        float ts = 0.22F - k * 0.04F;
                        draws.get(SevenStarsFx.DOT).add(out -> SevenStarsFx.sprite(out, m, tail, camera, ts, tb, 0.0F));
                    }
                }
            }
            // The ring itself, thin, at the chest.
            Vec3 ring = p.getPosition(Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false))
                    .add(0, ORBIT_HEIGHT, 0).subtract(eye);
            draws.get(SevenStarsFx.RING).add(out -> SevenStarsFx.flat(out, m, ring, 1.298F, 0.18F * appear));
        }

        // Flashes, at a fixed point or on an entity's heart.
        for (Flare f : FLARES) {
            float t = now - f.start;
            if (t < 0) {
                continue;
            }
            // Without a fixed point the flare follows the entity's heart and is skipped while that
            // entity is missing.
            Vec3 at = f.at;
            if (at == null) {
                Entity e = level.getEntity(f.entityId);
                if (e == null) {
                    continue;
                }
                at = heart(e);
            }
            // k runs from 0 to 1 over the life (tick removes the flare after that); the sprite
            // grows by up to 40% and fades. A cross stays turned at π/4, otherwise the sprite
            // turns by k.
            float k = t / f.life;
            Vec3 c = at.subtract(eye);
            draws.get(SevenStarsFx.STAR).add(out -> SevenStarsFx.sprite(out, m, c, camera,
                    f.size * (1.0F + 0.4F * k), 1.0F - k, f.cross ? (float) (Math.PI / 4) : k));
        }

        // Comet shots: a streak with a wide glow and a star at its head,
        // closing on the target's crown or heart.
        for (Bolt b : BOLTS) {
            float t = now - b.start;
            if (t < 0) {
                continue;
            }
            Vec3 to = b.to;
            if (to == null) {
                Entity e = level.getEntity(b.toEntity);
                if (e == null) {
                    continue;
                }
                to = b.comet ? crown(e) : heart(e);
            }
            // The head eases out along the path, and the tail lags 0.35 behind it, clamped at the
            // start. At k = 0.5 the head is at 0.75 and the tail at 0.40.
            float k = Mth.clamp(t / b.life, 0.0F, 1.0F);
            float ease = 1.0F - (1.0F - k) * (1.0F - k);
            Vec3 head = b.from.lerp(to, ease);
            Vec3 tail = b.from.lerp(to, Math.max(0.0F, ease - 0.35F));
            Vec3 h = head.subtract(eye);
            Vec3 tl = tail.subtract(eye);
            float fade = 1.0F - k * 0.5F;
            // A narrow bright core and a wide faint glow along the same streak; both dim to half
            // by the end.
            draws.get(SevenStarsFx.BEAM).add(out -> SevenStarsFx.beam(out, m, tl, h, eye, 0.10F, 0.9F * fade));
            draws.get(SevenStarsFx.BEAM).add(out -> SevenStarsFx.beam(out, m, tl, h, eye, 0.45F, 0.3F * fade));
            draws.get(SevenStarsFx.STAR).add(out -> SevenStarsFx.sprite(out, m, h, camera, 0.55F, fade, now * 0.3F));
        }

        // The Dipper's Brand: rays out of one blade to each body, lit one by one.
        for (Link l : LINKS) {
            Entity p = level.getEntity(l.playerId);
            if (p == null) {
                continue;
            }
            float t = now - l.start;
            // Rays finish building at half the span, while glow climbs from 0.6 to 1 over the
            // whole span.
            float span = l.at - l.start;
            float build = Mth.clamp(t / (span * 0.5F), 0.0F, 1.0F);
            float glow = 0.6F + 0.4F * Mth.clamp(t / span, 0.0F, 1.0F);
            float fade = now > l.at ? 1.0F - Mth.clamp((now - l.at) / 6.0F, 0.0F, 1.0F) : 1.0F;
            Vec3 blade = p.getPosition(Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false))
                    .add(0, p.getBbHeight() + 1.1, 0);
            Vec3 bladeEye = blade.subtract(eye);
            draws.get(SevenStarsFx.STAR).add(out -> SevenStarsFx.sprite(out, m, bladeEye, camera, 0.9F, fade, now * 0.2F));
            // Rays extend one after another, and each body is joined to the previous one.
            Vec3 prev = null;
            for (int i = 0; i < l.ids.size(); i++) {
                Entity e = level.getEntity(l.ids.get(i));
                if (e == null) {
                    continue;
                }
                Vec3 c = crown(e);
                // Each ray grows in its own slice of build: with 4 ids and build 0.5, rays 0 and 1
                // are full and rays 2 and 3 have not started. A missing entity still keeps its
                // index slot, and prev stays on the last body found.
                float k = Mth.clamp(build * l.ids.size() - i, 0.0F, 1.0F);
                Vec3 from = blade.subtract(eye);
                Vec3 to = blade.lerp(c, k).subtract(eye);
                float b = glow * fade;
                draws.get(SevenStarsFx.BEAM).add(out -> SevenStarsFx.beam(out, m, from, to, eye, 0.07F, b));
                draws.get(SevenStarsFx.BEAM).add(out -> SevenStarsFx.beam(out, m, from, to, eye, 0.4F, 0.25F * b));
                if (prev != null) {
                    Vec3 prevFrom = prev.subtract(eye);
                    // The joining line grows from the previous body's crown toward this one at the
                    // same rate as this ray.
                    Vec3 prevTo = prev.lerp(c, k).subtract(eye);
                    draws.get(SevenStarsFx.BEAM).add(out -> SevenStarsFx.beam(out, m, prevFrom, prevTo, eye, 0.05F, 0.8F * b));
                }
                prev = c;
            }
        }

        // The Shire: drawn, pressing for a while, falling still.
        for (Circle c : CIRCLES) {
            float t = now - c.start;
            // Fades in over 6 ticks and out over the 10 ticks after its length.
            float b = Mth.clamp(t / 6.0F, 0.0F, 1.0F)
                    * (1.0F - Mth.clamp((t - c.length) / 10.0F, 0.0F, 1.0F));
            Vec3 at = c.centre.add(0, 0.05, 0).subtract(eye);
            float spin = t * 0.03F;
            draws.get(SevenStarsFx.SEAL).add(out -> flatTurned(out, m, at, c.radius * 1.1F, spin, b * 0.9F));
        }

        // The fifth step: a star falling for {@code fall} ticks, then a
        // widening ring, a flash and a sigil where it lands.
        for (Fall f : FALLS) {
            float t = now - f.start;
            Vec3 dir = f.to.subtract(f.from).normalize();
            // The head moves by k squared, so the star speeds up as it falls; the tail trails
            // against the fall direction.
            if (t <= f.fall) {
                float k = t / f.fall;
                Vec3 head = f.from.lerp(f.to, k * k);
                Vec3 tail = head.subtract(dir.scale(TAIL * (0.4F + 0.6F * k)));
                Vec3 h = head.subtract(eye);
                Vec3 tl = tail.subtract(eye);
                draws.get(SevenStarsFx.BEAM).add(out -> SevenStarsFx.beam(out, m, tl, h, eye, 0.12F, 1.0F));
                draws.get(SevenStarsFx.BEAM).add(out -> SevenStarsFx.beam(out, m, tl, h, eye, 0.6F, 0.35F));
                draws.get(SevenStarsFx.STAR).add(out -> SevenStarsFx.sprite(out, m, h, camera, 0.95F, 1.0F, now * 0.25F));
                draws.get(SevenStarsFx.DOT).add(out -> SevenStarsFx.sprite(out, m, h, camera, 1.3F, 0.5F, 0.0F));
            } else {
                // Landing: the ring widens with ease-out from 0.3 to 1.7 and fades, the flash
                // shrinks and dies within the first half, and the sigil fades over the whole
                // landing.
                float k = (t - f.fall) / LAND_TICKS;
                Vec3 ground = f.to.add(0, 0.07, 0).subtract(eye);
                Vec3 flash = f.to.add(0, 0.5, 0).subtract(eye);
                draws.get(SevenStarsFx.RING).add(out -> SevenStarsFx.flat(out, m, ground,
                        0.3F + 1.4F * (1.0F - (1.0F - k) * (1.0F - k)), 1.0F - k));
                if (k < 0.5F) {
                    draws.get(SevenStarsFx.DOT).add(out -> SevenStarsFx.sprite(out, m, flash, camera,
                            1.8F * (1.0F - 2 * k), 1.0F - 2 * k, 0.0F));
                }
                // A sigil on the ground, fading.
                draws.get(SevenStarsFx.SIGIL).add(out -> flatTurned(out, m, ground,
                        0.6F, 0.0F, 0.7F * (1.0F - k)));
            }
        }

        // The Polaris: a flare above the player's head that fades.
        for (Polaris pol : POLES) {
            Entity p = level.getEntity(pol.playerId);
            if (p == null) {
                continue;
            }
            float t = now - pol.start;
            // Brightness 1 - k² holds near full early and drops fast toward 24 ticks.
            float k = t / 24.0F;
            Vec3 at = crown(p).add(0, 0.6, 0).subtract(eye);
            float b = 1.0F - k * k;
            // A core star, a larger star turned π/4 and a soft dot, all sharing b.
            draws.get(SevenStarsFx.STAR).add(out -> SevenStarsFx.sprite(out, m, at, camera, 1.6F + 0.4F * k, b, 0.0F));
            draws.get(SevenStarsFx.STAR).add(out -> SevenStarsFx.sprite(out, m, at, camera, 3.2F * (1.0F - k * 0.5F), 0.45F * b, (float) (Math.PI / 4)));
            draws.get(SevenStarsFx.DOT).add(out -> SevenStarsFx.sprite(out, m, at, camera, 2.0F, 0.4F * b, 0.0F));
        }

        // The Boundary Array: a seal under the target's feet, each blade
        // rising, turning to the heart and striking in its order; after
        // the last, a flash at the heart and a ring opening outwards.
        for (Array a : ARRAYS) {
            Entity target = level.getEntity(a.targetId);
            if (target == null) {
                continue;
            }
            float t = now - a.start;
            Vec3 heart = heart(target);
            // end fades everything over ARRAY_AFTER ticks after fin; the seal also fades in over
            // its first 8 ticks.
            float end = 1.0F - Mth.clamp((t - a.fin) / ARRAY_AFTER, 0.0F, 1.0F);
            float sealB = Mth.clamp(t / 8.0F, 0.0F, 1.0F) * end;
            Vec3 ground = target.position().add(0, 0.05, 0).subtract(eye);
            float spin = -t * 0.02F;
            draws.get(SevenStarsFx.SEAL).add(out -> flatTurned(out, m, ground, ARRAY_SEAL, spin, sealB));
            draws.get(SevenStarsFx.RING).add(out -> SevenStarsFx.flat(out, m, ground, 4.968F, 0.4F * sealB));
            for (int i = 0; i < a.swords.size(); i++) {
                // Blade i does not exist before t = i, which matches swordAt's rise start.
                if (t < i) {
                    continue;
                }
                Vec3[] s = swordAt(a, i, t, heart);
                // Each blade fades in over 4 ticks and takes the end fade only after fin.
                float b = Mth.clamp((t - i) / 4.0F, 0.0F, 1.0F) * (t > a.fin ? end : 1.0F);
                Vec3 grip = s[0].subtract(eye);
                Vec3 tip = s[1].subtract(eye);
                draws.get(SevenStarsFx.SWORD).add(out -> blade(out, m, grip, tip, SWORD_WIDTH, b));
                // A soft glow along the blade.
                draws.get(SevenStarsFx.DOT).add(out -> SevenStarsFx.sprite(out, m,
                        grip.lerp(tip, 0.55), camera, 1.1F, 0.25F * b, 0.0F));
                // The impact itself, at the moment of the strike.
                float strike = a.first + i * a.gap;
                // Each strike flashes a π/4-turned star at the heart for 5 ticks.
                if (t >= strike && t < strike + 5) {
                    float k = (t - strike) / 5.0F;
                    Vec3 h = heart.subtract(eye);
                    draws.get(SevenStarsFx.STAR).add(out -> SevenStarsFx.sprite(out, m, h, camera, 1.2F + 0.6F * k, 1.0F - k, (float) (Math.PI / 4)));
                }
            }
            // The completion: the final flash and the burst.
            if (t >= a.fin && t < a.fin + 10) {
                // The completion runs 10 ticks: a large dot, a widening star and a ring opening
                // from 0.5 to 6.
                float k = (t - a.fin) / 10.0F;
                Vec3 h = heart.subtract(eye);
                draws.get(SevenStarsFx.DOT).add(out -> SevenStarsFx.sprite(out, m, h, camera, 4.5F * (1.0F - k * 0.5F), 1.0F - k, 0.0F));
                draws.get(SevenStarsFx.STAR).add(out -> SevenStarsFx.sprite(out, m, h, camera, 3.0F + 2.0F * k, 1.0F - k, k));
                draws.get(SevenStarsFx.RING).add(out -> SevenStarsFx.flat(out, m, ground, 0.5F + 5.5F * (1.0F - (1.0F - k) * (1.0F - k)), 1.0F - k));
            }
        }

        // The death-fade: seven stars above the fallen entity, going out.
        for (Fade f : FADES) {
            float t = now - f.start;
            // All seven stars shrink to 40% of their size and fade over FADE_TICKS.
            float k = t / FADE_TICKS;
            for (int i = 0; i < 7; i++) {
                // SevenStarsFx.dipperPlace gives star i's place from a point 0.25 above top and
                // the camera.
                Vec3 at = SevenStarsFx.dipperPlace(f.top.add(0, 0.25, 0), i, camera).subtract(eye);
                draws.get(SevenStarsFx.STAR).add(out -> SevenStarsFx.sprite(out, m, at, camera,
                        0.48F * (1.0F - 0.6F * k), 1.0F - k, k));
            }
        }

    }

    /**
     * Lights use world coordinates (nothing is subtracted from eye) with the same positions and
     * timings as draw, so lights sit on what is drawn.
     */
    static void lights(LightSink sink, ClientLevel level, float now, Camera camera) {
        Minecraft.getInstance();
        for (Steps s : STEPS) {
            for (int k = 0; k < s.spots.size(); k++) {
                float t = now - s.start - k * s.gap;
                float end = s.spots.size() * s.gap;
                // Same fade as draw, plus 1.2 during a spot's first 3 ticks as a landing pulse: at
                // t = 1 with full fade, 0.3 + 1.2 = 1.5.
                float fade = 1.0F - Mth.clamp((now - s.start - end - 6.0F) / 18.0F, 0.0F, 1.0F);
                if (t >= 0.0F) {
                    SevenStarsFx.light(sink, s.spots.get(k).add(0, 0.4, 0),
                            SevenStarsFx.STAR_LIGHT, 0.9F * fade * Mth.clamp(t / 3.0F, 0.0F, 1.0F) + (t < 3.0F ? 1.2F : 0.0F), 4.0F, 0.0F);
                }
            }
        }
        for (Orbit o : ORBITS.values()) {
            Entity p = level.getEntity(o.playerId);
            if (p == null) {
                continue;
            }
            int n = ORBIT_COUNT.getOrDefault(o.playerId, 0);
            // Only lit orbs give light, up to the count.
            for (int i = 0; i < n; i++) {
                SevenStarsFx.light(sink, orbitPlace(p, o.start, i, 7, now), SevenStarsFx.STAR_LIGHT, 0.55F, 3.5F, 0.0F);
            }
        }
        for (Flare f : FLARES) {
            float t = now - f.start;
            if (t < 0) {
                continue;
            }
            Vec3 at = f.at;
            if (at == null) {
                Entity e = level.getEntity(f.entityId);
                if (e == null) {
                    continue;
                }
                at = heart(e);
            }
            // Falls linearly from 2.2 to 0 over the flare's life.
            SevenStarsFx.light(sink, at, SevenStarsFx.BURST_LIGHT, 2.2F * (1 - t / f.life), 4.5F, 0.0F);
        }
        for (Bolt b : BOLTS) {
            float t = now - b.start;
            if (t < 0) {
                continue;
            }
            Vec3 to = b.to;
            if (to == null) {
                Entity e = level.getEntity(b.toEntity);
                if (e == null) {
                    continue;
                }
                to = b.comet ? crown(e) : heart(e);
            }
            float k = Mth.clamp(t / b.life, 0.0F, 1.0F);
            // The light sits at the bolt's head, using the same ease-out as draw.
            SevenStarsFx.light(sink, b.from.lerp(to, 1.0F - (1.0F - k) * (1.0F - k)), SevenStarsFx.STAR_LIGHT, 1.2F, 4.0F, 0.0F);
        }
        for (Link l : LINKS) {
            Entity p = level.getEntity(l.playerId);
            if (p == null) {
                continue;
            }
            // One light at the blade point, brightening from 1 to 2 as glow rises, and one halfway
            // to each loaded target's crown.
            Vec3 blade = p.position().add(0, p.getBbHeight() + 1.1, 0);
            float glow = Mth.clamp((now - l.start) / (l.at - l.start), 0.0F, 1.0F);
            SevenStarsFx.light(sink, blade, SevenStarsFx.STAR_LIGHT, 1.0F + glow, 5.0F, 0.2F);
            for (int id : l.ids) {
                Entity e = level.getEntity(id);
                if (e != null) {
                    SevenStarsFx.light(sink, blade.lerp(crown(e), 0.5), SevenStarsFx.STAR_LIGHT, 0.6F + 0.8F * glow, 4.0F, 0.15F);
                }
            }
        }
        for (Circle c : CIRCLES) {
            float t = now - c.start;
            float b = Mth.clamp(t / 6.0F, 0.0F, 1.0F) * (1.0F - Mth.clamp((t - c.length) / 10.0F, 0.0F, 1.0F));
            // Brightness uses the same fade as draw, and the light's range is the circle's radius
            // plus 3.
            SevenStarsFx.light(sink, c.centre.add(0, 0.6, 0), SevenStarsFx.STAR_LIGHT, 1.2F * b, c.radius + 3.0F, 0.2F * b);
        }
        // The falling star lights its own way down, and the landing flares.
        for (Fall f : FALLS) {
            float t = now - f.start;
            // During the fall the light moves with the head; after landing, a burst at 0.6 above
            // the ground falls off as (1 - k)².
            if (t <= f.fall) {
                float k = t / f.fall;
                SevenStarsFx.light(sink, f.from.lerp(f.to, k * k),
                        SevenStarsFx.STAR_LIGHT, 2.4F, 7.0F, 0.4F);
            } else {
                float k = (t - f.fall) / LAND_TICKS;
                SevenStarsFx.light(sink, f.to.add(0, 0.6, 0),
                        SevenStarsFx.BURST_LIGHT, 3.2F * (1.0F - k) * (1.0F - k), 7.0F, 0.3F * (1.0F - k));
            }
        }
        for (Polaris pol : POLES) {
            Entity p = level.getEntity(pol.playerId);
            if (p == null) {
                continue;
            }
            float k = (now - pol.start) / 24.0F;
            // Follows the drawn flare's 1 - k² curve, 0.6 above the crown.
            SevenStarsFx.light(sink, crown(p).add(0, 0.6, 0), SevenStarsFx.BURST_LIGHT, 2.6F * (1 - k * k), 7.0F, 0.4F * (1 - k));
        }
        for (Array a : ARRAYS) {
            Entity target = level.getEntity(a.targetId);
            if (target == null) {
                continue;
            }
            float t = now - a.start;
            Vec3 heart = heart(target);
            float end = 1.0F - Mth.clamp((t - a.fin) / ARRAY_AFTER, 0.0F, 1.0F);
            // The ground light fades in over 8 ticks and out with end.
            SevenStarsFx.light(sink, target.position().add(0, 0.5, 0),
                    SevenStarsFx.STAR_LIGHT, 1.4F * Mth.clamp(t / 8.0F, 0.0F, 1.0F) * end, 7.6F, 0.3F * end);
            for (int i = 0; i < a.swords.size(); i++) {
                if (t < i) {
                    continue;
                }
                // A light on each blade; the heart lights once, after the
                // final strike.
                Vec3[] s = swordAt(a, i, t, heart);
                // swordAt is called with the same arguments as draw, so each light sits at its
                // blade's midpoint.
                SevenStarsFx.light(sink, s[0].lerp(s[1], 0.5), SevenStarsFx.STAR_LIGHT, 0.8F * end, 3.5F, 0.0F);
            }
            // The heart burst lasts 14 ticks, longer than the 10-tick flash in draw, and falls off
            // as (1 - k)².
            if (t >= a.fin && t < a.fin + 14) {
                float k = (t - a.fin) / 14.0F;
                SevenStarsFx.light(sink, heart, SevenStarsFx.BURST_LIGHT,
                        6.0F * (1.0F - k) * (1.0F - k), 14.0F, 0.8F * (1.0F - k));
            }
        }
        for (Fade f : FADES) {
            // Falls linearly to zero over FADE_TICKS.
            SevenStarsFx.light(sink, f.top, SevenStarsFx.STAR_LIGHT, 1.2F * (1.0F - (now - f.start) / FADE_TICKS), 5.0F, 0.0F);
        }
    }

    // ---------- the shapes ----------

    /** A square laid flat at a height, turned by {@code spin}. */
    private static void flatTurned(VertexConsumer out, Matrix4f m, Vec3 at, float radius, float spin, float b) {
        // The corners are at ±(c, s) rotated by 90°, so radius is half a side: each side is 2 *
        // radius long, turned by spin about the vertical. Brightness is clamped and scaled to 0 to
        // 255.
        int lum = (int) (255 * Mth.clamp(b, 0.0F, 1.0F));
        float c = Mth.cos(spin) * radius;
        float s = Mth.sin(spin) * radius;
        SevenStarsFx.vertex(out, m, at.x - c + s, at.y, at.z - s - c, 0, 0, lum);
        SevenStarsFx.vertex(out, m, at.x - c - s, at.y, at.z - s + c, 0, 1, lum);
        SevenStarsFx.vertex(out, m, at.x + c - s, at.y, at.z + s + c, 1, 1, lum);
        SevenStarsFx.vertex(out, m, at.x + c + s, at.y, at.z + s - c, 1, 0, lum);
    }

    /** A flat ribbon lying ON the ground between the two points. */
    private static void flatBeam(VertexConsumer out, Matrix4f m, Vec3 a, Vec3 b,
            float width, float bright) {
        Vec3 along = b.subtract(a);
        // The side vector is horizontal and at right angles to the segment, and each end keeps its
        // own height. The method draws nothing when that vector is not finite or the segment is
        // shorter than about 0.001.
        Vec3 side = new Vec3(-along.z, 0, along.x).normalize().scale(width / 2);
        if (!Double.isFinite(side.x) || along.lengthSqr() < 1.0e-6) {
            return;
        }
        int lum = (int) (255 * Mth.clamp(bright, 0.0F, 1.0F));
        SevenStarsFx.vertex(out, m, a.x + side.x, a.y, a.z + side.z, 0, 0, lum);
        SevenStarsFx.vertex(out, m, a.x - side.x, a.y, a.z - side.z, 0, 1, lum);
        SevenStarsFx.vertex(out, m, b.x - side.x, b.y, b.z - side.z, 1, 1, lum);
        SevenStarsFx.vertex(out, m, b.x + side.x, b.y, b.z + side.z, 1, 0, lum);
    }

    /** The sword from grip to tip as two crossed quads, so it reads from
     * any side. */
    private static void blade(VertexConsumer out, Matrix4f m, Vec3 grip, Vec3 tip,
            float width, float bright) {
        Vec3 axis = tip.subtract(grip).normalize();
        // For a nearly vertical blade the x axis is used as the reference, so the cross product
        // below does not collapse to zero.
        Vec3 ref = Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // s1 and s2 are at right angles to the blade and to each other; the loop emits one quad
        // along each, giving a cross that shows width from any side.
        Vec3 s1 = axis.cross(ref).normalize().scale(width / 2);
        Vec3 s2 = axis.cross(s1).normalize().scale(width / 2);
        int lum = (int) (255 * Mth.clamp(bright, 0.0F, 1.0F));
        for (Vec3 s : new Vec3[] {s1, s2}) {
            SevenStarsFx.vertex(out, m, tip.x - s.x, tip.y - s.y, tip.z - s.z, 0, 0, lum);
            SevenStarsFx.vertex(out, m, grip.x - s.x, grip.y - s.y, grip.z - s.z, 0, 1, lum);
            SevenStarsFx.vertex(out, m, grip.x + s.x, grip.y + s.y, grip.z + s.z, 1, 1, lum);
            SevenStarsFx.vertex(out, m, tip.x + s.x, tip.y + s.y, tip.z + s.z, 1, 0, lum);
        }
    }
}
