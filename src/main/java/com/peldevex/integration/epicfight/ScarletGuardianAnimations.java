/*
 * Registers the Scarlet Guardian's idle, walk and two punch animations through Epic Fight's
 * animation builder and publishes their accessors in static fields. The fields are null until
 * build runs. Anything reading them, such as ScarletGuardianPatch's moveset and animator, depends
 * on build having been called first.
 */
package com.peldevex.integration.epicfight;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.OBBCollider;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;

public final class ScarletGuardianAnimations {
    public static AnimationManager.AnimationAccessor<StaticAnimation> IDLE;
    public static AnimationManager.AnimationAccessor<StaticAnimation> WALK;
    public static AnimationManager.AnimationAccessor<AttackAnimation> STRAIGHT;
    public static AnimationManager.AnimationAccessor<AttackAnimation> CROSS;

    public static void build(AnimationManager.AnimationBuilder builder) {
        // Idle and walk both use a 0.15 transition and loop.
        IDLE = builder.nextAccessor("biped/murim/guardian_idle", l -> new StaticAnimation(0.15F, true, l, Armatures.BIPED));
        WALK = builder.nextAccessor("biped/murim/guardian_walk", l -> new StaticAnimation(0.15F, true, l, Armatures.BIPED));
        // Both punches share this one collider, so changing it changes the hit area of both.
        OBBCollider box = new OBBCollider(0.95, 1.35, 1.45, 0.0, 1.5, -1.7);
        // Both attacks hit from the biped root joint. STRAIGHT keeps the base damage at a
        // multiplier of 1.0.
        STRAIGHT = builder.nextAccessor("biped/murim/guardian_straight", l -> new AttackAnimation(0.12F, 0.09F, 0.14F, 0.23F, 0.65F, box, ((HumanoidArmature) Armatures.BIPED.get()).rootJoint, l, Armatures.BIPED)
                .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(1.0F)));
        // CROSS multiplies damage by 1.1, so a 10-damage hit becomes 11. It also has a slightly
        // longer last timing value than STRAIGHT (0.7 against 0.65).
        CROSS = builder.nextAccessor("biped/murim/guardian_cross", l -> new AttackAnimation(0.12F, 0.08F, 0.12F, 0.24F, 0.7F, box, ((HumanoidArmature) Armatures.BIPED.get()).rootJoint, l, Armatures.BIPED)
                .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(1.1F)));
    }

    /**
     * The class only holds static accessors and is never instantiated.
     */
    private ScarletGuardianAnimations() { }
}
