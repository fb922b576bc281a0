// Stand-in for Minecraft's ItemRenderer: item draws are accepted and go through the item's custom renderer if it has one.
package net.minecraft.client.renderer.entity;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** Finds an item's custom (block-entity-without-level) renderer; the client extensions set it. */
    private Function<ItemStack, BlockEntityWithoutLevelRenderer> customRenderers = stack -> null;

    public void setCustomRenderers(Function<ItemStack, BlockEntityWithoutLevelRenderer> lookup) {
        this.customRenderers = lookup;
    }

    /**
     * The solid and foil flags are ignored and the plain buffer is returned, where Minecraft's
     * version adds the glint buffer when foil is set.
     */
    public static VertexConsumer getFoilBufferDirect(MultiBufferSource buffers, RenderType type, boolean solid,
                                                     boolean foil) {
        return buffers.getBuffer(type);
    }

    /** A baked model's quads are not rebuilt, so nothing is written. */
    public void renderModelLists(BakedModel model, ItemStack stack, int light, int overlay, PoseStack pose,
                                 VertexConsumer buffer) {
    }

    /**
     * Only an item with a custom renderer reaches a draw call. The baked model and its display
     * transforms are never used, unlike in Minecraft.
     */
    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        if (stack.isEmpty()) return;
        var custom = customRenderers.apply(stack);
        if (custom != null) {
            pose.pushPose();
            pose.translate(-0.5F, -0.5F, -0.5F);
            custom.renderByItem(stack, context, pose, buffers, light, overlay);
            pose.popPose();
        }
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                             MultiBufferSource buffers, Level level, int seed) {
        renderStatic(null, stack, context, false, pose, buffers, level, light, overlay, seed);
    }

    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                             PoseStack pose, MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        render(stack, context, leftHand, pose, buffers, light, overlay, null);
    }
}
