/*
 * Gives moso bamboo culms one fixed thin column shape, returned for every state and context, with
 * all other behaviour left to Block.
 */
package com.peldevex.world.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A culm of moso bamboo: a thin woody column, stacked into the grove's tall stems. */
public class MosoBambooBlock extends Block {
    /**
     * A 6×6 pixel column centred on x and z (5 to 11) and full height, so stacked culms join with
     * no gap.
     */
    private static final VoxelShape SHAPE = Block.box(5, 0, 5, 11, 16, 11);

    public MosoBambooBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
