/*
 * Registers the bandit warlord's biped animations with Epic Fight's animation builder and keeps
 * their accessors in static fields for other classes to read. Looping poses, one-shot actions, an
 * airborne pose and four attacks are created in build. The attacks all receive the same blunt,
 * heavy hit setup through blow. Each accessor field holds null until build has run, so anything
 * that reads them must run after registration.
 */
package com.peldevex.integration.epicfight;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.OBBCollider;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Animations of the bandit warlord, built on the biped armature.
 */
public final class BanditWarlordAnimations {

    /**
     * Assigned only inside build; code that reads these fields earlier sees null.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> IDLE;
    public static AnimationManager.AnimationAccessor<StaticAnimation> WALK;
    public static AnimationManager.AnimationAccessor<StaticAnimation> DIVE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> CRUSHER;
    public static AnimationManager.AnimationAccessor<AttackAnimation> EARTH_BREAKER;
    public static AnimationManager.AnimationAccessor<AttackAnimation> BULL_CHARGE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> SKY_BREAKER;
    public static AnimationManager.AnimationAccessor<ActionAnimation> ROAR;
    public static AnimationManager.AnimationAccessor<ActionAnimation> LAND;
    public static AnimationManager.AnimationAccessor<ActionAnimation> COLLAPSE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> LEAP_LAND;
    public static AnimationManager.AnimationAccessor<ActionAnimation> TRANSFORM;
    public static AnimationManager.AnimationAccessor<StaticAnimation> LEAP;

    public static final float COLLAPSE_IMPACT = 0.7F;
    public static final float LEAP_JUMP = 0.3F;

    public static final float EARTH_IMPACT = 0.78F;
    public static final float SKY_IMPACT = 0.5F;
    public static final float LAND_LENGTH = 2.78F;

    /**
     * Airborne pose: for its whole length turning is locked and the entity is
     * inactive, with no living-motion updates and no combo attacks.
     */
    static final class Airborne extends StaticAnimation {
        /**
         * The state spectrum is cleared, then one time pair from 0 to Float.MAX_VALUE is set.
         * Those states therefore hold for any playback time, whatever the animation's length. The
         * false argument makes the pose non-looping, and the blend-in time is 0.1.
         */
        Airborne(AnimationManager.AnimationAccessor<? extends StaticAnimation> self) {
            super(0.1F, false, self, Armatures.BIPED);
            this.stateSpectrumBlueprint.clear()
                    .newTimePair(0.0F, Float.MAX_VALUE)
                    .addState(EntityState.TURNING_LOCKED, true)
                    .addState(EntityState.INACTION, true)
                    .addState(EntityState.UPDATE_LIVING_MOTION, false)
                    .addState(EntityState.COMBO_ATTACKS_DOABLE, false);
        }
    }

    /**
     * Each attack gets its own oriented box. The first three arguments size it and the last three
     * offset its centre from the joint it is attached to.
     */
    private static final OBBCollider CRUSHER_BOX = new OBBCollider(1.4D, 1.3D, 2.2D, 0.0D, 2.1D, -3.0D);
    private static final OBBCollider EARTH_BOX = new OBBCollider(2.2D, 1.4D, 2.2D, 0.0D, 1.0D, -2.6D);
    private static final OBBCollider CHARGE_BOX = new OBBCollider(1.6D, 1.8D, 1.4D, 0.0D, 1.8D, -1.6D);
    private static final OBBCollider SKY_BOX = new OBBCollider(1.4D, 2.0D, 1.5D, 0.0D, 2.2D, -2.0D);

    private BanditWarlordAnimations() {
    }

    /**
     * The biped armature is cast to HumanoidArmature so its root joint can carry the hit boxes.
     * This works only while Armatures.BIPED resolves to a humanoid armature; otherwise the cast
     * throws ClassCastException.
     */
    private static Joint root() {
        return ((HumanoidArmature) Armatures.BIPED.get()).rootJoint;
    }

