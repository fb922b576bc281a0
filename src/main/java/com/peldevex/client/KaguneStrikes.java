package com.peldevex.client;

import com.peldevex.martial.KaguneState;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side strike animations for the kagune and kakuja tentacles: each active
 * strike aims its bones toward a target, bowed along an arc, over a timed envelope.
 */
public final class KaguneStrikes {
	private KaguneStrikes() {
	}

	static final float[] STANDING = { -0.38F, 0.0F, -0.16F, 0.38F, 1.95F, 0.16F };
	static final float[] ON_ALL_FOURS = { -0.42F, 0.0F, -1.0F, 0.42F, 0.82F, 0.45F };
	/** Segment length of a kakuja chain. */
	private static final float SEGMENT = 9.0F / 32.0F;

	private static final float LASH_SECONDS = 0.75F;
	private static final float BITE_SECONDS = 0.85F;
	private static final float THORNS_SECONDS = 1.0F;
	private static final float BURROW_SECONDS = 1.1F;
	private static final float GRAPPLE_SECONDS = 1.2F;
	private static final float CONSTRICT_SECONDS = 2.65F;
	/** Smallest bow of a grappling or constricting tentacle. */
	private static final float GRAPPLE_BOW = 2.1F;

	/** The lash fans toward each side of the facing. */
	private static final float[] LASH_YAWS = { 52.0F, 18.0F, -18.0F, -52.0F };
	/** Spacing between successive lash tips firing. */
	private static final float LASH_GAP = 0.045F;

	/** Fire order of the lash tentacles. */
	private static final int[] LASH_ORDER = { 0, 1, 2, 3 };
	/** When the first lash tip fires. */
	private static final float LASH_FIRST = 0.15F;
	/** How long one lash tip takes to lunge out. */
	private static final float LASH_LUNGE = 0.08F;
	/** Bow of the upper lash tentacles. */
	private static final float LASH_BOW_OVER = 3.05F;
	/** Bow of the lower lash tentacles. */
	private static final float LASH_BOW_SIDE = 2.45F;
	/** Bow of the upper thorn tentacles. */
	private static final float THORNS_BOW_OVER = 2.2F;
	/** Bow of the lower thorn tentacles. */
	private static final float THORNS_BOW_SIDE = 1.8F;
	/** Segment length of a kagune tentacle chain. */
	private static final float TENTACLE_SEGMENT = 0.2125F;

	/**
	 * Read once at class load; when unset, seen records nothing.
	 */
	private static final boolean CHECKING = Boolean.getBoolean("peldevex.weaponTour");
	private static int inBody;
	private static int biteInBody;

	/** Weapon tour only: records the largest number of joints seen inside the body. */
	static void seen(boolean beast, int joints) {
		if (CHECKING) {
			if (beast) {
				biteInBody = Math.max(biteInBody, joints);
			} else {
				inBody = Math.max(inBody, joints);
			}
		}
	}

	static boolean checking() {
		return CHECKING;
	}

	public static int jointsSeenInBody() {
		return inBody;
	}

	public static int biteJointsSeenInBody() {
		return biteInBody;
	}

