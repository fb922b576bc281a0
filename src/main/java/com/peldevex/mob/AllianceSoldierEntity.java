package com.peldevex.mob;

import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.item.MurimItems;

import java.util.EnumSet;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TimeUtil;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.ResetUniversalAngerTargetGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * The Alliance's rank-and-file fighters.
 *
 * <ul>
 *   <li>Five kinds, each with its own gear and stat line.</li>
 *   <li>The archer shoots from range; the rest fight in melee and keep near
 *       their post when one is set.</li>
 *   <li>On provocation the alarm goes out to other soldiers nearby.</li>
 *   <li>Players are only attacked once they have angered a soldier; that
 *       anger wears off after a while.</li>
 *   <li>Tigers are attacked on sight.</li>
 * </ul>
 */
public class AllianceSoldierEntity extends PathfinderMob implements RangedAttackMob, NeutralMob {

	/** Rank-and-file kinds, each with its own gear and stat line. */
	public enum Kind {

		/** Spear, no off-hand. */
		SPEAR_GUARD("alliance_spear_guard", "spear",
			() -> new ItemStack(MurimItems.ALLIANCE_SPEAR.get()), () -> ItemStack.EMPTY,
			30.0D, 4.0D, 2.0D),

		/** Jian, no off-hand. */
		SWORD_DISCIPLE("alliance_sword_disciple", "sword",
			() -> new ItemStack(MurimItems.SNOW_PLUM_JIAN.get()), () -> ItemStack.EMPTY,
			30.0D, 4.0D, 2.0D),

		/** The archer. Ranged, so lighter built. */
		ARCHER("alliance_archer", "archer",
			() -> new ItemStack(Items.BOW), () -> ItemStack.EMPTY, 24.0D, 2.0D, 2.0D),

		/** Unarmed, but hits the hardest. */
		WARRIOR_MONK("alliance_warrior_monk", "monk",
			() -> ItemStack.EMPTY, () -> ItemStack.EMPTY, 36.0D, 6.0D, 5.0D),

		/** Jian and shield, the toughest of the kinds. */
		SERGEANT("alliance_sergeant", "sergeant",
			() -> new ItemStack(MurimItems.SNOW_PLUM_JIAN.get()),
			() -> new ItemStack(MurimItems.RATTAN_SHIELD.get()), 40.0D, 6.0D, 3.0D);

		public final String id;
		public final String model;

		final Supplier<ItemStack> mainHand;
		final Supplier<ItemStack> offHand;
		final double health;
		final double armour;
		final double attack;

		Kind(String id, String model, Supplier<ItemStack> mainHand, Supplier<ItemStack> offHand,
			 double health, double armour, double attack) {
			this.id = id;
			this.model = model;
			this.mainHand = mainHand;
			this.offHand = offHand;
			this.health = health;
			this.armour = armour;
			this.attack = attack;
		}

		public AttributeSupplier.Builder attributes() {
			// For example, a sergeant gets 40 health, 6 armour and 3 attack. Every kind shares
			// speed 0.30, follow range 24 and a 1-block step.
			return EpicFightMobSupport.humanoidAttributes(
				PathfinderMob.createMobAttributes()
					.add(Attributes.MAX_HEALTH, health)
					.add(Attributes.ARMOR, armour)
					.add(Attributes.ATTACK_DAMAGE, attack)
					.add(Attributes.MOVEMENT_SPEED, 0.30D)
					.add(Attributes.FOLLOW_RANGE, 24.0D)
					.add(Attributes.STEP_HEIGHT, 1.0D)
			);
		}
	}

	/** How far out a post is allowed to drift before the guard walks it back. */
	public static final int HOME_RADIUS = 10;

	/** Longbow engagement range. */
	public static final int BOW_RANGE = 15;

	/** Bow draw time, in ticks. */
	public static final int BOW_DRAW = 20;

	/** Cooldown between shots. */
	public static final int BOW_PAUSE = 20;

