/*
 * Draws crab pincers with GeckoLib. The whole model is scaled by SCALE and casts no shadow. The
 * renderer is registered when the renderer registration event fires.
 */
package com.peldevex.client;

import com.peldevex.mob.CrabPincerEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * DefaultedEntityGeoModel finds the geo, animation and texture files from the single
 * peldevex:crab_pincer id.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class CrabPincerRenderer extends GeoEntityRenderer<CrabPincerEntity> {

    /** Render scale of the pincer model. */
    public static final float SCALE = 2.2F;

    public CrabPincerRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<CrabPincerEntity>(
                ResourceLocation.fromNamespaceAndPath("peldevex", "crab_pincer")));
        // Zero radius turns off the shadow under the pincer.
        shadowRadius = 0.0F;
        // Scales the whole model uniformly, so it is drawn 2.2 times its modelled size on every
        // axis.
        withScale(SCALE);
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // Runs on each firing of the registration event.
        event.registerEntityRenderer(MurimEntities.CRAB_PINCER.get(), CrabPincerRenderer::new);
    }
}