	/**
	 * Animate the strike bones named by the state on the given carrier bone.
	 */
	static void apply(KaguneModel model, Player player, KaguneState kagune, int carrier,
			String frame, float frameElapsed, float[] tentacleBend, Matrix4f ground, float partial) {
		// Cleared first so a frame with no strike, or one that returns early, leaves no stale
		// aims.
		model.clearAims();
		if (kagune.strike() == 0) {
			return;
		}
		// Ticks since the strike began plus the partial tick, in seconds: 15 ticks at partial 0.5
		// gives 0.775 s.
		float age = (player.level().getGameTime() - kagune.strikeSince() + partial) / 20.0F;
		age = held(player, kagune, age);
		// A strike stamped later than the client's clock has not started yet.
		if (age < 0.0F) {
			return;
		}
		// The head swivels independently of the body; the mesh keys off the latter.
		float autoYaw = Mth.wrapDegrees(
				Mth.lerp(partial, player.yHeadRotO, player.yHeadRot)
				- Mth.lerp(partial, player.yBodyRotO, player.yBodyRot));
		float pitch = player.getViewXRot(partial); // negative looks up
		Vector3f up = new Vector3f(0, 1, 0);

		// Only the first matching branch runs, in the order 1, 5, 6, 3, 4, 2, so with several
		// flags set the earlier one wins. Each branch also needs its own carrier bone.
		if (KaguneState.has(kagune.strike(), 1) && age < LASH_SECONDS
				&& model.bone("kagune") == carrier) {
			Vector3f root = ground.transformPosition(new Vector3f(0.0F, 14.0F, 2.0F));
			for (int i = 0; i < TENTACLES.length; i++) {
				int order = LASH_ORDER[i];
				int strike = model.bone(TENTACLES[i]);
				model.chainLength(strike);
				float fade = envelope(age, 0.1F, 0.6F, LASH_SECONDS);
				float side = TENTACLES[i].contains("right") ? 1.0F : -1.0F;
				boolean lower = TENTACLES[i].startsWith("lower");
				Vector3f homeDirection = lower ? direction(side * 125.0F, -30.0F)
						: direction(side * 160.0F, -58.0F);
				// Order 2 fires at 0.24 s, is fully out by 0.32 s and retracts over 0.45–0.6 s.
				float fire = LASH_FIRST + order * LASH_GAP;
				// Product of a lunge-in ramp and a retract-out ramp, so it is 0 before firing and
				// after 0.6 s.
				float staged = ease(Mth.clamp((age - fire) / LASH_LUNGE, 0.0F, 1.0F))
						* (1.0F - ease(Mth.clamp((age - 0.45F) / 0.15F, 0.0F, 1.0F)));
				Vector3f target = direction(autoYaw + LASH_YAWS[order], 0.0F).mul(3.9F)
						.add(0.0F, lower ? 0.7F : 1.0F, 0.0F);
				Vector3f bowSide = lower ? new Vector3f(side, 0, 0) : new Vector3f(0.0F, 1.0F, 0.0F);
				bowTo(model, strike, homeDirection, root, target,
						bowSide, lower ? LASH_BOW_SIDE : LASH_BOW_OVER, staged, age,
						lower ? 18.0F : 10.0F, fade, TENTACLE_SEGMENT,
						carrier, frame, frameElapsed, tentacleBend, ground);
			}
		} else if (KaguneState.has(kagune.strike(), 5) && age < GRAPPLE_SECONDS
				&& model.bone("kagune") == carrier) {
			Vec3 target = KaguneGrabs.targetOf(player, 5, kagune.strikeSince(), partial);
			if (target != null) {
				int strike = model.bone("upper_right_0");
				float hit = 0.25F;
				float until = 0.95F;
				float staged = ease(Mth.clamp((age - 0.06F) / (hit - 0.06F), 0.0F, 1.0F))
						* (1.0F - ease(Mth.clamp((age - until) / 0.15F, 0.0F, 1.0F)));
				float fade = envelope(age, 0.06F, until + 0.1F, GRAPPLE_SECONDS);
				Vector3f root = ground.transformPosition(new Vector3f(0.0F, 14.0F, 2.0F));
				Vector3f sensePoint = toModel(player, target, partial);
				// Closer targets get a deeper bow so the tentacle still wraps them.
				float bow = Mth.clamp(GRAPPLE_BOW + (3.2F - new Vector3f(sensePoint).sub(root).length()) * 0.45F,
						GRAPPLE_BOW, LASH_BOW_OVER);
				bowTo(model, strike, direction(150.0F, -58.0F), root, sensePoint,
						new Vector3f(0.0F, 1.0F, 0.0F), bow, staged, age,
						10.0F, fade, TENTACLE_SEGMENT,
						carrier, frame, frameElapsed, tentacleBend, ground);
			}
		} else if (KaguneState.has(kagune.strike(), 6) && age < CONSTRICT_SECONDS
				&& model.bone("kakuja") == carrier) {
			Vec3 bundlePoint = KaguneGrabs.targetOf(player, 6, kagune.strikeSince(), partial);
			if (bundlePoint != null) {
				int strike = model.bone("centipede_right_0");
				float hit = 0.3F;
				float until = 2.3F;
				float staged = ease(Mth.clamp((age - 0.12F) / (hit - 0.12F), 0.0F, 1.0F))
						* (1.0F - ease(Mth.clamp((age - until) / 0.2F, 0.0F, 1.0F)));
				float fade = envelope(age, 0.1F, until + 0.15F, CONSTRICT_SECONDS);
				Vector3f root = ground.transformPosition(new Vector3f(0.0F, 12.0F, 2.0F));
				bowTo(model, strike, direction(15.0F, -74.0F), root,
						toModel(player, bundlePoint, partial), new Vector3f(0.0F, 1.0F, 0.0F),
						GRAPPLE_BOW, staged, age,
						16.0F, fade, SEGMENT,
						carrier, frame, frameElapsed, tentacleBend, ground);
			}
		} else if (KaguneState.has(kagune.strike(), 3) && age < THORNS_SECONDS
				&& model.bone("kagune") == carrier) {
			Vector3f root = ground.transformPosition(new Vector3f(0.0F, 14.0F, 2.0F));
			for (int i = 0; i < TENTACLES.length; i++) {
				int strike = model.bone(TENTACLES[i]);
				float side = TENTACLES[i].contains("right") ? 1.0F : -1.0F;
				boolean lower = TENTACLES[i].startsWith("lower");
				Vector3f homeDirection = lower ? direction(side * 125.0F, -30.0F)
						: direction(side * 160.0F, -58.0F);
				float fire = 0.12F + LASH_ORDER[i] * 0.03F;
				float staged = ease(Mth.clamp((age - fire) / 0.1F, 0.0F, 1.0F))
						* (1.0F - ease(Mth.clamp((age - 0.72F) / 0.13F, 0.0F, 1.0F)));
				float fade = envelope(age, 0.1F, 0.85F, THORNS_SECONDS);
				// The thorns stab down into the ground around the player.
				Vector3f reach = direction(autoYaw + THORNS_YAWS[i], 0.0F).mul(2.5F).add(0.0F, -0.6F, 0.0F);
				bowTo(model, strike, homeDirection, root, reach,
						lower ? new Vector3f(side, 0, 0) : new Vector3f(0.0F, 1.0F, 0.0F),
						lower ? THORNS_BOW_SIDE : THORNS_BOW_OVER, staged, age,
						lower ? 18.0F : 10.0F, fade, TENTACLE_SEGMENT,
						carrier, frame, frameElapsed, tentacleBend, ground);
				if (staged > 0.05F) {
					model.dive(strike);
				}
			}
		} else if (KaguneState.has(kagune.strike(), 4) && age < BURROW_SECONDS
				&& model.bone("kakuja") == carrier) {
			Vector3f root = ground.transformPosition(new Vector3f(0.0F, 12.0F, 2.0F));
			for (String arm : new String[] { "centipede_right_0", "centipede_left_0" }) {
				int strike = model.bone(arm);
				float side = arm.contains("right") ? 1.0F : -1.0F;
				// The left arm trails the right by 0.05 s.
				float staged = ease(Mth.clamp((age - 0.2F - (side < 0 ? 0.05F : 0.0F)) / 0.14F, 0.0F, 1.0F))
						* (1.0F - ease(Mth.clamp((age - 0.85F) / 0.15F, 0.0F, 1.0F)));
				float fade = envelope(age, 0.12F, 0.95F, BURROW_SECONDS);
				Vector3f pull = direction(autoYaw + side * 22.0F, 0.0F).mul(2.4F).add(0.0F, -1.2F, 0.0F);
				bowTo(model, strike, direction(side * 15.0F, -74.0F), root,
						pull, new Vector3f(0.0F, 1.0F, 0.0F),
						LASH_BOW_OVER, staged, age,
						16.0F, fade, SEGMENT,
						carrier, frame, frameElapsed, tentacleBend, ground);
				if (staged > 0.05F) {
					model.dive(strike);
				}
			}
		} else if (KaguneState.has(kagune.strike(), 2) && age < BITE_SECONDS
				&& model.bone("kakuja") == carrier) {
			// Alternate jaws from strike to strike.
			String arm = (kagune.strikeSince() & 1) == 0 ? "centipede_right_0" : "centipede_left_0";
			float fade = envelope(age, 0.12F, 0.55F, BITE_SECONDS);
			float arc = 0.0F;
			float snap = 0.4F;
			Vector3f dir;
			float curl;
			float stretch;
			// First 0.3 s: coil; the last 0.1 s before the snap swings toward the aim.
			if (age < snap - 0.1F) {
				// Rear up and coil before the snap.
				dir = direction(autoYaw, -74.0F);
				curl = 16.0F;
				stretch = Mth.lerp(ease(age / (snap - 0.1F)), 1.0F, 0.7F);
			} else {
				float k = Mth.clamp((age - (snap - 0.1F)) / 0.1F, 0.0F, 1.0F);
				float aimYaw = autoYaw;
				float aimPitch = pitch;
				float reach = 1.0F;
				int chainLength = model.chainLength(model.bone(arm));
				float length = chainLength * SEGMENT;
				float arch = 0.0F;
				LivingEntity target = biteTarget(player, partial);
				if (target != null) {
					Vec3 to = target.getBoundingBox().getCenter()
							.subtract(player.getPosition(partial).add(0.0, 0.6, 0.0));
					aimYaw = Mth.wrapDegrees((float) Math.toDegrees(Math.atan2(-to.x, to.z))
							- Mth.lerp(partial, player.yBodyRotO, player.yBodyRot));
					aimPitch = (float) -Math.toDegrees(Math.atan2(to.y, Math.hypot(to.x, to.z)));
					// Distance over chain length: 8 joints make 2.25, so a target 3.0 away gives
					// 1.33 and the chain stretches to 1.33, never past 1.35.
					float share = (float) to.length() / length;
					if (share > 1.0F) {
						// Out of reach: stretch toward it.
						reach = Math.min(1.35F, share);
					} else {
						// Within reach: bow the chain so the tip lands on it.
						arch = arcFor(share);
					}
				} else {
					reach = 1.2F;
				}
				Vector3f reared = direction(autoYaw, -74.0F);
				// Tilting up by half the arch lets the bowed chain end on the aim line.
				Vector3f aimed = direction(aimYaw, aimPitch - (float) Math.toDegrees(arch / 2.0F) * k);
				dir = reared.lerp(aimed, ease(k)).normalize();
				curl = Mth.lerp(k, 16.0F, 2.0F);
				// The arch is spread over the chainLength - 1 gaps between joints.
				arc = chainLength > 1 ? (float) Math.toDegrees(arch) / (chainLength - 1) * k : 0.0F;
				stretch = Mth.lerp(ease(k), 0.7F, reach);
			}
			model.aim(model.bone(arm), fade, dir, up, curl, age * 30.0F, arc, stretch,
					carrier, frame, frameElapsed, tentacleBend[0], tentacleBend[1], ground);
		}
	}

