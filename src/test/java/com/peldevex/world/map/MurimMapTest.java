/*
 * Tests the Murim world map: the layout seeded from the world seed, the density functions that
 * wrap vanilla ones, the biome source that replaces vanilla picks inside the region bubble, the
 * spawn search, the map key and payload, and how surface rules are attached at server start. Most
 * tests rely on the server that Boot.launcher() boots and on the global layout MurimMap.layout(),
 * which server start sets and the last test re-seeds by calling the start handler again. Flat
 * gives constant input to the density wrappers, while biome, climate and vanilla build small biome
 * holders, climate samplers and a one-entry multi-noise source, so the rules can be checked
 * without the live world.
 */
package com.peldevex.world.map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.client.MurimMapScreen;
import com.peldevex.client.PeldevexKeyMappings;
import com.peldevex.network.MurimMapPayloads;
import com.peldevex.world.MurimBiomes;

import io.netty.buffer.Unpooled;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import org.junit.jupiter.api.Test;

/** The world map: layout from the seed, density functions, biome source, spawn search and map data. */
class MurimMapTest {

    /** A constant density, standing for the wrapped vanilla function. */
    private record Flat(double v) implements DensityFunction.SimpleFunction {
        /**
         * Every method returns v, so the minimum and maximum equal the value at every point; none
         * of these tests encodes a Flat, so codec returns null.
         */
        @Override public double compute(FunctionContext c) { return v; }
        @Override public double minValue() { return v; }
        @Override public double maxValue() { return v; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return null; }
    }

    /**
     * Samples at y 64; the assertions in these tests depend only on x and z.
     */
    private static double at(DensityFunction f, int x, int z) {
        return f.compute(new DensityFunction.SinglePointContext(x, 64, z));
    }

    @Test // WORLD-01: server start seeds the layout from the world seed; each region's heart lies in it
    void serverStartSeedsTheLayout() {
        long seed = Boot.launcher().server.getWorldData().worldGenOptions().seed();
        MurimMap.Layout live = MurimMap.layout();
        assertEquals(seed, live.seed());
        // A layout rebuilt from the same seed must match the live one in turn and quarters, so the
        // layout depends only on the seed.
        MurimMap.Layout again = MurimMap.Layout.of(seed);
        assertEquals(live.turn(), again.turn());
        assertArrayEquals(live.quarters(), again.quarters());
        assertNotEquals(live.turn(), MurimMap.Layout.of(seed + 1).turn());
        assertEquals(MurimMap.Region.CENTER, MurimMap.region(0, 0));
        for (MurimMap.Region r : MurimMap.Region.values()) {
            // Each region's heart must map back to that region, which ties heart and region
            // together for every value of Region.
            int[] h = MurimMap.heart(r, 0.6);
            assertEquals(r, MurimMap.region(h[0], h[1]), "heart of " + r);
        }
    }

    @Test // WORLD-02: continents keep land inside the bubble, sink past it, hand back the value far out; uplift/jaggedness
    void densityFunctions() {
        MurimContinents deepInside = new MurimContinents(new Flat(-1.0));
        // Near the origin the input -1 is replaced by LAND, while 0.3 in the next check passes
        // through unchanged.
        assertEquals(MurimMap.LAND, at(deepInside, 0, 0), 1e-9);
        assertEquals(0.3, at(new MurimContinents(new Flat(0.3)), 0, 0), 1e-9);
        assertEquals(MurimMap.DEEP_SEA, at(deepInside, 22_000, 0), 1e-9);
        assertEquals(0.7, at(new MurimContinents(new Flat(0.7)), 40_000, 0), 1e-9);
        // The declared bounds must cover both LAND and DEEP_SEA, because the function can return
        // either one whatever its input.
        assertTrue(deepInside.minValue() <= MurimMap.DEEP_SEA && deepInside.maxValue() >= MurimMap.LAND);

        MurimUplift uplift = new MurimUplift(new Flat(0.1));
        MurimJaggedness jagged = MurimJaggedness.INSTANCE;
        assertEquals(0.1, at(uplift, 0, 0), 1e-9);
        int[] north = MurimMap.heart(MurimMap.Region.NORTH, 0.7);
        double raised = 0;
        // A 25 × 25 grid with 250-block steps covers 6000 blocks on each side of the northern
        // heart.
        for (int dx = -3000; dx <= 3000; dx += 250) {
            for (int dz = -3000; dz <= 3000; dz += 250) {
                double u = at(uplift, north[0] + dx, north[1] + dz);
                assertTrue(u <= uplift.maxValue() + 1e-9, "uplift over its declared bound");
                // raised is the largest amount the uplift adds above the flat input of 0.1
                // anywhere on the grid.
                raised = Math.max(raised, u - 0.1);
                double j = MurimMap.jaggedness(north[0] + dx, north[1] + dz);
                assertTrue(j >= 0 && j <= MurimMap.JAGGED);
            }
        }
        assertTrue(raised >= MurimMap.UPLIFT * MurimMap.PLATEAU * 0.9, "the northern ranges rise");
        assertEquals(0.0, at(jagged, 0, 0), 1e-9);
        double[] filled = new double[3];
        int[][] pts = {{0, 0}, {north[0], north[1]}, {22_000, 0}};
        // fillArray must give the same value as compute at each of the three points: the origin,
        // the northern heart, and 22000 out where DEEP_SEA applies.
        deepInside.fillArray(filled, i -> new DensityFunction.SinglePointContext(pts[i][0], 64, pts[i][1]));
        for (int i = 0; i < 3; i++) assertEquals(at(deepInside, pts[i][0], pts[i][1]), filled[i], 1e-9);
    }