	/** Drop chance of the gear a guard spawns with. */
	static final float WEAPON_DROP = 0.01F;

	/**
	 * 20 to 39 seconds, that is 400 to 780 ticks.
	 */
	private static final UniformInt ANGER_TIME = TimeUtil.rangeOfSeconds(20, 39);
	private static final UniformInt ALERT_INTERVAL = TimeUtil.rangeOfSeconds(4, 6);

	private final Kind kind;

	private int angerTime;
	private int ticksUntilNextAlert;
	private boolean patrolLeader;

	@Nullable
	private UUID patrolLeaderId;

	@Nullable
	private BlockPos patrolTarget;

	@Nullable
	private UUID angerTarget;

	/** Blocks between patrol-leader waypoints. */
	public static final int PATROL_STEP_MIN = 48;
	/**
	 * Upper bound, inclusive.
	 */
	public static final int PATROL_STEP_MAX = 96;
	/** How far a follower may trail its leader before closing up. */
	public static final int PATROL_KEEP = 5;

	/** Whether this soldier was dropped from the sky; such soldiers shed no loot and no experience. */
	private boolean summoned;

	/** Ticks left of the landing pause, during which fall damage is ignored. */
	private int landing;

	public AllianceSoldierEntity(EntityType<? extends AllianceSoldierEntity> type, Level level, Kind kind) {
		super(type, level);
		this.kind = kind;
		this.xpReward = 5;
		// Soldiers never pick up items from the ground.
		this.setCanPickUpLoot(false);
	}

