package com.peldevex.martial;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Particle types for the Seven Stars Sword's Star Marks: one mote
 * ({@link SimpleParticleType} with {@code overrideLimiter=true}).
 *
 * <p>Registered on the MOD bus.</p>
 */
public final class SevenStarsParticles {
    /**
     * Private, so only STAR_DUST is exposed.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "peldevex");

    /** One star-dust mote. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STAR_DUST =
            PARTICLES.register("star_dust", () -> new SimpleParticleType(true));

    private SevenStarsParticles() {
    }

    /**
     * Call this with the mod bus during construction. STAR_DUST.get() is unusable before the
     * registry fires.
     */
    public static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
    }
}
