package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.peldevex.integration.epicfight.ArmoredCrabPatch;
import com.peldevex.mob.ArmoredCrabEntity;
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
 * Renderer for the {@link ArmoredCrabEntity}. Like the merchant it registers both a
 * vanilla mob renderer and an Epic Fight {@link PatchedLivingEntityRenderer}. The vanilla
 * path uses a model that draws nothing; the crab's body is only drawn by the Epic Fight
 * mesh.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class ArmoredCrabRenderer extends MobRenderer<ArmoredCrabEntity, ArmoredCrabRenderer.EmptyModel> {

    /**
     * The only crab texture. Unlike the humanoid renderers, it has no face variants.
     */
    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/armored_crab.png");

    /** The crab mesh, rendered by Epic Fight in place of the (empty) vanilla body. */
    static final Meshes.MeshAccessor<SkinnedMesh> MESH =
            Meshes.MeshAccessor.create("peldevex", "entity/armored_crab",
                    loader -> loader.loadSkinnedMesh((arrays, parts, parent, properties) ->
                            new SkinnedMesh(arrays, parts, (SkinnedMesh) parent, properties)));

    public ArmoredCrabRenderer(EntityRendererProvider.Context context) {
        // EmptyModel keeps the vanilla path from drawing a body, while the 0.45 radius still gives
        // the crab a shadow.
        super(context, new EmptyModel(), 0.45f);
    }

    @Override
    public ResourceLocation getTextureLocation(ArmoredCrabEntity entity) {
        return TEXTURE;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.ARMORED_CRAB.get(), ArmoredCrabRenderer::new);

        // The flag limits the Epic Fight listener to one registration even if this event fires
        // again.
        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent(hookEvent -> {
                // Assumes the hook only delivers AddEntity events; any other type throws
                // ClassCastException.
                RegisterPatchedRenderersEvent.AddEntity addEntity = (RegisterPatchedRenderersEvent.AddEntity) hookEvent;
                addEntity.addPatchedEntityRenderer(MurimEntities.ARMORED_CRAB.get(),
                        entityType -> new Patched(addEntity.getContext(), entityType)
                                .initLayerLast(addEntity.getContext(), entityType));
            });
        }
    }

    private static boolean patchedRendererHooked;

    /** Deliberately draws nothing: the crab's body is the Epic Fight mesh. */
    public static final class EmptyModel extends EntityModel<ArmoredCrabEntity> {
        @Override
        public void setupAnim(ArmoredCrabEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            // Nothing to pose.
        }

        public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            // Nothing to draw.
        }
    }

    /** Epic Fight renderer used while Epic Fight patches the crab; draws {@link #MESH}. */
    static final class Patched extends PatchedLivingEntityRenderer<ArmoredCrabEntity, ArmoredCrabPatch, EmptyModel, ArmoredCrabRenderer, SkinnedMesh> {
        Patched(EntityRendererProvider.Context context, EntityType<?> entityType) {
            // Unlike the humanoid renderers, no mesh is passed here; it comes from getDefaultMesh.
            // The raw cast is unchecked and relies on the factory only receiving the crab type.
            super(context, (EntityType) entityType);
        }

        /**
         * Supplies MESH as the crab's only drawn body. There is no per-draw texture or face swap.
         */
        public AssetAccessor<SkinnedMesh> getDefaultMesh() {
            return ArmoredCrabRenderer.MESH;
        }
    }
}
