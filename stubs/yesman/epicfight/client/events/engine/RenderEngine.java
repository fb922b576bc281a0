// Stand-in for Epic Fight's RenderEngine: the patched renderer of each entity type and the first-person renderer; they run and draw nothing.
package yesman.epicfight.client.events.engine;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.registry.RegisterPatchedRenderersEvent;
import yesman.epicfight.client.renderer.FirstPersonRenderer;
import yesman.epicfight.client.renderer.patched.entity.PPlayerRenderer;
import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class RenderEngine {
    private static final RenderEngine INSTANCE = new RenderEngine();
    private final Map<EntityType<?>, PatchedEntityRenderer<?, ?, ?>> entityRenderers = new HashMap<>();
    private FirstPersonRenderer firstPersonRenderer;

    private RenderEngine() {
    }

    public static RenderEngine getInstance() {
        return INSTANCE;
    }

    /** Builds the patched renderers: the player's, then those mods add, then mods may modify them. */
    public void registerRenderers(EntityRendererProvider.Context context) {
        this.entityRenderers.clear();
        this.entityRenderers.put(EntityType.PLAYER, new PPlayerRenderer(context, EntityType.PLAYER));
        this.firstPersonRenderer = new FirstPersonRenderer(context);
        EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.post(new RegisterPatchedRenderersEvent.AddEntity(this.entityRenderers, context));
        EpicFightClientEventHooks.Registry.MODIFY_PATCHED_ENTITY.post(new RegisterPatchedRenderersEvent.ModifyEntity(this.entityRenderers));
    }

    public FirstPersonRenderer getFirstPersonRenderer() {
        return this.firstPersonRenderer;
    }

    /** Runs the patched renderer of the entity in place of its vanilla model; false when it has none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean renderEntity(LivingEntity entity, LivingEntityRenderer<?, ?> renderer, MultiBufferSource buffer,
            PoseStack poseStack, int packedLight, float partialTicks) {
        PatchedEntityRenderer patched = this.entityRenderers.get(entity.getType());
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patched == null || patch == null) {
            return false;
        }
        patched.render(entity, patch, renderer, buffer, poseStack, packedLight, partialTicks);
        return true;
    }
}
