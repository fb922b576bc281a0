package com.peldevex.integration.epicfight;

import net.minecraft.sounds.SoundEvent;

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
 * The Crab King's move set: every animation it fights with, plus the pinned
 * poses used while it holds or throws a target. {@link CrabKingPatch} picks
 * from these.
 */
public final class CrabKingAnimations {

    /**
     * Holds static accessors and constants only, so it is never instantiated.
     */
    private CrabKingAnimations() {}

    /**
     * Every accessor field stays null until build() assigns it, so nothing may play these before
     * the animation builder has run.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> IDLE;
    public static AnimationManager.AnimationAccessor<StaticAnimation> WALK;

    /** Wide claw sweep - room clear. */
    public static AnimationManager.AnimationAccessor<AttackAnimation> SWEEP;
    /** Single heavy snap - lands hard, long stagger. */
    public static AnimationManager.AnimationAccessor<AttackAnimation> SNAP;
    /** Downward slam - knockdown at close range. */
    public static AnimationManager.AnimationAccessor<AttackAnimation> SLAM;

    /** Roar. */
    public static AnimationManager.AnimationAccessor<ActionAnimation> ROAR;
    /** Reaching grab - snaps the pincers shut on its target. */
    public static AnimationManager.AnimationAccessor<ActionAnimation> GRAB;
    /** Standing still while the pincers hold a target. */
    public static AnimationManager.AnimationAccessor<ActionAnimation> GRAB_HOLD;

    /**
     * Dive into the floor and tunnel out near the target. Gone from view at
     * {@link #BURROW_PLUNGE}.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> BURROW;
    /**
     * Seconds into BURROW, in the same units as the beat times below.
     */
    public static final float BURROW_PLUNGE = 0.62f;

    /**
     * Spew a wall of mist and vanish behind it - view-break. Disappears at
     * {@link #MIST_RELEASE}; the mist is gone at {@link #MIST_GONE}.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> MIST;
    /**
     * Both are seconds into MIST. The King vanishes at 0.75 s and the mist lasts another 0.45 s,
     * so MIST_GONE must stay later than MIST_RELEASE.
     */
    public static final float MIST_RELEASE = 0.75f;
    public static final float MIST_GONE = 1.2f;

    /** Water ball throw: the orb forms at {@link #ORB_FORM} and is thrown at {@link #ORB_THROW}. */
    public static AnimationManager.AnimationAccessor<ActionAnimation> WATER_BALL;
    /**
     * Seconds into WATER_BALL. The orb exists for 1.15 s (0.35 to 1.5) before it leaves.
     */
    public static final float ORB_FORM = 0.35f;
    public static final float ORB_THROW = 1.5f;

    // The three held poses play on the biped armature.

    /** Held: looping pose while in the King's grip. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> HELD;
    /** Held: one-shot victim pose that holds its last frame. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> VICTIM;
    /** Held: what the target becomes while flung. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> THROWN;

    // seconds into an animation at which each beat lands.
    public static final float SLAM_IMPACT = 0.74f;
    /**
     * The pincers hold the target from 0.55 s to 2.45 s into GRAB, 1.9 s in all.
     */
    public static final float GRAB_CATCH = 0.55f;
    public static final float GRAB_RELEASE = 2.45f;

    // strike boxes, in the attacker's space: negative Z offsets reach in
    // front of the root.
    private static final OBBCollider SWEEP_BOX =
            new OBBCollider(3.7, 1.3, 2.4, 0, 1.7, -2.9);
    /**
     * Narrower than the sweep (1.9 against 3.7) but centred furthest forward (-3.6), which gives
     * the snap the longest reach of the three.
     */
    private static final OBBCollider SNAP_BOX =
            new OBBCollider(1.9, 1.3, 2.5, 0, 1.9, -3.6);
    /**
     * Centred lowest (1.2) of the three boxes, to match a downward blow.
     */
    private static final OBBCollider SLAM_BOX =
            new OBBCollider(2.3, 1.6, 2.4, 0, 1.2, -3.2);

    /**
     * A pose that locks movement, turning, actions and item use for as long
     * as it plays. loop=false holds the final frame; loop=true repeats.
     */
    private static final class Pinned extends StaticAnimation {
        /**
         * Blends into the pose over 0.08 s. The time pair runs from 0 to Float.MAX_VALUE, so the
         * locks cover the whole playback whatever the clip length, and every repeat of a looping
         * pose.
         */
        Pinned(AnimationManager.AnimationAccessor<? extends StaticAnimation> self, boolean loop) {
            super(0.08f, loop, self, Armatures.BIPED);
            // Cleared first so no inherited state entries mix with the locks below.
            this.stateSpectrumBlueprint.clear()
                    .newTimePair(0.0f, Float.MAX_VALUE)
                    .addState(EntityState.MOVEMENT_LOCKED, true)
                    .addState(EntityState.TURNING_LOCKED, true)
                    .addState(EntityState.INACTION, true)
                    .addState(EntityState.UPDATE_LIVING_MOTION, false)
                    .addState(EntityState.COMBO_ATTACKS_DOABLE, false)
                    .addState(EntityState.SKILL_EXECUTABLE, false)
                    .addState(EntityState.CAN_USE_ITEM, false)
                    .addState(EntityState.CAN_SWITCH_HAND_ITEM, false);
        }
    }

