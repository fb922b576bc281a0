// Stand-in for Minecraft's StairBlock: stairs with facing, half and a corner shape taken from neighbouring stairs.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;

public class StairBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    protected final Block base;
    protected final BlockState baseState;

    public StairBlock(BlockState baseState, Properties properties) {
        super(properties);
        this.baseState = baseState;
        this.base = baseState.getBlock();
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HALF, Half.BOTTOM)
                .setValue(SHAPE, StairsShape.STRAIGHT).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends StairBlock> codec() {
        // This builds a new codec on every call, bound to this block's base state; Minecraft keeps
        // one static codec that encodes the base state.
        return simpleCodec(p -> new StairBlock(baseState, p));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, SHAPE, WATERLOGGED);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return direction.getAxis().isHorizontal() ? state.setValue(SHAPE, shapeAt(state, level, pos)) : state;
    }

    public static boolean isStairs(BlockState state) {
        return state.getBlock() instanceof StairBlock;
    }

    /**
     * Stairs of the same half in front, turned across this one, make an outer corner; stairs behind
     * make an inner corner, unless a matching stair beside would be broken by it.
     */
    private static StairsShape shapeAt(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockState front = level.getBlockState(pos.relative(facing));
        if (isStairs(front) && front.getValue(HALF) == state.getValue(HALF)) {
            Direction other = front.getValue(FACING);
            if (other.getAxis() != facing.getAxis() && differs(state, level, pos, other.getOpposite())) {
                return other == facing.getCounterClockWise() ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT;
            }
        }
        BlockState back = level.getBlockState(pos.relative(facing.getOpposite()));
        if (isStairs(back) && back.getValue(HALF) == state.getValue(HALF)) {
            Direction other = back.getValue(FACING);
            if (other.getAxis() != facing.getAxis() && differs(state, level, pos, other)) {
                return other == facing.getCounterClockWise() ? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT;
            }
        }
        return StairsShape.STRAIGHT;
    }

    private static boolean differs(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        BlockState beside = level.getBlockState(pos.relative(side));
        return !isStairs(beside) || beside.getValue(FACING) != state.getValue(FACING)
                || beside.getValue(HALF) != state.getValue(HALF);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // SHAPE is ignored here, so inner and outer corners get the straight step; Minecraft's
        // stairs add or trim a quarter block for those corners.
        VoxelShape bottom = box(0, 0, 0, 16, 8, 16);
        VoxelShape top = box(0, 8, 0, 16, 16, 16);
        boolean upsideDown = state.getValue(HALF) == Half.TOP;
        Direction back = state.getValue(FACING);
        double x0 = back == Direction.EAST ? 8 : 0, x1 = back == Direction.WEST ? 8 : 16;
        double z0 = back == Direction.SOUTH ? 8 : 0, z1 = back == Direction.NORTH ? 8 : 16;
        VoxelShape step = upsideDown ? box(x0, 0, z0, x1, 8, z1) : box(x0, 8, z0, x1, 16, z1);
        return Shapes.or(upsideDown ? top : bottom, step);
    }
}
