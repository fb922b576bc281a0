// Stand-in for Minecraft's ServerChunkCache: a server level's chunk generator, random state, chunk tickets (recorded; the chunks they load are generated) and each player's ticket loading the chunks around it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    /** How many chunks around its own a player loads: enough that a site the player stands in is whole. */
    private static final int VIEW_DISTANCE = 6;
    /** The chunk each player in the level stood in at the last tick. */
    private Map<ServerPlayer, ChunkPos> playerChunks = new HashMap<>();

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

    /** Every chunk is present in the stand-in (one no player or ticket loaded holds only what was set), so this never answers null. */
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

    /** Each player in the level, once it stands in another chunk, loads those within VIEW_DISTANCE of it (generated the first time). */
    public void tick() {
        Map<ServerPlayer, ChunkPos> now = new HashMap<>();
        for (ServerPlayer player : level.players()) {
            ChunkPos at = player.chunkPosition();
            now.put(player, at);
            if (!at.equals(playerChunks.get(player))) load(at, VIEW_DISTANCE);
        }
        playerChunks = now;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) {
        tickets.add(new Ticket(type, pos, distance, key));
        load(pos, distance);
    }

    /** Loads the chunks within distance of pos: each is generated the first time. */
    private void load(ChunkPos pos, int distance) {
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
