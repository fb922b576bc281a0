// Stand-in for Epic Fight's client event hooks.
package yesman.epicfight.api.client.event;

import yesman.epicfight.api.client.event.types.entity.ModifyPlayerLivingMotionEvent;
import yesman.epicfight.api.client.event.types.registry.RegisterPatchedRenderersEvent;
import yesman.epicfight.api.event.EventHook;

public final class EpicFightClientEventHooks {
    private EpicFightClientEventHooks() {
    }

    public static final class Entity {
        public static final EventHook<ModifyPlayerLivingMotionEvent.BaseLayer> MODIFY_PLAYER_LIVING_MOTION_BASE =
                new EventHook<>("client/entity/modify_player_living_motion_base");
        public static final EventHook<ModifyPlayerLivingMotionEvent.CompositeLayer> MODIFY_PLAYER_LIVING_MOTION_COMPOSITE =
                new EventHook<>("client/entity/modify_player_living_motion_composite");

        private Entity() {
        }
    }

    public static final class Registry {
        public static final EventHook<RegisterPatchedRenderersEvent.AddEntity> ADD_PATCHED_ENTITY =
                new EventHook<>("client/registry/add_patched_entity");
        public static final EventHook<RegisterPatchedRenderersEvent.ModifyEntity> MODIFY_PATCHED_ENTITY =
                new EventHook<>("client/registry/modify_patched_entity");

        private Registry() {
        }
    }
}
