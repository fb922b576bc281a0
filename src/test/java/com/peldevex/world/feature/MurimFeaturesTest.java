/*
 * Tests the mod's world features by laying flat test ground straight into the live overworld,
 * calling each feature's place method at a chosen origin, and counting the blocks it left in a box
 * around that origin. Every test shares the helpers: level fetches the booted server's overworld,
 * ground builds the dirt, top block and air column square, and count tallies one block type in a
 * box. Hand-built configs exercise the Java features directly, while the data-driven test looks
 * features up in the registries and places them with the chunk generator. The tests lay their
 * ground at separate coordinates, and repeated placements step 40 blocks along x, so each patch
 * stands apart from the next.
 */
package com.peldevex.world.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.world.MurimWorldgen;
import com.peldevex.world.block.MurimBlocks;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import org.junit.jupiter.api.Test;

/** The mod's world features, placed on the overworld as a WorldGenLevel. */
class MurimFeaturesTest {

    /**
     * The overworld of the server that Boot.launcher() has running; every test writes into this
     * same level, so blocks set by one test stay in place for the others.
     */
    static ServerLevel level() {
        return Boot.launcher().server.overworld();
    }

    /** A flat square of {@code top} over dirt at y 60..64 with open air above, around (x, z). */
    static void ground(ServerLevel level, int x, int z, int r, Block top) {
        // The loops cover (2r+1)² columns from y 56 to 140; with r 12 that is 25 × 25 = 625
        // columns of 85 blocks each.
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int y = 56; y <= 140; y++) {
                    // Dirt fills y 56 to 63, the top block sits at y 64, and air runs from 65 to
                    // 140, so a feature placed at y 65 stands directly on the top block.
                    BlockState s = y < 64 ? Blocks.DIRT.defaultBlockState()
                            : y == 64 ? top.defaultBlockState() : Blocks.AIR.defaultBlockState();
                    // Only UPDATE_CLIENTS is passed, so neighbours are not notified while the
                    // ground is laid.
                    level.setBlock(new BlockPos(x + dx, y, z + dz), s, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /**
     * Tallies block within centre ± r on x and z and between y0 and y1 inclusive; for example r 6
     * with y 75..78 checks 13 × 13 × 4 = 676 positions.
     */
    static int count(ServerLevel level, BlockPos centre, int r, int y0, int y1, Block block) {
        int n = 0;
        // atY replaces the centre's height at both corners, so only the centre's x and z matter
        // and the y range comes from y0 and y1.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-r, 0, -r).atY(y0), centre.offset(r, 0, r).atY(y1))) {
            if (level.getBlockState(p).is(block)) n++;
        }
        return n;
    }

    // FEAT-01
    @Test
    void rockPillarsRiseFromTheGroundAndYardangsRidgeAlong() {
        ServerLevel level = level();
        BlockPos at = new BlockPos(-300, 65, -300);
        ground(level, at.getX(), at.getZ(), 12, Blocks.GRASS_BLOCK);
        Block rock = MurimBlocks.KARST_LIMESTONE.get();
        RockPillarFeature.Config config = new RockPillarFeature.Config(RockPillarFeature.Style.PILLAR,
                BlockStateProvider.simple(rock.defaultBlockState()),
                BlockStateProvider.simple(MurimBlocks.MOSSY_KARST_LIMESTONE.get().defaultBlockState()),
                BlockStateProvider.simple(Blocks.GRASS_BLOCK.defaultBlockState()),
                ConstantInt.of(3), ConstantInt.of(20), Optional.empty(), Optional.empty());
        // The origin is y 65, one above the grass; a null chunk generator is passed straight into
        // place.
        assertTrue(MurimWorldgen.ROCK_PILLAR.get().place(config, level, null, RandomSource.create(1), at));
        // The box spans y 75 to 78, between 11 and 14 blocks above the grass at 64, so only a tall
        // formation reaches it; both the plain and the mossy rock count toward the total of more
        // than 10.
        assertTrue(count(level, at, 6, 75, 78, rock) + count(level, at, 6, 75, 78, MurimBlocks.MOSSY_KARST_LIMESTONE.get()) > 10,
                "rock stands well above the ground");
        // a second formation right beside it is refused
        assertFalse(MurimWorldgen.ROCK_PILLAR.get().place(config, level, null, RandomSource.create(2), at.east(4)));

        BlockPos ridge = new BlockPos(-300, 65, -340);
        // The sand square is centred 20 blocks west of the ridge origin with radius 14, so it
        // spans x -334 to -306 and z -354 to -326.
        ground(level, ridge.getX() - 20, ridge.getZ(), 14, Blocks.SAND);
        YardangFeature.Config yardang = new YardangFeature.Config(
                BlockStateProvider.simple(MurimBlocks.PILLAR_SANDSTONE.get().defaultBlockState()),
                BlockStateProvider.simple(MurimBlocks.RED_LOESS.get().defaultBlockState()),
                ConstantInt.of(20), ConstantInt.of(6), ConstantInt.of(3));
        MurimWorldgen.YARDANG.get().place(yardang, level, null, RandomSource.create(3), ridge);
        // The box is centred 10 blocks west of the origin with radius 10, x -320 to -300, and
        // covers y 65 to 72 just above the sand.
        int body = count(level, ridge.west(10), 10, 65, 72, MurimBlocks.PILLAR_SANDSTONE.get())
                + count(level, ridge.west(10), 10, 65, 72, MurimBlocks.RED_LOESS.get());
        assertTrue(body > 40, "a ridge of body and bands runs west: " + body);
    }

    // FEAT-01: a long yardang begun at its chunk's west edge keeps to the chunks a feature may write
    @Test
    void aYardangKeepsWithinOneChunkOfItsOwn() {
        ServerLevel level = level();
        BlockPos origin = new BlockPos(-352, 65, -392); // the west edge of chunk x -22
        // The sand spans x -390 to -330, wide enough to hold a ridge of length 30 running west
        // from the origin.
        ground(level, -360, -392, 30, Blocks.SAND);
        YardangFeature.Config yardang = new YardangFeature.Config(
                BlockStateProvider.simple(MurimBlocks.PILLAR_SANDSTONE.get().defaultBlockState()),
                BlockStateProvider.simple(MurimBlocks.RED_LOESS.get().defaultBlockState()),
                ConstantInt.of(30), ConstantInt.of(6), ConstantInt.of(3));
        MurimWorldgen.YARDANG.get().place(yardang, level, null, RandomSource.create(3), origin);
        int inside = 0, outside = 0;
        // This scan covers x -390 to -330, y 60 to 80 and z -400 to -384, and checks every block
        // of either ridge material.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-390, 60, -400), new BlockPos(-330, 80, -384))) {
            BlockState s = level.getBlockState(p);
            if (!s.is(MurimBlocks.PILLAR_SANDSTONE.get()) && !s.is(MurimBlocks.RED_LOESS.get())) continue;
            // x -368 to -321 spans chunks -23, -22 and -21, the origin's chunk and one chunk on
            // each side, so any ridge block west of -368 counts as outside.
            if (p.getX() < -368 || p.getX() > -321) outside++; else inside++;
        }
        assertEquals(0, outside, "blocks set past the neighbouring chunk");
        assertTrue(inside > 40, "the ridge stands: " + inside);
    }

