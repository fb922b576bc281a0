// Stand-in for NeoForge's RegisterClientExtensionsEvent: attaches client extensions to items and fluid types.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.FluidType;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private final Map<Item, IClientItemExtensions> items = new LinkedHashMap<>();
    private final Map<FluidType, IClientFluidTypeExtensions> fluidTypes = new LinkedHashMap<>();

    public RegisterClientExtensionsEvent() {
    }

    public void registerItem(IClientItemExtensions extensions, Item... targets) {
        for (Item item : targets) {
            if (items.putIfAbsent(item, extensions) != null) {
                throw new IllegalStateException("Item " + item + " already has client extensions");
            }
        }
    }

    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... targets) {
        for (FluidType type : targets) {
            if (fluidTypes.putIfAbsent(type, extensions) != null) {
                throw new IllegalStateException("Fluid type " + type + " already has client extensions");
            }
        }
    }

    /**
     * Reads back what was registered; NeoForge's event has no such getters and hands registrations
     * to its own client extensions manager.
     */
    public Map<Item, IClientItemExtensions> getItemExtensions() {
        return Collections.unmodifiableMap(items);
    }

    public Map<FluidType, IClientFluidTypeExtensions> getFluidTypeExtensions() {
        return Collections.unmodifiableMap(fluidTypes);
    }
}