	/** Aims one tentacle from its raised pose toward a point, bowed along an arc. */
	private static void bowTo(KaguneModel model, int strike, Vector3f dir, Vector3f root,
			Vector3f sensePoint, Vector3f bowSide, float bow, float scale, float age,
			float coiledCurl, float weight, float segment,
			int carrier, String frame, float frameElapsed, float[] tentacleBend, Matrix4f ground) {
		int chainLength = model.chainLength(strike);
		// Subtracted into a new vector so the caller's point is left unchanged.
		Vector3f to = sensePoint.sub(root, new Vector3f());
		float distance = to.length();
		to.normalize();
		Vector3f perpendicular = new Vector3f(bowSide);
		// Keeps only the part of bowSide square to the chord; bowSide must not be parallel to the
		// chord or nothing remains.
		perpendicular.sub(new Vector3f(to).mul(bowSide.dot(to))).normalize();
		float half = bow / 2.0F;
		// Start the chain off the chord by half the bow so the arc ends on the target.
		Vector3f lunge = new Vector3f(to).mul(Mth.cos(half)).add(new Vector3f(perpendicular).mul(Mth.sin(half))).normalize();
		// Stretch so the arc's chord covers the distance (chord / arc length = sin(half) / half).
		float reach = Mth.clamp(1.08F * distance / (Mth.sin(half) / half)
				/ Math.max(1.0F, chainLength * segment), 0.9F, 5.0F);
		// Scale 0 keeps the raised pose, 1 points fully along the lunge.
		Vector3f homeDirection = new Vector3f(dir).lerp(lunge, scale).normalize();
		Vector3f homeUp = new Vector3f(0.0F, 1.0F, 0.0F).lerp(new Vector3f(perpendicular).negate(), scale).normalize();
		// Coils over the first 0.15 s.
		float coil = ease(Mth.clamp(age / 0.15F, 0.0F, 1.0F));
		float length = Mth.lerp(scale, Mth.lerp(coil, 1.0F, 0.78F), reach);
		float curl = Mth.lerp(scale, coiledCurl * coil, 2.0F);
		// Bow 2.1 rad ≈ 120.3°, over 8 joints ≈ 17.2° per joint at full scale.
		float spacing = chainLength > 1 ? (float) Math.toDegrees(bow) / (chainLength - 1) * scale : 0.0F;
		model.aim(strike, weight, homeDirection, homeUp, curl, age * 24.0F, spacing, length,
				carrier, frame, frameElapsed, tentacleBend[0], tentacleBend[1], ground);
	}

