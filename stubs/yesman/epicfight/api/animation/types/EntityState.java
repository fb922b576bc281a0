// Stand-in for Epic Fight's EntityState: what an entity may do at this moment of its animation, as flags.
package yesman.epicfight.api.animation.types;

import java.util.HashMap;
import java.util.Map;

public class EntityState {
    public static final StateFactor<Boolean> TURNING_LOCKED = new StateFactor<>("turning_locked", false);
    public static final StateFactor<Boolean> MOVEMENT_LOCKED = new StateFactor<>("movement_locked", false);
    public static final StateFactor<Boolean> ATTACKING = new StateFactor<>("attacking", false);
    public static final StateFactor<Boolean> CAN_BASIC_ATTACK = new StateFactor<>("can_basic_attack", true);
    public static final StateFactor<Boolean> SKILL_EXECUTABLE = new StateFactor<>("skill_executable", true);
    public static final StateFactor<Boolean> INACTION = new StateFactor<>("inaction", false);
    public static final StateFactor<Boolean> HURT = new StateFactor<>("hurt", false);
    public static final StateFactor<Boolean> COMBO_ATTACKS_DOABLE = new StateFactor<>("combo_attacks_doable", true);
    public static final StateFactor<Boolean> UPDATE_LIVING_MOTION = new StateFactor<>("update_living_motion", true);
    public static final StateFactor<Boolean> CAN_USE_ITEM = new StateFactor<>("can_use_item", true);
    public static final StateFactor<Boolean> CAN_SWITCH_HAND_ITEM = new StateFactor<>("can_switch_hand_item", true);

    public static final EntityState DEFAULT_STATE = new EntityState(new HashMap<>());

    private final Map<StateFactor<?>, Object> states;

    public EntityState(Map<StateFactor<?>, Object> states) {
        this.states = states;
    }

    @SuppressWarnings("unchecked")
    public <T> T getState(StateFactor<T> factor) {
        Object v = this.states.get(factor);
        return v == null ? factor.defaultValue() : (T) v;
    }

    public boolean turningLocked() {
        return this.getState(TURNING_LOCKED);
    }

    public boolean movementLocked() {
        return this.getState(MOVEMENT_LOCKED);
    }

    public boolean attacking() {
        return this.getState(ATTACKING);
    }

    public boolean inaction() {
        return this.getState(INACTION);
    }

    public boolean hurt() {
        return this.getState(HURT);
    }

    public boolean updateLivingMotion() {
        return this.getState(UPDATE_LIVING_MOTION);
    }

    @Override
    public String toString() {
        return "EntityState" + this.states;
    }

    /** A typed flag of the entity state, with its value when no animation sets it. */
    public record StateFactor<T>(String name, T defaultValue) {
        @Override
        public String toString() {
            return this.name;
        }
    }
}
