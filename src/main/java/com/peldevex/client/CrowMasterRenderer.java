/*
 * Renders the Crow Master as a wide-arm player-model humanoid and, once per session, hooks an Epic
 * Fight patched renderer built on MESH. Texture choice goes through one static face field.
 * Patched.render stores the face that MobFaces.of gives for the entity it is drawing, and restores
 * CALM when its parent call ends, even if that call throws. getTextureLocation returns the texture
 * for whatever face is stored at the moment it is called, so calls outside a patched render see
 * CALM. Face textures are resolved once, when the class loads.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.CrowMasterPatch;
import com.peldevex.mob.CrowMasterEntity;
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
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

/**
 * Renders the Crow Master: a player-model humanoid whose texture follows
 * the current face, with an Epic Fight patched renderer driven by
 * {@link CrowMasterPatch}.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class CrowMasterRenderer extends HumanoidMobRenderer<CrowMasterEntity, PlayerModel<CrowMasterEntity>> {

    /**
     * Also used for any face whose suffix is empty.
     */
    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/crow_master.png");

    // One texture per face ("crow_master_<suffix>.png"); an empty suffix uses the base texture.
    private static final ResourceLocation[] FACES = new ResourceLocation[MobFaces.Face.values().length];

    static {
        // The array is sized to the number of faces, so every ordinal gets an entry. It is filled
        // once, so texture lookups create no locations per frame.
        for (MobFaces.Face f : MobFaces.Face.values()) {
            FACES[f.ordinal()] = f.suffix.isEmpty() ? TEXTURE : ResourceLocation.fromNamespaceAndPath(
                    "peldevex", "textures/entity/crow_master_" + f.suffix + ".png");
        }
    }

    /**
     * Shared by all Crow Masters. It holds a face only for as long as one patched render call
     * lasts.
     */
    private static MobFaces.Face face = MobFaces.Face.CALM;

    /**
     * Handed to the patched renderer's constructor.
     */
    static final Meshes.MeshAccessor<HumanoidMesh> MESH = Meshes.MeshAccessor.create(
            "peldevex", "entity/crow_master", loader -> loader.loadSkinnedMesh(HumanoidMesh::new));

    /**
     * Set on the first registration event so the Epic Fight listener is added once. It is never
     * reset.
     */
    private static boolean patchedRendererHooked;

    public CrowMasterRenderer(EntityRendererProvider.Context context) {
        // The false argument selects the wide-arm player model. The 0.5 is the shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(CrowMasterEntity entity) {
        // Ignores the entity argument and depends only on the stored face.
        return FACES[face.ordinal()];
    }

    /**
     * Registers the vanilla renderer and, once, hooks the Epic Fight patched
     * renderer for the Crow Master.
     */
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // Runs on every firing of the event.
        event.registerEntityRenderer(MurimEntities.CROW_MASTER.get(), CrowMasterRenderer::new);

        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            // The lambda runs when Epic Fight fires its event. It builds Patched from that event's
            // context and finishes it with initLayerLast.
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent((RegisterPatchedRenderersEvent.AddEntity added) ->
                    added.addPatchedEntityRenderer(MurimEntities.CROW_MASTER.get(),
                            entityType -> new Patched(added.getContext(), entityType)
                                    .initLayerLast(added.getContext(), entityType)));
        }
    }

    static final class Patched extends PHumanoidRenderer<CrowMasterEntity, CrowMasterPatch,
            PlayerModel<CrowMasterEntity>, CrowMasterRenderer, HumanoidMesh> {
        Patched(EntityRendererProvider.Context context, EntityType<?> entityType) {
            super(MESH, context, entityType);
        }

        // Picks the face for this frame and falls back to the calm face afterwards.
        @Override
        public void render(CrowMasterEntity entity, CrowMasterPatch entitypatch, CrowMasterRenderer renderer,
                           MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
            // Set before the parent render, so any texture lookup made during that call sees this
            // entity's face.
            face = MobFaces.of(entity, entitypatch);
            try {
                super.render(entity, entitypatch, renderer, buffer, poseStack, packedLight, partialTicks);
            } finally {
                // In finally, so an exception in the parent render cannot leave a non-calm face in
                // place for later calls or other Crow Masters.
                face = MobFaces.Face.CALM;
            }
        }
    }
}
