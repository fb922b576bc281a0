// Stand-in for Minecraft's LevelRenderer: light packing from a level's block and sky light; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

public class LevelRenderer {
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Unlike Minecraft's, this does not raise the block light to the block's own emission or give
     * emissive blocks full brightness; only the two stored levels are packed.
     */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = level.getBrightness(LightLayer.BLOCK, pos);
        return LightTexture.pack(block, sky);
    }

    /**
     * Renders the level, drawing nothing: each client entity (not the camera entity in first person)
     * runs its renderer at its interpolated camera-relative position (into the outline buffers, in
     * its team colour, when it should appear glowing), then each block entity within its renderer's
     * view distance runs its renderer at its block, and the level stage events are posted in order.
     */
    public void renderLevel(DeltaTracker delta, Camera camera, Matrix4f modelView, Matrix4f projection) {
        float partialTick = delta.getGameTimeDeltaPartialTick(false);
        PoseStack pose = new PoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        // No crosshair target is given, where Minecraft passes the entity under the crosshair.
        dispatcher.prepare(camera, null);
        Vec3 cam = camera.getPosition();
        Frustum frustum = new Frustum();
        frustum.prepare(cam.x, cam.y, cam.z);
        // Only five stages are posted here; Minecraft also posts others such as AFTER_SKY,
        // AFTER_BLOCK_ENTITIES and AFTER_TRANSLUCENT_BLOCKS.
        stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, pose, modelView, projection, delta, camera);
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            // Minecraft still draws a sleeping camera entity in first person; this skips the
            // camera entity either way.
            if (entity == camera.getEntity() && !camera.isDetached()) continue;
            if (!dispatcher.shouldRender(entity, frustum, cam.x, cam.y, cam.z)) continue;
            double x = Mth.lerp(partialTick, entity.xOld, entity.getX()) - cam.x;
            double y = Mth.lerp(partialTick, entity.yOld, entity.getY()) - cam.y;
            double z = Mth.lerp(partialTick, entity.zOld, entity.getZ()) - cam.z;
            float yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
            int light = dispatcher.getPackedLightCoords(entity, partialTick);
            MultiBufferSource source = buffers;
            if (minecraft.shouldEntityAppearGlowing(entity)) {
                // A glowing entity goes into the outline buffers, in its team colour.
                OutlineBufferSource outline = minecraft.renderBuffers().outlineBufferSource();
                int colour = entity.getTeamColor();
                outline.setColor(colour >> 16 & 255, colour >> 8 & 255, colour & 255, 255);
                source = outline;
            }
            dispatcher.render(entity, x, y, z, yaw, partialTick, pose, source, light);
        }
        buffers.endBatch();
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, modelView, projection, delta, camera);
        BlockEntityRenderDispatcher blockEntities = minecraft.getBlockEntityRenderDispatcher();
        for (BlockEntity blockEntity : minecraft.level.blockEntities()) {
            BlockEntityRenderer<BlockEntity> renderer = blockEntities.getRenderer(blockEntity);
            BlockPos at = blockEntity.getBlockPos();
            if (renderer == null || !Vec3.atCenterOf(at).closerThan(cam, renderer.getViewDistance())) continue;
            pose.pushPose();
            pose.translate(at.getX() - cam.x, at.getY() - cam.y, at.getZ() - cam.z);
            blockEntities.render(blockEntity, partialTick, pose, buffers);
            pose.popPose();
        }
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, modelView, projection, delta, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, modelView, projection, delta, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, modelView, projection, delta, camera);
        buffers.endBatch();
    }

    private static void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f modelView,
                              Matrix4f projection, DeltaTracker delta, Camera camera) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, modelView, projection, delta, camera));
    }
}
