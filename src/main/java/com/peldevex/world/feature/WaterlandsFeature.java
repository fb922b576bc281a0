/*
 * Raises land out of the flooded water of one chunk, working column by column over all 256
 * columns. place snaps the origin to its chunk, makes sure the four shared noise fields exist for
 * the world seed, then tests each water column against lake, canal and elevation noise. Columns
 * that pass become dirt with grass on top; other shallow columns get mud, and deep or lake columns
 * are left alone. The result is true only if at least one column changed.
 */
package com.peldevex.world.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Drains parts of a flooded biome. Within the chunk, water columns of the
 * configured biome that lie outside lakes and canals are filled with dirt and
 * topped with grass one block above the water; other shallow non-lake columns
 * get a raised mud bed. Seeded noise drives the choice so the pattern runs on
 * across chunk borders.
 */
public class WaterlandsFeature extends Feature<WaterlandsFeature.Config> {
    public WaterlandsFeature() { super(Config.CODEC); }

    public record Config(ResourceKey<Biome> biome, float land) implements FeatureConfiguration {
        /**
         * A larger land lowers the drying threshold of -land, so more columns dry; with land 0.3 a
         * column dries once its elevation noise exceeds -0.3.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceKey.codec(Registries.BIOME).fieldOf("biome").forGetter(Config::biome),
                Codec.floatRange(-1f, 1f).fieldOf("land").forGetter(Config::land)
        ).apply(i, Config::new));
    }

    // Noise is shared per world seed, so the pattern lines up across chunks.
    private static long cachedSeed;
    private static SimplexNoise fields;
    private static SimplexNoise detail;
    private static SimplexNoise canals;
    private static SimplexNoise lakes;

    /**
     * Synchronized so two generating threads cannot rebuild the fields at the same time, and the
     * null check forces a build on the first call.
     */
    private static synchronized void noises(long seed) {
        if (fields != null && cachedSeed == seed) return;
        cachedSeed = seed;
        // Each field XORs the seed with its own constant, so the four fields differ while staying
        // fixed for a given seed.
        fields = new SimplexNoise(new WorldgenRandom(new LegacyRandomSource(seed ^ 0x51a7e5L)));
        detail = new SimplexNoise(new WorldgenRandom(new LegacyRandomSource(seed ^ 0x2b1d0cL)));
        canals = new SimplexNoise(new WorldgenRandom(new LegacyRandomSource(seed ^ 0x7c3a11L)));
        lakes = new SimplexNoise(new WorldgenRandom(new LegacyRandomSource(seed ^ 0x19f0a3L)));
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        Config c = context.config();
        noises(level.getSeed());

        // Clearing the low four bits gives the chunk's corner: 37 becomes 32 and -5 becomes -16.
        int originX = context.origin().getX() & ~15;
        int originZ = context.origin().getZ() & ~15;
        // sea is the top water layer, one block below sea level.
        int sea = level.getSeaLevel() - 1;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean dried = false;
        for (int x = originX; x < originX + 16; x++) {
            for (int z = originZ; z < originZ + 16; z++) {
                int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1;
                if (floor >= sea) continue;
                if (!level.getBlockState(pos.set(x, sea, z)).is(Blocks.WATER)) continue;
                if (!level.getBiome(pos.set(x, sea, z)).is(c.biome())) continue;

                int depth = sea - floor;
                // The divisors set the scale of each pattern; any column more than 12 deep counts
                // as lake.
                boolean lake = lakes.getValue(x / 160.0, z / 160.0) < -0.62 || depth > 12;
                double elevated = fields.getValue(x / 46.0, z / 46.0) * 0.7 + detail.getValue(x / 13.0, z / 13.0) * 0.3;
                // Canals are the thin bands where the canal noise is close to zero.
                boolean canal = Math.abs(canals.getValue(x / 75.0, z / 75.0)) < 0.045;
                boolean dry = !lake && !canal && elevated > -c.land();

                if (dry) {
                    for (int y = floor + 1; y < sea + 1; y++) {
                        level.setBlock(pos.set(x, y, z), Blocks.DIRT.defaultBlockState(), 2);
                    }
                    level.setBlock(pos.set(x, sea + 1, z), Blocks.GRASS_BLOCK.defaultBlockState(), 2);
                    dried = true;
                } else if (!lake && depth > 2) {
                    // The bed sits 2 below sea, or 3 when elevation is more than 0.25 under the
                    // threshold; with land 0.3 and elevation -0.6, bed = sea - 3.
                    int bed = sea - (elevated < -c.land() - 0.25 ? 3 : 2);
                    for (int y = floor + 1; y <= bed; y++) {
                        level.setBlock(pos.set(x, y, z), Blocks.MUD.defaultBlockState(), 2);
                    }
                    dried = true;
                }
            }
        }
        return dried;
    }
}
