/*
 * Renders the Peak Captain as a wide-armed player-model biped with inner and outer armor layers,
 * and registers an Epic Fight patched renderer for the same entity type. The texture lookup reads
 * a shared static face, and each texture is prebuilt per MobFaces.Face in a table. The patched
 * renderer sets that face from MobFaces.of before delegating to Epic Fight and restores CALM
 * afterwards. Any other render sees CALM. The patched renderer also adds a cloth layer that always
 * uses the base texture.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.PeakCaptainPatch;
import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.PeakCaptainEntity;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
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
 * Peak Captain renderer: a player-model biped with armor layers, a per-face texture swap, and
 * an Epic Fight patched renderer that adds a cloth layer.
 *
 * <p>The face texture is chosen through the renderer-owned {@code face} static, which the
 * patched renderer sets for the duration of each render and resets to calm afterwards.</p>
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class PeakCaptainRenderer extends HumanoidMobRenderer<PeakCaptainEntity, PlayerModel<PeakCaptainEntity>> {

    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("peldevex",
            "textures/entity/peak_captain/peak_captain.png");
    /**
     * Indexed by Face ordinal, so it holds exactly one entry per face constant.
     */
    private static final ResourceLocation[] FACES = new ResourceLocation[MobFaces.Face.values().length];

    static {
        // A face with an empty suffix maps to the base texture; a suffix such as "x" maps to
        // peak_captain_x.png.
        for (MobFaces.Face f : MobFaces.Face.values())
            FACES[f.ordinal()] = f.suffix.isEmpty() ? TEXTURE : ResourceLocation.fromNamespaceAndPath("peldevex",
                    "textures/entity/peak_captain/peak_captain_" + f.suffix + ".png");
    }

    /**
     * Shared by every captain; only valid for the render currently in progress, which is why
     * Patched resets it.
     */
    private static MobFaces.Face face = MobFaces.Face.CALM;
    /**
     * Skinned humanoid mesh loaded from entity/peak_captain, handed to each Patched instance as
     * its mesh.
     */
    static final Meshes.MeshAccessor<HumanoidMesh> MESH = Meshes.MeshAccessor.create("peldevex",
            "entity/peak_captain", location -> location.loadSkinnedMesh(HumanoidMesh::new));

    public PeakCaptainRenderer(final EntityRendererProvider.Context context) {
        // The false flag selects the wide-arm player model; 0.5 is the shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        this.addLayer(new HumanoidArmorLayer<>(this, new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), context.getModelManager()));
    }

    @Override
    public ResourceLocation getTextureLocation(final PeakCaptainEntity captain) {
        // Reads the shared face set by Patched.render, so outside that call this returns the calm
        // texture.
        return FACES[face.ordinal()];
    }

    /**
     * Guards against adding the Epic Fight listener more than once if registration runs again.
     */
    private static boolean patchedRendererHooked;

    @SubscribeEvent
    public static void register(final EntityRenderersEvent.RegisterRenderers event) {
        // The vanilla renderer is registered on every call, before the guard.
        event.registerEntityRenderer(MurimEntities.PEAK_CAPTAIN.get(), PeakCaptainRenderer::new);
        // The Epic Fight patched renderer hook is registered only once.
        if (patchedRendererHooked) return;
        // Set before registering, so a repeat call returns early even if registration later
        // throws.
        patchedRendererHooked = true;
        EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent(addEvent -> {
            RegisterPatchedRenderersEvent.AddEntity added = (RegisterPatchedRenderersEvent.AddEntity) addEvent;
            // Raw casts bridge the generic mismatch between the mod's entity type and Epic Fight's
            // expected type.
            added.addPatchedEntityRenderer((EntityType) MurimEntities.PEAK_CAPTAIN.get(), type -> {
                Patched patched = new Patched(added.getContext(), type);
                // Standard layers are initialised before the custom cloth layer is appended.
                patched.initLayerLast(added.getContext(), type);
                patched.addCustomLayer(new ClothLayer<>("peak_captain", cloth -> TEXTURE));
                return patched;
            });
        });
    }

    /**
     * Epic Fight renderer for the captain: sets the face used by the texture lookup for the
     * duration of each render.
     */
    static final class Patched
            extends PHumanoidRenderer<PeakCaptainEntity, PeakCaptainPatch, PlayerModel<PeakCaptainEntity>, PeakCaptainRenderer, HumanoidMesh> {

        Patched(final EntityRendererProvider.Context context, final EntityType<?> type) {
            super(MESH, context, (EntityType) type);
        }

        @Override
        public void render(final PeakCaptainEntity captain, final PeakCaptainPatch patch, final PeakCaptainRenderer renderer,
                           final MultiBufferSource buffers, final PoseStack poseStack, final int light, final float partialTicks) {
            // The face is chosen from both the entity and its Epic Fight patch state.
            face = MobFaces.of(captain, patch);
            try {
                super.render(captain, patch, renderer, buffers, poseStack, light, partialTicks);
            } finally {
                // The finally block restores CALM even if rendering throws, so a failed frame
                // cannot leave another captain showing this one's face.
                face = MobFaces.Face.CALM;
            }
        }
    }
}
