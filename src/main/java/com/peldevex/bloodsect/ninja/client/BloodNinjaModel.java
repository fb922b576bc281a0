package com.peldevex.bloodsect.ninja.client;

import com.peldevex.bloodsect.ninja.BloodNinja;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Humanoid Blood Ninja with animated scarf and tabard cloth. */
public final class BloodNinjaModel extends HumanoidModel<BloodNinja> {
  public static final ModelLayerLocation LAYER = new ModelLayerLocation(
      ResourceLocation.fromNamespaceAndPath("peldevex", "blood_ninja"),
      "main");

  private final ModelPart scarfTail;
  private final ModelPart scarfTip;
  private final ModelPart scarfShort;
  private final ModelPart tabardLeft;
  private final ModelPart tabardRight;

  /**
   * Body must hold scarf_tail with scarf_tip under it, scarf_short, tabard_left and tabard_right.
   */
  public BloodNinjaModel(ModelPart root) {
    super(root);
    scarfTail = body.getChild("scarf_tail");
    scarfTip = scarfTail.getChild("scarf_tip");
    scarfShort = body.getChild("scarf_short");
    tabardLeft = body.getChild("tabard_left");
    tabardRight = body.getChild("tabard_right");
  }

  public static LayerDefinition createBodyLayer() {
    return BloodNinjaGeometry.create();
  }

  @Override
  public void setupAnim(
      BloodNinja ninja,
      float walkPosition,
      float walkSpeed,
      float age,
      float headYaw,
      float headPitch) {
    // This runs first because the offsets below adjust the walk and look pose it sets.
    super.setupAnim(ninja, walkPosition, walkSpeed, age, headYaw, headPitch);

    // Resting pose: arms carried slightly forward and set a little outward.
    leftArm.xRot -= 0.15F;
    rightArm.xRot -= 0.30F;
    leftArm.zRot += 0.07F;
    rightArm.zRot -= 0.09F;

    // Scarf pieces sway with time and lift further as the walk speeds up.
    float gait = Mth.cos(walkPosition * 0.6662F) * walkSpeed;
    float windPhase = age * 0.11F;
    scarfTail.xRot = 0.314F + Mth.sin(windPhase) * 0.055F;
    scarfTail.xRot += walkSpeed * 0.55F;
    scarfTail.zRot = -0.314F + Mth.sin(age * 0.075F) * 0.06F;
    scarfTip.xRot = -0.262F +
        Mth.sin(age * 0.13F - 1.1F) * 0.10F +
        walkSpeed * 0.18F;
    scarfShort.xRot = 0.524F + Mth.sin(age * 0.12F + 0.8F) * 0.065F;
    scarfShort.xRot += walkSpeed * 0.40F;
    scarfShort.zRot = -0.611F + Mth.sin(age * 0.08F) * 0.07F;

    // Each tabard panel only opens further from its rest angle, on the
    // half of the stride that matches its side.
    tabardLeft.xRot =
        -0.140F - Math.max(0.0F, -gait) * 0.60F;
    // At a gait of 1 the right panel reaches -0.14 - 0.60 = -0.74.
    tabardRight.xRot =
        -0.140F - Math.max(0.0F, gait) * 0.60F;

    // The attack sets the arms outright and drops the resting offsets. The slash peaks at
    // attackTime 0.25, where sin(sqrt(0.25) * PI) = 1 and the right arm xRot is -2.5.
    if (attackTime > 0.0F) {
      float slash = Mth.sin(Mth.sqrt(attackTime) * Mth.PI);
      rightArm.xRot = -1.35F - slash * 1.15F;
      rightArm.yRot = -0.40F + slash * 0.80F;
      rightArm.zRot = -0.20F - slash * 0.45F;
      leftArm.xRot = -0.90F;
      body.yRot += slash * 0.15F;
    }
  }
}
