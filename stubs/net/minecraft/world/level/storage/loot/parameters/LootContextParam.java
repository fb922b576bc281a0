// Stand-in for Minecraft's LootContextParam: a typed, named parameter of a loot roll.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public record LootContextParam<T>(ResourceLocation name) {
}
