/*
 * Plants a species' seedling from its seed item along one of two paths: useOn handles clicks on
 * blocks for land species, use handles aiming at water for water species, and each path passes on
 * the other kind. Both end in plant, which checks the target and, on the server, places the crop
 * state from MurimFlora.CROP, plays the planting sound and spends a seed. The tooltip names the
 * species' rarity.
 */
package com.peldevex.world.plant;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The seed of one plant species: planted on the soil the species roots in as a seedling crop;
 * the water species are set on still water instead.
 */
public class PlantSeedItem extends Item {
    private final PlantCatalog.Species species;

    public PlantSeedItem(PlantCatalog.Species species, Item.Properties properties) {
        super(properties);
        this.species = species;
    }

    public PlantCatalog.Species species() {
        return species;
    }

    /** Plants at the clicked block if it can be replaced, else against the clicked face. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Water species pass here so the right-click falls through to use, which aims at the water
        // surface instead of the clicked block.
        if (species.soil() == PlantCatalog.Soil.WATER) return InteractionResult.PASS;
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();
        // A replaceable clicked block is planted into directly; otherwise the seedling goes in the
        // block beyond the clicked face, so clicking the top of a solid block targets the block
        // above it.
        BlockPos at = level.getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(context.getClickedFace());
        return plant(level, at, context.getPlayer(), context.getItemInHand())
                ? InteractionResult.sidedSuccess(level.isClientSide) : InteractionResult.FAIL;
    }

    /** A water species is set on the water surface looked at. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (species.soil() != PlantCatalog.Soil.WATER) return InteractionResultHolder.pass(stack);
        // SOURCE_ONLY lets the ray stop on water source blocks, so the hit is the water itself and
        // the seedling goes one block above it.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(stack);
        return plant(level, hit.getBlockPos().above(), player, stack)
                ? InteractionResultHolder.sidedSuccess(stack, level.isClientSide) : InteractionResultHolder.fail(stack);
    }

    private boolean plant(Level level, BlockPos at, @Nullable Player player, ItemStack stack) {
        if (!level.getBlockState(at).canBeReplaced() || !PlantCropBlock.mayRoot(species, level, at)) return false;
        // The checks run on both sides so each side returns the same result, but only the server
        // places the block, plays the sound and takes the seed.
        if (!level.isClientSide) {
            level.setBlock(at, MurimFlora.CROP.get().planted(species), 3);
            level.playSound(null, at, SoundEvents.CROP_PLANTED, SoundSource.BLOCKS, 1.0f, 1.0f);
            // With no player, or one not in instant-build mode, exactly one seed is spent.
            if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
        }
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.peldevex.herb.rarity."
                + species.rarity().name().toLowerCase(java.util.Locale.ROOT)).withStyle(ChatFormatting.GRAY));
    }
}