    /**
     * Stamps the shared heavy-blow properties onto an attack and returns the same instance, typed
     * as the caller's subtype. Callers can then chain further addProperty calls. Only the damage
     * multiplier and stun type vary per attack; the hit and swing sounds are the same for all
     * four. The attack speed factor is fixed at 0.
     */
    private static <A extends AttackAnimation> A blow(A animation, float damageMultiplier, StunType stunType) {
        animation.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                ValueModifier.multiplier(damageMultiplier));
        animation.addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, stunType);
        animation.addProperty(AnimationProperty.AttackPhaseProperty.HIT_SOUND,
                EpicFightSounds.BLUNT_HIT_HARD.get());
        animation.addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                EpicFightSounds.WHOOSH_BIG.get());
        animation.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
        return animation;
    }

    /**
     * Each nextAccessor call ties a resource path to a factory that receives the accessor. The
     * order of calls here is the order in which the accessors are requested from the builder.
     */
    public static void build(AnimationManager.AnimationBuilder builder) {
        IDLE = builder.nextAccessor("biped/murim/warlord_idle",
                acc -> new StaticAnimation(0.2F, true, acc, Armatures.BIPED));
        WALK = builder.nextAccessor("biped/murim/warlord_walk",
                acc -> new StaticAnimation(0.2F, true, acc, Armatures.BIPED));
        DIVE = builder.nextAccessor("biped/murim/warlord_dive",
                acc -> new StaticAnimation(0.1F, true, acc, Armatures.BIPED));
        ROAR = builder.nextAccessor("biped/murim/warlord_roar",
                acc -> new ActionAnimation(0.15F, acc, Armatures.BIPED));
        LAND = builder.nextAccessor("biped/murim/warlord_land",
                acc -> new ActionAnimation(0.02F, acc, Armatures.BIPED));
        COLLAPSE = builder.nextAccessor("biped/murim/warlord_collapse",
                acc -> new ActionAnimation(0.15F, acc, Armatures.BIPED));
        TRANSFORM = builder.nextAccessor("biped/murim/warlord_transform",
                acc -> new ActionAnimation(0.1F, acc, Armatures.BIPED));
        // Airborne::new fits the factory shape directly because its constructor takes only the
        // accessor.
        LEAP = builder.nextAccessor("biped/murim/warlord_leap", Airborne::new);
        LEAP_LAND = builder.nextAccessor("biped/murim/warlord_leap_land",
                acc -> new ActionAnimation(0.02F, acc, Armatures.BIPED));

        // After the 0.15 blend time, the four phase times must rise in order (0.30, 0.40, 0.56,
        // 0.90 here). The other attacks follow the same pattern with their own values.
        CRUSHER = builder.nextAccessor("biped/murim/warlord_crusher",
                acc -> blow(new AttackAnimation(0.15F, 0.30F, 0.40F, 0.56F, 0.90F, CRUSHER_BOX,
                        root(), acc, Armatures.BIPED), 1.0F, StunType.LONG));
        // The strike-cap adder is chained onto blow's result. Earth breaker gains 3 and bull
        // charge gains 4, while crusher and sky breaker keep the default cap.
        EARTH_BREAKER = builder.nextAccessor("biped/murim/warlord_earth_breaker",
                acc -> blow(new AttackAnimation(0.15F, 0.60F, 0.72F, 0.86F, 1.40F, EARTH_BOX,
                        root(), acc, Armatures.BIPED), 1.3F, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(3)));
        BULL_CHARGE = builder.nextAccessor("biped/murim/warlord_bull_charge",
                acc -> blow(new AttackAnimation(0.15F, 0.35F, 0.45F, 1.05F, 1.30F, CHARGE_BOX,
                        root(), acc, Armatures.BIPED), 1.1F, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(4)));
        SKY_BREAKER = builder.nextAccessor("biped/murim/warlord_sky_breaker",
                acc -> blow(new AttackAnimation(0.15F, 0.35F, 0.42F, 0.60F, 0.95F, SKY_BOX,
                        root(), acc, Armatures.BIPED), 1.4F, StunType.LONG));
    }
}