    /**
     * The cast fails with ClassCastException if BIPED is not a HumanoidArmature. This is called
     * inside the builder lambdas, so the armature is read when each animation is built. The strike
     * boxes ride this joint, which is why they are given in the attacker's space.
     */
    private static Joint root() {
        return ((HumanoidArmature) Armatures.BIPED.get()).rootJoint;
    }

    /**
     * Shared by all three strikes. The damage value multiplies base damage, so 1.0 leaves it
     * unchanged and 1.5 adds half again. Every strike gets the same hit and swing sounds. Returns
     * the same instance so callers can chain more properties.
     */
    private static <A extends AttackAnimation> A strike(A attack, float damage) {
        attack.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                ValueModifier.multiplier(damage));
        attack.addProperty(AnimationProperty.AttackPhaseProperty.HIT_SOUND, EpicFightSounds.BLUNT_HIT_HARD.get());
        attack.addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get());
        return attack;
    }

    public static void build(AnimationManager.AnimationBuilder builder) {
        IDLE = builder.nextAccessor("biped/murim/crab_king_idle",
                self -> new StaticAnimation(0.2f, true, self, Armatures.BIPED));

        // one wide pass that may hit several targets.
        SWEEP = builder.nextAccessor("biped/murim/crab_king_sweep",
                self -> strike(new AttackAnimation(0.15f, 0.30f, 0.42f, 0.62f, 0.95f,
                                SWEEP_BOX, root(), self, Armatures.BIPED), 1.0f)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER,
                                ValueModifier.adder(4)));

        // Unlike the sweep and the slam, it adds no strikes, so the snap keeps the base strike
        // count.
        SNAP = builder.nextAccessor("biped/murim/crab_king_snap",
                self -> strike(new AttackAnimation(0.15f, 0.38f, 0.50f, 0.66f, 1.20f,
                                SNAP_BOX, root(), self, Armatures.BIPED), 1.3f)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG));

        // SLAM_IMPACT (0.74 s) falls between this attack's preDelay and contact times (0.66 s and
        // 0.80 s). Keep it inside that span if either is retimed.
        SLAM = builder.nextAccessor("biped/murim/crab_king_slam",
                self -> strike(new AttackAnimation(0.15f, 0.50f, 0.66f, 0.80f, 1.40f,
                                SLAM_BOX, root(), self, Armatures.BIPED), 1.5f)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER,
                                ValueModifier.adder(3)));

        ROAR = builder.nextAccessor("biped/murim/crab_king_roar",
                self -> new ActionAnimation(0.15f, self, Armatures.BIPED));

        WALK = builder.nextAccessor("biped/murim/crab_king_walk",
                self -> new StaticAnimation(0.2f, true, self, Armatures.BIPED));

        GRAB = builder.nextAccessor("biped/murim/crab_king_grab",
                self -> new ActionAnimation(0.12f, self, Armatures.BIPED));
        GRAB_HOLD = builder.nextAccessor("biped/murim/crab_king_grab_hold",
                self -> new ActionAnimation(0.05f, self, Armatures.BIPED));
        WATER_BALL = builder.nextAccessor("biped/murim/crab_king_water_ball",
                self -> new ActionAnimation(0.15f, self, Armatures.BIPED));
        MIST = builder.nextAccessor("biped/murim/crab_king_mist",
                self -> new ActionAnimation(0.15f, self, Armatures.BIPED));
        BURROW = builder.nextAccessor("biped/murim/crab_king_burrow",
                self -> new ActionAnimation(0.15f, self, Armatures.BIPED));

        // These three go on the target, not the King. HELD and THROWN loop, VICTIM plays once and
        // stays on its last frame, and all three keep the Pinned locks while they play.
        HELD = builder.nextAccessor("biped/murim/crab_king_held", self -> new Pinned(self, true));
        VICTIM = builder.nextAccessor("biped/murim/crab_king_victim", self -> new Pinned(self, false));
        THROWN = builder.nextAccessor("biped/murim/crab_king_thrown", self -> new Pinned(self, true));
    }
}
