// Stand-in for Epic Fight's MovesetRegister: a mod's movesets by id.
package yesman.epicfight.registry.deferred;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

import yesman.epicfight.api.ex_cap.data.Moveset;
import yesman.epicfight.registry.deferred.holders.DeferredMoveset;
import yesman.epicfight.main.EpicFightMod;

public class MovesetRegister {
    private static final Map<ResourceLocation, DeferredMoveset> ALL = new LinkedHashMap<>();
    private final String namespace;
    private final Map<ResourceLocation, DeferredMoveset> entries = new LinkedHashMap<>();
    private boolean registered;

    protected MovesetRegister(String namespace) {
        this.namespace = namespace;
    }

    public static MovesetRegister create(String namespace) {
        return new MovesetRegister(namespace);
    }

    public DeferredMoveset registerMoveset(String name, Supplier<Moveset.Builder> factory) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(this.namespace, name);
        DeferredMoveset holder = new DeferredMoveset(id, factory);
        this.entries.put(id, holder);
        return holder;
    }

    /** Puts this register's movesets into Epic Fight's moveset registry. */
    public void register(IEventBus modBus) {
        // Epic Fight wires itself onto the mod bus it is first given (it has no mod construction of its own here).
        EpicFightMod.boot(modBus);
        if (!this.registered) {
            this.registered = true;
            ALL.putAll(this.entries);
        }
    }

    public static Map<ResourceLocation, DeferredMoveset> registered() {
        return Collections.unmodifiableMap(ALL);
    }
}