	/** World point to the model's space: x right, y up, z out the back. */
	static Vector3f toModel(Player player, Vec3 world, float partial) {
		Vec3 delta = world.subtract(player.getPosition(partial));
		// Minecraft yaw 0 faces +z, with right along -x.
		double yaw = Math.toRadians(Mth.lerp(partial, player.yBodyRotO, player.yBodyRot));
		double forwardX = -Math.sin(yaw);
		double forwardZ = Math.cos(yaw);
		double rightX = -Math.cos(yaw);
		double rightZ = -Math.sin(yaw);
		return new Vector3f(
				(float) (delta.x * rightX + delta.z * rightZ),
				(float) delta.y,
				(float) -(delta.x * forwardX + delta.z * forwardZ));
	}

	/** Freezes the strike clock briefly at the moment an impact landed. */
	private static float held(Player player, KaguneState kagune, float age) {
		// An impact stamped before this strike began belongs to an earlier one and is ignored.
		Long landed = KaguneImpactFx.landed(player.getId());
		if (landed == null || landed < kagune.strikeSince()) {
			return age;
		}
		float impactAge = (landed - kagune.strikeSince()) / 20.0F;
		if (age <= impactAge) {
			return age;
		}
		float held = 0.125F; // two and a half ticks
		// Clock stops at the impact for 0.125 s, then runs that far behind. Landed 6 ticks in
		// (impactAge 0.3): age 0.35 reads 0.3, age 0.5 reads 0.375.
		return age < impactAge + held ? impactAge : age - held;
	}

