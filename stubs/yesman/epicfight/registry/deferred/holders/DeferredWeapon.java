// Stand-in for Epic Fight's weapon preset holder: a registered weapon capability, built on first use.
package yesman.epicfight.registry.deferred.holders;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.world.capabilities.item.WeaponCapability;

public class DeferredWeapon implements Supplier<WeaponCapability> {
    private final ResourceLocation id;
    private final Supplier<WeaponCapability.Builder> factory;
    private WeaponCapability capability;

    public DeferredWeapon(ResourceLocation id, Supplier<WeaponCapability.Builder> factory) {
        this.id = id;
        this.factory = factory;
    }

    @Override
    public WeaponCapability get() {
        if (this.capability == null) {
            this.capability = this.factory.get().build();
        }
        return this.capability;
    }

    public ResourceLocation getId() {
        return this.id;
    }
}
