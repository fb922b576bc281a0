/*
 * Renders MoonQiEntity with GeckoLib. A nested model picks beam or full-moon geometry by the
 * entity's kind. The renderer orients and scales that model from the entity's turn, size and
 * length, and fades it with the entity's alpha. It draws at full brightness through a translucent
 * emissive render type plus an auto-glowing layer. The static handler binds the constructor to the
 * MOON_QI entity type.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.martial.MoonQiEntity;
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
public final class MoonQiRenderer extends GeoEntityRenderer<MoonQiEntity> {
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // MoonQiRenderer::new fits the provider because the constructor takes the renderer
        // Context.
        event.registerEntityRenderer(MurimEntities.MOON_QI.get(), MoonQiRenderer::new);
    }

    public MoonQiRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new Model());
        // A radius of 0 turns off the ground shadow.
        this.shadowRadius = 0;
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public void render(MoonQiEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Always full-bright, whatever the surrounding light.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, LightTexture.FULL_BRIGHT);
    }

    @Override
    protected void applyRotations(MoonQiEntity entity, PoseStack poseStack,
                                  float ageInTicks, float rotationYaw, float partialTick,
                                  float nativeScale) {
        // applyRotations is replaced without calling super, so orientation comes only from
        // entity.turn(); rotating before scaling makes the scale act along the rotated axes.
        poseStack.mulPose(entity.turn());
        float size = entity.size(partialTick);
        // Kind 4 is the value Model maps to the beam geometry, so only the beam is stretched: size
        // 0.5 and length 6 scale x and z by 0.5 and y by 6.
        if (entity.kind() == 4) {
            // The beam stretches along its length only.
            poseStack.scale(size, entity.length(), size);
        } else {
            poseStack.scale(size, size, size);
        }
    }

    @Override
    public Color getRenderColor(MoonQiEntity entity, float partialTick, int packedLight) {
        // White RGB leaves texture colours as they are, so only the entity's alpha at this partial
        // tick varies.
        return Color.ofARGB(entity.alpha(partialTick), 1f, 1f, 1f);
    }

    @Override
    public RenderType getRenderType(MoonQiEntity entity, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // A translucent type lets the alpha from getRenderColor blend with what lies behind.
        return RenderType.entityTranslucentEmissive(texture);
    }

    private static final class Model extends GeoModel<MoonQiEntity> {
        @Override
        public ResourceLocation getModelResource(MoonQiEntity entity) {
            // Any kind other than 4 falls to the full-moon geometry; texture and animation are
            // shared by both.
            return asset(switch (entity.kind()) {
                case 4 -> "geo/moon_beam.geo.json";
                default -> "geo/moon_full.geo.json";
            });
        }

        @Override
        public ResourceLocation getTextureResource(MoonQiEntity entity) {
            return asset("textures/entity/moon_qi.png");
        }

        @Override
        public ResourceLocation getAnimationResource(MoonQiEntity entity) {
            return asset("animations/moon_qi.animation.json");
        }

        private static ResourceLocation asset(String path) {
            // Every model asset resolves in the peldevex namespace.
            return ResourceLocation.fromNamespaceAndPath("peldevex", path);
        }
    }
}
