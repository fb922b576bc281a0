// Stand-in for Epic Fight's Moveset: a weapon style's basic attack chain and the living motions it changes.
package yesman.epicfight.api.ex_cap.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;

public class Moveset {
    private final List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> comboAttacks;
    private final Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> livingMotionModifiers;

    protected Moveset(Builder builder) {
        this.comboAttacks = List.copyOf(builder.comboAttacks);
        this.livingMotionModifiers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.livingMotionModifiers));
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> getComboAttacks() {
        return this.comboAttacks;
    }

    public Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> getLivingMotionModifiers() {
        return this.livingMotionModifiers;
    }

    public static class Builder {
        private final List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> comboAttacks = new ArrayList<>();
        private final Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> livingMotionModifiers = new LinkedHashMap<>();

        @SafeVarargs
        public final Builder addComboAttacks(AnimationManager.AnimationAccessor<? extends AttackAnimation>... animations) {
            Collections.addAll(this.comboAttacks, animations);
            return this;
        }

        public Builder addLivingMotionModifier(LivingMotion motion, AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
            this.livingMotionModifiers.put(motion, animation);
            return this;
        }

        public Moveset build() {
            return new Moveset(this);
        }
    }
}
