package com.peldevex.martial;

import com.peldevex.item.MurimItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The Seven Stars Sword's two items: the rare <b>Seven Stars
 * Manual</b> that teaches the art and the <b>Seven Stars Florett</b>,
 * both listed in the mod's creative tab.
 */
public final class SevenStarsItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("peldevex");

    /**
     * Stacks to one. Using it teaches SEVEN_STARS_SWORD.
     */
    public static final DeferredItem<MartialManualItem> MANUAL = ITEMS.register(
            "seven_stars_manual",
            () -> new MartialManualItem(new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.RARE), MartialArts.SEVEN_STARS_SWORD));

    /**
     * The seven-star florett: a diamond-tier sword with +3 attack
     * damage and -2.2 attack speed.
     */
    public static final DeferredItem<SwordItem> FLORETT = ITEMS.register(
            "seven_stars_florett",
            () -> new SwordItem(Tiers.DIAMOND, new Item.Properties()
                    .rarity(Rarity.RARE)
                    .attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3, -2.2F))));

    private SevenStarsItems() {
    }

    public static void register(IEventBus bus) {
        // Both items exist only once this register is attached to the mod bus. MANUAL.get() and
        // FLORETT.get() fail before that.
        ITEMS.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only the mod's own tab receives the two items. Every other tab is left as it is.
            if (event.getTabKey().equals(MurimItems.PELDEVEX_TAB.getKey())) {
                event.accept(MANUAL.get());
                // Attributes of +3 damage and -2.2 speed on top of the player's base speed of 4.0
                // give 1.8 swings per second.
                event.accept(FLORETT.get());
            }
        });
    }
}
