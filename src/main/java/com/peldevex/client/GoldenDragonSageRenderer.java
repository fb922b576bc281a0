/*
 * Registers the Golden Dragon Sage's vanilla humanoid renderer, which uses the player model and
 * one fixed skin texture. Through a one-time hook into Epic Fight's patched-renderer registry, it
 * also registers a patched renderer that draws him on a skinned humanoid mesh. Unlike the monk's,
 * this patched renderer adds no per-frame face or texture switching, so every frame uses TEXTURE.
 */
package com.peldevex.client;

import com.peldevex.integration.epicfight.GoldenDragonSagePatch;
import com.peldevex.mob.GoldenDragonSageEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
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
 * Renders the Golden Dragon Sage as a Player-model humanoid on an Epic Fight patched mesh.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class GoldenDragonSageRenderer
        extends HumanoidMobRenderer<GoldenDragonSageEntity, PlayerModel<GoldenDragonSageEntity>> {

    /** The sage's skin texture. */
    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "textures/entity/golden_dragon_sage.png");

    /** The Epic Fight mesh the patched renderer draws. */
    static final Meshes.MeshAccessor<HumanoidMesh> MESH = Meshes.MeshAccessor.create(
            "peldevex", "entity/golden_dragon_sage", loader -> loader.loadSkinnedMesh(HumanoidMesh::new));

    /**
     * The player model is baked with the slim-arm flag off, and the shadow radius is 0.5.
     */
    public GoldenDragonSageRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(GoldenDragonSageEntity sage) {
        // The same texture is returned for every sage, whatever his state.
        return TEXTURE;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.GOLDEN_DRAGON_SAGE.get(), GoldenDragonSageRenderer::new);

        // The flag adds the Epic Fight listener once, even if renderer registration fires again.
        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent(raw -> {
                // The registry passes the event untyped, so it is cast to the entity-renderer
                // variant to reach its methods.
                RegisterPatchedRenderersEvent.AddEntity added = (RegisterPatchedRenderersEvent.AddEntity) raw;
                // Each patched renderer created for the sage's type has its layers initialised
                // with the same context before it is returned.
                added.addPatchedEntityRenderer(MurimEntities.GOLDEN_DRAGON_SAGE.get(), type ->
                        new Patched(added.getContext(), type).initLayerLast(added.getContext(), type));
            });
        }
    }

    /**
     * This patched renderer adds no behaviour of its own beyond binding the sage's mesh and types.
     */
    static final class Patched extends PHumanoidRenderer<GoldenDragonSageEntity, GoldenDragonSagePatch,
            PlayerModel<GoldenDragonSageEntity>, GoldenDragonSageRenderer, HumanoidMesh> {

        Patched(EntityRendererProvider.Context context, EntityType<?> type) {
            super(MESH, context, type);
        }
    }

    /**
     * This flag persists in the static class, and only register reads or sets it.
     */
    private static boolean patchedRendererHooked;
}
