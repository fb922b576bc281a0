// Stand-in for Minecraft's StructureManager: finds the structure starts recorded in a level's chunks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final Level level;

    public StructureManager(Level level) {
        this.level = level;
    }

    /** Valid starts (recorded in any chunk of the level) whose bounds reach into the chunk's columns. */
    public List<StructureStart> startsForStructure(ChunkPos chunk, Predicate<Structure> filter) {
        List<StructureStart> out = new ArrayList<>();
        for (ChunkAccess c : level.loadedChunks()) {
            for (StructureStart start : c.getAllStarts().values()) {
                if (!start.isValid() || !filter.test(start.getStructure())) continue;
                if (start.getBoundingBox().intersects(chunk.getMinBlockX(), chunk.getMinBlockZ(),
                        chunk.getMaxBlockX(), chunk.getMaxBlockZ())) {
                    out.add(start);
                }
            }
        }
        return out;
    }

    /** The first matching start with a piece containing the position, or INVALID_START. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Holder<Structure>> filter) {
        for (StructureStart start : startsForStructure(new ChunkPos(pos), s -> filter.test(holder(s)))) {
            for (StructurePiece piece : start.getPieces()) {
                if (piece.getBoundingBox().isInside(pos)) return start;
            }
        }
        return StructureStart.INVALID_START;
    }

    private Holder<Structure> holder(Structure structure) {
        return level.registryAccess().registryOrThrow(Registries.STRUCTURE).wrapAsHolder(structure);
    }
}
