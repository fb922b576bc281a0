package com.peldevex.world.structure;

import com.mojang.logging.LogUtils;
import com.peldevex.world.MurimBiomes;
import com.peldevex.world.map.MurimBiomeSource;
import com.peldevex.world.map.MurimMap;
import com.peldevex.world.structure.site.SiteSpacing;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Where the Crab King lairs: a Jiangnan Waterlands site found by a stepped biome search and
 * built there ({@link CrabLairBuilder}) by a job that works within a time budget each server
 * tick ({@link Job}).
 */
public final class CrabLairPlacement extends SavedData {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String NAME = "peldevex_crab_lair";

    /** No nearer than this to spawn, in blocks. */
    public static final int MIN_DISTANCE = 800;

    /** Blocks from the search origin the search reaches. */
    public static final int SEARCH_RADIUS = 6_000;

    public static final SavedData.Factory<CrabLairPlacement> FACTORY = new SavedData.Factory<>(
            CrabLairPlacement::new, CrabLairPlacement::load);

    /**
     * Null until a lair has been built and recorded; saved under "centre".
     */
    private @Nullable BlockPos centre;
    /** Set once a search found no site: no job is started again. */
    private boolean none;

    /**
     * Reads the saved record on first use, or starts an empty one when the save has none.
     */
    public static CrabLairPlacement get(ServerLevel overworld) {
        return overworld.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    public @Nullable BlockPos centre() {
        return centre;
    }

    public void record(BlockPos centre) {
        this.centre = centre;
        setDirty();
    }

    // ============ building ==========

    /** The job this server is running, or null: cleared at start-up and stop, nulled when it
     *  finishes. */
    private static volatile @Nullable Job job;

    /** True while the lair is still being built. */
    public static boolean building() {
        return job != null;
    }

    /** Starts a job when no lair has been recorded and no earlier search came up empty. */
    public static void onServerStarted(ServerStartedEvent event) {
        // Any job still held from an earlier server is dropped before this server decides whether
        // to start its own.
        job = null;
        ServerLevel overworld = event.getServer().overworld();
        CrabLairPlacement data = get(overworld);
        // A recorded lair or a recorded empty search means nothing is left to do on this start.
        if (data.centre != null || data.none) return;
        // Only multi-noise or Murim biome sources are searched.
        BiomeSource source = overworld.getChunkSource().getGenerator().getBiomeSource();
        if (!(source instanceof MultiNoiseBiomeSource) && !(source instanceof MurimBiomeSource)) {
            return;
        }
        job = new Job(overworld, data);
    }

    /** Works the job one budget a tick, waiting while the Sanctuary is still being built. */
    public static void onServerTick(ServerTickEvent.Post event) {
        Job current = job;
        // A job whose level belongs to another server is never worked.
        if (current == null || current.level.getServer() != event.getServer()) return;
        // Waits for the sanctuary job, so the two jobs never spend budget in the same tick.
        if (SanctuaryPlacement.building()) return;
        if (!current.tick()) {
            job = null;
        }
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        job = null;
    }

    /**
     * Finds the site (a 32-block ring walk out from the search origin), keeps the chunks around
     * it loaded, and builds there.
     */
    static final class Job {
        static final long SEARCH_BUDGET_NANOS = 4_000_000L;
        static final long BUILD_BUDGET_NANOS = 8_000_000L;
        static final int MARGIN_CHUNKS = 4;
        /** After this many ticks waiting for chunks the build starts regardless. */
        static final int LOAD_TIMEOUT_TICKS = 600;
        static final TicketType<ChunkPos> TICKET = TicketType.create(
                "peldevex:crab_lair", Comparator.comparingLong(ChunkPos::toLong));

        final ServerLevel level;
        final CrabLairPlacement data;
        final Search search;
        final long started = System.nanoTime();

        @Nullable BlockPos site;
        int loadTicks;
        @Nullable CrabLairBuilder builder;

        Job(ServerLevel level, CrabLairPlacement data) {
            this.level = level;
            this.data = data;
            this.search = new Search(level, origin(level), level.getSharedSpawnPos());
        }

        /** One budget's work. False once there is nothing left to do. */
        boolean tick() {
            if (site == null) {
                // A null result means the budget ran out. A result holding null means every ring
                // was walked and none qualified.
                Search.Result found = search.run(SEARCH_BUDGET_NANOS);
                if (found == null) return true; // spend the rest next tick
                if (found.site() == null) {
                    // Saved, so later starts skip the search altogether.
                    data.none = true;
                    data.setDirty();
                    LOGGER.info("No Jiangnan Waterlands within {} blocks of the search origin: this world has no Crab King's lair", SEARCH_RADIUS);
                    return false;
                }
                site = found.site();
                ChunkPos c = new ChunkPos(site);
                // The ticket keeps the chunks within MARGIN_CHUNKS of the site's chunk loaded. Its
                // removal must pass the same type, centre, radius and value, or the chunks stay
                // held.
                level.getChunkSource().addRegionTicket(TICKET, c, MARGIN_CHUNKS, c);
                return true;
            }
            if (builder == null) {
                // The counter only advances while chunks are missing. At 20 ticks a second, 600
                // ticks is 30 seconds.
                if (!chunksReady() && ++loadTicks < LOAD_TIMEOUT_TICKS) return true;
                // OCEAN_FLOOR_WG reads the floor beneath any water rather than the water's
                // surface.
                int surface = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, site.getX(), site.getZ());
                // The XOR keeps this from being the bare world seed that the sanctuary's random is
                // built from.
                builder = new CrabLairBuilder(level, site.getX(), surface, site.getZ(),
                        level.getSeed() ^ 0xC7ABL);
            }
            if (builder.buildSome(BUILD_BUDGET_NANOS)) return true;
            ChunkPos c = new ChunkPos(site);
            level.getChunkSource().removeRegionTicket(TICKET, c, MARGIN_CHUNKS, c);
            // Recorded only after the build is done. A server stopped mid-build leaves no record,
            // so the next start searches and builds again.
            data.record(builder.centre());
            LOGGER.info("Crab King's lair built at {}: {} ms in all, {} biome samples",
                    builder.centre(), (System.nanoTime() - started) / 1_000_000L, search.samples());
            return false;
        }

        // Ready once every chunk within the margin around the site is loaded.
        private boolean chunksReady() {
            // The shift floors, so negative blocks map to the right chunk: block -1 lies in chunk
            // -1.
            int cx = site.getX() >> 4;
            int cz = site.getZ() >> 4;
            for (int x = cx - MARGIN_CHUNKS; x <= cx + MARGIN_CHUNKS; x++) {
                for (int z = cz - MARGIN_CHUNKS; z <= cz + MARGIN_CHUNKS; z++) {
                    if (level.getChunkSource().getChunkNow(x, z) == null) return false;
                }
            }
            return true;
        }
    }

