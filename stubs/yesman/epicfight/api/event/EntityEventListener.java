// Stand-in for Epic Fight's EntityEventListener: hook handlers one entity's skills register for that entity only.
package yesman.epicfight.api.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class EntityEventListener {
    private final LivingEntityPatch<?> entitypatch;
    private final Map<EventHook<?>, List<Registered<?>>> handlers = new HashMap<>();

    public EntityEventListener(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
    }

    public <E> void registerEvent(EventHook<E> hook, Consumer<E> handler, Skill owner, int priority) {
        this.handlers.computeIfAbsent(hook, h -> new ArrayList<>()).add(new Registered<>(handler, owner, priority));
    }

    /** Drops every handler the skill registered. */
    public void removeListener(Skill owner) {
        for (List<Registered<?>> list : this.handlers.values()) {
            list.removeIf(r -> r.owner() == owner);
        }
    }

    @SuppressWarnings("unchecked")
    <E> List<EventHook.Entry<E>> entriesFor(EventHook<E> hook) {
        List<EventHook.Entry<E>> out = new ArrayList<>();
        for (Registered<?> r : this.handlers.getOrDefault(hook, List.of())) {
            out.add(new EventHook.Entry<>((Consumer<E>) r.handler(), null, r.priority()));
        }
        return out;
    }

    public LivingEntityPatch<?> getEntityPatch() {
        return this.entitypatch;
    }

    record Registered<E>(Consumer<E> handler, Skill owner, int priority) {
    }
}
