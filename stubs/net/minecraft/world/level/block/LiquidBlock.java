// Stand-in for Minecraft's LiquidBlock: the block form of a fluid; its LEVEL gives the fluid state.
package net.minecraft.world.level.block;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import net.neoforged.fml.loading.MixinHooks;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    protected final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    protected MapCodec<? extends LiquidBlock> codec() {
        return simpleCodec(p -> new LiquidBlock(fluid, p));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    public FlowingFluid getFluid() {
        return fluid;
    }

    /** LEVEL 0 is the source; 1 to 7 flow with amount 8 - level; 8 and up are falling. */
    @Override
    protected FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        if (level == 0) return fluid.getSource(false);
        if (level >= 8) return fluid.getFlowing(8, true);
        return fluid.getFlowing(8 - level, false);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        CallbackInfoReturnable<VoxelShape> mixin = MixinHooks.head(this, LiquidBlock.class, "getCollisionShape", state, level, pos, context);
        if (mixin.isCancelled()) return mixin.getReturnValue();
        // Minecraft returns a flat half-block box for a source when an entity above can stand on
        // the fluid; here, unless the mixin call above is cancelled, the result is always empty.
        return Shapes.empty();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
