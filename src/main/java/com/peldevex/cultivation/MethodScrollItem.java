/*
 * Teaches a single cultivation method when the scroll is used. On the server, use passes the
 * item's method to MethodService.learn, which records it only if it is not yet known. On success
 * it plays a chime, shows the learned message and consumes one scroll; otherwise the stack is
 * untouched and the already-known message appears. The tooltip names the method and adds a grey
 * place line.
 */
package com.peldevex.cultivation;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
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
 * A cultivation-method scroll: use it to learn its method.
 */
public class MethodScrollItem extends Item {
    /**
     * Set at construction, so every stack of this item teaches the same method.
     */
    private final CultivationMethod method;

    public MethodScrollItem(Properties properties, CultivationMethod method) {
        super(properties);
        this.method = method;
    }

    public CultivationMethod method() {
        return method;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success without learning anything; the method data and the stack
        // change only on the server.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }
        // learn returns false for any known method, including the ordinary breath, which knows()
        // always counts as known, so such a scroll is never consumed.
        if (player instanceof ServerPlayer sp && MethodService.learn(sp, method)) {
            level.playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE,
                    SoundSource.PLAYERS, 0.8f, 0.9f);
            player.displayClientMessage(Component.translatable(
                    "cultivation.peldevex.method.learned", Component.translatable(method.key())), true);
            stack.consume(1, player);
        } else {
            player.displayClientMessage(Component.translatable(
                    "cultivation.peldevex.method.already_known", Component.translatable(method.key())), true);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.peldevex.method_scroll.tooltip",
                Component.translatable(method.key())));
        // Key is the method key with ".place" appended.
        tooltip.add(Component.translatable(method.key() + ".place").withStyle(ChatFormatting.GRAY));
    }
}
