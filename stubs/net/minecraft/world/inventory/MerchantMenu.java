// Stand-in for Minecraft's MerchantMenu: the trading menu open on a merchant and its offers, with its payment and result slots.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private static final int PLAYER_START = 3;
    private final Merchant trader;
    private final MerchantContainer tradeContainer;
    private int merchantLevel;
    private boolean showProgressBar;
    private boolean canRestock;

    /** Client side: a merchant with no entity behind it. */
    public MerchantMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new net.minecraft.world.item.trading.ClientSideMerchant(inventory.player));
    }

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer(trader);
        addSlot(new Slot(tradeContainer, 0, 136, 37));
        addSlot(new Slot(tradeContainer, 1, 162, 37));
        addSlot(new MerchantResultSlot(inventory.player, trader, tradeContainer, 2, 220, 37));
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c + r * 9 + 9, 108 + c * 18, 84 + r * 18));
        }
        for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c, 108 + c * 18, 142));
    }

    /** The offer the player picked: the payments are matched against it first. */
    public void setSelectionHint(int index) {
        tradeContainer.setSelectionHint(index);
    }

    /** Puts the payments back into the inventory, then fills the payment slots for the offer from the inventory. */
    public void tryMoveItems(int selected) {
        if (selected < 0 || selected >= getOffers().size()) return;
        for (int slot = 0; slot < 2; slot++) {
            ItemStack payment = tradeContainer.getItem(slot);
            if (!payment.isEmpty() && !moveItemStackTo(payment, PLAYER_START, slots.size(), true)) return;
            tradeContainer.setItem(slot, payment);
        }
        // The payment slots are filled here even if a payment went back into the inventory only in
        // part. Minecraft fills them only when both payment slots are empty after the payments are
        // returned.
        MerchantOffer offer = getOffers().get(selected);
        moveFromInventoryToPaymentSlot(0, offer.getItemCostA());
        offer.getItemCostB().ifPresent(cost -> moveFromInventoryToPaymentSlot(1, cost));
    }

    private void moveFromInventoryToPaymentSlot(int paymentSlot, ItemCost cost) {
        for (int i = PLAYER_START; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (stack.isEmpty() || !cost.test(stack)) continue;
            ItemStack payment = tradeContainer.getItem(paymentSlot);
            if (!payment.isEmpty() && !ItemStack.isSameItemSameComponents(stack, payment)) continue;
            int move = Math.min(stack.getMaxStackSize() - payment.getCount(), stack.getCount());
            if (move <= 0) return;
            ItemStack moved = stack.copyWithCount(payment.getCount() + move);
            stack.shrink(move);
            slots.get(i).setChanged();
            tradeContainer.setItem(paymentSlot, moved);
        }
    }

    public Merchant getTrader() {
        return trader;
    }

    public MerchantOffers getOffers() {
        return trader.getOffers();
    }

    public int getTraderLevel() {
        return merchantLevel;
    }

    public void setMerchantLevel(int level) {
        this.merchantLevel = level;
    }

    public boolean showProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean show) {
        this.showProgressBar = show;
    }

    public boolean canRestock() {
        return canRestock;
    }

    public void setCanRestock(boolean canRestock) {
        this.canRestock = canRestock;
    }

    /** The result goes to the inventory (hotbar end first) and makes the trade; payments go back; inventory stacks go between inventory and hotbar. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        int hotbar = PLAYER_START + 27;
        boolean moved = index < PLAYER_START ? moveItemStackTo(stack, PLAYER_START, slots.size(), true)
                : index < hotbar ? moveItemStackTo(stack, hotbar, slots.size(), false)
                : moveItemStackTo(stack, PLAYER_START, hotbar, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, copy);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.stillValid(player);
    }

    /** Closing gives the payments back and ends the trading. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
        if (!trader.isClientSide()) {
            // The payments go into the inventory, or drop at the player if they do not fit.
            // Minecraft drops them for a dead or disconnected player, and otherwise places them
            // back in the inventory.
            for (int slot = 0; slot < 2; slot++) {
                ItemStack payment = tradeContainer.removeItemNoUpdate(slot);
                if (!payment.isEmpty() && !player.getInventory().add(payment)) player.drop(payment, false);
            }
        }
    }
}
