package com.peldevex.world.structure;

import com.mojang.logging.LogUtils;
import com.peldevex.mob.GoldenDragonSageEntity;
import com.peldevex.mob.MurimEntities;
import com.peldevex.world.MurimBiomes;
import com.peldevex.world.map.MurimBiomeSource;
import com.peldevex.world.structure.site.Canvas;
import com.peldevex.world.structure.site.SiteSpacing;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Where the Cloud Cliff Sanctuary stands and the Golden Dragon sage waits: a Cloud Sea Peaks
 * site found by a stepped biome search and built by a job that works within a time budget each
 * server tick ({@link Job}).
 */
public final class SanctuaryPlacement extends SavedData {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String NAME = "peldevex_sanctuary";

    /** Blocks from spawn the search reaches. */
    public static final int SEARCH_RADIUS = 4_000;

    /** The site is moved at least this far from spawn. */
    public static final int MIN_SPAWN_DISTANCE = 64;

    /** The sanctuary's structure key. */
    public static final ResourceKey<Structure> STRUCTURE = ResourceKey.create(
            Registries.STRUCTURE,
            ResourceLocation.fromNamespaceAndPath("peldevex", "cloud_cliff_sanctuary"));

    /** Murim biomes: the nearest one the search sees is its fallback site. */
    private static final TagKey<Biome> MURIM =
            TagKey.create(Registries.BIOME,
                    ResourceLocation.fromNamespaceAndPath("peldevex", "murim_biomes"));

    /**
     * Null until a build has been recorded. Save writes foot, top and the sage flag only while
     * this is set.
     */
    private @Nullable BlockPos centre;

    /** Where the road ends at the foot of the sanctuary. */
    private @Nullable BlockPos foot;
    /** The top height of the build. */
    private int top;
    /** Whether the sage has been placed in her shrine. */
    private boolean sagePlaced;

    public static final SavedData.Factory<SanctuaryPlacement> FACTORY = new SavedData.Factory<>(
            SanctuaryPlacement::new, SanctuaryPlacement::load);

    public static final int REACH = 48;

