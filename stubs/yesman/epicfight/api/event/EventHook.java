// Stand-in for Epic Fight's event hook: handlers by id and priority for one event type, run highest priority first.
package yesman.epicfight.api.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public class EventHook<E> {
    private final String name;
    private final List<Entry<E>> handlers = new ArrayList<>();

    public EventHook(String name) {
        this.name = name;
    }

    public void registerEvent(Consumer<E> handler) {
        this.registerEvent(handler, null, 0);
    }

    public synchronized void registerEvent(Consumer<E> handler, String id, int priority) {
        if (id != null) {
            this.handlers.removeIf(entry -> id.equals(entry.id()));
        }
        this.handlers.add(new Entry<>(handler, id, priority));
        this.handlers.sort(Comparator.comparingInt((Entry<E> entry) -> entry.priority()).reversed());
    }

    /** Runs the global handlers, and those the event's entity registered through its listener, by priority. */
    public E post(E event) {
        List<Entry<E>> run;
        synchronized (this) {
            run = new ArrayList<>(this.handlers);
        }
        if (event instanceof EntityPatchEvent entityEvent && entityEvent.getEntityPatch() != null) {
            run.addAll(entityEvent.getEntityPatch().getEventListener().entriesFor(this));
            run.sort(Comparator.comparingInt((Entry<E> entry) -> entry.priority()).reversed());
        }
        for (Entry<E> entry : run) {
            entry.handler().accept(event);
        }
        return event;
    }

    @Override
    public String toString() {
        return "EventHook[" + this.name + "]";
    }

    public record Entry<E>(Consumer<E> handler, String id, int priority) {
    }
}
