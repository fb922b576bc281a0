// Stand-in for Minecraft's WallBlock: a wall post that joins its four horizontal neighbours.
package net.minecraft.world.level.block;

import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class WallBlock extends Block {
    public static final MapCodec<WallBlock> CODEC = simpleCodec(WallBlock::new);
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * Each side here is an on or off boolean; Minecraft's wall keeps each side as a WallSide of
     * none, low or tall, under its own wall properties.
     */
    private static final Map<Direction, BooleanProperty> SIDES = Map.of(Direction.NORTH, BlockStateProperties.NORTH,
            Direction.EAST, BlockStateProperties.EAST, Direction.SOUTH, BlockStateProperties.SOUTH,
            Direction.WEST, BlockStateProperties.WEST);

    public WallBlock(Properties properties) {
        super(properties);
        BlockState state = stateDefinition.any().setValue(UP, true).setValue(WATERLOGGED, false);
        for (BooleanProperty side : SIDES.values()) state = state.setValue(side, false);
        registerDefaultState(state);
    }

    @Override
    protected MapCodec<? extends WallBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH,
                BlockStateProperties.WEST, WATERLOGGED);
    }

    /** Joins walls, fences, gates and solid blocks; the post shows unless exactly two opposite sides join. */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        BooleanProperty side = SIDES.get(direction);
        if (side == null) return state;
        Block other = neighbour.getBlock();
        // The join test here is isSolid or any wall, fence or gate; Minecraft checks the
        // neighbour's sturdy face and whether a gate is turned along the wall.
        boolean joins = other instanceof WallBlock || other instanceof CrossCollisionBlock
                || other instanceof FenceGateBlock || neighbour.isSolid();
        BlockState next = state.setValue(side, joins);
        boolean ns = next.getValue(BlockStateProperties.NORTH) && next.getValue(BlockStateProperties.SOUTH);
        boolean ew = next.getValue(BlockStateProperties.EAST) && next.getValue(BlockStateProperties.WEST);
        int count = 0;
        for (BooleanProperty p : SIDES.values()) if (next.getValue(p)) count++;
        // Only the side count decides the post here; Minecraft also raises the post for what
        // stands above and for tall sides.
        return next.setValue(UP, !(count == 2 && (ns || ew)));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState turned = state;
        for (Map.Entry<Direction, BooleanProperty> e : SIDES.entrySet()) {
            turned = turned.setValue(SIDES.get(rotation.rotate(e.getKey())), state.getValue(e.getValue()));
        }
        return turned;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.getValue(UP) ? box(4, 0, 4, 12, 16, 12) : Shapes.empty();
        if (state.getValue(BlockStateProperties.NORTH)) shape = Shapes.or(shape, box(5, 0, 0, 11, 14, 8));
        if (state.getValue(BlockStateProperties.SOUTH)) shape = Shapes.or(shape, box(5, 0, 8, 11, 14, 16));
        if (state.getValue(BlockStateProperties.WEST)) shape = Shapes.or(shape, box(0, 0, 5, 8, 14, 11));
        if (state.getValue(BlockStateProperties.EAST)) shape = Shapes.or(shape, box(8, 0, 5, 16, 14, 11));
        return shape.isEmpty() ? box(4, 0, 4, 12, 16, 12) : shape;
    }
}
