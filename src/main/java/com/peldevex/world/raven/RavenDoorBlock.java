/*
 * Turns walking into a door block into a trip through the Raven Halls. The block state carries a
 * door index, and when a server player's body overlaps the block that index is handed to
 * RavenHalls.throughDoor, which decides where it leads; clients do nothing.
 */
package com.peldevex.world.raven;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A red door of the Raven Halls. Door 0 leads back out; doors 1 to 3 lead to the walker's
 * perches. Walking into one goes through it.
 */
public class RavenDoorBlock extends Block {
    /**
     * Runs from 0 to RavenHallsData.MAX_PERCHES, so 0 stays the way out and there is one index per
     * perch.
     */
    public static final IntegerProperty INDEX = IntegerProperty.create("index", 0, RavenHallsData.MAX_PERCHES);

    public RavenDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(INDEX, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(INDEX);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!level.isClientSide && entity instanceof ServerPlayer player) {
            RavenHalls.throughDoor(player, state.getValue(INDEX));
        }
    }
}
