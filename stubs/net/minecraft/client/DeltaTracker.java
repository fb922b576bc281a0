// Stand-in for Minecraft's DeltaTracker: the partial tick between game ticks, kept as state.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean ignoreFreeze);

    float getGameTimeDeltaTicks();

    float getRealtimeDeltaTicks();

    /** The stand-in's tracker: the launcher sets the partial tick of the frame it renders. */
    final class Timer implements DeltaTracker {
        public float partialTick;
        public boolean paused;

        @Override
        public float getGameTimeDeltaPartialTick(boolean ignoreFreeze) {
            return paused && !ignoreFreeze ? 0f : partialTick;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return 1f;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return 1f;
        }
    }
}
