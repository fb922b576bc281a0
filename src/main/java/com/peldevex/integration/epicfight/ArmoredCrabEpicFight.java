/*
 * Holds the Armored Crab's Epic Fight assets and wires the whole mod into Epic Fight. The armature
 * accessor and the two claw colliders are created when the class loads. The animation accessors
 * stay null until the animation registry event runs buildAnimations. register(modBus) hooks two
 * listeners. The first fills one peldevex animation builder with the crab's animations and those
 * of the other mob classes. The second pairs each entity type with its patch constructor and
 * armature. register has to be called before those events fire, or none of this gets registered.
 */
package com.peldevex.integration.epicfight;

import com.peldevex.mob.AllianceSoldierEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.HitAnimation;
import yesman.epicfight.api.animation.types.LongHitAnimation;
import yesman.epicfight.api.animation.types.MovementAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.collider.OBBCollider;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.registry.EntityPatchRegistryEvent;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.gameasset.ColliderPreset;

/**
 * Epic Fight integration: the Armored Crab's armature, claw colliders and animations, plus the
 * registration of the animations and entity patches for the mod's mobs.
 */
public final class ArmoredCrabEpicFight {
    /**
     * The class has only static members and is never instantiated.
     */
    private ArmoredCrabEpicFight() {
    }

    /**
     * The armature is loaded from entity/armored_crab in the peldevex namespace and built by
     * ArmoredCrabArmature::new.
     */
    public static final Armatures.ArmatureAccessor<ArmoredCrabArmature> ARMATURE = Armatures.ArmatureAccessor.create(
            "peldevex", "entity/armored_crab", ArmoredCrabArmature::new);

    /**
     * The claw colliders are registered with ColliderPreset under peldevex names during class
     * initialization. They are fixed box colliders that the attack phases below attach to the claw
     * palm joints.
     */
    public static final Collider RIGHT_CLAW = ColliderPreset.registerCollider(
            ResourceLocation.fromNamespaceAndPath("peldevex", "armored_crab_right_claw"),
            new OBBCollider(0.50D, 0.40D, 0.55D, -0.20D, 0.0D, -0.55D));
    public static final Collider LEFT_CLAW = ColliderPreset.registerCollider(
            ResourceLocation.fromNamespaceAndPath("peldevex", "armored_crab_left_claw"),
            new OBBCollider(0.45D, 0.45D, 0.50D, 0.0D, -0.20D, -0.55D));

