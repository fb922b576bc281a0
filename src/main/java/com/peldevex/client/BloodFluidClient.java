/*
 * Sets up how blood looks on the client through three event handlers. The item colour handler
 * tints the vial, the client fluid extension gives the blood fluid type its still and flowing
 * textures and a fixed fog colour, and client setup puts both blood fluids in the translucent
 * render layer. The handlers share only the two texture constants, and the event bus decides when
 * each one runs.
 */
package com.peldevex.client;

import com.peldevex.martial.SanguineFluids;
import com.peldevex.martial.SanguineItems;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.joml.Vector3f;

/** Client-side blood: textures, fog colour, render layers and the vial's tint. */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class BloodFluidClient {
    // Still and flowing textures of the blood fluid.
    private static final ResourceLocation STILL =
            ResourceLocation.fromNamespaceAndPath("peldevex", "block/blood_still");
    private static final ResourceLocation FLOW =
            ResourceLocation.fromNamespaceAndPath("peldevex", "block/blood_flow");

    private BloodFluidClient() {}

    /**
     * The colours are opaque ARGB values. Any layer other than 0 gets opaque white, which leaves
     * that layer's texture colours unchanged.
     */
    @SubscribeEvent
    public static void vialColour(RegisterColorHandlersEvent.Item event) {
        // Tint layer 0 only; other layers stay untinted. 0xFF8A0A14 = -7730668.
        event.register((stack, layer) -> layer == 0 ? 0xFF8A0A14 : 0xFFFFFFFF,
                SanguineItems.BLOOD_VIAL.get());
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return STILL;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return FLOW;
            }

            // Fixed dark red fog while inside blood.
            @Override
            public Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level,
                    int renderDistance, float darkenWorldAmount, Vector3f fluidFogColor) {
                // The camera, level, render distance, darkening and incoming fluid fog colour are
                // all ignored, and each call returns a new vector.
                return new Vector3f(0.32f, 0.010f, 0.040f);
            }
        }, SanguineFluids.BLOOD_TYPE.get());
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // enqueueWork defers the render-layer calls to the main thread instead of running them on
        // the parallel setup thread.
        event.enqueueWork(() -> {
            // Both blood fluids render translucent.
            ItemBlockRenderTypes.setRenderLayer(SanguineFluids.BLOOD.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(SanguineFluids.FLOWING_BLOOD.get(), RenderType.translucent());
        });
    }
}
