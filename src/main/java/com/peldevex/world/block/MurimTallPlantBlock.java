/*
 * A two-block plant whose halves come from DoublePlantBlock. Whether it may be placed, and whether
 * it survives, is decided by a MurimPlantBlock.Soil.
 */
package com.peldevex.world.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A two-block-tall plant that can only be placed on the ground its soil accepts.
 */
public class MurimTallPlantBlock extends DoublePlantBlock {

    /**
     * The codec carries only the properties, so a block decoded from it always gets GRASS soil,
     * whatever soil it was registered with.
     */
    public static final MapCodec<MurimTallPlantBlock> CODEC =
            simpleCodec(properties -> new MurimTallPlantBlock(MurimPlantBlock.Soil.GRASS, properties));
    private final MurimPlantBlock.Soil soil;

    public MurimTallPlantBlock(MurimPlantBlock.Soil soil, BlockBehaviour.Properties properties) {
        super(properties);
        this.soil = soil;
    }

    @Override
    public MapCodec<? extends DoublePlantBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return soil.accepts(state);
    }
}
