/*
 * Renders the Inner World on the client by computing one void colour from the player's main-art
 * theme, aura fill and failure count, and using it for both the sky fog colour and the distance
 * fog colour. A per-tick handler spawns aura motes, theme ambience through air, and a
 * failure-scaled red mist. The fog and tick handlers act only when a local player exists and
 * InnerWorldService reports them inside. theme reads the aura on every call, so the look follows
 * the current main art without any cached state.
 */
package com.peldevex.client.cultivation;

import com.peldevex.cultivation.CultivationService;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.cultivation.inner.InnerTheme;
import com.peldevex.cultivation.inner.InnerWorldService;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Vector3f;

/** Client side of the Inner World: the custom sky, void fog, and ambience. */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class InnerWorldClient {

    private InnerWorldClient() {}

    @SubscribeEvent
    public static void onRegisterEffects(RegisterDimensionSpecialEffectsEvent event) {
        // Binds Effects to the peldevex:inner_world effects id, so the sky and fog colour apply
        // wherever a dimension uses that id.
        event.register(ResourceLocation.fromNamespaceAndPath("peldevex", "inner_world"), new Effects());
    }

    /** The Inner World theme given by the player's main art. */
    static InnerTheme theme(Minecraft mc) {
        // Dereferences mc.player without a check, so every caller tests for a null player first.
        return InnerTheme.of(MeditationService.aura(mc.player).mainArt());
    }

    /** Void colour lifting as the aura fills, tinted red by cultivation failures. */
    static Vec3 voidColour(InnerTheme theme, float fill, int failures) {
        Vec3 storm = new Vec3(0.20, 0.18, 0.24);
        Vec3 clear = new Vec3(theme.red(), theme.green(), theme.blue());
        // Fill is clamped to 0..1: 0 gives the grey-violet storm colour, 1 the theme colour, and
        // 0.5 the midpoint; for red that is 0.20 + 0.5 * (r - 0.20).
        Vec3 c = storm.lerp(clear, Mth.clamp(fill, 0f, 1f));
        // Each failure pulls 0.15 toward dark red, capped at 0.5: one failure gives 0.15, three
        // give 0.45, four or more stay at 0.5, so the tint never passes halfway.
        if (failures > 0) c = c.lerp(new Vec3(0.30, 0.06, 0.08), Math.min(0.5, failures * 0.15));
        return c;
    }

    /** The sky and void of the Inner World. */
    static final class Effects extends DimensionSpecialEffects {
        Effects() {
            // A NaN cloud height draws no clouds and SkyType.NONE draws no sky, so only the fog
            // colour fills the view.
            super(Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false);
        }

        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 fog, float brightness) {
            Minecraft mc = Minecraft.getInstance();
            // Returns the incoming colour unchanged while no player exists, for example during
            // world loading.
            if (mc.player == null) return fog;
            // Ignores both fog and brightness, so the sky colour does not vary with time of day.
            return voidColour(theme(mc), MeditationService.aura(mc.player).fill(),
                    CultivationService.journal(mc.player).failures());
        }

        @Override
        public boolean isFoggyAt(int x, int y) {
            // Disables the thick near-fog used by the Nether; the void's distance comes from onFog
            // instead.
            return false;
        }
    }

    /** The distance fog takes the void colour. */
    @SubscribeEvent
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        Minecraft mc = Minecraft.getInstance();
        // Other dimensions keep their vanilla fog colour.
        if (mc.player == null || !InnerWorldService.isInside(mc.player)) return;
        Vec3 c = voidColour(theme(mc), MeditationService.aura(mc.player).fill(),
                CultivationService.journal(mc.player).failures());
        event.setRed((float) c.x);
        event.setGreen((float) c.y);
        event.setBlue((float) c.z);
    }

    /**
     * The void itself: fog closes in at a fixed distance so the world fades
     * into the fog colour; the Crescent Moon theme sees farther.
     */
    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !InnerWorldService.isInside(mc.player)) return;
        boolean far = theme(mc) == InnerTheme.CRESCENT_MOON;
        event.setNearPlaneDistance(far ? 60f : 24f);
        event.setFarPlaneDistance(far ? 170f : 90f);
        // NeoForge applies the new plane distances only when this event is cancelled; without it
        // the values set above are dropped.
        event.setCanceled(true);
    }

    /**
     * Picks one random point per call, within a 30-block square centred on the player and 0 to 10
     * blocks up; most themes place their particle there or at a height relative to the player.
     */
    private static void air(Minecraft mc, ClientLevel level, RandomSource random, Vec3 at, InnerTheme theme) {
        double x = at.x + (random.nextDouble() - 0.5) * 30;
        double y = at.y + random.nextDouble() * 10;
        double z = at.z + (random.nextDouble() - 0.5) * 30;
        switch (theme) {
            case AZURE_CLOUD -> // a sea of clouds below
                    level.addParticle(ParticleTypes.CLOUD, x, at.y - 5 + random.nextDouble() * 2, z, 0.04, 0, 0.01);
            case LONG_FIST, MOUNTAIN_SHATTERING -> // falling ash
                    level.addParticle(ParticleTypes.WHITE_ASH, x, y, z, 0, 0, 0);
            case GOLDEN_BELL -> {
                level.addParticle(new DustParticleOptions(new Vector3f(1f, 0.8f, 0.25f), 1.2f),
                        x, y, z, 0, 0.01, 0);
                // The bell plays only on ticks where game time is an exact multiple of 400, about
                // once every 20 seconds at 20 ticks per second.
                if (level.getGameTime() % 400 == 0)
                    level.playLocalSound(at.x, at.y, at.z, SoundEvents.BELL_BLOCK,
                            SoundSource.AMBIENT, 0.7f, 0.7f, false);
            }
            case SEVEN_STARS -> { // stars scattered high overhead
                for (int i = 0; i < 3; i++) {
                    // The forced, always-visible particles render past the normal particle range,
                    // scattered over a 140-block square from 25 to 65 blocks overhead.
                    level.addAlwaysVisibleParticle(ParticleTypes.END_ROD, true,
                            at.x + (random.nextDouble() - 0.5) * 140, at.y + 25 + random.nextDouble() * 40,
                            at.z + (random.nextDouble() - 0.5) * 140, 0, 0, 0);
                }
            }
            case TRAVELLER_STAFF -> // cherry blossoms in a dead sky
                    level.addParticle(ParticleTypes.CHERRY_LEAVES, x, at.y + 8, z, 0, 0, 0);
            case SANGUINE -> // a red mist rising
                    level.addParticle(new DustParticleOptions(new Vector3f(0.6f, 0.04f, 0.06f), 2f),
                            x, y - 4, z, 0, 0.005, 0);
            case DEVOURING_DEMON -> // souls drifting up out of the darkness
                    level.addParticle(ParticleTypes.SCULK_SOUL, x, at.y - 2 + random.nextDouble() * 4, z, 0, 0.02, 0);
            case OVERLORD_SPEAR -> // a fire smouldering below
                    level.addParticle(ParticleTypes.SMALL_FLAME, x, at.y - 1 + random.nextDouble() * 3, z, 0, 0.03, 0);
            case CELESTIAL_PEAK -> // snow from a sky with no ground
                    level.addParticle(ParticleTypes.SNOWFLAKE, x, at.y + 12, z, 0, -0.05, 0);
            case THUNDER_SABER -> { // sparks and distant, visual-only lightning
                // Each tick has a 1 in 4 chance of a spark.
                if (random.nextInt(4) == 0) level.addParticle(ParticleTypes.ELECTRIC_SPARK, x, y, z, 0, 0, 0);
                // A 1 in 140 chance per tick gives roughly one bolt every 7 seconds.
                if (random.nextInt(140) == 0) {
                    LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
                    if (bolt != null) {
                        bolt.moveTo(at.x + (random.nextDouble() - 0.5) * 50, 101, at.z + (random.nextDouble() - 0.5) * 50);
                        // Visual-only, so the bolt sets no fire and deals no damage; it exists
                        // only in the client level.
                        bolt.setVisualOnly(true);
                        level.addEntity(bolt);
                    }
                }
            }
            case MAJIN_FIST -> // a hell-fire below
                    level.addParticle(ParticleTypes.SOUL_FIRE_FLAME, x, y - 3, z, 0, 0.02, 0);
            case CRESCENT_MOON -> { // stars set far apart, and a glow on the ground
                level.addAlwaysVisibleParticle(ParticleTypes.END_ROD, true,
                        at.x + (random.nextDouble() - 0.5) * 120, at.y + 30 + random.nextDouble() * 30,
                        at.z + (random.nextDouble() - 0.5) * 120, 0, 0, 0);
                // Uses a fixed absolute height of 101.1, just above the y of 101 used for the
                // Thunder Saber bolts, rather than a height relative to the player.
                level.addParticle(ParticleTypes.GLOW, x, 101.1, z, 0, 0.01, 0);
            }
            // Any theme without a case adds no ambience.
            default -> {
            }
        }
    }

    /** The ambient particles and sounds. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Skipping while paused keeps particles from piling up while the game is paused.
        if (level == null || mc.player == null || mc.isPaused() || !InnerWorldService.isInside(mc.player)) return;

        RandomSource random = level.random;
        Vec3 at = mc.player.position();
        InnerTheme theme = theme(mc);
        // Motes take the aura colour of the main art, so they match the player's aura.
        float[] c = AuraClient.colour(MeditationService.aura(mc.player).mainArt());

        // The aura, as motes drifting skyward.
        for (int i = 0; i < 3; i++) {
            // Three motes each tick, spread over 30 blocks and from 3 below to 9 above the player,
            // drifting up at 0.01 to 0.02; spark can return null, so big is called only on a
            // spawned particle.
            AuraParticle p = AuraClient.spark(level,
                    at.x + (random.nextDouble() - 0.5) * 30, at.y - 3 + random.nextDouble() * 12,
                    at.z + (random.nextDouble() - 0.5) * 30, (random.nextDouble() - 0.5) * 0.02,
                    0.01 + random.nextDouble() * 0.01, (random.nextDouble() - 0.5) * 0.02, c, true);
            if (p != null) p.big(0.08f, 80);
        }

        air(mc, level, random, at, theme);

        int failures = CultivationService.journal(mc.player).failures();
        // nextInt(3) < failures gives a 1/3 chance per tick at one failure, 2/3 at two, and mist
        // on every tick at three or more.
        if (failures > 0 && random.nextInt(3) < failures) {
            DustParticleOptions mist = new DustParticleOptions(new Vector3f(0.55f, 0.05f, 0.06f), 2.5f);
            level.addParticle(mist, at.x + (random.nextDouble() - 0.5) * 16, at.y + random.nextDouble() * 3,
                    at.z + (random.nextDouble() - 0.5) * 16, 0, 0.005, 0);
        }
    }
}
