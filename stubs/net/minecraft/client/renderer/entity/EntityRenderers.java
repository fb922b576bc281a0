// Stand-in for Minecraft's EntityRenderers: the registered renderer providers per entity type.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRenderers() {
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /**
     * Builds every renderer. One that fails to build (e.g. a missing resource) is reported on stderr
     * and left out, so that its entity type is simply not drawn.
     */
    public static Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> out = new LinkedHashMap<>();
        PROVIDERS.forEach((type, provider) -> {
            try {
                out.put(type, provider.create(context));
            } catch (RuntimeException e) {
                System.err.println("[renderer] cannot create the renderer of " + EntityType.getKey(type) + ": " + e);
            }
        });
        return out;
    }
}
