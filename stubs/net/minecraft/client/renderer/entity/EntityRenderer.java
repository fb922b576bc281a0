// Stand-in for Minecraft's EntityRenderer: the per-type renderer; its render is called each frame and draws nothing itself.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius;
    protected float shadowStrength = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    public final int getPackedLightCoords(T entity, float partialTick) {
        BlockPos pos = BlockPos.containing(entity.getEyePosition(partialTick));
        return LightTexture.pack(getBlockLightLevel(entity, pos), getSkyLightLevel(entity, pos));
    }

    protected int getSkyLightLevel(T entity, BlockPos pos) {
        return entity.level().getBrightness(LightLayer.SKY, pos);
    }

    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return entity.isOnFire() ? 15 : entity.level().getBrightness(LightLayer.BLOCK, pos);
    }

    /**
     * Unlike Minecraft's renderer, this skips the noCulling shortcut and the leash check, so only
     * the distance test and the frustum decide.
     */
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        if (!entity.shouldRenderAtSqrDistance(entity.distanceToSqr(camX, camY, camZ))) return false;
        return frustum.isVisible(entity.getBoundingBox().inflate(0.5));
    }

    public Vec3 getRenderOffset(T entity, float partialTick) {
        return Vec3.ZERO;
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int packedLight) {
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.getDisplayName(), partialTick);
        NeoForge.EVENT_BUS.post(event);
        if (event.canRender() == TriState.TRUE || event.canRender() == TriState.DEFAULT && shouldShowName(entity)) {
            renderNameTag(entity, event.getContent(), pose, buffers, packedLight, partialTick);
        }
    }

    protected boolean shouldShowName(T entity) {
        return entity.shouldShowName() && entity.hasCustomName();
    }

    /** Name tags are text on screen: not drawn. */
    protected void renderNameTag(T entity, Component name, PoseStack pose, MultiBufferSource buffers, int packedLight,
                                 float partialTick) {
    }

    public Font getFont() {
        return font;
    }

    public EntityRenderDispatcher getDispatcher() {
        return entityRenderDispatcher;
    }
}
