/*
 * Adds three Epic Fight weapon categories, each taking an id from the shared enum manager.
 */
package com.peldevex.integration.epicfight;

import yesman.epicfight.world.capabilities.item.WeaponCategory;

public enum MurimWeaponCategories implements WeaponCategory {
    IRON_FAN,
    CHAIN_WHIP,
    FLYING_NEEDLES;

    /**
     * Set while each constant initializes; universalOrdinal returns it instead of ordinal().
     */
    private final int id = WeaponCategory.ENUM_MANAGER.assign(this);

    public int universalOrdinal() {
        return this.id;
    }

    public static void register(String modId) {
        WeaponCategory.ENUM_MANAGER.registerEnumCls(modId, MurimWeaponCategories.class);
    }
}
