/*
 * A sapling that grows from the TreeGrower it is given, as any SaplingBlock does, but whose
 * placement and survival are checked against a MurimPlantBlock.Soil instead of the vanilla ground
 * rule.
 */
package com.peldevex.world.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A sapling that can only be placed on the ground its soil accepts. */
public class MurimSaplingBlock extends SaplingBlock {

    private final MurimPlantBlock.Soil soil;


    public MurimSaplingBlock(TreeGrower grower, MurimPlantBlock.Soil soil, BlockBehaviour.Properties properties) {
        super(grower, properties);
        this.soil = soil;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // The state is the block below, judged by the soil's accepts.
        return soil.accepts(state);
    }
}
