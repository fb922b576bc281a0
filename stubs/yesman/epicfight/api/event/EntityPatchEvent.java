// Stand-in for Epic Fight's entity-bound events: an event that belongs to one entity patch.
package yesman.epicfight.api.event;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public interface EntityPatchEvent {
    LivingEntityPatch<?> getEntityPatch();
}
