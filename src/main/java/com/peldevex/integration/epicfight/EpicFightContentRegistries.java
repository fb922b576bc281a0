package com.peldevex.integration.epicfight;

import com.peldevex.item.MurimItems;
import com.peldevex.martial.SevenStarsItems;
import com.peldevex.martial.ThunderSaberItems;

import net.dawn_day.world.capabilities.item.DawnDayWeaponCategories;
import net.neoforged.bus.api.IEventBus;

import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.registry.ItemCapabilityRegistryEvent;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * Binds the mod's weapons to Epic Fight: the sect weapons to the {@link MurimWeapons} presets, and
 * the weapons whose arts expect a category (the chief's great axe and the zhanmadao as
 * greatswords, the seven-star florett as a florett) to that category.
 */
public final class EpicFightContentRegistries {

    private EpicFightContentRegistries() {
    }

    /** The binding rides Epic Fight's own registry hook, which runs after the items exist. */
    public static void register(IEventBus modBus) {
        EpicFightEventHooks.Registry.ITEM_CAPABILITY.registerEvent((ItemCapabilityRegistryEvent event) -> {
            event.registerWeapon(MurimItems.IRON_FAN.get(), MurimWeapons.IRON_FAN);
            event.registerWeapon(MurimItems.CHAIN_WHIP.get(), MurimWeapons.CHAIN_WHIP);
            event.registerWeapon(MurimItems.FLYING_NEEDLES.get(), MurimWeapons.FLYING_NEEDLES);
            event.registerCategory(MurimItems.CHIEF_GREAT_AXE.get(), CapabilityItem.WeaponCategories.GREATSWORD);
            event.registerCategory(ThunderSaberItems.ZHANMADAO.get(), CapabilityItem.WeaponCategories.GREATSWORD);
            event.registerCategory(SevenStarsItems.FLORETT.get(), DawnDayWeaponCategories.FLORETT);
            event.registerCategory(MurimItems.ALLIANCE_SPEAR.get(), CapabilityItem.WeaponCategories.SPEAR);
            event.registerCategory(MurimItems.CRIMSON_DRAGON_SPEAR.get(), CapabilityItem.WeaponCategories.SPEAR);
            event.registerCategory(MurimItems.SPEAR_OF_RUIN.get(), CapabilityItem.WeaponCategories.SPEAR);
            event.registerCategory(MurimItems.CRESCENT_MOON_HALBERD.get(), CapabilityItem.WeaponCategories.SPEAR);
            event.registerCategory(MurimItems.TRAVELLER_STAFF.get(), CapabilityItem.WeaponCategories.SPEAR);
        });
    }
}
