package com.peldevex.martial;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * A vial of blood. Held, it keeps a Sanguine Art user's state while they cannot fight
 * ({@link SanguineArt}); drunk, it gives blood crystals.
 */
public class BloodVialItem extends Item {
    /** Crystal points one vial gives. */
    static final int CRYSTALS = 3;
    private static final int DRINK_TICKS = 32;

    public BloodVialItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return DRINK_TICKS;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            SanguineArt.bloodCrystals(player, CRYSTALS);
            if (player.getAbilities().instabuild) return stack;
            // The hand stays free for the art: the bottle goes into the inventory (while the vial
            // still fills its slot), or is dropped when the inventory is full.
            ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
            if (!player.getInventory().add(bottle)) player.drop(bottle, false);
        }
        stack.shrink(1);
        return stack;
    }
}
