/*
 * Renders the soldier variant with a ReferenceNinjaModel given CultistMesh::soldier. It removes
 * the default item and armour layers, adds a soldier armour layer and the animated Blood Dao
 * layer, and picks the texture from the soldier mesh with a blink, using a fixed texture while
 * that mesh is null.
 */
package com.peldevex.bloodsect.ninja.client;

import com.peldevex.bloodsect.ninja.BloodNinja;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public final class BloodSoldierRenderer
    extends HumanoidMobRenderer<BloodNinja, ReferenceNinjaModel> {
  private static final ResourceLocation TEXTURE =
      ResourceLocation.fromNamespaceAndPath(
          "peldevex", "textures/entity/blood_ninja_reference.png");

  public BloodSoldierRenderer(EntityRendererProvider.Context context) {
    super(
        context,
        new ReferenceNinjaModel(
            context.bakeLayer(ReferenceNinjaModel.LAYER), CultistMesh::soldier),
        0.4F);
    layers.removeIf(layer -> layer instanceof ItemInHandLayer<?, ?>
        || layer instanceof HumanoidArmorLayer<?, ?, ?>);
    addLayer(new SoldierArmourLayer(this));
    addLayer(new AnimatedBloodDaoLayer(this, context));
  }

  @Override
  public ResourceLocation getTextureLocation(BloodNinja soldier) {
    var mesh = CultistMesh.soldier();
    if (mesh == null) {
      return TEXTURE;
    }
    // Eyes are closed for 3 of every 83 ticks, offset by id * 37. For id 1 at tick 46, (46 + 37)
    // mod 83 = 0, so the eyes are closed.
    boolean closed =
        Math.floorMod(soldier.tickCount + soldier.getId() * 37, 83) < 3;
    return mesh.texture(soldier.getOutfit(), closed);
  }
}
