package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.RavenMasterPatch;
import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.RavenMasterEntity;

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
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

/**
 * Renders the Raven Master on the wide-armed player model with his own skin, and registers the
 * Epic Fight patched renderer that animates him and swaps his face texture per frame.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class RavenMasterRenderer extends HumanoidMobRenderer<RavenMasterEntity, PlayerModel<RavenMasterEntity>> {

    /** The plain skin, also used for the calm face. */
    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/raven_master.png");

    /**
     * The skin for each expression the Master can show. Faces without a suffix use the plain skin.
     */
    private static final ResourceLocation[] FACES = new ResourceLocation[MobFaces.Face.values().length];
    static { for (var f : MobFaces.Face.values()) FACES[f.ordinal()] = f.suffix.isEmpty() ? TEXTURE
            : ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/raven_master_" + f.suffix + ".png"); }

    /** Which face to draw, decided once per frame in the patched renderer and read by getTextureLocation. */
    private static MobFaces.Face face = MobFaces.Face.CALM;

    /** Epic Fight's humanoid mesh for the Master. */
    static final Meshes.MeshAccessor<HumanoidMesh> MESH = Meshes.MeshAccessor
            .create("peldevex", "entity/raven_master", loader -> loader.loadSkinnedMesh(
                    (id, location, mesh, data) -> new HumanoidMesh(id, location, (SkinnedMesh) mesh, data)));

    public RavenMasterRenderer(EntityRendererProvider.Context ctx) {
        // false selects the wide-armed arms; 0.5 is the shadow radius.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(RavenMasterEntity entity) {
        // Outside a patched render the static face is always CALM, so any other draw shows the
        // calm skin.
        return FACES[face.ordinal()];
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.RAVEN_MASTER.get(), RavenMasterRenderer::new);
        // Registering the renderer may happen more than once, but the Epic Fight listener must be
        // added only once.
        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent(e -> {
                // The hook hands over a general event; this listener only handles renderer
                // additions.
                RegisterPatchedRenderersEvent.AddEntity added = (RegisterPatchedRenderersEvent.AddEntity) e;
                added.addPatchedEntityRenderer(MurimEntities.RAVEN_MASTER.get(),
                        type -> new Patched(added.getContext(), type)
                                .initLayerLast(added.getContext(), type));
            });
        }
    }

    /**
     * Static so the guard holds across every RavenMasterRenderer instance.
     */
    private static boolean patchedRendererHooked;

    static final class Patched extends PHumanoidRenderer<
            RavenMasterEntity, RavenMasterPatch, PlayerModel<RavenMasterEntity>, RavenMasterRenderer, HumanoidMesh> {

        Patched(EntityRendererProvider.Context ctx, EntityType<?> type) {
            // Unchecked cast: this is only built for the RAVEN_MASTER type registered above.
            super(MESH, ctx, (EntityType<RavenMasterEntity>) type);
        }

        @Override
        public void render(RavenMasterEntity entity, RavenMasterPatch patch, RavenMasterRenderer renderer,
                           MultiBufferSource buffers, PoseStack pose, int light, float partialTick) {
            // Before the pose is computed: offset the idle loop so Masters don't move in step.
            IdlePhase.desync(entity, patch, MurimAnimations.RAVEN_MASTER_IDLE);
            // Set just before drawing so getTextureLocation, called inside super.render, picks
            // this Master's face.
            face = MobFaces.of(entity, patch);
            // The finally block resets the face even if drawing throws, so the next Master never
            // inherits this one's expression.
            try {
                super.render(entity, patch, renderer, buffers, pose, light, partialTick);
            } finally {
                face = MobFaces.Face.CALM;
            }
        }
    }
}
