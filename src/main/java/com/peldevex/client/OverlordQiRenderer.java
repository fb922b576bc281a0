/*
 * Draws the Overlord qi entity as a GeckoLib model that is always full-bright and emissive,
 * picking a beam or giant-spear model by the entity's kind. Each frame, applyRotations orients and
 * stretches the pose from the entity's turn, length and width, and getRenderColor fades it by the
 * entity's interpolated alpha. The renderer is registered for the OVERLORD_QI entity type when the
 * client renderer-registration event fires.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.martial.OverlordQiEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.Color;

@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class OverlordQiRenderer extends GeoEntityRenderer<OverlordQiEntity> {
    /**
     * Length of the giant spear model at scale 1, in blocks; non-beam kinds divide their target
     * length by it.
     */
    private static final float SPEAR_LENGTH = 3.82f;

    public OverlordQiRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        // No shadow is drawn under the qi.
        shadowRadius = 0.0f;
        // Adds GeckoLib's glow layer on top of the base texture.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.OVERLORD_QI.get(), OverlordQiRenderer::new);
    }

    @Override
    public void render(OverlordQiEntity qi, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int packedLight) {
        // The incoming packedLight is discarded, so world lighting never darkens the qi.
        super.render(qi, yaw, partialTick, pose, buffers, LightTexture.FULL_BRIGHT);
    }

    @Override
    protected void applyRotations(OverlordQiEntity qi, PoseStack pose, float ageInTicks, float rotationYaw,
                                  float partialTick, float scale) {
        // Replaces GeckoLib's default yaw-based rotation entirely, because super is not called;
        // the entity's own rotation is the only orientation applied.
        pose.mulPose(qi.turn());
        float length = qi.length(partialTick);
        // Kind 0 is the beam, stretched along its length; other kinds scale uniformly from the spear model's length.
        if (qi.kind() == 0) pose.scale(qi.width(), length, qi.width());
        else {
            // Example: a length of 7.64 gives s = 2, which doubles the spear in every axis, so the
            // tip lands 7.64 blocks out.
            float s = length / SPEAR_LENGTH;
            pose.scale(s, s, s);
        }
    }

    @Override
    public Color getRenderColor(OverlordQiEntity qi, float partialTick, int packedLight) {
        // White tint leaves the texture colours unchanged, and only the alpha varies over time.
        return Color.ofARGB(qi.alpha(partialTick), 1.0f, 1.0f, 1.0f);
    }

    @Override
    public RenderType getRenderType(OverlordQiEntity qi, net.minecraft.resources.ResourceLocation texture,
                                    MultiBufferSource buffers, float partialTick) {
        // Translucent emissive lets the alpha fade show through while the qi stays lit.
        return RenderType.entityTranslucentEmissive(texture);
    }

    private static final class Model extends GeoModel<OverlordQiEntity> {
        private static ResourceLocation asset(String path) {
            return ResourceLocation.fromNamespaceAndPath("peldevex", path);
        }

        @Override
        public ResourceLocation getModelResource(OverlordQiEntity qi) {
            // Kind 0 uses the beam geometry, and every other kind value falls through to the
            // spear.
            String path = switch (qi.kind()) {
                case 0 -> "geo/overlord_beam.geo.json";
                default -> "geo/overlord_giant_spear.geo.json";
            };
            return asset(path);
        }

        @Override
        public ResourceLocation getTextureResource(OverlordQiEntity qi) {
            return asset("textures/entity/overlord_qi.png");
        }

        @Override
        public ResourceLocation getAnimationResource(OverlordQiEntity qi) {
            return asset("animations/overlord_qi.animation.json");
        }
    }
}
