// Stand-in for Minecraft's GameRenderer: the main camera and the loaded post effect; shader getters name shaders only.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.slf4j.Logger;

public class GameRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<String, ShaderInstance> SHADERS = new HashMap<>();

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private PostChain postEffect;
    private float fov = 70f;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Each shader is made from its name alone on first request and then cached, whereas
     * Minecraft's getters return shaders compiled from resources at reload.
     */
    private static ShaderInstance shader(String name) {
        return SHADERS.computeIfAbsent(name, ShaderInstance::new);
    }

    public static ShaderInstance getPositionColorShader() {
        return shader("position_color");
    }

    public static ShaderInstance getPositionTexColorShader() {
        return shader("position_tex_color");
    }

    public static ShaderInstance getRendertypeEyesShader() {
        return shader("rendertype_eyes");
    }

    public static ShaderInstance getRendertypeEntityCutoutNoCullShader() {
        return shader("rendertype_entity_cutout_no_cull");
    }

    public static ShaderInstance getRendertypeEntityTranslucentShader() {
        return shader("rendertype_entity_translucent");
    }

    public static ShaderInstance getRendertypeEntityTranslucentEmissiveShader() {
        return shader("rendertype_entity_translucent_emissive");
    }

    public static ShaderInstance getRendertypeTranslucentShader() {
        return shader("rendertype_translucent");
    }

    public static ShaderInstance getRendertypeLightningShader() {
        return shader("rendertype_lightning");
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /**
     * Loads a post effect, replacing the current one. Its temporary targets are those the effect's
     * JSON declares; an effect that cannot be read or parsed is logged and leaves no effect.
     */
    public void loadEffect(ResourceLocation location) {
        if (postEffect != null) postEffect.close();
        List<String> targets = new ArrayList<>();
        try (Reader reader = minecraft.getResourceManager().openAsReader(location)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            if (root.has("targets")) {
                for (JsonElement t : root.getAsJsonArray("targets")) {
                    targets.add(t.isJsonObject() ? t.getAsJsonObject().get("name").getAsString() : t.getAsString());
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Failed to load shader: {}", location, e);
            postEffect = null;
            return;
        }
        var window = minecraft.getWindow();
        postEffect = new PostChain(location, targets, window.getWidth(), window.getHeight());
    }

    public void shutdownEffect() {
        if (postEffect != null) postEffect.close();
        postEffect = null;
    }

    public PostChain currentEffect() {
        return postEffect;
    }

    /**
     * Renders one frame, drawing nothing. With a level: the camera follows the camera entity
     * (ComputeCameraAngles), the field of view (ComputeFov), fog colour and distance
     * (ComputeFogColor, RenderFog), the level's entities and stage events, then in first person the
     * held items (RenderHandEvent) and screen overlays. Then the HUD layers and the open screen.
     */
    public void render(DeltaTracker delta) {
        float partialTick = delta.getGameTimeDeltaPartialTick(true);
        Entity cameraEntity = minecraft.getCameraEntity();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        if (minecraft.level != null && cameraEntity != null) {
            boolean detached = !minecraft.options.getCameraType().isFirstPerson();
            mainCamera.setup(cameraEntity, detached, partialTick);
            ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(
                    mainCamera, partialTick, mainCamera.getYRot(), mainCamera.getXRot(), 0.0F));
            // The roll that ComputeCameraAngles listeners set is not applied here, unlike
            // Minecraft, which turns the view by it.
            mainCamera.setRotation(angles.getYaw(), angles.getPitch());
            fov = (float) computeFov(partialTick);
            float renderDistance = minecraft.options.getEffectiveRenderDistance() * 16.0F;
            FogRenderer.setupColor(mainCamera, partialTick, minecraft.level);
            FogRenderer.setupFog(mainCamera, FogRenderer.FogMode.FOG_TERRAIN, renderDistance, partialTick);
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov),
                    (float) minecraft.getWindow().getWidth() / minecraft.getWindow().getHeight(), 0.05F, renderDistance * 4.0F);
            RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
            // The model-view matrix passed on is the identity, not rotated by the camera as in
            // Minecraft.
            minecraft.levelRenderer.renderLevel(delta, mainCamera, new Matrix4f(), projection);
            if (!detached && minecraft.player != null && cameraEntity == minecraft.player) {
                PoseStack hands = new PoseStack();
                int light = LevelRenderer.getLightColor(minecraft.level, minecraft.player.blockPosition());
                minecraft.getEntityRenderDispatcher().getItemInHandRenderer()
                        .renderHandsWithItems(partialTick, hands, buffers, minecraft.player, light);
                buffers.endBatch();
                ScreenEffectRenderer.renderScreenEffect(minecraft, hands);
            }
        }
        var window = minecraft.getWindow();
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0.0F, window.getGuiScaledWidth(),
                window.getGuiScaledHeight(), 0.0F, 1000.0F, 21000.0F), VertexSorting.ORTHOGRAPHIC_Z);
        GuiGraphics g = new GuiGraphics(minecraft, buffers);
        if (minecraft.level != null) minecraft.gui.render(g, delta);
        if (minecraft.screen != null) {
            // The mouse position is passed as 0, 0 rather than the cursor's scaled position that
            // Minecraft gives.
            minecraft.screen.render(g, 0, 0, partialTick);
        }
        g.flush();
    }

    /** The configured field of view times the player's modifier, then ComputeFov listeners. */
    private double computeFov(float partialTick) {
        double value = minecraft.options.fov().get();
        // The modifier applies at once each frame, whereas Minecraft eases toward it over ticks
        // and narrows the view underwater.
        if (minecraft.player != null) value *= minecraft.player.getFieldOfViewModifier();
        return NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(mainCamera, partialTick, value, true)).getFOV();
    }

    public float getFov() {
        return fov;
    }
}
