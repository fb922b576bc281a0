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
 * Gives the sect token vanilla's compass {@code angle} property, pointing at
 * the target stored in the stack's lodestone tracker component, or at
 * nothing when it has none.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class SectTokenClient {

    private SectTokenClient() {}

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Client setup runs in parallel with other mods, so the registration is deferred to the
        // main thread.
        event.enqueueWork(() -> ItemProperties.register(
                MurimItems.SECT_TOKEN.get(),
                ResourceLocation.withDefaultNamespace("angle"),
                new CompassItemPropertyFunction((level, stack, entity) -> {
                    LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
                    // A stack without a tracker, or a tracker without a target, yields null, which
                    // the compass function treats as no target.
                    return tracker == null ? null : tracker.target().orElse(null);
                })));
    }
}
