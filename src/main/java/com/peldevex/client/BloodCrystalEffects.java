package com.peldevex.client;

import com.lowdragmc.photon.client.gameobject.emitter.data.MaterialSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.material.TextureMaterial;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;
import com.lowdragmc.photon.client.gameobject.emitter.data.shape.Dot;
import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleConfig;
import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleEmitter;
import com.lowdragmc.photon.client.gameobject.particle.TileParticle;
import com.lowdragmc.photon.client.light.DynamicLight;
import com.lowdragmc.photon.client.light.PhotonLights;
import com.peldevex.martial.BloodCrystalEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

/**
 * The crystal's break, drawn with Photon.
 *
 * <p>Every unshed break flashes a point light when Photon lights are enabled. A grand break also
 * throws a burst of up to {@link #EXPLOSION_SHARDS} shards as one emitter, which is removed once its
 * shards have settled. A shed crystal shows nothing.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class BloodCrystalEffects {
    /**
     * Texture for every shard; the emitter's material list is cleared so this is its only
     * material.
     */
    private static final ResourceLocation SHARD = ResourceLocation.fromNamespaceAndPath("peldevex",
            "textures/particle/blood_shard.png");
    /**
     * ARGB colours with full alpha. Each shard picks one at random, and entry 1 is also the
     * emitter's start colour.
     */
    private static final int[] REDS = { 0xFF8E1424, 0xFFC0283B, 0xFFE8566A, 0xFFFFB3BD };

    /** Particles in one full burst; a sword's burst throws half as many. */
    static final int EXPLOSION_SHARDS = 160;

    /** A running burst to reap once its shards have settled. */
    private record Burst(ParticleEmitter emitter, long until) {}

    /**
     * Filled by explode and drained by tick. An entry stays until its game time has passed or no
     * level is loaded, and then its emitter is removed.
     */
    private static final List<Burst> BURSTS = new ArrayList<>();
    /**
     * Counts every shard created, half bursts included. It is never reset.
     */
    private static int shardsThrown;

    private BloodCrystalEffects() {}

    /**
     * Plays as a crystal breaks: a light flash when Photon lights are enabled, plus a shard burst
     * for a grand break.
     *
     * <p>A crystal that was shed shows nothing.
     */
    public static void broke(BloodCrystalEntity crystal) {
        if (crystal.shed()) {
            return;
        }
        boolean grand = crystal.state() == 7; // state 7: the grand break
        Vec3 at = crystal.centre();
        if (PhotonLights.isEnabled()) {
            PhotonLights.flash(
                    new DynamicLight()
                            .point()
                            .at(at.x, at.y, at.z)
                            .color(0.6f, 0.03f, 0.05f)
                            .intensity(grand ? (crystal.sword() ? 2.4f : 3.2f) : 0.9f)
                            .range(grand ? (crystal.sword() ? 5f : 7f) : 2.2f)
                            .sourceRadius(grand ? 0.8f : 0.2f),
                    grand ? 10 : 5);
        }
        if (grand) {
            explode(crystal, at);
        }
    }

    /**
     * Throws one burst of slivers.
     *
     * <p>One in four flies fast and low around a flat ring; the rest leave slower over a wider spread
     * of heights. Direction, speed, size, spin, colour and lifetime vary per shard.
     */
    private static void explode(BloodCrystalEntity crystal, Vec3 at) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        ParticleEmitter emitter = new ParticleEmitter();
        emitter.setName("peldevex:blood_crystal_explosion");
        ParticleConfig c = emitter.config;
        c.setDuration(60);
        c.setLooping(true); // manual burst, kept alive until removed
        // A full burst of 160 fits with 8 to spare.
        c.setMaxParticles(EXPLOSION_SHARDS + 8);
        c.setSimulationSpace(ParticleConfig.Space.World);
        // Only a default; each shard sets its own lifetime of 18 to 33 ticks below.
        c.setStartLifetime(NumberFunction.constant(40));
        c.setStartSpeed(NumberFunction.constant(0));
        c.setStartSize(new NumberFunction3(0.2, 0.2, 0.2));
        c.setStartColor(NumberFunction.color(REDS[1]));
        // A zero rate means the emitter spawns nothing itself, so every particle comes from the
        // loop below.
        c.emission.setEmissionRate(NumberFunction.constant(0)); // burst-only
        c.shape.setShape(new Dot());
        c.physics.setEnable(true);
        c.physics.setGravity(NumberFunction.constant(0.6));
        c.physics.setHasCollision(true);
        c.physics.setFriction(NumberFunction.constant(0.98));
        c.physics.setCollidedFriction(NumberFunction.constant(0.6));
        c.physics.setBounceChance(NumberFunction.constant(0.5));
        c.physics.setBounceRate(NumberFunction.constant(0.35));
        c.lights.setEnable(true);
        c.lights.setSkyLight(NumberFunction.constant(12));
        c.lights.setBlockLight(NumberFunction.constant(12));
        c.colorOverLifetime.setEnable(true);
        c.sizeOverLifetime.setEnable(true);

        c.renderer.getMaterials().clear();
        c.renderer.getMaterials().add(new MaterialSetting(new TextureMaterial(SHARD)).setCull(false)
                .setDepthMask(false));

        // Start the emitter before adding particles to it.
        emitter.emit(() -> level);
        emitter.updatePos(new Vector3f((float) at.x, (float) at.y, (float) at.z));

        // Seeded off the crystal and its age.
        RandomSource random = RandomSource.create(crystal.getId() * 31L + crystal.tickCount);
        int count = crystal.sword() ? EXPLOSION_SHARDS / 2 : EXPLOSION_SHARDS;
        for (int i = 0; i < count; i++) {
            // Indices 0, 4, 8 and so on: 40 of a full burst of 160, or 20 of a sword's 80.
            boolean ring = (i % 4) == 0; // one of four flies the ring
            double a = random.nextDouble() * Math.PI * 2.0;
            // Rise before normalising: 0.05 to 0.15 for the ring, and -0.20 to 0.90 for the rest,
            // so some shards start downward.
            double up = ring ? 0.05 + random.nextDouble() * 0.10 : -0.20 + random.nextDouble() * 1.10;
            // This is the final magnitude after normalising: ring shards get 0.32 to 0.60, the
            // rest 0.18 to 0.46.
            double speed = (ring ? 0.32 : 0.18) + random.nextDouble() * 0.28;
            Vec3 dir = new Vec3(Math.cos(a), up, Math.sin(a)).normalize().scale(speed);

            TileParticle shard = new TileParticle(emitter, emitter.config);
            shard.setSimPos(new Vector3f((float) at.x, (float) at.y, (float) at.z), true);
            shard.setInternalVelocity(new Vector3f((float) dir.x, (float) dir.y, (float) dir.z));
            float size = 0.12f + random.nextFloat() * 0.26f;
            shard.setSize(new Vector3f(size, size, size));
            shard.setRotation(new Vector3f(0, 0, random.nextFloat() * 6.283f));
            shard.setARGBColor(REDS[random.nextInt(REDS.length)]);
            shard.setLifetime(18 + random.nextInt(16));
            emitter.emitParticle(shard);
            shardsThrown++;
        }
        // The longest shard lives 33 ticks, so every shard has expired before this 50-tick reap.
        BURSTS.add(new Burst(emitter, level.getGameTime() + 50));
    }

    /** Reaps spent bursts, and all of them once no level is loaded. */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        BURSTS.removeIf(burst -> {
            if (level != null && level.getGameTime() < burst.until) {
                return false;
            }
            burst.emitter.remove(true);
            return true;
        });
    }

    /** Shards thrown so far. */
    public static int shardsThrown() {
        return shardsThrown;
    }
}