    private static Holder<Biome> biome(ResourceKey<Biome> key) {
        // The holder has no owning registry but is bound to key, which is enough for the is(key)
        // and identity checks below.
        return new Holder.Reference<>(null, key, new Biome(true, 0.5F, 0.5F));
    }

    private static Climate.Sampler climate(double erosion, double humidity) {
        // Vanilla's Sampler order is temperature, humidity, continentalness, erosion, depth,
        // weirdness, so only humidity and erosion vary and the rest stay 0.
        return new Climate.Sampler(new Flat(0), new Flat(humidity), new Flat(0), new Flat(erosion), new Flat(0), new Flat(0));
    }

    @Test // WORLD-03: inside the bubble the region's biome by erosion/humidity; caves and outside stay vanilla
    void biomeSourcePicksRegionBiomes() {
        Holder<Biome> plains = biome(ResourceKey.create(net.minecraft.core.registries.Registries.BIOME, net.minecraft.resources.ResourceLocation.withDefaultNamespace("plains")));
        java.util.List<Holder<Biome>> own = new java.util.ArrayList<>();
        for (ResourceKey<Biome> k : java.util.List.of(MurimBiomes.CLOUD_SEA_PEAKS, MurimBiomes.WULINGYUAN_PILLARS,
                MurimBiomes.PEACH_BLOSSOM_VALLEY, MurimBiomes.HEXI_FRONTIER_DESERT, MurimBiomes.LOESS_PLATEAU)) {
            own.add(biome(k));
        }
        MurimBiomeSource source = new MurimBiomeSource(vanilla(plains), HolderSet.direct(own));
        // Block 0 is quart 0; the y quart 16 used below is block 64, above the cave depth.
        int q = QuartPos.fromBlock(0);
        // The origin lies in CENTER, where erosion -0.5 picks the cloud-sea peaks and erosion 0.2
        // splits on humidity between the next two biomes.
        assertTrue(source.getNoiseBiome(q, 16, q, climate(-0.5, 0)).is(MurimBiomes.CLOUD_SEA_PEAKS));
        assertTrue(source.getNoiseBiome(q, 16, q, climate(0.2, 0.5)).is(MurimBiomes.WULINGYUAN_PILLARS));
        assertTrue(source.getNoiseBiome(q, 16, q, climate(0.2, -0.5)).is(MurimBiomes.PEACH_BLOSSOM_VALLEY));
        int[] west = MurimMap.heart(MurimMap.Region.WEST, 0.7);
        assertTrue(source.getNoiseBiome(QuartPos.fromBlock(west[0]), 16, QuartPos.fromBlock(west[1]), climate(0, -0.5))
                .is(MurimBiomes.HEXI_FRONTIER_DESERT));
        // outside the bubble, and a cave biome inside it, keep the vanilla pick
        assertSame(plains, source.getNoiseBiome(QuartPos.fromBlock(40_000), 16, q, climate(-0.5, 0)));
        Holder<Biome> cave = biome(Biomes.DEEP_DARK);
        // Quart y 0 is block 0; there the vanilla deep dark pick is returned as is, even with the
        // same climate that gives cloud-sea peaks at y 64.
        assertSame(cave, new MurimBiomeSource(vanilla(cave), HolderSet.direct(own)).getNoiseBiome(q, 0, q, climate(-0.5, 0)));
        // a region biome missing from the list leaves vanilla in place (north has none here)
        int[] north = MurimMap.heart(MurimMap.Region.NORTH, 0.5);
        assertSame(plains, source.getNoiseBiome(QuartPos.fromBlock(north[0]), 16, QuartPos.fromBlock(north[1]), climate(0, 0)));
        // rules by region
        assertEquals(MurimBiomes.KUNLUN_GLACIERS, MurimBiomeSource.pick(MurimMap.Region.NORTH, -0.5F, 0));
        assertEquals(MurimBiomes.TIANSHAN_SNOWFIELDS, MurimBiomeSource.pick(MurimMap.Region.NORTH, 0F, 0));
        assertEquals(MurimBiomes.JIANGNAN_WATERLANDS, MurimBiomeSource.pick(MurimMap.Region.EAST, -0.5F, 0));
        assertEquals(MurimBiomes.CLOUD_SEA_PEAKS, MurimBiomeSource.pick(MurimMap.Region.EAST, -0.9F, 0));
        assertEquals(MurimBiomes.JADE_KARST_FOREST, MurimBiomeSource.pick(MurimMap.Region.SOUTH, 0F, 0.3F));
        assertEquals(MurimBiomes.CAMPHOR_HILLS, MurimBiomeSource.pick(MurimMap.Region.SOUTH, -0.5F, 0F));
        assertEquals(MurimBiomes.SHU_BAMBOO_SEA, MurimBiomeSource.pick(MurimMap.Region.SOUTH, 0F, 0F));
        assertEquals(MurimBiomes.LOESS_PLATEAU, MurimBiomeSource.pick(MurimMap.Region.WEST, 0F, 0F));
    }

