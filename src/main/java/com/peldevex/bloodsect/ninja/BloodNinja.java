/*
 * A hostile humanoid mob that guards the block where it first ticks, fighting players only while
 * both it and the target are within 28 blocks of that post. Its melee goal tries the blood step
 * and then the Blood Dao swing. Each attack calls beginDaoAnimation, which writes kind, yaw and
 * start tick into synced entity data so server and client compute the same attack age. While an
 * attack plays, tick stops navigation and horizontal motion and keeps yaw, head and body locked to
 * the synced heading. The outfit and armour look indices are synced, saved and wrapped into range
 * on every set and get.
 */
package com.peldevex.bloodsect.ninja;

import com.peldevex.bloodsect.BloodSect;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A Blood Sect enforcer bound to its guard post. */
public class BloodNinja extends Monster {
    /**
     * Game tick at which the current dao attack began, or -1 when none is playing. DAO_YAW and
     * DAO_KIND hold that attack's heading and motion kind.
     */
    private static final EntityDataAccessor<Long> DAO_START = SynchedEntityData.defineId(BloodNinja.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Float> DAO_YAW = SynchedEntityData.defineId(BloodNinja.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DAO_KIND = SynchedEntityData.defineId(BloodNinja.class, EntityDataSerializers.INT);
    /**
     * Look indices, wrapped with floorMod both by the getters and by setLook.
     */
    private static final EntityDataAccessor<Integer> OUTFIT = SynchedEntityData.defineId(BloodNinja.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ARMOUR = SynchedEntityData.defineId(BloodNinja.class, EntityDataSerializers.INT);

    public static final int OUTFITS = 5;

    public static final int ARMOURS = 5;
    /**
     * Null until the first server tick; getGuardPost falls back to the current block meanwhile.
     */
    private BlockPos guardPost;
    private final BloodStepAttack bloodStep = new BloodStepAttack(this);
    private final BloodDaoM1Attack daoM1 = new BloodDaoM1Attack(this);
    /**
     * Starts far in the past, so getDrainAge is large before any drain event arrives.
     */
    private long lastDrainTime = -10_000L;

    public BloodNinja(EntityType<? extends BloodNinja> type, Level level) {
        super(type, level);
        this.xpReward = 6;
        // The blade goes in the main hand with zero drop chance, and persistence keeps the mob
        // from despawning.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(BloodSect.BLOOD_DAO.get()));
        setDropChance(EquipmentSlot.MAINHAND, 0.0f);
        setPersistenceRequired();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DAO_START, -1L);
        builder.define(DAO_YAW, 0.0f);
        builder.define(DAO_KIND, 0);
        builder.define(OUTFIT, 0);
        builder.define(ARMOUR, 0);
    }

    public float getDaoAttackAge(float partialTick) {
        long start = entityData.get(DAO_START);
        // Returns 28 when no attack is playing. Otherwise it is ticks since the start plus the
        // render fraction, floored at 0. For example, start 100, game time 103 and partial 0.5
        // give 3.5.
        return start < 0L ? 28.0f : Math.max(0f, level().getGameTime() - start + partialTick);
    }

    public int getDaoAttackVariant() { return entityData.get(DAO_KIND); }

    /** Ninjas and soldiers preserve distinct outfit families. */
    public int getOutfit() {
        // floorMod wraps any stored value, negatives included, into 0..outfitCount()-1. For
        // example, a soldier reading a stored 4 gets 1.
        return Math.floorMod(entityData.get(OUTFIT), outfitCount());
    }

    protected int outfitCount() {
        return OUTFITS;
    }

    protected double baseAttack() {
        return 4.0D;
    }

    public int getArmour() { return Math.floorMod(entityData.get(ARMOUR), ARMOURS); }

    /**
     * Stores already-wrapped indices; for example, outfit -1 on a ninja becomes 4.
     */
    public void setLook(int outfit, int armour) {
        entityData.set(OUTFIT, Math.floorMod(outfit, outfitCount()));
        entityData.set(ARMOUR, Math.floorMod(armour, ARMOURS));
    }

    @Override public SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
            DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData data) {
        // Rolls a random look before the vanilla spawn setup; BloodSoldier overwrites the outfit
        // afterwards.
        setLook(random.nextInt(OUTFITS), random.nextInt(ARMOURS));
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    public float getDaoYaw() { return entityData.get(DAO_YAW); }
    /**
     * True while the age is below the duration of the current kind. An ended animation has start
     * -1, which reads as age 28.
     */
    public boolean isDaoAttacking() { return getDaoAttackAge(0f) < DaoAttackMotion.duration(getDaoAttackVariant()); }
    /** Ticks since the last drain event was received. */
    public float getDrainAge(float partialTick) { return level().getGameTime() - lastDrainTime + partialTick; }
    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /**
     * The default kind is the cloud step; the M1 swing passes its own kind.
     */
    void beginDaoAnimation(float yaw) { beginDaoAnimation(yaw, DaoAttackMotion.CLOUD_STEP); }
    void beginDaoAnimation(float yaw, int kind) {
        entityData.set(DAO_KIND, kind);
        entityData.set(DAO_YAW, yaw);
        // Setting the start tick makes isDaoAttacking true. The facing is locked at once, not only
        // at the end of the tick.
        entityData.set(DAO_START, level().getGameTime());
        lockDaoFacing();
    }
    /**
     * Clears only the start tick; kind and yaw keep their last values.
     */
    void endDaoAnimation() { entityData.set(DAO_START, -1L); }

    /** Let one server-owned heading drive both combat and client rendering. */
    private void lockDaoFacing() {
        float yaw = getDaoYaw();
        setYRot(yaw);
        setYHeadRot(yaw);
        yBodyRot = yaw;
        // The previous-frame rotations are set only on the client, so interpolation does not swing
        // in from the old heading.
        if (level().isClientSide) {
            yBodyRotO = yaw;
            yHeadRotO = yaw;
        }
    }

    /**
     * Records the drain time for getDrainAge instead of passing this event up; every other id
     * keeps the default handling.
     */
    @Override public void handleEntityEvent(byte id) {
        // 78 marks a blood drain
        if (id == 78) lastDrainTime = level().getGameTime();
        else super.handleEntityEvent(id);
    }

    /**
     * ATTACK_DAMAGE 4 matches baseAttack, which readAdditionalSaveData reapplies.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.FOLLOW_RANGE, 20.0D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence: floating, melee, returning to the post, strolling, then
        // looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        // Moves at 1.15 times speed and keeps chasing without sight of the target. The attack step
        // is replaced by the two dao attacks.
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.15D, true) {
            @Override public boolean canUse() { return getTarget() != null && super.canUse(); }
            @Override public void tick() {
                // Pathing stays frozen while a dao attack plays.
                if (isDaoAttacking()) getNavigation().stop();
                else super.tick();
            }
            // The cooldown resets only when one of the attacks actually started.
            @Override protected void checkAndPerformAttack(LivingEntity target) {
                // Try the blood-step first, then the close Blood Dao swing.
                if (bloodStep.start(target) || daoM1.start(target)) resetAttackCooldown();
            }
            // Replaces the base continuation checks with life and canAttack, so a target leaving
            // the guard zone ends the chase.
            @Override public boolean canContinueToUse() {
                LivingEntity target = getTarget();
                return target != null && target.isAlive() && canAttack(target);
            }
        });
        goalSelector.addGoal(2, new ReturnToPostGoal(this));
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.65D, 40));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Takes the nearest player it can see, with a random interval of 3, filtered by canAttack
        // so players outside the zone are ignored.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 3, true, false, this::canAttack));
    }

    @Override public void tick() {
        if (!level().isClientSide) {
            // The first server tick pins the guard post to where the ninja stands.
            if (guardPost == null) setGuardPost(blockPosition());
            // Drops a target that has left the zone or become creative, spectator or invulnerable.
            if (getTarget() != null && !canAttack(getTarget())) { setTarget(null); getNavigation().stop(); }
        }
        // Runs before super.tick so the movement step does not slide the ninja during an attack.
        // Vertical speed is kept so it still falls.
        if (isDaoAttacking()) {
            getNavigation().stop();
            setDeltaMovement(0.0D, getDeltaMovement().y, 0.0D);
        }
        super.tick();
        // Runs after super.tick, which runs the AI goals, so an attack started this tick also
        // advances now. Only the server drives the attacks.
        if (!level().isClientSide) { bloodStep.tick(); daoM1.tick(); }
        // Re-locks the facing after super.tick's rotation updates. This runs on the client too,
        // using the synced yaw.
        if (isDaoAttacking()) lockDaoFacing();
    }

    @Override public boolean canAttack(LivingEntity target) {
        if (!super.canAttack(target)) return false;
        if (target instanceof Player player && (player.isCreative() || player.isSpectator() || player.getAbilities().invulnerable)) return false;
        Vec3 center = getGuardPost().getBottomCenter();
        // Both the ninja and the target must be within 28 blocks of the post's bottom centre,
        // compared squared against 784.
        return position().distanceToSqr(center) <= 28.0D * 28.0D
                && target.position().distanceToSqr(center) <= 28.0D * 28.0D;
    }

    /**
     * Falls back to the current block while unset, so saving and range checks always have a
     * position.
     */
    public BlockPos getGuardPost() { return guardPost == null ? blockPosition() : guardPost; }
    /**
     * Stored immutable; the home restriction is a 10-block radius around it.
     */
    public void setGuardPost(BlockPos pos) { guardPost = pos.immutable(); restrictTo(guardPost, 10); }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The post is saved as a packed long; outfit and armour are saved already wrapped.
        tag.putLong("GuardPost", getGuardPost().asLong());
        tag.putInt("Outfit", getOutfit());
        tag.putInt("Armour", getArmour());
    }
    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Blood daos are canonical Ninja gear, regardless of save provenance.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(BloodSect.BLOOD_DAO.get()));
        // Clears the off hand and resets attack to the class value, overwriting any saved gear or
        // base damage.
        setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(baseAttack());
        setDropChance(EquipmentSlot.MAINHAND, 0.0f);
        bloodStep.reset();
        // The dao swing forgets its target and cooldown.
        daoM1.reset();
        // Without the key the post stays null and is set on the next tick.
        if (tag.contains("GuardPost", Tag.TAG_LONG)) setGuardPost(BlockPos.of(tag.getLong("GuardPost")));
        // Missing keys read as 0, giving look 0.
        setLook(tag.getInt("Outfit"), tag.getInt("Armour"));
    }

    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PLAYER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.PLAYER_DEATH; }
    @Override protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.WOOL_STEP, 0.12f, 1.15f);
    }
}
