// Stand-in for Epic Fight's PatchedEntityRenderer: renders a patched entity through its armature and mesh (draws nothing here).
package yesman.epicfight.client.renderer.patched.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class PatchedEntityRenderer<E extends LivingEntity, T extends LivingEntityPatch<E>, R extends EntityRenderer<E>> {
    /** One frame of the entity: its pose stack is set up and the renderer's parts run. */
    public void render(E entity, T entitypatch, R renderer, MultiBufferSource buffer, PoseStack poseStack, int packedLight,
            float partialTicks) {
    }

    /** Turns the pose stack to the entity's body yaw. */
    public void mulPoseStack(PoseStack poseStack, Armature armature, E entity, T entitypatch, float partialTicks) {
        float yaw = entity.getViewYRot(partialTicks);
        poseStack.last().pose().rotateY((float) Math.toRadians(180.0F - yaw));
    }

    /** The joint matrices of the current pose (nothing is posed: each joint at its bind transform). */
    public OpenMatrix4f[] getPoseMatrices(T entitypatch, Armature armature, float partialTicks) {
        int count = Math.max(armature.getJointNumber(), 1);
        OpenMatrix4f[] poses = new OpenMatrix4f[count];
        for (int i = 0; i < count; i++) {
            var joint = armature.searchJointById(i);
            poses[i] = joint == null ? new OpenMatrix4f()
                    : armature.getBoundTransformFor(entitypatch.getAnimator().getPose(partialTicks), joint);
        }
        return poses;
    }
}
