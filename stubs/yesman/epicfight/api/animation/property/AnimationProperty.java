// Stand-in for Epic Fight's animation property keys (typed keys for animation and attack-phase settings).
package yesman.epicfight.api.animation.property;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.particle.HitParticleType;
import yesman.epicfight.world.damagesource.StunType;

public abstract class AnimationProperty<T> {
    private final String name;

    protected AnimationProperty(String name) {
        this.name = name;
    }

    public String name() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Only a few keys are declared in this stub; Epic Fight's own property classes define many
     * more, such as event lists and pose modifiers.
     */
    public static class StaticAnimationProperty<T> extends AnimationProperty<T> {
        public StaticAnimationProperty(String name) {
            super(name);
        }

        public static final StaticAnimationProperty<Float> PLAY_SPEED_MODIFIER = new StaticAnimationProperty<>("play_speed_modifier");
    }

    public static class ActionAnimationProperty<T> extends AnimationProperty<T> {
        public ActionAnimationProperty(String name) {
            super(name);
        }

        public static final ActionAnimationProperty<Boolean> MOVE_VERTICAL = new ActionAnimationProperty<>("move_vertical");
    }

    public static class AttackAnimationProperty<T> extends AnimationProperty<T> {
        public AttackAnimationProperty(String name) {
            super(name);
        }

        public static final AttackAnimationProperty<Float> ATTACK_SPEED_FACTOR = new AttackAnimationProperty<>("attack_speed_factor");
        public static final AttackAnimationProperty<Float> BASIS_ATTACK_SPEED = new AttackAnimationProperty<>("basis_attack_speed");
        public static final AttackAnimationProperty<Boolean> FIXED_MOVE_DISTANCE = new AttackAnimationProperty<>("fixed_move_distance");
    }

    public static class AttackPhaseProperty<T> extends AnimationProperty<T> {
        public AttackPhaseProperty(String name) {
            super(name);
        }

        public static final AttackPhaseProperty<ValueModifier> DAMAGE_MODIFIER = new AttackPhaseProperty<>("damage_modifier");
        public static final AttackPhaseProperty<ValueModifier> ARMOR_NEGATION_MODIFIER = new AttackPhaseProperty<>("armor_negation_modifier");
        public static final AttackPhaseProperty<ValueModifier> IMPACT_MODIFIER = new AttackPhaseProperty<>("impact_modifier");
        public static final AttackPhaseProperty<ValueModifier> MAX_STRIKES_MODIFIER = new AttackPhaseProperty<>("max_strikes_modifier");
        public static final AttackPhaseProperty<StunType> STUN_TYPE = new AttackPhaseProperty<>("stun_type");
        public static final AttackPhaseProperty<SoundEvent> SWING_SOUND = new AttackPhaseProperty<>("swing_sound");
        public static final AttackPhaseProperty<SoundEvent> HIT_SOUND = new AttackPhaseProperty<>("hit_sound");
        public static final AttackPhaseProperty<Supplier<HitParticleType>> PARTICLE = new AttackPhaseProperty<>("particle");
    }
}