    /**
     * These accessors are not final: buildAnimations assigns them during the registry event, and
     * code that reads them earlier gets null.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> IDLE;
    public static AnimationManager.AnimationAccessor<MovementAnimation> WALK;
    public static AnimationManager.AnimationAccessor<AttackAnimation> ATTACK_RIGHT;
    public static AnimationManager.AnimationAccessor<AttackAnimation> ATTACK_LEFT;
    public static AnimationManager.AnimationAccessor<HitAnimation> HURT;
    public static AnimationManager.AnimationAccessor<LongHitAnimation> DEATH;

    /**
     * This only adds listeners; the builders and patch registrations run later, when Epic Fight
     * fires each event.
     */
    public static void register(IEventBus modBus) {
        // All of the mod's animations, not just the crab's, are created in this single peldevex
        // builder.
        modBus.addListener(AnimationManager.AnimationRegistryEvent.class, event -> event.newBuilder("peldevex", builder -> {
            // The crab's own accessors are assigned first, followed by the other mob classes'
            // builders within the same peldevex builder.
            buildAnimations(builder);
            CrabManEpicFight.buildAnimations(builder);
            TigerEpicFight.buildAnimations(builder);
            MurimAnimations.buildAnimations(builder);
            ScarletGuardianAnimations.build(builder);
        }));

        // Most types below get both a patch factory and an armature. The crab gets its own
        // armature, the demon son uses the Colossus one, and the rest use the biped.
        EpicFightEventHooks.Registry.ENTITY_PATCH.registerEvent((EntityPatchRegistryEvent event) -> {
            event.registerEntityPatch(MurimEntities.ARMORED_CRAB.get(), ArmoredCrabPatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.ARMORED_CRAB.get(), ARMATURE);
            CrabManEpicFight.registerPatch(event);
            TigerEpicFight.registerPatch(event);
            event.registerEntityPatch(MurimEntities.MOUNTAIN_BANDIT.get(), MountainBanditPatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.MOUNTAIN_BANDIT.get(), Armatures.BIPED);
            event.registerEntityPatch(MurimEntities.BANDIT_CHIEF.get(), BanditChiefPatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.BANDIT_CHIEF.get(), Armatures.BIPED);
            event.registerEntityPatch(MurimEntities.BANDIT_WARLORD.get(), BanditWarlordPatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.BANDIT_WARLORD.get(), Armatures.BIPED);
            // The demon son uses the Colossus armature instead of the biped one.
            event.registerEntityPatch(MurimEntities.SON_OF_THE_DEMON.get(), SonOfTheDemonPatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.SON_OF_THE_DEMON.get(), ColossusAnimations.ARMATURE);
            event.registerEntityPatch(MurimEntities.CRAB_KING.get(), CrabKingPatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.CRAB_KING.get(), Armatures.BIPED);
            event.registerEntityPatch(MurimEntities.HEART_DEMON.get(), HeartDemonPatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.HEART_DEMON.get(), Armatures.BIPED);
            event.registerEntityPatch(MurimEntities.AZURE_SENSEI.get(), AzureSenseiPatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.AZURE_SENSEI.get(), Armatures.BIPED);
            event.registerEntityPatch(MurimEntities.ALLIANCE_MERCHANT.get(), AllianceMerchantPatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.ALLIANCE_MERCHANT.get(), Armatures.BIPED);
            event.registerEntityPatch(MurimEntities.SCARLET_GUARDIAN.get(), ScarletGuardianPatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.SCARLET_GUARDIAN.get(), Armatures.BIPED);
            // The Golden Bell Monk's armature is registered a few lines further down, after the
            // Raven Master's.
            event.registerEntityPatch(MurimEntities.GOLDEN_BELL_MONK.get(), GoldenBellMonkPatch::new);
            event.registerEntityPatch(MurimEntities.CROW_MASTER.get(), CrowMasterPatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.CROW_MASTER.get(), Armatures.BIPED);
            event.registerEntityPatch(MurimEntities.RAVEN_MASTER.get(), RavenMasterPatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.RAVEN_MASTER.get(), Armatures.BIPED);
            Armatures.registerEntityTypeArmature(MurimEntities.GOLDEN_BELL_MONK.get(), Armatures.BIPED);
            event.registerEntityPatch(MurimEntities.GOLDEN_DRAGON_SAGE.get(), GoldenDragonSagePatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.GOLDEN_DRAGON_SAGE.get(), Armatures.BIPED);
            event.registerEntityPatch(MurimEntities.PEAK_CAPTAIN.get(), PeakCaptainPatch::new);
            Armatures.registerEntityTypeArmature(MurimEntities.PEAK_CAPTAIN.get(), Armatures.BIPED);
            // Every Alliance soldier type shares one patch and the biped armature.
            for (DeferredHolder<EntityType<?>, EntityType<AllianceSoldierEntity>> soldier : MurimEntities.ALLIANCE_SOLDIERS) {
                event.registerEntityPatch(soldier.get(), AllianceSoldierPatch::new);
                Armatures.registerEntityTypeArmature(soldier.get(), Armatures.BIPED);
            }
        });
    }

    /**
     * Each accessor is assigned from the builder under an armored_crab/ path, and every animation
     * uses the crab armature.
     */
    private static void buildAnimations(AnimationManager.AnimationBuilder builder) {
        IDLE = builder.nextAccessor("armored_crab/idle", location -> new StaticAnimation(true, location, ARMATURE));
        WALK = builder.nextAccessor("armored_crab/walk", location -> new MovementAnimation(true, location, ARMATURE));

        // The lambda calls ARMATURE.get() for the right palm joint, so the armature must be
        // loadable when the animation is built. The single phase's six timing values rise from 0.0
        // to 1.25, and the result passes through CrabManEpicFight.designedSpeed.
        ATTACK_RIGHT = builder.nextAccessor("armored_crab/attack_right", location ->
                CrabManEpicFight.designedSpeed(new AttackAnimation(0.15F, location, ARMATURE, new AttackAnimation.Phase[]{
                        new AttackAnimation.Phase(0.0F, 0.45F, 0.50F, 0.62F, 0.85F, 1.25F, ARMATURE.get().clawRightPalm, RIGHT_CLAW)
                })));

        // The left swipe is the quicker one. Every timing point comes earlier and it ends at
        // 0.9166667 instead of 1.25, with a 0.10 lead-in value against the right swipe's 0.15.
        ATTACK_LEFT = builder.nextAccessor("armored_crab/attack_left", location ->
                CrabManEpicFight.designedSpeed(new AttackAnimation(0.10F, location, ARMATURE, new AttackAnimation.Phase[]{
                        new AttackAnimation.Phase(0.0F, 0.30F, 0.34F, 0.44F, 0.60F, 0.9166667F, ARMATURE.get().clawLeftPalm, LEFT_CLAW)
                })));

        // HURT is the one animation ArmoredCrabPatch returns for all the stun types it handles.
        HURT = builder.nextAccessor("armored_crab/hurt", location -> new HitAnimation(0.08F, location, ARMATURE));
        DEATH = builder.nextAccessor("armored_crab/death", location -> new LongHitAnimation(0.16F, location, ARMATURE));
    }
}
