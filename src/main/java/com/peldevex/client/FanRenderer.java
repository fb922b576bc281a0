package com.peldevex.client;

import com.google.common.base.Suppliers;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.peldevex.item.MurimItems;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Draws the iron fan from standalone models: thirteen ribs spread about a hinge (a guard at
 * each end), a panel between each pair of ribs, and a rivet over the hinge.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class FanRenderer extends BlockEntityWithoutLevelRenderer {

    // ── Pivot and layout ─────────────────────────────────────────────────────────────────
    //
    /** Height of the hinge the ribs rotate about, in block units. */
    private static final float PIVOT = 0.0625f;
    /** Ribs, 12.5° apart, sweeping from -75 to +75. */
    private static final int RIBS = 13;

    /** Total spread of the fan in degrees. */
    private static final float OPEN = 150f;

    private static final ModelResourceLocation RIB   = model("iron_fan_rib");
    private static final ModelResourceLocation GUARD = model("iron_fan_guard");
    private static final ModelResourceLocation PANEL = model("iron_fan_panel");
    private static final ModelResourceLocation RIVET = model("iron_fan_rivet");

    /**
     * Built lazily on first use, and one instance is shared by every render of the item.
     */
    private static final Supplier<FanRenderer> INSTANCE = Suppliers.memoize(FanRenderer::new);

    private FanRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
              Minecraft.getInstance().getEntityModels());
    }

    private static ModelResourceLocation model(String path) {
        return ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                "peldevex", "item/" + path));
    }

    /** Standalone models are only baked when registered here — omit one and it stays missing. */
    @SubscribeEvent
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        // All four models must be listed, or getModel returns the missing model for the one left
        // out.
        for (ModelResourceLocation m : new ModelResourceLocation[]{ RIB, GUARD, PANEL, RIVET }) {
            event.register(m);
        }
    }

    @SubscribeEvent
    public static void registerExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return INSTANCE.get();
            }
        }, MurimItems.IRON_FAN.get());
    }

    // ── Rendering ────────────────────────────────────────────────────────────────────────

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        ModelManager models = Minecraft.getInstance().getModelManager();

        pose.pushPose();
        // Tilt the whole fan -45° about the item centre.
        pose.translate(0.5f, 0.5f, 0.5f);
        pose.mulPose(Axis.ZP.rotationDegrees(-45f));
        pose.translate(-0.5f, -0.5f, -0.5f);

        // Ribs must span -75 to +75, that is ±OPEN/2, across RIBS - 1 gaps.
        float step = 12.5f;            // degrees between ribs (150 / (13 - 1))
        for (int i = 0; i < RIBS; i++) {
            float angle = -75f + i * step;
            // Guards sit at i=0 (-75°) and i=12 (+75°). The eleven ribs between use the rib model.
            ribAt(pose, angle, models.getModel(i == 0 || i == RIBS - 1 ? GUARD : RIB), stack, buffers, light, overlay);
            // Twelve panels sit on the half-steps between ribs, from -68.75° to +68.75°.
            if (i < RIBS - 1) ribAt(pose, angle + step / 2f, models.getModel(PANEL), stack, buffers, light, overlay);
        }
        // The rivet is drawn once, unrotated.
        draw(models.getModel(RIVET), stack, pose, buffers, light, overlay);

        pose.popPose();
    }

    private static void ribAt(PoseStack pose, float angle, BakedModel model, ItemStack stack,
                              MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        // Rotates about the hinge at (0.5, PIVOT) around Z, so every rib fans from the same point.
        pose.translate(0.5f, PIVOT, 0.5f);
        pose.mulPose(Axis.ZP.rotationDegrees(angle));
        pose.translate(-0.5f, -PIVOT, -0.5f);
        draw(model, stack, pose, buffers, light, overlay);
        pose.popPose();
    }

    /** Draws a model with each of its render types, with foil when the stack has it. */
    static void draw(BakedModel model, ItemStack stack, PoseStack pose, MultiBufferSource buffers,
                     int light, int overlay) {
        ItemRenderer items = Minecraft.getInstance().getItemRenderer();
        // One pass per render type the model declares. The foil buffer adds the glint only when
        // the stack has foil.
        for (RenderType type : model.getRenderTypes(stack, true)) {
            items.renderModelLists(model, stack, light, overlay, pose,
                    ItemRenderer.getFoilBufferDirect(buffers, type, true, stack.hasFoil()));
        }
    }
}
