/*
 * Runs a scripted, client-only camera sequence around a warlord's transformation and, when the
 * payload says so, the carry of the player to an arena, all timed against level game time. start()
 * stores the payload, resets the effect state and moves the view to a Marker entity. onClientTick
 * then replays each elapsed tick through beat(), which sets shake, flash, heart pulse,
 * field-of-view jolts and sounds. onRenderFrame picks a shot from the fractional tick, eases
 * toward it and writes it into the marker, while the other handlers hide players, hands, HUD and
 * name tags and paint the screen overlays. All state is static and shared by these handlers, and a
 * non-null camera marks the sequence as running until stop() or logout clears it.
 */
package com.peldevex.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.peldevex.integration.epicfight.ColossusAnimations;
import com.peldevex.mob.BanditWarlordEntity;
import com.peldevex.mob.SonOfTheDemonEntity;
import com.peldevex.network.TransformationPayload;
import com.peldevex.world.structure.site.WarlordTransformation;

import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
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
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.util.TriState;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class TransformationCinematic {

    /**
     * Tick offsets from start that bound the shots in onRenderFrame and the beats. The derived
     * ones work out to FLASH_END 306, HOME 694, HOMED 710 and LAST 724. Declaration order is not
     * time order: KO (505) through DAZED (626) all fall between FLASH_END and HOME.
     */
    private static final int FIST = 31;
    private static final int FACE = 66;
    private static final int PLUNGE = 90;
    private static final int EMERGE = 182;
    private static final int FLASH_END = 286 + 20;
    private static final int HOME = 610 + 84;
    private static final int HOMED = HOME + 16;
    private static final int LAST = HOME + 30;
    private static final int KO = 505;
    private static final int WARM = 519;
    private static final int WAKE = 530;
    private static final int AWAKE = 538;
    private static final int SEEN = 578;
    private static final int DAZED = 626;

    /**
     * Drawn by heart() both as the pumping glow and as the rings on golden beats, always as its
     * full 128 by 128 region scaled to the target size.
     */
    private static final ResourceLocation GLOW =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/gui/cinematic/glow.png");

    /**
     * The entity the view is switched to; its position and rotation are overwritten every frame,
     * and whether it is null is the check every handler uses to see if the sequence is running.
     */
    @Nullable
    private static Marker camera;
    /**
     * Both come from the payload: ground anchors the opening shots, the colossus search box and
     * the leap start, and arena is where the carry ends.
     */
    private static BlockPos ground = BlockPos.ZERO;
    private static BlockPos arena = BlockPos.ZERO;
    /**
     * When false, carried() never runs and the orbiting shot from 426 stretches to 656, so the
     * whole carry section of the timeline is skipped.
     */
    private static boolean rises;
    /**
     * Kept as an id and looked up again on each use, so a warlord that is removed or not yet
     * loaded simply yields no subject.
     */
    private static int warlordId;
    /**
     * Number of ticks already passed to beat(); runs from 0 to LAST + 1, and the render code adds
     * the partial tick to it.
     */
    private static int ticks;
    /**
     * Level game time that counts as tick 0.
     */
    private static long start;

    /** Screen shake and white flash: set on beats, decaying every tick. */
    private static float shake, flash;
    /** Smoothed field of view, degrees. */
    private static float fov = 70;
    /** Heart pump pulse, 0..1. */
    private static float pulse;
    /** Extra roll, degrees. */
    private static float roll;
    /** Which way he is facing, for placing the cuts. */
    private static Vec3 facing = new Vec3(0, 0, 1);
    /** The colossus's flat direction, taken once when the carry starts. */
    @Nullable
    private static Vec3 heading;
    /**
     * Null forces the next frame to snap straight to its target instead of easing from a stale
     * shot.
     */
    @Nullable
    private static Vec3 smoothEye, smoothLook;
    /**
     * Cached result of find(); beat() searches again each tick from 286 on whenever it is null or
     * removed.
     */
    @Nullable
    private static SonOfTheDemonEntity colossus;
    /**
     * Held only so the wind can be stopped at tick 618 or in stop().
     */
    @Nullable
    private static SimpleSoundInstance wind;

    /** A short fade up from black once the camera lets go. */
    private static final int FADE = 8;
    /**
     * Ticks of black fade still to show after stop(); counts down in onTickAfter and is drawn by
     * onGuiAfter only while camera is null.
     */
    private static int fadeIn;

    /** Set while the carried player's body is drawn on purpose. */
    private static boolean drawingBody;

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private TransformationCinematic() {
    }

    /**
     * True from a successful start() until stop() or logout.
     */
    public static boolean active() {
        return camera != null;
    }

    /**
     * Does nothing while there is no level or player, or while any of the three other cinematics
     * reports itself active, so the payload is dropped in those cases.
     */
    public static void start(TransformationPayload p) {
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null
                || FinishCinematic.active() || GrabCinematic.active() || WarlordCinematic.active()) {
            return;
        }
        // Positions and timing are copied out so the payload is not needed afterwards.
        ground = p.ground();
        arena = p.arena();
        rises = p.rises();
        warlordId = p.warlordId();
        start = p.start();
        ticks = 0;
        pulse = 0;
        flash = 0;
        shake = 0;
        // Matches the first shot's target of 55, so the opening does not start with a zoom.
        fov = 55;
        colossus = null;
        heading = null;
        // Clearing both makes the first frame a cut.
        smoothEye = smoothLook = null;

        // The warlord's yaw, flattened to the ground plane, sets which way the shots are placed;
        // if he is not loaded, the direction from the ground's center out to the player is used
        // instead.
        facing = mc.level.getEntity(warlordId) instanceof BanditWarlordEntity l
                ? Vec3.directionFromRotation(0, l.getYRot()).multiply(1, 0, 1).normalize()
                : mc.player.position().subtract(Vec3.atBottomCenterOf(ground))
                        .multiply(1, 0, 1).normalize();
        // A player standing right above the ground's center gives a near-zero flat vector, so +z
        // is used to keep orbit() working.
        if (facing.lengthSqr() < 1.0E-4) {
            facing = new Vec3(0, 0, 1);
        }

        // The marker is created only on the client and becomes the camera; onRenderFrame gives it
        // a position before the frame is drawn.
        camera = new Marker(EntityType.MARKER, mc.level);
        mc.setCameraEntity(camera);
    }

    /**
     * Safe to call twice: the null check makes a second call a no-op, which matters because both
     * the tick and frame handlers may call it.
     */
    private static void stop() {
        var mc = Minecraft.getInstance();
        if (camera == null) {
            return;
        }
        camera = null;
        colossus = null;
        pulse = 0;
        flash = 0;
        shake = 0;
        if (wind != null) {
            mc.getSoundManager().stop(wind);
            wind = null;
        }
        // Without a player there is no entity to hand the view back to, so the camera entity is
        // left as it is.
        if (mc.player != null) {
            mc.setCameraEntity(mc.player);
        }
        // Starts a black cover that onGuiAfter fades out over FADE ticks, hiding the jump from the
        // last shot back to normal view.
        fadeIn = FADE;
    }

    /** Counts down the fade back in after the cinematic has ended. */
    @SubscribeEvent
    public static void onTickAfter(ClientTickEvent.Post event) {
        // Counts down only after the sequence has ended, so a fade left over does not run during a
        // new start.
        if (camera == null && fadeIn > 0) {
            fadeIn--;
        }
    }

    @SubscribeEvent
    public static void onGuiAfter(RenderGuiEvent.Post event) {
        if (camera == null && fadeIn > 0) {
            // Alpha falls smoothly between ticks: with fadeIn 4 and partial 0.5, t is 3.5 / 8 =
            // 0.4375, giving alpha 112 on a black fill.
            float t = (fadeIn - event.getPartialTick()
                    .getGameTimeDeltaPartialTick(false)) / FADE;
            event.getGuiGraphics().fill(0, 0, event.getGuiGraphics().guiWidth(),
                    event.getGuiGraphics().guiHeight(),
                    Math.round(Mth.clamp(t, 0, 1) * 0xFF) << 24);
        }
    }

    // ----- the beat -----

    private static boolean is(int[] beats, int t) {
        // Linear scan that is true if t appears anywhere in beats; the beat tables are short, and
        // duplicates are harmless.
        for (int b : beats) {
            if (b == t) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (camera == null) {
            return;
        }
        var mc = Minecraft.getInstance();
        // A level change leaves the marker in the old level, so that also ends the sequence.
        if (mc.level == null || mc.player == null || camera.level() != mc.level) {
            stop();
            return;
        }
        // Catch up on every tick since the start, so no beat is skipped.
        int now = (int) Math.min(LAST + 1, mc.level.getGameTime() - start);
        while (ticks < now) {
            beat(mc, ++ticks);
        }
        if (ticks > LAST) {
            stop();
        }
    }

    /**
     * Sets effect impulses for one tick. A later rule in the same tick overwrites shake set by an
     * earlier one, and the decay at the end runs after all of them, so a value set here is already
     * reduced once: shake 11 at tick 37 leaves the tick as 9.46.
     */
    private static void beat(Minecraft mc, int t) {
        if (t == 37) {
            shake = 11;
            // The field of view is knocked down here and pulled back by onRenderFrame, which eases
            // fov toward each shot's target every frame.
            fov -= 9;
        }
        if (is(WarlordTransformation.HEAD_HITS, t)) {
            shake = 6;
            flash = 0.45F;
            fov -= 3;
        }
        if (is(WarlordTransformation.HEART_BEATS, t)) {
            pulse = 1;
            shake = 2;
        }
        if (t == 158) {
            pulse = 0.6F;
        }
        if (is(WarlordTransformation.GOLD_BEATS, t)) {
            pulse = 1;
            shake = 7;
        }
        if (t == EMERGE) {
            flash = 1;
        }
        // A tremor that grows towards the flash.
        if (t > EMERGE + 4 && t < EMERGE + 104) {
            shake = Math.max(shake, 1.2F + 3 * (t - (EMERGE + 4)) / 100.0F);
        }
        // The tears.
        if (is(WarlordTransformation.TEARS, t)) {
            shake = 7;
            flash = Math.max(flash, 0.25F);
        }
        if (t == 286) {
            flash = 1;
            shake = 16;
        }
        // Each beat of the colossus's animation.
        for (float beat : ColossusAnimations.BEATS) {
            if (t == 348 + Math.round(beat * 20)) {
                shake = 6;
                fov -= 2.5F;
            }
        }
        if (t >= 426 && t < 496) {
            shake = Math.max(shake, 1.0F);
        }
        if (rises) {
            carried(mc, t);
        }
        if (t == 656) {
            shake = 5;
        }

        // Looked for only from 286 on, and then again each tick while the cached one is missing or
        // removed.
        if (t >= 286 && (colossus == null || colossus.isRemoved())) {
            colossus = find(mc);
        }

        // Per-tick decay: for 12 ticks after EMERGE the flash fades by 0.92 instead of 0.86, so a
        // full flash is still about 0.37 after those ticks rather than about 0.16.
        shake *= 0.86F;
        flash *= t >= EMERGE && t < EMERGE + 12 ? 0.92F : 0.86F;
        pulse *= 0.80F;
    }

    /** Sounds, shake and particles of the carry up to the arena. */
    private static void carried(Minecraft mc, int t) {
        // Over 456 to 495, s counts from 0 and the gap every shrinks from 14 to 7 in steps of five
        // ticks, so heartbeats fall on s = 0, 12, 20, 27, 32 and 35 with rising pitch 1 + s / 80.
        if (t >= 456 && t < 496) {
            int s = t - 456;
            // Heartbeats that come faster and faster.
            int every = Math.max(6, 14 - s / 5);
            if (s % every == 0) {
                ui(mc, SoundEvents.WARDEN_HEARTBEAT, 1.0F + s / 80.0F, 0.9F);
            }
            // Breaths on s = 4 and 22; the thud and its shake floor on s = 7, 21 and 35.
            if (s % 18 == 4) {
                ui(mc, SoundEvents.PLAYER_BREATH, 1.25F, 0.8F);
            }
            if (s % 14 == 7) {
                shake = Math.max(shake, 4);
                ui(mc, SoundEvents.RAVAGER_STEP, 0.45F, 1.0F);
            }
        }
        // Leads into the blow at KO: roar at 496, sweep at 502, impact sounds and shake 18 at 505.
        if (t == KO - 9) {
            ui(mc, SoundEvents.RAVAGER_ROAR, 0.5F, 1.0F);
        }
        if (t == KO - 3) {
            ui(mc, SoundEvents.PLAYER_ATTACK_SWEEP, 0.6F, 1.0F);
        }
        if (t == KO) {
            shake = 18;
            ui(mc, SoundEvents.PLAYER_ATTACK_CRIT, 0.6F, 1.0F);
            ui(mc, SoundEvents.WARDEN_ATTACK_IMPACT, 0.5F, 1.0F);
            ui(mc, SoundEvents.GENERIC_EXPLODE.value(), 1.4F, 0.6F);
            ui(mc, SoundEvents.AMETHYST_BLOCK_RESONATE, 2.0F, 0.5F);
        }
        if (t == 515 || t == 527) {
            ui(mc, SoundEvents.WARDEN_HEARTBEAT, 0.6F, 0.7F);
        }
        // The leap, with the wind that lasts until the drop.
        if (t == 534) {
            shake = 12;
            ui(mc, SoundEvents.GENERIC_EXPLODE.value(), 0.5F, 1.0F);
            ui(mc, SoundEvents.WARDEN_SONIC_BOOM, 0.6F, 0.9F);
            wind = SimpleSoundInstance.forUI(SoundEvents.ELYTRA_FLYING, 0.8F, 1.0F);
            mc.getSoundManager().play(wind);
        }
        if (t == 564) {
            ui(mc, SoundEvents.RAVAGER_ROAR, 0.45F, 1.0F);
            ui(mc, SoundEvents.WARDEN_ROAR, 0.6F, 0.8F);
        }
        if (t >= 534 && t < 600) {
            shake = Math.max(shake, 1.6F);
        }
        // WAKE is 530, so this jolt sits between the heartbeats at 527 and the leap at 534; it
        // only happens on the carry path.
        if (t == WAKE) {
            shake = 8;
        }
        if (t == 600) {
            shake = 10;
            ui(mc, SoundEvents.ENDER_DRAGON_FLAP, 0.6F, 1.0F);
            ui(mc, SoundEvents.PLAYER_ATTACK_SWEEP, 0.5F, 1.0F);
        }
        // The player hits the ground.
        if (t == 618) {
            shake = 16;
            flash = 0.35F;
            if (wind != null) {
                mc.getSoundManager().stop(wind);
                wind = null;
            }
            ui(mc, SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 0.9F);
            ui(mc, SoundEvents.ANVIL_LAND, 0.5F, 0.8F);
            ui(mc, SoundEvents.PLAYER_BIG_FALL, 0.8F, 1.0F);
        }
        if (t == 624) {
            ui(mc, SoundEvents.ENDER_DRAGON_FLAP, 0.45F, 1.0F);
        }
        // The colossus lands.
        if (t == 636) {
            shake = 20;
            flash = 0.6F;
            ui(mc, SoundEvents.GENERIC_EXPLODE.value(), 0.4F, 1.0F);
            ui(mc, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.5F, 1.0F);
            ui(mc, SoundEvents.ANVIL_LAND, 0.35F, 0.8F);
        }
        if (t == 664) {
            ui(mc, SoundEvents.RAVAGER_ROAR, 0.4F, 1.0F);
            ui(mc, SoundEvents.WARDEN_ROAR, 0.5F, 0.9F);
            ui(mc, SoundEvents.ENDER_DRAGON_GROWL, 0.6F, 0.8F);
        }
        // While the colossus is in flight, six particles per tick spawn in a 4 by 7 by 4 region
        // around its feet, each moving slowly downward.
        if (colossus != null && t >= 534 && t < 636) {
            // A trail of sparks behind the colossus in flight.
            Vec3 at = colossus.position();
            RandomSource r = mc.level.random;
            for (int i = 0; i < 6; i++) {
                mc.level.addParticle(ParticleTypes.END_ROD,
                        at.x + (r.nextDouble() - 0.5) * 4,
                        at.y + r.nextDouble() * 7,
                        at.z + (r.nextDouble() - 0.5) * 4, 0, -0.3, 0);
            }
        }
    }

    /**
     * Plays a sound without a position, so volume does not depend on where the camera marker is.
     */
    private static void ui(Minecraft mc, SoundEvent sound, float pitch, float volume) {
        mc.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    /**
     * Searches a cube 96 blocks wide centered on the ground point, stretched upward by the height
     * gained to the arena plus 16. With ground at y 64 and arena at y 120 the box runs from y 16
     * to y 184. The nearest by squared distance to the ground point wins; on a tie the first
     * stays, and an empty result gives null.
     */
    @Nullable
    private static SonOfTheDemonEntity find(Minecraft mc) {
        SonOfTheDemonEntity best = null;
        double nearest = Double.MAX_VALUE;
        Vec3 c = Vec3.atBottomCenterOf(ground);
        var box = new AABB(c, c).inflate(48).expandTowards(0,
                Math.max(0, arena.getY() - ground.getY()) + 16, 0);
        for (SonOfTheDemonEntity s : mc.level.getEntitiesOfClass(SonOfTheDemonEntity.class, box)) {
            double d = s.distanceToSqr(c);
            if (d < nearest) {
                nearest = d;
                best = s;
            }
        }
        return best;
    }

    /** Who the shot is on: the colossus once he is there, the warlord before. */
    @Nullable
    private static LivingEntity subject(Minecraft mc) {
        if (colossus != null && !colossus.isRemoved()) {
            return colossus;
        }
        return mc.level.getEntity(warlordId) instanceof BanditWarlordEntity l ? l : null;
    }

    /** Exponential approach, so it reads the same at any frame rate. */
    private static float eased(float perFrame, float dt) {
        return 1 - (float) Math.pow(1 - perFrame, dt * 3);
    }

    /**
     * Smoothstep of t between a and b, clamped so it is 0 before a and 1 after b; halfway gives
     * 0.5.
     */
    private static float ease(float a, float b, float t) {
        float u = Mth.clamp((t - a) / (b - a), 0, 1);
        return u * u * (3 - 2 * u);
    }

    /** A point around the subject's position, in world space. */
    private static Vec3 orbit(Vec3 base, double dist, double angleDeg, double height) {
        double a = Math.toRadians(angleDeg);
        Vec3 side = new Vec3(-facing.z, 0, facing.x);
        return base.add(facing.scale(Math.cos(a) * dist))
                .add(side.scale(Math.sin(a) * dist))
                .add(0, height, 0);
    }

    @SubscribeEvent
    public static void onRenderFrame(RenderFrameEvent.Pre event) {
        if (camera == null) {
            return;
        }
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            stop();
            return;
        }

        // Time in ticks, including the fraction into the current tick.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float t = ticks + partial;

        var who = subject(mc);
        roll = 0;
        // The colossus's yaw is captured once, at the first frame from 456 that has a colossus,
        // and then drives the stand, arena and carry shots; the later branches fall back to facing
        // if it was never set.
        if (heading == null && t >= 456 && colossus != null) {
            heading = Vec3.directionFromRotation(0, colossus.getYRot()).multiply(1, 0, 1).normalize();
        }

        // The colossus is moved every frame during the leap, so it flies smoothly.
        if (rises && colossus != null && heading != null && t >= 534 && t < 636) {
            fly(colossus, t);
        }
        Vec3 base = who == null ? Vec3.atBottomCenterOf(ground) : who.getPosition(partial);
        if (who != null) {
            // facing follows the subject's head yaw each frame, so orbit angles stay fixed
            // relative to where he looks.
            facing = Vec3.directionFromRotation(0, who.getViewYRot(partial))
                    .multiply(1, 0, 1).normalize();
        }
        // While the warlord is the subject, his renderer's swell factor raises the look point in
        // the sweep from 182.
        float swell = who instanceof BanditWarlordEntity l
                ? BanditWarlordRenderer.swell(l.transformTicks() + partial) : 1;

        Vec3 eye, look;
        float targetFov;
        // cut snaps the smoothed camera to the shot; clear lets clear() lift the eye out of
        // blocks. Branches that place the eye on purpose turn clear off.
        boolean cut = false;
        boolean clear = true;

        // The shots are tested in order of time and the first matching window wins. In this
        // opening push-in, the distance goes from 8.5 at t 0 to 6.5 at t 31.
        if (t < FIST) {
            float k = ease(0, FIST, t);
            eye = orbit(base, 8.5 - 2.0 * k, 28, 0.9);
            look = base.add(0, 1.5, 0);
            targetFov = 55;
        } else if (t < FACE) {
            float k = ease(FIST, FACE, t);
            eye = orbit(base, 6.4 - 0.6 * k, 84, 1.3);
            look = base.add(0, 1.1, 0).add(facing.scale(0.8));
            targetFov = 56;
            // A cut only during the first tick of its window gives one snap, after which the
            // camera eases within the shot.
            cut = t < FIST + 1;
        } else if (t < PLUNGE) {
            eye = orbit(base, 3.8, 12, 3.0);
            look = base.add(0, 3.3, 0);
            targetFov = 52;
            cut = t < FACE + 1;
        } else if (t < 102) {
            float k = ease(PLUNGE, PLUNGE + 10, t);
            eye = orbit(base, 3.8 - 3.0 * k, 12 - 12 * k, 3.0 - 0.4 * k);
            look = base.add(0, 2.6, 0);
            targetFov = 52 - 14 * k;
            clear = false;
        } else if (t < EMERGE) {
            eye = orbit(base, 7.5, -60, 1.0);
            look = base.add(0, 2.7, 0);
            targetFov = 62;
            cut = true;
        } else if (t < 286) {
            // A sweep of 200 degrees, from -60 to 140, that also pulls back 4 blocks and climbs
            // 1.6.
            float k = ease(EMERGE, 286, t);
            eye = orbit(base, 7.5 + 4 * k, -60 + 200 * k, 1.0 + 1.6 * k);
            look = base.add(0, 2.7 * swell, 0);
            targetFov = 62 + 10 * k;
        } else if (t < FLASH_END) {
            eye = orbit(base, 17, 20, 2);
            look = base.add(0, 4.2, 0);
            targetFov = 72;
            cut = t < 287;
        } else if (t < 344) {
            float k = ease(FLASH_END, 344, t);
            eye = orbit(base, 13 - 1.5 * k, 16, 0.7);
            look = base.add(0, 5, 0);
            targetFov = 74;
            cut = t < FLASH_END + 1;
        } else if (t < 426) {
            float k = ease(344, 426, t);
            eye = orbit(base, 13 - 1.5 * k, -14, 3.6);
            look = base.add(0, 4.4, 0);
            targetFov = 66;
            cut = t < 345;
        } else if (t < 456 || !rises && t < 656) {
            float k = ease(426, rises ? 456 : 656, t);
            eye = orbit(base, 14, 16 - 40 * k, 1 + 8 * k);
            look = base.add(0, 4.6, 0);
            targetFov = 70;
        } else if (t < KO) {
            // Standing on the ground in front of him, swaying a little, until the blow.
            Vec3 start = Vec3.atBottomCenterOf(ground);
            Vec3 out = heading == null ? facing : heading;
            float k = ease(456, 496, t);
            float blow = ease(496, KO, t);
            Vec3 stand = start.add(out.scale(9.6 + 0.7 * k));
            eye = stand.add(0, groundAt(mc, stand, base.y + 12) - stand.y + 1.7, 0)
                    .add(new Vec3(-out.z, 0, out.x).scale(0.08 * Mth.sin(t * 0.9F)))
                    .add(0, 0.05 * Mth.sin(t * 1.3F), 0);
            // Over 496 to 505 the look drops 2.4 blocks and the field of view narrows from 72 to
            // 50 as the blow lands.
            look = base.add(0, 5.4 - 2.4 * blow, 0);
            targetFov = 72 - 22 * blow;
            cut = t < 457;
            clear = false;
        } else if (t < WAKE) {
            // Two shots of the arena from far away.
            Vec3 middle = Vec3.atBottomCenterOf(arena);
            Vec3 out = heading == null ? facing : heading;
            if (t < WARM) {
                eye = middle.add(out.scale(30)).add(0, 130, 0);
                look = middle;
            } else {
                eye = middle.add(out.scale(150)).add(0, -10, 0);
                look = middle.add(0, -20, 0);
            }
            targetFov = 80;
            cut = true;
            clear = false;
            fov = 80;
        } else if (t < 534) {
            // In the colossus's hand.
            eye = hand(base, partial);
            look = base.add(facing.scale(40)).add(0, 14, 0);
            targetFov = 84;
            cut = t < WAKE + 1;
            clear = false;
        } else if (t < SEEN) {
            // Carried through the air: looking down, then along the flight path.
            if (heading == null) {
                heading = facing;
            }
            // k runs from 0 at 534 to 1 at 600. The look turns from ahead to the ground point over
            // k 0 to 0.10 (534 to about 540.6), holds there, then turns to the flight direction
            // over k 0.40 to 0.62 (about 560 to 575).
            float k = (t - 534) / 66.0F;
            eye = hand(base, partial);
            Vec3 down = Vec3.atBottomCenterOf(ground);
            Vec3 from = WarlordTransformation.leapFrom(down, heading);
            Vec3 middle = Vec3.atBottomCenterOf(arena);
            // The flight direction is the difference of two airborne() samples 3 ticks apart,
            // pointed 30 blocks out from the eye.
            Vec3 ahead = eye.add(WarlordTransformation.airborne(from, middle, heading, t + 3)
                    .subtract(WarlordTransformation.airborne(from, middle, heading, t))
                    .normalize().scale(30));
            Vec3 forth = base.add(facing.scale(40)).add(0, 14, 0);
            look = k < 0.10 ? forth.lerp(down, ease(0, 0.10F, k))
                    : down.lerp(ahead, ease(0.40F, 0.62F, k));
            // Two sines with different periods, so the roll doesn't repeat.
            roll = 12 * Mth.sin(t * 0.21F) + 6 * Mth.sin(t * 0.53F);
            targetFov = 84;
            clear = false;
        } else if (t < DAZED) {
            // From the side: the player held, then thrown and falling.
            if (heading == null) {
                heading = facing;
            }
            Vec3 side = new Vec3(-heading.z, 0, heading.x);
            Vec3 body = body(mc, base, partial);
            if (t < 600) {
                eye = base.add(side.scale(10)).add(heading.scale(3)).add(0, 4, 0);
                look = body.lerp(base.add(0, 5, 0), 0.35);
                targetFov = 62;
            } else {
                // body() adds ticks back onto its partial, so passing rise - ticks evaluates the
                // body at min(t, 618) and keeps it at the landing spot once down.
                float rise = Math.min(t, 618);
                Vec3 at = body(mc, base, rise - ticks);
                Vec3 from = hand(base, partial);
                // 1.62 is a standing player's eye height, so this turns the landing eye point into
                // a foot position.
                Vec3 to = landing(mc, partial).add(0, -1.62, 0);
                Vec3 back = from.subtract(to).normalize();
                // The camera trails the thrown body: 8 blocks back along the line from landing
                // toward the hand, 2 to the side and 3 up.
                eye = at.add(back.scale(8)).add(side.scale(2)).add(0, 3, 0);
                look = at.add(0, 0.6, 0);
                targetFov = 70;
            }
            // Raised every frame after the landing, so the per-tick decay cannot bring shake below
            // 6 until this shot ends.
            if (t >= 618) {
                shake = Math.max(shake, 6);
            }
            cut = t < SEEN + 1;
            clear = false;
        } else if (t < 656) {
            // Dazed on the ground, looking up at him.
            Vec3 own = landing(mc, partial);
            float k = ease(DAZED, DAZED + 14, t);
            eye = own;
            look = base.add(0, 4, 0);
            roll = 24 - 24 * k + 3 * Mth.sin(t * 0.4F) * (1 - k);
            targetFov = 76;
            cut = t < DAZED + 1;
            clear = false;
        } else {
            // Over the player's shoulder, then back into his own eyes.
            Vec3 own = mc.player.getEyePosition(partial);
            Vec3 toHim = base.subtract(own).multiply(1, 0, 1);
            Vec3 d = toHim.lengthSqr() < 1.0E-4 ? facing.scale(-1) : toHim.normalize();
            Vec3 side = new Vec3(-d.z, 0, d.x);
            float k = ease(656, HOME, t);
            Vec3 shoulder = own.subtract(d.scale(4.6 - 0.8 * k)).add(side.scale(1.7)).add(0, 0.45, 0);
            eye = shoulder;
            look = base.add(0, 5 - 1.2 * k, 0);
            targetFov = 66;
            cut = t < 657;
            clear = false;
            // From HOME to HOMED the eye, look and field of view blend into the player's own eye,
            // view direction and field-of-view setting, so the hand-back in stop() has no jump.
            if (t > HOME) {
                float h = ease(HOME, HOMED, t);
                eye = shoulder.lerp(own, h);
                look = look.lerp(own.add(mc.player.getViewVector(partial).scale(10)), h);
                targetFov = Mth.lerp(h, 66, mc.options.fov().get());
            }
        }

        if (clear) {
            eye = clear(mc, look, eye);
        }

        // Ticks since the last frame, floored at 0.02 so each frame still eases a little.
        float dt = Math.max(0.02F, event.getPartialTick().getGameTimeDeltaTicks());
        fov += (targetFov - fov) * eased(0.12F, dt);

        // A cut jumps straight to the new shot; otherwise eye and look ease
        // towards their targets.
        if (cut || smoothEye == null) {
            smoothEye = eye;
            smoothLook = look;
        }
        smoothEye = smoothEye.lerp(eye, eased(0.22F, dt));
        smoothLook = smoothLook.lerp(look, eased(0.30F, dt));

        Vec3 dir = smoothLook.subtract(smoothEye);
        // Minecraft's yaw convention: a view along +z gives 0 and along -x gives 90. Pitch is
        // negative when looking up.
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(dir.y, Math.hypot(dir.x, dir.z)));

        // Old position and rotation equal the new ones, so nothing is
        // interpolated between frames.
        camera.setPos(smoothEye);
        camera.xo = camera.xOld = smoothEye.x;
        camera.yo = camera.yOld = smoothEye.y;
        camera.zo = camera.zOld = smoothEye.z;
        camera.setYRot(yaw);
        camera.setXRot(pitch);
        camera.yRotO = yaw;
        camera.xRotO = pitch;
    }

    /** Puts the colossus on its leap path at time t, facing the way it travels. */
    private static void fly(SonOfTheDemonEntity him, float t) {
        Vec3 from = WarlordTransformation.leapFrom(Vec3.atBottomCenterOf(ground), heading);
        Vec3 middle = Vec3.atBottomCenterOf(arena);
        Vec3 at = place(from, middle, t);
        Vec3 next = place(from, middle, t + 0.5F);
        him.setPos(at);
        Vec3 way = next.subtract(at).multiply(1, 0, 1);
        if (way.lengthSqr() > 1.0E-4) {
            float yaw = (float) Math.toDegrees(Math.atan2(-way.x, way.z));
            him.setYRot(yaw);
            him.yRotO = yaw;
            him.yHeadRotO = yaw;
            him.yHeadRot = yaw;
            him.yBodyRotO = yaw;
            him.yBodyRot = yaw;
        }
        him.xo = him.xOld = at.x;
        him.yo = him.yOld = at.y;
        him.zo = him.zOld = at.z;
    }

    /**
     * Time is capped at 636, so after the landing tick the colossus stays at the path's end.
     */
    private static Vec3 place(Vec3 from, Vec3 middle, float t) {
        return WarlordTransformation.airborne(from, middle, heading, Math.min(t, 636));
    }

    /** Where the colossus's hand holding the player is. */
    private static Vec3 hand(Vec3 base, float partial) {
        float t = ticks + partial;
        // A dip down just before the leap.
        double crouch = t >= 520 && t < 534
                ? 1.6 * Math.sin(Math.PI * Mth.clamp((t - 520) / 18, 0, 1))
                : 0;
        return base.add(facing.scale(3.6))
                .add(new Vec3(-facing.z, 0, facing.x).scale(-0.4))
                .add(0, 4.6 - crouch, 0);
    }

    /** The top of the first solid block below the point, or its own height if none is found. */
    private static double groundAt(Minecraft mc, Vec3 at, double from) {
        var pos = BlockPos.containing(at.x, from, at.z).mutable();
        for (int i = 0; i < 40 && pos.getY() > mc.level.getMinBuildHeight(); i++) {
            if (!mc.level.getBlockState(pos).getCollisionShape(mc.level, pos).isEmpty()) {
                return pos.getY() + 1;
            }
            pos.move(0, -1, 0);
        }
        return at.y;
    }

    /**
     * The player's body in world space: held in the hand, then thrown in an
     * arc to where he lands.
     */
    private static Vec3 body(Minecraft mc, Vec3 base, float partial) {
        float t = ticks + partial;
        if (t < 600) {
            return hand(base, partial).add(0, -1.4, 0);
        }
        Vec3 to = landing(mc, partial).add(0, -1.62, 0);
        if (t >= 618) {
            return to.add(0, -0.8, 0);
        }
        Vec3 top = WarlordTransformation.airborne(WarlordTransformation.leapFrom(
                Vec3.atBottomCenterOf(ground), heading), Vec3.atBottomCenterOf(arena), heading, 600.0);
        Vec3 from = top.add(heading.scale(3.6)).add(0, 3.2, 0);
        float k = (t - 600) / 18.0F;
        return from.lerp(to, k * k).add(0, 5 * Mth.sin(Mth.PI * k), 0);
    }

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        if (camera == null || event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        // The player's own body is drawn while carried and thrown.
        if (ticks < SEEN || ticks >= DAZED || !rises || heading == null) {
            return;
        }
        var mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float t = ticks + partial;
        var who = subject(mc);
        if (who == null) {
            return;
        }
        Vec3 at = body(mc, who.getPosition(partial), partial);
        Vec3 cam = event.getCamera().getPosition();

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // The pose stack here is relative to the camera, so the world position is offset by the
        // camera position.
        pose.translate(at.x - cam.x, at.y - cam.y, at.z - cam.z);
        // Rotating about a point 0.9 up turns the body around its middle instead of its feet.
        pose.translate(0, 0.9, 0);
        // Curled while held, tumbling head over heels in the throw, flat once down.
        float tumble = t < 600 ? 80 + 14 * Mth.sin(t * 0.5F)
                : t < 618 ? 80 + 720 * (t - 600) / 18 : 90;
        // Turns the tumble axis so he flips end over end along the heading.
        pose.mulPose(Axis.YP.rotationDegrees((float) -Math.toDegrees(Math.atan2(heading.x, heading.z))));
        pose.mulPose(Axis.XP.rotationDegrees(tumble));
        pose.translate(0, -0.9, 0);

        // Entity shaders read the model-view matrix, so the level's one is
        // loaded for this draw.
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.set(event.getModelViewMatrix());
        RenderSystem.applyModelViewMatrix();

        // Lets onRenderLiving through for this one draw of the player.
        drawingBody = true;
        try {
            // Light is sampled one block above the body's position.
            int light = LevelRenderer.getLightColor(mc.level,
                    BlockPos.containing(at.add(0, 1, 0)));
            mc.getEntityRenderDispatcher().render(mc.player, 0, 0, 0, 0, partial, pose, buffers, light);
        } finally {
            drawingBody = false;
        }
        // Flushed while the level's model-view matrix is still loaded, so the batched player is
        // drawn with it before the matrix is restored.
        buffers.endBatch();
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
        pose.popPose();
    }

    /**
     * Where the player's eye is after the drop: his own eye if he is already
     * near the arena's height, else a point beside the arena.
     */
    private static Vec3 landing(Minecraft mc, float partial) {
        Vec3 own = mc.player.getEyePosition(partial);
        Vec3 middle = Vec3.atBottomCenterOf(arena);
        if (Math.abs(own.y - middle.y) < 8) {
            return own;
        }
        return middle.add((heading == null ? facing : heading).scale(22)).add(0, 1.62, 0);
    }

    /**
     * Raises the eye until nothing blocks the view; failing that, pulls it in
     * front of whatever is in the way.
     */
    private static Vec3 clear(Minecraft mc, Vec3 look, Vec3 eye) {
        for (int up = 0; up <= 14; up++) {
            Vec3 e = eye.add(0, up, 0);
            BlockHitResult hit = mc.level.clip(new ClipContext(look, e,
                    ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, camera));
            if (hit.getType() == HitResult.Type.MISS
                    && mc.level.getBlockState(BlockPos.containing(e)).isAir()) {
                return e;
            }
        }
        BlockHitResult hit = mc.level.clip(new ClipContext(look, eye, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, camera));
        Vec3 back = look.subtract(hit.getLocation());
        return back.lengthSqr() < 1.0E-4 ? look
                : hit.getLocation().add(back.normalize().scale(Math.min(0.6, back.length())));
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (camera == null) {
            return;
        }
        // Wall-clock phase of about 62.5 radians per second. The different rates and mixed sine
        // and cosine keep the three axes out of step; shake 10 gives up to 7 degrees of roll, 5 of
        // pitch and 3 of yaw, added to the shot's own roll.
        double n = System.nanoTime() / 1.6e7;
        event.setRoll(event.getRoll() + roll + shake * 0.7F * Mth.sin((float) n));
        event.setPitch(event.getPitch() + shake * 0.5F * Mth.cos((float) (n * 1.3)));
        event.setYaw(event.getYaw() + shake * 0.3F * Mth.sin((float) (n * 0.7)));
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        // Replaces the field of view with the eased value from onRenderFrame for the whole
        // sequence.
        if (camera != null) {
            event.setFOV(fov);
        }
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (camera == null) {
            return;
        }
        Input input = event.getInput();
        input.leftImpulse = 0;
        input.forwardImpulse = 0;
        input.shiftKeyDown = false;
        input.jumping = false;
        input.right = input.left = input.down = input.up = false;
    }

    /**
     * Highest priority so the cancel is in place before other listeners see the event. Players are
     * hidden until 656; they show in the over-the-shoulder shot, and from HOME the local player is
     * hidden again as the camera enters his eyes. drawingBody lets onRenderStage's own draw
     * through.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        if (camera != null && !drawingBody && event.getEntity() instanceof Player) {
            // Players are hidden until the last shot, and the local player
            // again once the camera goes back into his eyes.
            if (ticks < 656 || (ticks >= HOME && event.getEntity() == Minecraft.getInstance().player)) {
                event.setCanceled(true);
            }
        }
    }

    /** No name tags during the cinematic. */
    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        if (camera != null) {
            event.setCanRender(TriState.FALSE);
        }
    }

    @SubscribeEvent
    public static void onScreenEffect(RenderBlockScreenEffectEvent event) {
        if (camera != null) {
            event.setCanceled(true);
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
        if (camera == null) {
            return;
        }
        // Only the boss bar comes back, from the last shot on.
        if (ticks >= 656 && event.getName().equals(VanillaGuiLayers.BOSS_OVERLAY)) {
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (camera == null) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        float t = ticks + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        int w = g.guiWidth();
        int h = g.guiHeight();

        // A grey-blue tint over the opening shots.
        if (t < FACE) {
            // 255 * 0.14 gives alpha 36.
            int a = Math.round(255 * 0.14F);
            g.fill(0, 0, w, h, (a << 24) | 0x9aa3ae);
        }

        // The blow: a few impact frames, then black that fades out.
        if (rises && t >= KO && t < AWAKE) {
            if (t < KO + 3) {
                impact(g, w, h, t - KO);
            } else {
                float dark = t < WAKE ? 1
                        : 1 - ease(WAKE, AWAKE, t);
                g.fill(0, 0, w, h, Math.round(255 * dark) << 24);
            }
        }

        // A warm flush that swells and fades.
        if (t >= 426 && t < 496) {
            // Alpha follows half a sine over the 70 ticks: 0 at both ends and 46 at tick 461.
            int a = Math.round(46 * Mth.sin((t - 426) / 70.0F * Mth.PI));
            g.fill(0, 0, w, h, (a << 24) | 0xffc640);
        }

        // Fade to black, then the heart.
        if (t >= 94 && t < 102) {
            g.fill(0, 0, w, h, Math.round(255 * ease(94, 100, t)) << 24);
        }
        if (t >= 100 && t < EMERGE) {
            heart(g, w, h, t);
        }

        // Very faint flashes are skipped. Alpha tops out at 245, and the tint changes from 284 on.
        if (flash > 0.02F) {
            int a = Math.round(245 * Math.min(1, flash));
            int tint = t >= 284 ? 0xfff1c4 : 0xffffff;
            g.fill(0, 0, w, h, (a << 24) | tint);
        }

        // Fade to black at the very end.
        if (t > LAST - 5) {
            g.fill(0, 0, w, h, Math.round(255 * ease(LAST - 5, LAST, t)) << 24);
        }

        // Letterbox bars: the top one goes first, the bottom one as the
        // camera goes home.
        int bar = Math.round(h * 0.11F);
        float home = ease(HOME, HOMED, t);
        int top = Math.round(bar * (1 - ease(652, 666, t)));
        int bottom = Math.round(bar * (1 - home));
        g.fill(0, 0, w, top, 0xff000000);
        g.fill(0, h - bottom, w, h, 0xff000000);
    }

    /** A comic-style impact frame: dark speed lines and a star burst on white. */
    private static void impact(GuiGraphics g, int w, int h, float k) {
        g.fill(0, 0, w, h, 0xfff8f6f0);
        float cx = w / 2.0F;
        float cy = h / 2.0F;
        float reach = (float) Math.hypot(w, h) / 2;

        // Fixed seed, so the lines stay the same from frame to frame.
        Random r = new Random(4761L);
        for (int i = 0; i < 72; i++) {
            double angle = Math.PI * 2 * i / 72 + r.nextDouble() * 0.05;
            float from = reach * (0.12F + 0.30F * r.nextFloat()) * (1 - 0.3F * k);
            float thick = 1 + r.nextInt(3);
            for (float d = from; d < reach; d += 2) {
                float x = cx + (float) Math.cos(angle) * d;
                float y = cy + (float) Math.sin(angle) * d;
                int size = Math.round(thick * (0.6F + d / reach));
                g.fill(Math.round(x), Math.round(y), Math.round(x) + size,
                        Math.round(y) + size, 0xff0a0806);
            }
        }
        // The star burst in the middle.
        int core = Math.round(h * (0.16F + 0.08F * k));
        for (int i = 0; i < 16; i++) {
            double angle = Math.PI * 2 * i / 16;
            float len = core * (i % 2 == 0 ? 1.4F : 0.8F);
            for (float d = 0; d < len; d += 1.5F) {
                int s = Math.max(2, Math.round((len - d) / 5));
                g.fill(Math.round(cx + (float) Math.cos(angle) * d - s / 2.0F),
                        Math.round(cy + (float) Math.sin(angle) * d - s / 2.0F),
                        Math.round(cx + (float) Math.cos(angle) * d + s / 2.0F),
                        Math.round(cy + (float) Math.sin(angle) * d + s / 2.0F),
                        0xff0a0806);
            }
        }
        // A light rectangle, 2c wide and c tall, cut out of the middle of the star.
        int c = core / 3;
        g.fill(Math.round(cx - c), Math.round(cy - c / 2.0F),
                Math.round(cx + c), Math.round(cy + c / 2.0F), 0xfff8f6f0);
    }

    /**
     * The heart: a turning block over a glow on black, with rising dust. It
     * stops for a moment, then comes back golden.
     */
    private static void heart(GuiGraphics g, int w, int h, float t) {
        g.fill(0, 0, w, h, 0xff000000);

        boolean gold = t >= 163;
        float race = t >= 142 && t < 158
                ? ease(142, 152, t) : 0;
        float born = t >= 158
                ? ease(158, 168, t) * (1 - ease(164, 180, t)) : 0;

        // Red, then gold.
        float r = gold ? 1.0F : 0.78F;
        float gr = gold ? 0.74F : 0.07F;
        float b = gold ? 0.22F : 0.06F;

        // The heart trembles with the shake.
        float jx = shake * Mth.sin(t * 3.1F) * 0.8F;
        float jy = shake * Mth.cos(t * 2.3F) * 0.8F;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();

        // Specks of dust drifting up, dimmed while the heart stops.
        for (int i = 0; i < 48; i++) {
            float sx = (i * 73.7F) % w;
            float speed = 0.25F + (i % 7) * 0.09F;
            float sy = h - ((i * 131.3F + t * speed * h / 60) % (h + 20));
            int size = 1 + (i % 3);
            int a = Math.round((0.25F + 0.35F * ((i * 17) % 10) / 10) * (1 - 0.85F * race) * 255);
            g.fill(Math.round(sx), Math.round(sy), Math.round(sx) + size,
                    Math.round(sy) + size, (a << 24) | (gold ? 0xffd060 : 0xc22018));
        }

        // The glow behind the heart, pumping with the pulse.
        float glow = (0.32F + 0.55F * pulse) * (1 - 0.85F * race) + born * 0.9F;
        int gs = Math.round(h * (1.05F + 0.25F * pulse));
        // Flushing before setShaderColor keeps the dust fills from taking the glow's tint.
        g.flush();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(r, gr, b, Mth.clamp(glow, 0, 1));
        g.blit(GLOW, Math.round(w / 2.0F - gs / 2.0F + jx),
                Math.round(h / 2.0F - gs / 2.0F + jy), gs, gs, 0, 0, 128, 128, 128, 128);

        // A ring of light spreading out on each golden beat.
        for (int beat : WarlordTransformation.GOLD_BEATS) {
            if (t >= beat && t < beat + 16) {
                float k = (t - beat) / 16.0F;
                int rs = Math.round(h * (0.4F + 2.2F * k));
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(1, 0.85F, 0.4F, 0.7F * (1 - k));
                g.blit(GLOW, Math.round(w / 2.0F - rs / 2.0F),
                        Math.round(h / 2.0F - rs / 2.0F), rs, rs, 0, 0, 128, 128, 128, 128);
            }
        }
        // The shader color is global state, so it is reset before anything else is drawn.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        g.flush();

        // The heart block itself, pumping and turning.
        float half = h * 0.15F * (1 + 0.16F * pulse - 0.04F * race);
        // Spin starts at 35 degrees and turns 1.3 degrees per tick, 2.4 once gold, slowed by up to
        // 90% while race is up.
        float spin = 35 + (t - 100) * (gold ? 2.4F : 1.3F) * (1 - race * 0.9F);
        cube(g, w / 2.0F + jx, h / 2.0F + jy, half, spin, 24, gold ? HEART_GOLD_SIDE : HEART_SIDE,
                gold ? HEART_GOLD_TOP : HEART_TOP, 1 - 0.5F * race);

        // A warm flash as it turns golden.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Peaks at t 163 with alpha 200 and fades to 0 by 172. At 158 it is already 1 - 5 / 9,
        // about 0.44, giving alpha 89.
        if (t >= 158 && t < 172) {
            float k = 1 - Math.abs((t - 158 - 5) / 9.0F);
            g.fill(0, 0, w, h, (Math.round(Mth.clamp(k, 0, 1) * 200) << 24) | 0xffe9a8);
        }

        RenderSystem.disableBlend();
    }

    // Side and top textures of the heart block, plain and golden.
    private static final ResourceLocation HEART_SIDE = tex("demon_heart");
    private static final ResourceLocation HEART_TOP = tex("demon_heart_top");
    private static final ResourceLocation HEART_GOLD_SIDE = tex("golden_demon_heart");
    private static final ResourceLocation HEART_GOLD_TOP = tex("golden_demon_heart_top");

    /**
     * Builds a texture location under the mod's item textures.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("peldevex", "textures/item/" + name + ".png");
    }

    /** One quad's corners (indices into the 8) and its face normal. */
    private static final int[][] FACES = {
            {6, 7, 5, 4}, // +z
            {3, 2, 0, 1}, // -z
            {7, 3, 1, 5}, // +x
            {2, 6, 4, 0}, // -x
            {2, 3, 7, 6}, // +y
            {4, 5, 1, 0} // -y
    };
    /**
     * Same order as FACES. Rows 4 and 5, the ±y faces, get the top texture.
     */
    private static final float[][] NORMALS = {
            {0, 0, 1}, {0, 0, -1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};

    /**
     * Draws a textured, flat-shaded cube turned by yaw and pitch, projected
     * straight onto the screen; faces turned away are skipped.
     */
    private static void cube(GuiGraphics g, float cx, float cy, float half,
            float yaw, float pitch, ResourceLocation side, ResourceLocation top, float grey) {
        float cy0 = Mth.cos(yaw * Mth.DEG_TO_RAD), sy0 = Mth.sin(yaw * Mth.DEG_TO_RAD);
        float cp = Mth.cos(pitch * Mth.DEG_TO_RAD), sp = Mth.sin(pitch * Mth.DEG_TO_RAD);
        // The eight corners, bit 0 for x, bit 1 for y, bit 2 for z.
        float[][] p = new float[8][];
        for (int i = 0; i < 8; i++) {
            p[i] = turn((i & 1) != 0 ? 1 : -1, (i & 2) != 0 ? 1 : -1,
                    (i & 4) != 0 ? 1 : -1, cy0, sy0, cp, sp);
        }
        float[] light = {-0.45F, 0.75F, 0.50F};
        float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};

        Matrix4f matrix = g.pose().last().pose();
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);

        for (int f = 0; f < 6; f++) {
            float[] n = turn(NORMALS[f][0], NORMALS[f][1], NORMALS[f][2], cy0, sy0, cp, sp);
            if (n[2] <= 1.0E-3F) {
                continue; // facing away from us
            }
            float lit = (0.5F + 0.5F * Math.max(0, n[0] * light[0] + n[1] * light[1] + n[2] * light[2])) * grey;
            RenderSystem.setShaderTexture(0, f >= 4 ? top : side);
            BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_TEX_COLOR);
            for (int k = 0; k < 4; k++) {
                float[] c = p[FACES[f][k]];
                // Depth testing is off, so the fixed z of 300 only keeps vertices inside the GUI's
                // depth range.
                buffer.addVertex(matrix, cx + c[0] * half, cy - c[1] * half, 300).setUv(uv[k][0], uv[k][1])
                        .setColor(lit, lit, lit, 1);
            }
            // One draw per face, because the bound texture can change between faces.
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        }
        RenderSystem.enableCull();
    }

    /**
     * Rotates about y by the yaw, then about x by the pitch. With yaw 90 and pitch 0, (1, 0, 0)
     * becomes (0, 0, -1).
     */
    private static float[] turn(float x, float y, float z, float cy, float sy, float cp, float sp) {
        float x1 = x * cy + z * sy;
        float z1 = -x * sy + z * cy;
        return new float[]{x1, y * cp - z1 * sp, y * sp + z1 * cp};
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        camera = null;
        colossus = null;
        wind = null;
        pulse = flash = shake = 0;
    }
}
