package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.WaterBallEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Client renderer for the water ball: a translucent GeckoLib model with a glowmask layer,
 * centered on the hitbox, scaled by the ball's scale and turned to the splash yaw once the
 * ball's state reaches the splash stage.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class WaterBallRenderer extends GeoEntityRenderer<WaterBallEntity> {

    public WaterBallRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("peldevex", "water_ball")));
        // No shadow is drawn under the ball.
        this.shadowRadius = 0.0f;
        // Adds the glowmask pass on top of the base model.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.WATER_BALL.get(), WaterBallRenderer::new);
    }

    /**
     * Renders with a translucent render type so the texture's alpha is kept.
     */
    @Override
    public RenderType getRenderType(WaterBallEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityTranslucent(texture);
    }

    @Override
    protected void applyRotations(WaterBallEntity ball, PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick, float nativeScale) {
        // lift to the hitbox center; only from state 2 on does the model turn to the splash yaw
        poseStack.translate(0.0f, ball.getBbHeight() / 2.0f, 0.0f);
        // The superclass rotation is not called, so before this state the model keeps a fixed
        // orientation with no body-yaw turn.
        if (ball.state() >= 2) {
            poseStack.mulPose(Axis.YP.rotationDegrees(ball.splashYaw()));
        }
        // Scaling after the lift and turn scales the model about its hitbox center and leaves the
        // lift itself unscaled.
        float scale = ball.ballScale();
        poseStack.scale(scale, scale, scale);
    }
}
