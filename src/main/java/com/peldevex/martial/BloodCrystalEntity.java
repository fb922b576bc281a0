package com.peldevex.martial;

import com.peldevex.client.BloodCrystalEffects;
import com.peldevex.combat.CombatService;
import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.ScarletGuardianEntity;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A Scarlet Blood Crystal: a ruby shard that orbits a sleeve socket, waits queued for the cue,
 * is held as a charging shot or sword, or flies. Attacker-bound: hits honour the caster's team,
 * and the hit is credited to the matching technique. Never saved with the world.
 */
public final class BloodCrystalEntity extends Projectile implements GeoEntity {

	/**
	 * State codes are ordered on purpose: broken() treats SHATTER_GROUND through EXPLODE as one
	 * contiguous range, and the animation controller indexes BREAKS by state minus SHATTER_GROUND,
	 * so renumbering or inserting a state between them breaks both.
	 */
	public static final byte CHARGING = 0;
	public static final byte ORBIT = 1;
	public static final byte PENDING = 2;
	public static final byte FLYING = 3;
	public static final byte SHATTER_GROUND = 4;
	public static final byte SHATTER_WALL = 5;
	public static final byte SHATTER_BODY = 6;
	public static final byte EXPLODE = 7;
	public static final byte FALLING = 8;

	/** Shed crystal offsets from the body: {right, up, forward}. */
	private static final double[][] BODY_SHEDS = {
			{0, 1.32, 0.17}, {-0.12, 1.12, 0.16}, {0.38, 1.45, 0}, {-0.38, 1.45, 0}, {0.42, 1.0, 0.08},
			{-0.42, 1.0, 0.08}, {0.15, 1.5, -0.2}, {-0.15, 1.45, -0.22}, {0, 1.2, -0.2},
			{0.13, 0.62, 0.1}, {-0.13, 0.62, 0.1}, {0.13, 0.35, 0.12}, {-0.13, 0.35, 0.12}
	};

	/** Tip offset from the centre along the flight, per unit of scale. */
	public static final double TIP = 0.55;
	/** Scarlet Tear's tip offset: a sword's blade overhangs its crystal body by much more than a shard. */
	public static final double SWORD_TIP = 1.75;
	/** Scarlet Tear's burst radius. */
	public static final double SWORD_RADIUS = 2.5;
	public static final double SWORD_EXPLOSION_SHARE = 1.2;
	public static final double SWORD_SHARE = 1.2;
	public static final double SPEED = 0.9;
	public static final double RANGE = 48;
	/** Break-scene lengths in ticks. */
	static final int SHATTER_TICKS = 15, EXPLODE_TICKS = 18;
	public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(
			Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("peldevex", "blood_crystal")
	);

