// Stand-in for Minecraft's Tier: a tool material's durability, speed, damage bonus and enchantability.
package net.minecraft.world.item;

public interface Tier {
    int getUses();

    float getSpeed();

    float getAttackDamageBonus();

    int getEnchantmentValue();
}
