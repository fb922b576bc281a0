package com.peldevex.world.feature;

import com.peldevex.world.block.MurimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * The Huangshan pine: a leaning, shifting trunk with sideways arms, each
 * arm and the top carrying flat pads of needles.
 *
 * <p>Pale granite counts as ground alongside dirt and overworld stone, so the
 * pines can root on bare slopes.
 */
public class TieredPineFeature extends Feature<NoneFeatureConfiguration> {
    public TieredPineFeature() { super(NoneFeatureConfiguration.CODEC); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos base = context.origin();

        BlockState ground = level.getBlockState(base.below());
        if (!ground.is(BlockTags.DIRT) && !ground.is(BlockTags.BASE_STONE_OVERWORLD)
                && !ground.is(MurimBlocks.PALE_GRANITE.get())) return false;
        if (!level.isEmptyBlock(base) && !level.getBlockState(base).is(BlockTags.REPLACEABLE_BY_TREES)) return false;

        // Trunk height is 6 to 10 blocks.
        return grow(level, random, base, 6 + random.nextInt(5));
    }

    /** Grows one pine of the given height; returns false if the column above the base is blocked. */
    public static boolean grow(WorldGenLevel level, RandomSource random, BlockPos base, int height) {
        // Only the straight column is checked; later blocks go through set(), which leaves
        // anything but air, tree-replaceable blocks and leaves untouched.
        for (int i = 0; i < height; i++) {
            BlockState column = level.getBlockState(base.above(i));
            if (!column.isAir() && !column.is(BlockTags.REPLACEABLE_BY_TREES)) return false;
        }

        BlockState log = MurimBlocks.HUANGSHAN_PINE.log().get().defaultBlockState();
        // Needles are persistent, so pads placed far from a log do not decay.
        BlockState needles = MurimBlocks.HUANGSHAN_PINE.leaves().get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);

        // The trunk leans in one fixed direction, shifting sideways at most twice above its lower third.
        Direction lean = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        BlockPos.MutableBlockPos pos = base.mutable();
        BlockPos[] trunk = new BlockPos[height];
        int bends = 0;
        for (int i = 0; i < height; i++) {
            set(level, pos, log);
            trunk[i] = pos.immutable();
            // Bends start only above the lower third, so with a height of 9 the earliest shift is
            // at the fifth log. The shifted log sits at the same y, and growth continues upward
            // from it, while trunk[i] keeps the position before the shift.
            if (i > height / 3 && bends < 2 && random.nextInt(3) == 0) {
                pos.move(lean);
                set(level, pos, log);
                bends++;
            }
            pos.move(Direction.UP);
        }
        // This is the last log placed, which is the shifted block if the final step bent.
        BlockPos top = pos.below().immutable();

        // Two to four straight arms in successive directions, the last block sometimes stepping up, each ending in a needle pad.
        int arms = 2 + random.nextInt(3);
        Direction[] round = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        int start = random.nextInt(4);
        for (int i = 0; i < arms; i++) {
            Direction out = round[(start + i) % round.length];
            // Arms start below the top log: with a height of 6 they use trunk index 2 to 4, and
            // with a height of 10 they use index 4 to 8. The max keeps the nextInt bound positive.
            BlockPos from = trunk[height - 2 - random.nextInt(Math.max(1, height / 2))];
            BlockPos.MutableBlockPos arm = from.mutable();
            int reach = 2 + random.nextInt(3);
            BlockState armLog = log.setValue(RotatedPillarBlock.AXIS, out.getAxis());
            for (int step = 0; step < reach; step++) {
                arm.move(out);
                // When the arm steps up, its last log sits diagonally above the one before it.
                if (step == reach - 1 && random.nextBoolean()) arm.move(Direction.UP);
                set(level, arm, armLog);
            }
            pad(level, random, arm.above(), 2 + random.nextInt(2), needles);
        }

        // The main crown, one higher tuft above it, and a log tip.
        pad(level, random, top.above(), 3, needles);
        // The crown pad is placed before the log tip, so set(), which accepts leaves, can put the
        // tip through the pad's centre.
        pad(level, random, top.above(2), 1 + random.nextInt(2), needles);
        set(level, top.above(), log);
        return true;
    }

    /** A flat, roughly elliptical pad of needles with a ragged rim. */
    public static void pad(WorldGenLevel level, RandomSource random, BlockPos centre, int radius, BlockState needles) {
        // Each semi-axis is widened by up to 0.8, so pads come out slightly oval.
        double rx = radius + random.nextDouble() * 0.8;
        double rz = radius + random.nextDouble() * 0.8;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                double edge = (dx * dx) / (rx * rx) + (dz * dz) / (rz * rz);
                if (edge > 1.0) continue;
                // Cells in the outer part of the ellipse are dropped 35% of the time, which makes
                // the ragged rim.
                if (edge > 0.65 && random.nextFloat() < 0.35f) continue;
                at.set(centre.getX() + dx, centre.getY(), centre.getZ() + dz);
                BlockState current = level.getBlockState(at);
                if (current.isAir() || current.is(BlockTags.REPLACEABLE_BY_TREES)) {
                    level.setBlock(at, needles, 2);
                }
            }
        }
    }

    private static void set(WorldGenLevel level, BlockPos pos, BlockState state) {
        BlockState current = level.getBlockState(pos);
        // Leaves count as replaceable, so logs cut through pads placed earlier, while pads never
        // overwrite logs.
        if (current.isAir() || current.is(BlockTags.REPLACEABLE_BY_TREES) || current.is(BlockTags.LEAVES)) {
            level.setBlock(pos, state, 2);
        }
    }
}
