package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.ColossusAnimations;
import com.peldevex.integration.epicfight.SonOfTheDemonPatch;
import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.SonOfTheDemonEntity;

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
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

/**
 * Renders the Son of the Demon with the player model, and under Epic Fight
 * as a skinned humanoid mesh drawn at twice the normal size.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class SonOfTheDemonRenderer extends HumanoidMobRenderer<SonOfTheDemonEntity, PlayerModel<SonOfTheDemonEntity>> {

    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "textures/entity/son_of_the_demon.png");

    /** The Epic Fight skinned mesh of the Son of the Demon. */
    static final Meshes.MeshAccessor<HumanoidMesh> MESH =
            Meshes.MeshAccessor.<HumanoidMesh>create("peldevex", "entity/son_of_the_demon",
                    loader -> loader.loadSkinnedMesh((arrays, parts, parent, properties)
                            -> new HumanoidMesh(arrays, parts, parent, properties)));

    /** Model scale under Epic Fight; also the shadow radius. */
    public static final float SCALE = 2.0f;

    public SonOfTheDemonRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius; the vanilla model itself is drawn at normal
        // size.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), SCALE);
    }

    @Override
    public ResourceLocation getTextureLocation(SonOfTheDemonEntity entity) {
        return TEXTURE;
    }

    /** Set once the Epic Fight patched renderer hook is registered, so it is only added once. */
    private static boolean patchedRendererHooked;

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.SON_OF_THE_DEMON.get(), SonOfTheDemonRenderer::new);
        // The listener stays registered for the whole game, so the static flag stops a second
        // firing of this event from adding a duplicate hook.
        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            // The patched renderer is built with Epic Fight's own context and gets its layers
            // after construction.
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY
                    .registerEvent(added -> added.addPatchedEntityRenderer(MurimEntities.SON_OF_THE_DEMON.get(),
                            type -> new Patched(added.getContext(), type).initLayerLast(added.getContext(), type)));
        }
    }

    /** Skinned under Epic Fight, with a per-entity idle phase. */
    static final class Patched extends PHumanoidRenderer<SonOfTheDemonEntity, SonOfTheDemonPatch,
            PlayerModel<SonOfTheDemonEntity>, SonOfTheDemonRenderer, HumanoidMesh> {

        Patched(EntityRendererProvider.Context context, EntityType<?> entityType) {
            // A raw cast, because Epic Fight hands over the type as EntityType<?>.
            super(MESH, context, (EntityType) entityType);
        }

        @Override
        public void render(SonOfTheDemonEntity entity, SonOfTheDemonPatch entitypatch,
                SonOfTheDemonRenderer renderer, MultiBufferSource buffers,
                PoseStack poseStack, int packedLight, float partialTicks) {
            // Offset the idle per entity so a group does not move in step.
            IdlePhase.desync(entity, entitypatch, ColossusAnimations.IDLE);
            // Always drawn at full brightness.
            super.render(entity, entitypatch, renderer, buffers, poseStack, 15728880, partialTicks);
        }

        @Override
        public void mulPoseStack(PoseStack poseStack,
                Armature armature, SonOfTheDemonEntity entityliving,
                SonOfTheDemonPatch entitypatch, float partialTicks) {
            // Applied after the parent's transforms, so the scale acts on top of them.
            super.mulPoseStack(poseStack, armature, entityliving, entitypatch, partialTicks);
            // Scaled in the space the bones live in, so the model grows rather than moves.
            poseStack.scale(SCALE, SCALE, SCALE);
        }
    }
}
