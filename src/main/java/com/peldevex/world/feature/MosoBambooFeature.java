/*
 * Grows a cluster of moso bamboo stems around the feature origin. place draws 8 to 16 candidate
 * spots, and each spot with dirt under an empty base gets a stem, sparse leaves near its top and
 * sometimes a shoot to the east. setLeaf writes leaves only into empty cells, so leaves never
 * replace stems or terrain.
 */
package com.peldevex.world.feature;

import com.peldevex.world.block.MurimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * 모소대 군락: 원점 주변 9x9 안의 흙 바닥에 줄기를 세우고, 윗마디에 잎을 달고,
 * 가끔 옆에 죽순을 놓는다.
 */
public class MosoBambooFeature extends Feature<NoneFeatureConfiguration> {

    public MosoBambooFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        int culms = 8 + random.nextInt(9);  // 8~16기둥
        int bamboos = 0;

        BlockState culm = MurimBlocks.MOSO_BAMBOO.get().defaultBlockState();
        BlockState leaves = MurimBlocks.MOSO_BAMBOO_LEAVES.get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);

        for (int i = 0; i < culms; i++) {
            // 원점 주변 9x9 안에서 자리를 고른다
            int x = origin.getX() + random.nextInt(9) - 4;
            // nextInt(9) - 4 gives offsets from -4 to 4, keeping each spot inside the 9x9 square
            // centred on the origin.
            int z = origin.getZ() + random.nextInt(9) - 4;
            int ground = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
            BlockPos base = new BlockPos(x, ground, z);

            // A rejected spot still uses up one of the drawn culms, so fewer stems than drawn may
            // appear.
            if (!level.getBlockState(base.below()).is(BlockTags.DIRT) || !level.isEmptyBlock(base)) {
                continue;
            }

            int depth = 12 + random.nextInt(11);  // 12~22
            for (int y = 0; y < depth; y++) {
                BlockPos s = base.above(y);
                // 빈칸이나 잎이 아닌 블록에 막히면 줄기는 거기서 멈춘다
                if (!level.isEmptyBlock(s) && !level.getBlockState(s).is(BlockTags.LEAVES)) {
                    break;
                }
                // A leaf cell in the way is overwritten by stem, so a stem can grow up through a
                // neighbour's foliage.
                level.setBlock(s, culm, Block.UPDATE_CLIENTS);
            }

            // 잎 차폐 — 윗마디 2/3부터만, 그리고 줄기마다 드문드문.
            for (int y = depth * 2 / 3; y <= depth; y++) {
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    // Only even heights get leaves, each side with 32% odds; for depth 12 the loop
                    // starts at 8, so rows 8, 10 and 12 can get leaves.
                    if (y % 2 == 0 && random.nextFloat() < 0.32F) {
                        setLeaf(level, base.above(y).relative(dir), leaves);
                    }
                }
            }
            // The stem fills heights 0 to depth - 1 at most, so this leaf caps a full-height stem
            // one block above its top.
            setLeaf(level, base.above(depth), leaves);

            // 30% 확률로 동쪽 옆 흙 바닥에 죽순
            if (random.nextFloat() < 0.3F && level.isEmptyBlock(base.east())
                    && level.getBlockState(base.east().below()).is(BlockTags.DIRT)) {
                level.setBlock(base.east(), MurimBlocks.BAMBOO_SHOOT.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // Each accepted base counts, because its empty base guarantees that at least the first
            // stem block was placed.
            bamboos++;
        }
        return bamboos > 0;
    }

    private static void setLeaf(WorldGenLevel level, BlockPos pos, BlockState leaves) {
        if (level.isEmptyBlock(pos)) level.setBlock(pos, leaves, Block.UPDATE_CLIENTS);
    }
}
