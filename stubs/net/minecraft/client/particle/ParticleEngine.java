// Stand-in for Minecraft's ParticleEngine: the live client particles (ticked, never drawn) and the providers by type.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    /**
     * The particle joins the live list at once; Minecraft queues new particles and adds them on
     * its next tick, with a cap per render type.
     */
    public void add(Particle particle) {
        particles.add(particle);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Registers a provider built over the type's sprite set (one sprite named after the type). */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        // One frame covering the whole atlas under the type's id takes the place of the frames
        // Minecraft reads from the particle's description file.
        providers.put(type, registration.create(new Sprites(List.of(new TextureAtlasSprite(
                TextureAtlas.LOCATION_PARTICLES, id, 0f, 1f, 0f, 1f)))));
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, ClientLevel level, double x, double y,
                                                               double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null) return null;
        Particle p = provider.createParticle(options, level, x, y, z, xd, yd, zd);
        if (p != null) add(p);
        return p;
    }

    public void tick() {
        for (Particle p : new ArrayList<>(particles)) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    public List<Particle> particles() {
        return particles;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** A sprite set over a fixed list of frames. */
    public record Sprites(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return sprites.get(Math.min(sprites.size() - 1, age * (sprites.size() - 1) / Math.max(1, lifetime)));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }
    }
}
