// Stand-in for Epic Fight's ItemPresetRegister: a mod's weapon capability presets by id.
package yesman.epicfight.registry.deferred;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

import yesman.epicfight.registry.deferred.holders.DeferredWeapon;
import yesman.epicfight.world.capabilities.item.WeaponCapability;
import yesman.epicfight.main.EpicFightMod;

public class ItemPresetRegister {
    private static final Map<ResourceLocation, DeferredWeapon> ALL = new LinkedHashMap<>();
    private final String namespace;
    private final Map<ResourceLocation, DeferredWeapon> entries = new LinkedHashMap<>();
    private boolean registered;

    protected ItemPresetRegister(String namespace) {
        this.namespace = namespace;
    }

    public static ItemPresetRegister create(String namespace) {
        return new ItemPresetRegister(namespace);
    }

    public DeferredWeapon registerWeapon(String name, Supplier<WeaponCapability.Builder> factory) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(this.namespace, name);
        DeferredWeapon holder = new DeferredWeapon(id, factory);
        this.entries.put(id, holder);
        return holder;
    }

    /** Puts this register's presets into Epic Fight's preset registry. */
    public void register(IEventBus modBus) {
        // Epic Fight wires itself onto the mod bus it is first given (it has no mod construction of its own here).
        EpicFightMod.boot(modBus);
        if (!this.registered) {
            this.registered = true;
            ALL.putAll(this.entries);
        }
    }

    public static Map<ResourceLocation, DeferredWeapon> registered() {
        return Collections.unmodifiableMap(ALL);
    }
}
