/*
 * Decorates a generated tree by hanging columns beneath its leaves. Each leaf with air under it
 * starts a strand with the configured chance. The strand's length is sampled from the length
 * provider, and each block's state comes from the block provider.
 */
package com.peldevex.world.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.peldevex.world.MurimWorldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;

/** Hangs strands of a block beneath a tree's leaves — stalactites from the canopy. */
public class HangingStrandDecorator extends TreeDecorator {

    /**
     * The codec limits probability to 0 to 1 and the sampled length to 1 to 32.
     */
    public static final MapCodec<HangingStrandDecorator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BlockStateProvider.CODEC.fieldOf("block").forGetter(d -> d.block),
            Codec.floatRange(0, 1).fieldOf("probability").forGetter(d -> d.probability),
            IntProvider.codec(1, 32).fieldOf("length").forGetter(d -> d.length)
    ).apply(i, HangingStrandDecorator::new));

    private final BlockStateProvider block;
    private final float probability;
    private final IntProvider length;

    public HangingStrandDecorator(BlockStateProvider block, float probability, IntProvider length) {
        this.block = block;
        this.probability = probability;
        this.length = length;
    }

    @Override
    protected TreeDecoratorType<?> type() {
        return MurimWorldgen.HANGING_STRANDS.get();
    }

    @Override
    public void place(Context context) {
        RandomSource random = context.random();
        for (BlockPos leaf : context.leaves()) {
            // nextFloat is in [0, 1), so probability 0 never places and 1 places below every
            // eligible leaf.
            if (random.nextFloat() >= probability) continue;
            // The strand must touch the leaf, so a leaf with anything but air beneath it gets
            // none.
            if (!context.isAir(leaf.below())) continue;
            int n = length.sample(random);
            BlockPos.MutableBlockPos pos = leaf.below().mutable();
            // Growth stops at the first non-air block, so a strand can be shorter than n. An
            // immutable copy is passed because pos moves down after each block.
            for (int i = 0; i < n && context.isAir(pos); ++i) {
                context.setBlock(pos.immutable(), block.getState(random, pos));
                pos.move(0, -1, 0);
            }
        }
    }
}
