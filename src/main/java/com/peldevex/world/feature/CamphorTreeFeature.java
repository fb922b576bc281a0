package com.peldevex.world.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.peldevex.world.block.MurimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * The camphor tree: a thick square trunk with a buttress flare at its foot, prop roots
 * wandering outward over the ground, and thick limbs rising out of the top of the trunk,
 * each ending in a wide leaf cloud, with a crown cloud over the centre. The ancient
 * variant is thicker, taller and wider in every part.
 */
public class CamphorTreeFeature extends Feature<CamphorTreeFeature.Config> {

    public CamphorTreeFeature() {
        super(Config.CODEC);
    }

    public record Config(boolean ancient) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.optionalFieldOf("ancient", false).forGetter(Config::ancient)
        ).apply(i, Config::new));
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        BlockPos base = context.origin();
        // Only the block under the origin is checked for dirt. The other trunk columns may stand
        // on anything.
        if (!level.getBlockState(base.below()).is(BlockTags.DIRT)) return false;
        return grow(level, context.random(), base, context.config().ancient());
    }

    public static boolean grow(WorldGenLevel level, RandomSource random, BlockPos base, boolean ancient) {
        int tw = ancient ? 3 : 2;                              // trunk width
        // The trunk is 6..8 logs tall, or 8..10 for the ancient variant.
        int trunkH = ancient ? 8 + random.nextInt(3) : 6 + random.nextInt(3);

        // The trunk column must be free; otherwise the tree would bake logs into terrain.
        for (int dy = 0; dy <= trunkH; dy++)
            for (int dx = 0; dx < tw; dx++)
                for (int dz = 0; dz < tw; dz++)
                    if (!free(level, base.offset(dx, dy, dz))) return false;

        BlockState log = MurimBlocks.CAMPHOR.log().get().defaultBlockState();
        // The leaves are persistent, so clouds several blocks from any log are not removed by leaf
        // decay.
        BlockState leaves = MurimBlocks.CAMPHOR.leaves().get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);

        // Square trunk, plus up to three logs below each column until solid ground is reached.
        for (int dx = 0; dx < tw; dx++) {
            for (int dz = 0; dz < tw; dz++) {
                for (int dy = 0; dy < trunkH; dy++) level.setBlock(base.offset(dx, dy, dz), log, 3);
                // This fills up to three logs under each column, stopping at the first solid
                // block, which keeps the trunk grounded on slopes.
                for (int dy = 1; dy <= 3 && !level.getBlockState(base.offset(dx, -dy, dz)).isSolid(); dy++) {
                    level.setBlock(base.offset(dx, -dy, dz), log, 3);
                }
            }
        }
        // This is the trunk centre. With tw = 2 and base x = 10, cx = 11.0, the line between two
        // logs. With tw = 3 it is 11.5, the middle of the centre log.
        double cx = base.getX() + tw / 2.0, cz = base.getZ() + tw / 2.0;

        // Buttress flare: a ring of logs around the trunk foot, resting on solid ground;
        // the corners only sometimes, and only on the bottom layer.
        for (int dy = 0; dy < (ancient ? 2 : 1); dy++) {
            for (int dx = -1; dx <= tw; dx++) {
                for (int dz = -1; dz <= tw; dz++) {
                    // The ring is one block outside the tw x tw footprint.
                    boolean ring = dx < 0 || dz < 0 || dx >= tw || dz >= tw;
                    boolean corner = (dx < 0 || dx >= tw) && (dz < 0 || dz >= tw);
                    if (!ring) continue;
                    if (corner && (dy > 0 || random.nextBoolean())) continue;
                    BlockPos p = base.offset(dx, dy, dz);
                    // A flare log is placed only where the block below is not free, so it never
                    // hangs in the air.
                    if (free(level, p) && !free(level, p.below())) level.setBlock(p, log, 3);
                }
            }
        }

        // Prop roots: from the perimeter ring, walking outward and following the ground —
        // thick near the trunk, thinning out, the tip planted in the ground.
        int roots = ancient ? 7 + random.nextInt(4) : 5 + random.nextInt(3);
        double ang0 = random.nextDouble() * Math.PI * 2;
        for (int r = 0; r < roots; r++) {
            // The roots are spread evenly around the trunk, each jittered by up to ±0.25 rad.
            double ang = ang0 + r * Math.PI * 2 / roots + (random.nextDouble() - 0.5) * 0.5;
            int len = ancient ? 8 + random.nextInt(6) : 5 + random.nextInt(4);
            // A start radius of tw/2 + 0.5 puts the root just outside the trunk (1.5 blocks for tw
            // = 2).
            double x = cx + Math.cos(ang) * (tw / 2.0 + 0.5);
            double z = cz + Math.sin(ang) * (tw / 2.0 + 0.5);
            int px = Mth.floor(x), pz = Mth.floor(z);
            double a = ang;
            int py = base.getY();
            for (int s = 0; s < len; s++) {
                // Wander horizontally along a slowly drifting heading.
                if (s % 2 == 1) a += (random.nextDouble() - 0.5) * 0.5;
                x += Math.cos(a);
                z += Math.sin(a);
                int nx = Mth.floor(x), nz = Mth.floor(z);
                // Resolve heading steps into single-block moves along one axis at a time.
                while (px != nx || pz != nz) {
                    Direction.Axis axis;
                    if (px != nx && (pz == nz || random.nextBoolean())) { px += Integer.signum(nx - px); axis = Direction.Axis.X; }
                    else { pz += Integer.signum(nz - pz); axis = Direction.Axis.Z; }
                    BlockPos p = new BlockPos(px, py, pz);
                    // Descend while it opens below (at most 6 blocks).
                    int guard = 0;
                    while (guard < 6 && free(level, p.below())) { p = p.below(); guard++; }
                    // Climb a level or two over a step (root rising over obstacles).
                    for (int c = 0; c < 2 && !free(level, p); c++) p = p.above();
                    // A blocked step ends only this heading step. px and pz have already advanced,
                    // and the next s continues from there.
                    if (!free(level, p)) break;
                    py = p.getY();
                    // Segments are oriented along the axis of the step.
                    BlockState seg = log.setValue(RotatedPillarBlock.AXIS, axis);
                    double t = (double) s / len;
                    // For example, with len = 10 (not ancient), s = 0..2 stands 2 high, s = 3..6
                    // stands 1 high, and s = 7..9 only plants a tip.
                    int fan = t < 0.3 ? (ancient ? 3 : 2) : (t < 0.7 ? 1 : 0);
                    if (fan == 0) {
                        // Outer part: plant the tip in the ground.
                        if (level.getBlockState(p.below()).is(BlockTags.DIRT)) level.setBlock(p.below(), seg, 3);
                        continue;
                    }
                    // Stand the root proud of the ground before it tapers off.
                    for (int h = 0; h < fan && free(level, p.above(h)); h++) {
                        // Only the bottom block takes the step's axis. The blocks above keep the
                        // log's default vertical axis.
                        level.setBlock(p.above(h), h == 0 ? seg : log, 3);
                    }
                }
            }
        }

        // Branch framework: thick limbs rising and flaring out of the top of the trunk, each
        // ending in a leaf cloud.
        int top = base.getY() + trunkH - 1;
        int main = ancient ? 6 + random.nextInt(3) : 4 + random.nextInt(3);
        double a0 = random.nextDouble() * Math.PI * 2;
        for (int b = 0; b < main; b++) {
            double ang = a0 + b * Math.PI * 2 / main + (random.nextDouble() - 0.5) * 0.6;
            int len = ancient ? 7 + random.nextInt(4) : 4 + random.nextInt(3);
            // The rise is 0.75..1.15 blocks per horizontal block. For example, len = 5 and ladder
            // = 1.0 give gy = top + 5.
            double ladder = 0.75 + random.nextDouble() * 0.4; // rise per horizontal block
            int x = Mth.floor(cx), y = top - random.nextInt(2), z = Mth.floor(cz);
            int gx = Mth.floor(cx + Math.cos(ang) * len);
            int gy = top + (int) Math.round(len * ladder);
            int gz = Mth.floor(cz + Math.sin(ang) * len);
            BlockPos end = null;
            // Each step moves along the largest remaining difference, and ties go to Y first. The
            // limb is capped at 32 steps.
            for (int s = 0; s < 32 && (x != gx || y != gy || z != gz); s++) {
                int dx = gx - x, dy = gy - y, dz = gz - z;
                Direction.Axis axis;
                if (Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz)) { y += Integer.signum(dy); axis = Direction.Axis.Y; }
                else if (Math.abs(dx) >= Math.abs(dz)) { x += Integer.signum(dx); axis = Direction.Axis.X; }
                else { z += Integer.signum(dz); axis = Direction.Axis.Z; }
                BlockPos p = new BlockPos(x, y, z);
                // A limb may pass through existing camphor logs, such as the trunk or another
                // limb, but stops at anything else that is not free.
                if (!free(level, p) && !level.getBlockState(p).is(log.getBlock())) break;
                level.setBlock(p, log.setValue(RotatedPillarBlock.AXIS, axis), 3);
                // A second log under the near part of the limb, toward the trunk, for a thicker
                // branch base.
                if (s < (ancient ? 4 : 2) && free(level, p.below())) level.setBlock(p.below(), log.setValue(RotatedPillarBlock.AXIS, axis), 3);
                end = p;
            }
            // No cloud is placed for a limb that laid no log.
            if (end != null) {
                int r = ancient ? 5 + random.nextInt(2) : 4 + random.nextInt(2);
                cloud(level, random, end, r, leaves);
                // For example, r = 5 gives a radius-4 cap centred 3 blocks above the limb end.
                cloud(level, random, end.above(r / 2 + 1), r - 1, leaves); // a smaller cap up top
            }
        }

        // Crown cloud over the centre of the canopy.
        cloud(level, random, BlockPos.containing(cx, top + (ancient ? 7 : 5), cz), ancient ? 7 : 5, leaves);
        cloud(level, random, BlockPos.containing(cx, top + (ancient ? 10 : 8), cz), ancient ? 5 : 3, leaves);

        // The result is true once the trunk check passes, even if roots, limbs or clouds were
        // blocked.
        return true;
    }

    /** Leaf cloud: a wide, low dome with ragged random gaps near its edge so it reads as foliage, not a ball. */
    private static void cloud(WorldGenLevel level, RandomSource random, BlockPos c, int r, BlockState leaves) {
        // The dome spans from one block below the centre up to this many above it. For example, r
        // = 5 gives 4.
        int down = Math.max(2, Mth.ceil(r * 0.7));
        for (int dy = -1; dy <= down; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // The layer below the centre counts as ny = 0.9, so it is a narrow disk. For r
                    // = 5 that means dx² + dz² ≤ 4.75.
                    double ny = dy < 0 ? 0.9 : (double) dy / down;
                    double d = (double) (dx * dx + dz * dz) / (r * r) + ny * ny;
                    if (d > 1.0) continue;
                    // In the outer part of the dome (d > 0.7), each block is skipped 45% of the
                    // time.
                    if (d > 0.7 && random.nextFloat() < 0.45) continue;
                    BlockPos p = c.offset(dx, dy, dz);
                    // Leaves never overwrite logs or solid blocks.
                    if (level.isEmptyBlock(p) || level.getBlockState(p).is(BlockTags.REPLACEABLE_BY_TREES))
                        level.setBlock(p, leaves, 2);
                }
            }
        }
    }

    private static boolean free(WorldGenLevel level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        // Leaves count as free, so trunks and limbs can replace leaves, including those of nearby
        // trees.
        return s.isAir() || s.is(BlockTags.REPLACEABLE_BY_TREES) || s.is(BlockTags.LEAVES);
    }
}
