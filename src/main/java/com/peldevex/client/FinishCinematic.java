/*
 * Runs a client-only cutscene camera for a finishing move. start() picks a per-move Timing,
 * records the executioner and victim, and makes a client-side Marker the camera entity. Each
 * render frame turns elapsed game ticks plus the partial tick into seconds and moves the marker,
 * either along the shared four-phase arc in place() or along the Scarlet Bloom script in
 * placeScarlet(). Those methods also set the roll, shake and monochrome state that the viewport
 * handler reads. While a camera exists, name tags, the hand and every GUI layer are hidden,
 * letterbox bars are drawn and death screens are held back, until stop() undoes this when time
 * runs out or the level changes.
 */
package com.peldevex.client;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.util.TriState;

/**
 * The scripted camera for finishing moves. Most finishes share one four-phase arc between the
 * executioner and the victim, timed per move, inside a letterboxed frame; the Scarlet Bloom runs its
 * own longer script with a monochrome beat.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class FinishCinematic {
    /**
     * Phase boundaries in seconds from the start: before low is the wide side view, low to impact
     * the close low angle, impact to turn the overhead shot, and after turn the orbit; duration
     * ends the cinematic. For SCARLET_BLOOM only duration is read, because place() hands it to
     * placeScarlet(), which uses its own fixed times.
     */
    record Timing(float duration, float low, float impact, float turn) {}

    static final Timing GENERIC = new Timing(2.00f, 0.50f, 0.86f, 1.30f);
    static final Timing AZURE_CLOUD = new Timing(2.60f, 0.95f, 1.46f, 1.95f);
    static final Timing LONG_FIST = new Timing(2.40f, 0.90f, 1.36f, 1.85f);
    static final Timing MOUNTAIN_BURIAL = new Timing(2.60f, 0.30f, 1.36f, 1.90f);
    static final Timing OVERLORD_VERDICT = new Timing(2.60f, 0.90f, 1.60f, 2.00f);
    static final Timing LAST_MESSAGE = new Timing(2.60f, 0.45f, 1.72f, 2.00f);
    static final Timing SEVEN_STARS = new Timing(2.60f, 0.35f, 1.90f, 2.10f);
    static final Timing THUNDER_SABER = new Timing(2.40f, 0.70f, 1.30f, 1.80f);
    static final Timing NOON_SENTENCE = new Timing(2.60f, 0.60f, 1.60f, 2.00f);
    static final Timing LAST_BELL = new Timing(2.40f, 0.50f, 1.60f, 1.90f);
    static final Timing SCARLET_BLOOM = new Timing(7.80f, 0.70f, 6.10f, 6.10f);
    /**
     * Seconds into the Scarlet Bloom during which the monochrome post effect is on (3.5 ≤ t <
     * 5.0); the same bounds also mark where that script's orbit and arc phases meet.
     */
    static final float MONO_FROM = 3.5f;
    static final float MONO_TO = 5.0f;

    private static final ResourceLocation MONOCHROME =
            ResourceLocation.fromNamespaceAndPath("peldevex", "shaders/post/scarlet_monochrome.json");
    /**
     * Whether the monochrome effect is currently loaded, so monochrome() only loads or shuts down
     * the effect when the requested state changes.
     */
    private static boolean mono;
    /**
     * Length of the generic finish only; per-move timings can run longer, up to 7.80 s for the
     * Scarlet Bloom.
     */
    public static final float DURATION = GENERIC.duration();
    /**
     * Fraction of GUI height covered by each letterbox bar; a GUI 240 units high gets round(26.4)
     * = 26 units at top and at bottom.
     */
    private static final float BAR = 0.11f;


    private static Timing timing = GENERIC;
    /**
     * Entity ids are looked up again each frame; they stay -1 until the first start().
     */
    private static int executorId = -1;
    private static int victimId = -1;
    /**
     * Level game time at start, the zero point for time().
     */
    private static long startTick;
    /**
     * Non-null exactly while a cinematic runs; active() and every event handler key off it.
     */
    @Nullable
    private static Marker camera;
    @Nullable
    private static Screen deferredDeath;
    /**
     * Last known positions, so the shot holds its place if an entity disappears or the victim dies
     * mid-move.
     */
    private static Vec3 lastExecutor = Vec3.ZERO;
    private static Vec3 lastVictim = Vec3.ZERO;
    private static float shake;
    private static float roll;
    /**
     * Victim position at start; the Scarlet Bloom measures its fixed frame from here rather than
     * from the moving victim.
     */
    private static Vec3 scarletOrigin = Vec3.ZERO;
    /**
     * Partial tick of the latest render frame, passed to placeScarlet() for interpolated entity
     * positions.
     */
    private static float lastPartial;

    private FinishCinematic() {
    }


    public static boolean active() {
        return camera != null;
    }

    public static void start(int executor, int victim) {
        // Finish code 0 falls through to GENERIC.
        start(executor, victim, 0);
    }

    public static void start(int executor, int victim, int finish) {
        Minecraft mc = Minecraft.getInstance();
        // Returns without starting, leaving earlier state untouched, if there is no level or
        // player, or if either entity is not loaded on this client.
        if (mc.level == null || mc.player == null) {
            return;
        }
        Entity e = mc.level.getEntity(executor);
        Entity v = mc.level.getEntity(victim);
        if (e == null || v == null) {
            return;
        }
        // Any code not listed here, including 0 and negative values, gets GENERIC.
        timing = finish == 1 ? AZURE_CLOUD
                : finish == 2 ? LONG_FIST
                : finish == 4 ? MOUNTAIN_BURIAL
                : finish == 9 ? OVERLORD_VERDICT
                : finish == 10 ? LAST_MESSAGE
                : finish == 5 ? SEVEN_STARS
                : finish == 8 ? THUNDER_SABER
                : finish == 7 ? NOON_SENTENCE
                : finish == 6 ? LAST_BELL
                : finish == 3 ? SCARLET_BLOOM
                : GENERIC;
        scarletOrigin = v.position();
        executorId = executor;
        victimId = victim;
        lastExecutor = e.position();
        lastVictim = v.position();
        startTick = mc.level.getGameTime();
        // The marker is never added to the level; it only carries a position and rotation for the
        // camera.
        camera = new Marker(EntityType.MARKER, mc.level);
        // The marker is posed at t = 0 before the switch, so the first frame does not render from
        // the marker's default origin.
        place(0f);
        mc.setCameraEntity(camera);
    }

    /**
     * Hands the camera back to the player and shows a death screen that arrived mid-cinematic.
     */
    public static void stop() {
        Minecraft mc = Minecraft.getInstance();
        if (camera == null) {
            return;
        }
        // Cleared first, so active() and the render handlers switch off before the rest of the
        // teardown runs.
        camera = null;
        shake = 0f;
        roll = 0f;
        monochrome(false);
        if (mc.player != null) {
            mc.setCameraEntity(mc.player);
        }
        if (deferredDeath != null) {
            Screen death = deferredDeath;
            deferredDeath = null;
            // The held death screen is shown only if the player is still dead; a player who has
            // respawned meanwhile gets no stale screen.
            if (mc.player != null && !mc.player.isAlive()) {
                mc.setScreen(death);
            }
        }
    }

    /** Seconds since the move began, fractional part taken from the current render frame. */
    private static float time(float partial) {
        Minecraft mc = Minecraft.getInstance();
        // Twenty game ticks per second; for example, 30 ticks elapsed with partial 0.5 gives 30.5
        // / 20 = 1.525 s. Without a level it returns the full duration, so callers treat the
        // cinematic as over.
        return mc.level == null ? timing.duration() : (mc.level.getGameTime() - startTick + partial) / 20f;
    }

    private static void place(float t) {
        Minecraft mc = Minecraft.getInstance();
        if (timing == SCARLET_BLOOM) {
            placeScarlet(t, lastPartial);
            return;
        }
        // The generic arc never rolls or uses monochrome, so anything left over from a Scarlet
        // Bloom is cleared.
        roll = 0f;
        monochrome(false);
        Entity e = mc.level.getEntity(executorId);
        Entity v = mc.level.getEntity(victimId);
        if (e != null) {
            lastExecutor = e.position();
        }
        if (v != null && v.isAlive()) {
            lastVictim = v.position();
        }
        Vec3 ex = lastExecutor;
        Vec3 vi = lastVictim;
        Vec3 f = new Vec3(vi.x - ex.x, 0, vi.z - ex.z);
        // f is the horizontal unit direction from executioner to victim; if they stand within 0.01
        // block horizontally (squared length below 1.0E-4), it falls back to +Z so a near-zero
        // vector is not normalized.
        f = f.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : f.normalize();
        // s is f turned 90° horizontally; the camera sits on one side of the pair when the local
        // player is the victim and on the other side otherwise.
        double sign = mc.player != null && mc.player.getId() == victimId ? 1 : -1;
        Vec3 s = new Vec3(-f.z, 0, f.x).scale(sign);
        Vec3 mid = ex.add(vi).scale(0.5);
        Vec3 up = new Vec3(0, 1, 0);
        // Azure Cloud raises the eye and look points for a skyward shot.
        boolean sky = timing == AZURE_CLOUD;
        Vec3 eye;
        Vec3 look;
        // Wide side view 3.4 blocks off the midpoint, drifting slightly along f as the phase runs.
        if (t < timing.low()) {
            eye = mid.add(s.scale(3.4)).add(up.scale(sky ? 1.8 : 1.3)).add(f.scale(-0.4 + 0.6 * t / timing.low() * 0.5));
            look = mid.add(up.scale(sky ? 1.8 : 1.0));
        } else if (t < timing.impact()) {
            // k runs from 0 to 1 across the phase; for GENERIC at t = 0.68, k = (0.68 - 0.50) /
            // (0.86 - 0.50) = 0.5.
            float k = (t - timing.low()) / (timing.impact() - timing.low());
            eye = vi.add(f.scale(-0.10 - 0.25 * k)).add(s.scale(0.9)).add(up.scale(0.20));
            look = ex.add(up.scale(sky ? 2.4 : 1.7));
        } else if (t < timing.turn()) {
            float k = (t - timing.impact()) / (timing.turn() - timing.impact());
            eye = vi.add(f.scale(-0.20)).add(s.scale(1.6)).add(up.scale(2.7 - 0.5 * k));
            look = vi.add(up.scale(0.2));
        } else {
            // Orbit around the executioner at radius 3, starting on the s side and advancing 0.9
            // radians per second.
            double a = Math.atan2(s.z, s.x) + (t - timing.turn()) * 0.9;
            eye = ex.add(Math.cos(a) * 3.0, 1.5, Math.sin(a) * 3.0);
            look = ex.add(up.scale(1.0));
        }
        Vec3 d = look.subtract(eye);
        // Minecraft yaw convention: looking along +Z gives 0°, and along +X gives atan2(-1, 0) =
        // -90°; pitch is negative when looking up.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z)));
        camera.setPos(eye);
        // Setting the previous position and rotation to the new pose stops the renderer from
        // blending the last pose into this one, since the marker is moved every frame rather than
        // ticked.
        camera.xo = camera.xOld = eye.x;
        camera.yo = camera.yOld = eye.y;
        camera.zo = camera.zOld = eye.z;
        camera.setYRot(yaw);
        camera.setXRot(pitch);
        camera.yRotO = yaw;
        camera.xRotO = pitch;
        // Shake amplitude in degrees of roll: 4 at impact, fading linearly to 0 over 0.20 s; 0.10
        // s after impact it is 2.0.
        shake = t >= timing.impact() && t < timing.impact() + 0.20f
                ? 4.0f * (1f - (t - timing.impact()) / 0.20f)
                : 0f;
    }

    private static void monochrome(boolean on) {
        if (on == mono) {
            return;
        }
        mono = on;
        Minecraft mc = Minecraft.getInstance();
        if (on) {
            mc.gameRenderer.loadEffect(MONOCHROME);
        } else {
            mc.gameRenderer.shutdownEffect();
        }
    }

    /**
     * The Scarlet Bloom script: from behind the executioner toward the victim, a crane, an orbit
     * around the victim, a monochrome beat between {@link #MONO_FROM} and {@link #MONO_TO}, then a
     * close swing around the executioner.
     */
    private static void placeScarlet(float t, float partial) {
        Minecraft mc = Minecraft.getInstance();
        Entity e = mc.level.getEntity(executorId);
        Entity v = mc.level.getEntity(victimId);
        if (e != null) {
            // Positions are interpolated at the frame's partial tick, unlike the tick positions
            // place() uses, so the shot follows entities between ticks.
            lastExecutor = e.getPosition(partial);
        }
        if (v != null && v.isAlive()) {
            lastVictim = v.getPosition(partial);
        }
        Vec3 ex = lastExecutor;
        Vec3 vi = lastVictim;
        Vec3 o = scarletOrigin;
        // Direction from the executioner to the victim's starting point, so the frame stays fixed
        // even when the victim is knocked away.
        Vec3 f = new Vec3(o.x - ex.x, 0, o.z - ex.z);
        f = f.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : f.normalize();
        double sign = mc.player != null && mc.player.getId() == victimId ? 1 : -1;
        Vec3 s = new Vec3(-f.z, 0, f.x).scale(sign);
        Vec3 up = new Vec3(0, 1, 0);
        roll = 0f;
        Vec3 eye;
        Vec3 look;
        if (t < 0.70f) {
            // Over shoulder: behind the executioner, looking toward the victim
            float k = t / 0.70f;
            eye = ex.subtract(f.scale(2.4 - 0.9 * k)).add(s.scale(0.9)).add(up.scale(1.25 - 0.35 * k));
            look = o.add(up.scale(0.3));
            roll = -4.0f * k;
        } else if (t < 2.00f) {
            // Crane: rises beside the victim's starting point
            float k = (t - 0.70f) / 1.30f;
            // Ease-out 1 - (1 - k)²: at k = 0.5 it is 0.75, which puts the eye 0.3 + 4.2 × 0.75 =
            // 3.45 blocks up.
            float ease = 1f - (1f - k) * (1f - k);
            eye = o.subtract(f.scale(1.5)).add(s.scale(4.0)).add(up.scale(0.3 + 4.2 * ease));
            look = vi.add(up.scale(0.6));
            roll = 6.0f * (1f - k);
        } else if (t < MONO_FROM) {
            // Accelerating orbit around the victim, closing in
            float k = (t - 2.00f) / 1.50f;
            float u = t - 2.00f;
            // The angle after u seconds is u × (1.40 + 1.10u), so the orbit speeds up; at u = 1.5
            // it has advanced 4.575 radians.
            double a = Math.atan2(s.z, s.x) + u * (1.40 + 1.10 * u);
            double r = 6.0 - 1.4 * k;
            eye = vi.add(Math.cos(a) * r, 0.5 + 0.7 * Math.sin(t * 1.3), Math.sin(a) * r);
            look = vi.add(up.scale(0.6));
            roll = 9.0f * Mth.sin(t * 2.2f);
        } else if (t < MONO_TO) {
            // Slow arc from where the orbit ended, during the monochrome beat
            float k = (t - MONO_FROM) / 1.50f;
            // Smoothstep k²(3 - 2k), flat at both ends.
            float ease = k * k * (3 - 2 * k);
            // 4.575 is the orbit's offset at MONO_FROM, 1.5 × (1.40 + 1.10 × 1.5), so the arc
            // picks up at the angle where the orbit ended.
            double a0 = Math.atan2(s.z, s.x) + 4.574999999999999;
            double a = a0 + 0.35 * k;
            double r = 5.4 - 1.6 * ease;
            eye = vi.add(Math.cos(a) * r, 0.9 - 0.3 * ease, Math.sin(a) * r);
            look = vi.add(up.scale(0.7));
            // Starts from the orbit's roll at MONO_FROM so there is no jump, then fades to 0 as
            // ease rises.
            roll = 9.0f * Mth.sin(MONO_FROM * 2.2f) * (1f - ease);
        } else if (t < 5.60f) {
            // Low pull-out from beneath the victim
            float k = (t - MONO_TO) / 0.60f;
            float ease = 1f - (1f - k) * (1f - k);
            double a = Math.atan2(s.z, s.x) + 3.60 + 0.30 * k;
            double r = 2.4 + 5.2 * ease;
            // Negative y puts the eye below the victim's feet, going from 1.6 to 2.8 blocks down.
            eye = vi.add(Math.cos(a) * r, -1.6 - 1.2 * ease, Math.sin(a) * r);
            look = vi.add(up.scale(0.8));
        } else if (t < 6.40f) {
            // Descend beside the starting point while the view tilts down from above
            float k = (t - 5.60f) / 0.80f;
            // k(2 - k) is the same ease-out as 1 - (1 - k)².
            float ease = k * (2 - k);
            eye = o.add(s.scale(6.0)).subtract(f.scale(2.0)).add(up.scale(6.5 - 3.5 * ease));
            look = o.add(up.scale(8.0 * (1f - ease) + 0.4));
        } else {
            // Close swing around the executioner
            float k = Math.min(1f, (t - 6.40f) / 1.40f);
            float ease = k * k * (3 - 2 * k);
            // Starts on the far side of the executioner, opposite f, and swings 2.30 radians in
            // the direction set by sign.
            double a = Math.atan2(-f.z, -f.x) + sign * ease * 2.30;
            eye = ex.add(Math.cos(a) * 1.7, 1.75 - 0.2 * ease, Math.sin(a) * 1.7);
            look = ex.add(up.scale(1.55)).add(f.scale(0.4 * (1f - ease)));
        }
        Vec3 d = look.subtract(eye);
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z)));
        camera.setPos(eye);
        camera.xo = camera.xOld = eye.x;
        camera.yo = camera.yOld = eye.y;
        camera.zo = camera.zOld = eye.z;
        camera.setYRot(yaw);
        camera.setXRot(pitch);
        camera.yRotO = yaw;
        camera.xRotO = pitch;
        // Three jolts: 6 fading over 0.40 s as the crane starts, a steady 3 for 0.15 s as the
        // monochrome beat ends, and 6 fading over 0.30 s from 6.10 s.
        shake = t >= 0.70f && t < 1.10f
                ? 6.0f * (1f - (t - 0.70f) / 0.40f)
                : t >= MONO_TO && t < MONO_TO + 0.15f
                ? 3.0f
                : t >= 6.10f && t < 6.40f
                ? 6.0f * (1f - (t - 6.10f) / 0.30f)
                : 0f;
        // Called every frame, but monochrome() only acts on a change, so the effect loads once on
        // entering the beat and shuts down once on leaving it.
        monochrome(t >= MONO_FROM && t < MONO_TO);
    }


    @SubscribeEvent
    public static void onRenderFrame(RenderFrameEvent.Pre event) {
        if (camera == null) {
            return;
        }
        lastPartial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float t = time(lastPartial);
        // Stops before posing, so no frame is posed past the end of the timing.
        if (t >= timing.duration()) {
            stop();
            return;
        }
        place(t);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Ends the cinematic when the level is gone or changed, or its time has run out.
        if (camera != null && (mc.level == null || camera.level() != mc.level || time(0f) >= timing.duration())) {
            stop();
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (camera != null) {
            // Adds the script's roll plus a shake that swings ±shake degrees with a period of 2π ×
            // 20 ms ≈ 126 ms of wall-clock time, independent of game ticks.
            event.setRoll(event.getRoll() + roll + (shake > 0f
                    ? shake * Mth.sin((float) (System.nanoTime() / 20_000_000d)) : 0f));
        }
    }

    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        if (camera != null) {
            event.setCanRender(TriState.FALSE);
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (camera != null) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (camera != null) {
            // Cancels every GUI layer, leaving the screen bare for the letterbox drawn in
            // onRenderGui.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (camera == null) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int bar = Math.round(g.guiHeight() * BAR);
        // Opaque black bars along the top and bottom edges.
        g.fill(0, 0, g.guiWidth(), bar, 0xFF000000);
        g.fill(0, g.guiHeight() - bar, g.guiWidth(), g.guiHeight(), 0xFF000000);
    }

    /** Holds back a death screen until the cinematic has ended. */
    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (camera != null && event.getNewScreen() instanceof DeathScreen) {
            // Only the latest death screen is kept; stop() decides later whether to show it.
            deferredDeath = event.getNewScreen();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resets state directly instead of calling stop(), so the camera entity is not handed back
        // and no held death screen is shown; timing and roll keep their values until the next
        // start().
        if (mono) {
            monochrome(false);
        }
        camera = null;
        deferredDeath = null;
        shake = 0f;
    }
}
