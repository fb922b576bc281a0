// Stand-in for Epic Fight's moveset holder: a registered moveset, built on first use.
package yesman.epicfight.registry.deferred.holders;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.ex_cap.data.Moveset;

public class DeferredMoveset implements Supplier<Moveset> {
    private final ResourceLocation id;
    private final Supplier<Moveset.Builder> factory;
    private Moveset moveset;

    public DeferredMoveset(ResourceLocation id, Supplier<Moveset.Builder> factory) {
        this.id = id;
        this.factory = factory;
    }

    @Override
    public Moveset get() {
        if (this.moveset == null) {
            this.moveset = this.factory.get().build();
        }
        return this.moveset;
    }

    public ResourceLocation getId() {
        return this.id;
    }
}
