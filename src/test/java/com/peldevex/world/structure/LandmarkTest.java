/*
 * Checks the landmarks the mod places or builds, against the server Boot starts: the sanctuary and
 * its sage, the road's stairs and doorways, the crab lair, the Star Peak's shape and gift, the
 * ring search over a made-up climate, and where the lair and peak land on the map. Several tests
 * first tick the server until SanctuaryPlacement, CrabLairPlacement or StarPeakPlacement stops
 * reporting building. They then read the recorded positions from that placement's per-level data.
 * Tests that build by hand work at distant x values such as 26 000, and the lair and Star Peak
 * tests remove the mobs and players they add.
 */
package com.peldevex.world.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.mob.GoldenDragonSageEntity;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The landmarks the server builds itself: the Cloud Cliff Sanctuary with its sage, and the Crab King's lair. */
class LandmarkTest {
    /**
     * The overworld of the server Boot launches; the ring-search test builds its own level from
     * it.
     */
    private static ServerLevel level() {
        return Boot.launcher().server.overworld();
    }

    /**
     * Counts blocks of one kind in the box of horizontal half-width r around c's x and z, from y0
     * to y1 inclusive; c's own y is ignored. For r 40 that is 81 by 81 columns.
     */
    private static int count(ServerLevel level, BlockPos c, int r, int y0, int y1, Block block) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(c.getX() - r, y0, c.getZ() - r, c.getX() + r, y1, c.getZ() + r)) {
            if (level.getBlockState(p).is(block)) n++;
        }
        return n;
    }

    @Test // SITE-01, SITE-03: the started server finds a site clear of spawn, builds the sanctuary and seats the sage once
    void sanctuaryIsBuiltAndTheSageSeated() {
        ServerLevel level = level();
        // Ticks one at a time until the builder reports done, giving up after 600 ticks; the next
        // assertion fails if it is still building.
        for (int i = 0; i < 600 && SanctuaryPlacement.building(); i++) Boot.tick(1);
        assertFalse(SanctuaryPlacement.building());
        SanctuaryPlacement data = SanctuaryPlacement.get(level);
        BlockPos centre = data.centre();
        assertNotNull(centre);
        BlockPos spawn = level.getSharedSpawnPos();
        // Horizontal distance only, since y is left out of hypot.
        assertTrue(Math.hypot(centre.getX() - spawn.getX(), centre.getZ() - spawn.getZ()) >= SanctuaryPlacement.MIN_SPAWN_DISTANCE);
        // top is a y recorded by the placement; the spire must rise more than 30 blocks above the
        // centre's y, and the library and bell are sought from 5 below top up to 25 or 30 above
        // it.
        assertTrue(data.top() > centre.getY() + 30, "the spire rises");
        assertFalse(level.getBlockState(new BlockPos(centre.getX(), data.top() - 10, centre.getZ())).isAir(), "spire body");
        assertTrue(count(level, centre, 40, data.top() - 5, data.top() + 25, Blocks.BOOKSHELF) > 0, "library");
        assertTrue(count(level, centre, 40, data.top() - 5, data.top() + 30, Blocks.BELL) > 0, "bell tower");
        // A point 10 blocks off in both x and z lies about 14.1 blocks from the centre, well
        // inside the 40-block radius passed to near.
        assertTrue(SanctuaryPlacement.near(level, centre.offset(10, 0, 10), 40.0));

        // The sage is sought within 3 blocks of the seat the builder computes, then within 24, so
        // a second sage anywhere nearby would also fail the count.
        BlockPos seat = SanctuaryBuilder.sageSeat(centre, data.top());
        List<GoldenDragonSageEntity> sages = level.getEntitiesOfClass(GoldenDragonSageEntity.class, new AABB(seat).inflate(3));
        assertEquals(1, sages.size());
        // placeSage must return false when a sage is already seated, and must not add another.
        assertFalse(SanctuaryPlacement.placeSage(level), "seated once only");
        assertEquals(1, level.getEntitiesOfClass(GoldenDragonSageEntity.class, new AABB(seat).inflate(24)).size());
    }

    @Test // SITE-01: the road's stairs face up the climb, and the guest wing and the library open on the court
    void sanctuaryRoadClimbsAndItsWingsHaveDoors() {
        ServerLevel level = level();
        for (int i = 0; i < 600 && SanctuaryPlacement.building(); i++) Boot.tick(1);
        SanctuaryPlacement data = SanctuaryPlacement.get(level);
        BlockPos c = data.centre();
        // The two doorways sit 9 blocks either side of the centre in x and one block south in z,
        // two blocks tall at top + 2 and top + 3.
        for (int x : new int[] {-9, 9}) {
            assertTrue(level.getBlockState(new BlockPos(c.getX() + x, data.top() + 2, c.getZ() + 1)).isAir(), "doorway at x " + x);
            assertTrue(level.getBlockState(new BlockPos(c.getX() + x, data.top() + 3, c.getZ() + 1)).isAir(), "doorway at x " + x);
        }
        int up = 0, down = 0;
        for (BlockPos p : BlockPos.betweenClosed(c.getX() - 30, c.getY(), c.getZ() - 30, c.getX() + 30, data.top(), c.getZ() + 30)) {
            BlockState s = level.getBlockState(p);
            if (!s.is(Blocks.SPRUCE_STAIRS)) continue;
            // Turns the stair's bearing from the centre, an atan2 angle in degrees, into a
            // horizontal Direction; a stair facing it counts as up, one facing the opposite as
            // down, and sideways stairs count as neither.
            Direction climb = Direction.fromYRot(Math.toDegrees(Math.atan2(p.getZ() + 0.5 - c.getZ(), p.getX() + 0.5 - c.getX())));
            if (s.getValue(StairBlock.FACING) == climb) up++;
            if (s.getValue(StairBlock.FACING) == climb.getOpposite()) down++;
        }
        assertTrue(up > 0);
        assertEquals(0, down, "stairs facing down the road");
    }

    @Test // SITE-04: the lair builder hollows a dome with a pool and houses the Crab King and four crabs
    void crabLairIsBuiltWithItsDwellers() {
        ServerLevel level = level();
        // The stone fills a 101 by 101 area from y 0 to 64, so the lair is carved into solid
        // ground far from the other landmarks.
        int x = 26_000, z = 0;
        for (int dx = -50; dx <= 50; dx++) {
            for (int dz = -50; dz <= 50; dz++) {
                // Flag 2 sends each change to clients without neighbour updates.
                for (int y = 0; y <= 64; y++) level.setBlock(new BlockPos(x + dx, y, z + dz), Blocks.STONE.defaultBlockState(), 2);
            }
        }
        CrabLairBuilder lair = new CrabLairBuilder(level, x, 64, z, 11L);
        lair.buildAll();
        Map<String, Integer> kinds = new TreeMap<>();
        // Tallies the dwellers by registry path, such as crab_king, in a TreeMap; the comparison
        // with Map.of does not depend on order.
        for (Mob m : lair.dwellers()) kinds.merge(BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath(), 1, Integer::sum);
        assertEquals(Map.of("crab_king", 1, "armored_crab", 4), kinds);
        BlockPos c = lair.centre();
        assertTrue(level.getBlockState(c.above(6)).isAir(), "the dome is hollow");
        // The pool is sought within RADIUS of the centre, from 8 below to 2 above its y.
        assertTrue(count(level, c, CrabLairBuilder.RADIUS, c.getY() - 8, c.getY() + 2, Blocks.WATER) > 0, "the pool");
        // Air at either of two heights at the shaft's z offset is accepted as the opening.
        assertTrue(level.getBlockState(new BlockPos(x, 63, z + CrabLairBuilder.SHAFT_Z)).isAir()
                || level.getBlockState(new BlockPos(x, 60, z + CrabLairBuilder.SHAFT_Z)).isAir(), "a shaft opens to the surface");
        // Discarded so the lair's mobs do not stay in the shared overworld for later tests.
        lair.dwellers().forEach(Mob::discard);
    }

    @Test // SITE-02: an overworld search for the sanctuary alone answers with the recorded centre; other searches go on as usual
    void sanctuarySearchAnswersTheRecordedCentre() {
        ServerLevel level = level();
        for (int i = 0; i < 600 && SanctuaryPlacement.building(); i++) Boot.tick(1);
        BlockPos centre = SanctuaryPlacement.get(level).centre();
        assertNotNull(centre);
        var generator = level.getChunkSource().getGenerator();
        var structures = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE);
        net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure> sanctuary =
                structures.getHolderOrThrow(SanctuaryPlacement.STRUCTURE);
        // The search starts at 5000, 5000, far from the centre, yet must return the recorded
        // centre and the same holder.
        var found = generator.findNearestMapStructure(level, net.minecraft.core.HolderSet.direct(sanctuary), new BlockPos(5000, 64, 5000), 100, false);
        assertNotNull(found);
        assertEquals(centre, found.getFirst());
        assertEquals(sanctuary, found.getSecond());
        net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure> other = structures.getHolderOrThrow(
                net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.STRUCTURE,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", "bandit_camp")));
        // A search for another structure must still return that structure's own holder.
        var camp = generator.findNearestMapStructure(level, net.minecraft.core.HolderSet.direct(other), BlockPos.ZERO, 10, false);
        assertEquals(other, camp.getSecond(), "other searches go on as usual");
        ServerLevel nether = Boot.launcher().server.getLevel(net.minecraft.world.level.Level.NETHER);
        // The same sanctuary search in the nether must find nothing.
        assertEquals(null, nether.getChunkSource().getGenerator().findNearestMapStructure(nether,
                net.minecraft.core.HolderSet.direct(sanctuary), BlockPos.ZERO, 10, false));
    }

    /**
     * Sets a player's cultivation realm, at the early stage, through the attachment held in a
     * private static field of CultivationAttachments read by reflection; any reflection failure
     * becomes an AssertionError so the calling test fails.
     */
    @SuppressWarnings("unchecked")
    private static void realm(net.minecraft.server.level.ServerPlayer p, com.peldevex.cultivation.CultivationRealm realm) {
        try {
            java.lang.reflect.Field f = com.peldevex.cultivation.CultivationAttachments.class.getDeclaredField("PLAYER_CULTIVATION");
            f.setAccessible(true);
            p.setData((java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<com.peldevex.cultivation.CultivationData>>) f.get(null),
                    new com.peldevex.cultivation.CultivationData(realm, com.peldevex.cultivation.CultivationStage.EARLY));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test // SITE-06: seated on the summit long enough at Qi Liquidation: manual and florett, once; too weak or off the summit: nothing
    void starPeakGivesItsGiftOnce() {
        ServerLevel level = level();
        StarPeakPlacement data = StarPeakPlacement.get(level);
        // The summit recorded by the real placement, put back in the finally block so later tests
        // see it; meanwhile a summit at 29 000, 100, 0 is recorded in its place.
        BlockPos kept = data.summit();
        BlockPos summit = new BlockPos(29_000, 100, 0);
        var manual = com.peldevex.martial.SevenStarsItems.MANUAL.get();
        var florett = com.peldevex.martial.SevenStarsItems.FLORETT.get();
        try {
            data.record(summit);
            var weak = Boot.player();
            var adept = Boot.player();
            realm(weak, com.peldevex.cultivation.CultivationRealm.QI_CONDENSATION);
            realm(adept, StarPeakPlacement.REALM);
            // Both players stand one block above the summit, within a block of it; the third
            // player later stands 20 blocks away.
            weak.teleportTo(summit.getX() + 1.5, summit.getY() + 1, summit.getZ() + 0.5);
            adept.teleportTo(summit.getX() + 0.5, summit.getY() + 1, summit.getZ() + 1.5);
            // meditating takes the ticks spent seated; the weak player fails on realm alone, and
            // the adept fails 20 ticks short, then succeeds at MEDITATION_TICKS with one manual
            // and one florett.
            assertFalse(StarPeakPlacement.meditating(weak, StarPeakPlacement.MEDITATION_TICKS));
            assertFalse(StarPeakPlacement.meditating(adept, StarPeakPlacement.MEDITATION_TICKS - 20));
            assertEquals(0, adept.getInventory().countItem(manual));
            assertTrue(StarPeakPlacement.meditating(adept, StarPeakPlacement.MEDITATION_TICKS));
            assertEquals(1, adept.getInventory().countItem(manual));
            assertEquals(1, adept.getInventory().countItem(florett));
            // A later call with more ticks returns false and gives nothing more, since the gift is
            // given once.
            assertFalse(StarPeakPlacement.meditating(adept, StarPeakPlacement.MEDITATION_TICKS + 20), "once");
            assertEquals(1, adept.getInventory().countItem(manual));
            var away = Boot.player();
            realm(away, StarPeakPlacement.REALM);
            away.teleportTo(summit.getX() + 20.5, summit.getY() + 1, summit.getZ() + 0.5);
            assertFalse(StarPeakPlacement.meditating(away, StarPeakPlacement.MEDITATION_TICKS));
            weak.discard();
            adept.discard();
            away.discard();
        } finally {
            data.record(kept);
        }
    }

    @Test // SITE-05 (its shape; raising it needs a Murim overworld): a flat summit platform, five ridges reaching out to 224
    void starPeakHasFiveRidges() {
        // The summit height passed in, 400, is what height returns at the centre and at the
        // platform's corner; past RADIUS it returns Integer.MIN_VALUE for no ground.
        StarPeakBuilder peak = new StarPeakBuilder(level(), 0, 0, 70, 400, 3L);
        assertEquals(400, peak.height(0, 0));
        assertEquals(400, peak.height(StarPeakBuilder.PLATFORM, -StarPeakBuilder.PLATFORM));
        assertTrue(peak.height(StarPeakBuilder.PLATFORM + 1, 0) < 400);
        assertEquals(Integer.MIN_VALUE, peak.height(StarPeakBuilder.RADIUS + 1, 0));
        int[] reach = new int[360];
        // For each whole degree, walks outward one block at a time until height reports no ground
        // or r passes RADIUS, so reach holds the first empty radius, at most RADIUS + 1.
        for (int a = 0; a < 360; a++) {
            double rad = Math.toRadians(a);
            int r = 0;
            while (r <= StarPeakBuilder.RADIUS
                    && peak.height((int) Math.round(Math.cos(rad) * r), (int) Math.round(Math.sin(rad) * r)) != Integer.MIN_VALUE) r++;
            reach[a] = r;
        }
        int ridges = 0;
        // Counts rising edges: angles reaching 200 or more whose previous degree, wrapping from 0
        // to 359, does not. Reaches of 200 or more on 10..20 and 300..310 give 2; if every angle
        // reached 200 the count would be 0.
        for (int a = 0; a < 360; a++) {
            boolean top = reach[a] >= 200;
            boolean before = reach[(a + 359) % 360] >= 200;
            if (top && !before) ridges++;
        }
        assertEquals(5, ridges, java.util.Arrays.toString(reach));
        for (int r : reach) assertTrue(r <= StarPeakBuilder.RADIUS + 1);
    }

    /** Erosion low (the peaks' climate) from an x on; neutral before it. */
    private record Eroded(int from) implements net.minecraft.world.level.levelgen.DensityFunction.SimpleFunction {
        /**
         * Below from the value is 0, from it on -0.5; minValue and maxValue report the same two
         * bounds.
         */
        @Override public double compute(FunctionContext c) { return c.blockX() >= from ? -0.5 : 0; }
        @Override public double minValue() { return -0.5; }
        @Override public double maxValue() { return 0; }
        @Override public net.minecraft.util.KeyDispatchDataCodec<? extends net.minecraft.world.level.levelgen.DensityFunction> codec() { return null; }
    }

    @Test // SITE-01: where the climate makes Cloud Sea Peaks, the ring search finds a site inside them (the flat climate has none)
    void theRingSearchFindsCloudSeaPeaks() {
        ServerLevel overworld = level();
        // Builds a level whose noise router is constant zero except for the slot fed by
        // Eroded(1000) and a BelowY(65) entry, so the only climate change lies at x 1000; it
        // reuses the overworld's biome source and seed.
        var zero = new net.minecraft.world.level.levelgen.NoiseRouter.Constant(0);
        var settings = new net.minecraft.world.level.levelgen.NoiseGeneratorSettings(-64, 384, 63, Blocks.STONE.defaultBlockState(),
                Blocks.WATER.defaultBlockState(), new net.minecraft.world.level.levelgen.NoiseRouter(zero, zero, zero, new Eroded(1000), zero, zero,
                new net.minecraft.world.level.levelgen.NoiseRouter.BelowY(65)), null);
        ServerLevel peaks = new ServerLevel(overworld.getServer(), net.minecraft.world.level.Level.OVERWORLD, net.minecraft.core.Holder.direct(overworld.dimensionType()),
                new net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator(overworld.getChunkSource().getGenerator().getBiomeSource(),
                        net.minecraft.core.Holder.direct(settings)),
                net.minecraft.world.level.levelgen.RandomState.create(settings, overworld.getSeed()), overworld.getSeed(),
                new net.minecraft.world.level.GameRules());
        BlockPos site = new SanctuaryPlacement.SiteSearch(peaks, BlockPos.ZERO).run(60_000_000_000L);
        assertTrue(peaks.getBiome(site).is(com.peldevex.world.MurimBiomes.CLOUD_SEA_PEAKS), "found at " + site);
        // The site must fall between x 1000 and 1200, just past where erosion turns low.
        assertTrue(site.getX() > 1000 && site.getX() < 1200, "the nearest ring with a peaks site: " + site);
    }

    @Test // SITE-04, SITE-05: from the start the lair is found in the eastern waterlands, and the Star Peak in the north
    void theLairAndThePeakAreFoundOnTheMurimMap() {
        ServerLevel level = level();
        // Ticks up to 6000 times while either the lair or the peak placement is still building.
        for (int i = 0; i < 6000 && (CrabLairPlacement.building() || StarPeakPlacement.building()); i++) Boot.tick(1);
        BlockPos lair = CrabLairPlacement.get(level).centre();
        assertNotNull(lair);
        assertTrue(level.getBiome(lair.atY(64)).is(com.peldevex.world.MurimBiomes.JIANGNAN_WATERLANDS));
        // Both points share the lair's y, so this compares horizontal distance: at least 800
        // blocks from spawn.
        assertTrue(lair.distSqr(level.getSharedSpawnPos().atY(lair.getY())) >= 800.0 * 800.0);
        assertTrue(lair.getY() > level.getMinBuildHeight() + 10, "carved below the ground its loaded chunks hold: " + lair);
        BlockPos summit = StarPeakPlacement.get(level).summit();
        assertNotNull(summit);
        // The summit's x and z must fall in MurimMap's north region.
        assertEquals(com.peldevex.world.map.MurimMap.Region.NORTH, com.peldevex.world.map.MurimMap.region(summit.getX(), summit.getZ()));
    }
}
