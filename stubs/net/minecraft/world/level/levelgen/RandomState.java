// Stand-in for Minecraft's RandomState: the per-world state of a noise generator (its climate sampler and seed).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

/**
 * Uses the settings' noise router as given, unlike Minecraft, which builds it from noises seeded
 * by the world seed.
 */
public final class RandomState {
    private final NoiseRouter router;
    private final Climate.Sampler sampler;
    private final long seed;

    private RandomState(NoiseRouter router, long seed) {
        this.router = router;
        this.seed = seed;
        this.sampler = new Climate.Sampler(router.temperature(), router.vegetation(), router.continents(),
                router.erosion(), router.depth(), router.ridges());
    }

    public static RandomState create(NoiseGeneratorSettings settings, long seed) {
        return new RandomState(settings.noiseRouter(), seed);
    }

    public NoiseRouter router() {
        return router;
    }

    public Climate.Sampler sampler() {
        return sampler;
    }

    public long seed() {
        return seed;
    }
}