    private static BiomeSource vanilla(Holder<Biome> only) {
        // With one entry at the all-zero target, the nearest entry is always that one, so this
        // source returns only for every climate.
        return new MultiNoiseBiomeSource(new Climate.ParameterList<>(java.util.List.of(
                com.mojang.datafixers.util.Pair.of(Climate.target(0, 0, 0, 0, 0, 0), only))));
    }

    @Test // WORLD-05, WORLD-03: from the start the overworld is Murim's; its spawn is the search's dry centre column in a Murim biome, on ground
    void theSpawnIsTheMurimSpawnSearchs() {
        ServerLevel overworld = Boot.launcher().server.overworld();
        assertTrue(overworld.getChunkSource().getGenerator().getBiomeSource() instanceof MurimBiomeSource);
        BlockPos spawn = overworld.getSharedSpawnPos();
        // Running the search again must land on the shared spawn, so the search's result depends
        // only on the level.
        assertEquals(MurimSpawn.find(overworld), spawn, "the search placed the spawn, and finds it again");
        assertEquals(MurimMap.Region.CENTER, MurimMap.region(spawn.getX(), spawn.getZ()));
        assertTrue(overworld.getBiome(spawn).is(MurimBiomes.MURIM_TAG));
        assertFalse(overworld.getBlockState(spawn.below()).isAir(), "ground under the spawn");
    }

