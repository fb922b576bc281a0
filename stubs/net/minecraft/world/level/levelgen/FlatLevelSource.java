// Stand-in for Minecraft's FlatLevelSource: one biome and layers of blocks from the bottom of the level; read from a dimension file.
package net.minecraft.world.level.levelgen;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class FlatLevelSource extends ChunkGenerator {
    public static final MapCodec<FlatLevelSource> CODEC = Settings.CODEC.fieldOf("settings")
            .xmap(FlatLevelSource::new, FlatLevelSource::settings);

    /** The biome, the layers bottom up, and whether the biome's features and lakes are placed (the game's chunk steps). */
    public record Settings(Holder<Biome> biome, List<Layer> layers, boolean features, boolean lakes) {
        /**
         * A missing "biome" field fails to read here, unlike the game, which falls back to plains;
         * this stub also reads no structure overrides.
         */
        static final Codec<Settings> CODEC = RecordCodecBuilder.create(i -> i.group(
                RegistryFileCodec.create(Registries.BIOME, Biome.DIRECT_CODEC).fieldOf("biome").forGetter(Settings::biome),
                Layer.CODEC.listOf().fieldOf("layers").forGetter(Settings::layers),
                Codec.BOOL.optionalFieldOf("features", false).forGetter(Settings::features),
                Codec.BOOL.optionalFieldOf("lakes", false).forGetter(Settings::lakes)
        ).apply(i, Settings::new));
    }

    public record Layer(Block block, int height) {
        static final Codec<Layer> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(Layer::block),
                Codec.intRange(0, 4064).fieldOf("height").forGetter(Layer::height)
        ).apply(i, Layer::new));
    }

    private final Settings settings;

    public FlatLevelSource(Settings settings) {
        super(new MultiNoiseBiomeSource(new Climate.ParameterList<>(
                List.of(Pair.of(Climate.target(0, 0, 0, 0, 0, 0), settings.biome())))));
        this.settings = settings;
    }

    public Settings settings() {
        return settings;
    }

    @Override
    public int getSeaLevel() {
        return -63;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        List<BlockState> column = new ArrayList<>();
        for (Layer layer : settings.layers()) {
            for (int n = 0; n < layer.height(); n++) column.add(layer.block().defaultBlockState());
        }
        BlockState[] states = new BlockState[level.getHeight()];
        for (int y = 0; y < states.length; y++) {
            states[y] = y < column.size() ? column.get(y) : Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(level.getMinBuildHeight(), states);
    }
}