    /** Where the ring walk starts: spawn, unless the biome source is Murim's and spawn lies
     *  outside the eastern region. */
    static BlockPos origin(ServerLevel level) {
        BlockPos spawn = level.getSharedSpawnPos();
        if (!(level.getChunkSource().getGenerator().getBiomeSource() instanceof MurimBiomeSource)) {
            return spawn;
        }
        if (MurimMap.region(spawn.getX(), spawn.getZ()) == MurimMap.Region.EAST) {
            return spawn;
        }
        // Otherwise walk from spawn toward the eastern heart in 250-block steps.
        int[] heart = MurimMap.heart(MurimMap.Region.EAST, 0.55);
        double tx = heart[0], tz = heart[1];
        double dx = tx - spawn.getX(), dz = tz - spawn.getZ();
        double d = Math.hypot(dx, dz);
        // Example: spawn (0, 0) and heart (4000, 0), with the east starting near x 1500. The first
        // eastern sample is t = 1500, so the origin is (4500, 64, 0).
        for (double t = 0; t <= d; t += 250) {
            int x = (int) (spawn.getX() + dx / d * t);
            int z = (int) (spawn.getZ() + dz / d * t);
            if (MurimMap.region(x, z) == MurimMap.Region.EAST) {
                // 3000 blocks further along the same line, inside the region.
                return new BlockPos((int) (x + dx / d * 3000), 64, (int) (z + dz / d * 3000));
            }
        }
        // No sampled point on the line lies in the east, so the search starts at the heart itself.
        return new BlockPos((int) tx, 64, (int) tz);
    }

