/*
 * Sets up Epic Fight support for the tiger. It declares the tiger armature and four registered
 * colliders, builds the idle, walk, attack, hurt and death animations against that armature, and
 * binds the tiger's patch and armature to its entity type. buildAnimations fills the public
 * accessors, so they stay null until it runs. Each attack passes through
 * CrabManEpicFight.designedSpeed and hits through one of the colliders, anchored to a paw, head or
 * body joint.
 */
package com.peldevex.integration.epicfight;

import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.TigerEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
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
 * Epic Fight support for the {@link TigerEntity}: its armature, hitboxes and
 * attack, hurt and death animations.
 */
public final class TigerEpicFight {

    /**
     * The model is loaded from the "peldevex" namespace at "entity/tiger", and every tiger
     * animation below is bound to it.
     */
    public static final Armatures.ArmatureAccessor<TigerArmature> ARMATURE =
            Armatures.ArmatureAccessor.create("peldevex", "entity/tiger", TigerArmature::new);

    // ---- Colliders --------------------------------------------------------
    // Low and forward — the paw sweeps along the ground ahead of the tiger.
    public static final Collider PAW = ColliderPreset.registerCollider(
            ResourceLocation.fromNamespaceAndPath("peldevex", "tiger_paw"),
            new OBBCollider(0.45, 0.4, 0.75, 0.0, 0.0 - 0.3, 0.0 - 0.45));

    // Larger paw box for the maul, reaching farther out.
    public static final Collider MAUL_PAW = ColliderPreset.registerCollider(
            ResourceLocation.fromNamespaceAndPath("peldevex", "tiger_maul_paw"),
            new OBBCollider(0.6, 0.6, 0.85, 0.0, 0.0 - 0.3, 0.0 - 0.5));

    // Narrow, deep strike for the bite.
    public static final Collider JAWS = ColliderPreset.registerCollider(
            ResourceLocation.fromNamespaceAndPath("peldevex", "tiger_jaws"),
            new OBBCollider(0.45, 0.4, 0.55, 0.0, 0.0 - 0.25, 0.0 - 1.0));

    // Long and wide — the whole body comes down on a pounce.
    public static final Collider POUNCE = ColliderPreset.registerCollider(
            ResourceLocation.fromNamespaceAndPath("peldevex", "tiger_pounce"),
            new OBBCollider(0.8, 0.75, 0.95, 0.0, 0.0 - 0.4, 0.0 - 1.8));

    // ---- Animation accessors ----------------------------------------------
    public static AnimationManager.AnimationAccessor<StaticAnimation> IDLE;
    public static AnimationManager.AnimationAccessor<MovementAnimation> WALK;
    public static AnimationManager.AnimationAccessor<AttackAnimation> SWIPE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> BITE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> DOUBLE_SWIPE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> POUNCE_ATTACK;
    public static AnimationManager.AnimationAccessor<AttackAnimation> MAUL;
    public static AnimationManager.AnimationAccessor<HitAnimation> HURT;
    public static AnimationManager.AnimationAccessor<LongHitAnimation> DEATH;

    /**
     * Holds only static members and is never instantiated.
     */
    private TigerEpicFight() {
    }

