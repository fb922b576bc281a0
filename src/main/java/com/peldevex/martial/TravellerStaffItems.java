package com.peldevex.martial;

import com.peldevex.item.MurimItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TravellerStaffItems {
    /**
     * Items register under the peldevex namespace.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("peldevex");

    /**
     * One scroll per stack, teaching the traveller staff art.
     */
    public static final DeferredItem<MartialManualItem> SCROLL = ITEMS.register(
            "traveller_staff_scroll",
            () -> new MartialManualItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON),
                    MartialArts.TRAVELLER_STAFF));

    private TravellerStaffItems() {
    }

    /**
     * Must be given the mod bus so the items register and the scroll is added to the peldevex
     * creative tab only.
     */
    public static void register(final net.neoforged.bus.api.IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener((net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey().equals(MurimItems.PELDEVEX_TAB.getKey())) {
                event.accept(SCROLL.get());
            }
        });
    }
}
