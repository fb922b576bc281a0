package com.peldevex.client.cultivation;

import com.peldevex.client.PeldevexKeyMappings;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.cultivation.inner.InnerWorldService;
import com.peldevex.cultivation.inner.QiMoteEntity;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.network.CultivationPayloads;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Client side of meditation: the hold, the 3rd-person orbit, the motion guard. */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class MeditationClient {

    private MeditationClient() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Registers the meditate animation on every player animator so the motion set below can
        // resolve.
        EpicFightEventHooks.Animation.INIT_ANIMATOR.registerEvent(e -> {
            if (e.getEntityPatch() instanceof PlayerPatch)
                e.getAnimator().addLivingAnimation(
                        MurimAnimations.Motions.MEDITATE, MurimAnimations.MEDITATE);
        }, "peldevex:meditation_animations", 0);
        // Hold the meditate pose while the player is meditating.
        EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_BASE.registerEvent(e -> {
            // Both the base and the composite motion are overridden so no layer plays walking or
            // idle over the pose.
            if (MeditationService.isMeditating(e.getPlayerPatch().getOriginal()))
                e.setMotion(MurimAnimations.Motions.MEDITATE);
        }, "peldevex:meditation_motion", 0);
        EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_COMPOSITE.registerEvent(e -> {
            if (MeditationService.isMeditating(e.getPlayerPatch().getOriginal()))
                e.setMotion(MurimAnimations.Motions.MEDITATE);
        }, "peldevex:meditation_composite", 0);
    }

    // Ticks the meditate key must be held: seated to go deeper, inside the Inner World to leave.
    public static final int HOLD_TICKS = 140;
    /**
     * At 20 ticks a second: 7 seconds seated to go deeper, 1.5 seconds to leave.
     */
    public static final int LEAVE_TICKS = 30;

    private static int held;
    private static boolean wasDown;
    private static boolean holdSent;
    /**
     * Starts far in the past so the first stand request is never throttled.
     */
    private static long lastStopSent = -100;

    /** The orbiting camera; non-null only while the view is handed over. */
    private static Marker camera;
    private static double orbit;
    /** Length of the opening camera orbit, in ticks. */
    static final int CINEMATIC_TICKS = 60;
    /** Ticks of the opening orbit played so far. */
    private static int cinematic;
    private static boolean cinematicDone;
    /** The mote under the first-person gaze, or -1. */
    private static int focused = -1;
    private static int focusTicks;
    /**
     * Ids of motes already asked for; skipped until the gaze resets, so one mote is never
     * requested twice.
     */
    private static final Set<Integer> drawn = new HashSet<>();
    static final int FOCUS_TICKS = 5;
    static final double FOCUS_ANGLE = 7;
    private static float lockedYaw;

    /** Pick the mote the camera rests on (first person); a steady gaze absorbs it. */
    private static void gaze(Minecraft mc, LocalPlayer player, boolean meditating) {
        if (!meditating || orbiting() || mc.level == null) {
            focused = -1;
            focusTicks = 0;
            drawn.clear();
            return;
        }
        Camera view = mc.gameRenderer.getMainCamera();
        Vec3 eye = view.getPosition();
        Vec3 look = new Vec3(view.getLookVector());
        // Only motes within 7 degrees of the look direction qualify (cosine about 0.9925); the one
        // nearest the centre wins.
        double best = Math.cos(Math.toRadians(FOCUS_ANGLE));
        int found = -1;
        for (Entity e : mc.level.getEntities(player, player.getBoundingBox().inflate(9))) {
            if (e instanceof QiMoteEntity mote
                    && mote.meditation()
                    && !mote.pulled()
                    && player.getUUID().equals(mote.owner())
                    && !drawn.contains(mote.getId())) {
                // Aims at a point 0.25 above the mote's position.
                double cos = mote.position().add(0, 0.25, 0).subtract(eye).normalize().dot(look);
                if (cos > best) {
                    best = cos;
                    found = mote.getId();
                }
            }
        }
        // The count grows only while the same mote stays best; a new mote or none restarts it, so
        // the absorb goes out on the sixth steady tick.
        focusTicks = (found == focused && found >= 0) ? focusTicks + 1 : 0;
        focused = found;
        if (focused >= 0 && focusTicks >= FOCUS_TICKS && mc.getConnection() != null) {
            PacketDistributor.sendToServer(new CultivationPayloads.Absorb(focused));
            drawn.add(focused);
            focused = -1;
            focusTicks = 0;
        }
    }

    private static void send(int action) {
        if (Minecraft.getInstance().getConnection() != null)
            PacketDistributor.sendToServer(new CultivationPayloads.Meditate(action));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            reset();
            return;
        }
        boolean meditating = MeditationService.isMeditating(player);
        boolean inner = InnerWorldService.isInside(player);

        // -- Key state machine ------------------------------------------------
        // A long hold sends 2; a short press sends 0 while meditating, 1 otherwise.
        boolean down = mc.screen == null && PeldevexKeyMappings.MEDITATE.isDown();
        if (down) {
            held++;
            if (!holdSent) {
                // Inside, 30 ticks leaves whether seated or not; outside, the long hold only
                // counts while meditating, so otherwise a release sends 1.
                if (inner ? held >= LEAVE_TICKS : meditating && held >= HOLD_TICKS) {
                    send(2);
                    // Once per hold; holdSent also suppresses the short-press action on release.
                    holdSent = true;
                }
            }
        } else if (wasDown) {
            if (!holdSent) send(meditating ? 0 : 1);
            held = 0;
            holdSent = false;
        }
        wasDown = down;

        // -- Third-person orbit ----------------------------------------------
        // When meditation begins, an orbiting camera circles the seated player
        // for a short cinematic, then the view returns to the player.
        if (meditating && !cinematicDone) {
            // ensureCamera may decline when another entity holds the view, but the cinematic still
            // counts down.
            ensureCamera(mc, player);
            if (++cinematic >= CINEMATIC_TICKS) {
                boolean orbited = camera != null;
                releaseCamera(mc);
                cinematicDone = true;
                // Restores the yaw held before the orbit, if one ran, and tilts the view 10 degrees down.
                if (orbited) player.setYRot(lockedYaw); // a readable angle to hold still at
                player.setXRot(10);
            }
        } else if (!meditating) {
            // Leaving meditation resets the cinematic so the next session plays it again.
            releaseCamera(mc);
            cinematic = 0;
            cinematicDone = false;
        }
        gaze(mc, player, meditating);
    }

    /** Keep the field of view steady while meditating. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFov(ComputeFovModifierEvent event) {
        // Lowest priority runs after other handlers, so this 1 is the final modifier.
        if (MeditationService.isMeditating(event.getPlayer()))
            event.setNewFovModifier(1f);
    }

    /** The mote awaiting the gaze, for the renderer to grow and brighten. */
    public static int focusedMote() {
        return focused;
    }

    // -- Motion guard ---------------------------------------------------------

    /** Zero all movement input while meditating; a movement key asks to stand. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || event.getEntity() != player) return;
        if (!MeditationService.isMeditating(player)) return;
        Input input = event.getInput();
        // A movement key sends a (rate-limited) stand request; then freeze.
        if (input.forwardImpulse != 0 || input.leftImpulse != 0 || input.jumping) {
            // At most one stand request per 11 game ticks.
            if (player.level().getGameTime() - lastStopSent > 10) {
                lastStopSent = player.level().getGameTime();
                send(0);
            }
        }
        // Input is cleared whether or not a request went out, so the body never moves while
        // seated.
        input.leftImpulse = 0;
        input.forwardImpulse = 0;
        input.shiftKeyDown = false;
        input.jumping = false;
        input.right = input.left = input.down = input.up = false;
    }

    // -- Orbit ----------------------------------------------------------------

    private static void ensureCamera(Minecraft mc, LocalPlayer player) {
        // Already handed over; nothing to do.
        if (camera != null && mc.getCameraEntity() == camera) return;
        // Hand over only from the player's own view.
        if (mc.getCameraEntity() != player) return;
        // The marker is never added to the level; it only supplies a viewpoint.
        camera = new Marker(EntityType.MARKER, mc.level);
        lockedYaw = player.getYRot();
        // In Minecraft yaw, yaw + 90 degrees on this circle is straight in front of the player;
        // the extra 35 swings the camera off to the side.
        orbit = Math.toRadians(lockedYaw + 90 + 35); // start off to the side of the front
        place(player, 0);
        mc.setCameraEntity(camera);
    }

    private static void releaseCamera(Minecraft mc) {
        if (camera == null) return;
        if (mc.getCameraEntity() == camera && mc.player != null) mc.setCameraEntity(mc.player);
        camera = null;
    }

    private static void place(LocalPlayer player, float partial) {
        Vec3 at = player.getPosition(partial);
        // Circles 3.4 blocks out, 1.35 above the feet.
        Vec3 eye = at.add(Math.cos(orbit) * 3.4, 1.35, Math.sin(orbit) * 3.4);
        // Looks at a point 0.65 above the feet, the seated body.
        Vec3 d = at.add(0, 0.65, 0).subtract(eye);
        // atan2(-dx, dz) matches Minecraft's yaw convention; pitch is negative when looking up.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z)));
        camera.setPos(eye);
        // Old positions equal the new one so interpolation adds no smear; the camera is placed
        // fresh each frame.
        camera.xo = camera.xOld = eye.x;
        camera.yo = camera.yOld = eye.y;
        camera.zo = camera.zOld = eye.z;
        camera.setYRot(yaw);
        camera.setXRot(pitch);
        camera.yRotO = yaw;
        camera.xRotO = pitch;
    }

    @SubscribeEvent
    public static void onRenderFrame(RenderFrameEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (camera == null || player == null || mc.getCameraEntity() != camera) return;
        // Mouse turning orbits the camera around the still body, whose yaw stays locked.
        float turned = player.getYRot() - lockedYaw;
        // Even at rest the orbit drifts, so a held pose never reads as a
        // frozen screenshot.
        orbit += Math.toRadians(turned) + 0.0012;
        player.setYRot(lockedYaw);
        player.yRotO = lockedYaw;
        player.setYHeadRot(lockedYaw);
        // Pitch is pinned to 0, so vertical mouse motion has no effect.
        player.setXRot(0);
        player.xRotO = 0;
        place(player, event.getPartialTick().getGameTimeDeltaPartialTick(false));
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // The first-person hand would float in the orbit view.
        if (camera != null && Minecraft.getInstance().getCameraEntity() == camera)
            event.setCanceled(true);
    }

    // -- Hold bar -------------------------------------------------------------

    /** The hold bar: seated to go deeper, or inside the Inner World to leave. */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The bar appears after 4 held ticks so taps don't flash it, and vanishes once the hold is
        // sent.
        if (mc.player == null || held < 4 || holdSent) return;
        boolean inner = InnerWorldService.isInside(mc.player);
        if (!inner && !MeditationService.isMeditating(mc.player)) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = 80;
        int x = g.guiWidth() / 2 - w / 2;
        int y = g.guiHeight() / 2 + 18;
        int needed = inner ? LEAVE_TICKS : HOLD_TICKS;
        // Fill fraction stops at 1 if the key is held past the threshold.
        float t = Math.min(1f, (float) held / needed);
        g.fill(x - 1, y - 1, x + w + 1, y + 4, 0x90000000);
        g.fill(x, y, x + Math.round(w * t), y + 3, 0xFFEAD27A);
        Component label = inner
                ? Component.translatable("gui.peldevex.meditation.leave")
                : Component.translatable(
                        "gui.peldevex.meditation.enter_in", (needed - held + 19) / 20);
        g.drawCenteredString(mc.font, label, g.guiWidth() / 2, y + 7, 0xFFF4EEDF);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    private static void reset() {
        held = 0;
        holdSent = false;
        wasDown = false;
        lastStopSent = -100;
        camera = null;
    }

    public static boolean orbiting() {
        // True only while the marker actually holds the view.
        return camera != null && Minecraft.getInstance().getCameraEntity() == camera;
    }
}
