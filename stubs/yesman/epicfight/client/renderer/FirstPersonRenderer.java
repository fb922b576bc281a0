// Stand-in for Epic Fight's first-person renderer: the local player's arms mesh and its patched layers.
package yesman.epicfight.client.renderer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;

import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

public class FirstPersonRenderer extends PatchedLivingEntityRenderer<LocalPlayer, AbstractClientPlayerPatch<LocalPlayer>, PlayerModel<LocalPlayer>, LivingEntityRenderer<LocalPlayer, PlayerModel<LocalPlayer>>, HumanoidMesh> {
    public FirstPersonRenderer(EntityRendererProvider.Context context) {
        super(Meshes.BIPED, context, EntityType.PLAYER);
    }
}
