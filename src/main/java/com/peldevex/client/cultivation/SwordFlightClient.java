package com.peldevex.client.cultivation;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.cultivation.SwordFlight;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.network.CultivationPayloads;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.entity.ModifyPlayerLivingMotionEvent;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.animation.InitAnimatorEvent;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Client half of sword flight: the local jump-key input for charging and launching, local steering while flying, the
 * charge, speed and trail visuals, and drawing the rider's sword under their feet.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class SwordFlightClient {

    /** Ticks the jump key must be held in the air before the charge starts. */
    static final int CHARGE_FROM = 8;
    /** Cruise and sprint top speed, blocks per tick. */
    static final double SPEED = 0.8;
    static final double FAST = 2.4;
    /**
     * Vertical speed added while jump is held, or subtracted while sneak is held, in blocks per
     * tick.
     */
    static final double CLIMB = 0.45;
    /** Easing toward the wanted flight vector; the slower rate applies while accelerating toward sprint speed. */
    static final double EASE = 0.12;
    static final double FAST_EASE = 0.04;
    /**
     * True while the flight vector is longer than 1.5. That threshold sits between SPEED and FAST,
     * at a rush of about 0.44.
     */
    private static boolean fast;
    /**
     * The value of fast on the previous steer, so the burst fires only on the tick fast turns on.
     */
    private static boolean wasFast;
    /** The rider's own flight vector, steered locally; null while not flying. */
    private static Vec3 flightSpeed;
    /** Two jump presses within this many ticks while flying count as a double tap. */
    static final int DOUBLE_TAP = 7;

    /**
     * Entity ids the server has reported as flying. Ids belong to one level, so the set is cleared
     * whenever there is no player or level.
     */
    private static final IntSet FLYING = new IntOpenHashSet();
    /**
     * Jump key state on the previous tick, used to turn the held key into a single press.
     */
    private static boolean wasDown;
    /**
     * True from the start-charge send until a cancel or launch is sent, so that exactly one of
     * those follows each start.
     */
    private static boolean charging;
    /**
     * Consecutive ticks off the ground. It resets to 0 on landing.
     */
    private static int airTicks;
    /** Ticks the jump key has been held; the charge lives as long as it does. */
    private static int held = -1;
    /** Ticks since the last jump press while flying. */
    private static int sinceTap = 100;

    private SwordFlightClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Flying players use the sword ride motion on both the base and the composite layer.
        EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_BASE.registerEvent(e -> {
            if (flying(e.getPlayerPatch().getOriginal())) {
                e.setMotion(MurimAnimations.Motions.SWORD_RIDE);
            }
        }, "peldevex:sword_ride_motion", 0);
        EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_COMPOSITE.registerEvent(e -> {
            if (flying(e.getPlayerPatch().getOriginal())) {
                e.setMotion(MurimAnimations.Motions.SWORD_RIDE);
            }
        }, "peldevex:sword_ride_composite", 0);
        // Registers the sword ride animation on player animators.
        EpicFightEventHooks.Animation.INIT_ANIMATOR.registerEvent(e -> {
            if (!(e.getEntityPatch() instanceof PlayerPatch)) {
                return;
            }
            e.getAnimator().addLivingAnimation(MurimAnimations.Motions.SWORD_RIDE, MurimAnimations.SWORD_RIDE);
        }, "peldevex:sword_ride_animations", 0);
    }

    // ---- flight membership ---------------------------------------------------

    public static void state(CultivationPayloads.SwordFlightState payload) {
        Minecraft mc = Minecraft.getInstance();
        // The payload drives only membership here. Steering state reacts on the next tick through
        // flying().
        if (payload.flying()) {
            FLYING.add(payload.entityId());
        } else {
            FLYING.remove(payload.entityId());
        }
        // The local rider floats without gravity while flying.
        if (mc.player != null && payload.entityId() == mc.player.getId()) {
            // Gravity is switched back on by the same payload that ends the flight.
            mc.player.setNoGravity(payload.flying());
        }
    }

    public static boolean flying(Player player) {
        return FLYING.contains(player.getId());
    }

    // ---- input ---------------------------------------------------------------

    public static int held() {
        return held;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            FLYING.clear();
            return;
        }
        // The jump key only counts with no screen open.
        boolean down = mc.screen == null && mc.options.keyJump.isDown();
        boolean pressed = down && !wasDown;
        wasDown = down;
        // This starts at 100, so the first press of a flight can never count as a double tap.
        sinceTap++;

        if (flying(player)) {
            // Drops any hold carried into flight, so a charge cannot continue once the rider is
            // flying.
            held = -1;
            // A double tap of jump while flying.
            if (pressed) {
                if (sinceTap <= DOUBLE_TAP) {
                    send(3);
                }
                // Every press restarts the window, so three quick presses send the double-tap
                // action twice.
                sinceTap = 0;
            }
            // Repeats the wind sound every 50 game ticks while flying fast.
            if (fast && mc.level.getGameTime() % 50 == 0) {
                player.level().playLocalSound(player.getX(), player.getY(), player.getZ(), SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.35f, 1.2f, false);
            }
            return;
        }

        airTicks = player.onGround() ? 0 : airTicks + 1;
        // Only a press after a few airborne ticks starts the hold; a plain jump from the ground does not.
        if (pressed && airTicks >= 3) {
            // This only arms on the press edge, so holding jump through a launch does not start
            // another hold.
            held = 0;
        } else if (held >= 0 && down && !player.onGround()) {
            held++;
        } else {
            // Action 1 is sent only if action 0 went out, so the server never sees a cancel
            // without a start.
            if (charging) send(1); // Released or landed before the charge filled.
            charging = false;
            held = -1;
        }
        // Held long enough: start charging if the player is able to fly.
        if (held == CHARGE_FROM && SwordFlight.able(player)) {
            charging = true;
            send(0);
        }
        if (charging) {
            Vec3 v = player.getDeltaMovement();
            // Horizontal speed decays by 15% per tick and the fall is capped at 0.04 blocks per
            // tick, so the charge hangs the player almost in place.
            player.setDeltaMovement(v.x * 0.85, Math.max(v.y, -0.04), v.z * 0.85);
            player.resetFallDistance();
            // The charge progress runs from 8/60 ≈ 0.13 when charging starts to 1 at launch.
            gather(mc, player, held / 60f);
            // Fully charged: launch.
            if (held >= 60) {
                send(2);
                charging = false;
                held = -1;
            }
        }
    }

    /**
     * Steers the local rider at the start of each tick, easing the flight vector toward the movement input.
     */
    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || !flying(player)) {
            flightSpeed = null;
            wasFast = false;
            fast = false;
            return;
        }
        if (flightSpeed == null) {
            // Seeded from the current motion on the first flying tick, so the launch speed carries
            // into the eased flight.
            flightSpeed = player.getDeltaMovement();
        }
        steer(mc, player);
    }

    static void steer(Minecraft mc, LocalPlayer player) {
        Vec3 look = player.getLookAngle();
        // Sprinting needs the forward key held as well.
        boolean sprint = mc.options.keyUp.isDown() && (player.isSprinting() || mc.options.keySprint.isDown());
        double speed = mc.options.keyUp.isDown() ? (sprint ? FAST : SPEED) : 0;
        double climb = mc.options.keyJump.isDown() ? CLIMB : mc.options.keyShift.isDown() ? -CLIMB : 0;
        // Looking level with forward and jump held gives look × 0.8 plus 0.45 up.
        Vec3 want = look.scale(speed).add(0, climb, 0);
        // Ease in slowly while accelerating toward sprint speed.
        boolean accelerating = sprint && flightSpeed.length() < FAST;
        // Each tick closes 12% of the gap, or 4% while accelerating. From rest, cruise speed is
        // 90% reached in about 18 ticks, and sprint speed in about 56.
        flightSpeed = flightSpeed.lerp(want, accelerating ? FAST_EASE : EASE);
        // Hitting a wall drops the horizontal speed.
        if (player.horizontalCollision) {
            // Vertical speed is kept, so the rider can still climb or sink along the wall.
            flightSpeed = new Vec3(0, flightSpeed.y, 0);
        }
        // The velocity is reapplied every tick, so it replaces whatever the game would otherwise
        // apply, such as drag.
        player.setDeltaMovement(flightSpeed);
        player.resetFallDistance();

        wasFast = fast;
        fast = flightSpeed.length() > 1.5;
        // Burst once on becoming fast.
        if (fast && !wasFast) {
            burst(mc, player);
        }
    }

    /**
     * Ring of cloud particles around the flight direction, with a rocket launch sound.
     */
    static void burst(Minecraft mc, LocalPlayer player) {
        Vec3 dir = player.getDeltaMovement().normalize();
        // Side and up are perpendicular to the flight direction, so the ring forms across the
        // direction of travel.
        Vec3 side = dir.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 up = side.cross(dir).normalize();
        Vec3 at = player.position().add(0, 0.9, 0);
        for (int i = 0; i < 24; i++) {
            double a = i * Math.PI * 2 / 24;
            Vec3 out = side.scale(Math.cos(a)).add(up.scale(Math.sin(a)));
            // Each cloud starts 0.6 blocks out from the centre and moves outward at 0.35 and
            // backward at 0.2.
            mc.level.addParticle(ParticleTypes.CLOUD, at.x + out.x * 0.6, at.y + out.y * 0.6, at.z + out.z * 0.6, out.x * 0.35 - dir.x * 0.2, out.y * 0.35 - dir.y * 0.2, out.z * 0.35 - dir.z * 0.2);
        }
        player.level().playLocalSound(player.getX(), player.getY(), player.getZ(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 0.7f, 0.8f, false);
    }

    // ---- the rush --------------------------------------------------------------

    /**
     * Wind streaks across the screen, more of them and brighter as the rush grows.
     */
    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !flying(mc.player)) return;
        float r = rush();
        if (r <= 0.15f) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Each streak runs from part way out from the centre to just past the screen corner.
        float reach = (float) Math.hypot(w, h) / 2;
        // Seeded with the game time, so every frame within a tick draws the same streaks and the
        // pattern changes once per tick instead of flickering each frame.
        RandomSource random = RandomSource.create(mc.level.getGameTime());
        // 16 streaks just past the 0.15 threshold, rising to 60 at full rush.
        int count = Math.round(16 + 44 * r);
        for (int i = 0; i < count; i++) {
            float angle = random.nextFloat() * 360;
            float from = reach * (0.55f + random.nextFloat() * 0.3f);
            // Alpha goes from 60 up to 149 before scaling by the rush, so it stays within one
            // byte.
            int alpha = Math.round((60 + random.nextInt(90)) * r);
            g.pose().pushPose();
            g.pose().translate(w / 2f, h / 2f, 0);
            g.pose().mulPose(Axis.ZP.rotationDegrees(angle));
            // After the rotation, the x range runs outward along the streak's angle. The colour is
            // white with the alpha in the top byte.
            g.fill(Math.round(from), 0, Math.round(reach + 4), 1 + random.nextInt(2), (alpha << 24) | 0xFFFFFF);
            g.pose().popPose();
        }
    }

    /** 0 at cruise speed, 1 at sprint speed. */
    static float rush() {
        if (flightSpeed == null) return 0;
        // For example, a speed of 1.6 gives (1.6 − 0.8) / 1.6 = 0.5. The result is clamped to 0–1
        // beyond either end.
        return (float) Math.max(0, Math.min(1, (flightSpeed.length() - SPEED) / (FAST - SPEED)));
    }

    // ---- view --------------------------------------------------------------------

    /**
     * Widens the local rider's field of view with the rush.
     */
    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        if (!flying(event.getPlayer()) || event.getPlayer() != Minecraft.getInstance().player) return;
        // At full rush this gives 1.3, so the field of view is 30% wider.
        event.setNewFovModifier(1 + 0.30f * rush());
    }

    /**
     * Shakes the camera with sine waves on roll and pitch once the rush passes 0.2.
     */
    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !flying(mc.player)) return;
        float r = rush();
        if (r <= 0.2f) return;
        double t = mc.level.getGameTime() + event.getPartialTick();
        // Amplitude grows from 0 at a rush of 0.2 to 0.72 at full rush. Pitch shakes at half that
        // and at a different frequency, so the two do not move in step.
        float shake = (r - 0.2f) * 0.9f;
        event.setRoll(event.getRoll() + (float) Math.sin(t * 1.7) * shake);
        event.setPitch(event.getPitch() + (float) Math.sin(t * 2.3 + 1) * shake * 0.5f);
    }

    // ---- the charge, visually ---------------------------------------------------

    /** Sparks drawn in toward the feet from every side, and a core there that grows with the charge. */
    static void gather(Minecraft mc, Player player, float near) {
        RandomSource random = mc.level.random;
        float[] c = colour(player);
        Vec3 under = player.position().add(0, -0.15, 0);
        // More sparks, starting closer in, as the charge nears full.
        for (int i = 0; i < 2 + Math.round(near * 4); i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // The sparks start 1.6 blocks out at no charge and 0.6 at full charge. Each one moves
            // a fifth of its start offset per tick.
            double d = 1.6 - near;
            Vec3 from = under.add(Math.cos(a) * d, (random.nextDouble() - 0.3) * d, Math.sin(a) * d);
            Vec3 in = under.subtract(from).scale(0.2);
            AuraParticle p = AuraClient.spark(mc.level, from.x, from.y, from.z, in.x, in.y, in.z, c, false);
            if (p != null) {
                p.big(0.12f + 0.1f * near, 6);
            }
        }
        // The core grows with the charge.
        AuraParticle core = AuraClient.spark(mc.level, under.x, under.y, under.z, 0, 0, 0, c, false);
        if (core != null) core.big(0.2f + 0.8f * near, 2);
    }

    /** The colour of the player's aura art, or a default blue without one. */
    static float[] colour(Player player) {
        Optional<ResourceLocation> art = MeditationService.aura(player).auraArt();
        // The default blue is used whenever the aura has no art.
        return art.isPresent() ? AuraClient.colour(art) : new float[]{0.35f, 0.75f, 1f};
    }

    static void send(int action) {
        // Nothing is sent without a connection.
        if (Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(new CultivationPayloads.SwordFlight(action));
        }
    }

    // ---- the sword ride: trail behind, the sword under the feet ----

    private static final Map<Integer, ItemStack> UNDERFOOT = new HashMap<>();

    /** Takes flying riders' swords out of their hands before entities render, then draws them under their feet and puts them back. */
    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Also runs while UNDERFOOT holds swords, so they are put back even if the flying set
        // emptied between the two stages.
        if (mc.level == null || (FLYING.isEmpty() && UNDERFOOT.isEmpty())) {
            return;
        }
        // The swords are taken out before entities render, so the rider's model draws
        // empty-handed.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            for (Player p : mc.level.players()) {
                if (flying(p) && SwordFlight.isSword(p.getMainHandItem())) {
                    UNDERFOOT.put(p.getId(), p.getMainHandItem());
                    p.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                }
            }
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES && !UNDERFOOT.isEmpty()) {
            float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            Vec3 camera = event.getCamera().getPosition();
            PoseStack pose = event.getPoseStack();
            MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
            for (Player p : mc.level.players()) {
                ItemStack sword = UNDERFOOT.remove(p.getId());
                if (sword == null) continue;
                // Interpolated position relative to the camera, turned to the rider's yaw, so the
                // sword follows the rider between ticks.
                Vec3 at = p.getPosition(partial).subtract(camera);
                pose.pushPose();
                pose.translate(at.x, at.y, at.z);
                pose.mulPose(Axis.YP.rotationDegrees(-p.getViewYRot(partial)));
                FlyingSwordRenderer.render(mc, sword, pose, buffers, colour(p), mc.level.getGameTime() + partial);
                pose.popPose();
                // The same stack that was taken out goes back into the hand.
                p.setItemSlot(EquipmentSlot.MAINHAND, sword);
            }
            // Flushes the buffer now, so the swords draw within this stage.
            buffers.endBatch();
            // Ensures the next frame starts with an empty map.
            UNDERFOOT.clear();
        }
    }

    /** Hides the first-person main hand while flying. */
    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Only the main hand is hidden, so the off hand still renders.
        if (mc.player != null && flying(mc.player) && event.getHand() == InteractionHand.MAIN_HAND) {
            event.setCanceled(true);
        }
    }

    /**
     * Aura-coloured trail behind every flying player.
     */
    @SubscribeEvent
    public static void onTrail(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused() || FLYING.isEmpty()) {
            return;
        }
        for (Player p : mc.level.players()) {
            if (!flying(p)) continue;
            // A point 1.1 blocks behind the rider, worked out from yaw only, so pitch does not
            // lift or drop the trail.
            Vec3 back = Vec3.directionFromRotation(0, p.getYRot()).scale(-1.1);
            // The sparks carry 80% of the rider's motion, so the trail keeps near the rider
            // instead of being left behind at speed.
            Vec3 carried = p.getDeltaMovement().scale(0.8);
            float[] c = colour(p);
            for (int i = 0; i < 2; i++) {
                AuraParticle t = AuraClient.spark(mc.level, p.getX() + back.x + (mc.level.random.nextDouble() - 0.5) * 0.2, p.getY() - 0.1, p.getZ() + back.z + (mc.level.random.nextDouble() - 0.5) * 0.2, carried.x, carried.y, carried.z, c, false);
                if (t != null) {
                    t.big(0.14f, 8);
                }
            }
        }
    }
}
