/*
 * Builds the static geometry and texture layout for a humanoid-shaped entity model and returns it
 * as a LayerDefinition. The one method first adds seven top-level parts to the mesh root, each at
 * a fixed pivot offset. It then fetches head, body, both arms and both legs back by name and hangs
 * smaller detail parts on them, most with their own rotation. Finally it wraps the mesh with a 256
 * by 256 texture size. No state is kept between calls; each call builds a fresh mesh. A part must
 * be added before getChild can return it, so the top-level parts come first.
 */
package com.peldevex.bloodsect.ninja.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Final and package-private, so only code in this client package can call the factory, and the
 * class cannot be subclassed.
 */
final class BloodNinjaGeometry {
    /**
     * Every box below uses CubeDeformation.NONE and a texture scale of 0.5 on both axes. Each
     * box's UV footprint is therefore half the size its dimensions would normally claim. For
     * example, the body's first 6.6 by 7 by 3.8 box spans 2 × (3.8 + 6.6) × 0.5 = 10.4 texels
     * across and (3.8 + 7) × 0.5 = 5.4 down, measured from its texOffs origin. Those texel values
     * are read against the 256 by 256 size passed at the end.
     */
    static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The head pivots at the model origin, and model y grows downward. Its boxes therefore
        // reach upward into negative y: the core box runs from y −6.58 to 0. The side, back and
        // top shell boxes sit just outside the core, so their faces never share a plane with it.
        // Paired boxes mirror around x = 0; for example, the strip at −2.225 ends at −2.225 +
        // 1.335 = −0.89, the mirror of the strip starting at 0.89. The five thin front strips
        // repeat at a spacing of 0.712.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(96, 32)
                .addBox(-3.115F, -6.58F, -2.73F, 6.23F, 6.58F, 5.46F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(32, 0)
                .addBox(-3.471F, -7.52F, -3.276F, 6.942F, 1.41F, 6.643F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(32, 0)
                .addBox(-3.471F, -6.11F, 2.5025F, 6.942F, 6.11F, 1.001F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(32, 0)
                .addBox(-3.56F, -6.11F, -3.185F, 1.068F, 6.11F, 5.915F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(32, 0)
                .addBox(2.492F, -6.11F, -3.185F, 1.068F, 6.11F, 5.915F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 96)
                .addBox(-3.204F, -6.627F, -3.367F, 6.408F, 0.658F, 0.273F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 32)
                .addBox(-2.492F, -4.747F, -2.9575F, 4.984F, 1.034F, 0.273F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(32, 64)
                .addBox(-2.225F, -4.465F, -3.2578F, 1.335F, 0.3008F, 0.2275F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 32)
                .addBox(-1.691F, -4.512F, -3.5217F, 0.3115F, 0.47F, 0.1365F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(32, 64)
                .addBox(0.89F, -4.465F, -3.2578F, 1.335F, 0.3008F, 0.2275F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 32)
                .addBox(1.424F, -4.512F, -3.5217F, 0.3115F, 0.47F, 0.1365F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 32)
                .addBox(-2.403F, -3.666F, -3.458F, 4.806F, 2.632F, 0.91F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 32)
                .addBox(-1.5397F, -2.444F, -3.7674F, 0.2314F, 0.705F, 0.1365F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 32)
                .addBox(-0.8277F, -2.444F, -3.7674F, 0.2314F, 0.705F, 0.1365F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 32)
                .addBox(-0.1157F, -2.444F, -3.7674F, 0.2314F, 0.705F, 0.1365F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 32)
                .addBox(0.5963F, -2.444F, -3.7674F, 0.2314F, 0.705F, 0.1365F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 32)
                .addBox(1.3083F, -2.444F, -3.7674F, 0.2314F, 0.705F, 0.1365F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // Adds a hat part with no cubes and a zero pose, so a lookup by that name finds a part
        // that draws nothing.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // Body boxes are layered forward in small steps: the core's front is at z −1.9, the plate
        // at −2.25, the bands at −2.65 and the thin strips at −2.75. Each new layer shows in front
        // of the last instead of sharing a face plane with it. The bands start at y 1, 3 and 5,
        // and each thin strip follows 1.45 below a band start. The 0.28 studs are mirrored the
        // same way: −2.84 + 0.28 = −2.56.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-3.3F, 0.0F, -1.9F, 6.6F, 7.0F, 3.8F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 32)
                .addBox(-3.3F, 0.5F, -2.25F, 6.6F, 6.8F, 0.5F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 0)
                .addBox(-3.2F, 1.0F, -2.65F, 6.4F, 1.65F, 0.6F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 0)
                .addBox(-3.25F, 2.45F, -2.75F, 6.5F, 0.22F, 0.4F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 0)
                .addBox(-3.2F, 3.0F, -2.65F, 6.4F, 1.65F, 0.6F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 0)
                .addBox(-3.25F, 4.45F, -2.75F, 6.5F, 0.22F, 0.4F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 0)
                .addBox(-3.2F, 5.0F, -2.65F, 6.4F, 1.65F, 0.6F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 0)
                .addBox(-3.25F, 6.45F, -2.75F, 6.5F, 0.22F, 0.4F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 32)
                .addBox(-3.75F, 8.2F, -2.5F, 7.5F, 2.4F, 5.0F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(32, 32)
                .addBox(-3.8F, 8.2F, -2.55F, 7.6F, 0.4F, 5.1F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 96)
                .addBox(-3.8F, 10.2F, -2.55F, 7.6F, 0.4F, 5.1F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(32, 32)
                .addBox(1.7F, 8.5F, -3.1F, 1.4F, 1.5F, 1.0F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 96)
                .addBox(-4.1F, -0.7F, -2.85F, 8.2F, 2.0F, 5.7F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 32)
                .addBox(-4.2F, 0.25F, -2.95F, 8.4F, 0.8F, 5.9F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 0)
                .addBox(-2.95F, 6.0F, -1.7F, 5.9F, 6.0F, 3.4F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 96)
                .addBox(-2.84F, 1.1F, -2.91F, 0.28F, 0.28F, 0.16F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 96)
                .addBox(2.56F, 1.1F, -2.91F, 0.28F, 0.28F, 0.16F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 96)
                .addBox(-2.84F, 3.1F, -2.91F, 0.28F, 0.28F, 0.16F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 96)
                .addBox(2.56F, 3.1F, -2.91F, 0.28F, 0.28F, 0.16F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 96)
                .addBox(-2.84F, 5.1F, -2.91F, 0.28F, 0.28F, 0.16F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 96)
                .addBox(2.56F, 5.1F, -2.91F, 0.28F, 0.28F, 0.16F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // Pivoting at (−5, 2, 0) puts the shoulder joint two units below the body top and five to
        // the right. The boxes start at y −2 so part of the sleeve rises above the pivot. This arm
        // has one more box than the left arm: the 3.8-wide band at y −1.5. The left arm gets its
        // shoulder pieces as rotated children further down instead.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-2.3F, -2.0F, -1.6F, 3.2F, 6.2F, 3.2F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 96)
                .addBox(-2.65F, -1.5F, -1.9F, 3.8F, 1.6F, 3.8F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 32)
                .addBox(-2.441F, 7.4F, -1.729F, 3.382F, 2.8F, 3.458F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 0)
                .addBox(-2.441F, 4.5F, -1.82F, 3.382F, 3.0F, 3.64F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 32)
                .addBox(-1.3F, 4.55F, -2.45F, 1.1F, 2.7F, 0.45F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 64)
                .addBox(-2.7F, 3.2F, -2.08F, 3.9F, 0.4F, 4.16F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 64)
                .addBox(-2.7F, 4.0F, -2.08F, 3.9F, 0.4F, 4.16F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 64)
                .addBox(-2.7F, 6.6F, -2.08F, 3.9F, 0.4F, 4.16F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 0)
                .addBox(-2.2F, 4.0F, -1.5F, 3.0F, 6.0F, 3.0F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 0)
                .addBox(-1.85F, 9.6F, -1.84F, 0.08F, 0.45F, 0.1F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 0)
                .addBox(-1.05F, 9.6F, -1.84F, 0.08F, 0.45F, 0.1F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 0)
                .addBox(-0.25F, 9.6F, -1.84F, 0.08F, 0.45F, 0.1F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offset(-5.0F, 2.0F, 0.0F));

        // Each left-arm box mirrors its right-arm counterpart across x = 0 through the formula −(x
        // + width). For example, the right sleeve box at −2.3 with width 3.2 maps to −(−2.3 + 3.2)
        // = −0.9 here. The pivot (5, 2, 0) mirrors the right arm's, so the two arms stay symmetric
        // when posed.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-0.9F, -2.0F, -1.6F, 3.2F, 6.2F, 3.2F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 32)
                .addBox(-0.941F, 7.4F, -1.729F, 3.382F, 2.8F, 3.458F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 0)
                .addBox(-0.941F, 4.5F, -1.82F, 3.382F, 3.0F, 3.64F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 32)
                .addBox(0.2F, 4.55F, -2.45F, 1.1F, 2.7F, 0.45F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 64)
                .addBox(-1.2F, 3.2F, -2.08F, 3.9F, 0.4F, 4.16F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 64)
                .addBox(-1.2F, 4.0F, -2.08F, 3.9F, 0.4F, 4.16F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 64)
                .addBox(-1.2F, 6.6F, -2.08F, 3.9F, 0.4F, 4.16F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 0)
                .addBox(-0.8F, 4.0F, -1.5F, 3.0F, 6.0F, 3.0F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 0)
                .addBox(-0.65F, 9.6F, -1.84F, 0.08F, 0.45F, 0.1F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 0)
                .addBox(0.15F, 9.6F, -1.84F, 0.08F, 0.45F, 0.1F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 0)
                .addBox(0.95F, 9.6F, -1.84F, 0.08F, 0.45F, 0.1F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offset(5.0F, 2.0F, 0.0F));

        // The leg hangs 12 units from its pivot at body height 12, so its lowest box bottom (11.4
        // + 0.6) ends exactly 12 below the joint. The front panels step forward in depth the same
        // way as on the body, to keep faces off the main leg's plane.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(32, 0)
                .addBox(-1.575F, 0.0F, -1.656F, 3.15F, 12.0F, 3.312F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 32)
                .addBox(-1.71F, 8.0F, -2.132F, 3.42F, 4.0F, 3.864F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 0)
                .addBox(-1.755F, 11.4F, -2.178F, 3.51F, 0.6F, 3.956F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 0)
                .addBox(-1.5F, 5.0F, -2.25F, 3.0F, 4.5F, 0.5F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 32)
                .addBox(-0.45F, 5.2F, -2.8F, 0.9F, 3.8F, 0.55F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 96)
                .addBox(-1.88F, 5.5F, -2.35F, 3.76F, 0.55F, 4.2F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 96)
                .addBox(-1.88F, 7.5F, -2.35F, 3.76F, 0.55F, 4.2F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 64)
                .addBox(-1.4F, 10.8F, -2.25F, 2.8F, 0.17F, 0.12F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offset(-1.9F, 12.0F, 0.0F));

        // The box list matches the right leg box for box; only the pivot x (+1.9 instead of −1.9)
        // moves it to the other side. Any edit to one leg's boxes needs the same edit here to keep
        // the two legs identical.
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(32, 0)
                .addBox(-1.575F, 0.0F, -1.656F, 3.15F, 12.0F, 3.312F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 32)
                .addBox(-1.71F, 8.0F, -2.132F, 3.42F, 4.0F, 3.864F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 0)
                .addBox(-1.755F, 11.4F, -2.178F, 3.51F, 0.6F, 3.956F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(64, 0)
                .addBox(-1.5F, 5.0F, -2.25F, 3.0F, 4.5F, 0.5F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 32)
                .addBox(-0.45F, 5.2F, -2.8F, 0.9F, 3.8F, 0.55F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 96)
                .addBox(-1.88F, 5.5F, -2.35F, 3.76F, 0.55F, 4.2F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 96)
                .addBox(-1.88F, 7.5F, -2.35F, 3.76F, 0.55F, 4.2F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 64)
                .addBox(-1.4F, 10.8F, -2.25F, 2.8F, 0.17F, 0.12F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offset(1.9F, 12.0F, 0.0F));

        // getChild returns the head part added above; the detail parts attached to it below are
        // positioned relative to the head pivot and move with the head.
        PartDefinition head = root.getChild("head");

        // This box spans x from −3.204 to 0.089, so it hangs almost entirely to one side of its
        // pivot. The −0.157 rad (−9°) z rotation then tilts it about the inner end.
        head.addOrReplaceChild("brow_right", CubeListBuilder.create()
                .texOffs(32, 0)
                .addBox(-3.204F, -0.517F, -0.4095F, 3.293F, 1.034F, 0.819F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, -5.452F, -3.276F, 0.0F, 0.0F, -0.1570796F));

        // This box mirrors brow_right: it spans x from −0.089 to 3.204. It shares brow_right's
        // pivot but turns +9°, so the two tilt symmetrically about the centre line.
        head.addOrReplaceChild("brow_left", CubeListBuilder.create()
                .texOffs(32, 0)
                .addBox(-0.089F, -0.517F, -0.4095F, 3.293F, 1.034F, 0.819F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, -5.452F, -3.276F, 0.0F, 0.0F, 0.1570796F));

        // The box is centred on its pivot and turned π/4 (45°) about z, so the square face shows
        // as a diamond. The pivot z of −3.549 puts it in front of the head's front boxes.
        head.addOrReplaceChild("forehead_seal", CubeListBuilder.create()
                .texOffs(0, 32)
                .addBox(-0.445F, -0.47F, -0.1365F, 0.89F, 0.94F, 0.273F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, -6.204F, -3.549F, 0.0F, 0.0F, 0.7853982F));

        // The pitch of 0.209 rad (12°) about x tips this centred box forward of the head's lower
        // front, with its pivot 0.94 above the neck.
        head.addOrReplaceChild("mask_jaw", CubeListBuilder.create()
                .texOffs(96, 96)
                .addBox(-1.4596F, -0.564F, -0.364F, 2.9192F, 1.128F, 0.728F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, -0.94F, -3.367F, 0.2094395F, 0.0F, 0.0F));

        // This box mirrors its left counterpart around the shared pivot at y −2.209. It turns +14°
        // about z while the left one turns −14°, so the pair meets at the centre line.
        head.addOrReplaceChild("mask_ridge_right", CubeListBuilder.create()
                .texOffs(32, 32)
                .addBox(-2.225F, -0.235F, -0.2002F, 2.314F, 0.47F, 0.4004F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, -2.209F, -3.6582F, 0.0F, 0.0F, 0.2443461F));

        // Box extents and rotation are the mirror of mask_ridge_right: x from −0.089 to 2.225 and
        // −0.244 rad.
        head.addOrReplaceChild("mask_ridge_left", CubeListBuilder.create()
                .texOffs(32, 32)
                .addBox(-0.089F, -0.235F, -0.2002F, 2.314F, 0.47F, 0.4004F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, -2.209F, -3.6582F, 0.0F, 0.0F, -0.2443461F));

        // The box is centred on its pivot and pitched 15° about x, so it leans out from the face
        // along the centre line.
        head.addOrReplaceChild("mask_nose", CubeListBuilder.create()
                .texOffs(64, 32)
                .addBox(-0.4005F, -0.564F, -0.455F, 0.801F, 1.128F, 0.910F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, -3.525F, -3.5035F, 0.2617994F, 0.0F, 0.0F));

        // Fetched once and reused for every body detail below, including the scarf parts.
        PartDefinition body = root.getChild("body");

        // The pivot sits on the upper left of the chest front. A −0.593 rad (−34°) z rotation
        // turns the 9.5-tall strip diagonally across the torso.
        body.addOrReplaceChild("cross_sash", CubeListBuilder.create()
                .texOffs(0, 32)
                .addBox(-0.65F, -0.8F, -0.2F, 1.3F, 9.5F, 0.4F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(-2.5F, 0.25F, -3.08F, 0.0F, 0.0F, -0.5934119F));

        // A square box turned 45° about z, like forehead_seal. Its pivot z of −3.25 places it
        // ahead of the body's front layers.
        body.addOrReplaceChild("sect_seal", CubeListBuilder.create()
                .texOffs(64, 96)
                .addBox(-0.65F, -0.65F, -0.25F, 1.3F, 1.3F, 0.5F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(1.7F, 3.7F, -3.25F, 0.0F, 0.0F, 0.7853982F));

        // The strap hangs 4 units down from its pivot at waist level. It is rotated −10° about x,
        // which lifts it out from the body, and −15° about z, which sways it sideways.
        body.addOrReplaceChild("belt_tie", CubeListBuilder.create()
                .texOffs(0, 32)
                .addBox(-0.7F, 0.0F, -0.25F, 1.4F, 4.0F, 0.5F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(2.6F, 10.0F, -2.8F, -0.1745329F, 0.0F, -0.2617994F));

        // The panel hangs from a pivot at y 10.5, inside the body's waist box. It pitches −8°
        // about x and swings −7° about z. The trim boxes that follow each sit slightly further
        // forward in z than the panel's −0.35 face.
        body.addOrReplaceChild("tabard_left", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-1.5F, 0.0F, -0.35F, 3.0F, 6.0F, 0.7F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 96)
                .addBox(-1.5F, 5.3F, -0.39F, 3.0F, 0.55F, 0.8F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 32)
                .addBox(-1.5F, 0.2F, -0.4F, 0.35F, 5.5F, 0.8F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 32)
                .addBox(-0.12F, 0.5F, -0.47F, 0.24F, 4.6F, 0.16F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 64)
                .addBox(1.1F, 0.3F, -0.48F, 0.12F, 5.0F, 0.15F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(2.0F, 10.5F, -2.1F, -0.1396263F, 0.0F, -0.122173F));

        // Box list identical to tabard_left; only the first box's texOffs, the pivot x (−2.0) and
        // the sign of the z rotation differ, mirroring the panel.
        body.addOrReplaceChild("tabard_right", CubeListBuilder.create()
                .texOffs(32, 0)
                .addBox(-1.5F, 0.0F, -0.35F, 3.0F, 6.0F, 0.7F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 96)
                .addBox(-1.5F, 5.3F, -0.39F, 3.0F, 0.55F, 0.8F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 32)
                .addBox(-1.5F, 0.2F, -0.4F, 0.35F, 5.5F, 0.8F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(96, 32)
                .addBox(-0.12F, 0.5F, -0.47F, 0.24F, 4.6F, 0.16F, CubeDeformation.NONE, 0.5F, 0.5F)
                .texOffs(0, 64)
                .addBox(1.1F, 0.3F, -0.48F, 0.12F, 5.0F, 0.15F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(-2.0F, 10.5F, -2.1F, -0.1396263F, 0.0F, 0.122173F));
        // The pauldron pieces below attach to the left arm only, so they follow its swing. All
        // three pivot at the arm's own joint.
        PartDefinition leftArm = root.getChild("left_arm");

        // Pose offset is zero, so the box is placed purely by its own coordinates and then rolled
        // −12° about z around the shoulder joint.
        leftArm.addOrReplaceChild("pauldron", CubeListBuilder.create()
                .texOffs(64, 0)
                .addBox(-1.800F, -2.5F, -2.139F, 4.611F, 1.476F, 4.278F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.2094395F));

        // Rolled −14°, slightly more than the pauldron above it, so the skirt flares out past the
        // pauldron's edge.
        leftArm.addOrReplaceChild("pauldron_skirt", CubeListBuilder.create()
                .texOffs(96, 32)
                .addBox(-0.1F, -0.7F, -2.1855F, 3.306F, 1.722F, 4.371F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.2443461F));

        // Same −12° roll as the pauldron, but about 0.17 wider, deeper and higher. The rim
        // therefore stays just outside the pauldron instead of sharing its faces.
        leftArm.addOrReplaceChild("pauldron_rim", CubeListBuilder.create()
                .texOffs(96, 0)
                .addBox(-1.950F, -2.75F, -2.232F, 4.785F, 0.369F, 4.464F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.2094395F));

        // Keeps the returned part so scarf_tip can be attached to it. The box starts at y 0 and
        // extends downward, so the 18° x and −18° z rotations swing the whole strip about its top
        // edge at the back of the body (z 3.0).
        PartDefinition scarfTail = body.addOrReplaceChild("scarf_tail", CubeListBuilder.create()
                .texOffs(0, 32)
                .addBox(-1.6F, 0.0F, 0.0F, 3.2F, 8.0F, 0.55F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(2.8F, 0.1F, 3.0F, 0.3141593F, 0.0F, -0.3141593F));

        // The pivot at y 7.8 lies 0.2 inside the 8-unit tail, so the two strips overlap and show
        // no gap when the tip bends. Its −15° and 8° rotations add to the tail's own, so the tip
        // bends relative to the already-tilted tail.
        scarfTail.addOrReplaceChild("scarf_tip", CubeListBuilder.create()
                .texOffs(96, 96)
                .addBox(-1.4F, 0.0F, 0.0F, 2.8F, 4.0F, 0.5F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 7.8F, 0.0F, -0.2617994F, 0.0F, 0.1396263F));

        // A shorter second strip hangs from nearly the same back corner as scarf_tail. It is
        // tilted harder, 30° about x and −35° about z, so the two strips fan apart.
        body.addOrReplaceChild("scarf_short", CubeListBuilder.create()
                .texOffs(32, 32)
                .addBox(-1.15F, 0.0F, 0.0F, 2.3F, 7.0F, 0.55F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(3.0F, 0.4F, 3.4F, 0.5235988F, 0.0F, -0.6108652F));

        // A thin vertical strip centred on its pivot at the head's right side front edge (x 3.36).
        // It is yawed 20° so it follows the head's side, and rolled −5°.
        head.addOrReplaceChild("hood_seam_left", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-0.13F, -2.5F, -0.17F, 0.26F, 5.0F, 0.34F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(3.36F, -3.8F, -3.1F, 0.0F, 0.3490659F, -0.0872665F));

        // The pivot is just inside the head's side at x 2.85 and in front of the face at z −3.35.
        // The 12° roll angles the fold along the cheek.
        head.addOrReplaceChild("cheek_fold_left", CubeListBuilder.create()
                .texOffs(32, 0)
                .addBox(-0.25F, -1.5F, -0.22F, 0.5F, 3.0F, 0.44F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(2.85F, -1.9F, -3.35F, 0.0F, 0.0F, 0.2094395F));

        // Mirror of hood_seam_left: negated pivot x and negated y and z rotations, with the same
        // box.
        head.addOrReplaceChild("hood_seam_right", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-0.13F, -2.5F, -0.17F, 0.26F, 5.0F, 0.34F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(-3.36F, -3.8F, -3.1F, 0.0F, -0.3490659F, 0.0872665F));

        // Mirror of cheek_fold_left, using pivot x −2.85 and a −12° roll.
        head.addOrReplaceChild("cheek_fold_right", CubeListBuilder.create()
                .texOffs(32, 0)
                .addBox(-0.25F, -1.5F, -0.22F, 0.5F, 3.0F, 0.44F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(-2.85F, -1.9F, -3.35F, 0.0F, 0.0F, -0.2094395F));

        // The pivot at y 4.1 lies near the sleeve's upper band (y 4.0 to 4.4), just in front of
        // the arm's −1.6 front face. The 8° roll slants the crease across it.
        leftArm.addOrReplaceChild("left_elbow_fold", CubeListBuilder.create()
                .texOffs(32, 0)
                .addBox(-1.5F, -0.2F, -0.15F, 3.0F, 0.4F, 0.3F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.7F, 4.1F, -1.7F, 0.0F, 0.0F, 0.1396263F));

        // The crease sits higher than the elbow fold, at y 2.6, and is rolled the other way
        // (−12°), so the two creases cross the sleeve at different angles.
        leftArm.addOrReplaceChild("left_sleeve_fold", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-1.5F, -0.15F, -0.15F, 3.0F, 0.3F, 0.3F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.7F, 2.6F, -1.8F, 0.0F, 0.0F, -0.2094395F));

        // Only the knee crease attaches here. Because it is a child, it swings with the leg rather
        // than staying with the body.
        PartDefinition leftLeg = root.getChild("left_leg");

        // The pivot at y 4.3 and z −1.85 places the crease just in front of the leg's −1.656 front
        // face. The roll is 7°.
        leftLeg.addOrReplaceChild("left_knee_fold", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-1.4F, -0.18F, -0.18F, 2.8F, 0.36F, 0.36F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 4.3F, -1.85F, 0.0F, 0.0F, 0.122173F));

        // A thin strip hanging 6 units from its pivot near the chest's right edge. The 9° roll
        // leans it along the torso.
        body.addOrReplaceChild("left_tunic_fold", CubeListBuilder.create()
                .texOffs(32, 0)
                .addBox(-0.18F, 0.0F, -0.16F, 0.36F, 6.0F, 0.32F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(2.9F, 1.4F, -2.16F, 0.0F, 0.0F, 0.1570796F));

        // The right-arm details mirror the left-arm folds and attach only after this lookup.
        PartDefinition rightArm = root.getChild("right_arm");

        // Mirror of left_elbow_fold: pivot x −0.7 and a −8° roll, with the same box.
        rightArm.addOrReplaceChild("right_elbow_fold", CubeListBuilder.create()
                .texOffs(32, 0)
                .addBox(-1.5F, -0.2F, -0.15F, 3.0F, 0.4F, 0.3F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(-0.7F, 4.1F, -1.7F, 0.0F, 0.0F, -0.1396263F));

        // Mirror of left_sleeve_fold: pivot x −0.7 and a +12° roll.
        rightArm.addOrReplaceChild("right_sleeve_fold", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-1.5F, -0.15F, -0.15F, 3.0F, 0.3F, 0.3F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(-0.7F, 2.6F, -1.8F, 0.0F, 0.0F, 0.2094395F));

        // Fetched so the right knee crease can follow this leg's pose.
        PartDefinition rightLeg = root.getChild("right_leg");

        // Same box and pivot as left_knee_fold, but with the opposite −7° roll so the creases
        // mirror.
        rightLeg.addOrReplaceChild("right_knee_fold", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-1.4F, -0.18F, -0.18F, 2.8F, 0.36F, 0.36F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 4.3F, -1.85F, 0.0F, 0.0F, -0.122173F));

        // Mirror of left_tunic_fold: pivot x −2.9 and a −9° roll.
        body.addOrReplaceChild("right_tunic_fold", CubeListBuilder.create()
                .texOffs(32, 0)
                .addBox(-0.18F, 0.0F, -0.16F, 0.36F, 6.0F, 0.32F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(-2.9F, 1.4F, -2.16F, 0.0F, 0.0F, -0.1570796F));

        // The 5.2-wide bar is centred on the front neckline at y −0.3, slightly above the body
        // top, and at z −2.95, just ahead of the shoulder box. A −6° roll tilts it off level.
        body.addOrReplaceChild("collar_inner", CubeListBuilder.create()
                .texOffs(32, 32)
                .addBox(-2.6F, -0.25F, -0.2F, 5.2F, 0.5F, 0.4F, CubeDeformation.NONE, 0.5F, 0.5F),
                PartPose.offsetAndRotation(0.0F, -0.3F, -2.95F, 0.0F, 0.0F, -0.1047198F));

        // The 256 by 256 size sets how the texel offsets and half-scaled UV footprints above map
        // onto the texture image. The largest offset used is 96, so every box's UV origin falls
        // inside this area.
        return LayerDefinition.create(mesh, 256, 256);
    }
}
