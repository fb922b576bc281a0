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
import com.peldevex.network.KaguneImpactPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Vector3f;

/**
 * The contact effect: blood thrown clear of the wound. Particles use physics
 * ({@link TileParticle} with collision and a bounce rate), so the spray lands
 * where it hits; a dynamic light flashes on the wound; and the victim and the
 * attacker feel a short, decaying screen shake.
 *
 * The shake rides {@link ViewportEvent.ComputeCameraAngles}, adding its
 * deviation to the angles each frame.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class KaguneImpactFx {

    private static final ResourceLocation DROP = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "textures/particle/blood_droplet.png");

    /** Droplet colours. */
    private static final int[] BLOOD = {0xFF6E0812, 0xFF9C1020, 0xFFC81E30, 0xFFE8505E};

    /** Hit-stop length in ticks. */
    public static final float HIT_STOP_TICKS = 2.5f;

    /** Length of the screen shake in ticks. */
    private static final int SHAKE_TICKS = 7;

    /**
     * `until` is the game time after which the emitter is removed.
     */
    private record Burst(ParticleEmitter emitter, long until) {}

    private static final List<Burst> BURSTS = new ArrayList<>();

    /** Game time of each attacker's last landed hit, kept for 40 ticks. */
    private static final Map<Integer, Long> LANDED = new HashMap<>();

    /** Game time of the striker's last landed hit, or null. */
    static Long landed(int striker) {
        return LANDED.get(striker);
    }

    /**
     * With MIN_VALUE, the game time minus this wraps negative, so no shake runs before the first
     * hit.
     */
    private static long shakeSince = Long.MIN_VALUE;
    private static float shakeStrength;

    private KaguneImpactFx() {}

    public static void impact(KaguneImpactPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        long now = level.getGameTime();

        // Recorded for every impact, even when nothing else shows.
        LANDED.put(payload.attacker(), now);

        // Strikes 2, 4 and 6 count as bites.
        boolean bite = payload.strike() == 2 || payload.strike() == 4 || payload.strike() == 6;
        Vec3 at = new Vec3(payload.x(), payload.y(), payload.z());

        // A red flash on the wound, stronger and longer for bites.
        if (PhotonLights.isEnabled()) {
            PhotonLights.flash(new DynamicLight()
                            .point()
                            .at(payload.x(), payload.y(), payload.z())
                            .color(0.85f, 0.05f, 0.08f)
                            .intensity(bite ? 2.6f : 1.8f)
                            .range(bite ? 6f : 4.5f)
                            .sourceRadius(0.3f),
                    bite ? 9 : 6);
            if (bite) {
                // Bites add a second, violet flash.
                PhotonLights.flash(new DynamicLight()
                                .point()
                                .at(payload.x(), payload.y(), payload.z())
                                .color(0.55f, 0.12f, 0.9f)
                                .intensity(1.4f)
                                .range(3.0f)
                                .sourceRadius(0.2f),
                        5);
            }
        }

        // Spray away from the striker, flattened to the horizontal.
        Entity striker = level.getEntity(payload.attacker());
        Vec3 away = striker == null
                ? new Vec3(0, 0, 1)
                : at.subtract(striker.position()).multiply(1, 0, 1);
        away = away.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : away.normalize();
        // Seeded by time and victim, so the same hit on the same tick sprays the same way. Bites
        // throw 46 drops, other hits 26.
        spray(level, at, away, bite ? 46 : 26, now ^ payload.victim());

        // The victim feels it hardest; the attacker feels a lighter shake.
        if (mc.player != null
                && (mc.player.getId() == payload.victim() || mc.player.getId() == payload.attacker())) {
            shakeSince = now;
            boolean felt = mc.player.getId() == payload.victim();
            shakeStrength = felt ? (bite ? 3.2f : 2.2f) : (bite ? 1.4f : 0.9f);
        }
    }

    private static void spray(ClientLevel level, Vec3 at, Vec3 away, int count, long seed) {
        ParticleEmitter emitter = new ParticleEmitter();
        emitter.setName("peldevex:kagune_impact");
        ParticleConfig c = emitter.config;
        // The emission rate is zero, so the emitter spawns nothing itself. Every drop is added
        // below, and the particle cap leaves room for four more.
        c.setDuration(40);
        c.setLooping(true);
        c.setMaxParticles(count + 4);
        c.setSimulationSpace(ParticleConfig.Space.World);
        c.setStartLifetime(NumberFunction.constant(24));
        // Start speed is zero because each drop gets its own velocity.
        c.setStartSpeed(NumberFunction.constant(0));
        c.setStartSize(new NumberFunction3(0.12, 0.12, 0.12));
        c.setStartColor(NumberFunction.color(BLOOD[1]));
        c.emission.setEmissionRate(NumberFunction.constant(0));
        c.shape.setShape(new Dot());

        // collision + bounce rate + a friction on bounce: drops that hit the
        // floor come to rest instead of sliding on.
        c.physics.setEnable(true);
        c.physics.setGravity(NumberFunction.constant(0.9));
        c.physics.setHasCollision(true);
        c.physics.setFriction(NumberFunction.constant(0.96));
        c.physics.setCollidedFriction(NumberFunction.constant(0.2));
        c.physics.setBounceChance(NumberFunction.constant(0.15));
        c.physics.setBounceRate(NumberFunction.constant(0.2));

        // Fixed sky and block light for the drops.
        c.lights.setEnable(true);
        c.lights.setSkyLight(NumberFunction.constant(11));
        c.lights.setBlockLight(NumberFunction.constant(11));

        c.renderer.getMaterials().clear();
        // Drops do not write depth, so overlapping drops do not hide each other.
        c.renderer.getMaterials().add(new MaterialSetting(new TextureMaterial(DROP)).setCull(false).setDepthMask(false));

        emitter.emit(() -> level);
        emitter.updatePos(new Vector3f((float) at.x, (float) at.y, (float) at.z));

        RandomSource random = RandomSource.create(seed);
        for (int i = 0; i < count; i++) {
            // Every fifth drop is slower and larger; the rest fly faster and
            // smaller in a loose upward scatter.
            boolean slow = i % 5 == 0;
            // The jitter is ±0.65 sideways and 0.15 to 0.85 upward, added to `away` and
            // normalised. Slow drops move at 0.05 to 0.11 and fast ones at 0.16 to 0.40.
            Vec3 dir = away.add((random.nextDouble() - 0.5) * 1.3, 0.15 + random.nextDouble() * 0.7,
                            (random.nextDouble() - 0.5) * 1.3)
                    .normalize()
                    .scale(slow ? 0.05 + random.nextDouble() * 0.06 : 0.16 + random.nextDouble() * 0.24);
            TileParticle drop = new TileParticle(emitter, emitter.config);
            drop.setSimPos(new Vector3f((float) at.x, (float) at.y, (float) at.z), true);
            drop.setInternalVelocity(new Vector3f((float) dir.x, (float) dir.y, (float) dir.z));
            // Slow drops are 0.04 to 0.14 in size, fast ones 0.04 to 0.10.
            float size = 0.04f + random.nextFloat() * (slow ? 0.10f : 0.06f);
            drop.setSize(new Vector3f(size, size, size));
            drop.setARGBColor(BLOOD[random.nextInt(BLOOD.length)]);
            // Lifetime is 14 to 27.
            drop.setLifetime(14 + random.nextInt(14));
            emitter.emitParticle(drop);
        }
        // Kept for 40 ticks, matching the emitter's duration.
        BURSTS.add(new Burst(emitter, level.getGameTime() + 40));
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // Remove bursts whose time is up, or all of them once the level is gone.
        ClientLevel level = Minecraft.getInstance().level;
        // With no level, every burst is removed at once.
        BURSTS.removeIf(b -> {
            if (level != null && level.getGameTime() < b.until) return false;
            b.emitter.remove(true);
            return true;
        });
        // Forget hits older than 40 ticks.
        if (level == null) {
            LANDED.clear();
        } else {
            // Keeps only hits from the last 40 ticks.
            LANDED.values().removeIf(t -> level.getGameTime() - t > 40);
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Ticks since the shake began, including the partial tick.
        float t = (mc.level.getGameTime() - shakeSince) + (float) event.getPartialTick();
        if (t < 0 || t > SHAKE_TICKS) return;
        // Fades linearly, so at t = 3.5 of 7 the shake is at half strength.
        float amount = shakeStrength * (1f - t / SHAKE_TICKS);
        // Sines of different frequencies per axis read as shaking without
        // touching a RandomSource every frame.
        double n = System.nanoTime() / 16_000_000.0;
        event.setRoll(event.getRoll() + amount * Mth.sin((float) n));
        // Pitch gets 0.8 and yaw 0.5 of the roll amplitude.
        event.setPitch(event.getPitch() + amount * 0.8f * Mth.cos((float) (n * 1.9)));
        event.setYaw(event.getYaw() + amount * 0.5f * Mth.sin((float) (n * 2.7)));
    }
}
