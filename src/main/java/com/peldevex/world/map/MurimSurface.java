/*
 * Seeds MurimMap's shared layout from this world's seed when the server is about to start. It then
 * goes through every level stem, and for each noise-based generator whose biome source is a
 * MurimBiomeSource it sets the noise settings to TerraBlender's overworld surface rule category.
 * Other generators are skipped.
 */
package com.peldevex.world.map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import terrablender.api.SurfaceRuleManager;
import terrablender.worldgen.IExtendedNoiseGeneratorSettings;

/** On server start: seeds the map layout for this world, and gives every noise generator that
 *  uses {@link MurimBiomeSource} TerraBlender's overworld surface rules. */
public final class MurimSurface {
    private MurimSurface() {}

    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // This replaces the static layout, so every later region, bubble and elevation query
        // follows this seed, and the map view grid rebuilds because it is keyed by layout seed.
        MurimMap.configure(event.getServer().getWorldData().worldGenOptions().seed());
        for (LevelStem stem : event.getServer().registryAccess().registryOrThrow(Registries.LEVEL_STEM)) {
            if (!(stem.generator() instanceof NoiseBasedChunkGenerator noised)) continue;
            if (!(noised.getBiomeSource() instanceof MurimBiomeSource)) continue;
            NoiseGeneratorSettings settings = noised.generatorSettings().value();
            ((IExtendedNoiseGeneratorSettings) (Object) settings)
                    .setRuleCategory(SurfaceRuleManager.RuleCategory.OVERWORLD);
        }
    }
}
