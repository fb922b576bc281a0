// Stand-in for Epic Fight's WeaponItem: the base class of Epic Fight's own weapons.
package yesman.epicfight.world.item;

import net.minecraft.world.item.Item;

public class WeaponItem extends Item {
    public WeaponItem(Item.Properties properties) {
        super(properties);
    }
}
