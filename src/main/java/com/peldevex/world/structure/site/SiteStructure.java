package com.peldevex.world.structure.site;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.peldevex.world.MurimWorldgen;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * A Murim site as a structure: decides whether the site can stand at a
 * chunk's centre, turns it to face its lowest side, lets the plan pick the
 * level of every part and lays out one {@link SitePiece} per part.
 */
public final class SiteStructure extends Structure {
    public static final MapCodec<SiteStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    settingsCodec(instance),
                    SitePlan.CODEC.fieldOf("plan").forGetter(SiteStructure::plan))
            .apply(instance, SiteStructure::new));

    private final SitePlan plan;

    public SiteStructure(StructureSettings settings, SitePlan plan) {
        super(settings);
        this.plan = plan;
    }

    public SitePlan plan() {
        return plan;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        Site site = plan.site();
        // The plan's own rule for where it may stand.
        if (!site.allowedAt(x, z)) {
            count("place");
            return Optional.empty();
        }
        // Too close to another Murim site.
        if (SiteSpacing.crowded(context.registryAccess(), context.seed(), context.biomeSource(),
                context.randomState().sampler(), context.chunkGenerator().getSeaLevel(),
                chunk, site.reach(), SiteSpacing.setOf(context.registryAccess(), this))) {
            count("crowded");
            return Optional.empty();
        }
        // The centre and the four corners at the site's reach must lie in a
        // valid biome at sea level.
        int sea = context.chunkGenerator().getSeaLevel();
        int r0 = site.reach();
        // These loops need a reach above zero, because they step by it. Skipping pairs where |dx|
        // differs from |dz| leaves the centre and the four diagonal corners.
        for (int dx = -r0; dx <= r0; dx += r0) {
            for (int dz = -r0; dz <= r0; dz += r0) {
                if (Math.abs(dx) != Math.abs(dz)) continue;
                Holder<Biome> biome = context.biomeSource().getNoiseBiome(
                        QuartPos.fromBlock(x + dx), QuartPos.fromBlock(sea), QuartPos.fromBlock(z + dz),
                        context.randomState().sampler());
                if (!context.validBiome().test(biome)) {
                    count("biome");
                    return Optional.empty();
                }
            }
        }
        Terrain terrain = new Terrain(context);
        // Ground height one probe distance out on each side.
        int d = site.probe();
        // The four ground samples are taken before the plan sees the terrain, because the rotation
        // has to be known before the probe can be turned.
        int south = terrain.ground(x, z + d);
        int west = terrain.ground(x - d, z);
        int north = terrain.ground(x, z - d);
        int east = terrain.ground(x + d, z);
        // The site turns to face its lowest side.
        int low = Math.min(Math.min(south, west), Math.min(north, east));
        // Ties go to south first, then west, then north, then east. For example, south 70, west
        // 64, north 64, east 66 turns the site clockwise 90.
        Rotation rotation = low == south ? Rotation.NONE
                : low == west ? Rotation.CLOCKWISE_90
                : low == north ? Rotation.CLOCKWISE_180 : Rotation.COUNTERCLOCKWISE_90;
        // The plan picks the level of every part, or refuses the ground.
        int[] levels = site.levels(terrain.probe(x, z, rotation));
        if (levels == null) {
            count("terrain");
            return Optional.empty();
        }
        // Every point of the reach grid must lie in a valid biome at the site's base level.
        int r = site.reach();
        // Here all nine points of the grid are tested, edge midpoints included, at the height of
        // level slot 0 rather than at sea level.
        for (int dx = -r; dx <= r; dx += r) {
            for (int dz = -r; dz <= r; dz += r) {
                Holder<Biome> biome = context.biomeSource().getNoiseBiome(
                        QuartPos.fromBlock(x + dx), QuartPos.fromBlock(levels[0]), QuartPos.fromBlock(z + dz),
                        context.randomState().sampler());
                if (!context.validBiome().test(biome)) {
                    count("edge");
                    return Optional.empty();
                }
            }
        }
        count("ok");
        // The seed is drawn only once every check has passed. Every piece stores it, so rebuilding
        // in each chunk repeats the same choices.
        long seed = context.random().nextLong();
        return Optional.of(new GenerationStub(new BlockPos(x, levels[0], z), builder -> {
            for (int i = 0; i < site.parts().size(); i++) {
                // Every piece gets the same levels array, and each piece keeps its own copy.
                builder.addPiece(new SitePiece(plan, i, x, z, rotation, seed, levels));
            }
        }));
    }

    /** How often each placement outcome happened, keyed by plan and outcome. */
    public static final ConcurrentHashMap<String, AtomicInteger> STATS = new ConcurrentHashMap<>();

    /**
     * The counters live in a concurrent map and are atomic, because structure placement can run on
     * several threads at once.
     */
    private void count(String outcome) {
        STATS.computeIfAbsent(plan.getSerializedName() + " " + outcome,
                k -> new AtomicInteger()).incrementAndGet();
    }

    @Override
    public StructureType<?> type() {
        return MurimWorldgen.SITE_STRUCTURE.get();
    }

    /** The ground as the generator's base columns give it, cached per column. */
    static final class Terrain {
        private final GenerationContext context;
        private final Long2ObjectOpenHashMap<int[]> columns = new Long2ObjectOpenHashMap<>();

        Terrain(GenerationContext context) {
            this.context = context;
        }

        /** {topmost block without fluid, topmost non-air block}, from one base-column sample, memoized. */
        int[] column(int x, int z) {
            // ChunkPos.asLong is used only to pack the block x and z into a single key, and the
            // pair stays unique.
            return columns.computeIfAbsent(ChunkPos.asLong(x, z), k -> {
                LevelHeightAccessor height = context.heightAccessor();
                NoiseColumn column =
                        context.chunkGenerator().getBaseColumn(x, z, height, context.randomState());
                int surface = Integer.MIN_VALUE;
                int ground = height.getMinBuildHeight();
                // The scan runs from the top down. The first non-air block sets the surface, which
                // may be fluid. The first non-air block without fluid sets the ground and ends the
                // scan.
                for (int y = height.getMaxBuildHeight() - 1; y >= height.getMinBuildHeight(); y--) {
                    BlockState s = column.getBlock(y);
                    if (s.isAir()) continue;
                    if (surface == Integer.MIN_VALUE) surface = y;
                    if (s.getFluidState().isEmpty()) { ground = y; break; }
                }
                // A column with no dry block keeps the minimum build height as its ground. A
                // column with no block at all also reports the ground as its surface.
                return new int[]{ground, surface == Integer.MIN_VALUE ? ground : surface};
            });
        }

        /** The topmost dry block at a position. */
        int ground(int x, int z) {
            return column(x, z)[0];
        }

        /**
         * Ground and water read in the site's own frame, turned by the
         * rotation and offset to the origin.
         */
        Site.Probe probe(int ox, int oz, Rotation rotation) {
            Canvas frame = Canvas.dry(ox, oz, rotation);
            int sea = context.chunkGenerator().getSeaLevel();
            return new Site.Probe() {
                @Override public int ground(int x, int z) {
                    return column(frame.wx(x, z), frame.wz(x, z))[0];
                }
                @Override public boolean wet(int x, int z) {
                    int[] c = column(frame.wx(x, z), frame.wz(x, z));
                    // A column is wet when fluid stands above the ground. For example, ground 58
                    // and water up to 62 count as wet.
                    return c[1] > c[0];
                }
                @Override public int seaLevel() {
                    return sea;
                }
            };
        }
    }
}