    public static SanctuaryPlacement get(ServerLevel overworld) {
        return overworld.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /** True if pos lies within {@code reach} blocks (horizontally) of the recorded sanctuary
     *  centre; false while none is recorded. */
    public static boolean near(ServerLevel overworld, BlockPos pos, double reach) {
        // Horizontal only, compared squared. Example with reach 96: dx 60, dz 70 gives 3600 + 4900
        // = 8500 ≤ 9216, so the result is true.
        @Nullable BlockPos centre = get(overworld).centre();
        if (centre == null) return false;
        double dx = pos.getX() - centre.getX(), dz = pos.getZ() - centre.getZ();
        return dx * dx + dz * dz <= reach * reach;
    }

    /** The recorded centre, or null until the sanctuary has been built. */
    public @Nullable BlockPos centre() {
        return centre;
    }

    /** The road's foot, or null until the sanctuary has been built. */
    public @Nullable BlockPos foot() {
        return foot;
    }

    /** The top height the sanctuary was built to (0 until built). */
    public int top() {
        return top;
    }

    /** Forgets the recorded build and the sage. */
    public void clear() {
        // With no centre, the next server start searches and builds again.
        this.centre = null;
        this.foot = null;
        this.top = 0;
        this.sagePlaced = false;
        setDirty();
    }

    /** Whether the sage has already been placed. */
    public boolean sagePlaced() {
        return sagePlaced;
    }

    /**
     * Places the sage at her seat unless she has been placed already. False when there is no
     * sanctuary, the sage was placed before, or the seat's entities are not loaded yet.
     */
    public static boolean placeSage(ServerLevel overworld) {
        SanctuaryPlacement data = get(overworld);
        if (data.centre == null) return false;
        if (data.sagePlaced) return false;
        BlockPos seat = SanctuaryBuilder.sageSeat(data.centre, data.top);
        // Returns false without setting the flag, so the tick handler tries again later while a
        // player stays near.
        if (!overworld.areEntitiesLoaded(ChunkPos.asLong(seat))) {
            return false;
        }
        // A sage already standing near the seat is kept rather than doubled.
        if (overworld.getEntitiesOfClass(GoldenDragonSageEntity.class,
                new AABB(seat).inflate(24.0)).isEmpty()) {
            Canvas.place(overworld, MurimEntities.GOLDEN_DRAGON_SAGE.get(), seat, 0.0F, sage -> {});
        }
        // Set even when an existing sage was kept, so the sage is placed at most once per record.
        data.sagePlaced = true;
        data.setDirty();
        LOGGER.info("The Golden Dragon in human form waits in the Cloud Cliff Sanctuary at {}", seat);
        return true;
    }

    /** Records a finished build and marks the data dirty for the save. */
    public void record(BlockPos centre, BlockPos foot, int top) {
        this.centre = centre;
        this.foot = foot;
        this.top = top;
        setDirty();
    }

    // ============ building: SiteSearch → SanctuaryBuilder, stepped against tick budgets

    /** The job this server is running, or null: cleared at start-up and stop, nulled when it
     *  finishes. */
    private static volatile @Nullable Job job;

    /** True while the sanctuary job is running. */
    public static boolean building() {
        return job != null;
    }

    /** Once per server start: a recorded centre means the sanctuary stands; otherwise a job is
     *  started to find a site and build it. */
    public static void onServerStarted(ServerStartedEvent event) {
        job = null;
        ServerLevel overworld = event.getServer().overworld();
        SanctuaryPlacement data = get(overworld);
        if (data.centre != null) return;
        // Only multi-noise or Murim biome sources are searched.
        BiomeSource source = overworld.getChunkSource().getGenerator().getBiomeSource();
        if (!(source instanceof MultiNoiseBiomeSource) && !(source instanceof MurimBiomeSource)) {
            return;
        }
        job = new Job(overworld, data);
    }

    /** Every 40 ticks places the sage once a player comes near a built sanctuary, then works the
     *  job one budget and records its longest tick. */
    public static void onServerTick(ServerTickEvent.Post event) {
        // Every 40 ticks, which is two seconds at 20 ticks a second.
        if (event.getServer().getTickCount() % 40 == 0) {
            ServerLevel overworld = event.getServer().overworld();
            SanctuaryPlacement data = get(overworld);
            // Skipped while a job runs; the job seats the sage itself when it finishes.
            if (data.centre != null && !data.sagePlaced && job == null) {
                if (overworld.players().stream().anyMatch(p -> near(overworld, p.blockPosition(), 96.0))) {
                    placeSage(overworld);
                }
            }
        }
        Job current = job;
        if (current == null || current.level.getServer() != event.getServer()) return;
        // Timed around the whole tick, including the tick that finishes the job.
        long start = System.nanoTime();
        if (!current.tick()) {
            job = null;
        }
        current.longestTick = Math.max(current.longestTick, System.nanoTime() - start);
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        job = null;
    }

    /**
     * Finds the site (a 32-block ring walk out from spawn), moves it clear of spawn, keeps the
     * chunks around it loaded, builds there and seats the sage.
     */
    static final class Job {
        static final long SEARCH_BUDGET_NANOS = 5_000_000L;
        static final long BUILD_BUDGET_NANOS = 10_000_000L;
        /** Chunk radius kept loaded around the site during the build. */
        static final int MARGIN_CHUNKS = 4;
        /** After this many ticks waiting for chunks the build starts regardless. */
        static final int LOAD_TIMEOUT_TICKS = 600;
        static final TicketType<ChunkPos> TICKET = TicketType.create(
                "peldevex:sanctuary", Comparator.comparingLong(ChunkPos::toLong));

        final ServerLevel level;
        final SanctuaryPlacement data;
        final SiteSearch search;
        final long started = System.nanoTime();
        /** Longest single tick of the job, in nanoseconds. */
        long longestTick;

        @Nullable BlockPos site;
        int loadTicks;
        @Nullable SanctuaryBuilder builder;
        int buildTicks;

        Job(ServerLevel level, SanctuaryPlacement data) {
            this.level = level;
            this.data = data;
            this.search = new SiteSearch(level, level.getSharedSpawnPos());
        }

        /** One budget's work. False once there is nothing left to do. */
        boolean tick() {
            if (site == null) {
                BlockPos found = search.run(SEARCH_BUDGET_NANOS);
                if (found == null) return true; // spend the rest next tick
                // When the search falls back to spawn itself, the site ends up 64 blocks due east
                // of spawn.
                site = awayFromSpawn(found, level.getSharedSpawnPos());
                // The chunks stay held until the build finishes; forceChunks(false) below lets
                // them go.
                forceChunks(true);
                return true;
            }
            if (builder == null) {
                if (!chunksReady() && ++loadTicks < LOAD_TIMEOUT_TICKS) return true;
                // Runs after chunks are ready or after the timeout; prepare loads any chunks still
                // missing itself.
                builder = prepare(level, site);
            }
            buildTicks++;
            if (builder.buildSome(BUILD_BUDGET_NANOS)) return true;
            forceChunks(false);
            BlockPos foot = builder.foot();
            // The centre is recorded 70 blocks below the build's top, at the site's x and z.
            // sageSeat is computed from this centre and top.
            data.record(new BlockPos(site.getX(), builder.top() - 70, site.getZ()), foot,
                    builder.top());
            // May return false if the seat's entities are not loaded yet. The tick handler then
            // seats the sage once a player comes within 96 blocks.
            placeSage(level);
            LOGGER.info("Cloud Cliff Sanctuary built at {} (top y {}), road foot {}: {} ms in all, {} build ticks, longest tick {} ms, {} biome samples",
                    data.centre, builder.top(), foot, (System.nanoTime() - started) / 1_000_000L, buildTicks,
                    longestTick / 1_000_000L, search.samples());
            return false;
        }

        /**
         * Add and remove pass the same type, centre, radius and value; a mismatch would leave the
         * chunks held.
         */
        private void forceChunks(boolean force) {
            ChunkPos centre = new ChunkPos(site);
            if (force) {
                level.getChunkSource().addRegionTicket(TICKET, centre, MARGIN_CHUNKS, centre);
            } else {
                level.getChunkSource().removeRegionTicket(TICKET, centre, MARGIN_CHUNKS, centre);
            }
        }

        // Ready once every chunk within the margin around the site is loaded.
        private boolean chunksReady() {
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

    /** Pushes a site closer than {@link #MIN_SPAWN_DISTANCE} to spawn out to that distance,
     *  along the line from spawn (due east if the two coincide). */
    static BlockPos awayFromSpawn(BlockPos site, BlockPos spawn) {
        // Example: spawn (0, 0), site (30, 40) gives d = 50. The site moves to (round 38.4, round
        // 51.2) = (38, 51), keeping its y.
        double dx = site.getX() - spawn.getX(), dz = site.getZ() - spawn.getZ();
        double d = Math.hypot(dx, dz);
        if (d >= MIN_SPAWN_DISTANCE) return site;
        // A site on spawn has no direction of its own, so it is pushed due east.
        if (d < 1) { dx = 1; dz = 0; d = 1; }
        return new BlockPos((int) Math.round(spawn.getX() + dx / d * MIN_SPAWN_DISTANCE),
                site.getY(), (int) Math.round(spawn.getZ() + dz / d * MIN_SPAWN_DISTANCE));
    }

    static SanctuaryBuilder prepare(ServerLevel level, BlockPos site) {
        // Load the area first, so the height reads below see generated terrain.
        int cx = site.getX() >> 4;
        int cz = site.getZ() >> 4;
        for (int x = cx - Job.MARGIN_CHUNKS; x <= cx + Job.MARGIN_CHUNKS; x++) {
            for (int z = cz - Job.MARGIN_CHUNKS; z <= cz + Job.MARGIN_CHUNKS; z++) {
                // Blocks until each chunk in the margin is loaded or generated, so the height
                // reads below see real terrain.
                level.getChunk(x, z);
            }
        }
        // The lowest ground on a 22-block ring around the site gives the build's ground height,
        // and its bearing is where the road starts.
        double roadStart = Math.PI / 2.0;
        int ground = Integer.MAX_VALUE;
        // Twenty-four bearings 15 degrees apart, each 22 blocks out; the strict < keeps the first
        // bearing on ties.
        for (int k = 0; k < 24; k++) {
            double a = k * Math.PI / 12.0; // 15 degrees apart
            int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) (site.getX() + Math.cos(a) * 22), (int) (site.getZ() + Math.sin(a) * 22));
            if (h < ground) {
                ground = h;
                roadStart = a;
            }
        }
        // Kept above sea level and low enough for the build to fit under the height limit.
        ground = Math.max(level.getSeaLevel() + 1,
                Math.min(ground, level.getMaxBuildHeight() - 70 - 40));
        return new SanctuaryBuilder(level, site.getX(), ground, site.getZ(),
                RandomSource.create(level.getSeed()), roadStart);
    }

    /**
     * The biome search, stepped: rings of the 32-block grid from spawn out, as many as fit in
     * the budget per call.
     *
     * A grid point qualifies when it is Cloud Sea Peaks, at least 30 of its 7×7 neighbourhood
     * is the biome, and the spot is not crowded by another site; the first ring with a
     * qualifying point gives the nearest of them. The nearest Murim biome seen on the way out
     * is kept as the fallback.
     */
    static final class SiteSearch {
        static final int STEP = 32;
        /**
         * 125 × 32 = 4000 blocks along the axes, matching SEARCH_RADIUS.
         */
        static final int RINGS = 125;

        private final BiomeSource source;
        private final Climate.Sampler sampler;
        private final BlockPos spawn;
        private final ServerLevel level;
        private final Map<Long, Holder<Biome>> cache = new HashMap<>();
        private int ring;
        private @Nullable BlockPos murim;
        private double murimDist = Double.MAX_VALUE;

        SiteSearch(ServerLevel level, BlockPos spawn) {
            this.level = level;
            this.source = level.getChunkSource().getGenerator().getBiomeSource();
            this.sampler = level.getChunkSource().randomState().sampler();
            this.spawn = spawn;
        }

        int samples() {
            return cache.size();
        }

        private Holder<Biome> biome(int i, int j) {
            // i fills the high 32 bits and j the low 32; the mask stops a negative j from
            // overwriting i.
            return cache.computeIfAbsent(((long) i << 32) ^ (j & 0xFFFFFFFFL),
                    k -> source.getNoiseBiome((spawn.getX() + i * STEP) >> 2, 20,
                            (spawn.getZ() + j * STEP) >> 2, sampler));
        }

        private BlockPos at(int i, int j) {
            return new BlockPos(spawn.getX() + i * STEP, 80, spawn.getZ() + j * STEP);
        }

        /** The site once a ring yields one; once all rings are walked, the nearest Murim biome
         *  seen, or spawn. {@code null} means spend more time next tick. */
        @Nullable BlockPos run(long budgetNanos) {
            long end = System.nanoTime() + budgetNanos;
            while (ring <= RINGS) {
                BlockPos best = null;
                double bestDist = Double.MAX_VALUE;
                for (int i = -ring; i <= ring; i++) {
                    for (int j = -ring; j <= ring; j++) {
                        if (Math.max(Math.abs(i), Math.abs(j)) != ring) continue;
                        Holder<Biome> here = biome(i, j);
                        double d = Math.hypot(i, j);
                        // Checked before the Cloud Sea Peaks test and across all rings. murimDist
                        // persists between calls, so the fallback is the nearest Murim point over
                        // the whole walk.
                        if (here.is(MURIM) && d < murimDist) {
                            murimDist = d;
                            murim = at(i, j);
                        }
                        if (!here.is(MurimBiomes.CLOUD_SEA_PEAKS)) continue;
                        int inside = 0;
                        for (int a = -3; a <= 3; a++) for (int b = -3; b <= 3; b++) {
                            if (biome(i + a, j + b).is(MurimBiomes.CLOUD_SEA_PEAKS)) inside++;
                        }
                        // At least 30 of the 49 points must be the biome, which is looser than the
                        // crab lair's 36.
                        if (inside < 30) continue;
                        BlockPos p = at(i, j);
                        if (SiteSpacing.crowded(level, p.getX(), p.getZ(), 48)) continue;
                        if (d < bestDist) {
                            bestDist = d;
                            best = at(i, j);
                        }
                    }
                }
                ring++;
                // The ring was advanced before returning, so a later call would resume with the
                // next ring. The budget is checked only between whole rings.
                if (best != null) return best;
                if (System.nanoTime() >= end) return null; // spend the rest next tick
            }
            // No Cloud Sea Peaks site in reach: settle for the nearest Murim biome seen.
            return murim != null ? murim : spawn;
        }
    }

    // ============ persistence ============

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Unlike the crab lair there is no empty-search flag, so every start without a centre runs
        // a new job.
        if (centre != null) {
            tag.put("centre", NbtUtils.writeBlockPos(centre));
            tag.put("foot", NbtUtils.writeBlockPos(foot));
            tag.putInt("top", top);
            tag.putBoolean("sage", sagePlaced);
        }
        return tag;
    }

    private static SanctuaryPlacement load(CompoundTag tag, HolderLookup.Provider registries) {
        SanctuaryPlacement data = new SanctuaryPlacement();
        NbtUtils.readBlockPos(tag, "centre").ifPresent(p -> data.centre = p);
        NbtUtils.readBlockPos(tag, "foot").ifPresent(p -> data.foot = p);
        // getInt reads a missing key as 0, which matches top before a build.
        data.top = tag.getInt("top");
        data.sagePlaced = tag.getBoolean("sage");
        return data;
    }
}
