package com.peldevex.client;

import com.peldevex.world.raven.RavenHalls;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Close, dark fog inside the Raven Halls so the place reads as underground.
 *
 * Only inside the halls and only on the client.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class RavenHallsClient {

    private RavenHallsClient() {}

    /**
     * False while no level is loaded, so both handlers leave fog untouched outside a world.
     */
    private static boolean inHalls() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == RavenHalls.HALLS;
    }

    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        if (!inHalls()) return;
        // Pull the fog in to at most 110 blocks; cancelling makes the changed distances apply.
        event.setNearPlaneDistance(12f);
        // A fog end already closer than 110 blocks, such as 64, is kept as it is.
        event.setFarPlaneDistance(Math.min(event.getFarPlaneDistance(), 110f));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        // No fog type is checked, so this colour applies to every fog computed in the halls.
        if (!inHalls()) return;
        // Near-black with a hint of violet.
        event.setRed(0.035f);
        event.setGreen(0.025f);
        event.setBlue(0.06f);
    }
}
