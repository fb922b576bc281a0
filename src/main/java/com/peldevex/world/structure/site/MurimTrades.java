package com.peldevex.world.structure.site;

import com.peldevex.item.MurimItems;

import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Townsfolk prices: tagged villagers have the emeralds in their trades
 * (costs and results) swapped for cash strings.
 */
@EventBusSubscriber(modid = "peldevex")
public final class MurimTrades {
    public static final String TAG = "peldevex.townsfolk";
    static final int EVERY = 60; // ticks between repricing passes
    public static final int EVERY_FOR_TESTS = EVERY;

    private MurimTrades() {}

    /** Tags a villager so its trades get repriced in cash. */
    public static void townsfolk(net.minecraft.world.entity.npc.Villager villager) {
        villager.addTag(TAG);
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.npc.Villager villager)) return;
        // Runs on the server only, once per EVERY ticks (tickCount 1, 61, 121, ...). Repeating the
        // pass also reprices offers a villager gains later, such as on levelling up.
        if (villager.level().isClientSide || villager.tickCount % EVERY != 1) return;
        // villagers carrying one of this mod's names but lacking the tag get it now
        if (!villager.getTags().contains(TAG)
            && villager.getCustomName() != null
            && villager.getCustomName().getContents() instanceof TranslatableContents lang
            && lang.getKey().startsWith("villager.peldevex.")) {
            townsfolk(villager);
        }
        // Offers stay untouched while a player is trading, so the list does not change under an
        // open trade screen.
        if (!villager.getTags().contains(TAG) || villager.isTrading()) return;
        coin(villager.getOffers());
    }

    /** Rewrite every emerald leg of the offers as cash; keep the rest as is. */
    public static void coin(net.minecraft.world.item.trading.MerchantOffers offers) {
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer o = offers.get(i);
            boolean a = o.getItemCostA().item().value() == net.minecraft.world.item.Items.EMERALD;
            boolean b = o.getItemCostB().filter(c -> c.item().value() == net.minecraft.world.item.Items.EMERALD).isPresent();
            boolean r = o.getResult().is(net.minecraft.world.item.Items.EMERALD);
            // Offers with no emerald are kept as they are, so a later pass over offers already
            // coined changes nothing.
            if (!(a || b || r)) continue;
            // Each emerald leg keeps its count: 5 emeralds for 1 item becomes 5 cash strings for 1
            // item.
            net.minecraft.world.item.trading.ItemCost costA = a
                ? new net.minecraft.world.item.trading.ItemCost(MurimItems.CASH_STRING.get(), o.getItemCostA().count())
                : o.getItemCostA();
            java.util.Optional<net.minecraft.world.item.trading.ItemCost> costB = b
                ? o.getItemCostB().map(c -> new net.minecraft.world.item.trading.ItemCost(
                    MurimItems.CASH_STRING.get(), c.count()))
                : o.getItemCostB();
            net.minecraft.world.item.ItemStack result = r
                ? new net.minecraft.world.item.ItemStack(MurimItems.CASH_STRING.get(), o.getResult().getCount())
                : o.getResult();
            // Uses, max uses, xp, price multiplier and demand carry over, so restocking and demand
            // pricing continue from the same state.
            MerchantOffer coined = new MerchantOffer(costA, costB, result, o.getUses(),
                o.getMaxUses(), o.getXp(), o.getPriceMultiplier(), o.getDemand());
            offers.set(i, coined);
        }
    }
}
