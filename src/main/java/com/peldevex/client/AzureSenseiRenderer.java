package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.AzureSenseiPatch;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.mob.AzureSenseiEntity;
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
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

/**
 * Renderer for the {@link AzureSenseiEntity}. Like the merchant and the soldiers it registers
 * both a vanilla mob renderer (drawn with the player model) and an Epic Fight
 * {@link PHumanoidRenderer} used when Epic Fight patches the entity.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class AzureSenseiRenderer extends HumanoidMobRenderer<AzureSenseiEntity, PlayerModel<AzureSenseiEntity>> {

    /** Base texture, used for faces without a suffix. */
    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/azure_sensei.png");

    /** One atlas per face, indexed by {@link MobFaces.Face#ordinal()}. */
    private static final ResourceLocation[] FACES = new ResourceLocation[MobFaces.Face.values().length];
    static {
        // Fills every face slot, so getTextureLocation never reads null. An empty suffix reuses
        // TEXTURE; suffix "s" maps to textures/entity/azure_sensei_s.png.
        for (MobFaces.Face f : MobFaces.Face.values()) {
            FACES[f.ordinal()] = f.suffix.isEmpty() ? TEXTURE : ResourceLocation.fromNamespaceAndPath("peldevex",
                    "textures/entity/azure_sensei_" + f.suffix + ".png");
        }
    }

    /** Per-draw face swap, as on the merchant renderer. */
    private static MobFaces.Face face = MobFaces.Face.CALM;

    /** The humanoid mesh Epic Fight animates the sensei with. */
    static final Meshes.MeshAccessor<HumanoidMesh> MESH =
            Meshes.MeshAccessor.create("peldevex", "entity/azure_sensei",
                    loader -> loader.loadSkinnedMesh((arrays, parts, parent, properties) ->
                            new HumanoidMesh(arrays, parts, (SkinnedMesh) parent, properties)));

    public AzureSenseiRenderer(EntityRendererProvider.Context context) {
        // Player model in its wide-arm variant with a 0.5 shadow radius, the same as the merchant.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(AzureSenseiEntity sensei) {
        // Reads the shared static face. Outside a patched draw it is CALM, so the vanilla path
        // shows the calm face.
        return FACES[face.ordinal()];
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.AZURE_SENSEI.get(), AzureSenseiRenderer::new);

        // Stops a repeat of this event from registering a second Epic Fight listener.
        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent(hookEvent -> {
                // Assumes the hook only delivers AddEntity events.
                RegisterPatchedRenderersEvent.AddEntity addEntity = (RegisterPatchedRenderersEvent.AddEntity) hookEvent;
                addEntity.addPatchedEntityRenderer(MurimEntities.AZURE_SENSEI.get(),
                        entityType -> new Patched(addEntity.getContext(), entityType)
                                .initLayerLast(addEntity.getContext(), entityType));
            });
        }
    }

    private static boolean patchedRendererHooked;

    /** Epic Fight renderer used while Epic Fight patches the sensei — desyncs his idle
     *  clip per entity via {@link IdlePhase#desync} and swaps the face for each draw. */
    static final class Patched extends PHumanoidRenderer<AzureSenseiEntity, AzureSenseiPatch, PlayerModel<AzureSenseiEntity>, AzureSenseiRenderer, HumanoidMesh> {
        Patched(EntityRendererProvider.Context context, EntityType<?> entityType) {
            // Unchecked raw cast; relies on the factory only receiving the sensei type.
            super(AzureSenseiRenderer.MESH, context, (EntityType) entityType);
        }

        @Override
        public void render(AzureSenseiEntity sensei, AzureSenseiPatch entitypatch, AzureSenseiRenderer renderer, MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
            // Runs on every draw, before the face is picked and outside the try, so a throw here
            // leaves the face field untouched.
            IdlePhase.desync(sensei, entitypatch, MurimAnimations.SENSEI_IDLE);
            // Set before drawing, because the texture is read from this static field during
            // super.render.
            AzureSenseiRenderer.face = MobFaces.of(sensei, entitypatch);
            try {
                super.render(sensei, entitypatch, renderer, buffer, poseStack, packedLight, partialTicks);
            } finally {
                // Reset even on a throw, so no other draw inherits this sensei's face.
                AzureSenseiRenderer.face = MobFaces.Face.CALM;
            }
        }
    }
}
