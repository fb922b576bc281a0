// Stand-in for Minecraft's LootTable: a loot table known by its registry key (drops are not rolled from tables here).
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
