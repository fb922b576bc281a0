// Stand-in for Minecraft's MerchantContainer: a trade's two payment slots and its result slot, the result following the payments.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantContainer extends SimpleContainer {
    private final Merchant merchant;
    @Nullable
    private MerchantOffer activeOffer;
    private int selectionHint;

    public MerchantContainer(Merchant merchant) {
        super(3);
        this.merchant = merchant;
    }

    /** A payment changed: the result is worked out again. */
    @Override
    public void setItem(int slot, ItemStack stack) {
        super.setItem(slot, stack);
        if (slot != 2) updateSellItem();
    }

    /** The result comes out whole; a payment taken out changes the result. */
    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack taken = super.removeItem(slot, slot == 2 ? getItem(2).getCount() : count);
        if (slot != 2) updateSellItem();
        return taken;
    }

    /** Puts in the result slot what the payments buy from an offer still in stock (the hinted one first). */
    public void updateSellItem() {
        ItemStack a = getItem(0), b = getItem(1);
        if (a.isEmpty()) {
            a = b;
            b = ItemStack.EMPTY;
        }
        activeOffer = a.isEmpty() ? null : merchant.getOffers().getRecipeFor(a, b, selectionHint);
        if (activeOffer == null && !a.isEmpty()) activeOffer = merchant.getOffers().getRecipeFor(b, a, selectionHint);
        super.setItem(2, activeOffer != null && !activeOffer.isOutOfStock() ? activeOffer.assemble() : ItemStack.EMPTY);
        merchant.notifyTradeUpdated(getItem(2));
    }

    @Nullable
    public MerchantOffer getActiveOffer() {
        return activeOffer;
    }

    public void setSelectionHint(int index) {
        this.selectionHint = index;
        updateSellItem();
    }

    @Override
    public boolean stillValid(Player player) {
        return merchant.getTradingPlayer() == player;
    }
}
