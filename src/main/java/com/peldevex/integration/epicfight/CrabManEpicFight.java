/*
 * Wires the Crab Man into Epic Fight: ARMATURE binds the crab rig to CrabManArmature, CLAW
 * registers the claw's hitbox, buildAnimations fills the static accessors from an animation
 * builder, and registerPatch ties the entity type to CrabManPatch and the rig. The accessors stay
 * null until buildAnimations runs, and the attack clips read the rig's claw joint as they are
 * built, so the armature has to be loadable by then. WATER_BALL drives the entity's own charge and
 * release methods through timed server-side events.
 */
package com.peldevex.integration.epicfight;

import com.peldevex.mob.CrabManEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.HitAnimation;
import yesman.epicfight.api.animation.types.LongHitAnimation;
import yesman.epicfight.api.animation.types.MovementAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.collider.OBBCollider;
import yesman.epicfight.api.event.types.registry.EntityPatchRegistryEvent;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.gameasset.ColliderPreset;
import yesman.epicfight.world.damagesource.StunType;

/**
 * The Crab Man's Epic Fight integration: its armature, claw collider,
 * animations and entity patch registration.
 */
public final class CrabManEpicFight {

    /**
     * Holds only static members and is never instantiated.
     */
    private CrabManEpicFight() {}

    /** The crab rig. */
    public static final Armatures.ArmatureAccessor<CrabManArmature> ARMATURE =
            Armatures.ArmatureAccessor.create("peldevex", "entity/crab_man", CrabManArmature::new);

    /**
     * The crab's striking claw collider.
     */
    public static final Collider CLAW = ColliderPreset.registerCollider(
            ResourceLocation.fromNamespaceAndPath("peldevex", "crab_man_claw"),
            new OBBCollider(0.45, 0.45, 0.30, 0.30, -0.27, 0.0));

    /**
     * Set by buildAnimations; null before it runs.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> IDLE;
    public static AnimationManager.AnimationAccessor<MovementAnimation> WALK;
    /**
     * Basic claw strike, built with one attack phase on the claw joint.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> ATTACK_CLAW;
    /**
     * The long-reach snap: one claw strike with a long stagger and a raised
     * impact.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> CLAW_SNAP;
    /**
     * The firing pose: a one-shot ActionAnimation that charges the water
     * balls and then releases them at the target, both on the server.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> WATER_BALL;
    /**
     * Hit reaction and death clips, both on the crab rig.
     */
    public static AnimationManager.AnimationAccessor<HitAnimation> HURT;
    public static AnimationManager.AnimationAccessor<LongHitAnimation> DEATH;

    /**
     * Each nextAccessor call pairs a clip key under crab_man with a factory that builds the
     * animation when it is invoked.
     */
    static void buildAnimations(AnimationManager.AnimationBuilder builder) {
        // Idle loops as a static pose; walk loops as a movement animation.
        IDLE = builder.nextAccessor("crab_man/idle",
                self -> new StaticAnimation(true, self, ARMATURE));
        WALK = builder.nextAccessor("crab_man/walk",
                self -> new MovementAnimation(true, self, ARMATURE));
        // One attack phase hitting with the CLAW box on the rig's claw joint; ARMATURE.get() runs
        // inside the factory, so the joint is looked up only when the clip is built.
        ATTACK_CLAW = builder.nextAccessor("crab_man/attack_claw",
                self -> designedSpeed(new AttackAnimation(0.15F, self, ARMATURE,
                        new AttackAnimation.Phase(0.0F, 0.62F, 0.66F, 0.76F, 0.95F,
                                1.625F, ARMATURE.get().claw, CLAW))));
        // Same layout as ATTACK_CLAW with later timings; the phase itself carries the LONG stun
        // and a 2.5x impact multiplier, so both apply only to hits from this phase.
        CLAW_SNAP = builder.nextAccessor("crab_man/claw_snap",
                self -> designedSpeed(new AttackAnimation(0.15F, self, ARMATURE,
                        new AttackAnimation.Phase(0.0F, 0.72F, 0.74F, 0.82F, 1.3F,
                                1.7083334F, ARMATURE.get().claw, CLAW)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                        .addProperty(AnimationProperty.AttackPhaseProperty.IMPACT_MODIFIER,
                                ValueModifier.multiplier(2.5F)))));
        // One-shot spew pose: water builds up at 0.3s and is released at the
        // target at 0.82s.
        WATER_BALL = builder.nextAccessor("crab_man/water_ball",
                self -> new ActionAnimation(0.15F, self, ARMATURE)
                        .addEvents(
                                AnimationEvent.InTimeEvent.create(0.3f,
                                        (patch, anim, params) -> {
                                            // The instanceof guard makes the event do nothing for
                                            // any other entity that plays this clip.
                                            if (patch.getOriginal() instanceof CrabManEntity crab) {
                                                crab.chargeWaterBalls();
                                            }
                                        }, AnimationEvent.Side.SERVER),
                                AnimationEvent.InTimeEvent.create(0.82f,
                                        (patch, anim, params) -> {
                                            if (patch.getOriginal() instanceof CrabManEntity crab) {
                                                // Releases at whatever the patch targets when the
                                                // 0.82 event fires, not at the target it had when
                                                // charging.
                                                crab.releaseWaterBalls(patch.getTarget());
                                            }
                                        }, AnimationEvent.Side.SERVER)));
        // The leading float is the transition time into the clip: 0.08 for the hurt flinch, twice
        // that for death.
        HURT = builder.nextAccessor("crab_man/hurt",
                self -> new HitAnimation(0.08f, self, ARMATURE));
        DEATH = builder.nextAccessor("crab_man/death",
                self -> new LongHitAnimation(0.16f, self, ARMATURE));
    }

    /**
     * Pin ATTACK_SPEED_FACTOR to 0 so the move plays at the pace baked into
     * the clip.
     */
    static AttackAnimation designedSpeed(AttackAnimation attack) {
        attack.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
        // The property is applied to the whole animation, not to a phase; returning the same
        // instance lets the call wrap the constructor inline.
        return attack;
    }

    /**
     * Both registrations key on the same entity type, so Crab Man entities get CrabManPatch and
     * the crab rig together.
     */
    static void registerPatch(EntityPatchRegistryEvent event) {
        event.registerEntityPatch(MurimEntities.CRAB_MAN.get(), CrabManPatch::new);
        Armatures.registerEntityTypeArmature(MurimEntities.CRAB_MAN.get(), ARMATURE);
    }
}
