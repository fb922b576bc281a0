// Stand-in for Minecraft's ChunkAccess: a chunk's position, structure starts, block entities and post-processing marks as plain state.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class ChunkAccess extends AttachmentHolder {
    protected final ChunkPos chunkPos;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<BlockPos> postProcessing = new HashSet<>();

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return Collections.unmodifiableMap(starts);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
    }

    /** The block entities in this chunk, by position (kept by the level that owns the chunk). */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public void markPosForPostprocessing(BlockPos pos) {
        postProcessing.add(pos.immutable());
    }

    public Set<BlockPos> getPostProcessing() {
        return Collections.unmodifiableSet(postProcessing);
    }
}
