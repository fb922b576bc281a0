// Stand-in for Epic Fight's hit particle types.
package yesman.epicfight.registry.entries;

import java.util.function.Supplier;

import com.google.common.base.Suppliers;

import yesman.epicfight.particle.HitParticleType;

public final class EpicFightParticles {
    /**
     * These are made on first use and never registered as particle types, unlike Epic Fight's.
     */
    public static final Supplier<HitParticleType> HIT_BLADE = Suppliers.memoize(() -> new HitParticleType(true));
    public static final Supplier<HitParticleType> HIT_BLUNT = Suppliers.memoize(() -> new HitParticleType(true));

    private EpicFightParticles() {
    }
}
