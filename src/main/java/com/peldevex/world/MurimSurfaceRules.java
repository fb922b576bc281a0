package com.peldevex.world;

import com.peldevex.world.block.MurimBlocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Noises;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.placement.CaveSurface;

/**
 * Overworld surface rules for the mod's biomes, one rule block per biome.
 */
public final class MurimSurfaceRules {
    private MurimSurfaceRules() {}

    private static SurfaceRules.RuleSource block(Block block) {
        return SurfaceRules.state(block.defaultBlockState());
    }

    /**
     * Each biome block is wrapped in isBiome, so at most one block applies at a position. Inside a
     * sequence the first rule that yields a block wins, so the order of entries sets priority. A
     * position no rule matches gets no block from this tree.
     */
    public static SurfaceRules.RuleSource rules() {
        // Steep is listed first in every biome block that uses it, so cliff faces take the steep
        // material even where a floor rule would also match.
        var steep = SurfaceRules.steep();
        var floor = SurfaceRules.ON_FLOOR;
        var underFloor = SurfaceRules.UNDER_FLOOR;
        // Passes where there is no water above, or the block is at least one above the water
        // height; not(dry) therefore picks out submerged floors.
        var dry = SurfaceRules.waterBlockCheck(-1, 0);
        // Passes where SURFACE noise is at least 0.12. Raising the lower bound gives fewer,
        // smaller patches; -0.3 in the loess block covers most positions, -0.2 in the desert block
        // most of the floor.
        var patches = SurfaceRules.noiseCondition(Noises.SURFACE, 0.12, Double.MAX_VALUE);
        // Its 0.35 bound makes fewPatches a subset of patches. In a sequence it must come before
        // patches (as on bamboo slopes), or patches would always win and fewPatches would never
        // apply.
        var fewPatches = SurfaceRules.noiseCondition(Noises.SURFACE, 0.35, Double.MAX_VALUE);

        // Jade karst: limestone on steep faces with a few mossy patches; clay or gravel on submerged floors.
        var karst = SurfaceRules.ifTrue(SurfaceRules.isBiome(MurimBiomes.JADE_KARST_FOREST),
                SurfaceRules.sequence(
                        SurfaceRules.ifTrue(steep, SurfaceRules.sequence(
                                SurfaceRules.ifTrue(fewPatches, block(MurimBlocks.MOSSY_KARST_LIMESTONE.get())),
                                block(MurimBlocks.KARST_LIMESTONE.get()))),
                        SurfaceRules.ifTrue(SurfaceRules.not(dry), SurfaceRules.ifTrue(floor,
                                SurfaceRules.sequence(
                                        SurfaceRules.ifTrue(patches, block(Blocks.CLAY)),
                                        block(Blocks.GRAVEL))))));

        // Loess plateau: steep faces are loess with a red loess band from y 96 up to 98.
        // Dry flats are mostly bare loess with some grass; loess lies beneath the surface.
        var loess = SurfaceRules.ifTrue(SurfaceRules.isBiome(MurimBiomes.LOESS_PLATEAU),
                SurfaceRules.sequence(
                        SurfaceRules.ifTrue(steep, SurfaceRules.sequence(
                                SurfaceRules.ifTrue(SurfaceRules.yBlockCheck(
                                                VerticalAnchor.absolute(96), 0),
                                        SurfaceRules.ifTrue(
                                                SurfaceRules.not(SurfaceRules.yBlockCheck(
                                                        VerticalAnchor.absolute(99), 0)),
                                                block(MurimBlocks.RED_LOESS.get()))),
                                block(MurimBlocks.LOESS.get()))),
                        SurfaceRules.ifTrue(floor,
                                SurfaceRules.ifTrue(dry, SurfaceRules.sequence(
                                        SurfaceRules.ifTrue(
                                                SurfaceRules.noiseCondition(Noises.SURFACE, -0.3, Double.MAX_VALUE),
                                                block(MurimBlocks.LOESS.get())),
                                        block(Blocks.GRASS_BLOCK)))),
                        SurfaceRules.ifTrue(underFloor, block(MurimBlocks.LOESS.get()))));

        // Hexi frontier desert: sand or gobi gravel on the floor, a sandstone layer below it, then sand.
        var desert = SurfaceRules.ifTrue(SurfaceRules.isBiome(MurimBiomes.HEXI_FRONTIER_DESERT),
                SurfaceRules.sequence(
                        SurfaceRules.ifTrue(floor, SurfaceRules.sequence(
                                SurfaceRules.ifTrue(
                                        SurfaceRules.noiseCondition(Noises.SURFACE, -0.2, Double.MAX_VALUE),
                                        block(Blocks.SAND)),
                                block(MurimBlocks.GOBI_GRAVEL.get()))),
                        SurfaceRules.ifTrue(SurfaceRules.stoneDepthCheck(0, false, 4,
                                        CaveSurface.FLOOR),
                                block(Blocks.SANDSTONE)),
                        SurfaceRules.ifTrue(underFloor, block(Blocks.SAND))));

        // Cloud-sea peaks: pale granite on steep faces, snow on floors from y 170 up,
        // and occasional moss patches on floors.
        var peaks = SurfaceRules.ifTrue(SurfaceRules.isBiome(MurimBiomes.CLOUD_SEA_PEAKS),
                SurfaceRules.sequence(
                        SurfaceRules.ifTrue(steep, block(MurimBlocks.PALE_GRANITE.get())),
                        SurfaceRules.ifTrue(floor, SurfaceRules.ifTrue(
                                SurfaceRules.yBlockCheck(VerticalAnchor.absolute(170), 0),
                                block(Blocks.SNOW_BLOCK))),
                        SurfaceRules.ifTrue(floor, SurfaceRules.ifTrue(fewPatches, block(Blocks.MOSS_BLOCK)))));

        // Shu bamboo sea: moss, rooted dirt or coarse dirt on steep faces; podzol patches on dry flats.
        var bamboo = SurfaceRules.ifTrue(SurfaceRules.isBiome(MurimBiomes.SHU_BAMBOO_SEA),
                SurfaceRules.sequence(
                        SurfaceRules.ifTrue(steep, SurfaceRules.sequence(
                                SurfaceRules.ifTrue(fewPatches, block(Blocks.MOSS_BLOCK)),
                                SurfaceRules.ifTrue(patches, block(Blocks.ROOTED_DIRT)),
                                block(Blocks.COARSE_DIRT))),
                        SurfaceRules.ifTrue(floor, SurfaceRules.ifTrue(dry,
                                SurfaceRules.ifTrue(patches, block(Blocks.PODZOL))))));

        // Jiangnan waterlands: clay or mud on submerged floors; mud on floors below y 64.
        var jiangnan = SurfaceRules.ifTrue(SurfaceRules.isBiome(MurimBiomes.JIANGNAN_WATERLANDS),
                SurfaceRules.sequence(
                        SurfaceRules.ifTrue(SurfaceRules.not(dry), SurfaceRules.ifTrue(floor, SurfaceRules.sequence(
                                SurfaceRules.ifTrue(patches, block(Blocks.CLAY)), block(Blocks.MUD)))),
                        SurfaceRules.ifTrue(floor, SurfaceRules.ifTrue(
                                SurfaceRules.not(SurfaceRules.yBlockCheck(
                                        VerticalAnchor.absolute(64), 0)), block(Blocks.MUD)))));

        // Peach-blossom valley: steep faces are pillar sandstone.
        var peach = SurfaceRules.ifTrue(SurfaceRules.isBiome(MurimBiomes.PEACH_BLOSSOM_VALLEY),
                SurfaceRules.sequence(
                        SurfaceRules.ifTrue(steep, block(MurimBlocks.PILLAR_SANDSTONE.get()))));

        // Kunlun glaciers: stone with packed-ice patches on steep faces, snow with packed-ice
        // patches on dry flats, stone beneath the surface.
        var glaciers = SurfaceRules.ifTrue(SurfaceRules.isBiome(MurimBiomes.KUNLUN_GLACIERS),
                SurfaceRules.sequence(
                        SurfaceRules.ifTrue(steep, SurfaceRules.sequence(
                                SurfaceRules.ifTrue(fewPatches, block(Blocks.PACKED_ICE)),
                                block(Blocks.STONE))),
                        SurfaceRules.ifTrue(floor, SurfaceRules.ifTrue(dry, SurfaceRules.sequence(
                                SurfaceRules.ifTrue(fewPatches, block(Blocks.PACKED_ICE)),
                                block(Blocks.SNOW_BLOCK)))),
                        SurfaceRules.ifTrue(underFloor, block(Blocks.STONE))));

        // Tianshan snowfields: bare stone on steep faces, snow patches on dry flats.
        var snowfields = SurfaceRules.ifTrue(SurfaceRules.isBiome(MurimBiomes.TIANSHAN_SNOWFIELDS),
                SurfaceRules.sequence(
                        SurfaceRules.ifTrue(steep, block(Blocks.STONE)),
                        SurfaceRules.ifTrue(floor, SurfaceRules.ifTrue(dry,
                                SurfaceRules.ifTrue(patches, block(Blocks.SNOW_BLOCK))))));

        // Because the isBiome gates exclude each other, the order of the biome blocks does not
        // change the result. CAMPHOR_HILLS and WULINGYUAN_PILLARS have no block, so this tree
        // places nothing in them. On cloud-sea peaks, floors from y 170 up always get snow because
        // that rule comes before the moss patches.
        return SurfaceRules.sequence(karst, loess, desert, peaks, bamboo, jiangnan, peach, glaciers, snowfields);
    }
}
