/*
 * Declares Epic Fight movesets and weapon presets for the three categories in
 * MurimWeaponCategories, and attaches both deferred registers to the mod event bus. Each preset
 * ties a category to a collider, swing and hit sounds, a hit particle and a DeferredMoveset holder
 * declared earlier in the class. Every moveset falls back on stock biped walk and run and on the
 * sword guard for blocking, so only the attacks and the idle pose are sect-specific. Nothing here
 * is usable until register has been called with the mod bus.
 */
package com.peldevex.integration.epicfight;

import net.neoforged.bus.api.IEventBus;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.collider.OBBCollider;
import yesman.epicfight.api.ex_cap.data.Moveset;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.registry.deferred.ItemPresetRegister;
import yesman.epicfight.registry.deferred.MovesetRegister;
import yesman.epicfight.registry.deferred.holders.DeferredMoveset;
import yesman.epicfight.registry.deferred.holders.DeferredWeapon;
import yesman.epicfight.registry.entries.EpicFightParticles;
import yesman.epicfight.registry.entries.EpicFightProviderConditionals;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/**
 * Epic Fight movesets and weapon presets for the three sect weapons: the iron fan, the chain
 * whip and the flying needles. Each is one-handed and cannot be placed in the offhand.
 */
public final class MurimWeapons {
    /**
     * Both registers use the peldevex id, the same one MurimSkills registers the guard skill
     * under.
     */
    private static final MovesetRegister MOVESETS = MovesetRegister.create("peldevex");
    /**
     * Kept apart from MOVESETS. A preset reaches its moveset only through a DeferredMoveset field,
     * which the supplier reads when the register runs it, after every static holder of this class
     * has been assigned.
     */
    private static final ItemPresetRegister PRESETS = ItemPresetRegister.create("peldevex");

    /** One-handed iron fan moveset. */
    public static final DeferredMoveset IRON_FAN_1H = MOVESETS.registerMoveset("iron_fan_1h",
            () -> Moveset.builder()
                    // four auto attacks, then the dash and airborne attacks
                    .addComboAttacks(SectWeaponAnimations.FAN_AUTO1, SectWeaponAnimations.FAN_AUTO2,
                            SectWeaponAnimations.FAN_AUTO3, SectWeaponAnimations.FAN_AUTO4,
                            SectWeaponAnimations.FAN_DASH, SectWeaponAnimations.FAN_AIR)
                    .addLivingMotionModifier(LivingMotions.IDLE, SectWeaponAnimations.FAN_IDLE)
                    .addLivingMotionModifier(LivingMotions.WALK, Animations.BIPED_WALK)
                    .addLivingMotionModifier(LivingMotions.RUN, Animations.BIPED_RUN)
                    .addLivingMotionModifier(LivingMotions.BLOCK, Animations.SWORD_GUARD));

    /** One-handed chain whip moveset. */
    public static final DeferredMoveset CHAIN_WHIP_1H = MOVESETS.registerMoveset("chain_whip_1h",
            () -> Moveset.builder()
                    .addComboAttacks(SectWeaponAnimations.WHIP_AUTO1, SectWeaponAnimations.WHIP_AUTO2,
                            SectWeaponAnimations.WHIP_AUTO3, SectWeaponAnimations.WHIP_AUTO4,
                            SectWeaponAnimations.WHIP_DASH, SectWeaponAnimations.WHIP_AIR)
                    .addLivingMotionModifier(LivingMotions.IDLE, SectWeaponAnimations.WHIP_IDLE)
                    .addLivingMotionModifier(LivingMotions.WALK, Animations.BIPED_WALK)
                    .addLivingMotionModifier(LivingMotions.RUN, Animations.BIPED_RUN)
                    .addLivingMotionModifier(LivingMotions.BLOCK, Animations.SWORD_GUARD));

    /** One-handed flying needles moveset. */
    public static final DeferredMoveset FLYING_NEEDLES_1H = MOVESETS.registerMoveset("flying_needles_1h",
            () -> Moveset.builder()
                    .addComboAttacks(SectWeaponAnimations.NEEDLES_AUTO1, SectWeaponAnimations.NEEDLES_AUTO2,
                            SectWeaponAnimations.NEEDLES_AUTO3, SectWeaponAnimations.NEEDLES_AUTO4,
                            SectWeaponAnimations.NEEDLES_DASH, SectWeaponAnimations.NEEDLES_AIR)
                    .addLivingMotionModifier(LivingMotions.IDLE, SectWeaponAnimations.NEEDLES_IDLE)
                    .addLivingMotionModifier(LivingMotions.WALK, Animations.BIPED_WALK)
                    .addLivingMotionModifier(LivingMotions.RUN, Animations.BIPED_RUN)
                    .addLivingMotionModifier(LivingMotions.BLOCK, Animations.SWORD_GUARD));

