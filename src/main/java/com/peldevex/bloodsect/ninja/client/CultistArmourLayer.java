package com.peldevex.bloodsect.ninja.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.peldevex.bloodsect.ninja.BloodNinja;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/**
 * Draws the worn armour over the Ninja's outfit, from the cultist mesh's armour
 * parts and a separate armour texture. Nothing is drawn without armour or while
 * the Ninja is invisible.
 */
public final class CultistArmourLayer extends RenderLayer<BloodNinja, ReferenceNinjaModel> {
	public CultistArmourLayer(RenderLayerParent<BloodNinja, ReferenceNinjaModel> parent) {
		super(parent);
	}

	@Override
	public void render(PoseStack stack, MultiBufferSource buffers, int light, BloodNinja cultist, float swing, float amount, float partial, float age, float yaw, float pitch) {
		CultistMesh mesh = CultistMesh.get();
		int armour = cultist.getArmour();
		// A failed mesh read yields null, so the layer draws nothing instead of throwing. Armour 0
		// means none.
		if (mesh == null || armour == 0 || cultist.isInvisible()) return;
		// The armour number must be 1 to 4, because armourTexture indexes ARMOURS from 1.
		VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(CultistMesh.armourTexture(armour)));
		// The colour is opaque white, so the texture is left untinted.
		getParentModel().renderCultist(mesh, armour, stack, buffer, light, LivingEntityRenderer.getOverlayCoords(cultist, 0), 0xFFFFFFFF);
	}
}
