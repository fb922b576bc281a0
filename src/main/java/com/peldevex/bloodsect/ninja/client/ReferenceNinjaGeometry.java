/*
 * Builds the model layer for a humanoid figure made only of textured boxes and returns it as a
 * LayerDefinition laid out on a 128 by 128 texture. create() fills a fresh mesh root with a head,
 * a body, two arms and two legs. Each arm gets a forearm child and each leg a shin child, so the
 * lower segment follows the upper one's pose. Clothing and mask details hang from whichever part
 * they must move with, through the PartDefinition that each addOrReplaceChild call returns and
 * that is kept in a local for the one-line additions near the end. Paired right and left limb,
 * mask and collar parts mirror each other by flipping the sign of the X offset and of any Y and Z
 * rotation.
 */
package com.peldevex.bloodsect.ninja.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Has only static members, so it is never instantiated, and being package-private only classes in
 * this package can call create().
 */
final class ReferenceNinjaGeometry {
    static final float HAND_OFFSET_Y = -4.95F;

    /**
     * Builds a new mesh on every call. Sizes are in model units with Y growing downward in root
     * space, so the head spans y -8 to 0 and the feet end at y 24. Angles are written in degrees
     * and multiplied by PI/180 because PartPose takes radians. Under one parent, addOrReplaceChild
     * swaps out an existing child with the same name, so names under a parent must stay distinct
     * or the earlier part is lost.
     */
    static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The head pivots at the root origin and its 8×8×8 base cube spans -4 to 4 in X and Z. The
        // extra boxes are shells a few hundredths wider than the base (for example -4.12 to 4.12),
        // so they sit just outside its faces instead of overlapping them exactly. Each box reads
        // the texture from the texOffs set just before it, and several boxes reuse (0, 64) or (32,
        // 32), so they sample overlapping texture areas.
        PartDefinition head = root.addOrReplaceChild(
                "head",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.0f, -8.0f, -4.0f, 8.0f, 8.0f, 8.0f)
                        .texOffs(0, 64).addBox(-4.12f, -8.15f, -4.08f, 8.24f, 1.6f, 8.2f)
                        .texOffs(0, 64).addBox(-4.1f, -6.6f, 3.74f, 8.2f, 7.3f, 0.55f)
                        .texOffs(0, 64).addBox(-4.1f, -6.5f, -3.85f, 0.6f, 5.0f, 1.15f)
                        .texOffs(0, 64).addBox(-4.15f, -5.7f, 2.55f, 0.7f, 7.2f, 1.5f)
                        .texOffs(0, 64).addBox(3.5f, -6.5f, -3.85f, 0.6f, 5.0f, 1.15f)
                        .texOffs(0, 64).addBox(3.45f, -5.7f, 2.55f, 0.7f, 7.2f, 1.5f)
                        .texOffs(0, 64).addBox(-1.5f, -10.0f, 1.1f, 3.0f, 2.1f, 2.8f)
                        .texOffs(32, 32).addBox(-1.53f, -8.65f, 1.06f, 3.06f, 0.55f, 2.88f)
                        .texOffs(32, 32).addBox(-4.23f, -6.35f, -4.2f, 8.46f, 1.05f, 0.3f)
                        .texOffs(32, 32).addBox(-4.22f, -6.35f, 4.05f, 8.44f, 1.05f, 0.3f)
                        .texOffs(32, 32).addBox(-4.23f, -6.35f, -4.05f, 0.26f, 1.05f, 8.25f)
                        .texOffs(32, 32).addBox(3.97f, -6.35f, -4.05f, 0.26f, 1.05f, 8.25f)
                        .texOffs(96, 64).addBox(-3.91f, -3.15f, -4.14f, 7.82f, 3.17f, 0.31f)
                        .texOffs(64, 96).addBox(-4.28f, -5.53f, -4.29f, 8.56f, 0.2f, 0.18f)
                        .texOffs(96, 64).addBox(-1.6f, -8.4f, 1.02f, 3.2f, 0.21f, 2.98f),
                PartPose.offset(0.0f, 0.0f, 0.0f));
        // As a child of head it turns with the head. Its pivot (3.3, -5.8, 4.2) is just behind the
        // back face at z 4. The 4.4-long strip hangs down from there, tilted 10° about X and -12°
        // about Z.
        head.addOrReplaceChild(
                "headband_tail",
                CubeListBuilder.create()
                        .texOffs(32, 32).addBox(-0.45f, 0.0f, 0.0f, 0.9f, 4.4f, 0.18f),
                PartPose.offsetAndRotation(3.3f, -5.8f, 4.2f, 10.0f * (float) Math.PI / 180.0f, 0.0f, -12.0f * (float) Math.PI / 180.0f));
        // Body shares the origin pivot with head; its base cube runs from y 0 to 11.5. That leaves
        // half a unit above the legs' pivot at y 12, which the tabard and coat panels attached at
        // y 11 cover.
        PartDefinition body = root.addOrReplaceChild(
                "body",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-4.0f, 0.0f, -2.0f, 8.0f, 11.5f, 4.0f)
                        .texOffs(64, 64).addBox(-1.85f, -0.4f, -2.13f, 3.7f, 1.4f, 0.32f)
                        .texOffs(32, 32).addBox(-2.1f, -0.6f, -2.3f, 4.2f, 1.5f, 4.6f)
                        .texOffs(32, 32).addBox(-4.14f, 9.0f, -2.14f, 8.28f, 2.5f, 4.28f)
                        .texOffs(96, 64).addBox(-4.18f, 9.15f, -2.22f, 8.36f, 0.35f, 0.18f)
                        .texOffs(32, 32).addBox(2.4f, 9.35f, -2.6f, 1.9f, 1.7f, 0.8f)
                        .texOffs(0, 96).addBox(-3.6f, 0.55f, 1.94f, 7.2f, 1.0f, 0.32f)
                        .texOffs(64, 96).addBox(-4.2f, 10.75f, -2.32f, 8.4f, 0.3f, 0.3f),
                PartPose.offset(0.0f, 0.0f, 0.0f));
        // The pivot is at the top front of the chest on the negative-X side, with the strip rolled
        // -21° about Z. Its length of 7.1 and angle differ from right_lapel's 5.7 and 24°, so the
        // two lapels are not exact mirrors.
        body.addOrReplaceChild(
                "left_lapel",
                CubeListBuilder.create()
                        .texOffs(64, 64).addBox(-0.48f, 0.0f, -0.06f, 0.96f, 7.1f, 0.25f)
                        .texOffs(0, 96).addBox(-0.72f, 0.15f, -0.28f, 1.44f, 6.8f, 0.25f)
                        .texOffs(32, 96).addBox(-0.76f, 0.12f, -0.38f, 0.18f, 6.86f, 0.2f)
                        .texOffs(64, 64).addBox(0.54f, 0.27f, -0.35f, 0.16f, 6.6f, 0.15f),
                PartPose.offsetAndRotation(-2.1f, 0.3f, -2.16f, 0.0f, 0.0f, -21.0f * (float) Math.PI / 180.0f));
        body.addOrReplaceChild(
                "right_lapel",
                CubeListBuilder.create()
                        .texOffs(64, 64).addBox(-0.4f, 0.0f, -0.07f, 0.8f, 5.7f, 0.25f)
                        .texOffs(0, 96).addBox(-0.64f, 0.15f, -0.28f, 1.28f, 5.4f, 0.25f)
                        .texOffs(32, 96).addBox(-0.68f, 0.12f, -0.38f, 0.18f, 5.46f, 0.2f)
                        .texOffs(64, 64).addBox(0.46f, 0.27f, -0.35f, 0.16f, 5.2f, 0.15f),
                PartPose.offsetAndRotation(2.15f, 0.3f, -2.17f, 0.0f, 0.0f, 24.0f * (float) Math.PI / 180.0f));
        // The pivot at z -2.35 is 0.35 in front of the body's front face at z -2.0, so the strip
        // hangs clear of the coat.
        body.addOrReplaceChild(
                "scarf_front",
                CubeListBuilder.create()
                        .texOffs(32, 32).addBox(-0.6f, 0.0f, 0.0f, 1.2f, 6.0f, 0.2f)
                        .texOffs(96, 64).addBox(-0.6f, 0.15f, -0.13f, 0.22f, 5.45f, 0.18f),
                PartPose.offsetAndRotation(-1.4f, 0.7f, -2.35f, 2.0f * (float) Math.PI / 180.0f, 0.0f, 0.0f));
        // Kept in a local because scarf_tip attaches to it.
        PartDefinition scarf_tail = body.addOrReplaceChild(
                "scarf_tail",
                CubeListBuilder.create()
                        .texOffs(32, 32).addBox(-0.65f, 0.0f, -0.1f, 1.3f, 5.0f, 0.22f)
                        .texOffs(64, 96).addBox(0.3f, 0.2f, 0.12f, 0.2f, 4.5f, 0.15f),
                PartPose.offsetAndRotation(2.1f, 0.1f, 2.2f, 14.0f * (float) Math.PI / 180.0f, 0.0f, 12.0f * (float) Math.PI / 180.0f));
        // The Y offset of 5.0 equals scarf_tail's box height, so the tip's pivot sits at the
        // tail's lower end and the tip bends there, by -10° about X on top of the tail's own
        // rotation.
        scarf_tail.addOrReplaceChild(
                "scarf_tip",
                CubeListBuilder.create()
                        .texOffs(32, 32).addBox(-0.55f, 0.0f, -0.08f, 1.1f, 3.4f, 0.18f),
                PartPose.offsetAndRotation(0.0f, 5.0f, 0.0f, -10.0f * (float) Math.PI / 180.0f, 0.0f, 0.0f));
        // Hangs from (3.1, 10.6, -2.55), in front of the belt box whose front face is at z -2.14,
        // next to the sash knot pieces added later around x 3.2.
        body.addOrReplaceChild(
                "sash_tail",
                CubeListBuilder.create()
                        .texOffs(32, 32).addBox(-0.45f, 0.0f, 0.0f, 0.9f, 6.3f, 0.22f)
                        .texOffs(64, 96).addBox(-0.45f, 0.15f, -0.1f, 0.16f, 5.95f, 0.16f),
                PartPose.offsetAndRotation(3.1f, 10.6f, -2.55f, 0.0f, 0.0f, -4.0f * (float) Math.PI / 180.0f));
        // The pivot at x -5.5 lies outside the body's -4 edge, rolled 5° about Z. A negative
        // CubeDeformation on Y pulls both ends in while the texture layout keeps the declared
        // size. The first box is declared from y -2.4576666 with height 7.1, but the -0.80766666
        // deformation draws it from -1.65 to about 3.835. The cuff box likewise draws from about
        // 3.237 to 3.554.
        PartDefinition right_arm = root.addOrReplaceChild(
                "right_arm",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.95f, -2.4576666f, -2.05f, 3.9f, 7.1f, 4.1f,
                                new CubeDeformation(0.0f, -0.80766666f, 0.0f))
                        .texOffs(64, 64).addBox(-1.99f, 3.1703703f, -2.09f, 3.98f, 0.45f, 4.18f,
                                new CubeDeformation(0.0f, -0.06666665f, 0.0f))
                        .texOffs(0, 96).addBox(-2.06f, -1.82f, -2.16f, 4.12f, 0.45f, 4.32f)
                        .texOffs(32, 96).addBox(-2.05f, 3.2562964f, -2.15f, 4.1f, 0.25f, 4.3f,
                                new CubeDeformation(0.0f, -0.03703703f, 0.0f)),
                PartPose.offsetAndRotation(-5.5f, 2.0f, 0.0f, 0.0f, 0.0f, 5.0f * (float) Math.PI / 180.0f));
        // Offset 3.8 below the arm's pivot, so it follows the arm. Its first box draws from
        // -0.7027778 + 0.5972222 ≈ -0.106 to -0.7027778 + 3.9 - 0.5972222 = 2.6. In the arm's
        // frame that is 3.694 to 6.4, overlapping the arm box's lower end near 3.835, so no gap
        // opens at the elbow. The 2.25-tall block starts exactly at that 2.6. The last small box
        // at x -1.91 sits on the outer, negative-X side.
        PartDefinition right_forearm = right_arm.addOrReplaceChild(
                "right_forearm",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.8f, -0.7027778f, -1.9f, 3.6f, 3.9f, 3.8f,
                                new CubeDeformation(0.0f, -0.5972222f, 0.0f))
                        .texOffs(64, 32).addBox(-1.86f, 1.9416667f, -1.96f, 3.72f, 0.45f, 3.92f,
                                new CubeDeformation(0.0f, -0.069f, 0.0f))
                        .texOffs(96, 64).addBox(-1.84f, 2.3629334f, -1.94f, 3.68f, 0.3f, 3.88f,
                                new CubeDeformation(0.0f, -0.04293333f, 0.0f))
                        .texOffs(96, 32).addBox(-1.68f, 2.6f, -1.7f, 3.36f, 2.25f, 3.4f)
                        .texOffs(32, 32).addBox(-1.73f, 2.7f, -1.75f, 3.46f, 0.7f, 3.5f)
                        .texOffs(64, 64).addBox(-1.94f, 1.8521333f, -2.04f, 3.88f, 0.22f, 4.08f,
                                new CubeDeformation(0.0f, -0.03373334f, 0.0f))
                        .texOffs(64, 32).addBox(-1.92f, 2.2465334f, -2.02f, 3.84f, 0.18f, 4.04f,
                                new CubeDeformation(0.0f, -0.0276f, 0.0f))
                        .texOffs(96, 64).addBox(-1.91f, 2.68f, -0.45f, 0.42f, 0.75f, 0.9f),
                PartPose.offset(0.0f, 3.8f, 0.0f));
        // Pivots at x -1.9 and y 12, directly under the body. Its box spans 0 to 6.15, running
        // 0.15 past the shin's pivot at 6.0 so the two overlap at the knee.
        PartDefinition right_leg = root.addOrReplaceChild(
                "right_leg",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.82f, 0.0f, -1.86f, 3.64f, 6.15f, 3.72f),
                PartPose.offset(-1.9f, 12.0f, 0.0f));
        // The base spans 0 to 4.15 and the lower block 3.5 to 6.0. The sole ends at 5.62 + 0.38 =
        // 6.0, so the foot bottom lands at 12 + 6 + 6 = 24 in root space. The thin bands at 3.45
        // to 4.05 wrap the top of that lower block, and the last box at x -1.9 is on the outer
        // side.
        PartDefinition right_shin = right_leg.addOrReplaceChild(
                "right_shin",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.76f, 0.0f, -1.8f, 3.52f, 4.15f, 3.6f)
                        .texOffs(32, 64).addBox(-1.79f, 3.5f, -1.93f, 3.58f, 2.5f, 3.9f)
                        .texOffs(0, 64).addBox(-1.82f, 5.62f, -2.0f, 3.64f, 0.38f, 4.02f)
                        .texOffs(96, 64).addBox(-1.83f, 3.7f, -1.96f, 3.66f, 0.35f, 3.96f)
                        .texOffs(0, 96).addBox(-1.88f, 3.45f, -2.01f, 3.76f, 0.32f, 4.06f)
                        .texOffs(32, 64).addBox(-1.55f, 4.8f, -2.07f, 3.1f, 0.7f, 0.23f)
                        .texOffs(32, 32).addBox(-1.9f, 3.6f, -0.6f, 0.34f, 0.65f, 1.0f),
                PartPose.offset(0.0f, 6.0f, 0.0f));
        // Attached to body rather than to a leg, so it follows the torso but not leg swings. The
        // pivot at y 11 lies inside the belt box (y 9 to 11.5), tilted -2° about X. With boxes
        // from -1.8 to 1.8 around x -2.0 this panel covers x -3.8 to -0.2, and tabard_left mirrors
        // it to 0.2 to 3.8.
        body.addOrReplaceChild(
                "tabard_right",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.8f, 0.0f, -0.07f, 3.6f, 6.5f, 0.25f)
                        .texOffs(64, 64).addBox(-1.83f, 6.1f, -0.12f, 3.66f, 0.4f, 0.3f)
                        .texOffs(64, 64).addBox(-1.83f, 0.15f, -0.23f, 0.22f, 6.0f, 0.18f)
                        .texOffs(0, 96).addBox(0.65f, 0.3f, -0.23f, 0.3f, 5.7f, 0.2f),
                PartPose.offsetAndRotation(-2.0f, 11.0f, -2.1f, -2.0f * (float) Math.PI / 180.0f, 0.0f, 0.0f));
        // The back counterpart: its pivot is at z 2.02, just past the body's back face at z 2,
        // tilted +2° where the front panels use -2°, and it is 7.2 long against their 6.5.
        body.addOrReplaceChild(
                "coat_back_right",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.8f, 0.0f, -0.06f, 3.6f, 7.2f, 0.25f)
                        .texOffs(64, 64).addBox(-1.83f, 6.8f, -0.1f, 3.66f, 0.4f, 0.3f)
                        .texOffs(64, 64).addBox(-1.83f, 0.15f, 0.24f, 0.22f, 6.7f, 0.18f)
                        .texOffs(0, 96).addBox(0.65f, 0.3f, 0.24f, 0.3f, 6.4f, 0.2f),
                PartPose.offsetAndRotation(-2.0f, 11.0f, 2.02f, 2.0f * (float) Math.PI / 180.0f, 0.0f, 0.0f));
        // Same box list as right_arm, with only the pivot's X and the roll's sign flipped; edits
        // to one arm's boxes have to be copied to the other to keep the figure symmetric.
        PartDefinition left_arm = root.addOrReplaceChild(
                "left_arm",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.95f, -2.4576666f, -2.05f, 3.9f, 7.1f, 4.1f,
                                new CubeDeformation(0.0f, -0.80766666f, 0.0f))
                        .texOffs(64, 64).addBox(-1.99f, 3.1703703f, -2.09f, 3.98f, 0.45f, 4.18f,
                                new CubeDeformation(0.0f, -0.06666665f, 0.0f))
                        .texOffs(0, 96).addBox(-2.06f, -1.82f, -2.16f, 4.12f, 0.45f, 4.32f)
                        .texOffs(32, 96).addBox(-2.05f, 3.2562964f, -2.15f, 4.1f, 0.25f, 4.3f,
                                new CubeDeformation(0.0f, -0.03703703f, 0.0f)),
                PartPose.offsetAndRotation(5.5f, 2.0f, 0.0f, 0.0f, 0.0f, -5.0f * (float) Math.PI / 180.0f));
        // Differs from right_forearm only in its last box: x 1.49 plus width 0.42 ends at 1.91,
        // the mirror of right_forearm's -1.91 to -1.49.
        PartDefinition left_forearm = left_arm.addOrReplaceChild(
                "left_forearm",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.8f, -0.7027778f, -1.9f, 3.6f, 3.9f, 3.8f,
                                new CubeDeformation(0.0f, -0.5972222f, 0.0f))
                        .texOffs(64, 32).addBox(-1.86f, 1.9416667f, -1.96f, 3.72f, 0.45f, 3.92f,
                                new CubeDeformation(0.0f, -0.069f, 0.0f))
                        .texOffs(96, 64).addBox(-1.84f, 2.3629334f, -1.94f, 3.68f, 0.3f, 3.88f,
                                new CubeDeformation(0.0f, -0.04293333f, 0.0f))
                        .texOffs(96, 32).addBox(-1.68f, 2.6f, -1.7f, 3.36f, 2.25f, 3.4f)
                        .texOffs(32, 32).addBox(-1.73f, 2.7f, -1.75f, 3.46f, 0.7f, 3.5f)
                        .texOffs(64, 64).addBox(-1.94f, 1.8521333f, -2.04f, 3.88f, 0.22f, 4.08f,
                                new CubeDeformation(0.0f, -0.03373334f, 0.0f))
                        .texOffs(64, 32).addBox(-1.92f, 2.2465334f, -2.02f, 3.84f, 0.18f, 4.04f,
                                new CubeDeformation(0.0f, -0.0276f, 0.0f))
                        .texOffs(96, 64).addBox(1.49f, 2.68f, -0.45f, 0.42f, 0.75f, 0.9f),
                PartPose.offset(0.0f, 3.8f, 0.0f));
        // Mirror of right_leg at x 1.9, with an identical box.
        PartDefinition left_leg = root.addOrReplaceChild(
                "left_leg",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.82f, 0.0f, -1.86f, 3.64f, 6.15f, 3.72f),
                PartPose.offset(1.9f, 12.0f, 0.0f));
        // Only the last box differs from right_shin: 1.56 + 0.34 = 1.9 mirrors the right side's
        // -1.9 to -1.56.
        PartDefinition left_shin = left_leg.addOrReplaceChild(
                "left_shin",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.76f, 0.0f, -1.8f, 3.52f, 4.15f, 3.6f)
                        .texOffs(32, 64).addBox(-1.79f, 3.5f, -1.93f, 3.58f, 2.5f, 3.9f)
                        .texOffs(0, 64).addBox(-1.82f, 5.62f, -2.0f, 3.64f, 0.38f, 4.02f)
                        .texOffs(96, 64).addBox(-1.83f, 3.7f, -1.96f, 3.66f, 0.35f, 3.96f)
                        .texOffs(0, 96).addBox(-1.88f, 3.45f, -2.01f, 3.76f, 0.32f, 4.06f)
                        .texOffs(32, 64).addBox(-1.55f, 4.8f, -2.07f, 3.1f, 0.7f, 0.23f)
                        .texOffs(32, 32).addBox(1.56f, 3.6f, -0.6f, 0.34f, 0.65f, 1.0f),
                PartPose.offset(0.0f, 6.0f, 0.0f));
        body.addOrReplaceChild(
                "tabard_left",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.8f, 0.0f, -0.07f, 3.6f, 6.5f, 0.25f)
                        .texOffs(64, 64).addBox(-1.83f, 6.1f, -0.12f, 3.66f, 0.4f, 0.3f)
                        .texOffs(64, 64).addBox(-1.83f, 0.15f, -0.23f, 0.22f, 6.0f, 0.18f)
                        .texOffs(0, 96).addBox(0.65f, 0.3f, -0.23f, 0.3f, 5.7f, 0.2f),
                PartPose.offsetAndRotation(2.0f, 11.0f, -2.1f, -2.0f * (float) Math.PI / 180.0f, 0.0f, 0.0f));
        body.addOrReplaceChild(
                "coat_back_left",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.8f, 0.0f, -0.06f, 3.6f, 7.2f, 0.25f)
                        .texOffs(64, 64).addBox(-1.83f, 6.8f, -0.1f, 3.66f, 0.4f, 0.3f)
                        .texOffs(64, 64).addBox(-1.83f, 0.15f, 0.24f, 0.22f, 6.7f, 0.18f)
                        .texOffs(0, 96).addBox(0.65f, 0.3f, 0.24f, 0.3f, 6.4f, 0.2f),
                PartPose.offsetAndRotation(2.0f, 11.0f, 2.02f, 2.0f * (float) Math.PI / 180.0f, 0.0f, 0.0f));
        // Each cheek plate's pivot is 0.16 in front of the head's front face (z -4.16 against
        // -4.0). It is yawed 8° and rolled -4°, and the left plate uses the opposite signs.
        head.addOrReplaceChild("mask_cheek_right", CubeListBuilder.create().texOffs(96, 64).addBox(-1.87f, -1.35f, -0.12f, 3.74f, 2.7f, 0.26f), PartPose.offsetAndRotation(-2.0f, -1.6f, -4.16f, 0.0f, 8.0f * (float) Math.PI / 180.0f, -4.0f * (float) Math.PI / 180.0f));
        // The three pleats on each side step down by 0.79 (y -2.65, -1.86, -1.07) and back by
        // 0.025 in Z (-4.46, -4.435, -4.41), so each lower fold sits slightly deeper. The top fold
        // uses texOffs(64, 96) and the other two use (96, 64).
        head.addOrReplaceChild("mask_pleat_right0", CubeListBuilder.create().texOffs(64, 96).addBox(-1.65f, 0.0f, -0.1f, 3.3f, 0.19f, 0.23f), PartPose.offsetAndRotation(-1.72f, -2.65f, -4.46f, 0.0f, 6.0f * (float) Math.PI / 180.0f, -5.0f * (float) Math.PI / 180.0f));
        head.addOrReplaceChild("mask_pleat_right1", CubeListBuilder.create().texOffs(96, 64).addBox(-1.65f, 0.0f, -0.1f, 3.3f, 0.19f, 0.23f), PartPose.offsetAndRotation(-1.72f, -1.86f, -4.435f, 0.0f, 6.0f * (float) Math.PI / 180.0f, -5.0f * (float) Math.PI / 180.0f));
        head.addOrReplaceChild("mask_pleat_right2", CubeListBuilder.create().texOffs(96, 64).addBox(-1.65f, 0.0f, -0.1f, 3.3f, 0.19f, 0.23f), PartPose.offsetAndRotation(-1.72f, -1.07f, -4.41f, 0.0f, 6.0f * (float) Math.PI / 180.0f, -5.0f * (float) Math.PI / 180.0f));
        head.addOrReplaceChild("mask_cheek_left", CubeListBuilder.create().texOffs(96, 64).addBox(-1.87f, -1.35f, -0.12f, 3.74f, 2.7f, 0.26f), PartPose.offsetAndRotation(2.0f, -1.6f, -4.16f, 0.0f, -8.0f * (float) Math.PI / 180.0f, 4.0f * (float) Math.PI / 180.0f));
        head.addOrReplaceChild("mask_pleat_left0", CubeListBuilder.create().texOffs(64, 96).addBox(-1.65f, 0.0f, -0.1f, 3.3f, 0.19f, 0.23f), PartPose.offsetAndRotation(1.72f, -2.65f, -4.46f, 0.0f, -6.0f * (float) Math.PI / 180.0f, 5.0f * (float) Math.PI / 180.0f));
        head.addOrReplaceChild("mask_pleat_left1", CubeListBuilder.create().texOffs(96, 64).addBox(-1.65f, 0.0f, -0.1f, 3.3f, 0.19f, 0.23f), PartPose.offsetAndRotation(1.72f, -1.86f, -4.435f, 0.0f, -6.0f * (float) Math.PI / 180.0f, 5.0f * (float) Math.PI / 180.0f));
        head.addOrReplaceChild("mask_pleat_left2", CubeListBuilder.create().texOffs(96, 64).addBox(-1.65f, 0.0f, -0.1f, 3.3f, 0.19f, 0.23f), PartPose.offsetAndRotation(1.72f, -1.07f, -4.41f, 0.0f, -6.0f * (float) Math.PI / 180.0f, 5.0f * (float) Math.PI / 180.0f));
        // Centered at x 0 between the cheek plates, tilted -12° about X.
        head.addOrReplaceChild("mask_bridge", CubeListBuilder.create().texOffs(96, 64).addBox(-0.63f, -0.25f, -0.37f, 1.26f, 1.12f, 0.51f), PartPose.offsetAndRotation(0.0f, -3.0f, -4.24f, -12.0f * (float) Math.PI / 180.0f, 0.0f, 0.0f));
        // Its pivot (3.65, -5.9, 4.35) sits beside headband_tail's (3.3, -5.8, 4.2), so the knot
        // covers the strip's root. It is rolled -18° where the tail uses -12°.
        head.addOrReplaceChild("band_knot", CubeListBuilder.create().texOffs(32, 32).addBox(-0.65f, -0.4f, -0.16f, 1.3f, 0.8f, 0.55f), PartPose.offsetAndRotation(3.65f, -5.9f, 4.35f, 5.0f * (float) Math.PI / 180.0f, 0.0f, -18.0f * (float) Math.PI / 180.0f));
        // Pivots at y -0.7 rise just above the body's top at 0. Both collar pieces share the -8° X
        // tilt and mirror each other's ±18° yaw and ±12° roll.
        body.addOrReplaceChild("standing_collar_right", CubeListBuilder.create().texOffs(64, 64).addBox(-0.32f, 0.0f, -0.26f, 0.64f, 2.05f, 0.52f), PartPose.offsetAndRotation(-1.7f, -0.7f, -1.65f, -8.0f * (float) Math.PI / 180.0f, -18.0f * (float) Math.PI / 180.0f, -12.0f * (float) Math.PI / 180.0f));
        body.addOrReplaceChild("standing_collar_left", CubeListBuilder.create().texOffs(64, 64).addBox(-0.32f, 0.0f, -0.26f, 0.64f, 2.05f, 0.52f), PartPose.offsetAndRotation(1.7f, -0.7f, -1.65f, -8.0f * (float) Math.PI / 180.0f, 18.0f * (float) Math.PI / 180.0f, 12.0f * (float) Math.PI / 180.0f));
        // Spans x -2.02 to 2.02 at z -2.48, in front of the neck box whose front face is at z
        // -2.3, rolled 5°.
        body.addOrReplaceChild("scarf_overlap", CubeListBuilder.create().texOffs(64, 96).addBox(-2.02f, 0.0f, -0.13f, 4.04f, 0.5f, 0.3f), PartPose.offsetAndRotation(0.0f, -0.33f, -2.48f, 0.0f, 0.0f, 5.0f * (float) Math.PI / 180.0f));
        // The chest and waist folds sit at y 6.6 and 8.2, with pivots about 0.1 in front of the
        // body's front face.
        body.addOrReplaceChild("chest_fold", CubeListBuilder.create().texOffs(0, 96).addBox(-1.8f, 0.0f, -0.22f, 3.6f, 0.35f, 0.3f), PartPose.offsetAndRotation(0.5f, 6.6f, -2.12f, 0.0f, 0.0f, 17.0f * (float) Math.PI / 180.0f));
        body.addOrReplaceChild("waist_fold", CubeListBuilder.create().texOffs(0, 96).addBox(-2.6f, 0.0f, -0.19f, 5.2f, 0.27f, 0.27f), PartPose.offsetAndRotation(-0.6f, 8.2f, -2.11f, 0.0f, 0.0f, -8.0f * (float) Math.PI / 180.0f));
        // A mirrored pair at x ±2.5 with ±4° roll, pivoted at z 2.01 just behind the back face,
        // each 6.6 long.
        body.addOrReplaceChild("back_pleat_n1", CubeListBuilder.create().texOffs(0, 96).addBox(-0.13f, 0.0f, 0.0f, 0.26f, 6.6f, 0.26f), PartPose.offsetAndRotation(-2.5f, 2.0f, 2.01f, 0.0f, 0.0f, -4.0f * (float) Math.PI / 180.0f));
        body.addOrReplaceChild("back_pleat_1", CubeListBuilder.create().texOffs(0, 96).addBox(-0.13f, 0.0f, 0.0f, 0.26f, 6.6f, 0.26f), PartPose.offsetAndRotation(2.5f, 2.0f, 2.01f, 0.0f, 0.0f, 4.0f * (float) Math.PI / 180.0f));
        body.addOrReplaceChild("sash_diagonal", CubeListBuilder.create().texOffs(96, 64).addBox(-2.9f, 0.0f, -0.11f, 5.8f, 0.28f, 0.24f), PartPose.offsetAndRotation(-0.8f, 9.65f, -2.27f, 0.0f, 0.0f, -5.0f * (float) Math.PI / 180.0f));
        // Both loops share one pivot. The right box runs x -1.15 to 0.2 and the left -0.2 to 1.15,
        // so they overlap by 0.4 around the pivot, and their ∓8° yaw and ∓27° roll spread them
        // apart.
        body.addOrReplaceChild("sash_loop_right", CubeListBuilder.create().texOffs(64, 96).addBox(-1.15f, -0.34f, -0.25f, 1.35f, 0.68f, 0.48f), PartPose.offsetAndRotation(3.25f, 10.1f, -2.56f, 0.0f, -8.0f * (float) Math.PI / 180.0f, -27.0f * (float) Math.PI / 180.0f));
        body.addOrReplaceChild("sash_loop_left", CubeListBuilder.create().texOffs(64, 96).addBox(-0.2f, -0.34f, -0.25f, 1.35f, 0.68f, 0.48f), PartPose.offsetAndRotation(3.25f, 10.1f, -2.56f, 0.0f, 8.0f * (float) Math.PI / 180.0f, 27.0f * (float) Math.PI / 180.0f));
        // At z -2.97 this box spans about -3.17 to -2.77, mostly in front of the loops' -2.81 to
        // -2.33, so it covers the spot where they meet.
        body.addOrReplaceChild("sash_knot_cross", CubeListBuilder.create().texOffs(96, 64).addBox(-0.34f, -0.73f, -0.2f, 0.68f, 1.46f, 0.4f), PartPose.offsetAndRotation(3.22f, 10.16f, -2.97f, 0.0f, 0.0f, -18.0f * (float) Math.PI / 180.0f));
        body.addOrReplaceChild("short_sash_end", CubeListBuilder.create().texOffs(32, 32).addBox(-0.34f, 0.0f, -0.1f, 0.68f, 3.6f, 0.22f), PartPose.offsetAndRotation(2.85f, 10.75f, -2.72f, 3.0f * (float) Math.PI / 180.0f, 0.0f, 16.0f * (float) Math.PI / 180.0f));
        // The declared Y start of -0.04444445 equals the deformation, so the drawn plate starts at
        // exactly 0 and ends at 1.8 - 2 × 0.04444445 ≈ 1.711. From the pivot at y -1.5 it covers
        // about -1.5 to 0.211 in the arm's frame. The front and back plates sit at z ±2.11 with
        // ∓9° about X.
        right_arm.addOrReplaceChild("right_shoulder_front", CubeListBuilder.create().texOffs(0, 96).addBox(-2.08f, -0.04444445f, -0.12f, 4.16f, 1.8f, 0.24f, new CubeDeformation(0.0f, -0.04444445f, 0.0f)), PartPose.offsetAndRotation(0.0f, -1.5f, -2.11f, -9.0f * (float) Math.PI / 180.0f, 0.0f, -5.0f * (float) Math.PI / 180.0f));
        right_arm.addOrReplaceChild("right_shoulder_back", CubeListBuilder.create().texOffs(0, 96).addBox(-2.08f, -0.04444445f, -0.12f, 4.16f, 1.8f, 0.24f, new CubeDeformation(0.0f, -0.04444445f, 0.0f)), PartPose.offsetAndRotation(0.0f, -1.5f, 2.11f, 9.0f * (float) Math.PI / 180.0f, 0.0f, -5.0f * (float) Math.PI / 180.0f));
        // The same start-equals-deformation rule draws each fold from 0 to 0.29 - 2 × 0.04296296 ≈
        // 0.204. The two folds alternate -9° and +7° roll, and the left arm flips both signs.
        right_arm.addOrReplaceChild("right_sleeve_fold_0", CubeListBuilder.create().texOffs(0, 96).addBox(-1.65f, -0.04296296f, -0.12f, 3.3f, 0.29f, 0.26f, new CubeDeformation(0.0f, -0.04296296f, 0.0f)), PartPose.offsetAndRotation(-0.12f, 0.91481483f, -2.13f, 0.0f, 0.0f, -9.0f * (float) Math.PI / 180.0f));
        right_arm.addOrReplaceChild("right_sleeve_fold_1", CubeListBuilder.create().texOffs(0, 96).addBox(-1.65f, -0.04296296f, -0.12f, 3.3f, 0.29f, 0.26f, new CubeDeformation(0.0f, -0.04296296f, 0.0f)), PartPose.offsetAndRotation(-0.12f, 2.0759258f, -2.13f, 0.0f, 0.0f, 7.0f * (float) Math.PI / 180.0f));
        // Drawn from 0 to 0.26 - 2 × 0.03986667 ≈ 0.180, 0.52 below the forearm's pivot. The wrist
        // binding that follows has no deformation and keeps its full 0.28.
        right_forearm.addOrReplaceChild("right_elbow_fold", CubeListBuilder.create().texOffs(0, 96).addBox(-1.5f, -0.03986667f, -0.12f, 3.0f, 0.26f, 0.24f, new CubeDeformation(0.0f, -0.03986667f, 0.0f)), PartPose.offsetAndRotation(0.0f, 0.52f, -1.96f, 0.0f, 0.0f, 10.0f * (float) Math.PI / 180.0f));
        right_forearm.addOrReplaceChild("right_wrist_binding", CubeListBuilder.create().texOffs(64, 96).addBox(-1.65f, 0.0f, -0.1f, 3.3f, 0.28f, 0.2f), PartPose.offsetAndRotation(0.0f, 2.85f, -1.82f, 0.0f, 0.0f, -8.0f * (float) Math.PI / 180.0f));
        // Two wraps at y 0.75 and 2.05 sit 0.06 in front of the shin's front face at -1.8, both
        // rolled -9°; the left shin's wraps use +9°.
        right_shin.addOrReplaceChild("right_shin_wrap_0", CubeListBuilder.create().texOffs(64, 64).addBox(-1.56f, 0.0f, -0.1f, 3.12f, 0.4f, 0.21f), PartPose.offsetAndRotation(0.0f, 0.75f, -1.86f, 0.0f, 0.0f, -9.0f * (float) Math.PI / 180.0f));
        right_shin.addOrReplaceChild("right_shin_wrap_1", CubeListBuilder.create().texOffs(64, 64).addBox(-1.56f, 0.0f, -0.1f, 3.12f, 0.4f, 0.21f), PartPose.offsetAndRotation(0.0f, 2.05f, -1.86f, 0.0f, 0.0f, -9.0f * (float) Math.PI / 180.0f));
        // Mirror of the right shoulder plates: the same boxes and X tilts, with the 5° roll sign
        // flipped.
        left_arm.addOrReplaceChild("left_shoulder_front", CubeListBuilder.create().texOffs(0, 96).addBox(-2.08f, -0.04444445f, -0.12f, 4.16f, 1.8f, 0.24f, new CubeDeformation(0.0f, -0.04444445f, 0.0f)), PartPose.offsetAndRotation(0.0f, -1.5f, -2.11f, -9.0f * (float) Math.PI / 180.0f, 0.0f, 5.0f * (float) Math.PI / 180.0f));
        left_arm.addOrReplaceChild("left_shoulder_back", CubeListBuilder.create().texOffs(0, 96).addBox(-2.08f, -0.04444445f, -0.12f, 4.16f, 1.8f, 0.24f, new CubeDeformation(0.0f, -0.04444445f, 0.0f)), PartPose.offsetAndRotation(0.0f, -1.5f, 2.11f, 9.0f * (float) Math.PI / 180.0f, 0.0f, 5.0f * (float) Math.PI / 180.0f));
        left_arm.addOrReplaceChild("left_sleeve_fold_0", CubeListBuilder.create().texOffs(0, 96).addBox(-1.65f, -0.04296296f, -0.12f, 3.3f, 0.29f, 0.26f, new CubeDeformation(0.0f, -0.04296296f, 0.0f)), PartPose.offsetAndRotation(0.12f, 0.91481483f, -2.13f, 0.0f, 0.0f, 9.0f * (float) Math.PI / 180.0f));
        left_arm.addOrReplaceChild("left_sleeve_fold_1", CubeListBuilder.create().texOffs(0, 96).addBox(-1.65f, -0.04296296f, -0.12f, 3.3f, 0.29f, 0.26f, new CubeDeformation(0.0f, -0.04296296f, 0.0f)), PartPose.offsetAndRotation(0.12f, 2.0759258f, -2.13f, 0.0f, 0.0f, -7.0f * (float) Math.PI / 180.0f));
        left_forearm.addOrReplaceChild("left_elbow_fold", CubeListBuilder.create().texOffs(0, 96).addBox(-1.5f, -0.03986667f, -0.12f, 3.0f, 0.26f, 0.24f, new CubeDeformation(0.0f, -0.03986667f, 0.0f)), PartPose.offsetAndRotation(0.0f, 0.52f, -1.96f, 0.0f, 0.0f, -10.0f * (float) Math.PI / 180.0f));
        left_forearm.addOrReplaceChild("left_wrist_binding", CubeListBuilder.create().texOffs(64, 96).addBox(-1.65f, 0.0f, -0.1f, 3.3f, 0.28f, 0.2f), PartPose.offsetAndRotation(0.0f, 2.85f, -1.82f, 0.0f, 0.0f, 8.0f * (float) Math.PI / 180.0f));
        left_shin.addOrReplaceChild("left_shin_wrap_0", CubeListBuilder.create().texOffs(64, 64).addBox(-1.56f, 0.0f, -0.1f, 3.12f, 0.4f, 0.21f), PartPose.offsetAndRotation(0.0f, 0.75f, -1.86f, 0.0f, 0.0f, 9.0f * (float) Math.PI / 180.0f));
        left_shin.addOrReplaceChild("left_shin_wrap_1", CubeListBuilder.create().texOffs(64, 64).addBox(-1.56f, 0.0f, -0.1f, 3.12f, 0.4f, 0.21f), PartPose.offsetAndRotation(0.0f, 2.05f, -1.86f, 0.0f, 0.0f, 9.0f * (float) Math.PI / 180.0f));
        // An empty part with no cubes and a zero pose, so code that fetches a child named hat by
        // name finds one while nothing extra is drawn.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // The 128 by 128 size turns every texOffs pixel position into texture coordinates. If the
        // texture image changes size, these numbers must change with it, or every part samples the
        // wrong area.
        return LayerDefinition.create(mesh, 128, 128);
    }
}
