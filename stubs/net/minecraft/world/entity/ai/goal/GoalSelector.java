// Stand-in for Minecraft's GoalSelector: runs goals by priority each tick, one goal per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
        @Override
        public boolean canUse() {
            return false;
        }
    }) {
        @Override
        public boolean isRunning() {
            return false;
        }
    };

    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() {
    }

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        availableGoals.removeIf(wrapped -> {
            if (filter.test(wrapped.getGoal())) {
                wrapped.stop();
                return true;
            }
            return false;
        });
        lockedFlags.values().removeIf(w -> !availableGoals.contains(w));
    }

    public void removeGoal(Goal goal) {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.getGoal() == goal && wrapped.isRunning()) {
                wrapped.stop();
            }
        }
        availableGoals.removeIf(wrapped -> wrapped.getGoal() == goal);
        lockedFlags.values().removeIf(w -> !availableGoals.contains(w));
    }

    private static boolean goalContainsAnyFlags(WrappedGoal goal, EnumSet<Goal.Flag> flags) {
        for (Goal.Flag flag : goal.getFlags()) {
            if (flags.contains(flag)) {
                return true;
            }
        }
        return false;
    }

    private boolean goalCanBeReplacedForAllFlags(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            if (!lockedFlags.getOrDefault(flag, NO_GOAL).canBeReplacedBy(goal)) {
                return false;
            }
        }
        return true;
    }

    /** Stops goals that may not continue, starts usable goals by priority, then ticks the running ones. */
    public void tick() {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.isRunning() && (goalContainsAnyFlags(wrapped, disabledFlags) || !wrapped.canContinueToUse())) {
                wrapped.stop();
            }
        }
        lockedFlags.entrySet().removeIf(e -> !e.getValue().isRunning());
        List<WrappedGoal> sorted = new ArrayList<>(availableGoals);
        // This stub sorts by priority, while Minecraft tries goals in insertion order, where a
        // later, lower-numbered goal can displace one started earlier that tick.
        sorted.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        for (WrappedGoal wrapped : sorted) {
            if (!wrapped.isRunning() && availableGoals.contains(wrapped)
                    && !goalContainsAnyFlags(wrapped, disabledFlags)
                    && goalCanBeReplacedForAllFlags(wrapped) && wrapped.canUse()) {
                for (Goal.Flag flag : wrapped.getFlags()) {
                    WrappedGoal old = lockedFlags.getOrDefault(flag, NO_GOAL);
                    old.stop();
                    lockedFlags.put(flag, wrapped);
                }
                wrapped.start();
            }
        }
        tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean tickAll) {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.isRunning() && (tickAll || wrapped.requiresUpdateEveryTick())) {
                wrapped.tick();
            }
        }
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    public List<WrappedGoal> getRunningGoals() {
        return availableGoals.stream().filter(WrappedGoal::isRunning).toList();
    }

    public void disableControlFlag(Goal.Flag flag) {
        disabledFlags.add(flag);
    }

    public void enableControlFlag(Goal.Flag flag) {
        disabledFlags.remove(flag);
    }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) {
            enableControlFlag(flag);
        } else {
            disableControlFlag(flag);
        }
    }
}
