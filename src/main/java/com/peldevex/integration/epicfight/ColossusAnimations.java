/*
 * Registers the Colossus's animations on its own humanoid armature, loaded from the mod's
 * resources, and exposes them through static accessor fields. Most entries are looping poses or
 * one-shot actions. Only PUNCH is an attack, and it carries its own collider and hit properties.
 * The fields are assigned in build, so they stay null until the builder runs it. BEATS is a fixed
 * table of eight times, evenly spaced 0.25 apart from 0.75 to 2.50.
 */
package com.peldevex.integration.epicfight;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.OBBCollider;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Animations of the Colossus, built on its own armature.
 */
public final class ColossusAnimations {

    /** Armature of the Colossus model. */
    public static final Armatures.ArmatureAccessor<HumanoidArmature> ARMATURE =
            Armatures.ArmatureAccessor.create("peldevex", "entity/son_of_the_demon", HumanoidArmature::new);

    /**
     * Each field is filled by build; before that it is null.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> IDLE;
    public static AnimationManager.AnimationAccessor<StaticAnimation> WALK;
    public static AnimationManager.AnimationAccessor<ActionAnimation> AWAKEN;
    public static AnimationManager.AnimationAccessor<ActionAnimation> CHEST_BEAT;
    public static AnimationManager.AnimationAccessor<ActionAnimation> ROAR;
    public static AnimationManager.AnimationAccessor<ActionAnimation> SMASH;
    public static AnimationManager.AnimationAccessor<ActionAnimation> GRAB;
    public static AnimationManager.AnimationAccessor<ActionAnimation> LEAP;
    public static AnimationManager.AnimationAccessor<ActionAnimation> THROW;
    public static AnimationManager.AnimationAccessor<ActionAnimation> LAND;
    public static AnimationManager.AnimationAccessor<StaticAnimation> FLY;
    public static AnimationManager.AnimationAccessor<StaticAnimation> DIVE;

    public static AnimationManager.AnimationAccessor<ActionAnimation> FLARE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> CONJURE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> JUDGMENT;
    public static AnimationManager.AnimationAccessor<ActionAnimation> THE_ONE;

    public static AnimationManager.AnimationAccessor<AttackAnimation> PUNCH;

    /** Staggered beat times, in seconds. */
    public static final float[] BEATS = {0.75F, 1.00F, 1.25F, 1.50F, 1.75F, 2.00F, 2.25F, 2.50F};

    /**
     * This is the only collider in the class and is used by PUNCH alone. The first three arguments
     * size the box and the last three offset it from the root joint.
     */
    private static final OBBCollider PUNCH_BOX = new OBBCollider(1.6D, 1.6D, 2.6D, 0.0D, 3.2D, -3.6D);

    private ColossusAnimations() {
    }

    /**
     * Every animation here is bound to ARMATURE rather than the biped. The blend-in times run from
     * 0.02 for the landing up to 0.2 for the looping idle and walk.
     */
    public static void build(AnimationManager.AnimationBuilder builder) {
        IDLE = builder.nextAccessor("colossus/idle", acc -> new StaticAnimation(0.2F, true, acc, ARMATURE));
        WALK = builder.nextAccessor("colossus/walk", acc -> new StaticAnimation(0.2F, true, acc, ARMATURE));
        AWAKEN = builder.nextAccessor("colossus/awaken", acc -> new ActionAnimation(0.05F, acc, ARMATURE));
        CHEST_BEAT = builder.nextAccessor("colossus/chest_beat", acc -> new ActionAnimation(0.10F, acc, ARMATURE));
        ROAR = builder.nextAccessor("colossus/roar", acc -> new ActionAnimation(0.15F, acc, ARMATURE));
        SMASH = builder.nextAccessor("colossus/smash", acc -> new ActionAnimation(0.08F, acc, ARMATURE));
        GRAB = builder.nextAccessor("colossus/grab", acc -> new ActionAnimation(0.10F, acc, ARMATURE));
        LEAP = builder.nextAccessor("colossus/leap", acc -> new ActionAnimation(0.10F, acc, ARMATURE));
        // FLY and DIVE are created as looping static animations, like IDLE and WALK, so they
        // repeat until something else replaces them.
        FLY = builder.nextAccessor("colossus/fly", acc -> new StaticAnimation(0.15F, true, acc, ARMATURE));
        DIVE = builder.nextAccessor("colossus/dive", acc -> new StaticAnimation(0.10F, true, acc, ARMATURE));
        FLARE = builder.nextAccessor("colossus/flare", acc -> new ActionAnimation(0.10F, acc, ARMATURE));
        CONJURE = builder.nextAccessor("colossus/conjure", acc -> new ActionAnimation(0.10F, acc, ARMATURE));
        JUDGMENT = builder.nextAccessor("colossus/judgment", acc -> new ActionAnimation(0.10F, acc, ARMATURE));
        THE_ONE = builder.nextAccessor("colossus/the_one", acc -> new ActionAnimation(0.10F, acc, ARMATURE));
        THROW = builder.nextAccessor("colossus/throw", acc -> new ActionAnimation(0.10F, acc, ARMATURE));
        LAND = builder.nextAccessor("colossus/land", acc -> new ActionAnimation(0.02F, acc, ARMATURE));

        // The block lambda builds the attack and sets its properties inline. They match the
        // warlord's blunt-blow setup (hit and swing sounds, a zero attack speed factor), with a
        // 1.2 damage multiplier and LONG stun.
        PUNCH = builder.nextAccessor("colossus/punch", acc -> {
            // ARMATURE.get() is called inside the factory, so the armature is resolved when the
            // builder runs it, not when the class loads. The hit box is attached to the armature's
            // root joint.
            AttackAnimation punch = new AttackAnimation(0.15F, 0.35F, 0.45F, 0.62F, 1.00F, PUNCH_BOX,
                    ARMATURE.get().rootJoint, acc, ARMATURE);
            punch.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(1.2F));
            punch.addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG);
            punch.addProperty(AnimationProperty.AttackPhaseProperty.HIT_SOUND, EpicFightSounds.BLUNT_HIT_HARD.get());
            punch.addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get());
            punch.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
            return punch;
        });
    }
}
