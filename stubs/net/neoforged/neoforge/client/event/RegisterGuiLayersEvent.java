// Stand-in for NeoForge's RegisterGuiLayersEvent: the ordered list of HUD layers, starting with the game's own; mods insert theirs.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Layer> layers = new ArrayList<>();

    /** Starts with the game's layers, in drawing order; they draw nothing in the stand-in. */
    public RegisterGuiLayersEvent() {
        for (ResourceLocation id : VanillaGuiLayers.ORDER) {
            layers.add(new Layer(id, (graphics, delta) -> { }));
        }
    }

    /** Inserts the layer right after {@code other}, so it is drawn above it. */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        for (Layer existing : layers) {
            if (existing.id().equals(id)) {
                throw new IllegalArgumentException("GUI layer " + id + " is already registered");
            }
        }
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(other)) {
                layers.add(i + 1, new Layer(id, layer));
                return;
            }
        }
        throw new IllegalArgumentException("No GUI layer " + other + " to register " + id + " above");
    }

    /** Every layer, bottom first. */
    public List<Layer> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    public record Layer(ResourceLocation id, LayeredDraw.Layer layer) {
    }
}
