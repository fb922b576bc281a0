/*
 * Defines the Bandit Chief monster: its attribute builder, its goals and its spawn-time gear. It
 * answers attackers other than Mountain Bandits and otherwise picks targets among living entities
 * that BanditRelations.prey accepts. finalizeSpawn fills every armour slot and the main hand,
 * lowers all drop chances and marks the chief persistent, so the gear set there stays with it.
 */
package com.peldevex.mob;

import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.item.MurimItems;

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
 * The Bandit Chief: a big raider with a great axe and the chief's armour. His cleaves and slams
 * come from his Epic Fight patch.
 */
public class BanditChiefEntity extends Monster {

    public BanditChiefEntity(EntityType<? extends BanditChiefEntity> type, Level level) {
        super(type, level);
        // Thirty experience on death, against eight for a Mountain Bandit and twelve for a Tiger.
        this.xpReward = 30;
    }

    public static AttributeSupplier.Builder createChiefAttributes() {
        // The stock monster attributes are set first and then overridden by these values;
        // humanoidAttributes receives the builder already carrying them.
        return EpicFightMobSupport.humanoidAttributes(Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 80.0)
            .add(Attributes.ARMOR, 8.0)
            .add(Attributes.ARMOR_TOUGHNESS, 2.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
            .add(Attributes.ATTACK_DAMAGE, 8.0)
            .add(Attributes.MOVEMENT_SPEED, 0.24)
            .add(Attributes.FOLLOW_RANGE, 32.0));
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Damage from a Mountain Bandit is ignored for retaliation, so a stray blow from its band
        // does not turn the chief on it; setAlertOthers also draws nearby mobs of the chief's own
        // class onto the attacker.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, MountainBanditEntity.class).setAlertOthers());
        // With a random interval of 10, a search starts on roughly one tick in ten; the target
        // must be in sight but need not be reachable, and BanditRelations::prey decides which
        // living entities qualify.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                BanditRelations::prey));
    }

    /** The great axe and the chief's armour; they drop rarely. */
    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        @Nullable SpawnGroupData spawnData) {
        // The base spawn setup runs first, so the gear set below replaces whatever it put in these
        // slots.
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(MurimItems.CHIEF_GREAT_AXE.get()));
        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(MurimItems.CHIEF_BROW_BAND.get()));
        this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(MurimItems.CHIEF_LAMELLAR_VEST.get()));
        this.setItemSlot(EquipmentSlot.LEGS, new ItemStack(MurimItems.CHIEF_TASSETS.get()));
        this.setItemSlot(EquipmentSlot.FEET, new ItemStack(MurimItems.CHIEF_FUR_BOOTS.get()));
        // Each slot gets a 15% drop chance, the empty off-hand included.
        for (EquipmentSlot slot : EquipmentSlot.values()) this.setDropChance(slot, 0.15F);
        // Without this the chief could despawn once players move far away, taking his gear with
        // him.
        this.setPersistenceRequired();
        return data;
    }
}
