// Stand-in for Minecraft's HumanoidArmorLayer: draws worn armour on the inner and outer armour models.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>>
        extends RenderLayer<T, M> {
    private final A innerModel;
    private final A outerModel;
    private final ModelManager modelManager;

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel, ModelManager modelManager) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
        this.modelManager = modelManager;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        renderArmorPiece(pose, buffers, entity, EquipmentSlot.CHEST, light, outerModel);
        renderArmorPiece(pose, buffers, entity, EquipmentSlot.LEGS, light, innerModel);
        renderArmorPiece(pose, buffers, entity, EquipmentSlot.FEET, light, outerModel);
        renderArmorPiece(pose, buffers, entity, EquipmentSlot.HEAD, light, outerModel);
    }

    private void renderArmorPiece(PoseStack pose, MultiBufferSource buffers, T entity, EquipmentSlot slot, int light,
                                  A model) {
        ItemStack stack = entity.getItemBySlot(slot);
        if (stack.isEmpty()) return;
        // Every part is shown whatever the slot, and the texture comes from the item's id.
        // Minecraft checks that the item is armour for this slot, shows only that slot's parts,
        // and uses the material's layers with dye, trims and glint.
        getParentModel().copyPropertiesTo(model);
        model.setAllVisible(true);
        model.renderToBuffer(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(armorTexture(stack))), light, OverlayTexture.NO_OVERLAY);
    }

    /** The armour texture named after the item: textures/models/armor/<item>.png in the item's namespace. */
    private static ResourceLocation armorTexture(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/models/armor/" + id.getPath() + ".png");
    }
}
