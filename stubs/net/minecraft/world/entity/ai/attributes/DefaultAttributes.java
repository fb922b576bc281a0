// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        SUPPLIERS.put(EntityType.VILLAGER, Villager.createAttributes().build());
        SUPPLIERS.put(EntityType.WANDERING_TRADER, Mob.createMobAttributes().build());
        // Minecraft's zombie also sets follow range 35, attack damage 3 and armor 2.
        SUPPLIERS.put(EntityType.ZOMBIE, Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.23).build());
        SUPPLIERS.put(EntityType.HORSE, AbstractHorse.createBaseHorseAttributes().build());
        SUPPLIERS.put(EntityType.DONKEY, AbstractHorse.createBaseHorseAttributes().build());
        SUPPLIERS.put(EntityType.MULE, AbstractHorse.createBaseHorseAttributes().build());
        SUPPLIERS.put(EntityType.TRADER_LLAMA, AbstractHorse.createBaseHorseAttributes().build());
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        // An unlisted type gets fresh living attributes here, whereas Minecraft returns null.
        return supplier != null ? supplier : LivingEntity.createLivingAttributes().build();
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }

    /** Stores the supplier of a type; the attribute creation event puts the mod's types here. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
