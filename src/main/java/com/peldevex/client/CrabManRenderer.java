/*
 * Registers a vanilla mob renderer for the Crab-Man whose model draws nothing, so the vanilla path
 * adds no body and the shadow radius is 0.5. Once per session, it also hooks an Epic Fight patched
 * renderer that draws the skinned mesh. That renderer gets the mesh through getDefaultMesh rather
 * than through its constructor. The hook is guarded by a static flag, so repeated registration
 * events add the listener only once.
 */
package com.peldevex.client;

import com.peldevex.integration.epicfight.CrabManPatch;
import com.peldevex.mob.CrabManEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.registry.RegisterPatchedRenderersEvent;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

/**
 * Renders the Crab-Man: an empty vanilla model, with the skinned mesh drawn
 * by an Epic Fight patched renderer driven by {@link CrabManPatch}.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class CrabManRenderer extends MobRenderer<CrabManEntity, CrabManRenderer.EmptyModel> {

    /**
     * Returned by the vanilla renderer for every Crab-Man.
     */
    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/crab_man.png");

    /**
     * Loaded as a plain SkinnedMesh rather than a HumanoidMesh. It is handed out through
     * Patched.getDefaultMesh.
     */
    static final Meshes.MeshAccessor<SkinnedMesh> MESH = Meshes.MeshAccessor.create(
            "peldevex", "entity/crab_man", loader -> loader.loadSkinnedMesh(SkinnedMesh::new));

    /**
     * Set on the first registration event so the Epic Fight listener is added once. It is never
     * reset.
     */
    private static boolean patchedRendererHooked;

    public CrabManRenderer(EntityRendererProvider.Context context) {
        // The empty model gives the vanilla renderer nothing to draw. The 0.5 is the shadow
        // radius.
        super(context, new EmptyModel(), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(CrabManEntity entity) {
        return TEXTURE;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // Runs on every firing of the event. Only the Epic Fight hook below is guarded.
        event.registerEntityRenderer(MurimEntities.CRAB_MAN.get(), CrabManRenderer::new);

        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            // Runs when Epic Fight fires its event. It builds Patched from that event's context
            // and then calls initLayerLast.
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent((RegisterPatchedRenderersEvent.AddEntity added) ->
                    added.addPatchedEntityRenderer(MurimEntities.CRAB_MAN.get(),
                            entityType -> new Patched(added.getContext(), entityType)
                                    .initLayerLast(added.getContext(), entityType)));
        }
    }

    /** A shell model that draws nothing; the patched renderer draws the mesh. */
    public static final class EmptyModel extends EntityModel<CrabManEntity> {
        /**
         * Left empty because the model has no parts to pose.
         */
        @Override
        public void setupAnim(CrabManEntity entity, float limbSwing, float limbSwingAmount,
                              float ageInTicks, float netHeadYaw, float headPitch) {
        }

        /**
         * Left empty, so nothing reaches the buffer from the vanilla model.
         */
        @Override
        public void renderToBuffer(com.mojang.blaze3d.vertex.PoseStack poseStack,
                                   com.mojang.blaze3d.vertex.VertexConsumer buffer,
                                   int packedLight, int packedOverlay, int color) {
        }
    }

    /**
     * Uses the generic living-entity patched renderer rather than the humanoid one. Because the
     * super constructor takes no mesh, the mesh comes from getDefaultMesh.
     */
    static final class Patched extends PatchedLivingEntityRenderer<CrabManEntity, CrabManPatch,
            EmptyModel, CrabManRenderer, SkinnedMesh> {
        Patched(EntityRendererProvider.Context context, EntityType<?> entityType) {
            super(context, entityType);
        }

        @Override
        public AssetAccessor<SkinnedMesh> getDefaultMesh() {
            // The same accessor is returned on every call.
            return MESH;
        }
    }
}
