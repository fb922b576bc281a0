// Stand-in for the Dawn Day add-on's weapon categories (the florett).
package net.dawn_day.world.capabilities.item;

import yesman.epicfight.world.capabilities.item.WeaponCategory;

public enum DawnDayWeaponCategories implements WeaponCategory {
    FLORETT;

    final int id;

    DawnDayWeaponCategories() {
        this.id = WeaponCategory.ENUM_MANAGER.assign(this);
    }

    @Override
    public int universalOrdinal() {
        return this.id;
    }
}
