/*
 * Registers the thunder_spark particle type under the peldevex namespace through a deferred
 * register. The type exists only after register has hooked that register to the mod bus.
 */
package com.peldevex.martial;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The lightning's own particle. */
public final class ThunderSaberParticles {
    /**
     * Registered under the peldevex namespace.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "peldevex");

    /** The thunder spark; it ignores the particle limiter. */
    public static final DeferredHolder<ParticleType<?>,
            SimpleParticleType> THUNDER_SPARK =
            PARTICLES.register("thunder_spark", () -> new SimpleParticleType(true));

    private ThunderSaberParticles() {}

    public static void register(IEventBus modBus) {
        // Until this call the holder stays unbound, and any get() on THUNDER_SPARK fails.
        PARTICLES.register(modBus);
    }
}
