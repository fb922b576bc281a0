package com.peldevex.world.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.peldevex.world.MurimWorldgen;
import com.peldevex.world.structure.site.SiteStructure;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * A placement filter that rejects a candidate position if it lies within the reach (plus a
 * margin) of any placed {@link SiteStructure}. The reach is taken from the site's own plan.
 *
 * <p>It only reads the structure starts of nearby chunks that are already present.</p>
 */
public final class AwayFromSitesFilter extends PlacementFilter {

    /**
     * The margin is limited to 0..48. At 48 the scan ring is (60 + 48) / 16 + 1 = 7 chunks, so
     * through this codec the cap of 8 in nearSite is never reached.
     */
    public static final MapCodec<AwayFromSitesFilter> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(0, 48).fieldOf("margin").forGetter(f -> f.margin)
    ).apply(i, AwayFromSitesFilter::new));

    private final int margin;

    public AwayFromSitesFilter(int margin) {
        this.margin = margin;
    }

    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos pos) {
        // A position is kept only when no site is near it.
        return !nearSite(context.getLevel(), pos.getX(), pos.getZ(), margin);
    }

    /** True if {@code (x, z)} lies within the reach (+{@code margin}) of any SiteStructure start nearby. */
    public static boolean nearSite(WorldGenLevel level, int x, int z, int margin) {
        // The shift rounds down for negative coordinates too, so x = -1 falls in chunk -1.
        int cx = x >> 4;
        int cz = z >> 4;
        // Scan enough chunks to cover a site reach of up to 60 blocks plus the margin, capped at 8.
        int ring = Math.min(8, (60 + margin) / 16 + 1);
        for (int dx = -ring; dx <= ring; dx++) {
            for (int dz = -ring; dz <= ring; dz++) {
                int ccx = cx + dx;
                int ccz = cz + dz;
                // The getChunk call below passes false, so it never loads a chunk. A chunk that is
                // not present is skipped, and any site starting there goes unseen.
                if (!level.hasChunk(ccx, ccz)) continue;
                ChunkAccess chunk = level.getChunk(ccx, ccz, ChunkStatus.STRUCTURE_STARTS, false);
                if (chunk == null) continue;
                for (Map.Entry<Structure, StructureStart> entry : chunk.getAllStarts().entrySet()) {
                    if (!(entry.getKey() instanceof SiteStructure) || !entry.getValue().isValid()) continue;
                    SiteStructure site = (SiteStructure) entry.getKey();
                    // Each site adds its own reach to the margin, so different sites keep
                    // different distances.
                    int reach = site.plan().site().reach() + margin;
                    ChunkPos start = entry.getValue().getChunkPos();
                    // This is a square test, not a circle, and it is centred on the middle block
                    // of the start chunk rather than on the structure's bounds.
                    if (Math.abs(x - start.getMiddleBlockX()) <= reach
                            && Math.abs(z - start.getMiddleBlockZ()) <= reach) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public PlacementModifierType<?> type() {
        return MurimWorldgen.AWAY_FROM_SITES.get();
    }
}
