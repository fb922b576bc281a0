/*
 * Reuses vanilla compass needle logic for pendant items at client setup; the property function
 * reads the stack's lodestone tracker data component each time the property is evaluated.
 */
package com.peldevex.client;

import com.peldevex.item.MurimItems;

import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.LodestoneTracker;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Registers vanilla's compass "angle" property on every pendant, pointing the
 * needle at the lodestone the stack tracks.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class LocatorPendantClient {
    private LocatorPendantClient() {}

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Registration is deferred with enqueueWork so ItemProperties is changed on the main
        // thread rather than during parallel mod setup.
        event.enqueueWork(() -> MurimItems.pendants().forEach(pendant ->
                ItemProperties.register(pendant.get(), ResourceLocation.withDefaultNamespace("angle"),
                        new CompassItemPropertyFunction((level, stack, entity) -> {
                            LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
                            // A stack with no tracker, or a tracker with no target, yields null
                            // and leaves the no-target case to CompassItemPropertyFunction.
                            return tracker == null ? null : tracker.target().orElse(null);
                        }))));
    }
}
