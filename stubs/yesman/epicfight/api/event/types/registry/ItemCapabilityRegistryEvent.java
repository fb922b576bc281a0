// Stand-in for Epic Fight's item capability registration: items bound to weapon presets or to a category's.
package yesman.epicfight.api.event.types.registry;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCapability;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

public class ItemCapabilityRegistryEvent {
    private final Map<Item, Supplier<? extends CapabilityItem>> capabilities;

    public ItemCapabilityRegistryEvent(Map<Item, Supplier<? extends CapabilityItem>> capabilities) {
        this.capabilities = capabilities;
    }

    /** The item uses the weapon preset. */
    public void registerWeapon(Item item, Supplier<WeaponCapability> preset) {
        this.capabilities.put(item, preset);
    }

    /** The item gets the weapon capability of the category (its moveset included), or the bare category if it has none. */
    public void registerCategory(Item item, WeaponCategory category) {
        WeaponCapability preset = EpicFightCapabilities.getCategoryPreset(category);
        CapabilityItem capability = preset != null ? preset : new CapabilityItem(category);
        this.capabilities.put(item, () -> capability);
    }

    public Map<Item, Supplier<? extends CapabilityItem>> getCapabilities() {
        return this.capabilities;
    }
}