	public Kind kind() {
		return kind;
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FloatGoal(this));
		// Shooting and patrolling both claim MOVE. At priority 2, an archer that is shooting
		// suppresses patrol, the stroll and the walk back home.
		this.goalSelector.addGoal(2, new ShootGoal(this));
		this.goalSelector.addGoal(4, new PatrolGoal(this));
		// Walks the soldier back when it is outside its restriction. That only applies to soldiers
		// with a home set.
		this.goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 0.9D));
		WaterAvoidingRandomStrollGoal stroll = new WaterAvoidingRandomStrollGoal(this, 0.6D);
		// Stroll is attempted about once per 200 ticks rather than the default rate.
		stroll.setInterval(200);
		this.goalSelector.addGoal(6, stroll);
		this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

		//Players only once they have provoked a soldier; tigers on sight.
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
		// Only players this soldier is angry at qualify. The 10 is the random check interval, and
		// line of sight is required.
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
			this::isAngryAt));
		// Tigers are checked with interval 5, more often than players, and need no provocation.
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, TigerEntity.class, 5,
			true, false, null));
		this.targetSelector.addGoal(3, new ResetUniversalAngerTargetGoal<>(this, false));
	}

	@Override
	protected void customServerAiStep() {
		super.customServerAiStep();

		//Persistent anger wears off over time.
		this.updatePersistentAnger((ServerLevel) this.level(), true);

		if (this.getTarget() != null) {
			this.maybeAlertOthers();
		}
		// The aggressive flag tracks whether a target is held, with no other condition.
		this.setAggressive(this.getTarget() != null);
	}

	/**
	 * Alerts are throttled. The first one waits for the delay sampled when the target was set, and
	 * the next waits another 4 to 6 seconds (80 to 120 ticks).
	 */
	private void maybeAlertOthers() {
		if (ticksUntilNextAlert > 0) {
			ticksUntilNextAlert--;
			return;
		}
		LivingEntity alerter = this.getTarget();
		if (alerter != null && this.getSensing().hasLineOfSight(alerter)) {
			double range = this.getAttributeValue(Attributes.FOLLOW_RANGE);

			//Follow range horizontally, ten blocks vertically.
			this.level().getEntitiesOfClass(AllianceSoldierEntity.class,
					AABB.unitCubeFromLowerCorner(this.position()).inflate(range, 10.0D, range),
					EntitySelector.NO_SPECTATORS)
				.stream()
				.filter(soldier -> soldier != this)
				.filter(soldier -> soldier.getTarget() == null)
				.filter(soldier -> !soldier.isAlliedTo(alerter))
				.forEach(soldier -> soldier.setTarget(alerter));
		}
		// The interval is resampled even when the target was out of sight, so a blind soldier
		// retries later rather than on every tick.
		ticksUntilNextAlert = ALERT_INTERVAL.sample(this.getRandom());
	}

	@Override
	public void setTarget(@Nullable LivingEntity target) {
		// Arms the alert delay only when going from no target to a target, so switching targets
		// does not restart it. Soldiers alerted by another also come through here.
		if (this.getTarget() == null && target != null) {
			ticksUntilNextAlert = ALERT_INTERVAL.sample(this.getRandom());
		}
		// Records the player as this soldier's last attacker, which the death loot and experience
		// rules go by.
		if (target instanceof Player player) {
			this.setLastHurtByPlayer(player);
		}
		super.setTarget(target);
	}

	@Override
	public int getRemainingPersistentAngerTime() {
		return angerTime;
	}

	@Override
	public void setRemainingPersistentAngerTime(int ticks) {
		this.angerTime = ticks;
	}

	@Override
	@Nullable
	public UUID getPersistentAngerTarget() {
		return angerTarget;
	}

	@Override
	public void setPersistentAngerTarget(@Nullable UUID uuid) {
		this.angerTarget = uuid;
	}

	@Override
	public void startPersistentAngerTimer() {
		this.setRemainingPersistentAngerTime(ANGER_TIME.sample(this.getRandom()));
	}

	/**
	 * The shot itself, for the bowman's {@code ShootGoal} to fire. The arrows
	 * cannot be picked up.
	 */
	@Override
	public void performRangedAttack(LivingEntity target, float power) {
		ItemStack bow = this.getItemInHand(
			ProjectileUtil.getWeaponHoldingHand(this, item -> item instanceof BowItem));
		AbstractArrow arrow = ProjectileUtil.getMobArrow(
			this, new ItemStack(Items.ARROW), power, bow);

		double dx = target.getX() - this.getX();
		// Aims a third of the way up the target's height, measured from the arrow's own spawn
		// height.
		double dy = target.getY(1.0D / 3.0D) - arrow.getY();
		double dz = target.getZ() - this.getZ();
		// The lift grows with horizontal distance: at the 15-block bow range the arrow is aimed 3
		// blocks above the target. Spread is 14 minus 4 per difficulty id, so 10 on easy, 6 on
		// normal and 2 on hard.
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		//Aim a little high to allow for the arrow's drop over distance.
		arrow.shoot(dx, dy + horizontal * 0.2D, dz, 1.6F, 14 - this.level().getDifficulty().getId() * 4);
		arrow.pickup = AbstractArrow.Pickup.DISALLOWED;

		// Pitch is 1 over a value from 0.8 to 1.2, so roughly 0.83 to 1.25.
		this.playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 1.0F / (this.getRandom().nextFloat() * 0.4F + 0.8F));
		this.level().addFreshEntity(arrow);
	}

	/**
	 * The bowman's discipline: close to bow range, then draw, loose, and pause
	 * before the next arrow.
	 */
	static final class ShootGoal extends Goal {

		private final AllianceSoldierEntity archer;

		private int pause;

		ShootGoal(AllianceSoldierEntity archer) {
			this.archer = archer;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			LivingEntity target = archer.getTarget();
			// Any soldier holding a bow in its main hand uses this goal, whatever its kind.
			return target != null && target.isAlive()
				&& archer.getMainHandItem().getItem() instanceof BowItem;
		}

		@Override
		public void stop() {
			// Stopping the goal also ends any draw in progress.
			archer.stopUsingItem();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			LivingEntity target = archer.getTarget();
			if (target == null) {
				return;
			}
			boolean sees = archer.getSensing().hasLineOfSight(target);
			// Compares squared distances: 15 × 15 = 225.
			boolean inRange = archer.distanceToSqr(target) <= BOW_RANGE * BOW_RANGE;
			if (sees && inRange) {
				archer.getNavigation().stop();
			} else {
				archer.getNavigation().moveTo(target, 1.0D);
			}
			archer.getLookControl().setLookAt(target, 30.0F, 30.0F);

			// The pause counts down even while out of range or sight. A draw starts only once it
			// reaches 0.
			if (pause > 0) {
				pause--;
			}
			if (!sees || !inRange) {
				//Losing the shot drops the draw.
				if (archer.isUsingItem()) {
					archer.stopUsingItem();
				}
				return;
			}
			if (!archer.isUsingItem()) {
				if (pause == 0) {
					archer.startUsingItem(InteractionHand.MAIN_HAND);
				}
			} else if (archer.getTicksUsingItem() >= BOW_DRAW) {
				archer.stopUsingItem();
				archer.performRangedAttack(target, BowItem.getPowerForTime(BOW_DRAW));
				pause = BOW_PAUSE;
			}
		}
	}

	/*
	 * === Patrol ===
	 *
	 * A leader walks between far waypoints; the rest follow it in loose order.
	 * When the leader is lost, a follower takes over the lead at once.
	 */

	/** Makes this guard lead a patrol, with no one to follow. */
	public void leadPatrol() {
		this.patrolLeader = true;
		this.patrolLeaderId = null;
	}

	/** Falls in behind a patrol leader. */
	public void followPatrol(AllianceSoldierEntity leader) {
		this.patrolLeader = false;
		// Only the UUID is kept. It is looked up again on each follow tick.
		this.patrolLeaderId = leader.getUUID();
	}

	/** Whether this guard leads its own moving patrol. */
	public boolean isPatrolLeader() {
		return patrolLeader;
	}

	/** The leader this guard is following, if it follows one. */
	@Nullable
	public UUID patrolLeaderId() {
		return patrolLeaderId;
	}

	/** The current waypoint a leader walks toward. */
	@Nullable
	public BlockPos patrolTarget() {
		return patrolTarget;
	}

	/** Whether this guard belongs to a moving patrol rather than a planted post. */
	public boolean onPatrol() {
		return patrolLeader || patrolLeaderId != null;
	}

	/**
	 * Walks a patrol. The leader picks a far waypoint and walks to it; the rest
	 * trail the leader.
	 */
	static final class PatrolGoal extends Goal {

		private final AllianceSoldierEntity soldier;
		private int stuck;

		PatrolGoal(AllianceSoldierEntity soldier) {
			this.soldier = soldier;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			// Patrolling pauses while the soldier has a target or carries a passenger.
			return soldier.onPatrol() && soldier.getTarget() == null && !soldier.isVehicle();
		}

		@Override
		public void tick() {
			if (!(soldier.level() instanceof ServerLevel sl)) {
				return;
			}
			if (soldier.patrolLeader) {
				lead(sl);
			} else {
				follow(sl);
			}
		}

		private void lead(ServerLevel sl) {
			BlockPos target = soldier.patrolTarget;
			boolean arrived = target != null
				&& soldier.blockPosition().closerThan(target, 4.0D);
			// The stuck count rises only while a waypoint exists and is not yet reached. After 400
			// calls without arriving, a new waypoint is picked.
			if (target == null || arrived || ++stuck > 400) {
				stuck = 0;
				double angle = soldier.getRandom().nextDouble() * Math.PI * 2.0D;
				// Distance is drawn from 48 to 96 blocks inclusive, hence the +1 on nextInt.
				int dist = PATROL_STEP_MIN + soldier.getRandom().nextInt(PATROL_STEP_MAX - PATROL_STEP_MIN + 1);
				int x = soldier.getBlockX() + (int) Math.round(Math.cos(angle) * dist);
				int z = soldier.getBlockZ() + (int) Math.round(Math.sin(angle) * dist);
				// The heightmap gives the surface Y at that column, so the 0 passed as Y has no
				// effect.
				soldier.patrolTarget = sl.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					new BlockPos(x, 0, z));
				target = soldier.patrolTarget;
			}
			// A new path is only requested once the last one has finished, not on every tick.
			if (soldier.getNavigation().isDone()) {
				soldier.getNavigation().moveTo(target.getX() + 0.5D, target.getY(),
					target.getZ() + 0.5D, 0.6D);
			}
		}

		private void follow(ServerLevel sl) {
			// patrolLeaderId is non-null here, since follow() runs only for a non-leader that is
			// on patrol. A leader that is dead or not loaded in this level counts as lost.
			if (sl.getEntity(soldier.patrolLeaderId) instanceof AllianceSoldierEntity mate && mate.isAlive()) {
				//Loose order: close up to the leader, never drilled to the block.
				if (soldier.distanceToSqr(mate) > PATROL_KEEP * PATROL_KEEP) {
					soldier.getNavigation().moveTo(mate, 0.75D);
				} else {
					soldier.getNavigation().stop();
				}
				return;
			}
			//Leader gone: inherit the lead so the detachment carries on.
			UUID lost = soldier.patrolLeaderId;
			soldier.leadPatrol();
			for (AllianceSoldierEntity other : sl.getEntitiesOfClass(AllianceSoldierEntity.class,
					soldier.getBoundingBox().inflate(16.0D),
					o -> o != soldier && lost.equals(o.patrolLeaderId))) {
				other.followPatrol(soldier);
			}
		}
	}

	/*
	 * === Sky summon ===
	 *
	 * Soldiers dropped from the sky take no fall damage on the way down, and
	 * play a landing animation with dust and sound on touchdown.
	 */

	private static final EntityDataAccessor<Boolean> SKY_FALLING =
		SynchedEntityData.defineId(AllianceSoldierEntity.class, EntityDataSerializers.BOOLEAN);

	/** Begins the sky descent. */
	public void dropFromSky() {
		// Summoned soldiers lose their home and are kept from despawning.
		this.summoned = true;
		this.entityData.set(SKY_FALLING, true);
		//No home radius, and never despawns.
		this.clearRestriction();
		this.setPersistenceRequired();
	}

	public boolean summoned() {
		return summoned;
	}

	/** Whether the descent is still in progress. */
	public boolean skyFalling() {
		return this.entityData.get(SKY_FALLING);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(SKY_FALLING, false);
	}

	@Override
	public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
		//No fall damage during the descent or the landing pause.
		return skyFalling() || landing > 0 ? false : super.causeFallDamage(fallDistance, multiplier, source);
	}

	@Override
	public void aiStep() {
		super.aiStep();
		if (landing > 0) {
			landing--;
		}
		// Touchdown is handled only on the server. SKY_FALLING is synced data, so clients see the
		// end of the descent.
		if (skyFalling() && this.onGround() && this.level() instanceof ServerLevel sl) {
			land(sl);
		}
	}

	/**
	 * The touchdown: the descent ends, the landing pause begins, the landing
	 * animation plays, and block dust and a cloud rise from the ground.
	 */
	private void land(ServerLevel sl) {
		this.entityData.set(SKY_FALLING, false);
		// Landing pause of 30 ticks, or 1.5 seconds.
		landing = 30;
		// Clears the fall that has built up, so it is not counted once the pause ends.
		this.fallDistance = 0.0F;

		LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(this, LivingEntityPatch.class);
		// The patch is absent when Epic Fight has not attached one; the animation is then skipped.
		if (patch != null) {
			patch.playAnimationSynchronized(MurimAnimations.ALLIANCE_SKY_LANDING, 0.0F);
		}

		BlockState under = sl.getBlockState(this.blockPosition().below());
		// Block dust is skipped when the block below is air, for example when landing at an edge.
		if (!under.isAir()) {
			sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
				this.getX(), this.getY() + 0.1D, this.getZ(),
				40, 0.9D, 0.05D, 0.9D, 0.15D);
		}
		sl.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 0.1D, this.getZ(),
			16, 0.8D, 0.05D, 0.8D, 0.03D);
		sl.playSound(null, this.getX(), this.getY(), this.getZ(),
			SoundEvents.GENERIC_BIG_FALL, SoundSource.HOSTILE, 1.0F, 0.7F);
		sl.playSound(null, this.getX(), this.getY(), this.getZ(),
			SoundEvents.ARMOR_EQUIP_IRON.value(), SoundSource.HOSTILE, 1.0F, 0.8F);
	}

	/** A summoned soldier sheds no loot and no experience. */
	@Override
	protected boolean shouldDropLoot() {
		return summoned ? false : super.shouldDropLoot();
	}

	@Override
	protected int getBaseExperienceReward() {
		return summoned ? 0 : super.getBaseExperienceReward();
	}

	/** Posts this guard at a position it will hold to. */
	public void setHome(BlockPos home) {
		this.restrictTo(home, HOME_RADIUS);
	}

	@Override
	protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
		// The suppliers build a new stack on each call, so soldiers never share one ItemStack.
		this.setItemSlot(EquipmentSlot.MAINHAND, kind.mainHand.get());
		this.setItemSlot(EquipmentSlot.OFFHAND, kind.offHand.get());

		//Gear drops only rarely.
		this.setDropChance(EquipmentSlot.MAINHAND, WEAPON_DROP);
		this.setDropChance(EquipmentSlot.OFFHAND, WEAPON_DROP);
	}

	@Override
	@Nullable
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
										MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
		SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, groupData);
		// Gear is handed out here for every spawn type.
		this.populateDefaultEquipmentSlots(level.getRandom(), difficulty);

		// Natural and patrol spawns stay unrestricted and may despawn. All other spawns are posted
		// where they appear, unless a home is already set, and are kept.
		boolean wandering = spawnType == MobSpawnType.NATURAL
			|| spawnType == MobSpawnType.PATROL;
		if (!wandering) {
			if (!this.hasRestriction()) {
				this.setHome(this.blockPosition());
			}
			this.setPersistenceRequired();
		}
		return data;
	}

	@Override
	public boolean removeWhenFarAway(double distanceSq) {
		// Soldiers marked persistent are still kept, because persistence is checked before this.
		return true;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		// Only the home centre is saved. On load setHome() restores it with HOME_RADIUS, whatever
		// radius was used before.
		if (this.hasRestriction()) {
			tag.put("Home", NbtUtils.writeBlockPos(this.getRestrictCenter()));
		}
		this.addPersistentAngerSaveData(tag);
		if (patrolLeader) {
			tag.putBoolean("PatrolLeader", true);
		}
		if (patrolLeaderId != null) {
			tag.putUUID("PatrolLeaderId", patrolLeaderId);
		}
		if (patrolTarget != null) {
			tag.put("PatrolTarget", NbtUtils.writeBlockPos(patrolTarget));
		}
		if (summoned) {
			tag.putBoolean("Summoned", true);
		}
		if (skyFalling()) {
			tag.putBoolean("SkyFalling", true);
		}
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		NbtUtils.readBlockPos(tag, "Home").ifPresent(this::setHome);
		this.readPersistentAngerSaveData(this.level(), tag);
		// Missing keys read as false or null, so older saves load as plain posted soldiers.
		patrolLeader = tag.getBoolean("PatrolLeader");
		patrolLeaderId = tag.hasUUID("PatrolLeaderId") ? tag.getUUID("PatrolLeaderId") : null;
		patrolTarget = NbtUtils.readBlockPos(tag, "PatrolTarget").orElse(null);
		summoned = tag.getBoolean("Summoned");
		// A soldier reloaded mid-descent stays immune to fall damage. The landing countdown is not
		// saved, so a reload during the pause ends it.
		this.entityData.set(SKY_FALLING, tag.getBoolean("SkyFalling"));
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.PLAYER_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.PLAYER_DEATH;
	}
}
