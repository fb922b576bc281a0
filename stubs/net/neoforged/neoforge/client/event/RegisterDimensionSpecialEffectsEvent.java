// Stand-in for NeoForge's RegisterDimensionSpecialEffectsEvent: maps dimension-effect ids to their sky and fog behaviour.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterDimensionSpecialEffectsEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, DimensionSpecialEffects> effects;

    /** Registrations go into the client's effects, where a client level looks its dimension's up. */
    public RegisterDimensionSpecialEffectsEvent(Map<ResourceLocation, DimensionSpecialEffects> effects) {
        this.effects = effects;
    }

    public void register(ResourceLocation id, DimensionSpecialEffects effect) {
        effects.put(id, effect);
    }
}
