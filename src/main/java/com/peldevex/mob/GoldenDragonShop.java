package com.peldevex.mob;

import com.peldevex.item.MartialGuideItem;
import com.peldevex.item.MurimItems;
import com.peldevex.martial.MartialManualItem;
import com.peldevex.network.ScrollShopPayloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The wares of the Golden Dragon Sage and the buy-transaction itself.
 *
 * The catalogue is a plain Java list; opening the shop sends it to the client, and buying is
 * checked and carried out on the server against the same list.
 */
public final class GoldenDragonShop {
    /** How far the seller may stand from the player for a buy to go through. */
    public static final double REACH = 8.0;

    /** One line in the window: the item, its display name, its price in gold yuanbao, its
     *  difficulty, and whether it can be bought at all. */
    public record Ware(Supplier<ItemStack> item, Component name, int price, int difficulty,
            boolean forSale) {}

    private static Ware guide(Supplier<? extends MartialGuideItem> item, int difficulty, int price) {
        // Each get() makes a new stack, so a sale or a window never shares a stack with the
        // catalogue.
        return new Ware(() -> new ItemStack(item.get()),
                Component.translatable("art.peldevex." + item.get().art().getPath()), price, difficulty, true);
    }

    /** An unwritten manual: shown in the list, but not for sale. */
    private static Ware unwritten(Supplier<? extends Item> manual) {
        // The supplier only promises an Item; the cast reaches the manual's art().
        String art = ((MartialManualItem) manual.get()).art().getPath();
        // Price and difficulty 0 only fill the record; buy refuses these lines before the price is
        // read.
        return new Ware(() -> new ItemStack(manual.get()), Component.translatable("art.peldevex." + art), 0, 0, false);
    }

    /** A talisman, sold at a flat price. */
    private static Ware talisman(Supplier<? extends Item> item) {
        // Every talisman costs 32 gold yuanbao, whatever its difficulty.
        return new Ware(() -> new ItemStack(item.get()),
                Component.translatable(item.get().getDescriptionId()), 32, 0, true);
    }

    private static List<Ware> wares;

    public static List<Ware> wares() {
        // The list is built on first use, not at class load, because guide() and unwritten() call
        // the item suppliers at once to read the art name, so the items must already exist.
        if (wares == null) wares = List.of(
                guide(MurimItems.LONG_FIST_GUIDE, 1, 3),
                guide(MurimItems.GOLDEN_BELL_GUIDE, 1, 3),
                guide(MurimItems.TRAVELLER_STAFF_GUIDE, 1, 3),
                guide(MurimItems.CELESTIAL_PEAK_SPEAR_GUIDE, 2, 6),
                guide(MurimItems.AZURE_CLOUD_SWORD_GUIDE, 3, 10),
                guide(MurimItems.MOUNTAIN_SHATTERING_FIST_GUIDE, 4, 16),
                guide(MurimItems.RAVEN_ART_GUIDE, 4, 16),
                guide(MurimItems.OVERLORD_SPEAR_GUIDE, 4, 18),
                guide(MurimItems.SEVEN_STARS_SWORD_GUIDE, 4, 20),
                guide(MurimItems.MAJIN_FIST_GUIDE, 4, 20),
                guide(MurimItems.THUNDER_SABER_GUIDE, 4, 24),
                unwritten(MurimItems.SANGUINE_ART_SCROLL),
                unwritten(MurimItems.DEVOURING_DEMON_SCROLL),
                unwritten(MurimItems.CRESCENT_MOON_HALBERD_SCROLL),
                talisman(MurimItems.NETHER_TALISMAN),
                talisman(MurimItems.END_TALISMAN),
                talisman(MurimItems.MURIM_TALISMAN));
        return wares;
    }

    /** Which seller each player has the shop open against. {@code buy} only accepts a transaction
     *  against the seller the server itself opened the window for. */
    private static final Map<UUID, Integer> OPEN = new HashMap<>();

    private GoldenDragonShop() {}

    /** Opens the window on {@code player}, against {@code seller}. */
    public static void open(ServerPlayer player, Entity seller) {
        // Recorded before sending, so a buy arriving from this window finds the seller it was
        // opened against.
        OPEN.put(player.getUUID(), seller.getId());
        List<ScrollShopPayloads.Ware> lines = new ArrayList<>();
        for (Ware w : wares()) {
            lines.add(new ScrollShopPayloads.Ware(w.item().get(), w.name(), w.price(), w.difficulty(), w.forSale()));
        }
        // A player without a connection gets no window, but the open seller is still recorded.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, new ScrollShopPayloads.Open(seller.getId(), lines));
        }
    }

    /** The outcome of a buy. */
    public enum Result { SOLD, POOR, REFUSED }

    /** Attempts to buy line {@code index} on behalf of {@code player}, against {@code sellerId}. */
    public static Result buy(ServerPlayer player, int sellerId, int index) {
        Integer open = OPEN.get(player.getUUID());
        // A buy is refused unless the window was opened against this very seller, and the index
        // must fall inside the catalogue.
        if (open == null || open != sellerId || index < 0 || index >= wares().size()) return Result.REFUSED;
        Entity seller = player.level().getEntity(sellerId);
        // The seller must still be a living sage within REACH (8 blocks) at the moment of buying,
        // not only when the window opened.
        if (!(seller instanceof GoldenDragonSageEntity) || !seller.isAlive()
                || seller.distanceTo(player) > REACH) return Result.REFUSED;

        // The catalogue is built once and never reordered, so this index names the same line the
        // client was sent.
        Ware ware = wares().get(index);
        if (!ware.forSale()) return Result.REFUSED;

        Inventory inventory = player.getInventory();
        // Creative players skip both the price check and the payment.
        boolean free = player.getAbilities().instabuild;
        if (!free && inventory.countItem(MurimItems.GOLD_YUANBAO.get()) < ware.price()) {
            player.displayClientMessage(
                    Component.translatable("message.peldevex.sage_shop.poor", ware.price()), true);
            player.level().playSound(null, seller.blockPosition(), SoundEvents.VILLAGER_NO,
                    SoundSource.NEUTRAL, 1.0F, 1.0F);
            return Result.POOR;
        }
        if (!free) {
            int left = ware.price();
            // Coins are taken from the lowest slots first: for a price of 10 with stacks of 4 and
            // 8, it takes 4, then 6. The count check above ensures the full price is found.
            for (int slot = 0; slot < inventory.getContainerSize() && left > 0; slot++) {
                ItemStack s = inventory.getItem(slot);
                if (s.is(MurimItems.GOLD_YUANBAO.get())) {
                    int take = Math.min(left, s.getCount());
                    s.shrink(take);
                    left -= take;
                }
            }
        }
        ItemStack bought = ware.item().get();
        // If the inventory cannot take the item, it is dropped at the player instead.
        if (!inventory.add(bought)) player.drop(bought, false);
        player.level().playSound(null, seller.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.NEUTRAL, 1.0F, 0.6F);
        player.displayClientMessage(Component.translatable("message.peldevex.sage_shop.sold", ware.name()), true);
        return Result.SOLD;
    }

    /** Forgets which shop the player had open. */
    public static void close(ServerPlayer player) {
        // After this, every buy is refused until the shop is opened again.
        OPEN.remove(player.getUUID());
    }
}
