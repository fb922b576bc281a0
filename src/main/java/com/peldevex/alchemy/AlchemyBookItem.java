/*
 * Teaches alchemy recipes from a fixed list of ids when a player uses the item on the server,
 * learning each through AlchemyKnowledge and announcing each new one in chat. A use that teaches
 * nothing fails and keeps the book. A successful use plays a page-turn sound and, for consumable
 * books outside creative mode, removes one from the stack.
 */
package com.peldevex.alchemy;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A recipe book. Using it teaches the listed recipes the player does not know yet, and uses up
 * the book if it is a consumed one.
 */
public class AlchemyBookItem extends Item {

    /**
     * Recipe ids looked up with AlchemyRecipes.byId. Unknown ids are skipped on use but still
     * appear in the tooltip.
     */
    private final List<String> recipes;
    private final boolean consumed;

    public AlchemyBookItem(List<String> recipes, boolean consumed, Properties props) {
        super(props);
        this.recipes = recipes;
        this.consumed = consumed;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success. All learning and consuming happens on the server side.
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        // Counts only the recipes that learn reports as new, so a book whose recipes are all known
        // ends at zero.
        int learned = 0;
        for (String id : recipes) {
            AlchemyRecipes.Recipe r = AlchemyRecipes.byId(id);
            if (r != null && AlchemyKnowledge.learn(player, r)) {
                learned++;
                player.sendSystemMessage(Component.translatable("alchemy.peldevex.learned",
                        Component.translatable(r.nameKey())).withStyle(ChatFormatting.GOLD));
            }
        }
        if (learned == 0) {
            player.displayClientMessage(Component.translatable("alchemy.peldevex.known"), true);
            return InteractionResultHolder.fail(stack);
        }
        // Passing a null player makes the sound play for everyone nearby, the user included.
        level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1f, 1f);
        if (consumed && !player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> out, TooltipFlag flag) {
        for (String id : recipes) {
            out.add(Component.translatable("alchemy.peldevex.recipe." + id).withStyle(ChatFormatting.GRAY));
        }
    }
}
