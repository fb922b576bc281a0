// Stand-in for Epic Fight's EntityPatchRegistryEvent: mods map entity types to their patch factories.
package yesman.epicfight.api.event.types.registry;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

public class EntityPatchRegistryEvent {
    private final Map<EntityType<?>, Function<Entity, ? extends EntityPatch<?>>> typeEntry;

    public EntityPatchRegistryEvent(Map<EntityType<?>, Function<Entity, ? extends EntityPatch<?>>> typeEntry) {
        this.typeEntry = typeEntry;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> void registerEntityPatch(EntityType<T> entityType, Function<T, ? extends EntityPatch<?>> factory) {
        this.typeEntry.put(entityType, entity -> factory.apply((T) entity));
    }

    public Map<EntityType<?>, Function<Entity, ? extends EntityPatch<?>>> getTypeEntry() {
        return this.typeEntry;
    }
}
