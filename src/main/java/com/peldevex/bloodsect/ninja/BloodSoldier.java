/*
 * A heavier BloodNinja that keeps the parent's guard and combat behaviour. It narrows outfits to
 * three, uses attack 6 and wears a four-piece armour set that can drop. The set is put on in the
 * constructor, and default spawn equipment is suppressed so vanilla spawn gear does not replace
 * it.
 */
package com.peldevex.bloodsect.ninja;

import com.peldevex.item.MurimItems;

import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** The heavier Blood Sect unit. */
public final class BloodSoldier extends BloodNinja {

    public static final int SOLDIER_OUTFITS = 3;

    /**
     * Each armour piece drops on death with a 12% chance.
     */
    public static final float ARMOUR_DROP_CHANCE = 0.12F;

    public BloodSoldier(EntityType<? extends BloodSoldier> type, Level level) {
        super(type, level);
        this.xpReward = 12;
        // Runs after the parent constructor has given the blade, so a soldier holds the blade and
        // wears the full set.
        wearTheLacquer();
    }

    /**
     * getOutfit and setLook use this to wrap indices into 0..2. baseAttack is reapplied when a
     * save is loaded.
     */
    @Override protected int outfitCount() { return SOLDIER_OUTFITS; }
    @Override protected double baseAttack() { return 6.0D; }

    /** Dresses a soldier in the full Blood Lacquer set. */
    public void wearTheLacquer() {
        wear(EquipmentSlot.HEAD, new ItemStack(MurimItems.BLOOD_LACQUER_MASK.get()));
        wear(EquipmentSlot.CHEST, new ItemStack(MurimItems.BLOOD_LACQUER_CUIRASS.get()));
        wear(EquipmentSlot.LEGS, new ItemStack(MurimItems.BLOOD_LACQUER_TASSETS.get()));
        wear(EquipmentSlot.FEET, new ItemStack(MurimItems.BLOOD_LACQUER_GREAVES.get()));
    }

    private void wear(EquipmentSlot slot, ItemStack stack) {
        setItemSlot(slot, stack);
        setDropChance(slot, ARMOUR_DROP_CHANCE);
    }

    @Override public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, SpawnGroupData data) {
        // super rolls a ninja look first. setLook then replaces it, so a spawned soldier always
        // has armour look 0.
        SpawnGroupData out = super.finalizeSpawn(level, difficulty, reason, data);
        // Replace the look rolled by the ninja with a soldier outfit and the base armour look.
        setLook(random.nextInt(SOLDIER_OUTFITS), 0);
        return out;
    }

    // Keeps the lacquer set instead of random default gear.
    @Override protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {}

    /**
     * A separate builder from the parent's, with 40 health, follow range 24 and 0.30 knockback
     * resistance. Its attack of 6 matches baseAttack.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.30D);
    }
}
