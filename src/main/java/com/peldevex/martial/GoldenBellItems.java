/*
 * Holds a deferred register with one manual item tied to the Golden Bell art. register hooks that
 * register and a creative-tab listener onto the given mod event bus, so MANUAL resolves once
 * registration has run and before tabs are filled.
 */
package com.peldevex.martial;

import com.peldevex.item.MurimItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the Golden Bell manual and lists it in the mod's creative tab. */
public final class GoldenBellItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("peldevex");

    /**
     * Manuals stack to one and show uncommon rarity.
     */
    public static final DeferredItem<MartialManualItem> MANUAL =
            ITEMS.register("golden_bell_manual", () -> new MartialManualItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON), MartialArts.GOLDEN_BELL));

    private GoldenBellItems() {}

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        bus.addListener(GoldenBellItems::addToTab);
    }

    private static void addToTab(BuildCreativeModeTabContentsEvent event) {
        // Every tab build fires this listener, so only the mod's own tab receives the manual.
        if (event.getTabKey().equals(MurimItems.PELDEVEX_TAB.getKey())) {
            event.accept(MANUAL.get());
        }
    }
}