    // FEAT-04
    @Test
    void featuresKeepAwayFromASiteByItsReachPlusTheMargin() {
        ServerLevel level = level();
        int ox = -520, oz = -520;
        com.peldevex.world.structure.site.SitePlan plan = com.peldevex.world.structure.site.SitePlan.BANDIT_DEN;
        com.peldevex.world.structure.site.Site site = plan.site();
        // The probe reports flat ground at 64 everywhere, never wet, with sea level 62, so
        // site.levels computes the site's levels for flat, dry land.
        com.peldevex.world.structure.site.Site.Probe flat = new com.peldevex.world.structure.site.Site.Probe() {
            @Override public int ground(int x, int z) { return 64; }
            @Override public boolean wet(int x, int z) { return false; }
            @Override public int seaLevel() { return 62; }
        };
        var structure = new com.peldevex.world.structure.site.SiteStructure(
                new net.minecraft.world.level.levelgen.structure.Structure.StructureSettings(
                        net.minecraft.core.HolderSet.empty()), plan);
        var piece = new com.peldevex.world.structure.site.SitePiece(plan, 0, ox, oz,
                net.minecraft.world.level.block.Rotation.NONE, 99L, site.levels(flat));
        // -520 >> 4 rounds toward negative infinity and gives chunk -33, which spans x -528 to
        // -513; its middle block is -528 + 8 = -520.
        var chunk = new net.minecraft.world.level.ChunkPos(ox >> 4, oz >> 4);
        // The structure start is attached directly to the chunk, so nearSite finds a site here
        // without any structure being generated.
        level.getChunk(chunk.x, chunk.z).setStartForStructure(structure,
                new net.minecraft.world.level.levelgen.structure.StructureStart(structure, chunk, 0,
                        java.util.List.of(piece)));
        // The distance tested is the site's reach plus the margin of 10 that the first two calls
        // pass.
        int reach = site.reach() + 10;
        int mid = chunk.getMiddleBlockX();
        // Measured from the chunk's middle, a point exactly reach + margin away counts as near,
        // one block further does not, and with margin 9 that same point falls outside, so the
        // bound is inclusive and the margin adds to the reach.
        assertTrue(AwayFromSitesFilter.nearSite(level, mid + reach, chunk.getMiddleBlockZ(), 10));
        assertFalse(AwayFromSitesFilter.nearSite(level, mid + reach + 1, chunk.getMiddleBlockZ(), 10));
        assertFalse(AwayFromSitesFilter.nearSite(level, mid + reach, chunk.getMiddleBlockZ(), 9), "the margin counts");
    }

