// Stand-in for Epic Fight's PatchedLivingEntityRenderer: the mesh of a patched living entity with its patched and custom layers.
package yesman.epicfight.client.renderer.patched.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PatchedLivingEntityRenderer<E extends LivingEntity, T extends LivingEntityPatch<E>, M extends EntityModel<E>, R extends LivingEntityRenderer<E, M>, AM extends SkinnedMesh>
        extends PatchedEntityRenderer<E, T, R> {
    protected final Map<Class<?>, PatchedLayer<E, T, M, ? extends RenderLayer<E, M>>> patchedLayers = new LinkedHashMap<>();
    protected final List<PatchedLayer<E, T, M, ? extends RenderLayer<E, M>>> customLayers = new ArrayList<>();
    protected final AssetAccessor<AM> mesh;
    protected final EntityType<?> entityType;

    public PatchedLivingEntityRenderer(EntityRendererProvider.Context context, EntityType<?> entityType) {
        this(null, context, entityType);
    }

    public PatchedLivingEntityRenderer(AssetAccessor<AM> mesh, EntityRendererProvider.Context context, EntityType<?> entityType) {
        this.mesh = mesh;
        this.entityType = entityType;
    }

    /** Adds the default layers after construction; returns this renderer. */
    public PatchedLivingEntityRenderer<E, T, M, R, AM> initLayerLast(EntityRendererProvider.Context context, EntityType<?> entityType) {
        // This stub adds no layer and only returns this renderer, whatever its own doc comment
        // says; Epic Fight's renderer adds its default patched layers here.
        return this;
    }

    /** A layer drawn in place of the vanilla layer of that class. */
    public void addPatchedLayer(Class<?> originalLayerClass, PatchedLayer<E, T, M, ? extends RenderLayer<E, M>> layer) {
        this.patchedLayers.put(originalLayerClass, layer);
    }

    /** A layer drawn on top, with no vanilla counterpart. */
    public void addCustomLayer(PatchedLayer<E, T, M, ? extends RenderLayer<E, M>> layer) {
        this.customLayers.add(layer);
    }

    public AssetAccessor<AM> getDefaultMesh() {
        return this.mesh;
    }

    public AssetAccessor<AM> getMeshProvider(T entitypatch) {
        return this.getDefaultMesh();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(E entity, T entitypatch, R renderer, MultiBufferSource buffer, PoseStack poseStack, int packedLight,
            float partialTicks) {
        super.render(entity, entitypatch, renderer, buffer, poseStack, packedLight, partialTicks);
        Armature armature = entitypatch.getArmature();
        poseStack.pushPose();
        try {
            this.mulPoseStack(poseStack, armature, entity, entitypatch, partialTicks);
            OpenMatrix4f[] poses = this.getPoseMatrices(entitypatch, armature, partialTicks);
            AssetAccessor<AM> meshProvider = this.getMeshProvider(entitypatch);
            if (meshProvider != null && meshProvider.get() != null) {
                // This stub always draws with a cutout, no-cull render type, full white colour and
                // OverlayTexture.NO_OVERLAY, so the mesh never shows the red hurt tint. Vanilla
                // living-entity renderers and Epic Fight's renderer work out the overlay from the
                // entity's state.
                meshProvider.get().draw(poseStack, buffer, RenderType.entityCutoutNoCull(renderer.getTextureLocation(entity)),
                        packedLight, 1.0F, 1.0F, 1.0F, 1.0F, OverlayTexture.NO_OVERLAY, armature, poses);
            }
            float bob = entity.tickCount + partialTicks;
            float yRot = entity.getViewYRot(partialTicks);
            float xRot = entity.getViewXRot(partialTicks);
            for (Map.Entry<Class<?>, PatchedLayer<E, T, M, ? extends RenderLayer<E, M>>> entry : this.patchedLayers.entrySet()) {
                RenderLayer<E, M> vanilla = null;
                if (renderer != null) {
                    for (RenderLayer<E, M> layer : renderer.layers()) {
                        if (entry.getKey().isInstance(layer)) {
                            vanilla = layer;
                            break;
                        }
                    }
                }
                ((PatchedLayer) entry.getValue()).renderLayerRaw(entitypatch, entity, vanilla, poseStack, buffer, packedLight, poses,
                        bob, yRot, xRot, partialTicks);
            }
            for (PatchedLayer<E, T, M, ? extends RenderLayer<E, M>> layer : this.customLayers) {
                ((PatchedLayer) layer).renderLayerRaw(entitypatch, entity, null, poseStack, buffer, packedLight, poses, bob, yRot, xRot,
                        partialTicks);
            }
        } finally {
            poseStack.popPose();
        }
    }
}