    /**
     * Each attack is an AttackAnimation with one or more Phases; each Phase names the joint its
     * collider follows, and the finished animation is passed through
     * CrabManEpicFight.designedSpeed.
     */
    static void buildAnimations(AnimationManager.AnimationBuilder builder) {
        IDLE = builder.nextAccessor("tiger/idle",
                loc -> new StaticAnimation(true, loc, ARMATURE));
        WALK = builder.nextAccessor("tiger/walk",
                loc -> new MovementAnimation(true, loc, ARMATURE));
        // The swipe is a single phase on the right front foot with the PAW box and no damage
        // modifier.
        SWIPE = builder.nextAccessor("tiger/swipe", loc -> CrabManEpicFight.designedSpeed(new AttackAnimation(0.12F,
                loc, ARMATURE, new AttackAnimation.Phase(0.0F, 0.18F, 0.22F, 0.36F, 0.50F, 0.80F,
                ARMATURE.get().frontFootRight, PAW))));
        // The bite follows the head joint with the narrow JAWS box, and its second timing value
        // comes later than the swipe's (0.30F against 0.18F).
        BITE = builder.nextAccessor("tiger/bite", loc -> CrabManEpicFight.designedSpeed(new AttackAnimation(0.12F,
                loc, ARMATURE, new AttackAnimation.Phase(0.0F, 0.30F, 0.36F, 0.48F, 0.65F, 0.90F,
                ARMATURE.get().head, JAWS))));
        // Two phases share the timeline: the first ends at 0.45F exactly where the second begins,
        // switching from the right front foot to the left. Each phase has a 0.75 multiplier, so
        // landing both totals 0.75 + 0.75 = 1.5.
        DOUBLE_SWIPE = builder.nextAccessor("tiger/double_swipe", loc -> CrabManEpicFight.designedSpeed(new AttackAnimation(0.12F,
                loc, ARMATURE, new AttackAnimation.Phase(0.0F, 0.15F, 0.20F, 0.32F, 0.40F, 0.45F,
                ARMATURE.get().frontFootRight, PAW)
                .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(0.75F)),
                new AttackAnimation.Phase(0.45F, 0.45F, 0.50F, 0.66F, 0.85F, 1.2F,
                        ARMATURE.get().frontFootLeft, PAW)
                        .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(0.75F)))));
        // The leap event fires at 0.36F on the server only, earlier than the phase's 0.50F and
        // 0.55F values, so the tiger is already moving before the strike window. The hit itself
        // has a 1.25 multiplier and StunType.LONG.
        POUNCE_ATTACK = builder.nextAccessor("tiger/pounce", loc -> CrabManEpicFight.designedSpeed(new AttackAnimation(0.12F,
                        loc, ARMATURE, new AttackAnimation.Phase(0.0F, 0.50F, 0.55F, 0.95F, 1.10F, 1.60F,
                        ARMATURE.get().body, POUNCE)
                        .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(1.25F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)))
                .addEvents(AnimationEvent.InTimeEvent.create(0.36F, (patch, animation, params) -> {
                    // Launch the tiger at its current target.
                    Entity entity = patch.getOriginal();
                    // The event does nothing if the patch's entity is not a TigerEntity.
                    if (entity instanceof TigerEntity tiger) {
                        tiger.leapAt(patch.getTarget());
                    }
                }, AnimationEvent.Side.SERVER)));
        // The maul is the heaviest attack: a 1.5 damage multiplier, a 2.5 impact multiplier,
        // StunType.LONG, the larger MAUL_PAW box and the longest phase, ending at 1.8F.
        MAUL = builder.nextAccessor("tiger/maul", loc -> CrabManEpicFight.designedSpeed(new AttackAnimation(0.15F,
                loc, ARMATURE, new AttackAnimation.Phase(0.0F, 0.80F, 0.84F, 1.0F, 1.2F, 1.8F,
                ARMATURE.get().frontFootRight, MAUL_PAW)
                .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(1.5F))
                .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                .addProperty(AnimationProperty.AttackPhaseProperty.IMPACT_MODIFIER, ValueModifier.multiplier(2.5F)))));
        // HURT is a HitAnimation and DEATH a LongHitAnimation; neither passes through
        // designedSpeed.
        HURT = builder.nextAccessor("tiger/hurt",
                loc -> new HitAnimation(0.08F, loc, ARMATURE));
        DEATH = builder.nextAccessor("tiger/death",
                loc -> new LongHitAnimation(0.16F, loc, ARMATURE));
    }

    /**
     * Registers TigerPatch as the tiger's patch factory and binds ARMATURE to the tiger entity
     * type, so that type uses the armature every tiger animation above was built against.
     */
    static void registerPatch(EntityPatchRegistryEvent event) {
        event.registerEntityPatch(MurimEntities.TIGER.get(), TigerPatch::new);
        Armatures.registerEntityTypeArmature(MurimEntities.TIGER.get(), ARMATURE);
    }
}
