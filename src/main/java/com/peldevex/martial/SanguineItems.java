/*
 * Registers the blood vial in the peldevex namespace and adds it to the mod's creative tab. Call
 * register once with the mod event bus, before registration runs; BLOOD_VIAL.get() resolves only
 * after the register has filled it.
 */
package com.peldevex.martial;

import com.peldevex.item.MurimItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The Sanguine Art's items — the blood vial. */
public final class SanguineItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("peldevex");

    public static final DeferredItem<BloodVialItem> BLOOD_VIAL = ITEMS.register("blood_vial",
            () -> new BloodVialItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));

    private SanguineItems() {}

    public static void register(IEventBus bus) {
        // Attaching the deferred register to the bus is what makes its entries register at all.
        ITEMS.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Tab contents events fire for every tab, so this check keeps the vial out of the
            // others.
            if (event.getTabKey().equals(MurimItems.PELDEVEX_TAB.getKey())) event.accept(BLOOD_VIAL.get());
        });
    }
}
