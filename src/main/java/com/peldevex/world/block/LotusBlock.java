/*
 * A water-lily block with its own codec.
 */
package com.peldevex.world.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.WaterlilyBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class LotusBlock extends WaterlilyBlock {
    public static final MapCodec<LotusBlock> CODEC = simpleCodec(LotusBlock::new);

    public LotusBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<WaterlilyBlock> codec() {
        // The double cast bridges invariant generic types; it is unchecked but fits because CODEC
        // builds LotusBlock instances.
        return (MapCodec<WaterlilyBlock>) (MapCodec<?>) CODEC;
    }
}
