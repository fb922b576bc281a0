/*
 * Registers a vanilla humanoid renderer for the Crab King, built on the wide-arm player model, and
 * hooks an Epic Fight patched renderer for the same entity type while handling the same event. The
 * patched renderer skips the frame when the king is invisible, unless the local viewer is a
 * spectator. Otherwise it calls IdlePhase.desync with the Crab King idle animation and then
 * delegates to the parent renderer. After the parent builds its pose transform, the patched
 * renderer scales the pose stack by SCALE. A static flag makes sure the Epic Fight listener is
 * added only once.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.CrabKingPatch;
import com.peldevex.mob.CrabKingEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.registry.RegisterPatchedRenderersEvent;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

/**
 * Renders the Crab King as a player-model humanoid, with an Epic Fight
 * patched renderer that desyncs its idle phase and scales the mesh up.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class CrabKingRenderer extends HumanoidMobRenderer<CrabKingEntity, PlayerModel<CrabKingEntity>> {

    /**
     * Returned for every Crab King, whatever its state.
     */
    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/crab_king.png");

    /**
     * Loaded through Epic Fight's mesh loader from peldevex:entity/crab_king and handed to the
     * patched renderer's constructor.
     */
    static final Meshes.MeshAccessor<HumanoidMesh> MESH = Meshes.MeshAccessor.create(
            "peldevex", "entity/crab_king", loader -> loader.loadSkinnedMesh(HumanoidMesh::new));

    /** Scale applied to the patched mesh's pose stack. */
    public static final float SCALE = 2.0F;

    /**
     * Set the first time the registration event fires, so later firings add no second Epic Fight
     * listener. Nothing resets it.
     */
    private static boolean patchedRendererHooked;

    public CrabKingRenderer(EntityRendererProvider.Context context) {
        // The false argument selects the wide-arm player model. The last argument is the shadow
        // radius, 1.3, which is larger than the 0.5 the other mobs here use.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 1.3F);
    }

    @Override
    public ResourceLocation getTextureLocation(CrabKingEntity entity) {
        return TEXTURE;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // Runs on every firing of the event, unlike the guarded Epic Fight hook below.
        event.registerEntityRenderer(MurimEntities.CRAB_KING.get(), CrabKingRenderer::new);

        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            // The lambda runs later, when Epic Fight fires its add-patched-entity event. It builds
            // Patched from that event's context and finishes it with initLayerLast.
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent((RegisterPatchedRenderersEvent.AddEntity added) ->
                    added.addPatchedEntityRenderer(MurimEntities.CRAB_KING.get(),
                            entityType -> new Patched(added.getContext(), entityType)
                                    .initLayerLast(added.getContext(), entityType)));
        }
    }

    static final class Patched extends PHumanoidRenderer<CrabKingEntity, CrabKingPatch,
            PlayerModel<CrabKingEntity>, CrabKingRenderer, HumanoidMesh> {
        Patched(EntityRendererProvider.Context context, EntityType<?> entityType) {
            super(MESH, context, entityType);
        }

        @Override
        public void render(CrabKingEntity entity, CrabKingPatch entitypatch, CrabKingRenderer renderer,
                           MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
            // An invisible king is only drawn for spectators.
            net.minecraft.client.player.LocalPlayer viewer = net.minecraft.client.Minecraft.getInstance().player;
            // When there is no local player, an invisible king is also skipped.
            if (entity.isInvisible() && (viewer == null || !viewer.isSpectator())) {
                return;
            }
            // Runs before super.render, so any change it makes to the patch is in place when the
            // parent draws this frame.
            IdlePhase.desync(entity, entitypatch, com.peldevex.integration.epicfight.CrabKingAnimations.IDLE);
            super.render(entity, entitypatch, renderer, buffer, poseStack, packedLight, partialTicks);
        }

        @Override
        public void mulPoseStack(PoseStack poseStack, Armature armature,
                                 CrabKingEntity entity, CrabKingPatch entitypatch, float partialTicks) {
            super.mulPoseStack(poseStack, armature, entity, entitypatch, partialTicks);
            // Applied after the parent's transform, so the scale works in the space the parent has
            // already set up. With SCALE at 2.0, each axis doubles.
            poseStack.scale(SCALE, SCALE, SCALE);
        }
    }
}
