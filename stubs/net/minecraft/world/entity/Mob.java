// Stand-in for Minecraft's Mob: target, goal selectors that run their goals, a recording navigation, body turning, persistence.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    private static final EntityDataAccessor<Byte> DATA_MOB_FLAGS_ID =
            SynchedEntityData.defineId(Mob.class, EntityDataSerializers.BYTE);
    private static final int MOB_FLAG_NO_AI = 1;
    private static final int MOB_FLAG_LEFTHANDED = 2;
    private static final int MOB_FLAG_AGGRESSIVE = 4;

    public int ambientSoundTime;
    protected int xpReward;
    public final GoalSelector goalSelector;
    public final GoalSelector targetSelector;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    @Nullable
    private LivingEntity target;
    private boolean canPickUpLoot;
    private boolean persistenceRequired;
    private final float[] handDropChances = new float[2];
    private final float[] armorDropChances = new float[4];
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;
    @Nullable
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        java.util.Arrays.fill(handDropChances, 0.085F);
        java.util.Arrays.fill(armorDropChances, 0.085F);
        if (level != null && !level.isClientSide()) {
            registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason,
                                             BlockPos pos, RandomSource random) {
        BlockPos below = pos.below();
        // Any non-air block below passes here; the game's Mob instead asks that block state
        // whether this entity type may spawn on it.
        return reason == MobSpawnType.SPAWNER || !level.getBlockState(below).isAir();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_MOB_FLAGS_ID, (byte) 0);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        // Plain PathNavigation here; the game's Mob creates a ground navigation by default.
        return new PathNavigation(this, level);
    }

    // ---------------------------------------------------------------- controls

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public Sensing getSensing() {
        return sensing;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    // ---------------------------------------------------------------- target

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().mobAttack(this);
        // Damage and knockback here are the raw attribute values; the game's Mob also lets
        // enchantments on the held weapon change them.
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            float knockback = (float) attributeValueOrZero(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5F, Math.sin(getYRot() * (Math.PI / 180.0)),
                        -Math.cos(getYRot() * (Math.PI / 180.0)));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            setLastHurtMob(target);
        }
        return hurt;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = getBbWidth() * 2.0F * getBbWidth() * 2.0F + target.getBbWidth();
        return distanceToSqr(target) <= reach || getBoundingBox().inflate(0.8, 0.0, 0.8)
                .intersects(target.getBoundingBox());
    }

    // ---------------------------------------------------------------- flags

    private boolean getMobFlag(int mask) {
        return (entityData.get(DATA_MOB_FLAGS_ID) & mask) != 0;
    }

    private void setMobFlag(int mask, boolean on) {
        byte b = entityData.get(DATA_MOB_FLAGS_ID);
        entityData.set(DATA_MOB_FLAGS_ID, (byte) (on ? b | mask : b & ~mask));
    }

    public void setNoAi(boolean noAi) {
        setMobFlag(MOB_FLAG_NO_AI, noAi);
    }

    public boolean isNoAi() {
        return getMobFlag(MOB_FLAG_NO_AI);
    }

    public void setLeftHanded(boolean leftHanded) {
        setMobFlag(MOB_FLAG_LEFTHANDED, leftHanded);
    }

    public boolean isLeftHanded() {
        return getMobFlag(MOB_FLAG_LEFTHANDED);
    }

    public void setAggressive(boolean aggressive) {
        setMobFlag(MOB_FLAG_AGGRESSIVE, aggressive);
    }

    public boolean isAggressive() {
        return getMobFlag(MOB_FLAG_AGGRESSIVE);
    }

    @Override
    public HumanoidArm getMainArm() {
        return isLeftHanded() ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    // ---------------------------------------------------------------- persistence and spawning

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public boolean requiresCustomPersistence() {
        return isPassenger();
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    /**
     * Peaceful removes hostile mobs; a mob that is not persistent asks MobDespawnEvent, then goes when it is
     * more than 128 blocks from every player, or now and then after 600 idle ticks beyond 32 blocks.
     */
    public void checkDespawn() {
        if (level().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL && shouldDespawnInPeaceful()) {
            discard();
            return;
        }
        if (isPersistenceRequired() || requiresCustomPersistence()
                || !(level() instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            this.noActionTime = 0;
            return;
        }
        Entity player = serverLevel.getNearestPlayer(getX(), getY(), getZ(), -1.0, (java.util.function.Predicate<Entity>) null);
        net.neoforged.neoforge.event.entity.living.MobDespawnEvent event =
                new net.neoforged.neoforge.event.entity.living.MobDespawnEvent(this, serverLevel);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
        switch (event.getResult()) {
            case ALLOW -> discard();
            case DENY -> this.noActionTime = 0;
            default -> {
                if (player == null) {
                    return;
                }
                double distanceSqr = player.distanceToSqr(this);
                // Fixed at 128 and 32 here; the game's Mob reads both distances from its mob
                // category, which gives 64 instead of 128 for water ambient mobs.
                int despawn = 128;
                int noDespawn = 32;
                if (distanceSqr > despawn * despawn && removeWhenFarAway(distanceSqr)) {
                    discard();
                } else if (noActionTime > 600 && random.nextInt(800) == 0 && distanceSqr > noDespawn * noDespawn
                        && removeWhenFarAway(distanceSqr)) {
                    discard();
                } else if (distanceSqr < noDespawn * noDespawn) {
                    this.noActionTime = 0;
                }
            }
        }
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    public int getMaxSpawnClusterSize() {
        return 4;
    }

    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType reason) {
        return true;
    }

    public boolean checkSpawnObstruction(net.minecraft.world.level.LevelReader level) {
        // Always true here; the game's Mob fails when its box holds any liquid or overlaps another
        // blocking entity.
        return true;
    }

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData spawnGroupData) {
        RandomSource random = level.getRandom();
        AttributeModifier bonus = new AttributeModifier(
                net.minecraft.resources.ResourceLocation.withDefaultNamespace("random_spawn_bonus"),
                (random.nextDouble() - random.nextDouble()) * 0.11485, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        net.minecraft.world.entity.ai.attributes.AttributeInstance follow = getAttribute(Attributes.FOLLOW_RANGE);
        if (follow != null) {
            follow.removeModifier(bonus.id());
            follow.addPermanentModifier(bonus);
        }
        setLeftHanded(random.nextFloat() < 0.05F);
        return spawnGroupData;
    }

    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        if (slot.getType() == EquipmentSlot.Type.HAND) {
            handDropChances[slot.getIndex()] = chance;
        } else if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
            armorDropChances[slot.getIndex()] = chance;
        }
    }

    public float getEquipmentDropChance(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handDropChances[slot.getIndex()];
            case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()];
            default -> 0.0F;
        };
    }

    /** Each piece of equipment drops by its slot's drop chance when a player killed the mob; a chance above 1 drops it always. */
    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            net.minecraft.world.item.ItemStack stack = getItemBySlot(slot);
            float chance = getEquipmentDropChance(slot);
            boolean preserve = chance > 1.0F;
            // Drops are unchanged here; the game's Mob gives a damageable item a random durability
            // loss unless its chance is above 1.
            if (stack.isEmpty() || !(recentlyHit || preserve) || random.nextFloat() >= chance) continue;
            spawnAtLocation(stack);
            setItemSlot(slot, net.minecraft.world.item.ItemStack.EMPTY);
        }
    }

    protected int getBaseExperienceReward() {
        return xpReward;
    }

    // ---------------------------------------------------------------- restriction

    public boolean isWithinRestriction() {
        return isWithinRestriction(blockPosition());
    }

    public boolean isWithinRestriction(BlockPos pos) {
        return restrictRadius == -1.0F || restrictCenter.distSqr(pos) < (double) (restrictRadius * restrictRadius);
    }

    public void restrictTo(BlockPos pos, int radius) {
        this.restrictCenter = pos;
        this.restrictRadius = radius;
    }

    public BlockPos getRestrictCenter() {
        return restrictCenter;
    }

    public float getRestrictRadius() {
        return restrictRadius;
    }

    public void clearRestriction() {
        this.restrictRadius = -1.0F;
    }

    public boolean hasRestriction() {
        return restrictRadius != -1.0F;
    }

    // ---------------------------------------------------------------- leash

    public void setLeashedTo(Entity holder, boolean broadcast) {
        // Only stores the holder; the game's Mob also sends a leash link packet when broadcast is
        // true.
        this.leashHolder = holder;
    }

    @Nullable
    public Entity getLeashHolder() {
        return leashHolder;
    }

    public boolean isLeashed() {
        return leashHolder != null;
    }

    public void dropLeash(boolean broadcast, boolean dropItem) {
        // Only clears the holder; the game's Mob can also drop a lead item and tell clients.
        this.leashHolder = null;
    }

    // ---------------------------------------------------------------- sounds

    @Nullable
    protected SoundEvent getAmbientSound() {
        return null;
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        if (sound != null) {
            playSound(sound, getSoundVolume(), getVoicePitch());
        }
    }

    // ---------------------------------------------------------------- interaction

    public final InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) {
            return InteractionResult.PASS;
        }
        // Goes straight to mobInteract; the game's Mob first handles leads and special items such
        // as name tags and spawn eggs.
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---------------------------------------------------------------- ticking

    @Override
    public void baseTick() {
        if (!level().isClientSide() && !isRemoved()) {
            // Despawn is checked from the mob's own base tick here; in the game the server level
            // calls checkDespawn while ticking its entities.
            checkDespawn();
        }
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            this.ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (leashHolder != null && !leashHolder.isAlive()) {
            dropLeash(true, false);
        }
    }

    /** As the game's body rotation control: a moving mob's body faces its way, a standing one's turns toward where its head looks. */
    @Override
    protected void turnBody() {
        if (getX() != xo || getZ() != zo) {
            yBodyRot = getYRot();
        } else {
            yBodyRot = Mth.approachDegrees(yBodyRot, yHeadRot, getHeadRotSpeed());
        }
    }

    /** Runs the AI: sensing, target goals, goals, navigation, custom step, then the controls. */
    @Override
    protected void serverAiStep() {
        this.noActionTime++;
        sensing.tick();
        if (!isNoAi()) {
            // Both selectors evaluate every call here; the game's Mob does a full goal evaluation
            // only on alternate ticks and just ticks running goals in between.
            targetSelector.tick();
            goalSelector.tick();
            navigation.tick();
            customServerAiStep();
            moveControl.tick();
            lookControl.tick();
            jumpControl.tick();
        }
    }

    protected void customServerAiStep() {
    }

    // ---------------------------------------------------------------- saving

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Equipment, drop chances and the leash are not saved here, unlike the game's Mob.
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (isNoAi()) {
            tag.putBoolean("NoAI", true);
        }
        tag.putBoolean("LeftHanded", isLeftHanded());
        if (hasRestriction()) {
            tag.putInt("RestrictX", restrictCenter.getX());
            tag.putInt("RestrictY", restrictCenter.getY());
            tag.putInt("RestrictZ", restrictCenter.getZ());
            tag.putFloat("RestrictRadius", restrictRadius);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        setNoAi(tag.getBoolean("NoAI"));
        setLeftHanded(tag.getBoolean("LeftHanded"));
        if (tag.contains("RestrictRadius")) {
            restrictTo(new BlockPos(tag.getInt("RestrictX"), tag.getInt("RestrictY"), tag.getInt("RestrictZ")),
                    (int) tag.getFloat("RestrictRadius"));
        }
    }
}
