// Stand-in for Minecraft's MerchantMenu: the trading menu open on a merchant and its offers.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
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

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
    }
}
