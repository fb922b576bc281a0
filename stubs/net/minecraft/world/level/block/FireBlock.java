// Stand-in for Minecraft's FireBlock: fire, and the table of how readily blocks catch and burn.
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class FireBlock extends Block {
    public static final MapCodec<FireBlock> CODEC = simpleCodec(FireBlock::new);
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;

    private final Map<Block, Integer> igniteOdds = new IdentityHashMap<>();
    private final Map<Block, Integer> burnOdds = new IdentityHashMap<>();

    public FireBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0).setValue(NORTH, false).setValue(EAST, false)
                .setValue(SOUTH, false).setValue(WEST, false).setValue(UP, false));
    }

    @Override
    protected MapCodec<? extends FireBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE, NORTH, EAST, SOUTH, WEST, UP);
    }

    /** How readily fire catches on the block (ignite odds) and burns it away (burn odds). */
    public void setFlammable(Block block, int encouragement, int flammability) {
        igniteOdds.put(block, encouragement);
        burnOdds.put(block, flammability);
    }

    public int getIgniteOdds(BlockState state) {
        // Minecraft gives 0 for a waterlogged state before reading the table; this stub reads the
        // table only, so a waterlogged block keeps its odds.
        return igniteOdds.getOrDefault(state.getBlock(), 0);
    }

    public int getBurnOdds(BlockState state) {
        return burnOdds.getOrDefault(state.getBlock(), 0);
    }
}
