package com.peldevex.world.map;

import com.peldevex.world.MurimBiomes;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Picks the overworld spawn: a dry column in the centre region with a murim biome, no higher
 * than HIGHEST. Measured fresh from the generator every time.
 */
public final class MurimSpawn {
    /** Half-width of the square searched around the origin: 0.6 of the centre's radius. */
    public static final int REACH = (int) (MurimMap.RADIUS * MurimMap.CENTER_SHARE * 0.6);
    /** The highest spawn height allowed. */
    public static final int HIGHEST = 140;
    private static final int TRIES = 200;

    private MurimSpawn() {}

    public static void onCreateSpawnPosition(LevelEvent.CreateSpawnPosition event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD) return;
        BlockPos spawn = find(level);
        // Nothing found: keep vanilla's spawn.
        if (spawn == null) return;
        level.setDefaultSpawnPos(spawn, 0F);
        // Cancelled so the event's own spawn placement does not run over this one.
        event.setCanceled(true);
    }

    /**
     * Tries seeded random columns around the origin, using the generator's own heights. Null
     * if none fits or the biome source is not ours.
     */
    public static BlockPos find(ServerLevel level) {
        ChunkGenerator source = level.getChunkSource().getGenerator();
        // With any other biome source the search is skipped.
        if (!(source.getBiomeSource() instanceof MurimBiomeSource biomes)) return null;
        // Seeded from the world seed, so one world always finds the same spawn.
        Random random = new Random(level.getSeed() ^ 0x53504157_50L);
        RandomState randomState = level.getChunkSource().randomState();
        for (int i = 0; i < TRIES; i++) {
            // REACH works out to 6 055, so columns run from -6 055 to 6 054.
            int x = random.nextInt(2 * REACH) - REACH;
            int z = random.nextInt(2 * REACH) - REACH;
            int y = source.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
            // The ocean-floor heightmap ignores fluids and the world-surface one does not. The two
            // agree only where no water lies above the ground.
            boolean dry = source.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, randomState) == y;
            // dry, above the sea, not too high, and in the centre
            if (dry && y > level.getSeaLevel() + 1 && y <= HIGHEST
                    && MurimMap.region(x, z) == MurimMap.Region.CENTER) {
                // The biome is checked last, at the column's own height, through the same source
                // and sampler that generation uses.
                Holder<Biome> biome = biomes.getNoiseBiome(QuartPos.fromBlock(x),
                        QuartPos.fromBlock(y), QuartPos.fromBlock(z), randomState.sampler());
                if (biome.is(MurimBiomes.MURIM_TAG)) return new BlockPos(x, y, z);
            }
        }
        // After TRIES misses the caller keeps the vanilla spawn.
        return null;
    }
}
