/*
 * Defines the Mountain Bandit: attributes, goals, a dao given at spawn and an outfit index that is
 * synced to clients and saved with the entity. The index sits in a synced data slot so clients can
 * choose the texture from OUTFITS; getVariant and setVariant both wrap it into the array's range.
 * finalizeSpawn rolls only the first three outfits, so the fourth reaches a bandit only through
 * setVariant called from other code. Targeting follows the same BanditRelations.prey rule as the
 * chief.
 */
package com.peldevex.mob;

import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.item.MurimItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

/**
 * The Mountain Bandit: a dao-wielding raider in one of several outfits. Its sword cuts come from
 * its Epic Fight patch; it preys on what {@link BanditRelations#prey} allows.
 */
public class MountainBanditEntity extends Monster {
    /** Outfit names, the texture names; index 3 is the desert dune raider, set by the beacon post. */
    public static final String[] OUTFITS = {"brown", "grey", "red", "dune_raider"};
    /** Outfits a bandit may roll at spawn; the dune raider is only given. */
    private static final int ROLLED_OUTFITS = 3;

    /**
     * Starts at 0 from defineSynchedData, so a bandit reads as brown until finalizeSpawn or a load
     * sets it.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.defineId(MountainBanditEntity.class, EntityDataSerializers.INT);

    public MountainBanditEntity(EntityType<? extends MountainBanditEntity> type, Level level) {
        super(type, level);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createBanditAttributes() {
        return EpicFightMobSupport.humanoidAttributes(Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 24.0)
            .add(Attributes.ARMOR, 2.0)
            .add(Attributes.ATTACK_DAMAGE, 4.0)
            .add(Attributes.MOVEMENT_SPEED, 0.26)
            .add(Attributes.FOLLOW_RANGE, 28.0));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The slot must be defined here with its default before getVariant or setVariant touch it.
        builder.define(VARIANT, 0);
    }

    public int getVariant() {
        // floorMod turns any stored int into a valid OUTFITS index: 5 gives 1 (grey) and -1 gives
        // 3 (dune_raider).
        return Math.floorMod(this.entityData.get(VARIANT), OUTFITS.length);
    }

    public void setVariant(int variant) {
        // Wrapping on write too means a loaded value of 6 is kept as 2 (red) rather than as an
        // out-of-range index.
        this.entityData.set(VARIANT, Math.floorMod(variant, OUTFITS.length));
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Damage from other bandits or from a chief is ignored here, so friendly blows do not
        // start infighting.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, MountainBanditEntity.class, BanditChiefEntity.class));
        // Same search as the chief's: about one try in ten ticks, sight required, reach not, prey
        // filtered by BanditRelations.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                BanditRelations::prey));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        @Nullable SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // nextInt(3) yields 0, 1 or 2, so spawns are brown, grey or red with equal chance.
        setVariant(this.random.nextInt(ROLLED_OUTFITS));
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(MurimItems.BANDIT_DAO.get()));
        return data;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Stores the wrapped index, so a saved value is always 0 to 3.
        tag.putInt("Variant", getVariant());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getInt returns 0 for a missing key, so a bandit saved without "Variant" loads as brown.
        setVariant(tag.getInt("Variant"));
    }
}
