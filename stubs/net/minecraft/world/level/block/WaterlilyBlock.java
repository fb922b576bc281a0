// Stand-in for Minecraft's WaterlilyBlock: a pad that sits on still water.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class WaterlilyBlock extends BushBlock {
    public static final MapCodec<WaterlilyBlock> CODEC = simpleCodec(WaterlilyBlock::new);

    public WaterlilyBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends WaterlilyBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        FluidState fluid = level.getFluidState(pos);
        FluidState above = level.getFluidState(pos.above());
        // Ice is refused here; Minecraft's lily pad may also sit on ice.
        return fluid.getType() == Fluids.WATER && above.getType() == Fluids.EMPTY;
    }
}
