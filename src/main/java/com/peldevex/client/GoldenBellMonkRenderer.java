/*
 * Registers the Golden Bell Monk's vanilla humanoid renderer and, through a one-time hook into
 * Epic Fight's patched-renderer registry, a patched renderer that draws him on a skinned mesh.
 * Each patched draw first sets the static face from MobFaces, then delegates to the parent render.
 * getTextureLocation reads that face during the draw to pick a texture from one of two arrays,
 * depending on whether the monk is golden. The face is reset to CALM afterwards, so a texture
 * lookup outside a patched draw sees the calm face.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.GoldenBellMonkPatch;
import com.peldevex.mob.GoldenBellMonkEntity;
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
 * Renders the Golden Bell Monk as a Player-model humanoid on an Epic Fight patched mesh, with the
 * face texture chosen per frame by {@link MobFaces} and a gold texture set while he is golden.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class GoldenBellMonkRenderer
        extends HumanoidMobRenderer<GoldenBellMonkEntity, PlayerModel<GoldenBellMonkEntity>> {

    /**
     * Both arrays are indexed by Face ordinal, so they hold one texture per face in enum order.
     */
    private static final ResourceLocation[] FACES = atlases("golden_bell_monk");
    private static final ResourceLocation[] GOLD_FACES = atlases("golden_bell_monk_gold");

    /**
     * Builds one path per face, adding "_" plus the suffix when it is non-empty. For example, base
     * "golden_bell_monk" with an empty suffix gives textures/entity/golden_bell_monk.png, and a
     * suffix s gives golden_bell_monk_s.png.
     */
    private static ResourceLocation[] atlases(String base) {
        ResourceLocation[] all = new ResourceLocation[MobFaces.Face.values().length];
        for (MobFaces.Face f : MobFaces.Face.values()) {
            all[f.ordinal()] = ResourceLocation.fromNamespaceAndPath("peldevex",
                    "textures/entity/" + base + (f.suffix.isEmpty() ? "" : "_" + f.suffix) + ".png");
        }
        return all;
    }

    /** The face this frame shows. Set by {@link Patched#render}, read by {@link #getTextureLocation}. */
    private static MobFaces.Face face = MobFaces.Face.CALM;

    static final Meshes.MeshAccessor<HumanoidMesh> MESH = Meshes.MeshAccessor.create(
            "peldevex", "entity/golden_bell_monk", loader -> loader.loadSkinnedMesh(HumanoidMesh::new));

    public GoldenBellMonkRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(GoldenBellMonkEntity monk) {
        // During a patched draw, face holds that frame's expression; at any other time it holds
        // CALM.
        return (monk.golden() ? GOLD_FACES : FACES)[face.ordinal()];
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.GOLDEN_BELL_MONK.get(), GoldenBellMonkRenderer::new);

        // The flag adds the Epic Fight listener only once, even if RegisterRenderers fires more
        // than once.
        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent(raw -> {
                // The registry hands the listener an untyped event, so it is cast to the
                // entity-renderer variant.
                RegisterPatchedRenderersEvent.AddEntity added = (RegisterPatchedRenderersEvent.AddEntity) raw;
                // Each patched renderer built for the monk's type gets its layers initialised
                // before it is returned.
                added.addPatchedEntityRenderer(MurimEntities.GOLDEN_BELL_MONK.get(), type ->
                        new Patched(added.getContext(), type).initLayerLast(added.getContext(), type));
            });
        }
    }

    static final class Patched extends PHumanoidRenderer<GoldenBellMonkEntity, GoldenBellMonkPatch,
            PlayerModel<GoldenBellMonkEntity>, GoldenBellMonkRenderer, HumanoidMesh> {

        Patched(EntityRendererProvider.Context context, EntityType<?> type) {
            super(MESH, context, type);
        }

        @Override
        public void render(GoldenBellMonkEntity monk, GoldenBellMonkPatch patch,
                           GoldenBellMonkRenderer vanillaRenderer, MultiBufferSource buffers,
                           PoseStack poseStack, int packedLight, float partialTicks) {
            // This is the shared static that getTextureLocation reads while super.render draws.
            face = MobFaces.of(monk, patch);
            try {
                super.render(monk, patch, vanillaRenderer, buffers, poseStack, packedLight, partialTicks);
            } finally {
                // The finally block resets the face even when rendering throws, so no stale
                // expression leaks into a later lookup.
                face = MobFaces.Face.CALM;
            }
        }
    }

    private static boolean patchedRendererHooked;
}