    @Test // WORLD-06, CLI-05, CLI-16: M opens the map, which requests the data; the Murim overworld answers the whole grid
    void mapKeyRequestsTheMap() {
        Boot.launcher();
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        // click queues one press of the bound key, and the single tick that follows lets the
        // client handle it.
        KeyMapping.click(PeldevexKeyMappings.MURIM_MAP.getKey());
        Boot.tick(1);
        assertTrue(mc.screen instanceof MurimMapScreen);
        assertTrue(MurimMapScreen.ready());
        try {
            // cells is read reflectively and statically, through get(null); the screen must have
            // received a full SIZE × SIZE grid.
            java.lang.reflect.Field received = MurimMapScreen.class.getDeclaredField("cells");
            received.setAccessible(true);
            assertEquals(MurimMapView.SIZE * MurimMapView.SIZE, ((byte[]) received.get(null)).length);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MurimMapScreen screen = (MurimMapScreen) mc.screen;
        // Pressing the map key again while the screen is open closes it.
        screen.keyPressed(PeldevexKeyMappings.MURIM_MAP.getKey().getValue(), 0, 0);
        assertEquals(null, mc.screen);

        // the picture a Murim world would send: 160² cells, centre cell CENTER, corners outside, labels in their regions
        byte[] cells = MurimMapView.cells();
        assertEquals(MurimMapView.SIZE * MurimMapView.SIZE, cells.length);
        int mid = MurimMapView.SIZE / 2;
        // Each cell holds a Region ordinal; the centre index is mid × SIZE + mid, which for SIZE
        // 160 is 80 × 160 + 80 = 12880.
        assertEquals(MurimMap.Region.CENTER.ordinal(), cells[mid * MurimMapView.SIZE + mid]);
        assertEquals(MurimMapView.OUTSIDE, cells[0]);
        int[] hearts = MurimMapView.hearts();
        assertEquals(10, hearts.length);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Encoding and then decoding through STREAM_CODEC must give back both arrays unchanged.
        MurimMapPayloads.View.STREAM_CODEC.encode(buf, new MurimMapPayloads.View(cells, hearts));
        MurimMapPayloads.View back = MurimMapPayloads.View.STREAM_CODEC.decode(buf);
        assertArrayEquals(cells, back.cells());
        assertArrayEquals(hearts, back.hearts());
    }

    @Test // WORLD-04: the mod's surface rules are filed for the overworld; server start puts Murim generators (only) on them
    void surfaceRulesReachMurimGenerators() {
        var server = Boot.launcher().server;
        assertFalse(terrablender.api.SurfaceRuleManager.getRules(terrablender.api.SurfaceRuleManager.RuleCategory.OVERWORLD).isEmpty());
        net.minecraft.world.level.levelgen.SurfaceRules.RuleSource plain =
                net.minecraft.world.level.levelgen.SurfaceRules.state(net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        // Both settings share the same plain rule object, so the identity checks afterwards show
        // which of the two had its rule replaced.
        var murimSettings = new net.minecraft.world.level.levelgen.NoiseGeneratorSettings(-64, 384, 63,
                net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), net.minecraft.world.level.block.Blocks.WATER.defaultBlockState(),
                net.minecraft.world.level.levelgen.NoiseRouter.flat(64), plain);
        var vanillaSettings = new net.minecraft.world.level.levelgen.NoiseGeneratorSettings(-64, 384, 63,
                net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), net.minecraft.world.level.block.Blocks.WATER.defaultBlockState(),
                net.minecraft.world.level.levelgen.NoiseRouter.flat(64), plain);
        BiomeSource wrapped = vanilla(biome(ResourceKey.create(net.minecraft.core.registries.Registries.BIOME,
                net.minecraft.resources.ResourceLocation.withDefaultNamespace("plains"))));
        var registry = server.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.LEVEL_STEM);
        var type = Holder.direct(server.overworld().dimensionType());
        // Two stems go into the live registry, one whose generator uses MurimBiomeSource and one
        // that uses the plain multi-noise source, so the handler sees both kinds.
        net.minecraft.core.Registry.register(registry, net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", "test_murim_stem"),
                new net.minecraft.world.level.dimension.LevelStem(type, new net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator(
                        new MurimBiomeSource(wrapped, HolderSet.direct(java.util.List.of())), Holder.direct(murimSettings))));
        net.minecraft.core.Registry.register(registry, net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", "test_plain_stem"),
                new net.minecraft.world.level.dimension.LevelStem(type, new net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator(
                        wrapped, Holder.direct(vanillaSettings))));
        // The start handler is called directly; it also re-seeds the layout from the world seed,
        // which the last check confirms.
        MurimSurface.onServerAboutToStart(new net.neoforged.neoforge.event.server.ServerAboutToStartEvent(server));
        assertTrue(murimSettings.surfaceRule() != plain, "the Murim generator reads TerraBlender's overworld rules");
        assertSame(plain, vanillaSettings.surfaceRule(), "other generators keep their own");
        assertEquals(server.getWorldData().worldGenOptions().seed(), MurimMap.layout().seed());
    }
}
