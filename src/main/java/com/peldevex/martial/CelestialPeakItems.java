/*
 * Queues one manual item, which stacks to one, is uncommon, and is bound to the Celestial Peak
 * Spear art, on a deferred item register. Calling register with the mod bus attaches that register
 * and adds the creative-tab listener.
 */
package com.peldevex.martial;

import com.peldevex.item.MurimItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the Celestial Peak Spear manual and lists it in the mod's creative tab. */
public final class CelestialPeakItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("peldevex");

    public static final DeferredItem<MartialManualItem> MANUAL = ITEMS.register(
            "celestial_peak_spear_manual",
            () -> new MartialManualItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON),
                    MartialArts.CELESTIAL_PEAK_SPEAR)
    );

    private CelestialPeakItems() {}

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        // The listener runs for each creative tab being built, and the key check adds the manual
        // only to the PELDEVEX_TAB tab.
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey().equals(MurimItems.PELDEVEX_TAB.getKey())) {
                // MANUAL.get() resolves here because tab contents are built after items are
                // registered.
                event.accept(MANUAL.get());
            }
        });
    }
}