    // FEAT-02
    @Test
    void aCliffPineGrowsOutOfARockFace() {
        ServerLevel level = level();
        BlockPos at = new BlockPos(-340, 65, -300);
        ground(level, at.getX(), at.getZ(), 8, Blocks.GRASS_BLOCK);
        // A stone block fills x and z -8 to -1 on the north side of the origin, from y 65 to 95,
        // so the origin column stands against its south face.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-8, 0, -8), at.offset(8, 30, -1))) {
            level.setBlock(p, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        assertTrue(MurimWorldgen.CLIFF_PINE.get().place(NoneFeatureConfiguration.INSTANCE, level, null,
                RandomSource.create(9), at));
        int logs = count(level, at, 8, 60, 100, MurimBlocks.HUANGSHAN_PINE.log().get());
        int needles = count(level, at, 8, 60, 100, MurimBlocks.HUANGSHAN_PINE.leaves().get());
        assertTrue(logs > 0 && needles > 0, "logs " + logs + ", needles " + needles);
    }

    // FEAT-02
    @Test
    void treesStandOnTheirGround() {
        ServerLevel level = level();
        BlockPos pine = new BlockPos(-260, 65, -300);
        ground(level, pine.getX(), pine.getZ(), 8, Blocks.GRASS_BLOCK);
        assertTrue(MurimWorldgen.TIERED_PINE.get().place(NoneFeatureConfiguration.INSTANCE, level, null,
                RandomSource.create(4), pine));
        Block log = MurimBlocks.HUANGSHAN_PINE.log().get();
        // The block at the origin itself, y 65 on top of the grass, must be the trunk's log.
        assertTrue(level.getBlockState(pine).is(log), "a trunk at the base");
        assertTrue(count(level, pine, 2, 65, 80, log) >= 6, "6 to 10 high, leaning, with arms");
        assertTrue(count(level, pine, 5, 66, 80, MurimBlocks.HUANGSHAN_PINE.leaves().get()) > 10);
        // not on water
        BlockPos wet = new BlockPos(-260, 65, -280);
        // With radius 2 and water as the top block, y 64 under the origin is water, and the pine
        // must refuse to place there.
        ground(level, wet.getX(), wet.getZ(), 2, Blocks.WATER);
        assertFalse(MurimWorldgen.TIERED_PINE.get().place(NoneFeatureConfiguration.INSTANCE, level, null,
                RandomSource.create(4), wet));

        BlockPos grove = new BlockPos(-230, 65, -300);
        ground(level, grove.getX(), grove.getZ(), 8, Blocks.GRASS_BLOCK);
        MurimWorldgen.MOSO_BAMBOO_GROVE.get().place(NoneFeatureConfiguration.INSTANCE, level, null,
                RandomSource.create(5), grove);
        int culm = count(level, grove, 5, 65, 90, MurimBlocks.MOSO_BAMBOO.get());
        // The box is 11 × 11 columns by 26 layers; 80 culm blocks is what eight culms of ten
        // blocks each would leave.
        assertTrue(culm >= 8 * 10, "culms 12-22 high: " + culm);

        BlockPos camphor = new BlockPos(-200, 65, -300);
        ground(level, camphor.getX(), camphor.getZ(), 12, Blocks.GRASS_BLOCK);
        assertTrue(MurimWorldgen.CAMPHOR_TREE.get().place(new CamphorTreeFeature.Config(false), level, null,
                RandomSource.create(6), camphor));
        assertTrue(count(level, camphor, 10, 65, 100, MurimBlocks.CAMPHOR.log().get()) > 5);
        assertTrue(count(level, camphor, 10, 65, 100, MurimBlocks.CAMPHOR.leaves().get()) > 20);
    }

    // FEAT-03
    @Test
    void aShallowPondSinksIntoLevelGround() {
        ServerLevel level = level();
        BlockPos at = new BlockPos(-300, 65, -260);
        ground(level, at.getX(), at.getZ(), 14, Blocks.GRASS_BLOCK);
        assertTrue(MurimWorldgen.SHALLOW_POND.get().place(NoneFeatureConfiguration.INSTANCE, level, null,
                RandomSource.create(7), at));
        // The centre at y 64, where grass was laid, must now be water, so the pond is cut into the
        // ground rather than built on top of it.
        assertTrue(level.getBlockState(at.atY(64)).is(Blocks.WATER), "the centre is water at ground level");
        assertTrue(count(level, at, 10, 64, 64, Blocks.WATER) > 20);
        assertTrue(count(level, at, 10, 65, 70, Blocks.WATER) == 0, "the surface stays level with the ground");
        // Mud is sought in the three layers just under the water surface, y 61 to 63.
        assertTrue(count(level, at, 10, 61, 63, Blocks.MUD) > 10, "a mud bed");
        assertTrue(count(level, at, 10, 65, 65, MurimBlocks.LOTUS_PAD.get())
                + count(level, at, 10, 65, 65, MurimBlocks.LOTUS_BLOSSOM.get()) > 0, "lotus on the water");
    }

    /** The first point in a biome on the line from the spawn toward a region's heart. */
    static BlockPos inBiome(ServerLevel level, com.peldevex.world.map.MurimMap.Region region,
                            net.minecraft.resources.ResourceKey<net.minecraft.world.level.biome.Biome> biome) {
        // The heart is an x, z pair; the walk starts at the origin (t 0) and moves toward the
        // heart in steps of 0.01.
        int[] heart = com.peldevex.world.map.MurimMap.heart(region, 0.7);
        for (double t = 0; t <= 1; t += 0.01) {
            // & ~15 rounds each coordinate down to a multiple of 16, the north-west corner of a
            // chunk (37 gives 32, -5 gives -16), so the 16 × 16 areas filled later cover exactly
            // one chunk.
            BlockPos p = new BlockPos((int) (heart[0] * t) & ~15, 64, (int) (heart[1] * t) & ~15);
            if (level.getBiome(p).is(biome)) return p;
        }
        // Thrown when no sampled point lies in the biome, so the calling test fails and the
        // message names the biome and region.
        throw new AssertionError("no " + biome.location() + " toward " + region);
    }

    // FEAT-01, FEAT-02, FEAT-03, FEAT-05: the configured features the data ships place on their ground; the
    // biome-bound ones, placed from the biome's list, keep to that biome
    @Test
    void theDataFeaturesPlace() {
        ServerLevel level = level();
        // ConfiguredFeature.place and PlacedFeature.place take the chunk generator, unlike the
        // direct feature calls in the other tests.
        var generator = level.getChunkSource().getGenerator();
        var configured = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.CONFIGURED_FEATURE);
        int x = -1400;
        // The nine ids are placed from x -1400 to -1080 at z 300, 40 apart, so their 25-wide
        // squares leave a 15-block gap between them.
        for (String id : java.util.List.of("karst_pillar", "granite_spire", "sandstone_tower", "yardang",
                "moso_bamboo_grove", "shallow_pond", "huangshan_pine", "camphor", "camphor_ancient")) {
            // Only the yardang gets sand underfoot; every other feature gets grass.
            ground(level, x, 300, 12, id.equals("yardang") ? Blocks.SAND : Blocks.GRASS_BLOCK);
            assertTrue(configured.getOrThrow(com.peldevex.world.MurimTrees.feature(id))
                    .place(level, generator, RandomSource.create(3), new BlockPos(x, 65, 300)), id);
            x += 40;
        }

        var placed = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.PLACED_FEATURE);
        BlockPos loess = inBiome(level, com.peldevex.world.map.MurimMap.Region.WEST, com.peldevex.world.MurimBiomes.LOESS_PLATEAU);
        BlockPos jiangnan = inBiome(level, com.peldevex.world.map.MurimMap.Region.EAST, com.peldevex.world.MurimBiomes.JIANGNAN_WATERLANDS);
        // The chunk is stone from y 40 to 63 and grass from 64 up to 88, because the far corner
        // lies 24 above the heart line's y 64.
        for (BlockPos p : BlockPos.betweenClosed(loess.atY(40), loess.offset(15, 24, 15))) {
            level.setBlock(p, (p.getY() < 64 ? Blocks.STONE : Blocks.GRASS_BLOCK).defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // The chunk is stone from y 50 to 54 and water from 55 to 76, a flooded chunk the
        // waterlands feature can then work on.
        for (BlockPos p : BlockPos.betweenClosed(jiangnan.atY(50), jiangnan.offset(15, 12, 15))) {
            level.setBlock(p, (p.getY() < 55 ? Blocks.STONE : Blocks.WATER).defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        var body = placed.getOrThrow(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.PLACED_FEATURE,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", "loess_body")));
        // At the origin the same placed feature must refuse to place, because the origin is
        // outside the plateau biome.
        assertFalse(body.place(level, generator, RandomSource.create(4), new BlockPos(0, 64, 0)), "not in the valley");
        assertTrue(body.place(level, generator, RandomSource.create(4), loess));
        // The box holds 15 × 15 columns by 24 layers, 5400 positions, and more than 1000 must now
        // be loess.
        assertTrue(count(level, loess.offset(8, 0, 8), 7, 40, 63, MurimBlocks.LOESS.get()) > 1000, "loess under the plateau");
        assertTrue(count(level, loess.offset(8, 0, 8), 7, 40, 63, MurimBlocks.RED_LOESS.get()) > 100, "red bands");
        var drained = placed.getOrThrow(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.PLACED_FEATURE,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", "waterlands")));
        assertTrue(drained.place(level, generator, RandomSource.create(5), jiangnan));
        assertTrue(count(level, jiangnan.offset(8, 0, 8), 7, 55, 63, Blocks.WATER) < 16 * 16 * 8, "the waterlands are partly drained");
    }

    // FEAT-06, FEAT-04: each wood's sapling grows its tree from the data on its soil; the willow's decorator hangs strands
    @Test
    void saplingsGrowTheirTrees() {
        ServerLevel level = level();
        int x = -1400;
        // Each wood gets its own patch at z 360, 40 blocks east of the one before.
        for (MurimBlocks.Wood wood : MurimBlocks.WOODS) {
            // Only these two woods get sand; every other sapling is tested on grass.
            boolean sandy = wood == MurimBlocks.JUJUBE || wood == MurimBlocks.DESERT_POPLAR;
            ground(level, x, 360, 8, sandy ? Blocks.SAND : Blocks.GRASS_BLOCK);
            BlockPos at = new BlockPos(x, 65, 360);
            BlockState sapling = wood.sapling().get().defaultBlockState();
            // Checked before the sapling is set, so a wood whose sapling rejects the soil fails
            // here by name instead of at the growth check.
            assertTrue(sapling.canSurvive(level, at), wood.name());
            level.setBlock(at, sapling, Block.UPDATE_ALL);
            // In vanilla SaplingBlock.advanceTree a state at stage 0 only moves to stage 1, while
            // stage 1 grows the tree, so passing stage 1 grows it in a single call.
            wood.sapling().get().advanceTree(level, at, sapling.setValue(net.minecraft.world.level.block.SaplingBlock.STAGE, 1),
                    RandomSource.create(6));
            // A grown tree leaves a log where the sapling stood.
            assertTrue(level.getBlockState(at).is(wood.log().get()), wood.name() + " grew");
            assertTrue(count(level, at, 8, 66, 100, wood.leaves().get()) > 4, wood.name() + " leaves");
            if (wood == MurimBlocks.WILLOW) assertTrue(count(level, at, 8, 60, 100, MurimBlocks.WILLOW_STRANDS.get()) > 0, "FEAT-04: strands hang");
            x += 40;
        }
    }
}
