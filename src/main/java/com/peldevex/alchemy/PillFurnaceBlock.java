package com.peldevex.alchemy;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The alchemy furnace. Water, herbs and coal go in by hand; an empty hand opens its menu, and
 * an empty hand while sneaking takes the herbs back. The brewing itself runs in
 * {@link PillFurnaceBlockEntity#serverTick}.
 */
public class PillFurnaceBlock extends BaseEntityBlock {
    public static final MapCodec<PillFurnaceBlock> CODEC = simpleCodec(PillFurnaceBlock::new);

    /** Burning: fuel is lit under the cauldron. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public PillFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override protected RenderShape getRenderShape(BlockState state) {
        // Drawn only by the block entity's animated renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PillFurnaceBlockEntity(pos, state);
    }

    @Override @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null
                : createTickerHelper(type, AlchemyItems.FURNACE_ENTITY.get(), PillFurnaceBlockEntity::serverTick);
    }

    /** Water, a herb or coal in hand goes into the furnace; anything else falls through to the empty-hand use. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof PillFurnaceBlockEntity be)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (PillFurnaceBlockEntity.isWater(stack)) {
            if (level.isClientSide) return ItemInteractionResult.SUCCESS;
            if (!be.pourWater(player)) return ItemInteractionResult.CONSUME;
            if (!player.getAbilities().instabuild) {
                player.setItemInHand(hand, PillFurnaceBlockEntity.emptied(stack));
            }
            return ItemInteractionResult.CONSUME;
        }
        if (AlchemyRecipes.isIngredient(stack.getItem())) {
            if (level.isClientSide) return ItemInteractionResult.SUCCESS;
            int before = be.herbs().size();
            String said = be.addHerb(player, stack);
            // The herb went in when the list grew; a warning may still come with it.
            if (be.herbs().size() > before && !player.getAbilities().instabuild) stack.shrink(1);
            if (said != null) player.displayClientMessage(Component.translatable(said), true);
            return ItemInteractionResult.CONSUME;
        }
        if (PillFurnaceBlockEntity.isFuel(stack)) {
            if (level.isClientSide) return ItemInteractionResult.SUCCESS;
            if (be.addFuel(stack) && !player.getAbilities().instabuild) stack.shrink(1);
            return ItemInteractionResult.CONSUME;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** An empty hand opens the menu; sneaking, it takes the herbs back (and the water is poured out). */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof PillFurnaceBlockEntity be)) return InteractionResult.PASS;
        if (player.isShiftKeyDown()) {
            for (ItemStack back : be.takeBack()) {
                if (!player.getInventory().add(back)) player.drop(back, false);
            }
        } else if (player instanceof ServerPlayer sp) {
            // The client's menu reads the furnace position first.
            sp.openMenu(be, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.CONSUME;
    }

    /** Whatever the furnace holds drops when it is broken. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof PillFurnaceBlockEntity be) {
            Containers.dropContents(level, pos, be.items());
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
