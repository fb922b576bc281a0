// Stand-in for Epic Fight's PatchedLayer: a render layer drawn over a patched mesh with the joint poses.
package yesman.epicfight.client.renderer.patched.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class PatchedLayer<E extends LivingEntity, T extends LivingEntityPatch<E>, M extends EntityModel<E>, L extends RenderLayer<E, M>> {
    protected abstract void renderLayer(T entitypatch, E entity, L vanillaLayer, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, OpenMatrix4f[] poses, float bob, float yRot, float xRot, float partialTicks);

    /** Runs the layer for one frame. */
    public void renderLayerRaw(T entitypatch, E entity, L vanillaLayer, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, OpenMatrix4f[] poses, float bob, float yRot, float xRot, float partialTicks) {
        this.renderLayer(entitypatch, entity, vanillaLayer, poseStack, buffer, packedLight, poses, bob, yRot, xRot, partialTicks);
    }
}
