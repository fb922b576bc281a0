/*
 * Draws a Blood Step afterimage for each dashing Blood Ninja and spawns its particles. The client
 * tick keeps one Track per Ninja in TRACKS, recording ghost positions and pruning the old ones.
 * The AFTER_ENTITIES render pass reads the same map, re-renders each Ninja at its ghost positions
 * through ShadowVertex and links each ghost to the Ninja with drawStreak. drawingGhosts is set
 * only during that pass, so nameTag can hide the nameplates the re-render would draw.
 */
package com.peldevex.bloodsect.ninja.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.peldevex.bloodsect.ninja.BloodNinja;
import com.peldevex.bloodsect.ninja.DaoAttackMotion;
import com.peldevex.client.ClientEntityIndex;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

import org.joml.Vector3f;

/**
 * The Blood Step, as an afterimage. During the dash a ghost stays where the
 * Ninja was, and a blood streak joins it to the Ninja's current position.
 *
 * Each ghost is the Ninja's own model re-drawn at a kept position, faded on a
 * short clock and tinted near-black so it reads as a shadow. The pass runs at
 * {@code AFTER_ENTITIES}, and nameplates are suppressed while it draws.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class BloodStepEffects {
	private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/blood_step_silhouette.png");
	private static final ResourceLocation BLOOD = ResourceLocation.fromNamespaceAndPath("peldevex", "textures/item/blood_dao_fx.png");
	private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(0.34f, 0.012f, 0.035f), 0.75f);

	private record Ghost(Vec3 position, long tick) {}

	private static final int MAXIMUM_GHOSTS = 7;
	/**
	 * In game ticks: a ghost made at tick 100 is dropped at tick 108 and fades to zero alpha by
	 * then.
	 */
	private static final long GHOST_LIFETIME = 8;

	private static final class Track {
		/**
		 * The Ninja's position on the previous tick that had a Track; a new ghost is placed here,
		 * one step behind.
		 */
		Vec3 last;
		final ArrayDeque<Ghost> ghosts = new ArrayDeque<>();
	}

	private static final Map<UUID, Track> TRACKS = new HashMap<>();
	/**
	 * The level the TRACKS belong to; a different level empties the map.
	 */
	private static ClientLevel currentLevel;

	/** Nameplates are suppressed for the whole ghost pass - see {@link #nameTag}. */
	private static boolean drawingGhosts;

	public static boolean isDrawingGhosts() {
		return drawingGhosts;
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		ClientLevel level = mc.level;
		// Runs before the null check, so leaving a world also empties TRACKS.
		if (level != currentLevel) {
			TRACKS.clear();
			currentLevel = level;
		}
		// While paused, no ghost is aged or added and no particle spawns.
		if (level == null || mc.isPaused()) return;
		long now = level.getGameTime();
		HashSet<UUID> seen = new HashSet<>();
		for (BloodNinja ninja : ClientEntityIndex.of(BloodNinja.class)) {
			if (!ninja.isAlive()) continue;
			float age = ninja.getDaoAttackAge(0);
			Track track = TRACKS.get(ninja.getUUID());
			// The dash is Cloud Step attack ages 9 to 19, inclusive at both ends.
			boolean dashing = ninja.getDaoAttackVariant() == DaoAttackMotion.CLOUD_STEP && age >= 9 && age <= 19;
			if (!dashing && track == null) {
				drainParticles(level, ninja);
				continue; // the common case ends here
			}
			if (track == null) TRACKS.put(ninja.getUUID(), track = new Track());
			seen.add(ninja.getUUID());
			Vec3 here = ninja.position();
			// Squared distances: a move of more than about 0.16 blocks but less than 3 blocks
			// makes a ghost. A move of 0.5 gives 0.25 and counts, while a longer jump is skipped.
			if (dashing && track.last != null && here.distanceToSqr(track.last) > 0.025 && here.distanceToSqr(track.last) < 9.0) {
				track.ghosts.addLast(new Ghost(track.last, now));
				while (track.ghosts.size() > MAXIMUM_GHOSTS) track.ghosts.removeFirst();
				// Smoke and blood dust along the dash.
				for (int i = 0; i < 3; ++i) {
					double x = here.x + (level.random.nextDouble() - 0.5) * 0.7;
					double z = here.z + (level.random.nextDouble() - 0.5) * 0.7;
					level.addParticle(ParticleTypes.SMOKE, x, here.y + 0.3, z, 0, 0.015, 0);
					level.addParticle(RED, x, here.y + 0.4 + level.random.nextDouble(), z, 0, 0, 0);
				}
			}
			track.last = here;
			while (!track.ghosts.isEmpty() && now - track.ghosts.peekFirst().tick >= GHOST_LIFETIME) track.ghosts.removeFirst();
			// The Track outlives the dash until its last ghost has expired.
			if (!dashing && track.ghosts.isEmpty()) TRACKS.remove(ninja.getUUID());
			drainParticles(level, ninja);
		}
		// Drops the Tracks of Ninjas that died or were absent this tick.
		TRACKS.keySet().removeIf(id -> !seen.contains(id));
	}

	private static void drainParticles(ClientLevel level, BloodNinja ninja) {
		float age = ninja.getDrainAge(0);
		// The drain effect plays for ten ticks of drain age.
		if (age < 0 || age >= 10) return;
		// A ring of three particles, spaced 120 degrees apart, that spins, shrinks and rises. At
		// age 5 the radius is 0.4 and the height is 0.925 above the feet.
		double radius = 0.8 * (1 - age / 10f);
		for (int i = 0; i < 3; ++i) {
			double a = age * 0.7 + i * Math.PI * 2 / 3;
			level.addParticle(RED, ninja.getX() + Math.cos(a) * radius, ninja.getY() + 0.7 + age * 0.045, ninja.getZ() + Math.sin(a) * radius, 0, 0, 0);
		}
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || TRACKS.isEmpty()) return;
		Minecraft mc = Minecraft.getInstance();
		ClientLevel level = mc.level;
		// After a level change the old Tracks remain until the next tick clears them, so nothing
		// is drawn yet.
		if (level == null || currentLevel != level) return;
		float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		double now = level.getGameTime() + partial;
		Vec3 camera = event.getCamera().getPosition();
		PoseStack stack = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
		RenderType shadow = RenderType.entityTranslucent(WHITE, false);
		RenderType streak = RenderType.entityTranslucentEmissive(BLOOD, false);
		// Set for the whole pass so that nameTag events fired inside renderer.render hide the
		// nameplates. The finally block resets it even if a render throws.
		drawingGhosts = true;
		try {
		for (BloodNinja ninja : ClientEntityIndex.of(BloodNinja.class)) {
			Track track = TRACKS.get(ninja.getUUID());
			if (track == null) continue;
			EntityRenderer<? super BloodNinja> renderer = mc.getEntityRenderDispatcher().getRenderer(ninja);
			Vec3 here = ninja.getPosition(partial);
			for (Ghost ghost : track.ghosts) {
				// With partial ticks: a ghost from tick 100 drawn at 104.5 has fade 1 − 4.5/8 =
				// 0.4375. This gives a shadow alpha of 66 and a streak alpha of 44.
				float fade = (float) (1 - (now - ghost.tick) / (double) GHOST_LIFETIME);
				// A ghost within about 0.28 blocks of the Ninja would sit inside the live model
				// and is skipped.
				if (fade <= 0 || ghost.position.distanceToSqr(here) < 0.08) continue;
				int alpha = Math.round(150 * fade);
				// Whatever render type the model or its layers ask for, every vertex goes into the
				// one shadow buffer, recoloured.
				MultiBufferSource tint = type -> new ShadowVertex(buffers.getBuffer(shadow), alpha);
				stack.pushPose();
				// Camera-relative, because the stage's pose stack is in camera space. The model
				// renders here in the Ninja's current pose.
				stack.translate(ghost.position.x - camera.x, ghost.position.y - camera.y, ghost.position.z - camera.z);
				renderer.render(ninja, ninja.getDaoYaw(), partial, stack, tint, 0xF000F0);
				stack.popPose();
				drawStreak(stack, buffers.getBuffer(streak), ghost.position.add(0, 0.85, 0).subtract(camera), here.add(0, 0.85, 0).subtract(camera), Math.round(100 * fade));
			}
		}
		} finally { drawingGhosts = false; }
		// Flushes both batches once after every ghost has been queued.
		buffers.endBatch(shadow);
		buffers.endBatch(streak);
	}

	/** The smear between two positions: one quad, fading out toward the second. */
	private static void drawStreak(PoseStack stack, VertexConsumer out, Vec3 a, Vec3 b, int alpha) {
		// a and b are already camera-relative, so their midpoint is the line of sight. Crossing it
		// with the segment gives a sideways vector that keeps the ribbon facing the viewer, 0.04
		// blocks each side.
		Vec3 across = b.subtract(a).cross(a.add(b).scale(0.5)).normalize().scale(0.04);
		ribbonVertex(stack, out, a.add(across), 0, 0, alpha);
		ribbonVertex(stack, out, a.subtract(across), 1, 0, alpha);
		// The ribbon's end at the Ninja has zero alpha, so the streak fades out toward it.
		ribbonVertex(stack, out, b.subtract(across), 1, 1, 0);
		ribbonVertex(stack, out, b.add(across), 0, 1, 0);
	}

	private static void ribbonVertex(PoseStack stack, VertexConsumer out, Vec3 v, float u, float w, int alpha) {
		out.addVertex(stack.last(), (float) v.x, (float) v.y, (float) v.z).setColor(255, 255, 255, alpha).setUv(u, w).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(stack.last(), 0, 1, 0);
	}

	/** An afterimage has no name. */
	@SubscribeEvent
	public static void nameTag(RenderNameTagEvent event) {
		// Fires only for nameplates requested during the ghost pass; nameplates drawn at other
		// times are left alone.
		if (drawingGhosts) event.setCanRender(TriState.FALSE);
	}

	/**
	 * Wraps the Ninja's real consumer and recolours every vertex, so everything
	 * the model draws with it reads as one dark, fullbright silhouette.
	 */
	private record ShadowVertex(VertexConsumer out, int alpha) implements VertexConsumer {
		@Override
		public VertexConsumer addVertex(float x, float y, float z) {
			out.addVertex(x, y, z);
			return this;
		}

		@Override
		public VertexConsumer setColor(int r, int g, int b, int a) {
			// The model's own colour is dropped, and only its alpha scales the ghost's alpha. With
			// a = 255 the result is the ghost's alpha, using integer division.
			out.setColor(0x14, 0x04, 0x08, alpha * a / 255);
			return this;
		}

		@Override
		public VertexConsumer setUv(float u, float v) {
			out.setUv(0.5f, 0.5f); // Mid-texture: a flat shadow.
			return this;
		}

		@Override
		public VertexConsumer setUv1(int u, int v) {
			// Overlay coordinates pass through unchanged.
			out.setUv1(u, v);
			return this;
		}

		@Override
		public VertexConsumer setUv2(int u, int v) {
			out.setUv2(0xF0, 0xF0); // Fullbright.
			return this;
		}

		@Override
		public VertexConsumer setNormal(float x, float y, float z) {
			// Normals are kept, so the shader still shades the silhouette by face direction.
			out.setNormal(x, y, z);
			return this;
		}
	}

	private BloodStepEffects() {}
}
