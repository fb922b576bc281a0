// Stand-in for Minecraft's ServerChunkCache: a server level's chunk generator, random state and chunk tickets (recorded; the chunks they load are generated).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    /** A region ticket as added: its type, centre, radius and key. */
    public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object key) {
    }

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final List<Ticket> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    /** Every chunk is present in the stand-in (nothing is generated), so this never answers null. */
    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunk(x, z);
    }

    @Nullable
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        return level.getChunk(x, z, status, require);
    }

    public boolean hasChunk(int x, int z) {
        return level.hasChunk(x, z);
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) {
        tickets.add(new Ticket(type, pos, distance, key));
        for (int x = -distance; x <= distance; x++) {
            for (int z = -distance; z <= distance; z++) level.generate(new ChunkPos(pos.x + x, pos.z + z));
        }
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) {
        tickets.remove(new Ticket(type, pos, distance, key));
    }

    /** The region tickets currently held. */
    public List<Ticket> getTickets() {
        return List.copyOf(tickets);
    }
}
