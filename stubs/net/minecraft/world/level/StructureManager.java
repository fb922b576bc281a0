// Stand-in for Minecraft's StructureManager: finds the structure starts recorded in a level's chunks within a structure's reach of a chunk.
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
    /** How many chunks from its start's chunk a structure's pieces may reach, so how far a chunk's starts are looked for. */
    public static final int REACH = 8;

    private final Level level;

    public StructureManager(Level level) {
        this.level = level;
    }

    /** Valid starts (recorded in the chunks within REACH) whose bounds reach into the chunk's columns. */
    public List<StructureStart> startsForStructure(ChunkPos chunk, Predicate<Structure> filter) {
        List<StructureStart> out = new ArrayList<>();
        for (int x = chunk.x - REACH; x <= chunk.x + REACH; x++) {
            for (int z = chunk.z - REACH; z <= chunk.z + REACH; z++) {
                ChunkAccess c = level.touchedChunk(x, z);
                if (c == null) continue;
                for (StructureStart start : c.getAllStarts().values()) {
                    if (!start.isValid() || !filter.test(start.getStructure())) continue;
                    if (start.getBoundingBox().intersects(chunk.getMinBlockX(), chunk.getMinBlockZ(),
                            chunk.getMaxBlockX(), chunk.getMaxBlockZ())) {
                        out.add(start);
                    }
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
