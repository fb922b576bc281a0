package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.peldevex.martial.ScarletPieceEntity;
import com.peldevex.mob.MurimEntities;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Client half of {@link ScarletPieceEntity}: the GeckoLib crystal and blood
 *  pieces, spinning blocks, and single limbs of a player model.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "peldevex")
public final class ScarletPieceRenderer extends GeoEntityRenderer<ScarletPieceEntity> {

    /** Width of the spike model, scaled to the piece's width. */
    private static final float SPIKE_WIDTH = 0.25F;
    /** Length of the spike model, scaled to the piece's length. */
    private static final float SPIKE_LENGTH = 1.1F;
    /** Width of the rod model. */
    private static final float ROD_WIDTH = 0.075F;
    /** Length of the rod model. */
    private static final float ROD_LENGTH = 1.0F;
    /** Size of the shard model. */
    private static final float SHARD_LENGTH = 0.75F;
    /** Size of the bloom model. */
    private static final float BLOOM_SIZE = 1.2F;
    /**
     * Size of the blood model.
     */
    private static final float BLOOD_SIZE = 0.4F;
    /**
     * Size of the puddle model, scaled across the ground only.
     */
    private static final float PUDDLE_SIZE = 1.0F;

    /**
     * Centre of each limb in the player model, in 1/16-block model units,
     * as {@code {x, y, z}}, indexed by the piece's part.
     */
    private static final float[][] LIMB_CENTRE = {
            {0, -4, 0},  // HEAD
            {0, 6, 0},   // BODY
            {-1, 4, 0},  // RIGHT_ARM
            {1, 4, 0},   // LEFT_ARM
            {0, 6, 0},   // RIGHT_LEG
            {0, 6, 0}    // LEFT_LEG
    };

    /**
     * Two models, chosen per piece by the owner's skin type.
     */
    private final PlayerModel<Player> wide;
    private final PlayerModel<Player> slim;

