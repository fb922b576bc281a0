// Stand-in for Minecraft's Merchant: something a player trades with, and opening its trade menu.
package net.minecraft.world.item.trading;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    MerchantOffers getOffers();

    void overrideOffers(MerchantOffers offers);

    void notifyTrade(MerchantOffer offer);

    void notifyTradeUpdated(ItemStack stack);

    int getVillagerXp();

    void overrideXp(int xp);

    boolean showProgressBar();

    SoundEvent getNotifyTradeSound();

    boolean isClientSide();

    default boolean canRestock() {
        return false;
    }

    default boolean stillValid(Player player) {
        return getTradingPlayer() == player;
    }

    /** Opens the trade menu on the player; the menu carries the level, xp and offers of this merchant, which are sent to the player. */
    default void openTradingScreen(Player player, Component name, int level) {
        OptionalInt id = player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new MerchantMenu(containerId, inventory, this), name));
        if (id.isPresent() && player.containerMenu instanceof MerchantMenu menu
                && menu.containerId == id.getAsInt()) {
            menu.setMerchantLevel(level);
            menu.setShowProgressBar(showProgressBar());
            menu.setCanRestock(canRestock());
            if (!getOffers().isEmpty()) {
                player.sendMerchantOffers(id.getAsInt(), getOffers(), level, getVillagerXp(), showProgressBar(), canRestock());
            }
        }
    }
}
