/*
 * Registers the idle, combo, dash and airborne animations for three weapons (fan, whip and
 * needles) with Epic Fight's animation builder, and keeps each handle in a public static accessor.
 * build must run before any accessor is read; until then every field is null. Fan and whip attacks
 * go through strike, which sets a damage multiplier and the shared attack speed, and they hit with
 * the fixed colliders below, each anchored to the biped root joint. Needle attacks go through
 * needleThrow instead: their collider touches nothing, and a server-side timed event throws a
 * spread of needles partway through each animation.
 */
package com.peldevex.integration.epicfight;

import com.peldevex.mob.FlyingNeedleEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.AirSlashAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.api.animation.types.DashAttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.OBBCollider;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Attack + idle animations for the three sect weapons (Epic Fight integration).
 *
 * <p>All weapons are bound to the biped armature. Every attack sets
 * {@code BASIS_ATTACK_SPEED} to 1.6.</p>
 */
public final class SectWeaponAnimations {

    // ---- Accessors --------------------------------------------------------
    public static AnimationManager.AnimationAccessor<StaticAnimation> FAN_IDLE;
    public static AnimationManager.AnimationAccessor<StaticAnimation> WHIP_IDLE;
    public static AnimationManager.AnimationAccessor<StaticAnimation> NEEDLES_IDLE;

    /**
     * Four-step combos for each weapon; the step numbers match the path suffixes auto1 to auto4
     * passed to the builder in build.
     */
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> FAN_AUTO1;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> FAN_AUTO2;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> FAN_AUTO3;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> FAN_AUTO4;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> WHIP_AUTO1;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> WHIP_AUTO2;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> WHIP_AUTO3;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> WHIP_AUTO4;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> NEEDLES_AUTO1;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> NEEDLES_AUTO2;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> NEEDLES_AUTO3;
    // Combo finisher: the widest needle volley (7 needles).
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> NEEDLES_AUTO4;

    /**
     * Dash attacks take the same five timing values and a collider, as the combos do.
     */
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> FAN_DASH;
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> WHIP_DASH;
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> NEEDLES_DASH;

    /**
     * Airborne attacks use AirSlashAnimation, whose constructor takes four timing values rather
     * than five.
     */
    public static AnimationManager.AnimationAccessor<AirSlashAnimation> FAN_AIR;
    public static AnimationManager.AnimationAccessor<AirSlashAnimation> WHIP_AIR;
    // Airborne volley — throws a fan of needles while in the air.
    public static AnimationManager.AnimationAccessor<AirSlashAnimation> NEEDLES_AIR;

    // ---- Colliders --------------------------------------------------------
    // Fan: wide edge-of-the-blade arc, circular sweep, forward thrust.
    private static final OBBCollider FAN_ARC = new OBBCollider(1.1, 0.8, 1.0, 0.0, 1.0, -1.1);
    private static final OBBCollider FAN_CIRCLE = new OBBCollider(1.4, 1.0, 1.4, 0.0, 1.0, -0.6);
    /**
     * FAN_THRUST has the largest third value and the most negative last value of the fan boxes,
     * while FAN_CIRCLE has the widest first and third values.
     */
    private static final OBBCollider FAN_THRUST = new OBBCollider(0.5, 0.6, 1.5, 0.0, 1.1, -1.7);
    // Whip: long snapping lash, wide haymaker arc, looping low sweep.
    private static final OBBCollider WHIP_LASH = new OBBCollider(0.6, 0.8, 2.4, 0.0, 1.0, -2.6);
    private static final OBBCollider WHIP_ARC = new OBBCollider(2.6, 0.9, 1.8, 0.0, 1.0, -1.8);
    /**
     * WHIP_LOW matches WHIP_ARC except for its second value (0.5 against 0.9) and its fifth value
     * (0.4 against 1.0), so it is a flatter box set lower.
     */
    private static final OBBCollider WHIP_LOW = new OBBCollider(2.6, 0.5, 1.8, 0.0, 0.4, -1.8);
    // Needles: throw-only attacks — a near-empty collider parked far below the
    // player that contacts nothing. The thrown needles come from the
    // AnimationEvent in needleThrow (see FlyingNeedleEntity).
    private static final OBBCollider NO_BLOW = new OBBCollider(0.01, 0.01, 0.01, 0.0, -64.0, 0.0);

    /**
     * Holds only static members and is never instantiated.
     */
    private SectWeaponAnimations() {
    }

    /**
     * Every attack in build anchors its collider to this joint rather than to a limb joint, so the
     * boxes follow the whole body. It is called inside each builder lambda, so the biped armature
     * is resolved only when the builder runs that lambda.
     */
    private static Joint root() {
        return ((HumanoidArmature) Armatures.BIPED.get()).rootJoint;
    }

