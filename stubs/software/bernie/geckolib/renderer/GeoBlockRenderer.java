// Stand-in for GeckoLib's GeoBlockRenderer: runs the controllers, model hooks and layers of a block entity frame; draws nothing.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.Color;

public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements BlockEntityRenderer<T>, GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

    public GeoBlockRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    public GeoBlockRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    public AABB getRenderBoundingBox(T blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        return new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    /**
     * Runs the controllers, setCustomAnimations and the layers but sends no vertices, so colour,
     * light and overlay only reach preRender and the layers; GeckoLib's render also draws every
     * bone that is not hidden.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight, int packedOverlay) {
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(blockEntity));
        for (AnimationController<?> controller : blockEntity.getAnimatableInstanceCache().getManager().controllers()) {
            ((AnimationController<T>) controller).process(model);
        }
        AnimationState<T> state = new AnimationState<>(blockEntity, null);
        model.setCustomAnimations(blockEntity, blockEntity.getBlockPos().asLong(), state);
        ResourceLocation texture = getTextureLocation(blockEntity);
        RenderType renderType = getRenderType(blockEntity, texture, bufferSource, partialTick);
        VertexConsumer buffer = renderType == null ? null : bufferSource.getBuffer(renderType);
        poseStack.pushPose();
        preRender(poseStack, blockEntity, baked, bufferSource, buffer, false, partialTick, packedLight,
                packedOverlay, getRenderColor(blockEntity, partialTick, packedLight).getColor());
        for (GeoRenderLayer<T> layer : renderLayers) {
            layer.render(poseStack, blockEntity, baked, renderType, bufferSource, buffer, partialTick, packedLight,
                    packedOverlay);
        }
        poseStack.popPose();
    }

    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                          VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
                          int packedOverlay, int colour) {
        poseStack.translate(0.5, 0, 0.5);
    }

    public Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource,
                                    float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
