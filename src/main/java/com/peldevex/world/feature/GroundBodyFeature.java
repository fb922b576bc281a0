/*
 * Repaints the underground of the configured biome, one chunk per call. It finds the 16x16 chunk
 * that holds the origin and takes each column's top block from the ocean-floor heightmap. It skips
 * any column whose surface block is not in the biome. Below that block, it replaces stone and dirt
 * with the body block, or with the band block on rows spaced by world height.
 */
package com.peldevex.world.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Fills the ground UNDER a biome's surface: for every column of the origin's chunk whose
 * surface lies in the configured biome, it repaints the stone and dirt down to
 * {@code depth} blocks below the surface as the {@code body} block, with a line of the
 * {@code band} block every {@code bandSpacing} blocks of height.
 */
public class GroundBodyFeature extends Feature<GroundBodyFeature.Config> {

    public GroundBodyFeature() {
        super(Config.CODEC);
    }

    public record Config(ResourceKey<Biome> biome, BlockState body, BlockState band, int depth,
                         int bandSpacing) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceKey.codec(Registries.BIOME).fieldOf("biome").forGetter(Config::biome),
                BlockState.CODEC.fieldOf("body").forGetter(Config::body),
                BlockState.CODEC.fieldOf("band").forGetter(Config::band),
                Codec.intRange(1, 128).fieldOf("depth").forGetter(Config::depth),
                Codec.intRange(0, 64).fieldOf("band_spacing").forGetter(Config::bandSpacing)
        ).apply(i, Config::new));
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        Config c = context.config();
        // Clearing the low four bits rounds down to the chunk's corner block, also for negatives:
        // x = 37 gives 32 and x = -5 gives -16.
        int cx = context.origin().getX() & ~15, cz = context.origin().getZ() & ~15;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean placed = false;
        for (int x = cx; x < cx + 16; x++) {
            for (int z = cz; z < cz + 16; z++) {
                // The heightmap gives the first y above the topmost counted block, so subtracting
                // 1 lands on that block, and the biome is sampled there.
                int surface = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1;
                if (!level.getBiome(pos.set(x, surface, z)).is(c.biome())) continue;
                // Starts one below the surface, so the surface block itself is kept; with depth 4
                // and surface 70 it visits y 69, 68, 67, and depth 1 visits nothing. The strict
                // bound keeps the lowest build layer untouched.
                for (int y = surface - 1; y > surface - c.depth() && y > level.getMinBuildHeight(); --y) {
                    BlockState at = level.getBlockState(pos.set(x, y, z));
                    if (!at.is(BlockTags.BASE_STONE_OVERWORLD) && !at.is(BlockTags.DIRT)) continue;
                    // floorMod keeps bands on fixed world rows even below zero: spacing 4 bands y
                    // = -8, 0 and 4. Spacing 0 turns bands off and avoids a division by zero.
                    boolean band = c.bandSpacing() > 0 && Math.floorMod(y, c.bandSpacing()) == 0;
                    level.setBlock(pos, band ? c.band() : c.body(), Block.UPDATE_CLIENTS);
                    placed = true;
                }
            }
        }
        // True only if at least one block was repainted.
        return placed;
    }
}
