// Stand-in for Minecraft's PlayerModel: the humanoid model with the outer skin layers (sleeves, pants, jacket).
package net.minecraft.client.model;

import java.util.List;

import com.google.common.collect.Iterables;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Adds outer skin layers that copy the base limbs' pose after each setupAnim. slim only narrows
 * the arms to three units here and plays no part in holding items, unlike vanilla PlayerModel,
 * whose translateToHand shifts slim arms by half a unit.
 */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;
    /**
     * cloak and ear are never drawn by this stub, since it has neither of vanilla's renderCloak
     * and renderEars.
     */
    private final ModelPart cloak;
    private final ModelPart ear;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root, RenderType::entityTranslucent);
        this.slim = slim;
        this.ear = root.getChild("ear");
        this.cloak = root.getChild("cloak");
        this.leftSleeve = root.getChild("left_sleeve");
        this.rightSleeve = root.getChild("right_sleeve");
        this.leftPants = root.getChild("left_pants");
        this.rightPants = root.getChild("right_pants");
        this.jacket = root.getChild("jacket");
    }

    public static MeshDefinition createMesh(CubeDeformation g, boolean slim) {
        MeshDefinition mesh = HumanoidModel.createMesh(g, 0f);
        PartDefinition root = mesh.getRoot();
        float arm = slim ? 3f : 4f;
        root.addOrReplaceChild("ear", CubeListBuilder.create().texOffs(24, 0).addBox(-3f, -6f, -1f, 6f, 6f, 1f, g),
                PartPose.ZERO);
        root.addOrReplaceChild("cloak", CubeListBuilder.create().texOffs(0, 0).addBox(-5f, 0f, -1f, 10f, 16f, 1f, g),
                PartPose.offset(0f, 0f, 0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 48).addBox(-1f, -2f, -2f, arm, 12f, 4f, g),
                PartPose.offset(5f, 2f, 0f));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(1f - arm, -2f, -2f, arm, 12f, 4f, g),
                PartPose.offset(-5f, 2f, 0f));
        root.addOrReplaceChild("left_sleeve", CubeListBuilder.create().texOffs(48, 48)
                .addBox(-1f, -2f, -2f, arm, 12f, 4f, g.extend(0.25f)), PartPose.offset(5f, 2f, 0f));
        root.addOrReplaceChild("right_sleeve", CubeListBuilder.create().texOffs(40, 32)
                .addBox(1f - arm, -2f, -2f, arm, 12f, 4f, g.extend(0.25f)), PartPose.offset(-5f, 2f, 0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 48).addBox(-2f, 0f, -2f, 4f, 12f, 4f, g),
                PartPose.offset(1.9f, 12f, 0f));
        root.addOrReplaceChild("left_pants", CubeListBuilder.create().texOffs(0, 48)
                .addBox(-2f, 0f, -2f, 4f, 12f, 4f, g.extend(0.25f)), PartPose.offset(1.9f, 12f, 0f));
        root.addOrReplaceChild("right_pants", CubeListBuilder.create().texOffs(0, 32)
                .addBox(-2f, 0f, -2f, 4f, 12f, 4f, g.extend(0.25f)), PartPose.offset(-1.9f, 12f, 0f));
        root.addOrReplaceChild("jacket", CubeListBuilder.create().texOffs(16, 32)
                .addBox(-4f, 0f, -2f, 8f, 12f, 4f, g.extend(0.25f)), PartPose.ZERO);
        return mesh;
    }

    @Override
    protected Iterable<ModelPart> bodyParts() {
        return Iterables.concat(super.bodyParts(), List.of(leftPants, rightPants, leftSleeve, rightSleeve, jacket));
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        jacket.copyFrom(body);
    }

    @Override
    public void setAllVisible(boolean visible) {
        super.setAllVisible(visible);
        leftSleeve.visible = visible;
        rightSleeve.visible = visible;
        leftPants.visible = visible;
        rightPants.visible = visible;
        jacket.visible = visible;
        cloak.visible = visible;
        ear.visible = visible;
    }
}
