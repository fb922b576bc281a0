package com.peldevex.bloodsect.ninja.client;

import com.peldevex.bloodsect.ninja.BloodNinja;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Blood Ninja renderer on the reference model, with cultist armour and the animated Blood Dao.
 */
public final class BloodNinjaRenderer
    extends HumanoidMobRenderer<BloodNinja, ReferenceNinjaModel> {
  private static final ResourceLocation TEXTURE =
      ResourceLocation.fromNamespaceAndPath(
          "peldevex",
          "textures/entity/blood_ninja_reference.png");

  public BloodNinjaRenderer(EntityRendererProvider.Context context) {
    // 0.4 block shadow radius.
    super(
        context,
        new ReferenceNinjaModel(context.bakeLayer(ReferenceNinjaModel.LAYER)),
        0.4F);
    // Replace the default item layer with the dedicated Blood Dao layer.
    layers.removeIf(layer -> layer instanceof ItemInHandLayer<?, ?>);
    // Layers render in the order added, so armour comes before the Dao.
    addLayer(new CultistArmourLayer(this));
    addLayer(new AnimatedBloodDaoLayer(this, context));
  }

  @Override
  public ResourceLocation getTextureLocation(BloodNinja ninja) {
    // Falls back to the reference texture until a mesh is available.
    CultistMesh mesh = CultistMesh.get();
    if (mesh == null) {
      return TEXTURE; // mesh not available yet
    }
    // Stateless blink: eyes closed for 3 of every 83 ticks, with a
    // per-entity phase offset.
    boolean closed =
        Math.floorMod(ninja.tickCount + ninja.getId() * 37, 83) < 3;
    // For id 1 at tick 46, (46 + 37) mod 83 = 0, so the eyes stay closed through tick 48.
    return mesh.texture(ninja.getOutfit(), closed);
  }
}
