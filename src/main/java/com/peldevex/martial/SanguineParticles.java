package com.peldevex.martial;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import yesman.epicfight.particle.HitParticleType;

/**
 * Peldevex particle types.
 */
public final class SanguineParticles {

    /**
     * A second PARTICLE_TYPE register in "peldevex", alongside RavenParticles'; ids must stay
     * distinct.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "peldevex");

    /** An EpicFight hit particle type registered as {@code no_hit}. */
    public static final DeferredHolder<ParticleType<?>, HitParticleType> NO_HIT =
            PARTICLES.register("no_hit", () -> new HitParticleType(false));

    private SanguineParticles() {
    }

    /**
     * Must be given the mod bus, or NO_HIT never resolves.
     */
    public static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
    }
}
