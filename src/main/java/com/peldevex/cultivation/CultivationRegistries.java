/*
 * Registers the Qi Deviation mob effect and two particle types, aura and qi mote, through deferred
 * registers in the "peldevex" namespace. Each entry is a static holder whose supplier only runs
 * once its register is attached to the mod event bus, so register must be called during mod setup
 * before any holder is read. Qi Deviation has no behaviour of its own: its weakening comes from
 * two attribute modifiers that scale total movement speed by 0.85 and total attack damage by 0.8.
 */
package com.peldevex.cultivation;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's minted game objects that are not items or blocks — mob effects and
 * particles — with the event-bus wiring.
 */
public final class CultivationRegistries {

    private static final DeferredRegister<MobEffect> EFFECTS
            = DeferredRegister.create(Registries.MOB_EFFECT, "peldevex");

    /**
     * Both particle types below are built with SimpleParticleType's override-limiter flag set to
     * true.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLES
            = DeferredRegister.create(Registries.PARTICLE_TYPE, "peldevex");

    /**
     * The Qi-Deviation affliction: slower movement and weaker attacks.
     */
    public static final DeferredHolder<MobEffect, MobEffect> QI_DEVIATION = EFFECTS.register("qi_deviation", () ->
            new Deviation()
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED,
                            id("qi_deviation_speed"), -0.15,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE,
                            id("qi_deviation_damage"), -0.2,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Aura particle.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> AURA
            = PARTICLES.register("aura", () -> new SimpleParticleType(true));

    /**
     * Drifting mote of qi.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> QI_MOTE
            = PARTICLES.register("qi_mote", () -> new SimpleParticleType(true));

    private CultivationRegistries() {
    }

    /**
     * Gives each attribute modifier its own namespaced id, so the speed and damage modifiers on Qi
     * Deviation stay apart.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("peldevex", path);
    }

    /**
     * Until both registers are attached here, QI_DEVIATION, AURA and QI_MOTE are not bound to any
     * registered object.
     */
    public static void register(IEventBus modBus) {
        EFFECTS.register(modBus);
        PARTICLES.register(modBus);
    }

    /**
     * Harmful; the weakening is its attribute modifiers.
     */
    private static final class Deviation extends MobEffect {
        Deviation() {
            super(MobEffectCategory.HARMFUL, 0x8B1A1A);
        }
    }
}
