/*
 * Draws Blood Lacquer armour on a soldier as 3D quads. render fetches the soldier mesh, skips if
 * it is missing or the soldier is invisible, then checks each of four slots for its matching
 * lacquer item. Each matching piece's per-part quads go to the parent model's renderQuads, so they
 * follow the same posed ModelParts as the body. All pieces share one texture and one cutout,
 * no-cull buffer.
 */
package com.peldevex.bloodsect.ninja.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.peldevex.bloodsect.ninja.BloodNinja;
import com.peldevex.item.MurimItems;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;

/**
 * Blood Lacquer worn as 3D: each piece's own quads (from {@link CultistMesh#armour}) re-posed
 * through the same ModelParts the fighter body is drawn with.
 */
public final class SoldierArmourLayer extends RenderLayer<BloodNinja, ReferenceNinjaModel> {

	private static final ResourceLocation TEXTURE =
			ResourceLocation.fromNamespaceAndPath("peldevex", "textures/models/armor/blood_lacquer_3d.png");
	/**
	 * Maps each slot to the armour key passed to CultistMesh.armour. Map.of leaves the iteration
	 * order unspecified.
	 */
	private static final Map<EquipmentSlot, String> SLOTS = Map.of(
			EquipmentSlot.HEAD, "head", EquipmentSlot.CHEST, "chest",
			EquipmentSlot.LEGS, "legs", EquipmentSlot.FEET, "feet");

	public SoldierArmourLayer(RenderLayerParent<BloodNinja, ReferenceNinjaModel> parent) {
		super(parent);
	}

	/**
	 * The default branch stands for FEET, the only other key in SLOTS.
	 */
	private static Item piece(EquipmentSlot slot) {
		return switch (slot) {
			case HEAD -> MurimItems.BLOOD_LACQUER_MASK.get();
			case CHEST -> MurimItems.BLOOD_LACQUER_CUIRASS.get();
			case LEGS -> MurimItems.BLOOD_LACQUER_TASSETS.get();
			default -> MurimItems.BLOOD_LACQUER_GREAVES.get();
		};
	}

	@Override
	public void render(PoseStack pose, MultiBufferSource buffers, int light, BloodNinja soldier,
					   float limbSwing, float limbSwingAmount, float partialTick, float age,
					   float yaw, float pitch) {
		CultistMesh mesh = CultistMesh.soldier();
		if (mesh == null || soldier.isInvisible()) return; // nothing to draw until the mesh loads

		VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
		// The overlay follows the soldier's hurt state, so the armour tints along with the body.
		int overlay = LivingEntityRenderer.getOverlayCoords(soldier, 0f);
		for (Map.Entry<EquipmentSlot, String> e : SLOTS.entrySet()) {
			// An empty slot, or any item other than the matching lacquer piece, draws nothing.
			if (!soldier.getItemBySlot(e.getKey()).is(piece(e.getKey()))) continue;
			// The colour -1 sets every ARGB bit, which is opaque white, so the texture is drawn
			// untinted.
			getParentModel().renderQuads(part -> mesh.armour(e.getValue(), part),
					pose, buffer, light, overlay, -1);
		}
	}
}
