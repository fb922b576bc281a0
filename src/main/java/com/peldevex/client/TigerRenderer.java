/*
 * Gives the tiger entity two renderers: a vanilla mob renderer whose model draws nothing, and an
 * Epic Fight patched renderer that draws the tiger as a skinned mesh. The RegisterRenderers
 * handler registers the vanilla renderer and, on its first run, adds a listener to Epic Fight's
 * patched-entity registry. That listener builds a Patched renderer for the tiger type. Patched
 * returns MESH as its default mesh, so the tiger's visible body comes only from that mesh.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.peldevex.integration.epicfight.TigerPatch;
import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.TigerEntity;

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

@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class TigerRenderer extends MobRenderer<TigerEntity, TigerRenderer.EmptyModel> {

    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/tiger.png");

    /** The Epic Fight skinned mesh the patched renderer draws. */
    static final Meshes.MeshAccessor<SkinnedMesh> MESH =
            Meshes.MeshAccessor.create("peldevex", "entity/tiger", loader ->
                    loader.loadSkinnedMesh((modelPart, name, parent, vertexBuilder) ->
                            new SkinnedMesh(modelPart, name, (SkinnedMesh) parent, vertexBuilder)));

    /**
     * Static, so it is set once for the life of the client; if register runs again, no second Epic
     * Fight listener is added.
     */
    private static boolean patchedRendererHooked;

    public TigerRenderer(EntityRendererProvider.Context context) {
        // With the empty model, the vanilla path draws no geometry; 0.9f is the shadow radius.
        super(context, new EmptyModel(), 0.9f);
    }

    @Override
    public ResourceLocation getTextureLocation(TigerEntity entity) {
        return TEXTURE;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.TIGER.get(), TigerRenderer::new);
        // The Epic Fight patched renderer is hooked only once.
        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent(object -> {
                // The listener receives a plain Object; the cast takes it to be an AddEntity event
                // and throws otherwise.
                RegisterPatchedRenderersEvent.AddEntity evt = (RegisterPatchedRenderersEvent.AddEntity) object;
                // The factory builds the Patched renderer, then calls initLayerLast on it with the
                // same context and entity type.
                evt.addPatchedEntityRenderer(MurimEntities.TIGER.get(),
                        type -> new Patched(evt.getContext(), type).initLayerLast(evt.getContext(), type));
            });
        }
    }

    /** Epic Fight renderer that draws the tiger with its skinned mesh. */
    static final class Patched extends PatchedLivingEntityRenderer<TigerEntity, TigerPatch, EmptyModel, TigerRenderer, SkinnedMesh> {

        Patched(EntityRendererProvider.Context context, EntityType<?> entityType) {
            super(context, entityType);
        }

        @Override
        public AssetAccessor<SkinnedMesh> getDefaultMesh() {
            // The mesh the patched renderer draws, loaded from entity/tiger in the peldevex
            // namespace.
            return MESH;
        }
    }

    /**
     * Both methods are empty, so this model draws nothing; it fills the model type parameter that
     * MobRenderer and Patched require.
     */
    public static final class EmptyModel extends EntityModel<TigerEntity> {
        @Override
        public void setupAnim(
                TigerEntity entity,
                float limbSwing,
                float limbSwingAmount,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
        }

        @Override
        public void renderToBuffer(
                PoseStack poseStack,
                VertexConsumer buffer,
                int packedLight,
                int packedOverlay,
                int color
        ) {
        }
    }
}
