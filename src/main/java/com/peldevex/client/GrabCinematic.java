package com.peldevex.client;

import com.peldevex.integration.epicfight.CrabKingAnimations;
import com.peldevex.mob.CrabKingEntity;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.player.Player;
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
import net.neoforged.neoforge.client.event.ViewportEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Client-side camera cinematic while the player plays the Crab King's {@code victim}
 * (grab and squeeze) and {@code thrown} animations. A client-side {@code Marker} is used
 * as the camera entity, with shake, roll, FOV and a red vignette layered on top.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class GrabCinematic {

    private static final float SETTLE = 0.7F;

    private enum Phase {
        HELD,    // grabbed and squeezed
        FLYING,  // thrown through the air
        LANDED   // the throw animation has ended
    }

    /**
     * A non-null camera is the only sign that the cinematic is active; every handler checks it
     * first.
     */
    @Nullable private static Marker camera;
    private static GrabCinematic.Phase phase = GrabCinematic.Phase.HELD;
    private static int phaseTicks;

    // Impact punch, decaying every tick.
    private static float shake;
    private static float roll;
    private static float fov = 70f;
    // Red vignette strength: set to 1.0 on each squeeze and decayed every tick.
    private static float red;

    /** Number of squeeze moments already handled in the current {@code victim} clip. */
    private static int squeezesHeard;
    /** Two heartbeats before the first squeeze, each played once. */
    private static boolean heartbeat1;
    private static boolean heartbeat2;

    /** Last known eye position of the crab. */
    private static Vec3 lastKing = Vec3.ZERO;

    /** Smoothed look target. */
    @Nullable private static Vec3 smoothLook;
    /** Smoothed eye position. */
    @Nullable private static Vec3 smoothEye;

    @Nullable private static CrabKingEntity king;

    private GrabCinematic() {}

    public static boolean active() {
        return camera != null;
    }

    /** The player's current grab animation plus how far through it we are, or null. */
    @Nullable
    private static Object[] playing(Player player, float partial) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        if (patch == null) {
            return null;
        }
        AnimationPlayer main = patch.getAnimator().getPlayerFor(null);
        if (main == null) {
            return null;
        }
        AssetAccessor<? extends StaticAnimation> animation = main.getRealAnimation();
        // This is an identity comparison, so only these two accessor constants count as a grab.
        if (animation != CrabKingAnimations.VICTIM && animation != CrabKingAnimations.THROWN) {
            return null;
        }
        // Interpolates between the previous and current elapsed time by the partial tick, so t
        // moves smoothly every frame. Element 0 is the accessor and element 1 a boxed Float.
        float t = main.getPrevElapsedTime() + (main.getElapsedTime() - main.getPrevElapsedTime()) * partial;
        return new Object[] { animation, t };
    }

    @Nullable
    private static CrabKingEntity nearestKing(Player player) {
        CrabKingEntity best = null;
        // 400 is 20 squared, so of the crabs in the box only those strictly within 20 blocks of
        // the player qualify. If none qualify the result is null.
        double nearest = 400.0;
        for (CrabKingEntity k : player.level().getEntitiesOfClass(CrabKingEntity.class,
                player.getBoundingBox().inflate(20.0))) {
            double d = k.distanceToSqr(player);
            if (d < nearest) {
                nearest = d;
                best = k;
            }
        }
        return best;
    }

    private static void start(Minecraft mc) {
        if (FinishCinematic.active()) {
            return; // the death cinematic owns the camera
        }
        // The marker is only constructed here and is never added to the level; it only serves as
        // the view entity.
        camera = new Marker(EntityType.MARKER, mc.level);
        phase = GrabCinematic.Phase.HELD;
        phaseTicks = 0;
        squeezesHeard = 0;
        heartbeat1 = false;
        heartbeat2 = false;
        red = 0f;
        roll = 0f;
        shake = 0f;
        fov = 70f;
        // Nulling the smoothed vectors makes the first frame snap to its target instead of
        // sweeping from the last cinematic.
        smoothLook = null;
        smoothEye = null;
        // The crab is chosen once per grab; later frames may drop it but never pick another.
        king = nearestKing(mc.player);
        mc.setCameraEntity(camera);
    }

    /**
     * Phase and counters are left as they are, because start resets them before the next use.
     */
    private static void stop() {
        Minecraft mc = Minecraft.getInstance();
        if (camera == null) {
            return;
        }
        camera = null;
        king = null;
        red = 0f;
        roll = 0f;
        shake = 0f;
        // Hand the camera back to the player.
        if (mc.player != null) {
            mc.setCameraEntity(mc.player);
        }
    }

    @SubscribeEvent
    public static void onRenderFrame(RenderFrameEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            stop();
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Object[] now = playing(mc.player, partial);

        if (camera == null) {
            // Start only when a living player begins the victim animation.
            if (now != null && now[0] == CrabKingAnimations.VICTIM && mc.player.isAlive()) {
                start(mc);
            }
            // start declines while the death cinematic is active, so check again.
            if (camera == null) {
                return;
            }
        }
        // A death after landing is tolerated so the landing shot can finish.
        if (camera.level() != mc.level || (!mc.player.isAlive() && phase != GrabCinematic.Phase.LANDED)) {
            // Level changed or the player died before landing: stand down.
            stop();
            return;
        }

        // Phases follow the animations: VICTIM is the hold, THROWN is the flight.
        if (now != null && now[0] == CrabKingAnimations.THROWN && phase == GrabCinematic.Phase.HELD) {
            phase = GrabCinematic.Phase.FLYING;
            phaseTicks = 0;
        }
        if (now == null && phase != GrabCinematic.Phase.LANDED) {
            phase = GrabCinematic.Phase.LANDED;
            phaseTicks = 0;
            shake = 8f; // the impact
        }

        // lastKing keeps the last known eye position, so the camera still aims there after the
        // crab is gone.
        if (king != null && (king.isRemoved() || king.level() != mc.level)) {
            king = null;
        }
        if (king != null) {
            lastKing = king.getEyePosition(partial);
        }

        // The LANDED shot ignores t, so 0 is passed.
        place(mc, now == null ? 0f : (float) now[1], partial);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (camera == null) {
            return;
        }
        phaseTicks++;
        // Per tick, a squeeze shake of 9 falls to about 1.2 after 10 ticks. red drops from 1.0
        // below the 0.02 draw threshold after 26 ticks.
        shake *= 0.82f;
        red *= 0.86f; // decay fast — the flashes are brief pulses
        // End the cinematic a short while after landing.
        if (phase == GrabCinematic.Phase.LANDED && phaseTicks > 14) {
            stop();
        }
    }

    private static Vec3 lookAt(Vec3 from, Vec3 to, float[] angles) {
        Vec3 d = to.subtract(from);
        // Yaw 0 faces +Z and 90 faces -X, and pitch is negative when the target is above. A delta
        // of (0, 1, 1) gives yaw 0 and pitch -45.
        angles[0] = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        angles[1] = (float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z)));
        return d;
    }

    private static float ease(float a, float b, float t) {
        // Halfway between a and b gives 0.5, before a gives 0 and after b gives 1; a must differ
        // from b.
        float k = Mth.clamp((t - a) / (b - a), 0f, 1f);
        return k * k * (3f - 2f * k); // smoothstep
    }

    private static void place(Minecraft mc, float t, float partial) {
        Player me = mc.player;
        Vec3 head = me.getEyePosition(partial);

        // Horizontal direction toward the King, falling back to the player's look direction.
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 toKing = lastKing.subtract(head);
        Vec3 f = new Vec3(toKing.x, 0, toKing.z);
        // Below 0.01 blocks of horizontal distance the direction is unusable, so the player's
        // horizontal look is used instead.
        if (f.lengthSqr() < 1.0e-4) {
            f = me.getLookAngle().multiply(1, 0, 1).normalize();
        } else {
            f = f.normalize();
        }
        // f turned a quarter turn about the vertical: f = (0, 0, 1) gives side (-1, 0, 0).
        Vec3 side = new Vec3(-f.z, 0, f.x);

        // With a known crab, use the side opposite its own right instead of the angle-based side.
        if (king != null) {
            Vec3 kf = Vec3.directionFromRotation(0f, king.yBodyRot);
            Vec3 kingRight = new Vec3(-kf.z, 0, kf.x);
            side = kingRight.scale(-1);
        }

        Vec3 eye, look;
        float targetFov = 70f;
        float targetRoll = 0f;

        if (phase == GrabCinematic.Phase.HELD) {
            // The loop below needs SQUEEZES in ascending order, and the middle branch only runs if
            // the first entry is above 0.5.
            float[] sq = CrabKingEntity.SQUEEZES;
            if (t < 0.5f) {
                // Pick-up: side view close to the head, the look rising from below toward the King.
                float k = ease(0.12f, 0.50f, t);
                eye = head.add(side.scale(0.85)).add(up.scale(0.45)).subtract(f.scale(0.45));
                Vec3 down = head.subtract(up.scale(2.2)).add(f.scale(0.5));
                look = down.lerp(lastKing, k);                                   // glance up toward the King
                // As k goes from 0 to 1 the FOV narrows from 75 to 63.
                targetFov = 75 - 12 * k;
                shake = Math.max(shake, 1.2f * (1 - k));
            } else if (t < sq[0]) {
                // Before the first squeeze: close in and turn the look down toward the jaws.
                float k = ease(0.50f, 0.72f, t);
                float j = ease(0.70f, sq[0], t); // seat into the jaw in the second half
                eye = head.add(side.scale(0.90 - 0.15 * k)).add(up.scale(0.45)).subtract(f.scale(0.45 - 0.10 * j));
                Vec3 jaws = head.subtract(up.scale(0.75));                       // the jaw, below the eye
                look = head.lerp(lastKing, 0.6).lerp(jaws, j);
                targetFov = 62 - 18 * k + 14 * j;
                // Each heartbeat plays once per grab, because start clears both flags.
                if (!heartbeat1 && t > 0.55f) { heartbeat1 = true; beat(mc, head); }
                if (!heartbeat2 && t > 0.72f) { heartbeat2 = true; beat(mc, head); }
            } else if (t < 1.85f) {
                // Squeezes: a punch on each squeeze moment, then a breathing sway in between.
                while (squeezesHeard < sq.length && t >= sq[squeezesHeard]) {
                    // If several squeeze times pass within one frame, they all fire here in turn
                    // and each plays its sound.
                    squeezesHeard++;
                    shake = 9f;
                    // A brief red flash, decayed each tick.
                    red = 1.0f;
                    // FOV punch on the squeeze.
                    fov = 40f;
                    // Roll jolt, alternating sides.
                    roll = (squeezesHeard % 2 == 0 ? 1 : -1) * 7;
                    mc.level.playLocalSound(head.x, head.y, head.z, SoundEvents.WARDEN_HEARTBEAT,
                            SoundSource.HOSTILE, 1.4f, 1.4f, false);
                }
                // breath runs from 0 to 1 with a period of about 1.14 s of clip time (2π / 5.5).
                float breath = Mth.sin((t - sq[0]) * 5.5f) * 0.5f + 0.5f;
                eye = head.add(side.scale(0.90 - 0.15 * breath)).add(up.scale(0.45)).subtract(f.scale(0.40));
                Vec3 jaws = head.subtract(up.scale(0.8)); // the jaw's underside
                // Sway between the jaws and the King with the breath.
                look = jaws.lerp(head.lerp(lastKing, 0.6), breath * 0.8f);
                // After the squeeze punch to 40, the FOV eases back toward the 50 to 56 range.
                targetFov = 56 - 6 * breath;
            } else {
                // End of the victim clip: rise above and look back down at the King.
                float k = ease(1.85f, 2.45f, t);
                eye = head.add(up.scale(1.6 + 0.6 * k)).add(side.scale(1.0)).subtract(f.scale(0.40 * k));
                look = lastKing.lerp(head, 0.5).add(up.scale(-1.2 * k));
                targetFov = 70 + 22 * k;
                targetRoll = -28f * k;
            }
        } else if (phase == GrabCinematic.Phase.FLYING) {
            // Flight: ahead of the player along the motion, turning from the King to the way ahead.
            float s = phaseTicks + partial;
            Vec3 v = me.getDeltaMovement();
            Vec3 back = (v.lengthSqr() < 1.0e-4) ? f.scale(-1) : v.normalize().scale(-1);
            // This puts the eye 0.6 blocks ahead along the motion, or along f when the player is
            // nearly still.
            eye = head.add(back.scale(-0.6)).add(up.scale(0.5));
            // Over the first 12 ticks of flight the look turns from the crab to 4 blocks ahead
            // along the motion.
            look = lastKing.lerp(head.add(v.normalize().scale(4)), ease(0, 12, s)); // King → ahead
            targetFov = 95;
            // Continuous spin while flying.
            targetRoll = (s * 26f) % 360f;
            shake = Math.max(shake, 2f);
        } else {
            // Landed: a low shot from behind the player.
            eye = head.add(up.scale(0.60)).subtract(f.scale(1.2));
            look = head.subtract(up.scale(0.3)).add(f.scale(1.0));
            targetFov = 72;
        }

        // Ease FOV and roll toward their targets.
        fov += (targetFov - fov) * 0.18f;
        // In flight a factor of 1.0 sets roll straight to the spin target; easing would lag and
        // swing back across the wrap from 360 to 0.
        roll += (targetRoll - roll) * (phase == GrabCinematic.Phase.FLYING ? 1.0f : 0.20f);

        // Smooth eye and look; while flying the camera follows more closely.
        float keep = (phase == GrabCinematic.Phase.FLYING) ? 0.55f : 0.75f; // keep = old weight
        smoothEye = smoothEye == null ? eye : smoothEye.lerp(eye, 1f - keep);
        smoothLook = smoothLook == null ? look : smoothLook.lerp(look, 1f - keep);
        eye = smoothEye;
        look = smoothLook;

        float[] a = new float[2];
        lookAt(eye, look, a);
        // Set current and previous position so the Marker does not interpolate between frames.
        camera.setPos(eye);
        camera.xo = camera.xOld = eye.x;
        camera.yo = camera.yOld = eye.y;
        camera.zo = camera.zOld = eye.z;

        camera.setYRot(a[0]);
        camera.setXRot(a[1]);
        // The previous rotation is pinned as well, so the angles do not interpolate either.
        camera.yRotO = a[0];
        camera.xRotO = a[1];
    }

    private static void beat(Minecraft mc, Vec3 at) {
        mc.level.playLocalSound(at.x, at.y, at.z, SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE,
                1.0f, 0.9f, false);
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (camera == null) {
            return;
        }
        // Roll plus a time-based shake on roll and pitch.
        double n = System.nanoTime() / 16_000_000.0;
        event.setRoll(event.getRoll() + roll + shake * Mth.sin((float) n));
        event.setPitch(event.getPitch() + shake * 0.6f * Mth.cos((float) (n * 1.3)));
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        if (camera != null) {
            // This replaces the computed FOV outright, so the player's FOV setting has no effect
            // during the cinematic.
            event.setFOV(fov);
        }
    }

    /** No hand rendered during the cinematic. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (camera != null) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
        // Every GUI layer is cancelled, leaving only the vignette and bars drawn below.
        if (camera != null) {
            event.setCanceled(true);
        }
    }

    /**
     * Red vignette driven by {@code red} (top/bottom gradients and fading side bands),
     * then black letterbox bars.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (camera == null) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Each bar is 7% of the height, so a GUI 240 high gets 17-pixel bars.
        int bar = Math.round(h * 0.07f);

        if (red > 0.02f) {
            int edge = Math.round(Math.min(w, h) * 0.26f);
            // Peak alpha is 120 of 255, reached at red 1.0.
            int alpha = Math.round(red * 120f);
            int c = (alpha << 24) | 0x8A0000;
            // The same red with alpha 0, so each gradient fades to fully transparent.
            int none = 0x8A0000;
            // Top and bottom gradients, fading toward the centre.
            g.fillGradient(0, 0, w, edge, c, none);
            // The colours are swapped so the bottom gradient is strongest at the screen edge.
            g.fillGradient(0, h - edge, w, h, none, c);
            // Side bands in steps, most opaque at the screen edge.
            int teeth = 12;
            for (int i = 0; i < teeth; i++) {
                // With alpha 120 the outermost band gets 42 and the innermost 4.
                int a = Math.round(alpha * 0.35f * (1f - i / (float) teeth));
                int cc = (a << 24) | 0x8A0000;
                // Integer steps make the bands tile the edge width with no gaps.
                int x = i * edge / teeth;
                int x2 = (i + 1) * edge / teeth;
                g.fill(x, 0, x2, h, cc); // left side
                g.fill(w - x2, 0, w - x, h, cc); // right side
            }
        }
        // Letterbox bars.
        g.fill(0, 0, w, bar, 0xFF000000);
        g.fill(0, h - bar, w, h, 0xFF000000);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // The level is going away, so the camera is dropped without being handed back to the
        // player.
        camera = null;
        king = null;
        red = 0f;
        roll = 0f;
        shake = 0f;
    }
}
