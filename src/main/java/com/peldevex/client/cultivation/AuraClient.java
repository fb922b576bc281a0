package com.peldevex.client.cultivation;

import com.peldevex.bloodsect.BloodSect;
import com.peldevex.cultivation.AuraState;
import com.peldevex.cultivation.CultivationRegistries;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.cultivation.inner.HeartDemonEntity;
import com.peldevex.cultivation.inner.MeditatingBodyEntity;
import com.peldevex.cultivation.inner.QiMoteEntity;
import com.peldevex.martial.MartialArts;
import com.peldevex.martial.RavenParticles;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

import org.joml.Vector3f;

/**
 * Aura rendering from MeditationService's aura snapshot. Each tick, the client
 * emits a small volume of rising particles around every meditating entity,
 * sized by fill and qi and coloured by their martial art.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class AuraClient {
    private AuraClient() {}

    /** Two layers: a fat AURA body and a QI_MOTE wisp, both using the same
     *  provider with their own sprite set. */
    @SubscribeEvent
    public static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        // Each lambda stores its sprite set in a static field as well as building the provider.
        // spark() reads those fields, so it spawns nothing until these lambdas have run.
        event.registerSpriteSet(CultivationRegistries.AURA.get(),
                sprites -> { auraSprites = sprites; return new AuraParticle.Provider(sprites); });
        event.registerSpriteSet(CultivationRegistries.QI_MOTE.get(),
                sprites -> { moteSprites = sprites; return new AuraParticle.Provider(sprites); });
    }

    /** Sprite sets captured at registration — particles are client-local, so
     *  we spawn them directly instead of relying on the level's local path. */
    static SpriteSet auraSprites;
    /**
     * Written only by the registration lambdas above. Until then both are null and spark() returns
     * null.
     */
    static SpriteSet moteSprites;

    /** The aura hue for a martial art; white-ish when there is none. */
    public static float[] colour(Optional<ResourceLocation> art) {
        // The first match wins. An empty Optional or an unlisted art falls through to the
        // near-white default. Each call returns a new array.
        if (art.filter(MartialArts.AZURE_CLOUD_SWORD::equals).isPresent()) return new float[]{0.30f, 0.72f, 1.0f};
        if (art.filter(MartialArts.LONG_FIST::equals).isPresent()) return new float[]{1.0f, 0.65f, 0.18f};
        if (art.filter(MartialArts.SANGUINE_ART::equals).isPresent()) return new float[]{1.0f, 0.16f, 0.42f};
        if (art.filter(MartialArts.CELESTIAL_PEAK_SPEAR::equals).isPresent()) return new float[]{1.0f, 0.86f, 0.30f};
        if (art.filter(MartialArts.TRAVELLER_STAFF::equals).isPresent()) return new float[]{0.45f, 0.92f, 0.30f};
        if (art.filter(MartialArts.MOUNTAIN_SHATTERING_FIST::equals).isPresent()) return new float[]{1.0f, 0.45f, 0.14f};
        if (art.filter(MartialArts.SEVEN_STARS_SWORD::equals).isPresent()) return new float[]{0.32f, 0.40f, 1.0f};
        if (art.filter(MartialArts.THUNDER_SABER::equals).isPresent()) return new float[]{0.62f, 0.40f, 1.0f};
        if (art.filter(MartialArts.MAJIN_FIST::equals).isPresent()) return new float[]{0.70f, 0.10f, 0.12f};
        if (art.filter(MartialArts.GOLDEN_BELL::equals).isPresent()) return new float[]{1.0f, 0.78f, 0.22f};
        if (art.filter(MartialArts.OVERLORD_SPEAR::equals).isPresent()) return new float[]{0.95f, 0.20f, 0.10f};
        if (art.filter(MartialArts.CRESCENT_MOON_HALBERD::equals).isPresent()) return new float[]{0.62f, 0.85f, 1.0f};
        if (art.filter(MartialArts.RAVEN_ART::equals).isPresent()) return new float[]{1.0f, 0.66f, 0.25f};
        return new float[]{0.95f, 0.96f, 1.0f};
    }

    /**
     * Null, empty or unparsable ids all become Optional.empty(), which colour() treats as no art.
     */
    public static Optional<ResourceLocation> artOf(String path) {
        if (path == null || path.isEmpty()) return Optional.empty();
        return Optional.ofNullable(ResourceLocation.tryParse(path));
    }

    /** One aura particle. {@code mote} selects the wisp layer (QI_MOTE);
     *  otherwise the fat body. Returns null before sprites are registered. */
    static AuraParticle spark(ClientLevel level, double x, double y, double z,
                              double vx, double vy, double vz, float[] rgb, boolean mote) {
        // Callers must null-check the result before calling big(), because nothing spawns until
        // registration has captured the sprites. rgb needs at least three entries.
        var sprites = mote ? moteSprites : auraSprites;
        if (sprites == null) return null;
        AuraParticle p = new AuraParticle(level, x, y, z, vx, vy, vz, sprites);
        p.setColor(rgb[0], rgb[1], rgb[2]);
        // The particle goes straight into the engine rather than through level.addParticle, so
        // these calls never use the registered providers.
        Minecraft.getInstance().particleEngine.add(p);
        return p;
    }

    /** Per-tick emission for meditating players and nearby aura entities. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Nothing is emitted with no level or local player, or while the game is paused.
        if (level == null || mc.isPaused() || mc.player == null) return;
        RandomSource random = level.random;

        // A live aura around every meditating player within 64 blocks. Density
        // scales with fill and qi, hue with art. Your own aura seen in first
        // person is reduced to sparse wisps and skips the art effect, so it
        // doesn't cover the view.
        for (AbstractClientPlayer player : level.players()) {
            // Compares squared distances to avoid a square root: 64 * 64 = 4096, which is a
            // 64-block radius.
            if (player.distanceToSqr(mc.player) > 64 * 64) continue;
            if (player.isInvisible()) continue;
            AuraState aura = MeditationService.aura(player);
            // This counts as self only when the camera is the local player in first person. Third
            // person, or spectating someone else, gets the full volume.
            boolean self = player == mc.player && mc.getCameraEntity() == player
                    && mc.options.getCameraType().isFirstPerson();
            if (!aura.meditating()) continue;
            aura(level, random, player.position(), aura.fill(),
                    colour(aura.auraArt()), player.tickCount, self, qiScale(aura.qi()));
            // The art effect is suppressed only for your own first-person view.
            if (!self) artEffect(level, random, player.position(),
                    aura.auraArt(), qiScale(aura.qi()), player.tickCount);
        }

        // Non-player renderables driven by their own synced entity data.
        AABB area = mc.player.getBoundingBox().inflate(48);
        // A box grown 48 blocks on each side, so these entities use a slightly shorter range than
        // players.
        for (Entity e : level.getEntities((Entity) null, area,
                     x -> x instanceof MeditatingBodyEntity || x instanceof HeartDemonEntity || x instanceof QiMoteEntity)) {
            if (e instanceof MeditatingBodyEntity body) {
                aura(level, random, body.position(), 1.0f,
                        colour(artOf(body.art())), body.tickCount, false, 1.0f);
            } else if (e instanceof HeartDemonEntity demon) {
                demonAura(level, random, demon);
            } else if (random.nextInt(3) == 0) {
                // A qi mote: an occasional wisp drifting up from it.
                spark(level, e.getX() + (random.nextDouble() - 0.5) * 0.4, e.getY() + 0.25,
                        e.getZ() + (random.nextDouble() - 0.5) * 0.4,
                        0, 0.02, 0, new float[]{0.75f, 0.92f, 1.0f}, true);
            }
        }
    }

    /**
     * One meditator's aura. Third person gets the full volume around the body,
     * scaled by {@code qiScale}; first person only a sparse rising wisp.
     */
    static void aura(ClientLevel level, RandomSource random, Vec3 feet,
                     float fill, float[] rgb, int t, boolean firstPerson, float qiScale) {
        // The t argument plays no part in either branch.
        if (!firstPerson) {
            volume(level, random, feet, fill, rgb, qiScale);
            return;
        }
        // First person: sparse glowing mote drifting up around you. Only a
        // fraction of ticks spawn one so it stays a whisper at all fills.
        if (random.nextInt(3) != 0) return;
        double a = random.nextDouble() * Math.PI * 2.0;
        // The radius of 1.2–1.7 keeps the wisps clear of the camera at the player's feet.
        double r = 1.2 + random.nextDouble() * 0.5;
        var p = spark(level, feet.x + Math.cos(a) * r, feet.y + 0.1 + random.nextDouble() * 0.4,
                feet.z + Math.sin(a) * r,
                (random.nextDouble() - 0.5) * 0.03, 0.09 + random.nextDouble() * 0.08 * (0.5 + fill),
                (random.nextDouble() - 0.5) * 0.03, rgb, false);
        // Size is 0.035–0.07 and lifetime 24–41 ticks, which overrides the particle's defaults.
        if (p != null) p.big(0.035f + random.nextFloat() * 0.035f, 24 + random.nextInt(18));
    }

    /**
     * Qi → aura scale: logarithmic, clamped to 0.5–1.6.
     */
    public static float qiScale(float qi) {
        // Max(1, qi) keeps zero or negative qi out of the log. Examples: qi 100 gives 0.6, 1000
        // gives 0.9, 10000 gives 1.2. qi below about 46 clamps to 0.5, and 1,000,000 gives 1.8,
        // which clamps to 1.6.
        return (float) Math.max(0.5, Math.min(1.6,
                0.6 + 0.3 * Math.log10(Math.max(1f, qi) / 100.0)));
    }

    /** A swirl of rising particles around the lower body, growing with fill
     *  and the qi scale. */
    static void volume(ClientLevel level, RandomSource random, Vec3 feet, float fill, float[] rgb, float qiScale) {
        // The count grows with qiScale squared, matching the area the swirl covers. Fill 0 at
        // scale 0.6 gives round(1.44) = 1. Fill 1 at scale 1.6 gives round(25.6) = 26.
        int count = Math.round((4.0F + fill * 6.0F) * qiScale * qiScale);
        for (int i = 0; i < count; i++) {
            double a = random.nextDouble() * Math.PI * 2.0;
            // The base radius of 0.15–0.65 is scaled by qi, up to about 1.04 at the top scale.
            double r = (0.15 + random.nextDouble() * 0.5) * qiScale;
            double x = feet.x + Math.cos(a) * r;
            double z = feet.z + Math.sin(a) * r;
            double y = feet.y + random.nextDouble() * 0.9 * qiScale;
            double rise = (0.05 + random.nextDouble() * 0.05 * (0.6 + fill)) * qiScale;
            var p = spark(level, x, y, z,
                    Math.cos(a) * 0.012 * qiScale + (random.nextDouble() - 0.5) * 0.02, rise,
                    Math.sin(a) * 0.012 * qiScale + (random.nextDouble() - 0.5) * 0.02, rgb, false);
            // Lifetime at fill 1, scale 1.6 is (24..35) × 1.18, about 28–41 ticks.
            if (p != null) p.big((0.16f + random.nextFloat() * (0.12f + 0.12f * fill)) * qiScale,
                    Math.round((16 + random.nextInt(12) + 8.0f * fill) * (0.7f + 0.3f * qiScale)));
        }
    }

    /** A signature effect per habitual art, shown over the body in addition to
     *  the colour. Called every tick; most effects gate on the tick count. */
    static void artEffect(ClientLevel level, RandomSource random, Vec3 feet,
                          Optional<ResourceLocation> art, float qs, int t) {
        // Without an art only the coloured volume shows.
        if (art.isEmpty()) return;
        var id = art.get();
        float[] rgb = colour(art);
        // Effects orbit the body at a radius that grows with the qi scale.
        double r = 0.7 * qs;
        if (id.equals(MartialArts.AZURE_CLOUD_SWORD)) {
            // The (-sin, cos) velocity is tangent to the circle, so clouds drift around the body
            // rather than outward.
            if (t % 5 == 0) { double a = random.nextDouble() * Math.PI * 2; level.addParticle(ParticleTypes.CLOUD, feet.x + Math.cos(a) * r, feet.y + 0.3 + random.nextDouble() * qs, feet.z + Math.sin(a) * r, -Math.sin(a) * 0.02, 0.01, Math.cos(a) * 0.02); }
        } else if (id.equals(MartialArts.LONG_FIST)) {
            // Every 30 ticks, a ring of 24 points pushed outward at 0.12 × qs.
            if (t % 30 == 0) ring(level, feet.add(0, 0.08, 0), 0.5 * qs, 24, rgb, 0.12 * qs); // steady pulse
        } else if (id.equals(MartialArts.CELESTIAL_PEAK_SPEAR)) {
            if (t % 6 == 0) { var p = spark(level, feet.x + (random.nextDouble() - 0.5) * r, feet.y + 0.4, feet.z + (random.nextDouble() - 0.5) * r, 0, 0.45 * qs, 0, rgb, false); if (p != null) p.big(0.05f, 10); } // rising shards
        } else if (id.equals(MartialArts.TRAVELLER_STAFF)) {
            // The angle advances 0.15 rad per tick, about 42 ticks per orbit. The height term (t %
            // 40) climbs 1.2 × qs and snaps back every 40 ticks.
            double a = t * 0.15 + random.nextDouble() * 0.3; // staff orbit
            var p = spark(level, feet.x + Math.cos(a) * r * 1.2, feet.y + 0.3 + (t % 40) / 40.0 * 1.2 * qs, feet.z + Math.sin(a) * r * 1.2, -Math.sin(a) * 0.04, 0.01, Math.cos(a) * 0.04, new float[]{0.45f, 0.95f, 0.40f}, false);
            if (p != null) p.big(0.07f, 18);
        } else if (id.equals(MartialArts.OVERLORD_SPEAR)) {
            if (t % 3 == 0) { double a = random.nextDouble() * Math.PI * 2; level.addParticle(ParticleTypes.SMALL_FLAME, feet.x + Math.cos(a) * r, feet.y + 0.1, feet.z + Math.sin(a) * r, 0, 0.04 + random.nextDouble() * 0.05, 0); }
        } else if (id.equals(MartialArts.RAVEN_ART)) {
            if (t % 6 == 0) { double a = random.nextDouble() * Math.PI * 2; level.addParticle(RavenParticles.FEATHER.get(), feet.x + Math.cos(a) * r, feet.y + 1.6 * qs, feet.z + Math.sin(a) * r, 0, 0.01, 0); }
        } else if (id.equals(MartialArts.CRESCENT_MOON_HALBERD)) {
            // WATER: crescent of spray orbiting at ankle height + a subtle rise.
            double a = t * 0.08 + random.nextDouble() * 0.2;
            // The angle advances 0.08 rad per tick, about 79 ticks per orbit. The splash below
            // sits 3 rad ahead, nearly opposite.
            var p = spark(level, feet.x + Math.cos(a) * r * 1.1, feet.y + 0.15, feet.z + Math.sin(a) * r * 1.1,
                    0, 0.02 + random.nextDouble() * 0.02, 0, new float[]{0.75f, 0.90f, 1.0f}, false);
            if (p != null) p.big(0.06f, 30);
            if (t % 6 == 0) level.addParticle(ParticleTypes.SPLASH,
                    feet.x + Math.cos(a + 3) * r, feet.y + 0.1, feet.z + Math.sin(a + 3) * r, 0, 0.05, 0);
        } else if (id.equals(MartialArts.MOUNTAIN_SHATTERING_FIST)) {
            // EARTH: stone debris kicking up from the ground.
            if (t % 4 == 0) {
                double a = random.nextDouble() * Math.PI * 2;
                level.addParticle(new BlockParticleOption(
                                ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                        feet.x + Math.cos(a) * r, feet.y + 0.1, feet.z + Math.sin(a) * r,
                        0, 0.35 + random.nextDouble() * 0.2, 0);
            }
        } else if (id.equals(MartialArts.SEVEN_STARS_SWORD)) {
            // STAR: the seven stars as a constellation of white points over
            // the head, each a short-lived particle refreshed every tick.
            double[][] grid = {
                    {-0.9, 0.1}, {-0.55, 0.15}, {-0.25, 0.05}, {0.05, -0.05},
                    {0.15, -0.35}, {0.55, -0.35}, {0.60, -0.05}
            };
            // At 0.03 rad per tick, one full turn takes about 209 ticks. The two lines below are a
            // 2D rotation of each point about the body.
            double spin = t * 0.03; // the whole grid turns slowly
            double cy = feet.y + 1.4 + 0.6 * qs;
            for (double[] s : grid) {
                double rx = (s[0] * Math.cos(spin) - s[1] * Math.sin(spin));
                double rz = (s[0] * Math.sin(spin) + s[1] * Math.cos(spin));
                var p = spark(level, feet.x + rx * qs, cy, feet.z + rz * qs,
                        0, 0, 0, new float[]{0.90f, 0.94f, 1.0f}, false);
                // A 2-tick life respawned every tick holds each star steady. A 1 in 8 chance per
                // star adds 0.04 for the twinkle.
                if (p != null) p.big(0.06f + (random.nextInt(8) == 0 ? 0.04f : 0), 2); // brief twinkle
            }
        } else if (id.equals(MartialArts.THUNDER_SABER)) {
            // THUNDER: small electric sparks crackling around the body.
            if (random.nextInt(3) == 0) level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                    feet.x + (random.nextDouble() - 0.5) * r * 2, feet.y + random.nextDouble() * 1.6 * qs,
                    feet.z + (random.nextDouble() - 0.5) * r * 2, 0.3 * (random.nextDouble() - 0.5), 0.3 * (random.nextDouble() - 0.5), 0.3 * (random.nextDouble() - 0.5));
        } else if (id.equals(MartialArts.MAJIN_FIST)) {
            // BODY: a heavy smoke rising off the demonic flesh.
            if (t % 2 == 0) level.addParticle(ParticleTypes.LARGE_SMOKE,
                    feet.x + (random.nextDouble() - 0.5) * r, feet.y + 0.2 + random.nextDouble() * qs,
                    feet.z + (random.nextDouble() - 0.5) * r, 0, 0.04, 0);
        } else if (id.equals(MartialArts.GOLDEN_BELL)) {
            // BODY: periodic gold bands of light around the body.
            if (t % 20 == 0) {
                // Speed 0 leaves the two bands hanging in place rather than expanding.
                ring(level, feet.add(0, 0.9 * qs, 0), 0.55 * qs, 28, rgb, 0.0);
                ring(level, feet.add(0, 0.2, 0), 0.75 * qs, 32, rgb, 0.0);
            }
        } else if (id.equals(MartialArts.SANGUINE_ART)) {
            // BLOOD: crimson droplets around the meditator.
            if (t % 3 == 0) level.addParticle(
                    BloodSect.BLOOD_DROPLET.get(),
                    feet.x + (random.nextDouble() - 0.5) * r * 1.6, feet.y + 0.6 + random.nextDouble() * 1.2 * qs,
                    feet.z + (random.nextDouble() - 0.5) * r * 1.6, 0, -0.02, 0);
        }
    }

    /** The Heart Demon — a tall dark aura. */
    static void demonAura(ClientLevel level, RandomSource random, HeartDemonEntity demon) {
        float[] dark = {0.32f, 0.06f, 0.42f};
        for (int i = 0; i < 2; i++) {
            // Two particles per tick at a fixed 0.45 radius up to 1.9 high, unaffected by qi.
            double a = random.nextDouble() * Math.PI * 2, r = 0.45;
            var p = spark(level, demon.getX() + Math.cos(a) * r, demon.getY() + random.nextDouble() * 1.9,
                    demon.getZ() + Math.sin(a) * r, 0, 0.03 + random.nextDouble() * 0.03, 0, dark, false);
            if (p != null) p.big(0.14f, 26);
        }
    }

    /**
     * Places n points evenly at angle 2πi/n, each pushed radially at speed and rising slightly.
     * With n ≤ 0 it spawns nothing.
     */
    static void ring(ClientLevel level, Vec3 c, double r, int n, float[] rgb, double speed) {
        for (int i = 0; i < n; i++) {
            double a = Math.PI * 2 * i / n;
            spark(level, c.x + Math.cos(a) * r, c.y, c.z + Math.sin(a) * r,
                    Math.cos(a) * speed, 0.005, Math.sin(a) * speed, rgb, false);
        }
    }

    /**
     * Breakthrough flourishes for the given entity: a spiral, a pillar, a
     * crimson burst or a small orb depending on {@code kind}. Particles and
     * screen effects only; nothing touches terrain.
     */
    public static void breakthrough(int entityId, int kind) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        // An id the client does not know, or a missing level, produces no effect.
        Entity e = level.getEntity(entityId);
        if (e == null) return;
        RandomSource random = level.random;
        Vec3 at = e.position();
        // The breakthrough takes the hue of the cultivator's own art.
        float[] rgb = e instanceof AbstractClientPlayer ap
                ? colour(MeditationService.aura(ap).mainArt())
                : (e instanceof MeditatingBodyEntity mb ? colour(artOf(mb.art())) : colour(Optional.empty()));
        boolean mine = (e == mc.player);

        // Kinds 0–4 have effects; any other value does nothing.
        switch (kind) {
            case 0 -> { // upward spiral
                for (int i = 0; i < 48; i++) {
                    // f runs from 0 up to just under 1, giving three full turns (6π). The radius
                    // narrows from 1.8 to 0.4 while y climbs from 0.2 to 1.8, and the velocity
                    // points back inward.
                    double f = i / 48.0, ang = f * Math.PI * 6, r = 1.8 - f * 1.4, y = at.y + 0.2 + f * 1.6;
                    spark(level, at.x + Math.cos(ang) * r, y, at.z + Math.sin(ang) * r,
                            -Math.cos(ang) * 0.05, 0.01, -Math.sin(ang) * 0.05, rgb, true);
                }
                ring(level, at.add(0, 0.1, 0), 0.6, 32, rgb, 0.18);
            }
            case 1 -> { // a tall gold pillar, rolling rings and motes swirling in
                float[] gold = {1.0f, 0.92f, 0.60f};
                // Steps of 0.35 up to 30 give about 86 heights, with two particles each (art hue
                // and gold), so roughly 172 sparks.
                for (double h = 0; h < 30; h += 0.35) // column 30 blocks high
                    for (int k = 0; k < 2; k++) {
                        double a = random.nextDouble() * Math.PI * 2, r = random.nextDouble() * 0.6;
                        var p = spark(level, at.x + Math.cos(a) * r, at.y + h, at.z + Math.sin(a) * r,
                                0, 0.15, 0, k == 0 ? rgb : gold, false);
                        if (p != null) p.big(0.2f + random.nextFloat() * 0.15f, 40 + random.nextInt(20)); // slow, fat = pillar
                    }
                ring(level, at.add(0, 0.15, 0), 1.0, 64, rgb, 0.45);
                ring(level, at.add(0, 0.4, 0), 0.8, 48, gold, 0.30);
                for (int i = 0; i < 80; i++) { // swirl in from afar
                    double a = random.nextDouble() * Math.PI * 2, r = 5 + random.nextDouble() * 3, y = at.y + random.nextDouble() * 3;
                    double tx = Math.cos(a) * r, tz = Math.sin(a) * r;
                    // Each mote starts 5–8 blocks out and moves 0.09 of its offset per tick toward
                    // a point one block above the feet, slowing by friction.
                    spark(level, at.x + tx, y, at.z + tz, (at.x - (at.x + tx)) * 0.09, (at.y + 1 - y) * 0.09, (at.z - (at.z + tz)) * 0.09, rgb, true);
                }
                // A bright flash for your own breakthrough; a shake for everyone, stronger for your own.
                if (mine) ScreenEffects.flash(0xFFFFF4D8, 28);
                // The shake plays for any breakthrough the client sees, at 1.2 for the local
                // player's and 0.5 otherwise.
                ScreenEffects.shake(14, mine ? 1.2f : 0.5f);
            }
            case 2 -> { // a crimson burst (particles only, no blasts)
                float[] red = {0.75f, 0.08f, 0.08f};
                for (int i = 0; i < 40; i++) {
                    double a = random.nextDouble() * Math.PI * 2, s = 0.05 + random.nextDouble() * 0.12;
                    spark(level, at.x, at.y + 0.8, at.z, Math.cos(a) * s, random.nextDouble() * 0.08, Math.sin(a) * s, red, false);
                }
                var dust = new DustParticleOptions(new Vector3f(0.45f, 0.02f, 0.02f), 1.2f);
                // A blood plume forward off the body.
                float yaw = e.getYRot();
                // Pitch 0 keeps the plume level: 0.4 blocks ahead along the entity's yaw.
                Vec3 fwd = Vec3.directionFromRotation(0, yaw).scale(0.4);
                for (int i = 0; i < 14; i++)
                    level.addParticle(dust, at.x + fwd.x + (random.nextDouble() - 0.5) * 0.2,
                            at.y + 0.9, at.z + fwd.z + (random.nextDouble() - 0.5) * 0.2,
                            fwd.x * 0.3, -0.05, fwd.z * 0.3);
                if (mine) ScreenEffects.flash(0x99600000, 30);
            }
            case 3, 4 -> { // small upward orb
                for (int i = 0; i < 40; i++) {
                    double a = random.nextDouble() * Math.PI * 2, r = random.nextDouble() * 0.5;
                    spark(level, at.x + Math.cos(a) * r, at.y + random.nextDouble() * 1.6, at.z + Math.sin(a) * r,
                            0, 0.06 + random.nextDouble() * 0.06, 0, rgb, true);
                }
                // Kinds 3 and 4 differ only in the flash argument.
                if (mine) ScreenEffects.flash(0xFFFFFFFF, kind == 3 ? 30 : 24);
            }
            default -> { }
        }
    }
}