	private static final EntityDataAccessor<Byte> STATE = SynchedEntityData.defineId(BloodCrystalEntity.class, EntityDataSerializers.BYTE);
	private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.defineId(BloodCrystalEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> SLOT = SynchedEntityData.defineId(BloodCrystalEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.defineId(BloodCrystalEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Integer> POINTS = SynchedEntityData.defineId(BloodCrystalEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Boolean> BARRAGE = SynchedEntityData.defineId(BloodCrystalEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Boolean> SWORD = SynchedEntityData.defineId(BloodCrystalEntity.class, EntityDataSerializers.BOOLEAN);
	/** The yaw a break pose was cut at: the impact face does not move with the flight velocity. */
	private static final EntityDataAccessor<Float> BREAK_YAW = SynchedEntityData.defineId(BloodCrystalEntity.class, EntityDataSerializers.FLOAT);
	/** Whether this is a shed fragment falling off its owner. */
	private static final EntityDataAccessor<Boolean> SHED = SynchedEntityData.defineId(BloodCrystalEntity.class, EntityDataSerializers.BOOLEAN);

	/** The 10 crystal mounts in model units (1/16 block): {side X, up Y, along Z}. */
	private static final double[][] SOCKETS = {
			{12.839948427736791, 20.6269184364184, 13}, {13.186896557987843, 24.375247516916236, 14},
			{9.192388155425117, 26.353910524340094, 15}, {6.719059396145292, 29.549517246390277, 13},
			{2.0336480455230013, 29.271958742189433, 14}, {-2.315230082595417, 30.69422995264643, 15},
			{-5.901876496614108, 28.266467851559028, 13}, {-10.465180361560902, 27.372144289248723, 14},
			{-11.583084814448782, 23.72150119729129, 15}, {-14.617787440808039, 20.852184066076333, 13}
	};

	private static final RawAnimation HOVER = RawAnimation.begin()
			.thenLoop("animation.blood_crystal_floating.hover");
	private static final RawAnimation FORM = RawAnimation.begin()
			.thenPlay("animation.blood_crystal_shot.form")
			.thenLoop("animation.blood_crystal_shot.charge");
	private static final RawAnimation FLY = RawAnimation.begin()
			.thenLoop("animation.blood_crystal_shot.fly");
	private static final RawAnimation SWORD_FORM = RawAnimation.begin()
			.thenPlay("animation.blood_sword.form").thenLoop("animation.blood_sword.held");
	private static final RawAnimation SWORD_FLY = RawAnimation.begin()
			.thenLoop("animation.blood_sword.fly");
	private static final RawAnimation SWORD_EXPLODE = RawAnimation.begin()
			.thenPlayAndHold("animation.blood_sword.explode");
	/**
	 * Order must match SHATTER_GROUND, SHATTER_WALL, SHATTER_BODY, EXPLODE, since the index is
	 * state() - SHATTER_GROUND.
	 */
	private static final RawAnimation[] BREAKS = {
			RawAnimation.begin().thenPlayAndHold("animation.blood_crystal_shot.shatter_ground"),
			RawAnimation.begin().thenPlayAndHold("animation.blood_crystal_shot.shatter_wall"),
			RawAnimation.begin().thenPlayAndHold("animation.blood_crystal_shot.shatter_body"),
			RawAnimation.begin().thenPlayAndHold("animation.blood_crystal_shot.explode")
	};

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private int pendingTicks;
	private int flightTicks;
	private int stateTicks;
	/** Whether any hit from this shot actually dealt damage. */
	private boolean landed;
	private double travelled;
	private float unit;
	/** The body a shard broke onto: it stays pinned to that spot while the body lives. */
	@Nullable
	private Entity followed;
	private Vec3 followOffset = Vec3.ZERO;

	public BloodCrystalEntity(EntityType<? extends BloodCrystalEntity> type, Level level) {
		super(type, level);
		this.noPhysics = true;
	}

	/** A Blood Crystal bound to the owner in the given state and sleeve socket. */
	public static BloodCrystalEntity attached(LivingEntity owner, byte state, int slot) {
		// The cast to ServerLevel means this may only be called on the server.
		BloodCrystalEntity crystal = new BloodCrystalEntity(MurimEntities.BLOOD_CRYSTAL.get(), owner.level());
		crystal.setOwner(owner);
		crystal.entityData.set(OWNER_ID, owner.getId());
		crystal.entityData.set(STATE, state);
		// The slot is clamped because SOCKETS is indexed by it directly in drop() and follow().
		crystal.entityData.set(SLOT, Math.clamp(slot, 0, SOCKETS.length - 1));
		crystal.follow(owner);
		((ServerLevel) owner.level()).addFreshEntity(crystal);
		return crystal;
	}

	/** The held Scarlet Tear: a full-size crystal blade in the caster's hand, shot like any other. */
	public static BloodCrystalEntity sword(LivingEntity owner) {
		BloodCrystalEntity sword = new BloodCrystalEntity(MurimEntities.BLOOD_CRYSTAL.get(), owner.level());
		sword.setOwner(owner);
		sword.entityData.set(OWNER_ID, owner.getId());
		sword.entityData.set(SWORD, true);
		sword.entityData.set(STATE, CHARGING);
		sword.entityData.set(SCALE, 1.0f);
		sword.follow(owner);
		((ServerLevel) owner.level()).addFreshEntity(sword);
		return sword;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(STATE, CHARGING);
		// -1 stands for no owner until one is bound.
		builder.define(OWNER_ID, -1);
		builder.define(SLOT, 0);
		builder.define(SCALE, 0.2f);
		builder.define(POINTS, 0);
		builder.define(BARRAGE, false);
		builder.define(BREAK_YAW, 0f);
		builder.define(SWORD, false);
		builder.define(SHED, false);
	}

	public byte state() {
		return entityData.get(STATE);
	}

	public int slot() {
		return entityData.get(SLOT);
	}

	public float crystalScale() {
		return entityData.get(SCALE);
	}

	public int points() {
		return entityData.get(POINTS);
	}

	/** True for a charged great shard: it explodes on impact. */
	public boolean great() {
		return BloodCrystalCharge.great(points());
	}

	public boolean barrage() {
		return entityData.get(BARRAGE);
	}

	public boolean sword() {
		return entityData.get(SWORD);
	}

	/** The break pose's yaw: frozen at the impact, so the crack does not spin in flight. */
	public float breakYaw() {
		return entityData.get(BREAK_YAW);
	}

	/** True while the shard is worn on a socket, orbiting or queued. */
	public boolean dorsal() {
		return state() == ORBIT || state() == PENDING;
	}

	public boolean broken() {
		return state() >= SHATTER_GROUND && state() <= EXPLODE;
	}

	public boolean shed() {
		return entityData.get(SHED);
	}

	/** The entity the shard sits on: the owner, or the entity with the synced owner id. */
	public Entity visualOwner() {
		Entity owner = getOwner();
		// On the client getOwner() can be null, so the shard falls back to the synced id. The
		// result can still be null if that entity is not loaded.
		return owner != null ? owner : level().getEntity(entityData.get(OWNER_ID));
	}

	/** Socket {side X, up Y, along Z} in model units. */
	public static double[] socket(int index) {
		// The copy stops callers from changing the shared socket table.
		return SOCKETS[Math.clamp(index, 0, SOCKETS.length - 1)].clone();
	}

	/** Drops a worn crystal off its socket as a small falling fragment. */
	public void drop() {
		if (state() != ORBIT && state() != PENDING) return;
		double[] pivot = SOCKETS[slot()];
		Vec3 back = Vec3.directionFromRotation(0, getYRot()).scale(-0.06);
		fall(new Vec3(back.x - pivot[0] / 16 * 0.05, 0.06, back.z), 0.45f);
	}

	/** Turns this crystal into a falling shed fragment. */
	private void fall(Vec3 velocity, float scale) {
		entityData.set(SHED, true);
		entityData.set(SCALE, scale);
		entityData.set(STATE, FALLING);
		setDeltaMovement(velocity);
		updateRotation();
		flightTicks = 0;
	}

	/** Spawns a set of crystals that fall away from the owner's body. */
	public static void shed(ServerPlayer owner) {
		float yaw = owner.yBodyRot;
		Vec3 forward = Vec3.directionFromRotation(0, yaw);
		Vec3 right = new Vec3(-forward.z, 0, forward.x);
		RandomSource random = owner.getRandom();
		for (double[] at : BODY_SHEDS) {
			BloodCrystalEntity crystal = new BloodCrystalEntity(MurimEntities.BLOOD_CRYSTAL.get(), owner.level());
			crystal.setOwner(owner);
			crystal.entityData.set(OWNER_ID, owner.getId());
			Vec3 out = right.scale(at[0]).add(forward.scale(at[2]));
			crystal.setPos(owner.position().add(out).add(0, at[1], 0));
			Vec3 push = out.lengthSqr() < 1.0E-4 ? forward : out.normalize();
			crystal.fall(
					push.scale(0.03 + random.nextDouble() * 0.05).add(0, 0.02 + random.nextDouble() * 0.06, 0),
					0.3f + random.nextFloat() * 0.25f
			);
			owner.serverLevel().addFreshEntity(crystal);
		}
	}

	/** Syncs the charge display from the stepped charge points. */
	public void charge(float scale, int points) {
		entityData.set(SCALE, scale);
		// Charge points are clamped to 0 to 20.
		entityData.set(POINTS, Math.clamp(points, 0, 20));
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
		super.onSyncedDataUpdated(accessor);
		// The hitbox scales with the crystal and depends on whether it is worn, so it is
		// recomputed whenever the scale or the state changes.
		if (SCALE.equals(accessor) || STATE.equals(accessor)) refreshDimensions();
		if (STATE.equals(accessor)) {
			// The client resets its own break-scene clock when the state arrives, and plays the
			// break effects at that moment.
			stateTicks = 0;
			if (level().isClientSide && broken()) BloodCrystalEffects.broke(this);
		}
	}

	@Override
	public EntityDimensions getDimensions(Pose pose) {
		// Worn shards keep the full base size, and every other state scales the hitbox by
		// crystalScale.
		return super.getDimensions(pose).scale(dorsal() ? 1f : crystalScale());
	}

	public Vec3 centre() {
		return position().add(0, getBbHeight() / 2, 0);
	}

	/** The emission point: centre plus velocity direction times the tip constant scaled by size. */
	public Vec3 tip() {
		Vec3 v = getDeltaMovement();
		// A nearly still shard, for example a held one whose velocity follow() has zeroed, has no
		// direction, so its tip is its centre.
		if (v.lengthSqr() < 1.0E-6) return centre();
		// A sword's tip is the end of its overhanging blade, not the end of its crystal body.
		return centre().add(v.normalize().scale((sword() ? SWORD_TIP : TIP) * crystalScale()));
	}

	/** Origin sits at the foot, so the centre is half the hitbox up. */
	private void placeCentre(Vec3 centre) {
		setPos(centre.x, centre.y - getBbHeight() / 2, centre.z);
	}

	/** Queues the crystal as a barrage shot that launches after the delay. */
	public void queue(int delay, float damage) {
		// The damage unit never goes below 0.5.
		this.unit = Math.max(0.5f, damage);
		this.pendingTicks = Math.max(0, delay);
		this.entityData.set(BARRAGE, true);
		this.entityData.set(STATE, PENDING);
		this.entityData.set(SCALE, 0.5f);
	}

	/**
	 * Looses the crystal at the caster's look target (or a mob's attack target): a single shot
	 * flies a ballistic arc, a barrage shot flies straight.
	 */
	public void launch(float unit, boolean barrage) {
		// A second launch of a shard that is already flying, broken or removed is ignored.
		if (state() == FLYING || broken() || isRemoved()) return;
		this.unit = Math.max(0.5f, unit);
		this.entityData.set(BARRAGE, barrage);

		Entity owner = getOwner();
		if (!(owner instanceof LivingEntity caster) || !caster.isAlive()) {
			discard();
			return;
		}
		// A single shot is first snapped to the hand, so its arc starts from the current hand
		// position. A barrage shot starts from its socket.
		if (!barrage) follow(caster);

		Vec3 eye = caster.getEyePosition();
		// The look ray reaches half of RANGE, 24 blocks.
		Vec3 end = eye.add(caster.getViewVector(1).scale(RANGE * 0.5));
		HitResult wall = level().clip(new ClipContext(
				eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster
		));
		// A wall shortens the ray, a body on the ray replaces the end point, and a mob's attack
		// target overrides both.
		if (wall.getType() == HitResult.Type.BLOCK) end = wall.getLocation();
		EntityHitResult target = ProjectileUtil.getEntityHitResult(
				caster, eye, end, caster.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1),
				e -> e instanceof LivingEntity && e != caster && e.isAlive() && e.isPickable()
						&& !e.isSpectator() && !e.isAlliedTo(caster), eye.distanceToSqr(end)
		);
		// Shots aim at 60% of the target body's height.
		if (target != null) end = target.getEntity().position().add(0, target.getEntity().getBbHeight() * 0.6, 0);
		if (caster instanceof Mob mob && mob.getTarget() != null) {
			end = mob.getTarget().getBoundingBox().getCenter();
		}

		Vec3 from = centre();
		Vec3 velocity = barrage
				? direction(from, end, caster).scale(SPEED)
				: aim(from, end, sword() ? 1.15 : BloodCrystalCharge.speed(points()), gravity(), caster);
		if (barrage) entityData.set(SCALE, 0.5f);

		entityData.set(STATE, FLYING);
		setDeltaMovement(velocity);
		updateRotation();
		flightTicks = 0;
		travelled = 0;
		if (sword()) {
			playSound(SoundEvents.TRIDENT_THROW.value(), 1.4f, 0.8f);
		} else {
			playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, great() ? 1.4f : 0.7f, great() ? 0.6f : 1.4f);
		}
	}

	/** Per-tick gravity: a light fixed pull for the sword, otherwise set by the charge. */
	private double gravity() {
		if (sword()) return 0.02;
		return BloodCrystalCharge.gravity(points());
	}

	/** Unit direction towards the target, or the caster's view when the target is on top of the start. */
	private static Vec3 direction(Vec3 from, Vec3 to, LivingEntity caster) {
		Vec3 d = to.subtract(from);
		return d.lengthSqr() < 1.0E-3 ? caster.getViewVector(1) : d.normalize();
	}

	/**
	 * Ballistic launch vector reaching the target at the given horizontal speed, with drag 0.99
	 * and the given gravity per tick.
	 */
	public static Vec3 aim(Vec3 from, Vec3 to, double speed, double gravity, LivingEntity caster) {
		double dx = to.x - from.x;
		double dz = to.z - from.z;
		double dy = to.y - from.y;
		double d = Math.sqrt(dx * dx + dz * dz);
		// Under half a block of horizontal distance the arc is skipped, because dividing by d
		// would be unstable, and the shot flies straight.
		if (d < 0.5) return direction(from, to, caster).scale(speed);
		// Flight ticks until the drag-damped horizontal travel covers d; a fixed fallback when out of reach.
		double k = 1 - 0.01 * d / speed;
		double ticks = k > 0.05 ? Math.log(k) / Math.log(0.99) : 60.0;
		// Bisect the launch vy so the arc reaches dy after that many ticks.
		double low = -3, high = 3;
		for (int i = 0; i < 40; i++) {
			double mid = (low + high) / 2;
			if (heightAfter(mid, ticks, gravity) < dy) low = mid;
			else high = mid;
		}
		return new Vec3(dx / d * speed, (low + high) / 2, dz / d * speed);
	}

	/** Height gained after `ticks` ticks at drag 0.99 launched upward at `vy`. */
	static double heightAfter(double vy, double ticks, double gravity) {
		double y = 0;
		int whole = (int) ticks;
		for (int i = 0; i < whole; i++) {
			y += vy;
			vy = vy * 0.99 - gravity;
		}
		// The fractional last tick is added as a straight partial step with no drag or gravity.
		y += vy * (ticks - whole);
		return y;
	}

	private void follow(Entity owner) {
		if (dorsal()) {
			// Socket entries are in model units of 1/16 block. The side and along axes are negated
			// to place each socket on the body.
			double[] pivot = SOCKETS[slot()];
			float yaw = owner instanceof LivingEntity living ? living.yBodyRot : owner.getYRot();
			Vec3 forward = Vec3.directionFromRotation(0, yaw);
			Vec3 right = new Vec3(-forward.z, 0, forward.x);
			// The guardian's model is 2.2 times the base size, so its socket offsets are scaled to
			// match.
			double size = owner instanceof ScarletGuardianEntity ? 1.1 * 2 : 1;
			setPos(owner.position()
					.add(right.scale(-pivot[0] / 16 * size))
					.add(forward.scale(-pivot[2] / 16 * size))
					.add(0, pivot[1] / 16 * size, 0));
			setYRot(yaw);
		} else {
			// Held just above the hand.
			Vec3 look = Vec3.directionFromRotation(0, owner.getYRot());
			Vec3 hand = owner instanceof ScarletGuardianEntity guardian
					? guardian.handPosition(1)
					: owner instanceof Player caster
					? SanguineArt.handPosition(caster, 1)
					: owner.position().add(new Vec3(-look.z, 0, look.x).scale(0.35)).add(0, 2.1, 0);
			placeCentre(hand.add(0, 0.28 * crystalScale(), 0));
			setYRot(owner.getYRot());
		}
		// A held or worn shard never keeps any velocity.
		setDeltaMovement(Vec3.ZERO);
	}

	@Override
	public void tick() {
		super.tick();
		stateTicks++;
		Entity owner = visualOwner();

		if (broken()) {
			// A broken shard pinned to a body rides along with it until the body dies, and then it
			// stays where it was.
			if (followed != null && followed.isAlive()) setPos(followed.position().add(followOffset));
			// Only the server removes the shard. An explosion scene lasts 18 ticks and a shatter
			// 15.
			if (!level().isClientSide && stateTicks >= (state() == EXPLODE ? EXPLODE_TICKS : SHATTER_TICKS)) {
				discard();
			}
			return;
		}

		if (state() == FALLING) {
			tickFall();
			return;
		}

		if (state() != FLYING) {
			if (owner != null) follow(owner);
			// Following the owner runs on both sides, but every lifetime check is server-only.
			if (level().isClientSide) return;
			if (owner instanceof ScarletGuardianEntity guardian) {
				if (!guardian.isAlive() || guardian.level() != level() || !guardian.ownsCrystal(this)) {
					discard();
					return;
				}
				// The post-decrement means a delay of 0 launches on the first tick and a delay of
				// 3 launches on the fourth.
				if (state() == PENDING && pendingTicks-- <= 0) launch(unit, true);
				return;
			}
			if (!(owner instanceof ServerPlayer caster) || !caster.isAlive() || caster.level() != level()) {
				discard();
				return;
			}
			// An orbiting shard lives while the art is active and its slot is within the crystal count;
			// any other shard needs a caster who is up, in combat mode and bare-handed.
			boolean hovering = state() == ORBIT;
			// Only ORBIT counts as hovering, so a queued PENDING shard must also pass the downed,
			// combat-mode and bare-hand checks.
			if (!hovering && (KnockdownService.isDowned(caster)
					|| !CombatService.isInCombatMode(caster)
					|| !SanguineArt.bareHanded(caster))) {
				discard();
				return;
			}
			// When the crystal count drops, every shard whose slot is at or above the new count is
			// discarded, so the highest slots go first.
			if (hovering && (!SanguineArt.state(caster).active() || slot() >= SanguineArt.state(caster).crystals())) {
				discard();
				return;
			}
			if (state() == CHARGING && (sword() ? !SanguineArt.holdsSword(caster) : !SanguineArt.hasCharge(caster))) {
				discard();
				return;
			}
			if (state() == PENDING) {
				// Queued: it needs the art to stay active until its delay runs out.
				if (!hovering && !SanguineArt.state(caster).active()) {
					discard();
					return;
				}
				if (pendingTicks-- <= 0) launch(unit, true);
			}
			return;
		}

		// Flight: hit scan from the tip to the next tick's tip.
		if (!level().isClientSide) {
			HitResult hit = nextHit();
			// A cancelled impact event skips the hit entirely, and the shard keeps flying.
			if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) {
				hitTargetOrDeflectSelf(hit);
			}
		}
		// A hit can discard the shard or change its state, and then it must not move again this
		// tick.
		if (isRemoved() || state() != FLYING) return;
		Vec3 velocity = getDeltaMovement();
		setPos(position().add(velocity));
		travelled += velocity.length();
		if (!barrage()) {
			// Only single shots take drag and gravity. Here velocity is moved first and then
			// decayed, the same order heightAfter models, so the arc from aim lands where it was
			// aimed. Barrage shots keep a constant speed and fly straight.
			setDeltaMovement(velocity.scale(0.99).add(0, -gravity(), 0));
		}
		updateRotation();

		// Flight ends as a body shatter in mid-air after 100 ticks or once the path length passes
		// RANGE, whichever comes first.
		if (!level().isClientSide && (++flightTicks > 100 || travelled > RANGE)) {
			breakAt(SHATTER_BODY, yawOf(velocity), null);
		}
	}

	/** A falling shed crystal: it shatters on the ground, or expires after a while in the air. */
	private void tickFall() {
		Vec3 velocity = getDeltaMovement();
		if (!level().isClientSide) {
			Vec3 from = centre();
			Vec3 to = from.add(velocity);
			BlockHitResult block = level().clip(new ClipContext(
					from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this
			));
			if (block.getType() != HitResult.Type.MISS) {
				// A fragment breaks 0.6 of its radius off the surface it hit.
				double r = 0.375 * crystalScale();
				breakAt(SHATTER_GROUND, yawOf(horizontal()),
						block.getLocation().add(Vec3.atLowerCornerOf(block.getDirection().getNormal()).scale(r * 0.6)));
				return;
			}
			if (++flightTicks > 100) {
				discard();
				return;
			}
		}
		setPos(position().add(velocity));
		// Falling fragments use their own drag of 0.98 and gravity of 0.045 per tick, not the
		// shot's.
		setDeltaMovement(velocity.scale(0.98).add(0, -0.045, 0));
		updateRotation();
	}

	/** Nearest block or body between the tip now and next tick (server side). */
	private HitResult nextHit() {
		Vec3 velocity = getDeltaMovement();
		Vec3 from = tip();
		Vec3 to = from.add(velocity);
		HitResult block = level().clip(new ClipContext(
				from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this
		));
		if (block.getType() != HitResult.Type.MISS) to = block.getLocation();

		double reach = getBbWidth() / 2;
		EntityHitResult body = null;
		double best = Double.MAX_VALUE;
		for (Entity e : level().getEntities(this, new AABB(from, to).inflate(reach + 1), this::canHitEntity)) {
			// Bodies are widened by the crystal's half-width.
			AABB box = e.getBoundingBox().inflate(reach);
			// A box that already contains the tip counts as a hit at distance zero, so a body
			// overlapping the start of the step is never skipped.
			Vec3 at = box.contains(from) ? from : box.clip(from, to).orElse(null);
			if (at != null && from.distanceToSqr(at) < best) {
				best = from.distanceToSqr(at);
				body = new EntityHitResult(e, at);
			}
		}
		// The ray end is clamped to the block first, so only bodies in front of a wall can win.
		// Any such body takes priority over the block.
		return body != null ? body : block;
	}

	@Override
	protected boolean canHitEntity(Entity target) {
		// Alliance is checked in both directions, so a shot is blocked if either side considers
		// the other an ally.
		return super.canHitEntity(target)
				&& target instanceof LivingEntity
				&& target != getOwner()
				&& target.isAlive()
				&& !target.isSpectator()
				&& (getOwner() == null || (!target.isAlliedTo(getOwner()) && !getOwner().isAlliedTo(target)));
	}

	/**
	 * Impact: the shot deals unit x its share (barrage, sword or charge) through the caster; a
	 * plain shard breaks on the body, great shards and swords explode.
	 */
	@Override
	protected void onHitEntity(EntityHitResult result) {
		// The state check stops a second contact from applying damage after the shard has already
		// broken.
		if (level().isClientSide || state() != FLYING) return;
		Entity hit = result.getEntity();
		Vec3 dir = horizontal();

		if (hit instanceof LivingEntity target && getOwner() instanceof LivingEntity caster) {
			float before = target.getHealth();
			boolean hurt = hit.hurt(source(caster), unit * (float) (
					barrage()
							? 1.0
							: sword() ? SWORD_SHARE : BloodCrystalCharge.share(points())
			));
			// The hit only counts as landed when health actually fell and the target neither
			// parried nor guarded this tick.
			if (hurt && target.getHealth() < before
					&& !MurimGuardSkill.parriedThisTick(target)
					&& !MurimGuardSkill.guardedThisTick(target)) {
				if (caster instanceof ServerPlayer hitter) {
					SanguineArt.projectileHit(hitter, target, technique());
				}
				landed = true;
			}
		}

		double s = 0.375 * crystalScale();
		// The break point sits at 70% of the body's height, capped at 1.25 blocks up. It is pulled
		// back along the flight by half the body's width plus half the shard radius, so the shard
		// sits on the body's surface.
		Vec3 centre = new Vec3(hit.getX(), hit.getY() + Math.min(1.25, hit.getBbHeight() * 0.7), hit.getZ())
				.subtract(dir.scale(hit.getBbWidth() / 2 + s * 0.5));
		if (great() || sword()) {
			explode(centre, hit);
		} else {
			breakAt(SHATTER_BODY, yawOf(dir), centre);
			// The split shard stays pinned to the body.
			followed = hit;
			followOffset = position().subtract(hit.position());
		}
	}

	/** Wall and floor hits: a plain shard breaks at impact; a great shard or sword explodes there. */
	@Override
	protected void onHitBlock(BlockHitResult result) {
		super.onHitBlock(result);
		if (level().isClientSide || state() != FLYING) return;
		Direction face = result.getDirection();
		double r = 0.375 * crystalScale();
		Vec3 normal = Vec3.atLowerCornerOf(face.getNormal());
		Vec3 centre = result.getLocation()
				.add(normal.scale(face == Direction.UP ? r * 0.6 : r))
				.subtract(getDeltaMovement().normalize().scale(TIP * crystalScale() * 0.4));
		if (great() || sword()) {
			explode(centre, null);
		} else if (face == Direction.UP) {
			breakAt(SHATTER_GROUND, yawOf(horizontal()), centre);
		} else {
			// On a side wall the crack faces into the wall, opposite its normal. Ceiling hits use
			// the flight heading instead.
			breakAt(SHATTER_WALL, face.getAxis().isHorizontal()
					? yawOf(normal.scale(-1)) : yawOf(horizontal()), centre);
		}
	}

	private DamageSource source(LivingEntity caster) {
		return new DamageSource(
				level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DAMAGE_TYPE),
				this, caster
		);
	}

	private void breakAt(byte method, float yaw, @Nullable Vec3 centre) {
		// The pose, the position and a zero velocity are all set before the state changes, so the
		// break scene starts from the impact point.
		entityData.set(BREAK_YAW, yaw);
		setDeltaMovement(Vec3.ZERO);
		if (centre != null) placeCentre(centre);
		entityData.set(STATE, method);
		stateTicks = 0;
		level().playSound(
				null, getX(), getY(), getZ(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS,
				0.5f + 0.25f * crystalScale(), barrage() ? 1.5f : 1.25f - 0.1f * crystalScale()
		);
	}

	/**
	 * Great shards and swords blast at the centre: everything inside the radius takes unit x share,
	 * knockback pushes outward scaled by knockback resistance, and the struck body is excepted
	 * (it already took the shot's damage).
	 */
	private void explode(Vec3 centre, @Nullable Entity struck) {
		// Breaking first takes the shard out of FLYING before any blast damage, so nothing in the
		// blast can trigger a second impact.
		breakAt(EXPLODE, yawOf(horizontal()), centre);
		if (!(getOwner() instanceof LivingEntity caster)) return;
		// The sword's landed report runs even if the blast throws.
		try {
			explodeOn(caster, centre, struck);
		} finally {
			if (sword() && landed && caster instanceof ServerPlayer serverCaster) {
				SanguineArt.swordLanded(serverCaster);
			}
		}
	}

	private void explodeOn(LivingEntity caster, Vec3 centre, @Nullable Entity struck) {
		double radius = sword() ? SWORD_RADIUS : 3.5;
		level().playSound(
				null, centre.x, centre.y, centre.z, SoundEvents.GENERIC_EXPLODE.value(),
				SoundSource.PLAYERS, sword() ? 1.2f : 1.6f, sword() ? 1.05f : 0.85f
		);
		// The search box is a cube, so targets in its corners can lie outside the radius. Each
		// damage falloff decides whether such a target is hit.
		for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, new AABB(centre, centre).inflate(radius))) {
			// Living entities that are not a mob, an enemy or a player, such as armor stands, are
			// left out of the blast.
			if (target == caster || target == struck || target.isAlliedTo(caster) || caster.isAlliedTo(target)
					|| !target.isAlive() || target.isSpectator()
					|| !(target instanceof Enemy || target instanceof Player || target instanceof Mob)) {
				continue;
			}
			Vec3 body = target.position().add(0, target.getBbHeight() / 2, 0);
			double distance = body.distanceTo(centre);
			// A sword's share falls linearly to half at the edge of its radius and stops beyond it;
			// a charged burst uses the charge falloff.
			double share = sword()
					? distance > radius ? 0 : SWORD_EXPLOSION_SHARE * (1 - 0.5 * distance / radius)
					: BloodCrystalCharge.explosionShare(distance);
			if (share <= 0) continue;
			float before = target.getHealth();
			boolean hurt = target.hurt(source(caster), unit * (float) share);
			if (hurt && target.getHealth() < before) {
				if (caster instanceof ServerPlayer attacker) {
					SanguineArt.projectileHit(attacker, target, technique());
				}
				landed = true;
			}

			Vec3 away = target.position().subtract(centre).multiply(1, 0, 1);
			// A target standing right at the centre has no outward direction, so it is pushed
			// along the flight heading instead.
			if (away.lengthSqr() < 1.0E-4) away = horizontal();
			// The push falls linearly to zero at the radius and beyond it goes negative, which the
			// push > 0 check skips. A body 1 block out from a 3.5 radius with no resistance gets
			// 0.9 * (1 - 1/3.5) ≈ 0.64 outward and about 0.23 upward.
			double push = 0.9 * (1 - distance / radius)
					* Math.max(0, 1 - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
			if (push > 0) {
				away = away.normalize();
				target.push(away.x * push, 0.35 * push, away.z * push);
				// Marking the target makes the server send its new velocity, so the push shows up
				// on the client.
				target.hurtMarked = true;
			}
		}
	}

	/** Technique the landed impact is credited to. */
	private MartialArts.Technique technique() {
		return sword() ? MartialArts.SCARLET_TEAR : barrage() ? MartialArts.CRYSTAL_BARRAGE : MartialArts.BLOOD_CRYSTAL;
	}

	private Vec3 horizontal() {
		Vec3 v = getDeltaMovement().multiply(1, 0, 1);
		if (v.lengthSqr() < 1.0E-6) v = Vec3.directionFromRotation(0, getYRot()).multiply(1, 0, 1);
		return v.normalize();
	}

	/** Minecraft yaw pointing into the given horizontal direction. */
	static float yawOf(Vec3 dir) {
		return (float) Math.toDegrees(Mth.atan2(-dir.x, -dir.z));
	}

	@Override
	public boolean shouldBeSaved() {
		// The shard is never written to disk, which is why the save and load hooks below are
		// empty.
		return false;
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "crystal", 0, event -> {
			BloodCrystalEntity crystal = event.getAnimatable();
			if (crystal.dorsal()) return event.setAndContinue(HOVER);
			if (crystal.sword()) {
				return event.setAndContinue(crystal.broken() ? SWORD_EXPLODE
						: crystal.state() == CHARGING ? SWORD_FORM : SWORD_FLY);
			}
			// This relies on the broken states being contiguous and ordered like BREAKS.
			if (crystal.broken()) return event.setAndContinue(BREAKS[crystal.state() - SHATTER_GROUND]);
			return event.setAndContinue(crystal.state() == CHARGING ? FORM : FLY);
		}));
	}
}
