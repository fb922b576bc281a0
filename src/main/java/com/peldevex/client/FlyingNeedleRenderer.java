/*
 * Renders the flying needle entity by drawing a standalone item model, turned so the model's +X
 * axis lies along the needle's heading. The ModelEvent handler registers that model as an extra
 * model, so render() can fetch it by location from the model manager. The other handler binds this
 * renderer to the needle entity type.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.item.MurimItems;
import com.peldevex.mob.FlyingNeedleEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.joml.Quaternionf;

/**
 * Draws the flying needle projectile as its item model, turned to point along its heading.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class FlyingNeedleRenderer extends EntityRenderer<FlyingNeedleEntity> {
    /**
     * A standalone location, so the model is fetched directly rather than through an item.
     */
    private static final ModelResourceLocation MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("peldevex", "item/flying_needle"));

    public FlyingNeedleRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The projectile casts no ground shadow.
        shadowRadius = 0;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.FLYING_NEEDLE.get(), FlyingNeedleRenderer::new);
    }

    @SubscribeEvent
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        event.register(MODEL);
    }

    @Override
    public ResourceLocation getTextureLocation(FlyingNeedleEntity needle) {
        // Item models sample the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }

    @Override
    public void render(FlyingNeedleEntity needle, float entityYaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(MODEL);
        ItemStack stack = MurimItems.FLYING_NEEDLES.toStack();
        Vec3 dir = needle.heading();
        pose.pushPose();
        // Pose operations apply to vertices in reverse order: the final translate centres the
        // unit-cube model on the origin, then it is scaled 1.2×, turned so +X follows the heading,
        // and lifted to half the bounding-box height.
        pose.translate(0f, needle.getBbHeight() / 2f, 0f);
        pose.mulPose(new Quaternionf().rotationTo(1f, 0f, 0f, (float) dir.x, (float) dir.y, (float) dir.z));
        pose.scale(1.2f, 1.2f, 1.2f);
        pose.translate(-0.5f, -0.5f, -0.5f);
        ItemRenderer items = Minecraft.getInstance().getItemRenderer();
        // Draws once per render type the model asks for; the final false passed to
        // getFoilBufferDirect leaves out the enchantment glint.
        for (RenderType type : model.getRenderTypes(stack, true)) {
            items.renderModelLists(model, stack, light, OverlayTexture.NO_OVERLAY, pose,
                    ItemRenderer.getFoilBufferDirect(buffers, type, true, false));
        }
        pose.popPose();
        // Called after popPose, so the base renderer works in the entity's unrotated pose.
        super.render(needle, entityYaw, partialTick, pose, buffers, light);
    }
}
