/*
 * Wires the Blood Sect's client side through NeoForge events on the client only. It gives the
 * ninja and soldier their renderers, registers one model layer and hooks the blood droplet
 * particle to a provider. The droplet is a small opaque textured quad. It keeps the velocity it
 * was spawned with, loses speed to friction and falls under strong gravity until its short random
 * lifetime runs out.
 */
package com.peldevex.bloodsect.ninja.client;

import com.peldevex.bloodsect.BloodSect;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/** The Blood Sect's client registrations: the ninja and soldier renderers, their model layer, the droplet. */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class BloodSectClient {
    private BloodSectClient() {
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each type gets its own renderer class.
        event.registerEntityRenderer(BloodSect.BLOOD_NINJA.get(), BloodNinjaRenderer::new);
        event.registerEntityRenderer(BloodSect.BLOOD_SOLDIER.get(), BloodSoldierRenderer::new);
    }

    /** Only the reference model: {@code BloodNinjaModel.LAYER} names the same layer. */
    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ReferenceNinjaModel.LAYER, ReferenceNinjaModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent event) {
        // The sprite set is the one loaded for this particle type, and the provider keeps it for
        // every droplet it makes.
        event.registerSpriteSet(BloodSect.BLOOD_DROPLET.get(), Droplet.Provider::new);
    }

    /** A drop of blood: flung, then falling fast and gone within a second or so. */
    static final class Droplet extends TextureSheetParticle {
        Droplet(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
            super(level, x, y, z, vx, vy, vz);
            // The superclass constructor jitters and rescales the given velocity; setting it again
            // keeps the exact fling the spawner asked for.
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            pickSprite(sprites);
            // nextInt(12) gives 0 to 11, so a droplet lives 16 to 27 ticks.
            this.lifetime = 16 + this.random.nextInt(12);
            // Sizes run from 0.06 to just under 0.11.
            this.quadSize = 0.06f + this.random.nextFloat() * 0.05f;
            this.gravity = 0.9f;
            // Each tick keeps 96% of the speed, so the fall is set mostly by the 0.9 gravity.
            this.friction = 0.96f;
        }

        @Override
        public ParticleRenderType getRenderType() {
            // The opaque sheet draws the droplet with no translucent blending.
            return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
        }

        record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
            @Override
            public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                           double x, double y, double z,
                                           double vx, double vy, double vz) {
                return new Droplet(level, x, y, z, vx, vy, vz, this.sprites);
            }
        }
    }
}
