/*
 * Draws the raven familiar through GeckoLib, taking its model, texture and animation from a nested
 * model class that returns the same fixed asset paths for every raven. The client event bus calls
 * register, which binds this renderer's constructor to the raven entity type. Each renderer built
 * that way enlarges the model, casts a small shadow and adds a glow layer fed by the texture's
 * glowmask.
 */
package com.peldevex.client;

import com.peldevex.martial.RavenFamiliarEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Shadow Raven — a real GeckoLib entity. Model, texture and animation all come from
 * assets.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class RavenFamiliarRenderer extends GeoEntityRenderer<RavenFamiliarEntity> {
    public RavenFamiliarRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        this.shadowRadius = 0.2f;
        // Uniform 1.15 scale on top of the model's own geometry size, so the raven draws 15%
        // larger than its modelled units.
        withScale(1.15f);
        // Self-illuminated parts come from the texture's glowmask.
        addRenderLayer(new AutoGlowingGeoLayer<RavenFamiliarEntity>(this));
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference serves as the factory, so the game builds each renderer with
        // its own context.
        event.registerEntityRenderer(MurimEntities.RAVEN_FAMILIAR.get(), RavenFamiliarRenderer::new);
    }

    /** Fixed asset paths for the raven. */
    private static final class Model extends GeoModel<RavenFamiliarEntity> {
        /**
         * Paths resolve under the peldevex namespace and must match the asset file names
         * exactly.
         */
        private static ResourceLocation asset(String path) {
            // All three getters below go through this helper, so every raven asset resolves in the
            // same namespace.
            return ResourceLocation.fromNamespaceAndPath("peldevex", path);
        }

        @Override
        public ResourceLocation getModelResource(RavenFamiliarEntity raven) {
            return asset("geo/raven_familiar.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(RavenFamiliarEntity raven) {
            return asset("textures/entity/raven_familiar.png");
        }

        @Override
        public ResourceLocation getAnimationResource(RavenFamiliarEntity raven) {
            return asset("animations/raven_familiar.animation.json");
        }
    }
}
