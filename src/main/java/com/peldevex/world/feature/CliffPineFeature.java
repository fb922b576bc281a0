package com.peldevex.world.feature;

import com.peldevex.world.block.MurimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A Huangshan pine growing out of a cliff face. It finds a solid block with open air
 * beside it, extends a limb horizontally out from it, then bends up into a tiered canopy.
 */
public class CliffPineFeature extends Feature<NoneFeatureConfiguration> {

    public CliffPineFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource rand = context.random();
        BlockPos origin = context.origin();

        // Find a solid block with exposed air off its side; that's the face to grow from.
        for (int attempt = 0; attempt < 32; attempt++) {
            // The probe is within ±4 horizontally, and vertically from 4 below the origin to 23
            // above, so most probes land above it.
            BlockPos probe = origin.offset(
                    rand.nextInt(9) - 4, rand.nextInt(28) - 4, rand.nextInt(9) - 4);
            Direction face = Direction.Plane.HORIZONTAL.getRandomDirection(rand);
            // This needs a solid block, air beside it, air two blocks below that, and air two
            // blocks out, so the limb overhangs open space.
            if (level.getBlockState(probe).isSolid()
                    && level.isEmptyBlock(probe.relative(face))
                    && level.isEmptyBlock(probe.relative(face).below(2))
                    && level.isEmptyBlock(probe.relative(face, 2))) {
                // The anchor is the air block beside the face, not the solid block.
                grow(level, rand, probe.relative(face), face);
                // Success is reported after the first matching probe, even if grow then places
                // nothing.
                return true;
            }
        }
        return false;
    }

    private static void grow(WorldGenLevel level, RandomSource rand, BlockPos anchor, Direction out) {
        // Limb logs lie along the outward axis. Trunk logs keep the default vertical axis.
        BlockState side = MurimBlocks.HUANGSHAN_PINE.log().get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, out.getAxis());
        BlockState up = MurimBlocks.HUANGSHAN_PINE.log().get().defaultBlockState();
        BlockState leaves = MurimBlocks.HUANGSHAN_PINE.leaves().get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);

        // The limb: out from the face, randomly stepping upward.
        BlockPos.MutableBlockPos cur = anchor.mutable();
        int limb = 2 + rand.nextInt(3);
        for (int i = 0; i < limb; i++) {
            // A blocked limb stops the whole tree, leaving any limb logs already placed without a
            // canopy.
            if (!level.isEmptyBlock(cur)) return;
            level.setBlock(cur, side, Block.UPDATE_CLIENTS);
            cur.move(out);
            // The limb is 2..4 logs long, and each step rises by one with a 50% chance.
            if (rand.nextBoolean()) cur.move(Direction.UP);
        }
        // Turn up: a short trunk into the tiered crown.
        int trunk = 1 + rand.nextInt(3);
        for (int i = 0; i < trunk; i++) {
            if (!level.isEmptyBlock(cur)) break;
            level.setBlock(cur, up, Block.UPDATE_CLIENTS);
            cur.move(Direction.UP);
        }
        // This is the block above the last trunk log, or the first non-empty block if the trunk
        // stopped early.
        BlockPos top = cur.immutable();

        // Tiered canopy: flat pancakes, wider below, capped on top — the pine silhouette.
        cloud(level, rand, top.below().relative(out), 3, leaves);
        cloud(level, rand, top, 2, leaves);
    }

    private static void cloud(WorldGenLevel level, RandomSource rand, BlockPos center, int radius, BlockState leaves) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The +1 rounds out the disk. For r = 2, (2, 1) is included because 5 ≤ 5.
                if (dx * dx + dz * dz > radius * radius + 1) continue;
                if (rand.nextFloat() < 0.15F) continue;      // ragged gaps
                BlockPos p = center.offset(dx, 0, dz);
                // Leaves fill only empty blocks and never replace terrain.
                if (level.isEmptyBlock(p)) level.setBlock(p, leaves, Block.UPDATE_CLIENTS);
            }
        }
    }
}
