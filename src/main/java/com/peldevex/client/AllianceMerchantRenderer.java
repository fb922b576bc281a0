package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.AllianceMerchantPatch;
import com.peldevex.mob.AllianceMerchantEntity;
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
 * Renderer for the {@link AllianceMerchantEntity}.
 *
 * <p>Both the vanilla mob renderer and an Epic Fight {@link PHumanoidRenderer} are
 * registered: the vanilla one draws the entity with the player model, and the patched
 * one takes over when Epic Fight patches the entity. The texture follows the merchant's
 * current {@link MobFaces.Face}.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class AllianceMerchantRenderer extends HumanoidMobRenderer<AllianceMerchantEntity, PlayerModel<AllianceMerchantEntity>> {

    /** Base texture, used for faces without a suffix. */
    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/alliance_merchant.png");

    /** One atlas per face, indexed by {@link MobFaces.Face#ordinal()}. */
    private static final ResourceLocation[] FACES = new ResourceLocation[MobFaces.Face.values().length];
    static {
        // Fills every face slot, so the lookup in getTextureLocation never returns null. A face
        // with an empty suffix reuses TEXTURE; suffix "s" maps to
        // textures/entity/alliance_merchant_s.png.
        for (MobFaces.Face f : MobFaces.Face.values()) {
            FACES[f.ordinal()] = f.suffix.isEmpty() ? TEXTURE : ResourceLocation.fromNamespaceAndPath("peldevex",
                    "textures/entity/alliance_merchant_" + f.suffix + ".png");
        }
    }

    /**
     * The face for the entity currently being drawn. The patched renderer sets this just
     * before delegating to Epic Fight's draw and resets it in a {@code finally}.
     */
    private static MobFaces.Face face = MobFaces.Face.CALM;

    /** The humanoid mesh Epic Fight animates this entity with. */
    static final Meshes.MeshAccessor<HumanoidMesh> MESH =
            Meshes.MeshAccessor.create("peldevex", "entity/alliance_merchant",
                    loader -> loader.loadSkinnedMesh((arrays, parts, parent, properties) ->
                            new HumanoidMesh(arrays, parts, (SkinnedMesh) parent, properties)));

    /**
     * Player model in its wide-arm variant (false), with a 0.5 shadow radius.
     */
    public AllianceMerchantRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(AllianceMerchantEntity merchant) {
        // Reads the shared static face, not anything on the merchant. Outside a patched draw it is
        // CALM, so the vanilla path always shows the calm face.
        return FACES[face.ordinal()];
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // A base renderer so the entity still renders when Epic Fight doesn't patch it.
        event.registerEntityRenderer(MurimEntities.ALLIANCE_MERCHANT.get(), AllianceMerchantRenderer::new);

        // Registers the Epic Fight listener at most once per class load. If this event fires
        // again, a second listener would add the patched renderer a second time.
        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent(hookEvent -> {
                // Assumes this hook only delivers AddEntity events; any other type throws
                // ClassCastException.
                RegisterPatchedRenderersEvent.AddEntity addEntity = (RegisterPatchedRenderersEvent.AddEntity) hookEvent;
                addEntity.addPatchedEntityRenderer(MurimEntities.ALLIANCE_MERCHANT.get(),
                        entityType -> new Patched(addEntity.getContext(), entityType)
                                .initLayerLast(addEntity.getContext(), entityType));
            });
        }
    }

    private static boolean patchedRendererHooked;

    /** Epic Fight renderer used while Epic Fight patches the merchant; selects the face
     *  texture for the duration of each draw. */
    static final class Patched extends PHumanoidRenderer<AllianceMerchantEntity, AllianceMerchantPatch, PlayerModel<AllianceMerchantEntity>, AllianceMerchantRenderer, HumanoidMesh> {
        Patched(EntityRendererProvider.Context context, EntityType<?> entityType) {
            // The raw cast is unchecked and relies on the factory only ever receiving the merchant
            // type.
            super(AllianceMerchantRenderer.MESH, context, (EntityType) entityType);
        }

        @Override
        public void render(AllianceMerchantEntity livingEntity, AllianceMerchantPatch entitypatch, AllianceMerchantRenderer renderer, MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
            // Set before drawing, because the texture is read from this static field during
            // super.render.
            AllianceMerchantRenderer.face = MobFaces.of(livingEntity, entitypatch);
            try {
                super.render(livingEntity, entitypatch, renderer, buffer, poseStack, packedLight, partialTicks);
            } finally {
                // Every merchant shares this field, so it is reset even when the draw throws.
                // Otherwise the next vanilla draw would keep this merchant's face.
                AllianceMerchantRenderer.face = MobFaces.Face.CALM;
            }
        }
    }
}
