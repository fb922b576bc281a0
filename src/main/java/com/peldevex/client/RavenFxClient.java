/*
 * Client-side effects for raven gates: a feather particle type and a per-tick routine that lights
 * a gate and sheds feathers around it. onRegisterParticles binds the feather sprite set to
 * Feather.Provider, which builds each Feather. gateTick fires two Photon flashes on a gate's first
 * tick, then spawns feathers near its rim on any tick where the gate is at least 30% open. Each
 * feather drifts under light gravity and friction, sways, spins, and fades out over its last ten
 * ticks.
 */
package com.peldevex.client;

import com.lowdragmc.photon.client.light.DynamicLight;
import com.lowdragmc.photon.client.light.PhotonLights;
import com.peldevex.martial.RavenGateEntity;
import com.peldevex.martial.RavenParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Shadow Raven – feather particles and Photon light cues for its gates.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class RavenFxClient {
    private RavenFxClient() {
    }

    @SubscribeEvent
    public static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(RavenParticles.FEATHER.get(), Feather.Provider::new);
    }

    // -----------------------------------------------------------------------
    // Per-tick gate effects
    // -----------------------------------------------------------------------

    /**
     * Client effects for one gate tick: a Photon flash on its first tick, then feather
     * particles drifting off the rim once it is open far enough.
     */
    public static void gateTick(RavenGateEntity gate) {
        ClientLevel level = (ClientLevel) gate.level();
        float r = gate.size();
        // Effect centre: kind 2 stands upright and is centred 1.25 sizes above its base, as in
        // RavenGateRenderer's translate. Kind 1 sits 0.2 below the base and any other kind 0.2
        // above.
        double cy = gate.kind() == 2 ? gate.getY() + r * 1.25
                : gate.getY() + (gate.kind() == 1 ? -0.2 : 0.2);

        // Photon flash on the first living tick
        if (gate.tickCount == 1 && PhotonLights.isEnabled()) {
            // Both flashes last the rest of the gate's life but at least four ticks; life 20 gives
            // 19 ticks, life 3 gives 4.
            int ticks = Math.max(4, gate.life() - 1);
            // An ember-orange burst and a violet rim.
            PhotonLights.flash(new DynamicLight().point()
                    .at(gate.getX(), cy, gate.getZ())
                    .color(1.0f, 0.60f, 0.20f)
                    .intensity(1.5f).range(4f + r * 4f)
                    .sourceRadius(r * 0.3f)
                    .volumetric(0f), ticks);
            PhotonLights.flash(new DynamicLight().point()
                    .at(gate.getX(), cy, gate.getZ())
                    .color(0.5f, 0.3f, 1.0f)
                    .intensity(0.9f).range(3f + r * 3f)
                    .sourceRadius(r * 0.2f)
                    .volumetric(PhotonLights.isVolumetricEnabled() ? 0.3f : 0f), ticks);
        }

        // Openness is sampled with a partial tick of 0; below 0.3 no feathers spawn.
        if (gate.openness(0f) < 0.3f) return;
        RandomSource rng = level.random;
        // Attempts scale with radius: r = 2 gives 3, and r = 0.2 rounds to 0 but is raised to 1.
        // Each attempt passes one time in three, so r = 2 averages one feather per tick.
        int per = Math.max(1, Math.round(r * 1.5f));
        for (int i = 0; i < per; i++) {
            if (rng.nextInt(3) != 0) continue;
            double a = rng.nextDouble() * Math.PI * 2;
            // Spawn distance runs from 0.85 to 1.25 radii, on and just past the rim.
            double d = r * (0.85 + rng.nextDouble() * 0.4);
            double x, y, z;
            if (gate.kind() == 2) {
                // For the upright gate the ring lies in a vertical plane: the sideways offset runs
                // along the facing angle and the height is stretched by 1.3, matching the
                // renderer's taller scale.
                double side = Math.cos(a) * d, up = Math.sin(a) * d * 1.3;
                double rad = Math.toRadians(gate.facing());
                x = gate.getX() + Math.cos(rad) * side;
                z = gate.getZ() + Math.sin(rad) * side;
                y = cy + up;
            } else {
                x = gate.getX() + Math.cos(a) * d;
                z = gate.getZ() + Math.sin(a) * d;
                y = cy;
            }
            level.addParticle(RavenParticles.FEATHER.get(), x, y, z,
                    (rng.nextDouble() - 0.5) * 0.05,
                    0.02 + rng.nextDouble() * 0.04,
                    (rng.nextDouble() - 0.5) * 0.05);
        }
    }

    // -----------------------------------------------------------------------
    // Feather particle
    // -----------------------------------------------------------------------

    static final class Feather extends TextureSheetParticle {
        /**
         * swayPhase offsets each feather's sway, swaySpeed sets its rate, and turn is the roll
         * added every tick.
         */
        private final float swayPhase, swaySpeed, turn;

        Feather(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
            super(level, x, y, z, vx, vy, vz);
            // Overwrite what the base constructor set, so the feather starts with exactly the
            // velocity passed in.
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            pickSprite(sprites);
            // Lifetime is 40 to 79 ticks.
            this.lifetime = 40 + this.random.nextInt(40);
            this.quadSize = 0.10f + this.random.nextFloat() * 0.08f;
            this.gravity = 0.015f;
            this.friction = 0.94f;
            this.swayPhase = this.random.nextFloat() * (float) Math.PI * 2f;
            this.swaySpeed = 0.15f + this.random.nextFloat() * 0.1f;
            this.turn = (this.random.nextFloat() - 0.5f) * 0.2f;
            this.roll = this.random.nextFloat() * (float) Math.PI * 2f;
            this.oRoll = this.roll;
        }

        @Override
        public void tick() {
            super.tick();
            // The previous roll is kept before advancing, so rendering can interpolate between
            // ticks.
            this.oRoll = this.roll;
            this.roll += this.turn;
            // Sine sway of amplitude 0.012 is added to velocity each tick, at 60% on Z, and
            // friction damps it into a flutter.
            float sway = Mth.sin(this.swayPhase + this.age * this.swaySpeed) * 0.012f;
            this.xd += sway;
            this.zd += sway * 0.6f;
            if (this.age > this.lifetime - 10) {
                // Linear fade over the last ten ticks: with lifetime 50, alpha is 0.5 at age 45.
                this.alpha = Math.max(0f, (this.lifetime - this.age) / 10f);
            }
        }

        @Override
        public ParticleRenderType getRenderType() {
            // A translucent sheet is needed for the alpha fade to blend.
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
            @Override
            public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                           double x, double y, double z,
                                           double vx, double vy, double vz) {
                return new Feather(level, x, y, z, vx, vy, vz, this.sprites);
            }
        }
    }
}
