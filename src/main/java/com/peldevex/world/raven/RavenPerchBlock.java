/*
 * Keeps RavenHalls told which blocks are perches. When a server player places one, its dimension
 * and position go to RavenHalls.perchSet as that player's perch; when it is replaced by a
 * different block on a server level, RavenHalls.perchGone drops that position. Placement by
 * anything other than a server player records nothing.
 */
package com.peldevex.world.raven;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A raven perch: placed by a Raven Art user it becomes one of their perches, which the halls'
 * doors lead to; broken, it is forgotten.
 */
public class RavenPerchBlock extends Block {
    /** A stone foot and a crossbar to land on. */
    private static final VoxelShape SHAPE = Shapes.or(Block.box(5, 0, 5, 11, 12, 11), Block.box(1, 12, 6, 15, 14, 10));

    public RavenPerchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide && placer instanceof ServerPlayer player) {
            // GlobalPos keeps the dimension with the position, so perches at the same coordinates
            // in different dimensions stay distinct.
            RavenHalls.perchSet(player, GlobalPos.of(level.dimension(), pos));
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The same-block check skips state changes of the perch itself, so only a real
        // replacement, by breaking or by another block set here, forgets it.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server) {
            RavenHalls.perchGone(server, GlobalPos.of(level.dimension(), pos));
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
