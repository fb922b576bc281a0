package com.peldevex.martial;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Peldevex particle types.
 */
public final class RavenParticles {

    /**
     * Shares the "peldevex" particle namespace with SanguineParticles' register, so names across
     * both must not clash.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "peldevex");

    /** Raven feather particle. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FEATHER =
            PARTICLES.register("raven_feather", () -> new SimpleParticleType(false));

    private RavenParticles() {
    }

    /**
     * Must be given the mod bus, or FEATHER never resolves.
     */
    public static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
    }
}
