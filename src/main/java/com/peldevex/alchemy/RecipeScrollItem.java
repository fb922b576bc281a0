/*
 * Scroll items that carry one recipe id in their custom data. The of method writes that id and
 * recipe reads it back; getName and use both rely on recipe to pick their name and outcome.
 * Learning and using up the scroll happen only on the server.
 */
package com.peldevex.alchemy;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/** A scroll carrying one alchemy recipe. Using it teaches the recipe to the player and
 *  uses up the scroll, except in creative mode. */
public class RecipeScrollItem extends Item {

    public RecipeScrollItem(Properties properties) {
        super(properties);
    }

    /**
     * Stores the recipe id under the "recipe" key, the same key that recipe(stack) reads.
     */
    public static ItemStack of(AlchemyRecipes.Recipe recipe) {
        ItemStack stack = new ItemStack(AlchemyItems.RECIPE_SCROLL.get());
        CompoundTag tag = new CompoundTag();
        tag.putString("recipe", recipe.id());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Null when the stack has no custom data; otherwise the result is whatever AlchemyRecipes.byId
     * returns for the stored id.
     */
    static AlchemyRecipes.Recipe recipe(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : AlchemyRecipes.byId(data.copyTag().getString("recipe"));
    }

    @Override
    public Component getName(ItemStack stack) {
        AlchemyRecipes.Recipe recipe = recipe(stack);
        // A scroll whose recipe cannot be resolved keeps the plain item name.
        return recipe == null
                ? super.getName(stack)
                : Component.translatable("item.peldevex.recipe_scroll.of",
                Component.translatable(recipe.nameKey()));
    }

    /** Learns the scroll's recipe on the server. A blank scroll or an already known recipe
     *  fails with a message instead. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success without touching knowledge; only the server learns the recipe
        // and shrinks the stack.
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        AlchemyRecipes.Recipe recipe = recipe(stack);
        // The null check comes first, so learn is never called without a recipe; a false result
        // from learn is reported as an already known recipe.
        if (recipe == null || !AlchemyKnowledge.learn(player, recipe)) {
            player.displayClientMessage(Component.translatable(
                    recipe == null ? "alchemy.peldevex.blank" : "alchemy.peldevex.known"), true);
            return InteractionResultHolder.fail(stack);
        }
        player.sendSystemMessage(Component.translatable("alchemy.peldevex.learned",
                Component.translatable(recipe.nameKey())).withStyle(ChatFormatting.GOLD));
        // A null player plays the page-turn sound for nearby players, including the user.
        level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                SoundSource.PLAYERS, 1f, 1f);
        // In creative mode the scroll stays in hand.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // The same hint shows on every scroll, whatever recipe it holds.
        tooltip.add(Component.translatable("alchemy.peldevex.scroll_hint")
                .withStyle(ChatFormatting.GRAY));
    }
}
