// Stand-in for the Dawn Day add-on's florett combo animations (timings are the stand-in's own).
package net.dawn_day.gameasset.animation;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.gameasset.ColliderPreset;

public final class DawnDayAnimations {
    private static final AnimationManager.AnimationBuilder BUILDER = new AnimationManager.AnimationBuilder("dawn_day");

    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> FLORETT_AUTO1 = combo("biped/florett_auto1", 0.08F, 0.12F, 0.24F, 0.4F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> FLORETT_AUTO2 = combo("biped/florett_auto2", 0.08F, 0.12F, 0.24F, 0.4F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> FLORETT_AUTO3 = combo("biped/florett_auto3", 0.1F, 0.14F, 0.28F, 0.45F);
    public static final AnimationManager.AnimationAccessor<ComboAttackAnimation> FLORETT_AUTO4 = combo("biped/florett_auto4", 0.12F, 0.18F, 0.34F, 0.6F);

    private DawnDayAnimations() {
    }

    private static AnimationManager.AnimationAccessor<ComboAttackAnimation> combo(String path, float antic, float preDelay,
            float contact, float recovery) {
        return BUILDER.nextAccessor(path, a -> new ComboAttackAnimation(0.1F, antic, preDelay, contact, recovery,
                ColliderPreset.SWORD, Armatures.BIPED.get().rootJoint, a, Armatures.BIPED));
    }
}