    public ScarletPieceRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        // Pieces cast no shadow.
        shadowRadius = 0.0F;
        wide = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false);
        slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        // Glow layer, drawn only for crystal pieces.
        addRenderLayer(new AutoGlowingGeoLayer<>(this) {
            @Override
            public void render(PoseStack poseStack, ScarletPieceEntity piece,
                    BakedGeoModel bakedModel,
                    RenderType renderType,
                    MultiBufferSource bufferSource,
                    VertexConsumer buffer, float partialTick,
                    int packedLight, int packedOverlay) {
                if (crystal(piece)) {
                    super.render(poseStack, piece, bakedModel, renderType, bufferSource,
                            buffer, partialTick, packedLight, packedOverlay);
                }
            }
        });
    }

    /** Kinds 0 to 3 are crystal: drawn full-bright and with the glow layer. */
    private static boolean crystal(ScarletPieceEntity piece) {
        // Kind 2 has no case of its own in the model or the scaling, so it uses the shard model
        // and shard scaling.
        byte kind = piece.kind();
        return kind == 0 || kind == 1
                || kind == 2 || kind == 3;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.SCARLET_PIECE.get(), ScarletPieceRenderer::new);
    }

    @Override
    public void render(ScarletPieceEntity piece, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        // Crystal pieces are drawn full-bright.
        packedLight = crystal(piece) ? net.minecraft.client.renderer.LightTexture.FULL_BRIGHT : packedLight;
        // Kind 4 returns before super, so neither the GeckoLib model nor the glow layer is drawn
        // for it.
        if (piece.kind() == 4) {
            // A block, spinning about its centre.
            float scale = piece.width();
            poseStack.pushPose();
            poseStack.mulPose(piece.turn());
            // 23 degrees per tick, or 460 degrees a second at 20 ticks; adding partialTick keeps
            // the spin smooth between ticks.
            poseStack.mulPose(Axis.XP.rotationDegrees((piece.tickCount + partialTick) * 23.0F));
            poseStack.scale(scale, scale, scale);
            // The block is drawn from corner 0 to 1, and this shift comes after the scale, so the
            // block stays centred at any width; a width of 2 spans -1 to 1.
            poseStack.translate(-0.5, -0.5, -0.5);
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(piece.blockState(), poseStack,
                    bufferSource, packedLight, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
            return;
        }
        if (piece.kind() == 5) {
            renderLimb(piece, partialTick, poseStack, bufferSource, packedLight);
            return;
        }
        // All other kinds go through GeckoLib, with scaling from applyRotations.
        super.render(piece, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Draws one part of a player model, wearing the owner's skin.
     */
    private void renderLimb(ScarletPieceEntity piece, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        // With no owner, a default skin is used.
        PlayerSkin skin = skin(piece.owner().orElse(null));
        PlayerModel<Player> model = skin.model() == PlayerSkin.Model.SLIM
                ? slim : wide;
        // Parts 0 to 4 pick their limb; any other value falls through to the left leg.
        ModelPart[] parts = switch (piece.part()) {
            case 0 -> new ModelPart[] { model.head, model.hat };
            case 1 -> new ModelPart[] { model.body, model.jacket };
            case 2 -> new ModelPart[] { model.rightArm, model.rightSleeve };
            case 3 -> new ModelPart[] { model.leftArm, model.leftSleeve };
            case 4 -> new ModelPart[] { model.rightLeg, model.rightPants };
            default -> new ModelPart[] { model.leftLeg, model.leftPants };
        };
        // The clamp keeps the index inside LIMB_CENTRE for any value of part.
        float[] centre = LIMB_CENTRE[Math.min(LIMB_CENTRE.length - 1, Math.max(0, piece.part()))];

        poseStack.pushPose();
        // Flip into model space as LivingEntityRenderer does, and centre the
        // part on the piece.
        poseStack.mulPose(piece.turn());
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        // Model units are divided by 16 to give blocks; RIGHT_ARM {-1, 4, 0} moves by (0.0625,
        // -0.25, 0).
        poseStack.translate(-centre[0] / 16.0F, -centre[1] / 16.0F, -centre[2] / 16.0F);

        // Translucent so the skin's alpha is kept.
        RenderType type =
                RenderType.entityTranslucent(skin.texture());
        VertexConsumer buffer = bufferSource.getBuffer(type);
        for (ModelPart part : parts) {
            // Drawn at its origin with no rotation, then its pose is reset again.
            part.resetPose();
            part.z = 0.0F;
            part.y = 0.0F;
            part.x = 0.0F;
            part.zRot = 0.0F;
            part.yRot = 0.0F;
            part.xRot = 0.0F;
            // Forced visible, since the shared part may have been hidden.
            part.visible = true;
            part.render(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
            part.resetPose();
        }
        poseStack.popPose();
    }

    /** The owner's skin if the client knows the player, otherwise a default skin. */
    public static PlayerSkin skin(UUID owner) {
        if (owner == null) {
            // A fixed UUID, so every ownerless piece gets the same default skin.
            return DefaultPlayerSkin.get(new UUID(0L, 0L));
        }
        ClientPacketListener listener =
                Minecraft.getInstance().getConnection();
        PlayerInfo info =
                listener == null ? null : listener.getPlayerInfo(owner);
        return info != null ? info.getSkin()
                : DefaultPlayerSkin.get(owner);
    }

    @Override
    protected void applyRotations(ScarletPieceEntity piece, PoseStack poseStack, float ageInTicks,
            float rotationYaw, float partialTick, float nativeScale) {
        // Turn first, then scale along the turned axes.
        poseStack.mulPose(piece.turn());
        // Length is read at partialTick, while width is taken as it is.
        float length = piece.length(partialTick);
        float width = piece.width();
        switch (piece.kind()) {
            case 0 -> {
                // Spike: stretched to the piece's width and length.
                poseStack.scale(width / SPIKE_WIDTH, length / SPIKE_LENGTH, width / SPIKE_WIDTH);
            }
            case 1 -> {
                // Rod: stretched to the piece's width and length.
                poseStack.scale(width / ROD_WIDTH, length / ROD_LENGTH, width / ROD_WIDTH);
            }
            case 3 -> {
                // Bloom: spins about its axis while it grows.
                float size = length / BLOOM_SIZE;
                // Spins 6 degrees per tick of age.
                poseStack.mulPose(Axis.YP.rotationDegrees(ageInTicks * 6.0F));
                poseStack.scale(size, size, size);
            }
            case 6 -> {
                // A length of 0.2 gives a scale of 0.5.
                float size = length / BLOOD_SIZE;
                poseStack.scale(size, size, size);
            }
            case 7 -> {
                // Puddle: scaled across the ground only.
                float size = length / PUDDLE_SIZE;
                poseStack.scale(size, 1.0F, size);
            }
            // Kind 2 and any kind without its own case; a length of 1.5 gives a scale of 2.
            default -> {
                float size = length / SHARD_LENGTH;
                poseStack.scale(size, size, size);
            }
        }
    }

    @Override
    public RenderType getRenderType(ScarletPieceEntity piece, ResourceLocation texture,
            MultiBufferSource bufferSource, float partialTick) {
        // Cutout and double-sided, so flat faces stay visible from behind.
        return RenderType.entityCutoutNoCull(texture);
    }

    /** GeckoLib model, texture and animation for each piece kind. */
    private static final class Model extends GeoModel<ScarletPieceEntity> {

        private static ResourceLocation asset(String path) {
            return ResourceLocation.fromNamespaceAndPath("peldevex", path);
        }

        @Override
        public ResourceLocation getModelResource(ScarletPieceEntity piece) {
            // These cases must stay in step with those in applyRotations, or a model gets another
            // kind's scaling.
            return asset(switch (piece.kind()) {
                case 0 -> "geo/scarlet_spike.geo.json";
                case 1 -> "geo/scarlet_rod.geo.json";
                case 3 -> "geo/scarlet_bloom.geo.json";
                case 6 -> "geo/scarlet_blood.geo.json";
                case 7 -> "geo/scarlet_puddle.geo.json";
                default -> "geo/scarlet_shard.geo.json";
            });
        }

        @Override
        public ResourceLocation getTextureResource(ScarletPieceEntity piece) {
            return asset(switch (piece.kind()) {
                // Only blood and puddle use the blood texture; every other kind uses the crystal
                // texture.
                case 6, 7 ->
                        "textures/entity/scarlet_blood.png";
                default -> "textures/entity/blood_crystal_shot.png";
            });
        }

        @Override
        public ResourceLocation getAnimationResource(ScarletPieceEntity piece) {
            // One animation file serves every kind.
            return asset("animations/blood_crystal_shot.animation.json");
        }
    }
}