    /**
     * Adds a DAMAGE_MODIFIER multiplier and the shared attack speed, then returns the same
     * instance with its own type so callers can keep chaining addProperty. For example, FAN_AUTO4
     * passes 1.3F, which becomes ValueModifier.multiplier(1.3F); properties chained afterwards are
     * added after these two.
     */
    private static <A extends AttackAnimation> A strike(A animation, float damage) {
        animation.addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                ValueModifier.multiplier(damage));
        animation.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.6F);
        return animation;
    }

    // Throw-weapon variant: sets the attack speed and whoosh, then on the server
    // throws `count` needles `release` seconds in, spread by `yawSpread` and
    // pitched by `pitch`.
    private static <A extends AttackAnimation> A needleThrow(A animation, float release, int count,
                                                             float yawSpread, float pitch) {
        // Unlike strike, this sets no DAMAGE_MODIFIER, since the NO_BLOW collider contacts
        // nothing; the swing sound is set here, so callers add none themselves.
        animation.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.6F);
        animation.addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                EpicFightSounds.WHOOSH_SMALL.get());
        // Runs only on the server, so each volley spawns once and is not duplicated on clients.
        animation.addEvents(AnimationEvent.InTimeEvent.create(release,
                (patch, self, params) -> FlyingNeedleEntity.throwFan(patch.getOriginal(), count,
                        yawSpread, pitch), AnimationEvent.Side.SERVER));
        return animation;
    }

    // ---- Build ------------------------------------------------------------
    public static void build(AnimationManager.AnimationBuilder builder) {
        // The three idles are built the same way and differ only in path.
        FAN_IDLE = builder.nextAccessor("biped/murim/fan_idle",
                loc -> new StaticAnimation(0.15F, true, loc, Armatures.BIPED));
        // Each combo step wraps a ComboAttackAnimation in strike and then chains extra properties
        // onto the returned instance; fan damage rises from 0.9F in the first two steps to 1.3F in
        // the finisher.
        FAN_AUTO1 = builder.nextAccessor("biped/murim/fan_auto1", loc -> strike(new ComboAttackAnimation(
                        0.08F, 0.06F, 0.12F, 0.26F, 0.42F, FAN_ARC, root(), loc, Armatures.BIPED), 0.9F)
                .addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                        EpicFightSounds.WHOOSH_SMALL.get()));
        FAN_AUTO2 = builder.nextAccessor("biped/murim/fan_auto2", loc -> strike(new ComboAttackAnimation(
                        0.08F, 0.07F, 0.13F, 0.27F, 0.44F, FAN_ARC, root(), loc, Armatures.BIPED), 0.9F)
                .addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                        EpicFightSounds.WHOOSH_SMALL.get()));
        // The circular sweep adds 2 to MAX_STRIKES and, unlike steps one and two, chains no swing
        // sound.
        FAN_AUTO3 = builder.nextAccessor("biped/murim/fan_auto3", loc -> strike(new ComboAttackAnimation(
                        0.08F, 0.28F, 0.34F, 0.52F, 0.60F, FAN_CIRCLE, root(), loc, Armatures.BIPED), 1.1F)
                .addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(2.0F)));
        // The finisher uses the thrust box and StunType.LONG, the only fan attack with a stun type
        // set.
        FAN_AUTO4 = builder.nextAccessor("biped/murim/fan_auto4", loc -> strike(new ComboAttackAnimation(
                        0.08F, 0.14F, 0.18F, 0.36F, 0.54F, FAN_THRUST, root(), loc, Armatures.BIPED), 1.3F)
                .addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG));
        FAN_DASH = builder.nextAccessor("biped/murim/fan_dash", loc -> strike(new DashAttackAnimation(
                0.06F, 0.06F, 0.10F, 0.30F, 0.45F, FAN_THRUST, root(), loc, Armatures.BIPED), 1.2F));
        // The air attack reuses FAN_ARC at 1.1F, the same multiplier as FAN_AUTO3.
        FAN_AIR = builder.nextAccessor("biped/murim/fan_air", loc -> strike(new AirSlashAnimation(
                0.08F, 0.10F, 0.26F, 0.40F, FAN_ARC, root(), loc, Armatures.BIPED), 1.1F));

        WHIP_IDLE = builder.nextAccessor("biped/murim/whip_idle",
                loc -> new StaticAnimation(0.15F, true, loc, Armatures.BIPED));
        // Whip attacks chain WHOOSH_SHARP where the fan uses WHOOSH_SMALL; steps one and three
        // share WHIP_LASH, but step three's second timing value is 0.44F instead of 0.18F.
        WHIP_AUTO1 = builder.nextAccessor("biped/murim/whip_auto1", loc -> strike(new ComboAttackAnimation(
                        0.08F, 0.18F, 0.22F, 0.34F, 0.58F, WHIP_LASH, root(), loc, Armatures.BIPED), 1.0F)
                .addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                        EpicFightSounds.WHOOSH_SHARP.get()));
        // Step two pairs the wide WHIP_ARC box with 0.85F, the lowest whip multiplier, and adds 2
        // to MAX_STRIKES.
        WHIP_AUTO2 = builder.nextAccessor("biped/murim/whip_auto2", loc -> strike(new ComboAttackAnimation(
                        0.08F, 0.14F, 0.18F, 0.34F, 0.56F, WHIP_ARC, root(), loc, Armatures.BIPED), 0.85F)
                .addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(2.0F))
                .addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                        EpicFightSounds.WHOOSH_SHARP.get()));
        WHIP_AUTO3 = builder.nextAccessor("biped/murim/whip_auto3", loc -> strike(new ComboAttackAnimation(
                        0.08F, 0.44F, 0.48F, 0.60F, 0.68F, WHIP_LASH, root(), loc, Armatures.BIPED), 1.2F)
                .addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                        EpicFightSounds.WHOOSH_SHARP.get()));
        // The finisher adds 3 to MAX_STRIKES, the most of any attack here, and sets
        // StunType.KNOCKDOWN; it chains no swing sound.
        WHIP_AUTO4 = builder.nextAccessor("biped/murim/whip_auto4", loc -> strike(new ComboAttackAnimation(
                        0.08F, 0.18F, 0.22F, 0.42F, 0.70F, WHIP_LOW, root(), loc, Armatures.BIPED), 1.1F)
                .addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(3.0F))
                .addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN));
        // The whip dash and air attacks both reuse WHIP_LASH at 1.1F.
        WHIP_DASH = builder.nextAccessor("biped/murim/whip_dash", loc -> strike(new DashAttackAnimation(
                0.06F, 0.12F, 0.16F, 0.30F, 0.40F, WHIP_LASH, root(), loc, Armatures.BIPED), 1.1F));
        WHIP_AIR = builder.nextAccessor("biped/murim/whip_air", loc -> strike(new AirSlashAnimation(
                0.08F, 0.12F, 0.26F, 0.40F, WHIP_LASH, root(), loc, Armatures.BIPED), 1.1F));

        // Needles are throw-only: every needle animation release-throws a volley
        // while the collider stays parked off the player (contacts nothing).
        // The airborne volley is pitched upward by 35; ground volleys stay level
        // (pitch 0).
        NEEDLES_IDLE = builder.nextAccessor("biped/murim/needles_idle",
                loc -> new StaticAnimation(0.15F, true, loc, Armatures.BIPED));
        // Each ground needle release falls after the third timing value and before the fourth, for
        // example 0.13F between 0.12F and 0.16F here; the release moves 0.02F later at each step,
        // up to 0.21F for the dash.
        NEEDLES_AUTO1 = builder.nextAccessor("biped/murim/needles_auto1", loc -> needleThrow(new ComboAttackAnimation(
                0.06F, 0.10F, 0.12F, 0.16F, 0.40F, NO_BLOW, root(), loc, Armatures.BIPED), 0.13F, 3, 12F, 0F));
        NEEDLES_AUTO2 = builder.nextAccessor("biped/murim/needles_auto2", loc -> needleThrow(new ComboAttackAnimation(
                0.06F, 0.12F, 0.14F, 0.18F, 0.42F, NO_BLOW, root(), loc, Armatures.BIPED), 0.15F, 3, 14F, 0F));
        NEEDLES_AUTO3 = builder.nextAccessor("biped/murim/needles_auto3", loc -> needleThrow(new ComboAttackAnimation(
                0.06F, 0.14F, 0.16F, 0.20F, 0.46F, NO_BLOW, root(), loc, Armatures.BIPED), 0.17F, 3, 8F, 0F));
        NEEDLES_AUTO4 = builder.nextAccessor("biped/murim/needles_auto4", loc -> needleThrow(new ComboAttackAnimation(
                0.06F, 0.16F, 0.18F, 0.22F, 0.54F, NO_BLOW, root(), loc, Armatures.BIPED), 0.19F, 7, 60F, 0F));
        NEEDLES_DASH = builder.nextAccessor("biped/murim/needles_dash", loc -> needleThrow(new DashAttackAnimation(
                0.06F, 0.18F, 0.20F, 0.24F, 0.46F, NO_BLOW, root(), loc, Armatures.BIPED), 0.21F, 3, 10F, 0F));
        // The air volley has only four timing values, so its 0.17F release falls between the
        // second (0.14F) and the third (0.20F).
        NEEDLES_AIR = builder.nextAccessor("biped/murim/needles_air", loc -> needleThrow(new AirSlashAnimation(
                0.06F, 0.14F, 0.20F, 0.36F, NO_BLOW, root(), loc, Armatures.BIPED), 0.17F, 5, 30F, 35F));
    }
}
