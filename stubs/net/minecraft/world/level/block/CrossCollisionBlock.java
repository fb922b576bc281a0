// Stand-in for Minecraft's CrossCollisionBlock: fences and bars that join their four horizontal neighbours.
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

public class CrossCollisionBlock extends Block {
    public static final MapCodec<CrossCollisionBlock> CODEC = simpleCodec(CrossCollisionBlock::new);
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION =
            Map.of(Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST);

    public CrossCollisionBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(NORTH, false).setValue(EAST, false)
                .setValue(SOUTH, false).setValue(WEST, false).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends CrossCollisionBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, WEST, SOUTH, WATERLOGGED);
    }

    /** Joins blocks of the same class and sound (fence to fence, bars to bars), gates, walls and solid blocks. */
    protected boolean connectsTo(BlockState neighbour) {
        Block other = neighbour.getBlock();
        boolean sameKind = other.getClass() == getClass()
                && other.defaultBlockState().getSoundType() == defaultBlockState().getSoundType();
        // Any neighbour whose isSolid() is true joins, with no sturdy-face test and no exception
        // list, unlike Minecraft's fences and bars, which join only a sturdy facing side and skip
        // blocks such as leaves.
        return sameKind || other instanceof FenceGateBlock || other instanceof WallBlock || neighbour.isSolid();
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        BooleanProperty side = PROPERTY_BY_DIRECTION.get(direction);
        return side == null ? state : state.setValue(side, connectsTo(neighbour));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState turned = state;
        for (Map.Entry<Direction, BooleanProperty> e : PROPERTY_BY_DIRECTION.entrySet()) {
            turned = turned.setValue(PROPERTY_BY_DIRECTION.get(rotation.rotate(e.getKey())), state.getValue(e.getValue()));
        }
        return turned;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The post and arms are a fixed 2 wide and 16 high for every subclass, whereas Minecraft's
        // CrossCollisionBlock builds its shapes from widths and heights given to its constructor,
        // so fences and bars differ.
        VoxelShape shape = box(7, 0, 7, 9, 16, 9);
        if (state.getValue(NORTH)) shape = Shapes.or(shape, box(7, 0, 0, 9, 16, 7));
        if (state.getValue(SOUTH)) shape = Shapes.or(shape, box(7, 0, 9, 9, 16, 16));
        if (state.getValue(WEST)) shape = Shapes.or(shape, box(0, 0, 7, 7, 16, 9));
        if (state.getValue(EAST)) shape = Shapes.or(shape, box(9, 0, 7, 16, 16, 9));
        return shape;
    }
}
