/*
 * Draws the Bandit Chief in two ways: as a plain humanoid mob on the vanilla player model, and
 * through an Epic Fight patched renderer that plays the skinned mesh at 1.3 times size. On the
 * patched path, render picks a face from MobFaces, stores it in the shared static face field, and
 * then delegates to the superclass render, during which getTextureLocation reads that field. The
 * field is reset to CALM afterwards, so the face only applies inside that one patched render call.
 * register adds the vanilla renderer on every RegisterRenderers event, but adds the Epic Fight
 * listener only once.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.BanditChiefPatch;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.mob.BanditChiefEntity;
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
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

/** Renders the Bandit Chief on the player model, with a face texture chosen per frame. */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class BanditChiefRenderer extends HumanoidMobRenderer<BanditChiefEntity, PlayerModel<BanditChiefEntity>> {

    /**
     * Base skin, also used for any face whose suffix is empty.
     */
    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "textures/entity/bandit_chief.png");

    /** Face textures, indexed by {@link MobFaces.Face#ordinal()}. */
    private static final ResourceLocation[] FACES = new ResourceLocation[MobFaces.Face.values().length];

    /** Which face to map on this frame — written by the patched renderer, read when Minecraft asks
     * for the texture. Render-thread state, like everything else in a render pass. */
    private static MobFaces.Face face = MobFaces.Face.CALM;

    static {
        // Fills every FACES slot at class load, so getTextureLocation never reads a null entry.
        for (MobFaces.Face f : MobFaces.Face.values()) {
            // An empty suffix reuses the base texture; any other suffix maps to
            // textures/entity/bandit_chief_<suffix>.png.
            FACES[f.ordinal()] = f.suffix.isEmpty() ? TEXTURE : ResourceLocation.fromNamespaceAndPath(
                    "peldevex", "textures/entity/bandit_chief_" + f.suffix + ".png");
        }
    }

    /**
     * Skinned humanoid mesh loaded from the peldevex entity/bandit_chief asset and handed to
     * Patched.
     */
    static final Meshes.MeshAccessor<HumanoidMesh> MESH = Meshes.MeshAccessor.create(
            "peldevex", "entity/bandit_chief", loader -> loader.loadSkinnedMesh(HumanoidMesh::new));

    /** Render scale of the animated model. */
    public static final float SCALE = 1.3F;

    public BanditChiefRenderer(EntityRendererProvider.Context context) {
        // 0.8F is the shadow radius given to the humanoid mob renderer.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.8F);
    }

    @Override
    public ResourceLocation getTextureLocation(BanditChiefEntity chief) {
        // The texture does not depend on the entity argument; only the shared face field chooses
        // it, and that field is CALM outside Patched.render.
        return FACES[face.ordinal()];
    }

    /**
     * Set once the Epic Fight listener is registered, so a repeated RegisterRenderers event does
     * not add a second patched renderer.
     */
    private static boolean patchedRendererHooked;

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.BANDIT_CHIEF.get(), BanditChiefRenderer::new);

        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            // Each ADD_PATCHED_ENTITY event builds a new Patched renderer for the chief's type and
            // attaches its layers last.
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent(added ->
                    added.addPatchedEntityRenderer(MurimEntities.BANDIT_CHIEF.get(),
                            type -> new Patched(added.getContext(), type)
                                    .initLayerLast(added.getContext(), type)));
        }
    }

    /** The animated (Epic Fight) render, scaled up by {@link #SCALE}. */
    static final class Patched extends PHumanoidRenderer<BanditChiefEntity, BanditChiefPatch, PlayerModel<BanditChiefEntity>, BanditChiefRenderer, HumanoidMesh> {
        Patched(EntityRendererProvider.Context context, EntityType<?> type) {
            super(BanditChiefRenderer.MESH, context, type);
        }

        @Override
        public void render(BanditChiefEntity chief, BanditChiefPatch patch, BanditChiefRenderer renderer, MultiBufferSource buffers, PoseStack poseStack, int light, float partialTicks) {
            // Runs before the face is chosen and before the superclass render, so the idle state
            // is settled for this frame.
            IdlePhase.desync(chief, patch, MurimAnimations.CHIEF_IDLE);
            // Must be set before super.render, because the texture lookup happens inside it.
            face = MobFaces.of(chief, patch);
            try {
                super.render(chief, patch, renderer, buffers, poseStack, light, partialTicks);
            } finally {
                // The finally block restores CALM even if rendering throws, so a stale face cannot
                // leak into the next texture request.
                face = MobFaces.Face.CALM;
            }
        }

        @Override
        public void mulPoseStack(PoseStack poseStack, Armature armature, BanditChiefEntity chief, BanditChiefPatch patch, float partialTicks) {
            // The scale is applied after the superclass transform, so it multiplies whatever pose
            // the superclass set up.
            super.mulPoseStack(poseStack, armature, chief, patch, partialTicks);
            poseStack.scale(SCALE, SCALE, SCALE);
        }
    }
}
