/*
 * Builds a deferred item register under the peldevex namespace with two entries: a manual that
 * stacks to one and is tied to the Thunder Saber art, and a diamond-tier sword. register attaches
 * that register to the given bus and adds a listener that puts both items into the mod's creative
 * tab. The holders resolve to items only once registration has run, so register has to be called
 * before any get().
 */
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

/** 紫天刀's items — the manual and the Zhanmadao. */
public final class ThunderSaberItems {
    /**
     * Items register under the peldevex namespace.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("peldevex");

    /**
     * MartialManualItem receives the art key along with the properties.
     */
    public static final DeferredItem<Item> MANUAL = ITEMS.register("thunder_saber_manual",
            () -> new MartialManualItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE), MartialArts.THUNDER_SABER));

    /** Purple Heaven Zhanmadao — a diamond-tier sword. */
    public static final DeferredItem<SwordItem> ZHANMADAO = ITEMS.register("purple_heaven_zhanmadao",
            () -> new SwordItem(Tiers.DIAMOND, new Item.Properties().rarity(Rarity.RARE)
                    .attributes(SwordItem.createAttributes(Tiers.DIAMOND, 6, -3.0F))));

    private ThunderSaberItems() {}

    /**
     * The bus passed here carries both the registry event and the creative-tab event.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The listener runs for every creative tab, so the key check keeps both items out of
            // all other tabs.
            if (event.getTabKey().equals(MurimItems.PELDEVEX_TAB.getKey())) {
                event.accept(MANUAL.get());
                event.accept(ZHANMADAO.get());
            }
        });
    }
}
