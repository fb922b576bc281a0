/*
 * Keeps one damped spring per client player whose kagune form is not NONE, stepped once per client
 * tick from body turning and velocity. `tick` runs after each tick, drops springs for players who
 * left or lost the form, and saves the previous values before stepping. `bend` then blends the
 * previous and current values by the partial tick for smooth rendering.
 */
package com.peldevex.client;

import com.peldevex.martial.KaguneState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Per-player damped spring that sways the kagune, driven by movement (pitch)
 * and body turning (yaw).
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class KaguneTail {
	private static final float STIFFNESS = 0.22F;
	private static final float DAMPING = 0.32F;
	private static final float PER_SPEED = 14.0F;
	private static final float PER_RISE = 10.0F;
	private static final float PER_TURN = 0.18F;
	private static final float MAX = 4.5F;

	/**
	 * Offsets are in degrees; the prev fields hold the values from before the latest step, for
	 * interpolation.
	 */
	private static final class Spring {
		float yaw, yawSpeed;
		float pitch, pitchSpeed;
		float prevYaw, prevPitch;
		float lastBodyYaw;
		boolean started;
	}

	private static final Map<UUID, Spring> SPRINGS = new HashMap<>();

	private KaguneTail() {
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null) {
			SPRINGS.clear();
			return;
		}
		// Stops the map from keeping springs for players no longer in the level.
		SPRINGS.keySet().removeIf(id -> level.getPlayerByUUID(id) == null);
		for (Player player : level.players()) {
			if (KaguneState.of(player).form() == KaguneState.Form.NONE) {
				SPRINGS.remove(player.getUUID());
				continue;
			}
			Spring spring = SPRINGS.computeIfAbsent(player.getUUID(), uuid -> new Spring());
			// Body heading only, so turning the head alone does not drag the tail.
			float bodyYaw = player.yBodyRot;
			// Seeding the last heading on the first tick makes the first turn read 0 instead of
			// the full body yaw.
			if (!spring.started) {
				spring.lastBodyYaw = bodyYaw;
				spring.started = true;
			}
			// Wrapping keeps a turn across ±180 small: 179 to -179 gives 2, not -358.
			float turn = Mth.wrapDegrees(bodyYaw - spring.lastBodyYaw);
			spring.lastBodyYaw = bodyYaw;
			Vec3 velocity = player.getDeltaMovement();
			double yawRad = Math.toRadians(bodyYaw);
			// Speed along the body's heading.
			double forward = -Math.sin(yawRad) * velocity.x + Math.cos(yawRad) * velocity.z;
			// Walking forward at 0.2 while falling at -0.1 gives 2.8 + 1.0 = 3.8.
			float targetPitch = Mth.clamp((float) (forward * PER_SPEED - velocity.y * PER_RISE), -MAX, MAX);
			// A 10-degree turn gives -7.2, clamped to -4.5.
			float targetYaw = Mth.clamp(-turn * PER_TURN * 4.0F, -MAX, MAX);

			spring.prevYaw = spring.yaw;
			spring.prevPitch = spring.pitch;
			// Speed is updated before position; from rest toward 4.5, the first step moves 0.99.
			spring.yawSpeed += (targetYaw - spring.yaw) * STIFFNESS - spring.yawSpeed * DAMPING;
			spring.yaw += spring.yawSpeed;
			spring.pitchSpeed += (targetPitch - spring.pitch) * STIFFNESS - spring.pitchSpeed * DAMPING;
			spring.pitch += spring.pitchSpeed;
		}
	}

	/** Interpolated spring yaw and pitch for the renderer, in degrees. */
	public static float[] bend(Player player, float partialTick) {
		Spring spring = SPRINGS.get(player.getUUID());
		if (spring == null) {
			return new float[]{0.0F, 0.0F};
		}
		return new float[]{
				Mth.lerp(partialTick, spring.prevYaw, spring.yaw),
				Mth.lerp(partialTick, spring.prevPitch, spring.pitch)
		};
	}
}
