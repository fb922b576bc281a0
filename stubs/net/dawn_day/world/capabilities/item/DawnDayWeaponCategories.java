// Stand-in for the Dawn Day add-on's weapon categories (the florett) and the weapon capability it gives them.
package net.dawn_day.world.capabilities.item;

import java.util.List;

import net.dawn_day.gameasset.animation.DawnDayAnimations;

import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

public enum DawnDayWeaponCategories implements WeaponCategory {
    FLORETT;

    final int id;

    DawnDayWeaponCategories() {
        this.id = WeaponCategory.ENUM_MANAGER.assign(this);
    }

    static {
        // The florett's four combo steps; Epic Fight's sword dash and air attack stand in for the add-on's own.
        EpicFightCapabilities.registerCategoryPreset(FLORETT, EpicFightCapabilities.preset(FLORETT, CapabilityItem.Styles.ONE_HAND,
                () -> List.of(DawnDayAnimations.FLORETT_AUTO1, DawnDayAnimations.FLORETT_AUTO2, DawnDayAnimations.FLORETT_AUTO3,
                        DawnDayAnimations.FLORETT_AUTO4, Animations.SWORD_DASH, Animations.SWORD_AIR_SLASH)));
    }

    @Override
    public int universalOrdinal() {
        return this.id;
    }
}
