package com.peldevex.client.cultivation;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/** The flying sword under a rider's feet: the held sword laid flat, point forward, over a glow in the art's colour. */
final class FlyingSwordRenderer {
    /** The sword's length on the model, in blocks. */
    private static final float SCALE = 1.8F;
    private static final float GLOW_HALF_WIDTH = 0.18F;
    private static final float GLOW_HALF_LENGTH = 0.9F;

    private FlyingSwordRenderer() {
    }

    /** Draws at the pose's origin (the rider's feet, turned to the rider's yaw); {@code time} in ticks bobs it. */
    static void render(Minecraft mc, ItemStack sword, PoseStack pose, MultiBufferSource.BufferSource buffers,
                       float[] rgb, float time) {
        pose.pushPose();
        // A slow bob of a few hundredths of a block keeps the blade alive under a still rider.
        pose.translate(0.0F, 0.06F + Mth.sin(time * 0.15F) * 0.03F, 0.0F);

        // The glow first, a thin strip along the blade, at full light.
        Matrix4f m = pose.last().pose();
        VertexConsumer glow = buffers.getBuffer(RenderType.lightning());
        int r = (int) (255 * rgb[0]), g = (int) (255 * rgb[1]), b = (int) (255 * rgb[2]);
        glow.addVertex(m, -GLOW_HALF_WIDTH, -0.02F, -GLOW_HALF_LENGTH).setColor(r, g, b, 110);
        glow.addVertex(m, -GLOW_HALF_WIDTH, -0.02F, GLOW_HALF_LENGTH).setColor(r, g, b, 110);
        glow.addVertex(m, GLOW_HALF_WIDTH, -0.02F, GLOW_HALF_LENGTH).setColor(r, g, b, 110);
        glow.addVertex(m, GLOW_HALF_WIDTH, -0.02F, -GLOW_HALF_LENGTH).setColor(r, g, b, 110);

        // The item lies flat (face up) with its diagonal blade turned onto the rider's facing.
        pose.mulPose(Axis.XP.rotationDegrees(90.0F));
        pose.mulPose(Axis.ZP.rotationDegrees(-135.0F));
        pose.scale(SCALE, SCALE, SCALE);
        mc.getItemRenderer().renderStatic(sword, ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, pose, buffers, mc.level, 0);
        pose.popPose();
    }
}
