package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.peldevex.martial.ReflectionEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

/**
 * Renders the reflection as its owning player, drawn with that player's own renderer through a
 * glowing blue tint.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class ReflectionRenderer extends EntityRenderer<ReflectionEntity> {

    /** Texture for the glow render type. */
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/afterimage.png");

    /** True while the owner is being drawn as the reflection; guards recursion and hides the nameplate. */
    private static boolean drawing;

    public ReflectionRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The reflection casts no shadow of its own.
        this.shadowRadius = 0f;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.REFLECTION.get(), ReflectionRenderer::new);
    }

    @Override
    public void render(ReflectionEntity reflection, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource vanillaBuffers, int packedLight) {
        Player copied = reflection.ownerPlayer();
        // A reflection with no owner draws nothing, and one met while an owner is already being
        // drawn is skipped, which stops endless recursion.
        if (copied == null || drawing) return;

        EntityRenderer<Player> haven = (EntityRenderer<Player>) Minecraft.getInstance()
                .getEntityRenderDispatcher().getRenderer(copied);

        // Gentle pulse, with an extra burst of brightness over the first eight ticks.
        float t = reflection.tickCount + partialTick;
        // At t = 0 glow is 1.02; from t = 8 on it swings between 0.50 and 0.74.
        float glow = 0.62f + 0.12f * Mth.sin(t * 0.25f) + Math.max(0f, 0.4f * (1f - t / 8f));
        final int r = (int) (70 * glow), g = (int) (165 * glow), b = (int) (255 * glow);

        RenderType eyes = RenderType.eyes(WHITE);
        final MultiBufferSource vanilla = vanillaBuffers;
        // Whatever render type the owner's renderer asks for gets the tinted eyes buffer on WHITE,
        // so the player's own textures are never used.
        MultiBufferSource buffers = type -> new CloudStepEffects.Tinted(vanilla.getBuffer(eyes), r, g, b);

        float body = Mth.rotLerp(partialTick, copied.yBodyRotO, copied.yBodyRot);
        float ours = Mth.rotLerp(partialTick, reflection.yRotO, reflection.getYRot());

        pose.pushPose();
        // Turn the owner's body to the reflection's own facing.
        pose.mulPose(Axis.YP.rotationDegrees(body - ours));
        drawing = true;
        try {
            // 15728880 is full block and sky light, so the figure is lit the same wherever it
            // stands.
            haven.render(copied, Mth.lerp(partialTick, copied.yRotO, copied.getYRot()),
                    partialTick, pose, buffers, 15728880);
        } finally {
            // Reset even on failure, or nameplates would stay hidden and later reflections
            // skipped.
            drawing = false;
        }
        pose.popPose();
    }

    /**
     * No nameplate is drawn while the owner is rendered as the reflection.
     */
    @SubscribeEvent
    public static void onNameTag(net.neoforged.neoforge.client.event.RenderNameTagEvent event) {
        // The owner's nameplate would otherwise be drawn by the player renderer during the
        // reflection draw.
        if (drawing) event.setCanRender(net.neoforged.neoforge.common.util.TriState.FALSE);
    }

    @Override
    public ResourceLocation getTextureLocation(ReflectionEntity reflection) {
        return WHITE;
    }
}