	/**
	 * What a bite snaps shut on: the nearest living enemy or other player within
	 * reach and inside the forward cone, or null.
	 */
	@Nullable
	static LivingEntity biteTarget(Player player, float partial) {
		Vec3 eye = player.getEyePosition(partial);
		Vec3 forward = player.getViewVector(partial);
		LivingEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		for (LivingEntity living : player.level().getEntitiesOfClass(LivingEntity.class,
				player.getBoundingBox().inflate(7.0),
				e -> e != player && e.isAlive() && (e instanceof Enemy || e instanceof Player))) {
			Vec3 to = living.getBoundingBox().getCenter().subtract(eye);
			double distance = to.length();
			// Very near targets are skipped, since their direction cannot be normalized.
			if (distance > 7.0 + living.getBbWidth() / 2.0F || distance < 0.001) {
				continue;
			}
			// Clamped because rounding can push the dot product past ±1, where acos returns NaN.
			double off = Math.toDegrees(Math.acos(Mth.clamp(to.normalize().dot(forward), -1.0, 1.0)));
			// The cone widens by the target's apparent width.
			double angle = 22.0 + Math.toDegrees(Math.atan2(living.getBbWidth(), distance));
			if (off > angle) {
				continue;
			}
			if (distance < bestDistance) {
				bestDistance = distance;
				best = living;
			}
		}
		return best;
	}

