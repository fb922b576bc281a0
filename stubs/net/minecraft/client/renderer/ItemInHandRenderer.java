// Stand-in for Minecraft's ItemInHandRenderer: hands a held item to the item renderer (first-person arms are not drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ItemInHandRenderer {
    private final Minecraft minecraft;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(Minecraft minecraft, EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer) {
        this.minecraft = minecraft;
        this.entityRenderDispatcher = entityRenderDispatcher;
        this.itemRenderer = itemRenderer;
    }

    /**
     * First-person hands: for each hand RenderHandEvent is posted and, unless cancelled, the held
     * item goes to the item renderer (the arms themselves are not drawn).
     */
    public void renderHandsWithItems(float partialTick, PoseStack pose, MultiBufferSource buffers, LocalPlayer player,
                                     int light) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, light, partialTick, stack)).isCanceled()) {
                continue;
            }
            boolean left = (hand == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.LEFT);
            // No equip, swing or bob offsets are applied before the item, unlike Minecraft's
            // first-person pose.
            pose.pushPose();
            renderItem(player, stack, left ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                    : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, left, pose, buffers, light);
            pose.popPose();
        }
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                           PoseStack pose, MultiBufferSource buffers, int light) {
        if (stack.isEmpty()) return;
        // The seed is the entity id alone; Minecraft adds the display context's ordinal to it.
        itemRenderer.renderStatic(entity, stack, context, leftHand, pose, buffers, entity.level(), light,
                OverlayTexture.NO_OVERLAY, entity.getId());
    }
}
