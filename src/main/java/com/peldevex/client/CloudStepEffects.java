package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

import org.joml.Vector3f;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * The 청운보 (cloud-step) effects: an after-image trail of ghosts strung out along the dash, a
 * rush of wind (particles and world-space streaks) while the flight runs, motion lines around the
 * screen's rim in first person, and the FOV pushing wide then settling.
 *
 * <p>Ghosts store only where and when the player stood; the body is rendered again at that spot
 * with its live pose, tinted and faded with age. Skill state comes from the EntityPatch animator,
 * so a dash animates for everyone who can see it.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class CloudStepEffects {

    private CloudStepEffects() {
    }

    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "textures/entity/afterimage.png");

    /**
     * One dashing skill: which animation, the flight window on its timeline ({@code from} to
     * {@code to}), and whether it rises instead of dashing forward.
     */
    private record Fast(Supplier<AnimationManager.AnimationAccessor<?>> animation,
            float from, float to, boolean up) {
        float length() {
            return to - from;
        }
    }

    /** The cloud-step skills and each one's dash timeline. */
    private static final List<Fast> FAST = List.of(
            new Fast(() -> MurimAnimations.CLOUD_STEP_SLASH, 0.02F, 0.22F, false),
            new Fast(() -> MurimAnimations.HEAVEN_SPLITTING_CRESCENT, 0.20F, 0.82F, true));

    private static final float FADE_TICKS = 7.0F;
    private static final float BRIGHT = 0.55F;
    /** An active dash: which one, and how long into its flight. */
    private record InMove(Fast move, float t) {
        /** Inside the flight window. */
        boolean flying() {
            // The window is inclusive at both ends. The slash flies for t in [0, 0.20] and the
            // crescent for t in [0, 0.62].
            return t >= 0.0F && t <= move.length();
        }
    }

    private static final DustParticleOptions AZURE =
            new DustParticleOptions(new Vector3f(0.62F, 0.85F, 1.0F), 0.9F);

    /** One captured instant: where the player stood and when. */
    private record Ghost(Vec3 at, long tick) {
    }

    /** Per player, oldest → newest. The pose is read LIVE at draw time; these carry only the moment. */
    private static final Map<UUID, Deque<Ghost>> GHOSTS = new HashMap<>();

    /** Who was flying last tick — the edge detector for the launch wind burst. */
    private static final Map<UUID, Boolean> DASHING = new HashMap<>();

    /**
     * This is true from the first recorded ghost until the last one expires, which can be up to
     * FADE_TICKS after the flight ends.
     */
    public static boolean hasAfterimages(UUID player) {
        Deque<Ghost> ghosts = GHOSTS.get(player);
        return ghosts != null && !ghosts.isEmpty();
    }

    /** The skill in progress on a player, or null. */
    @Nullable
    static InMove inMove(Player player) {
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        AnimationPlayer main = patch == null ? null : patch.getAnimator().getPlayerFor(null);
        if (main == null || main.isEmpty() || main.getRealAnimation() == null) {
            return null;
        }
        for (Fast f : FAST) {
            // The comparison is by identity. An accessor that is not yet available (null) never
            // matches.
            if (f.animation.get() != null && main.getRealAnimation() == f.animation.get()) {
                // t is measured from the start of the flight window, so it is negative while the
                // animation is still before from.
                return new InMove(f, main.getElapsedTime() - f.from);
            }
        }
        return null;
    }

    // ===================== recording =====================

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.isPaused()) {
            return;
        }
        long now = level.getGameTime();
        for (AbstractClientPlayer player : level.players()) {
            InMove move = inMove(player);
            boolean dashing = move != null && move.flying();
            // was is true only if this player was flying on the previous tick, so !was below fires
            // the launch burst on the first flying tick only.
            boolean was = DASHING.getOrDefault(player.getUUID(), false);
            if (dashing) {
                GHOSTS.computeIfAbsent(player.getUUID(), u -> new ArrayDeque<>())
                        .addLast(new Ghost(player.position(), now));
                wind(level, player, !was, move.move.up);
            }
            DASHING.put(player.getUUID(), dashing);
        }
        for (Iterator<Map.Entry<UUID, Deque<Ghost>>> it = GHOSTS.entrySet().iterator(); it.hasNext(); ) {
            Deque<Ghost> ghosts = it.next().getValue();
            // Ghosts leave once older than FADE_TICKS. A ghost taken at tick 100 survives through
            // tick 107 and is dropped at 108. The drawing side also fades them to zero over the
            // same span.
            while (!ghosts.isEmpty() && now - ghosts.peekFirst().tick > FADE_TICKS) {
                ghosts.removeFirst();
            }
            if (ghosts.isEmpty()) {
                it.remove();
            }
        }
        // DASHING is pruned by presence in the level, while GHOSTS empties by age alone. Ghosts of
        // a departed player still expire within FADE_TICKS.
        DASHING.keySet().removeIf(id -> level.getPlayerByUUID(id) == null);
        // Streaks live at most STREAK_TICKS (4) ticks. The draw fades them linearly over that
        // span.
        STREAKS.removeIf(s -> now - s.tick > STREAK_TICKS);
    }

    /** Scouring wind: a burst to kick it off, a leeward stream and rising motes while it flies. */
    private static void wind(ClientLevel level, Player player, boolean leaving, boolean up) {
        // A rising move has no forward bias, so its burst spreads evenly and its streaks use the
        // vertical branch.
        Vec3 forward = up ? Vec3.ZERO : Vec3.directionFromRotation(0, player.getYRot());
        Vec3 at = player.position();
        RandomSource random = level.getRandom();
        if (leaving) {
            for (int i = 0; i < 8; i++) {
                // Eight puffs sit 45 degrees apart on a 0.4-block ring. Each is pushed outward at
                // 0.08 and back against the facing at 0.1.
                double a = Math.PI * 2 * i / 8.0;
                level.addParticle(ParticleTypes.POOF, at.x + Math.cos(a) * 0.4, at.y + 0.1, at.z + Math.sin(a) * 0.4,
                        Math.cos(a) * 0.08 - forward.x * 0.1, 0.02, Math.sin(a) * 0.08 - forward.z * 0.1);
            }
        }
        // Silver streaks crossing the view in first person read as screen scratches, so the local
        // player's own dash shows them only from outside.
        boolean ownEyes = player == Minecraft.getInstance().player
                && Minecraft.getInstance().options.getCameraType().isFirstPerson();
        for (int i = 0; i < (ownEyes ? 0 : 5); i++) {
            if (up) {
                // Crescent rides it UP: slivers falling past along the surface.
                double a = random.nextDouble() * Math.PI * 2, r = 0.45 + random.nextDouble() * 0.5;
                Vec3 from = at.add(Math.cos(a) * r, random.nextDouble() * 2.0, Math.sin(a) * r);
                STREAKS.add(new Streak(from, from.subtract(0, 1.2 + random.nextDouble() * 1.4, 0),
                        level.getGameTime()));
            } else {
                // Slash: streaks shooting back past on either side, drawn as quads further below.
                double side = (random.nextDouble() - 0.5) * 1.6, height = 0.15 + random.nextDouble() * 1.7;
                // (-forward.z, forward.x) is the horizontal perpendicular to the facing, so
                // streaks start up to 0.8 to either side and up to 0.8 ahead.
                Vec3 from = at.add(-forward.z * side, height, forward.x * side).add(forward.scale(random.nextDouble() * 0.8));
                STREAKS.add(new Streak(from, from.subtract(forward.scale(1.4 + random.nextDouble() * 1.6)),
                        level.getGameTime()));
            }
        }
        // Windy spirit: rising azure mist — but not on the free look over your own body, where it
        // wraps the skull and reads as the vision tearing.
        for (int i = 0; i < (ownEyes ? 0 : 2); i++) {
            Vec3 p = at.add((random.nextDouble() - 0.5) * 0.8, 0.4 + random.nextDouble() * 1.2,
                    (random.nextDouble() - 0.5) * 0.8);
            level.addParticle(AZURE, p.x, p.y, p.z, 0, 0, 0);
        }
    }

    // ===================== after-images =====================

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // && binds tighter than ||, so this returns on any other stage, or when there are neither
        // ghosts nor streaks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || GHOSTS.isEmpty() && STREAKS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float now = level.getGameTime() + partial;
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        RenderType glow = RenderType.eyes(WHITE);

        // Draw the ghosts as a second render of the same player model, tinted toward cold blue
        // and faded with age.
        drawingGhosts = true;
        try {
            for (Map.Entry<UUID, Deque<Ghost>> e : GHOSTS.entrySet()) {
                Player player = level.getPlayerByUUID(e.getKey());
                // The local player's own ghosts are not drawn in first person, only from an
                // outside camera.
                if (player == null || player == mc.player && mc.options.getCameraType().isFirstPerson()) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                EntityRenderer<Player> renderer = (EntityRenderer<Player>) mc.getEntityRenderDispatcher()
                        .getRenderer(player);
                List<Ghost> recent = new ArrayList<>(e.getValue());
                // Skip any ghost close to where the player is NOW, so they never pile up behind the
                // real body.
                Vec3 here = player.getPosition(partial);
                for (Ghost g : recent) {
                    // For example, a ghost 3.5 ticks old gets fade 0.5. Partial ticks make the
                    // fade smooth between ticks.
                    float fade = 1.0F - (now - g.tick) / FADE_TICKS;
                    // 0.36 is 0.6 squared, so any ghost within 0.6 blocks of the body's
                    // interpolated position is skipped.
                    if (fade <= 0 || g.at.distanceToSqr(here) < 0.36) {
                        continue;
                    }
                    // At full fade the colour is (49, 93, 140). It scales down linearly to black
                    // as the ghost ages.
                    float b = BRIGHT * fade;
                    // Every render type the renderer asks for is redirected into the single glow
                    // buffer, which is flushed at the end of this method.
                    MultiBufferSource tinted = type -> new Tinted(buffers.getBuffer(glow),
                            (int) (90 * b), (int) (170 * b), (int) (255 * b));
                    pose.pushPose();
                    pose.translate(g.at.x - camera.x, g.at.y - camera.y, g.at.z - camera.z);
                    renderer.render(player, Mth.lerp(partial, player.yRotO, player.getYRot()),
                            partial, pose, tinted, 0xF000F0);
                    pose.popPose();
                }
            }
        } finally {
            drawingGhosts = false;
        }

        // Silver scratches: quads stretched along their flight, bright at the head, fading out at
        // the tail.
        drawStreaks(pose, buffers.getBuffer(glow), camera, now);
        // The glow batch is flushed here because ghosts and streaks share it.
        buffers.endBatch(glow);
    }

    private static boolean drawingGhosts;

    /** Ghosts carry no nameplate. */
    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        if (drawingGhosts) {
            event.setCanRender(TriState.FALSE);
        }
    }

    /** A world-space scratch that fades over {@code STREAK_TICKS}: head brighter than tail. */
    private record Streak(Vec3 from, Vec3 to, long tick) {
    }

    private static final List<Streak> STREAKS = new ArrayList<>();
    private static final float STREAK_TICKS = 4.0F;
    private static final float STREAK_WIDTH = 0.035F;

    /** 속도선 lines at the edge of the vision — thin motion streaks around the screen's rim. */
    private static final int SCREEN_LINES = 30;

    private static void drawStreaks(PoseStack pose, VertexConsumer out, Vec3 camera, float now) {
        PoseStack.Pose p = pose.last();
        for (Streak s : STREAKS) {
            float fade = 1.0F - (now - s.tick) / STREAK_TICKS;
            if (fade <= 0) {
                continue;
            }
            Vec3 a = s.from.subtract(camera), b = s.to.subtract(camera);
            // The side vector is perpendicular both to the streak and to the line from the camera
            // to its midpoint, so the quad is widened toward the viewer. Each edge sits 0.035 off
            // the centre line, 0.07 across.
            Vec3 side = b.subtract(a).cross(a.add(b).scale(0.5)).normalize().scale(STREAK_WIDTH);
            // One quad facing the camera, bright at the head fading to black at the tail.
            int c = (int) (0xCC * fade), cb = (int) (0xFF * fade);
            streakVertex(p, out, a.add(side), c, c, cb);
            streakVertex(p, out, a.subtract(side), c, c, cb);
            streakVertex(p, out, b.subtract(side), 0, 0, 0);
            streakVertex(p, out, b.add(side), 0, 0, 0);
            // Reverse winding for the back face.
            streakVertex(p, out, b.add(side), 0, 0, 0);
            streakVertex(p, out, b.subtract(side), 0, 0, 0);
            streakVertex(p, out, a.subtract(side), c, c, cb);
            streakVertex(p, out, a.add(side), c, c, cb);
        }
    }

    private static void streakVertex(PoseStack.Pose p, VertexConsumer out, Vec3 v, int r, int g, int b) {
        out.addVertex(p, (float) v.x, (float) v.y, (float) v.z)
                .setColor(r, g, b, 255).setUv(0.5F, 0.5F)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                .setNormal(p, 0, 1, 0);
    }

    /** Wraps the type's buffers so every vertex comes out fixed-color (a silhouette ghost). */
    record Tinted(VertexConsumer out, int r, int g, int b) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            out.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // The incoming colour is ignored, so every ghost vertex takes the same tint at full
            // alpha.
            out.setColor(r, g, b, 255);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            // The texture is sampled only at its centre, so the skin's texture plays no part in
            // the ghost.
            out.setUv(0.5F, 0.5F);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            out.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            // 0xF0 on both lightmap axes draws the ghost at full brightness regardless of world
            // light.
            out.setUv2(0xF0, 0xF0);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            out.setNormal(x, y, z);
            return this;
        }
    }

    // ===================== 속도선 — motion lines around the vision edge =====================

    /**
     * A ring of radial screen-space lines that draws the eye to the rim and reads as speed. Bursts
     * as the flight begins and fades out shortly after it ends.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || !mc.options.getCameraType().isFirstPerson()
                || mc.options.hideGui) {
            return;
        }
        InMove move = inMove(mc.player);
        if (move == null) {
            return;
        }
        // Envelope: ramps in over the first 0.04, then fades out linearly past the end of the flight.
        float t = move.t, activeEnd = move.move.length();
        if (t < 0 || t > activeEnd + 0.12F) {
            return;
        }
        // The fade reaches exactly zero at activeEnd + 0.12, matching the cutoff above: (t - 0.04)
        // / (activeEnd + 0.08) is 1 there. For the slash (length 0.20), t = 0.02 gives 0.5, t =
        // 0.14 gives about 0.64, and t = 0.32 gives 0.
        float strength = t < 0.04F ? t / 0.04F : Mth.clamp(1.0F - (t - 0.04F) / (activeEnd + 0.08F), 0, 1);
        if (strength <= 0) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        float cx = g.guiWidth() / 2.0F, cy = g.guiHeight() / 2.0F;
        float reach = (float) Math.hypot(cx, cy);
        // Seeding from game time keeps the line layout fixed within a tick, so it does not flicker
        // between frames, and reshuffles it every tick.
        RandomSource random = RandomSource.create(mc.level.getGameTime() * 31L);
        for (int i = 0; i < SCREEN_LINES; i++) {
            // Evenly spaced around the rim with a little jitter, so the ring reads as full.
            float angle = (i + random.nextFloat()) * 360.0F / SCREEN_LINES;
            // Lines start 55-80% of the way from the centre to the corner, and start up to 15%
            // further out as strength falls, so the ring thins toward the rim.
            float inner = reach * (0.55F + random.nextFloat() * 0.25F + 0.15F * (1.0F - strength));
            float width = 0.5F + random.nextFloat() * 1.5F;
            int alpha = (int) (strength * (90 + random.nextInt(80)));
            g.pose().pushPose();
            g.pose().translate(cx, cy, 0);
            g.pose().mulPose(Axis.ZP.rotationDegrees(angle));
            // The alpha halves from the inner end to the outer end of each line.
            g.fillGradient((int) -width, (int) inner, (int) Math.ceil(width), (int) reach + 4,
                    (alpha << 24) | 0xFFFFFF, (alpha / 2 << 24) | 0xBFE0FF);
            g.pose().popPose();
        }
    }

    // ===================== vision =====================

    /** While you dash in first person, any entity whose box holds your eye is hidden. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || event.getEntity() == mc.player
                || !mc.options.getCameraType().isFirstPerson() || inMove(mc.player) == null) {
            return;
        }
        Vec3 eye = mc.gameRenderer.getMainCamera().getPosition();
        // The box is grown by 0.3 on each side, so entities whose box the camera is near but not
        // yet inside are hidden too.
        if (event.getEntity().getBoundingBox().inflate(0.3).contains(eye)) {
            event.setCanceled(true);
        }
    }

    /** The FOV pushes wide during the flight and settles afterwards. */
    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        // Only the local player's own dash changes the FOV.
        if (event.getPlayer() != Minecraft.getInstance().player) {
            return;
        }
        InMove move = inMove(event.getPlayer());
        if (move == null) {
            return;
        }
        // The span runs 0.18 past the end of the flight window, so the slash gives 0.38 and the
        // crescent 0.80.
        float span = move.move.length() + 0.18F;
        if (move.t < 0 || move.t > span) {
            return;
        }
        // The push is a half sine over the span, so it peaks at the midpoint (FOV x1.12) and
        // returns to none at both ends.
        float push = Mth.sin(Mth.PI * Mth.clamp(move.t / span, 0, 1));
        event.setNewFovModifier(event.getNewFovModifier() * (1.0F + 0.12F * push));
    }
}
