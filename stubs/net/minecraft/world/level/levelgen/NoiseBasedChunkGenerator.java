// Stand-in for Minecraft's NoiseBasedChunkGenerator: base columns from the settings' final density (solid where positive, fluid below sea level); read from a dimension file.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class NoiseBasedChunkGenerator extends ChunkGenerator {
    /** The biome source, and the noise settings by id (the stand-in keeps its own flat settings under the vanilla id). */
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
            RegistryFileCodec.create(Registries.NOISE_SETTINGS, Codec.<NoiseGeneratorSettings>unit(null).flatXmap(
                    s -> DataResult.error(() -> "Noise settings are read by id"), DataResult::success))
                    .fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings)
    ).apply(i, NoiseBasedChunkGenerator::new));

    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return settings;
    }

    @Override
    public int getSeaLevel() {
        return settings.value().seaLevel();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        NoiseGeneratorSettings s = settings.value();
        int minY = Math.max(level.getMinBuildHeight(), s.minY());
        int maxY = Math.min(level.getMaxBuildHeight(), s.minY() + s.height());
        BlockState[] column = new BlockState[Math.max(0, maxY - minY)];
        DensityFunction density = randomState.router().finalDensity();
        for (int y = minY; y < maxY; y++) {
            // Density is computed at every block here, while the game samples it on noise cells
            // and interpolates between them.
            double d = density.compute(new DensityFunction.SinglePointContext(x, y, z));
            // Below sea level every non-solid block becomes the default fluid here, while the game
            // asks its aquifer, so caves below sea level may stay air there.
            column[y - minY] = d > 0 ? s.defaultBlock() : y < s.seaLevel() ? s.defaultFluid() : Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(minY, column);
    }
}
