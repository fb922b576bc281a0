// Stand-in for Minecraft's StructureStart: a generated structure's pieces at a chunk; placing it post-processes the pieces a chunk box meets.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, List.of());

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;
    private BoundingBox cachedBoundingBox;

    /**
     * The references argument is ignored here; the game keeps it on the start as its reference
     * count.
     */
    public StructureStart(Structure structure, ChunkPos chunkPos, int references, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = new ArrayList<>(pieces);
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public BoundingBox getBoundingBox() {
        if (cachedBoundingBox == null) {
            cachedBoundingBox = BoundingBox.encapsulatingBoxes(pieces.stream().map(StructurePiece::getBoundingBox).toList())
                    .orElseThrow(() -> new IllegalStateException("Unable to calculate boundingbox without pieces"));
        }
        return cachedBoundingBox;
    }

    /** Runs postProcess of every piece whose box meets the chunk box. */
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                             RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos) {
        if (pieces.isEmpty()) return;
        // The pivot's Y here is the middle of the first box, where the game uses that box's minY;
        // the game also calls the structure's afterPlace after this loop, which this stub does
        // not.
        BlockPos pivot = pieces.get(0).getBoundingBox().getCenter();
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(chunkBox)) {
                piece.postProcess(level, structureManager, generator, random, chunkBox, chunkPos, pivot);
            }
        }
    }
}
