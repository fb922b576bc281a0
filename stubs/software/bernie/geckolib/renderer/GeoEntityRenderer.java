// Stand-in for GeckoLib's GeoEntityRenderer: runs the controllers, model hooks, rotations and layers of a frame; draws nothing.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.joml.Quaternionf;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.Color;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    public GeoEntityRenderer<T> withScale(float scale) {
        return withScale(scale, scale);
    }

    public GeoEntityRenderer<T> withScale(float width, float height) {
        this.scaleWidth = width;
        this.scaleHeight = height;
        return this;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(entity));
        for (AnimationController<?> controller : entity.getAnimatableInstanceCache().getManager().controllers()) {
            ((AnimationController<T>) controller).process(model);
        }
        AnimationState<T> state = new AnimationState<>(entity, null);
        model.setCustomAnimations(entity, entity.getId(), state);
        ResourceLocation texture = getTextureLocation(entity);
        RenderType renderType = getRenderType(entity, texture, bufferSource, partialTick);
        VertexConsumer buffer = renderType == null ? null : bufferSource.getBuffer(renderType);
        int colour = getRenderColor(entity, partialTick, packedLight).getColor();
        poseStack.pushPose();
        // The overlay is always NO_OVERLAY here, whereas GeckoLib passes the red hurt and death
        // tint of a living entity as the overlay.
        preRender(poseStack, entity, baked, bufferSource, buffer, false, partialTick, packedLight,
                OverlayTexture.NO_OVERLAY, colour);
        applyRotations(entity, poseStack, entity.tickCount + partialTick, entityYaw, partialTick, scaleWidth);
        for (GeoRenderLayer<T> layer : renderLayers) {
            layer.render(poseStack, entity, baked, renderType, bufferSource, buffer, partialTick, packedLight,
                    OverlayTexture.NO_OVERLAY);
        }
        poseStack.popPose();
    }

    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                          VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
                          int packedOverlay, int colour) {
        poseStack.scale(scaleWidth, scaleHeight, scaleWidth);
    }

    /**
     * Only turns the pose about Y by 180 minus the yaw: yaw 0 gives a 180-degree turn and yaw 90
     * gives 90. GeckoLib's version also tips dying living entities onto their side, lays sleeping
     * ones down and turns some named entities upside down.
     */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw,
                                  float partialTick, float nativeScale) {
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180f - rotationYaw)));
    }

    public Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource,
                                    float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
