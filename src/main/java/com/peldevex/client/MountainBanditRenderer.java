package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.MountainBanditPatch;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.mob.MountainBanditEntity;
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
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

/**
 * Renders the mountain bandit: a flat player skin for the vanilla renderer, and an Epic Fight mesh with a
 * per-outfit, per-face texture atlas for the patched renderer.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class MountainBanditRenderer extends HumanoidMobRenderer<MountainBanditEntity, PlayerModel<MountainBanditEntity>> {
    /** Flat player skins, one per outfit. */
    private static final ResourceLocation[] SKINS = new ResourceLocation[MountainBanditEntity.OUTFITS.length];
    /** Mesh atlases, indexed by outfit then face. */
    private static final ResourceLocation[][] ATLASES = new ResourceLocation[MountainBanditEntity.OUTFITS.length][MobFaces.Face.values().length];

    /** The bandit's Epic Fight mesh, shared with its patched renderer. */
    static final Meshes.MeshAccessor<HumanoidMesh> MESH = Meshes.MeshAccessor.create(
            "peldevex", "entity/mountain_bandit", p -> p.loadSkinnedMesh(HumanoidMesh::new));

    /**
     * Set on the first RegisterRenderers event so the Epic Fight listener is added only once, even
     * if register runs again.
     */
    private static boolean patchedRendererHooked;

    /** True while the patched renderer draws, so {@link #getTextureLocation} returns the mesh atlas. */
    private static boolean drawingMesh;

    /**
     * The face drawn this frame — chosen in {@link Patched#render}, then read by {@link #getTextureLocation}.
     */
    private static MobFaces.Face face = MobFaces.Face.CALM;

    static {
        // Index i matches OUTFITS order, which getVariant indexes into in getTextureLocation.
        for (int i = 0; i < SKINS.length; i++) {
            String o = MountainBanditEntity.OUTFITS[i];

            SKINS[i] = ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/mountain_bandit/" + o + ".png");
            for (MobFaces.Face f : MobFaces.Face.values()) {
                // An empty face suffix gives the bare outfit file. For outfit o and suffix s the
                // path ends in 3d/o_s.png; with no suffix it ends in 3d/o.png.
                ATLASES[i][f.ordinal()] = ResourceLocation.fromNamespaceAndPath("peldevex",
                        "textures/entity/mountain_bandit/3d/" + o + (f.suffix.isEmpty() ? "" : "_" + f.suffix) + ".png");
            }
        }
    }

    public MountainBanditRenderer(EntityRendererProvider.Context context) {
        // False selects the wide-arm player model; 0.5F is the shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    /**
     * The mesh atlas for the current face while the patched renderer draws; otherwise the flat skin.
     */
    @Override
    public ResourceLocation getTextureLocation(MountainBanditEntity bandit) {
        // getVariant must be in [0, OUTFITS.length) to index either array. face is the static
        // value last set in Patched.render.
        return drawingMesh ? ATLASES[bandit.getVariant()][face.ordinal()] : SKINS[bandit.getVariant()];
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.MOUNTAIN_BANDIT.get(), MountainBanditRenderer::new);

        // Hook the Epic Fight patched renderer only once.
        if (!patchedRendererHooked) {
            patchedRendererHooked = true;

            // Epic Fight builds the patched renderer through this listener; initLayerLast runs
            // after construction so that layers are added to the finished renderer.
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent(e -> e.addPatchedEntityRenderer(
                    MurimEntities.MOUNTAIN_BANDIT.get(),
                    t -> new Patched(e.getContext(), t).initLayerLast(e.getContext(), t)));
        }
    }

    /** Epic Fight renderer for the bandit, drawing {@link #MESH}. */
    static final class Patched
            extends PHumanoidRenderer<MountainBanditEntity, MountainBanditPatch, PlayerModel<MountainBanditEntity>, MountainBanditRenderer, HumanoidMesh> {
        Patched(EntityRendererProvider.Context context, EntityType<?> type) {
            super(MESH, context, type);
        }

        /**
         * Desyncs the idle animation, picks the face, and flags the mesh pass for the duration of the draw.
         */
        @Override
        public void render(MountainBanditEntity entity, MountainBanditPatch entitypatch, MountainBanditRenderer renderer,
                MultiBufferSource buffer, PoseStack stack, int light, float partialTicks) {
            // Runs before the draw so the shifted idle phase is already in effect for this frame's
            // pose.
            IdlePhase.desync(entity, entitypatch, MurimAnimations.BANDIT_IDLE);

            // Both statics must be set before super.render, because getTextureLocation is called
            // during that draw.
            drawingMesh = true;
            face = MobFaces.of(entity, entitypatch);
            try {
                super.render(entity, entitypatch, renderer, buffer, stack, light, partialTicks);
            } finally {
                // Reset in finally so a draw that throws does not leave the vanilla renderer using
                // mesh atlases.
                drawingMesh = false;
            }
        }
    }
}
