// Stand-in for Epic Fight's common event hooks.
package yesman.epicfight.api.event;

import yesman.epicfight.api.event.types.animation.AnimationBeginEvent;
import yesman.epicfight.api.event.types.animation.InitAnimatorEvent;
import yesman.epicfight.api.event.types.entity.DealDamageEvent;
import yesman.epicfight.api.event.types.entity.TakeDamageEvent;
import yesman.epicfight.api.event.types.registry.EntityPatchRegistryEvent;
import yesman.epicfight.api.event.types.registry.ItemCapabilityRegistryEvent;

public final class EpicFightEventHooks {
    private EpicFightEventHooks() {
    }

    public static final class Animation {
        public static final EventHook<InitAnimatorEvent> INIT_ANIMATOR = new EventHook<>("animation/init_animator");
        public static final EventHook<AnimationBeginEvent> BEGIN = new EventHook<>("animation/begin");

        private Animation() {
        }
    }

    public static final class Entity {
        public static final EventHook<TakeDamageEvent.Income> TAKE_DAMAGE_INCOME = new EventHook<>("entity/take_damage_income");
        public static final EventHook<DealDamageEvent.Pre> DELIVER_DAMAGE_PRE = new EventHook<>("entity/deliver_damage_pre");
        public static final EventHook<DealDamageEvent.Post> DELIVER_DAMAGE_POST = new EventHook<>("entity/deliver_damage_post");

        private Entity() {
        }
    }

    public static final class Registry {
        public static final EventHook<EntityPatchRegistryEvent> ENTITY_PATCH = new EventHook<>("registry/entity_patch");
        public static final EventHook<ItemCapabilityRegistryEvent> ITEM_CAPABILITY = new EventHook<>("registry/item_capability");

        private Registry() {
        }
    }
}
