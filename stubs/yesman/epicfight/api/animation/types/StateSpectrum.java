// Stand-in for Epic Fight's state spectrum: entity-state flags set over time windows of an animation.
package yesman.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StateSpectrum {
    private final List<TimePair> pairs;

    StateSpectrum(List<TimePair> pairs) {
        this.pairs = pairs;
    }

    public EntityState bindStates(float time) {
        Map<EntityState.StateFactor<?>, Object> states = new HashMap<>();
        for (TimePair pair : this.pairs) {
            if (time >= pair.start && time < pair.end) {
                states.putAll(pair.states);
            }
        }
        return new EntityState(states);
    }

    record TimePair(float start, float end, Map<EntityState.StateFactor<?>, Object> states) {
    }

    /** The editable list of time windows an animation's states come from. */
    public static class Blueprint {
        private final List<TimePair> pairs = new ArrayList<>();
        private TimePair current;

        public Blueprint clear() {
            this.pairs.clear();
            this.current = null;
            return this;
        }

        public Blueprint newTimePair(float start, float end) {
            this.current = new TimePair(start, end, new LinkedHashMap<>());
            this.pairs.add(this.current);
            return this;
        }

        public <T> Blueprint addState(EntityState.StateFactor<T> factor, T value) {
            if (this.current == null) {
                this.newTimePair(0.0F, Float.MAX_VALUE);
            }
            this.current.states.put(factor, value);
            return this;
        }

        public StateSpectrum build() {
            return new StateSpectrum(List.copyOf(this.pairs));
        }
    }
}