    /**
     * The biome search, stepped: rings of the 32-block grid from the origin out, as many as
     * fit in the budget per call.
     *
     * A grid point qualifies when it is Jiangnan Waterlands, at least {@link #MIN_DISTANCE}
     * from spawn, at least 36 of its 7×7 neighbourhood is the biome, and the spot is not
     * crowded by another site. The first ring with a qualifying point gives the nearest of them.
     */
    static final class Search {
        static final int STEP = 32;
        /**
         * 6000 / 32 = 187 rings. The last ring is at 5984 blocks along the axes and farther at its
         * corners.
         */
        static final int RINGS = SEARCH_RADIUS / STEP;

        record Result(@Nullable BlockPos site) {}

        private final BiomeSource source;
        private final Climate.Sampler sampler;
        private final BlockPos spawn;
        private final BlockPos origin;
        private final ServerLevel level;
        private final Map<Long, Holder<Biome>> cache = new HashMap<>();
        private int ring;

        Search(ServerLevel level, BlockPos origin, BlockPos spawn) {
            this.level = level;
            this.origin = origin;
            this.source = level.getChunkSource().getGenerator().getBiomeSource();
            this.sampler = level.getChunkSource().randomState().sampler();
            this.spawn = spawn;
        }

        int samples() {
            return cache.size();
        }

        private boolean jiangnan(int i, int j) {
            // i fills the high 32 bits and j the low 32. The mask stops a negative j from
            // sign-extending over i, so every (i, j) gets its own key.
            return cache.computeIfAbsent(((long) i << 32) ^ (j & 0xFFFFFFFFL),
                    k -> source.getNoiseBiome((origin.getX() + i * STEP) >> 2, 16,
                            (origin.getZ() + j * STEP) >> 2, sampler))
                    .is(MurimBiomes.JIANGNAN_WATERLANDS);
        }

        /** Walks rings under a budget; a result once a ring yields a site, or once there is
         *  nothing left to find. {@code null} means spend more time next tick. */
        @Nullable Result run(long budgetNanos) {
            long end = System.nanoTime() + budgetNanos;
            while (ring <= RINGS) {
                BlockPos best = null;
                double bestDist = Double.MAX_VALUE;
                for (int i = -ring; i <= ring; i++) {
                    for (int j = -ring; j <= ring; j++) {
                        // Only the border of the square ring is visited. Ring 0 is the origin
                        // alone.
                        if (Math.max(Math.abs(i), Math.abs(j)) != ring) continue;
                        int x = origin.getX() + i * STEP, z = origin.getZ() + j * STEP;
                        // Tested before any biome is sampled, so points near spawn cost no
                        // samples.
                        if (Math.hypot(x - spawn.getX(), z - spawn.getZ()) < MIN_DISTANCE) continue;
                        if (!jiangnan(i, j)) continue;
                        int in = 0;
                        // The 7×7 block includes the point itself and spans ±96 blocks.
                        // Neighbourhoods overlap, and the cache samples each grid point only once.
                        for (int a = -3; a <= 3; a++) for (int b = -3; b <= 3; b++) {
                            if (jiangnan(i + a, j + b)) in++;
                        }
                        // At least 36 of the 7×7 neighbourhood must be the biome.
                        if (in < 36) continue;
                        if (SiteSpacing.crowded(level, x, z, 48)) continue;
                        // Straight-line grid distance picks the nearest point within the ring,
                        // since a square ring's corners lie farther out than its edge midpoints.
                        double d = Math.hypot(i, j);
                        if (d < bestDist) {
                            bestDist = d;
                            best = new BlockPos(x, 64, z);
                        }
                    }
                }
                // The ring is advanced before any return, so the next call resumes with the next
                // ring. The budget is checked only between whole rings, so one call can run past
                // it by up to one ring.
                ring++;
                if (best != null) return new Result(best);
                if (System.nanoTime() >= end) return null;
            }
            return new Result(null);
        }
    }

    // ============ persistence ==========

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Keys are written only when set; load reads a missing key as no centre and as false.
        if (centre != null) tag.put("centre", NbtUtils.writeBlockPos(centre));
        if (none) tag.putBoolean("none", true);
        return tag;
    }

    private static CrabLairPlacement load(CompoundTag tag, HolderLookup.Provider registries) {
        CrabLairPlacement data = new CrabLairPlacement();
        NbtUtils.readBlockPos(tag, "centre").ifPresent(p -> data.centre = p);
        data.none = tag.getBoolean("none");
        return data;
    }
}