	/**
	 * Arc angle whose chord to arc length ratio matches the given share, found by bisection.
	 */
	static float arcFor(float reachFraction) {
		// sin(x)/x falls from 1 to about 0.14 at x = 2.75, so a ratio of at least 0.3 always has
		// its root inside [0, 5.5].
		float ratio = Mth.clamp(reachFraction, 0.3F, 1.0F);
		if (ratio >= 0.999F) {
			return 0.0F; // straight
		}
		float lo = 0.0F;
		float hi = 5.5F;
		// Thirty halvings shrink the 5.5 interval below float precision.
		for (int i = 0; i < 30; i++) {
			float mid = (lo + hi) / 2.0F;
			float x = mid / 2.0F;
			if (Mth.sin(x) / x > ratio) {
				lo = mid;
			} else {
				hi = mid;
			}
		}
		// Full arc angle in radians: ratio 0.9 gives about 1.58.
		return (lo + hi) / 2.0F;
	}

	/**
	 * Yaw 0, pitch 0 gives (0, 0, -1), forward in model space; yaw 90 gives +x, right.
	 */
	static Vector3f direction(float yaw, float pitch) {
		double yawRadians = Math.toRadians(yaw);
		double pitchRadians = Math.toRadians(pitch);
		return new Vector3f(
				(float) (Math.sin(yawRadians) * Math.cos(pitchRadians)),
				(float) -Math.sin(pitchRadians), // positive pitch points down
				(float) (-Math.cos(yawRadians) * Math.cos(pitchRadians)));
	}

	/** Zero outside the clip, eased in, held, eased out. */
	private static float envelope(float age, float in, float holdUntil, float length) {
		if (age <= 0.0F || age >= length) {
			return 0.0F;
		}
		if (age < in) {
			return ease(age / in);
		}
		if (age < holdUntil) {
			return 1.0F;
		}
		// With in 0.1, hold 0.6 and length 0.75, age 0.675 gives 1 - ease(0.5) = 0.5.
		return 1.0F - ease((age - holdUntil) / (length - holdUntil));
	}

	private static float ease(float progress) {
		progress = Mth.clamp(progress, 0.0F, 1.0F);
		// Smoothstep: 0.25 maps to 0.15625, 0.5 to 0.5, with zero slope at both ends.
		return progress * progress * (3.0F - 2.0F * progress);
	}

	/**
	 * Index i lines up with LASH_ORDER[i] and THORNS_YAWS[i]; right-side entries take positive
	 * yaws.
	 */
	private static final String[] TENTACLES =
			{ "upper_right_0", "lower_right_0", "upper_left_0", "lower_left_0" };
	/** Thorn direction offsets from the facing, one per tentacle. */
	private static final float[] THORNS_YAWS = { 50.0F, 24.0F, -50.0F, -24.0F };
}
