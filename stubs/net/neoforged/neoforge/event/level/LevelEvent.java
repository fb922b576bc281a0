// Stand-in for NeoForge's LevelEvent: base of the events about one level, and the spawn-position event.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LevelEvent extends Event {
    private final LevelAccessor level;

    protected LevelEvent(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    /** A new world's spawn position is being chosen; cancelling means a listener set it. */
    public static class CreateSpawnPosition extends LevelEvent implements ICancellableEvent {
        public CreateSpawnPosition(LevelAccessor level) {
            super(level);
        }
    }
}
