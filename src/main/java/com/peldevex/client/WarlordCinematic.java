/*
 * Runs a client-side arrival scene by swapping the view to a new Marker entity that start creates,
 * and a non-null camera field is what marks the scene as active. Each client tick advances the
 * tick counter, fires beat shakes, finds the warlord near the plaza and records the impact tick.
 * Each render frame picks a shot from the counter and the impact tick, then eases the marker
 * toward it. The viewport, input and GUI handlers add shake, FOV, frozen input, hidden overlays,
 * letterbox and captions while the scene runs. The scene ends AFTER ticks past the impact, at
 * LONGEST, when the level or player is gone, or on logout.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.mob.BanditWarlordEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Scene director for the bandit warlord's arrival: shots on the drum, a rise to the sky, a wide
 * shot of the falling warlord, the impact on the plaza, then a settling shot in front of him with
 * his name and title.
 *
 * <p>While active the view is moved to a smoothed Marker camera entity, movement input is zeroed
 * and the hand, HUD layers and block screen overlays are hidden. Framing and FOV changes are
 * eased; beats and the impact shake the camera.</p>
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class WarlordCinematic {
    /**
     * Impact is the first tick above this one where a warlord has been found and is no longer a
     * meteor.
     */
    private static final int FALL_AT = 50;    // impact is only detected after this tick
    /**
     * Also sets where the final shot finishes easing and where the caption fades out.
     */
    private static final int AFTER = 64;      // ticks the scene keeps running after the impact
    /**
     * With no impact, the scene stops on tick 301.
     */
    private static final int LONGEST = 300;   // safety backstop if impact hasn't fired
    private static final int RED_POINT = 18;

    /** ticks at which the camera gets a shake and FOV punch */
    private static final int[] BEATS = {10, 22, 34};

    @Nullable
    private static Marker camera;
    private static BlockPos plaza = BlockPos.ZERO;
    private static BlockPos drum = BlockPos.ZERO;
    private static int ticks;
    /**
     * A value of -1 means no impact yet; otherwise it holds the impact tick, and every shot after
     * the impact is timed from it.
     */
    private static int impactAt = -1;
    /**
     * Shake is an angle amplitude added to roll and pitch. It decays by 0.84 per tick, so an
     * impact shake of 14 is near 2.45 after ten ticks.
     */
    private static float shake;
    /**
     * Flash is the strength of the white overlay and decays by 0.88 per tick; it is drawn only
     * while above 0.02.
     */
    private static float flash;
    /**
     * Start resets this to 70; stop leaves it alone, since onFov only applies it while the camera
     * is set.
     */
    private static float fov = 70.0f;
    @Nullable
    private static BanditWarlordEntity warlord;
    /**
     * While null, the next frame snaps straight to the shot target instead of easing from an old
     * position.
     */
    @Nullable
    private static Vec3 smoothEye;
    @Nullable
    private static Vec3 smoothLook;

    private WarlordCinematic() {}

    public static boolean active() {
        return camera != null;
    }

    /**
     * Calling this during a running scene restarts it with a new marker. It does nothing while
     * another cinematic is active.
     */
    public static void start(BlockPos plazaPos, BlockPos drumPos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null
                || FinishCinematic.active() || GrabCinematic.active()) {
            return;
        }
        plaza = plazaPos;
        drum = drumPos;
        ticks = 0;
        impactAt = -1;
        flash = 0;
        shake = 0;
        fov = 70.0f;
        warlord = null;
        smoothEye = null;
        smoothLook = null;
        camera = new Marker(EntityType.MARKER, mc.level);
        mc.setCameraEntity(camera);
    }

    private static void stop() {
        Minecraft mc = Minecraft.getInstance();
        if (camera == null) {
            return;
        }
        camera = null;
        warlord = null;
        flash = 0;
        shake = 0;
        // Without a player the camera entity is left unchanged.
        if (mc.player != null) {
            mc.setCameraEntity(mc.player);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (camera == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // After a level change the marker belongs to the old level, so the scene ends.
        if (mc.level == null || mc.player == null || camera.level() != mc.level) {
            stop();
            return;
        }
        ticks++;
        // Each beat also drops FOV to 62, and the render frame then eases it back to the shot's
        // target.
        for (int beat : BEATS) {
            if (ticks == beat) {
                shake = 6.0f;
                fov = 62.0f;
            }
        }
        if (warlord == null || warlord.isRemoved()) {
            warlord = find(mc);
        }
        // If no warlord is ever found, no impact is recorded and only LONGEST ends the scene.
        if (impactAt < 0 && warlord != null && ticks > FALL_AT && !warlord.isMeteor()) {
            impactAt = ticks;
            shake = 14.0f;
            flash = 1.0f;
        }
        shake *= 0.84f;
        flash *= 0.88f;
        // For example, an impact on tick 60 stops the scene on tick 125.
        if ((impactAt >= 0 && ticks > impactAt + AFTER) || ticks > LONGEST) {
            stop();
        }
    }

    @Nullable
    private static BanditWarlordEntity find(Minecraft mc) {
        // nearest warlord around the plaza
        BanditWarlordEntity best = null;
        // Searches a box 128 wide and 280 tall around the plaza's bottom center. It returns null
        // when the box is empty, and on a tie the first entity listed wins.
        double nearest = Double.MAX_VALUE;
        Vec3 c = Vec3.atBottomCenterOf(plaza);
        for (BanditWarlordEntity w : mc.level.getEntitiesOfClass(BanditWarlordEntity.class,
                new AABB(c, c).inflate(64.0, 140.0, 64.0))) {
            double d = w.distanceToSqr(c);
            if (d < nearest) {
                nearest = d;
                best = w;
            }
        }
        return best;
    }

    // frame-rate independent blend factor for easing toward targets
    private static float eased(float perFrame, float dt) {
        // The factor is compounded over dt times three steps so that two half-tick frames blend
        // the same amount as one full-tick frame. With perFrame 0.25 and dt 1, it gives 1 - 0.75^3
        // ≈ 0.58.
        return 1.0f - (float) Math.pow(1.0f - perFrame, dt * 3.0f);
    }

    private static float ease(float a, float b, float t) {
        // Smoothstep maps t before a to 0 and after b to 1; at the midpoint k = 0.5 gives 0.5.
        float k = Mth.clamp((t - a) / (b - a), 0.0f, 1.0f);
        return k * k * (3f - 2f * k);   // smoothstep
    }

    @SubscribeEvent
    public static void onRenderFrame(RenderFrameEvent.Pre event) {
        if (camera == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            stop();
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float t = ticks + partial;
        Vec3 c = Vec3.atBottomCenterOf(plaza);
        Vec3 d = Vec3.atCenterOf(drum);
        Vec3 up = new Vec3(0, 1, 0);

        // horizontal drum-to-plaza direction and its sideways axis
        Vec3 toPlaza = c.subtract(d).multiply(1, 0, 1);
        // Falls back to +z when the drum sits straight above or below the plaza.
        Vec3 f = toPlaza.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : toPlaza.normalize();
        // Side is f turned 90 degrees about the vertical axis.
        Vec3 side = new Vec3(-f.z, 0, f.x);
        Vec3 sky = c.add(0, 70, 0);
        // Until the warlord is found, shots aim at a point 70 blocks above the plaza.
        Vec3 him = warlord == null ? sky : warlord.getPosition(partial).add(0, warlord.isMeteor() ? 1.5 : 3.0, 0);

        Vec3 eye;
        Vec3 look;
        float targetFov;
        // Before the impact, the shot is chosen by t in the windows 0–40, 40–56, 56–68 and from 68
        // on. An impact at any moment jumps straight to the branches that time themselves from
        // impactAt.
        if (impactAt < 0 && t < 40) {
            // low shot beside the drum, slowly rising
            eye = d.add(f.scale(4.5)).add(side.scale(1.5)).add(up.scale(0.6 + 0.3 * ease(0, 40, t)));
            look = d;
            targetFov = 58.0f;
        } else if (impactAt < 0 && t < 56) {
            // rise and tilt from the drum up to the sky
            float k = ease(40, 56, t);
            eye = d.add(f.scale(4.5)).add(side.scale(1.5)).add(up.scale(0.9 + 3.0f * k));
            look = d.lerp(sky, k);
            targetFov = 58.0f + 12.0f * k;
        } else if (impactAt < 0 && t < 68) {
            // high wide shot tracking the falling warlord
            eye = c.add(f.scale(-22.0)).add(side.scale(8.0)).add(up.scale(16.0));
            look = him;
            targetFov = 34.0f;
        } else if (impactAt < 0) {
            // push in from the wide shot to just above him
            float k = ease(68, 78, t);
            Vec3 above = him.add(up.scale(4.5)).add(side.scale(2.2)).subtract(f.scale(2.0));
            Vec3 wide = c.add(f.scale(-22.0)).add(side.scale(8.0)).add(up.scale(16.0));
            eye = wide.lerp(above, k);
            look = him.lerp(c, 0.25 * k).subtract(up.scale(0.5 * k));
            targetFov = 34.0f + 46.0f * k;
            // The push-in holds its end pose once t passes 78 and keeps a small tremble until the
            // impact.
            shake = Math.max(shake, 1.5f * k);
        } else if (t < impactAt + 26) {
            // impact: wide elevated shot on the plaza, lowering slightly
            float k = ease(impactAt, impactAt + 26, t);
            eye = c.add(f.scale(-24.0)).add(side.scale(10.0)).add(up.scale(20.0f - 4.0f * k));
            look = c.add(0, 1, 0);
            targetFov = 80.0f;
        } else {
            // in front of the warlord, from his body facing, moving closer as the shot settles
            Vec3 face = warlord == null ? f.scale(-1)
                    : Vec3.directionFromRotation(0, Mth.lerp(partial, warlord.yBodyRotO, warlord.yBodyRot))
                            .multiply(1, 0, 1).normalize();
            Vec3 base = warlord == null ? c : warlord.getPosition(partial);
            float k = ease(impactAt + 26, impactAt + AFTER, t);
            // The eye moves from 7 to 5.5 blocks in front of him, 1.6 up and 2 blocks to one side.
            eye = base.add(face.scale(7.0 - 1.5 * k)).add(up.scale(1.6)).add(new Vec3(-face.z, 0, face.x).scale(2.0));
            look = base.add(0, 2.4 + 0.6 * k, 0);
            targetFov = 62.0f - 8.0f * k;
        }

        // ease FOV, position and aim toward the shot's targets
        float dt = Math.max(0.02f, event.getPartialTick().getGameTimeDeltaTicks());
        fov += (targetFov - fov) * eased(0.15f, dt);
        // Easing is faster after tick 68 before the impact, so the eye keeps up with the fall.
        smoothEye = smoothEye == null ? eye : smoothEye.lerp(eye, eased(impactAt < 0 && t > 68 ? 0.7f : 0.25f, dt));
        smoothLook = smoothLook == null ? look : smoothLook.lerp(look, eased(impactAt < 0 && t > 50 ? 0.6f : 0.25f, dt));
        Vec3 dir = smoothLook.subtract(smoothEye);
        // Yaw 0 faces +z, so a direction of (-1, 0, 0) gives 90. Pitch is negated because a
        // positive value looks down.
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(dir.y, Math.hypot(dir.x, dir.z)));

        camera.setPos(smoothEye);
        // Setting the previous positions equal to the current one makes the renderer's
        // interpolation land exactly on smoothEye in this frame.
        camera.xo = camera.xOld = smoothEye.x;
        camera.yo = camera.yOld = smoothEye.y;
        camera.zo = camera.zOld = smoothEye.z;
        camera.setYRot(yaw);
        camera.setXRot(pitch);
        // Matching the old rotations stops yaw and pitch from being interpolated from the last
        // tick.
        camera.yRotO = yaw;
        camera.xRotO = pitch;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (camera == null) {
            return;
        }
        // Dividing by 1.6e7 advances the phase about 62.5 radians per second, about 10 Hz of roll,
        // with the pitch wobble at 1.3 times that rate.
        double n = System.nanoTime() / 1.6e7;
        event.setRoll(event.getRoll() + shake * Mth.sin((float) n));
        event.setPitch(event.getPitch() + shake * 0.6f * Mth.cos((float) (n * 1.3)));
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        if (camera != null) {
            event.setFOV(fov);
        }
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (camera == null) {
            return;
        }
        // Zeroing every impulse and key flag keeps the player still while the view is elsewhere.
        Input input = event.getInput();
        input.leftImpulse = 0;
        input.forwardImpulse = 0;
        input.shiftKeyDown = false;
        input.jumping = false;
        input.right = false;
        input.left = false;
        input.down = false;
        input.up = false;
    }

    @SubscribeEvent
    public static void onScreenEffect(RenderBlockScreenEffectEvent event) {
        if (camera != null) {
            event.setCanceled(true);   // no in-block screen overlay during the scene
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
            event.setCanceled(true);   // hide HUD layers
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (camera == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Each bar is 9% of the height, so a height of 240 gives bars of 22.
        int bar = Math.round(h * 0.09f);

        if (flash > 0.02f) {
            // A flash of 1 gives alpha 230 over a warm white.
            g.fill(0, 0, w, h, (Math.round(flash * 230) << 24) | 0xFFF4E0);
        }

        // letterbox bars
        g.fill(0, 0, w, bar, 0xFF000000);
        g.fill(0, h - bar, w, h, 0xFF000000);

        // fade the name and title in after the impact, out before the scene ends
        if (impactAt >= 0 && ticks > impactAt + 30) {
            // Fades in over ten ticks and out over the last six. With the impact on tick 60, tick
            // 95 gives 0.5 and tick 121 gives 0.5.
            float a = Mth.clamp((ticks - impactAt - 30) / 10.0f, 0f, 1f)
                    * Mth.clamp((impactAt + AFTER - ticks) / 6.0f, 0f, 1f);
            // Vanilla font colour handling draws text with an alpha below 4 fully opaque, so the
            // floor of 4 keeps the faded ends faint.
            int alpha = Math.max(0x04, Math.round(a * 255)) << 24;
            Component name = Component.translatable("entity.peldevex.bandit_warlord");
            Component title = Component.translatable("cinematic.peldevex.warlord.title");
            PoseStack pose = g.pose();
            pose.pushPose();
            // The name is drawn at three times scale, centered at 62% of the height; the title is
            // drawn at normal size 30 pixels lower.
            pose.translate(w / 2.0f, h * 0.62f, 0);
            pose.scale(3f, 3f, 3f);
            g.drawCenteredString(mc.font, name, 0, 0, alpha | 0xE8C25A);
            pose.popPose();
            g.drawCenteredString(mc.font, title, w / 2, Math.round(h * 0.62f) + 30, alpha | 0xD8D0C0);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears state without restoring the camera entity, since the player is leaving; start
        // resets the rest.
        camera = null;
        warlord = null;
        flash = 0;
        shake = 0;
    }
}