    /**
     * Iron fan preset. It has blade hit sound and particle, the small whoosh it shares with the
     * needles, and a collider whose third and sixth arguments (0.9 and -0.5) fall between the
     * needles' and the whip's. Offhand placement is refused, and the only moveset added is bound
     * to ONE_HAND next to the DEFAULT_1H_WIELD_STYLE conditional.
     */
    public static final DeferredWeapon IRON_FAN = PRESETS.registerWeapon("iron_fan",
            () -> WeaponCapability.builder()
                    .category(MurimWeaponCategories.IRON_FAN)
                    .collider(new OBBCollider(0.5, 0.6, 0.9, 0.0, 0.0, -0.5))
                    .swingSound(EpicFightSounds.WHOOSH_SMALL)
                    .hitSound(EpicFightSounds.BLADE_HIT)
                    .hitParticle(EpicFightParticles.HIT_BLADE)
                    .canBePlacedOffhand(false)
                    .addConditionals(EpicFightProviderConditionals.DEFAULT_1H_WIELD_STYLE)
                    .addMoveset(CapabilityItem.Styles.ONE_HAND, IRON_FAN_1H));

    /**
     * Chain whip preset. It is the only one of the three with the sharp whoosh, a blunt hit sound
     * and a blunt hit particle. Its third and sixth collider arguments, 2.4 and -2.4, are the
     * largest in magnitude here, against 0.9 and -0.5 for the fan and 0.3 and -0.2 for the
     * needles.
     */
    public static final DeferredWeapon CHAIN_WHIP = PRESETS.registerWeapon("chain_whip",
            () -> WeaponCapability.builder()
                    .category(MurimWeaponCategories.CHAIN_WHIP)
                    .collider(new OBBCollider(0.4, 0.4, 2.4, 0.0, 0.0, -2.4))
                    .swingSound(EpicFightSounds.WHOOSH_SHARP)
                    .hitSound(EpicFightSounds.BLUNT_HIT)
                    .hitParticle(EpicFightParticles.HIT_BLUNT)
                    .canBePlacedOffhand(false)
                    .addConditionals(EpicFightProviderConditionals.DEFAULT_1H_WIELD_STYLE)
                    .addMoveset(CapabilityItem.Styles.ONE_HAND, CHAIN_WHIP_1H));

    /**
     * Flying needles preset. It has the smallest collider of the three (0.2, 0.2, 0.3 in the first
     * three arguments). In every other respect it matches the iron fan: sounds, particle, offhand
     * rule, wield conditional and a single ONE_HAND moveset.
     */
    public static final DeferredWeapon FLYING_NEEDLES = PRESETS.registerWeapon("flying_needles",
            () -> WeaponCapability.builder()
                    .category(MurimWeaponCategories.FLYING_NEEDLES)
                    .collider(new OBBCollider(0.2, 0.2, 0.3, 0.0, 0.0, -0.2))
                    .swingSound(EpicFightSounds.WHOOSH_SMALL)
                    .hitSound(EpicFightSounds.BLADE_HIT)
                    .hitParticle(EpicFightParticles.HIT_BLADE)
                    .canBePlacedOffhand(false)
                    .addConditionals(EpicFightProviderConditionals.DEFAULT_1H_WIELD_STYLE)
                    .addMoveset(CapabilityItem.Styles.ONE_HAND, FLYING_NEEDLES_1H));

    /**
     * Not instantiable; the class is used only through its static holders and register.
     */
    private MurimWeapons() {
    }

    /**
     * Like MurimSkills.register, this takes the mod event bus. The bus's registry events are what
     * fill the DeferredMoveset and DeferredWeapon holders declared above.
     */
    public static void register(IEventBus modEventBus) {
        // The moveset register is attached first, in the same order the holders are declared.
        MOVESETS.register(modEventBus);
        PRESETS.register(modEventBus);
    }
}
