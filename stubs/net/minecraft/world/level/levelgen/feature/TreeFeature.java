// Stand-in for Minecraft's TreeFeature: grows a tree from its configuration (straight trunk, blob foliage, decorators) where it has room.
package net.minecraft.world.level.levelgen.feature;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;

public class TreeFeature extends Feature<TreeConfiguration> {
    public TreeFeature(com.mojang.serialization.Codec<TreeConfiguration> codec) {
        super(codec);
    }

    /** Air, leaves or plants a tree may grow through. */
    private static boolean free(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.is(BlockTags.LEAVES) || state.is(BlockTags.REPLACEABLE_BY_TREES);
    }

    @Override
    public boolean place(FeaturePlaceContext<TreeConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        TreeConfiguration config = context.config();
        BlockPos origin = context.origin();
        TreeConfiguration.StraightTrunk trunk = config.trunkPlacer();
        int height = trunk.baseHeight() + random.nextInt(trunk.heightRandA() + 1) + random.nextInt(trunk.heightRandB() + 1);
        if (origin.getY() <= level.getMinBuildHeight() || origin.getY() + height + 1 > level.getMaxBuildHeight()) return false;
        // The trunk's column, and the room the minimum size asks around it, must be free.
        TreeConfiguration.TwoLayersSize size = config.minimumSize();
        for (int y = 0; y <= height + 1; y++) {
            int r = y < size.limit() ? size.lowerSize() : size.upperSize();
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (!free(level, origin.offset(dx, y, dz))) return false;
                }
            }
        }
        BlockPos below = origin.below();
        BlockState soil = level.getBlockState(below);
        // Mycelium, which the dirt tag holds, is left in place here. Minecraft's tree replaces
        // mycelium as it does grass block.
        if (config.forceDirt() || !soil.is(BlockTags.DIRT) || soil.is(Blocks.GRASS_BLOCK)) {
            level.setBlock(below, config.dirtProvider().getState(random, below), Block.UPDATE_ALL);
        }
        List<BlockPos> logs = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            BlockPos at = origin.above(y);
            level.setBlock(at, config.trunkProvider().getState(random, at), Block.UPDATE_ALL);
            logs.add(at);
        }
        List<BlockPos> leaves = new ArrayList<>();
        TreeConfiguration.BlobFoliage blob = config.foliagePlacer();
        int radius = blob.radius().sample(random);
        int offset = blob.offset().sample(random);
        BlockPos top = origin.above(height);
        for (int y = offset; y >= offset - blob.height(); y--) {
            int r = Math.max(radius - 1 - y / 2, 0);
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // The corners of a layer are left out now and then, always on the top layer.
                    if (Math.abs(dx) == r && Math.abs(dz) == r && r > 0 && (random.nextInt(2) == 0 || y == offset)) continue;
                    BlockPos at = top.offset(dx, y, dz);
                    if (!free(level, at) || level.getBlockState(at).is(BlockTags.LEAVES)) continue;
                    BlockState leaf = config.foliageProvider().getState(random, at);
                    if (leaf.hasProperty(LeavesBlock.DISTANCE)) {
                        // Steps to the nearest log: across to the trunk, then down to its top.
                        int distance = Math.abs(dx) + Math.abs(dz) + Math.max(0, at.getY() - (top.getY() - 1));
                        leaf = leaf.setValue(LeavesBlock.DISTANCE, Math.max(1, Math.min(7, distance)));
                    }
                    level.setBlock(at, leaf, Block.UPDATE_ALL);
                    leaves.add(at);
                }
            }
        }
        TreeDecorator.Context decorating = new TreeDecorator.Context(level,
                (pos, state) -> level.setBlock(pos, state, Block.UPDATE_ALL), random, logs, leaves, List.of());
        for (TreeDecorator decorator : config.decorators()) decorator.place(decorating);
        return true;
    }
}
