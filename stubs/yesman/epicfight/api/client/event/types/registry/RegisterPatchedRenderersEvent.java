// Stand-in for Epic Fight's patched renderer registration: entity types get patched renderer factories, then may be modified.
package yesman.epicfight.api.client.event.types.registry;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;

import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;

public abstract class RegisterPatchedRenderersEvent {
    protected final Map<EntityType<?>, PatchedEntityRenderer<?, ?, ?>> renderers;

    protected RegisterPatchedRenderersEvent(Map<EntityType<?>, PatchedEntityRenderer<?, ?, ?>> renderers) {
        this.renderers = renderers;
    }

    public static class AddEntity extends RegisterPatchedRenderersEvent {
        private final EntityRendererProvider.Context context;

        public AddEntity(Map<EntityType<?>, PatchedEntityRenderer<?, ?, ?>> renderers, EntityRendererProvider.Context context) {
            super(renderers);
            this.context = context;
        }

        public EntityRendererProvider.Context getContext() {
            return this.context;
        }

        public void addPatchedEntityRenderer(EntityType<?> entityType,
                Function<EntityType<?>, ? extends PatchedEntityRenderer<?, ?, ?>> factory) {
            this.renderers.put(entityType, factory.apply(entityType));
        }
    }

    public static class ModifyEntity extends RegisterPatchedRenderersEvent {
        public ModifyEntity(Map<EntityType<?>, PatchedEntityRenderer<?, ?, ?>> renderers) {
            super(renderers);
        }

        public PatchedEntityRenderer<?, ?, ?> get(EntityType<?> entityType) {
            return this.renderers.get(entityType);
        }
    }
}
