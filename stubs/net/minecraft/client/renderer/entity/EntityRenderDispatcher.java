// Stand-in for Minecraft's EntityRenderDispatcher: finds each entity's renderer and runs it at a position.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();
    private final ItemInHandRenderer itemInHandRenderer;
    public Camera camera;
    public Entity crosshairPickEntity;
    private Quaternionf cameraOrientation = new Quaternionf();
    private boolean renderHitBoxes;

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.itemInHandRenderer = new ItemInHandRenderer(minecraft, this, minecraft.getItemRenderer());
    }

    public EntityRendererProvider.Context createContext() {
        return new EntityRendererProvider.Context(this, minecraft.getItemRenderer(), minecraft.getBlockRenderer(),
                itemInHandRenderer, minecraft.getResourceManager(), minecraft.getEntityModels(),
                minecraft.getModelManager(), minecraft.font);
    }

    /** Builds every registered renderer and the two player renderers (what a resource reload does). */
    public void bake() {
        EntityRendererProvider.Context context = createContext();
        renderers = EntityRenderers.createEntityRenderers(context);
        playerRenderers = new HashMap<>();
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        return renderers;
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> r = playerRenderers.get(player.getSkin().model());
            return (EntityRenderer<? super T>) (r != null ? r : playerRenderers.get(PlayerSkin.Model.WIDE));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }

    public void prepare(Camera camera, Entity crosshairPickEntity) {
        this.camera = camera;
        this.crosshairPickEntity = crosshairPickEntity;
        this.cameraOrientation = camera.rotation();
    }

    /** The camera's rotation, for things drawn facing the viewer. */
    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    /**
     * This only shifts by the renderer's offset and calls the renderer. Minecraft's dispatcher
     * also draws the shadow, fire and debug hitboxes here, and it wraps the call in a crash
     * report.
     */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack pose, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        Vec3 offset = renderer.getRenderOffset(entity, partialTick);
        pose.pushPose();
        pose.translate(x + offset.x, y + offset.y, z + offset.z);
        renderer.render(entity, yaw, partialTick, pose, buffers, packedLight);
        pose.popPose();
    }

    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        return renderer != null && renderer.shouldRender(entity, frustum, camX, camY, camZ);
    }

    /** The packed light an entity is drawn with, as its renderer reckons it. */
    public <E extends Entity> int getPackedLightCoords(E entity, float partialTick) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        return renderer == null ? 0 : renderer.getPackedLightCoords(entity, partialTick);
    }

    public double distanceToSqr(Entity entity) {
        // With no camera prepared this gives 0.0, whereas Minecraft's dispatcher reads the camera
        // directly.
        return camera == null ? 0.0 : camera.getPosition().distanceToSqr(entity.position());
    }
}
