// Stand-in for Minecraft's BiomeSources: registers the vanilla biome source kinds data names.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class BiomeSources {
    private BiomeSources() {}

    static {
        Registry.register(BuiltInRegistries.BIOME_SOURCE, "minecraft:multi_noise", MultiNoiseBiomeSource.CODEC);
    }
}
