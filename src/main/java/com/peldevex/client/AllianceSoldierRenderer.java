/*
 * Draws the alliance soldier mob types on the client: with the vanilla player model by default,
 * and with one shared skinned humanoid mesh once Epic Fight patches a soldier. A static table
 * built at class load maps every kind and face pair to a texture. register installs a vanilla
 * renderer per soldier type and hooks Epic Fight's patched-renderer registry a single time. Each
 * patched draw stores the face from MobFaces in the static field, delegates, then restores CALM,
 * so getTextureLocation sees that face only during the draw.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.AllianceSoldierPatch;
import com.peldevex.mob.AllianceSoldierEntity;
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
import net.neoforged.neoforge.registries.DeferredHolder;

import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.registry.RegisterPatchedRenderersEvent;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

/**
 * Renderer for the {@link AllianceSoldierEntity} types. Registered the same two ways the
 * merchant is: a vanilla renderer and a patched renderer used once Epic Fight patches the
 * entity.
 *
 * <p>Every soldier kind shares the same player model and mesh; the kind and the current
 * face pick the texture.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class AllianceSoldierRenderer extends HumanoidMobRenderer<AllianceSoldierEntity, PlayerModel<AllianceSoldierEntity>> {

    /** One atlas per kind × face, indexed by ordinal. */
    private static final ResourceLocation[][] ATLASES = new ResourceLocation[AllianceSoldierEntity.Kind.values().length]
            [MobFaces.Face.values().length];
    static {
        for (AllianceSoldierEntity.Kind kind : AllianceSoldierEntity.Kind.values()) {
            for (MobFaces.Face f : MobFaces.Face.values()) {
                // An empty face suffix gives the bare kind model name; any other suffix is
                // appended after an underscore.
                ATLASES[kind.ordinal()][f.ordinal()] = ResourceLocation.fromNamespaceAndPath("peldevex",
                        "textures/entity/alliance_soldier/" + kind.model + (f.suffix.isEmpty() ? "" : "_" + f.suffix) + ".png");
            }
        }
    }

    /** Same per-draw face swap the merchant uses, kept per renderer. */
    private static MobFaces.Face face = MobFaces.Face.CALM;

    /** The humanoid mesh shared by all soldier kinds. */
    static final Meshes.MeshAccessor<HumanoidMesh> MESH =
            Meshes.MeshAccessor.create("peldevex", "entity/alliance_soldier",
                    loader -> loader.loadSkinnedMesh((arrays, parts, parent, properties) ->
                            new HumanoidMesh(arrays, parts, (SkinnedMesh) parent, properties)));

    public AllianceSoldierRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(AllianceSoldierEntity soldier) {
        // Both indices come from enum ordinals, and face is static, so every soldier renderer
        // instance reads the same value.
        return ATLASES[soldier.kind().ordinal()][face.ordinal()];
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // Each soldier type listed in ALLIANCE_SOLDIERS gets its own vanilla renderer instance
        // from the constructor reference.
        for (DeferredHolder<EntityType<?>, EntityType<AllianceSoldierEntity>> soldier : MurimEntities.ALLIANCE_SOLDIERS) {
            event.registerEntityRenderer(soldier.get(), AllianceSoldierRenderer::new);
        }
        // If register runs again, this guard stops a second listener from registering duplicate
        // patched renderers.
        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent(hookEvent -> {
                // The listener receives the general hook event, so it is cast to the add-entity
                // event to reach its registration methods.
                RegisterPatchedRenderersEvent.AddEntity addEntity = (RegisterPatchedRenderersEvent.AddEntity) hookEvent;
                for (DeferredHolder<EntityType<?>, EntityType<AllianceSoldierEntity>> soldier : MurimEntities.ALLIANCE_SOLDIERS) {
                    // The factory builds the patched renderer, then calls initLayerLast with the
                    // same context before Epic Fight receives it.
                    addEntity.addPatchedEntityRenderer(soldier.get(),
                            entityType -> new Patched(addEntity.getContext(), entityType)
                                    .initLayerLast(addEntity.getContext(), entityType));
                }
            });
        }
    }

    private static boolean patchedRendererHooked;

    /** Epic Fight renderer for a soldier. Every kind shares one mesh, one patch type and
     *  one renderer class. */
    static final class Patched extends PHumanoidRenderer<AllianceSoldierEntity, AllianceSoldierPatch, PlayerModel<AllianceSoldierEntity>, AllianceSoldierRenderer, HumanoidMesh> {
        Patched(EntityRendererProvider.Context context, EntityType<?> entityType) {
            // The factory supplies an EntityType<?>, so a raw cast is needed to satisfy the
            // superclass's typed parameter.
            super(AllianceSoldierRenderer.MESH, context, (EntityType) entityType);
        }

        @Override
        public void render(AllianceSoldierEntity soldier, AllianceSoldierPatch entitypatch, AllianceSoldierRenderer renderer, MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
            // The face must be set before delegating, because any texture lookup inside the draw
            // reads it.
            AllianceSoldierRenderer.face = MobFaces.of(soldier, entitypatch);
            try {
                super.render(soldier, entitypatch, renderer, buffer, poseStack, packedLight, partialTicks);
            } finally {
                // Resetting in finally means an exception thrown mid-draw still leaves CALM for
                // the next lookup.
                AllianceSoldierRenderer.face = MobFaces.Face.CALM;
            }
        }
    }
}
