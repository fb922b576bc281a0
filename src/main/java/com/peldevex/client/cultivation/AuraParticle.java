package com.peldevex.client.cultivation;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** A single aura particle: drifts without gravity, fades out, glows, randomized size. */
public class AuraParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float startSize;
    private boolean still;

    public AuraParticle(ClientLevel level, double x, double y, double z,
                        double vx, double vy, double vz, SpriteSet sprites) {
        // The superclass constructor perturbs the given velocity, so it is reassigned below to
        // keep exactly what the caller passed.
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // Velocity is multiplied by 0.94 each tick, so drift decays instead of carrying on.
        this.friction = 0.94f;
        this.gravity = 0; // it floats
        // No collision, so particles pass through blocks.
        this.hasPhysics = false;
        // Default lifetime is 18–31 ticks, replaced by big().
        this.lifetime = 18 + this.random.nextInt(14);
        // Small by default so the particles read as motion rather than a wall
        // of blobs.
        this.startSize = 0.06f + this.random.nextFloat() * 0.07f;
        this.quadSize = startSize;
        this.setSpriteFromAge(sprites);
    }

    /** Override the size + lifetime after construction. */
    public AuraParticle big(float size, int life) {
        // Replaces both defaults. The sprite frame and alpha are then timed against the new
        // lifetime from the next tick.
        this.quadSize = size;
        this.lifetime = life;
        return this;
    }

    /** Freeze on the first frame instead of animating with age. */
    public AuraParticle still() {
        this.still = true;
        this.setSprite(sprites.get(0, 1));
        return this;
    }

    @Override
    public void tick() {
        // The superclass ages, moves and removes the particle, and applies friction.
        super.tick();
        // Alpha falls off quadratically with age, so the particle dissolves
        // smoothly instead of popping out.
        float p = age / (float) lifetime;
        this.alpha = Math.max(0f, 1f - p * p);
        if (!still) this.setSpriteFromAge(sprites); // cycle the sprite as it ages
    }

    @Override
    public ParticleRenderType getRenderType() {
        // A translucent sheet is needed for the alpha fade to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Fullbright — the aura glows regardless of block light, so it stays
     *  visible inside caves and dark buildings. */
    @Override
    protected int getLightColor(float partialTick) {
        // Packed block and sky light at 15 each.
        return 0x00F000F0; // max sky + block light
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public @Nullable Particle createParticle(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double dx, double dy, double dz) {
            // Used when these types are spawned through the level rather than spark(). No size or
            // lifetime override is applied.
            return new AuraParticle(level, x, y, z, dx, dy, dz, sprites);
        }
    }
}
