package com.peldevex.client.cultivation;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.peldevex.cultivation.CultivationData;
import com.peldevex.cultivation.CultivationRealm;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.cultivation.CultivationStage;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.network.CultivationPayloads;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * The universal vision — a post effect shown while the qi sense is open. Nearby and sensed
 * beings glow with their aura; from Qi Liquidation on, currents of qi also flow towards the
 * nearest leyline vein.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class QiVisionClient {

    /**
     * Post chain loaded while the sense is open. loadEffect replaces whatever effect is currently
     * loaded.
     */
    static final ResourceLocation EFFECT =
            ResourceLocation.fromNamespaceAndPath("peldevex", "shaders/post/qi_vision.json");

    /** Leyline vein positions the currents flow towards. */
    public static final List<Vec3> veins = new ArrayList<>();

    /**
     * True only while this class has the vision effect loaded. It decides when shutdownEffect is
     * called and gates both render-stage handlers.
     */
    private static boolean effectOn;

    /** Most nearby beings given an aura at once. */
    static final int AURAS = 16;
    /** Scale from which a being gets a vortex and a light column. */
    static final float COLUMN_FROM = 1.3F;
    /** Most light columns passed to the shader. */
    static final int COLUMNS = 3;

    private QiVisionClient() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The post effect stays loaded only while the sense is open.
        boolean open = mc.player != null && QiSenseClient.open();
        // The vision is only loaded over no effect or while PressureWaveClient.isOn reports true.
        // If another effect holds the slot, the load is retried every tick until it is gone.
        if (open && !effectOn
                && (mc.gameRenderer.currentEffect() == null || PressureWaveClient.isOn(mc))) {
            mc.gameRenderer.loadEffect(EFFECT);
            effectOn = true;
        } else if (!open && effectOn) {
            mc.gameRenderer.shutdownEffect();
            effectOn = false;
        }
        // The effect can be replaced elsewhere while effectOn stays true, so the current chain is
        // checked before uniforms are set.
        if (effectOn && mc.gameRenderer.currentEffect() != null) {
            mc.gameRenderer.currentEffect().setUniform("SeeFar",
                    (float) CultivationRules.farSenseRange(CultivationService.getRealm(mc.player)));
            mc.gameRenderer.currentEffect().setUniform("Fatigue", QiSenseClient.fatigue());
        }
        if (open && !mc.isPaused()) {
            auras(mc);
            // Compares by enum ordinal, so this depends on realms being declared in ascending
            // order.
            if (CultivationService.getRealm(mc.player).ordinal() >= CultivationRealm.QI_LIQUIDATION.ordinal()) {
                currents(mc);
            }
        }
    }

    /** Copies the level's depth into the effect's "depthcopy" target after the weather stage. */
    @SubscribeEvent
    public static void keepDepth(RenderLevelStageEvent event) {
        // Depth is copied at AFTER_WEATHER so the shader can read the level's depth. A chain
        // without a "depthcopy" target is skipped silently.
        if (!effectOn || event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        PostChain effect = mc.gameRenderer.currentEffect();
        if (effect == null) {
            return;
        }
        RenderTarget copy = effect.getTempTarget("depthcopy");
        if (copy == null) {
            return;
        }
        copy.copyDepthFrom(mc.getMainRenderTarget());
        // copyDepthFrom changes the bound framebuffer. The main target is bound for writing again
        // so the rest of the frame draws into it.
        mc.getMainRenderTarget().bindWrite(false);
    }

    static void auras(Minecraft mc) {
        RandomSource random = mc.level.random;
        CultivationRealm own = CultivationService.getRealm(mc.player);
        // Auras reach 8 blocks past the sense range. Sense-read beings are added out to the far
        // range in the second pass.
        double reach = CultivationRules.senseRange(own) + 8.0;
        double far = CultivationRules.farSenseRange(own);
        // A set, so a being found by both passes is drawn once.
        Set<LivingEntity> shown = new HashSet<>();
        // The very nearest are always seen — sorted first so the density cap keeps them.
        mc.level.getEntitiesOfClass(LivingEntity.class, mc.player.getBoundingBox().inflate(reach))
                .stream()
                .filter(entity -> !entity.isInvisible()
                        && (entity != mc.player || !mc.options.getCameraType().isFirstPerson()))
                .sorted((first, second) -> Double.compare(first.distanceToSqr(mc.player),
                        second.distanceToSqr(mc.player)))
                .limit(AURAS)
                .forEach(shown::add);
        // Entities with a sense reading are shown past the cap, out to the far sense range.
        for (LivingEntity e : mc.level.getEntitiesOfClass(
                LivingEntity.class, mc.player.getBoundingBox().inflate(far))) {
            if (QiSenseClient.reading(e.getId()).isPresent()) {
                shown.add(e);
            }
        }
        for (LivingEntity e : shown) {
            float scale = e instanceof AbstractClientPlayer p
                    ? AuraClient.qiScale(MeditationService.aura(p).qi())
                    : creatureScale(mc, e);
            float[] c = shown(e);
            if (VitalPointsClient.on(e)) {
                scale *= 0.35F;
            }
            // Beings added only by a reading and lying beyond reach get no particles here. They
            // can still get a light column in columns().
            if (e.distanceToSqr(mc.player) <= reach * reach) {
                AuraClient.volume(mc.level, random, e.position(), 0.6F, c, scale);
            }
            // The threshold 1.3 matches COLUMN_FROM and the check in columns().
            if (scale >= COLUMN_FROM && e.distanceToSqr(mc.player) <= reach * reach) {
                vortex(mc, random, e, c, scale);
            }
        }
    }

    /** The shared shape of a body's qi column, so the mist and the sunshaft cannot disagree. */
    static double columnRadius(float scale) {
        // Scale 1.3 gives radius 1 + 0.2 * 5 = 2.0 and height 4 + 0.2 * 40 = 12.0. Below 1.1 the
        // radius drops under 1.
        return 1.0 + (scale - 1.1) * 5.0;
    }

    static double columnHeight(float scale) {
        return 4.0 + (scale - 1.1) * 40.0;
    }

    /**
     * The close-up view of a strong being — sparks swirling in towards it, with a ring on the
     * ground every 30 ticks.
     */
    static void vortex(Minecraft mc, RandomSource random, LivingEntity e, float[] c, float scale) {
        double r = columnRadius(scale);
        for (int i = 0; i < 2; i++) {
            // Each spark starts 1.2 to 2.0 column radii out, at a random angle around the body.
            double a = random.nextDouble() * Math.PI * 2;
            double d = r * (1.2 + random.nextDouble() * 0.8);
            double x = e.getX() + Math.cos(a) * d;
            double z = e.getZ() + Math.sin(a) * d;
            // Inward speed is 0.18 to 0.28 along the radius. The fixed tangential 0.22 is added at
            // a right angle to it.
            double in = 0.18 + random.nextDouble() * 0.10;
            // A tangential push so the sparks turn around the body as they close in.
            double round = 0.22;
            AuraParticle p = AuraClient.spark(mc.level, x,
                    e.getY() + 0.2 + random.nextDouble() * 1.5, z,
                    -Math.cos(a) * in - Math.sin(a) * round, 0.05 + random.nextDouble() * 0.05,
                    -Math.sin(a) * in + Math.cos(a) * round, c, false);
            if (p != null) {
                p.big(0.10F + random.nextFloat() * 0.10F, 18 + random.nextInt(10));
            }
        }
        // Adding the entity id staggers the rings, so several strong beings do not pulse on the
        // same tick.
        if ((mc.level.getGameTime() + e.getId()) % 30 == 0) {
            AuraClient.ring(mc.level, e.position().add(0.0, 0.15, 0.0),
                    r * 0.8, 48, c, 0.45 + 0.1 * scale);
        }
    }

    /**
     * The sunshaft pass — the strongest sensed beings are projected to the screen and the
     * shader draws up to three light columns rising from them.
     */
    @SubscribeEvent
    public static void columns(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || !effectOn) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        PostChain effect = mc.gameRenderer.currentEffect();
        if (mc.level == null || mc.player == null || effect == null) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Wrapped every 24000 ticks and turned into seconds. For example, tick 23999 gives about
        // 1199.95 s, which keeps the float small enough to stay precise.
        effect.setUniform("Time", ((mc.level.getGameTime() % 24000L) + partial) / 20.0F);
        Vec3 camera = event.getCamera().getPosition();
        // Positions are given relative to the camera (foot minus camera), so projection times
        // model-view maps them straight to clip space.
        Matrix4f toScreen = new Matrix4f(event.getProjectionMatrix())
                .mul(event.getModelViewMatrix());
        Vector3f right = event.getCamera().getLeftVector().negate(new Vector3f());
        double far = CultivationRules.farSenseRange(CultivationService.getRealm(mc.player));
        List<float[]> shafts = new ArrayList<>();
        for (LivingEntity e : mc.level.getEntitiesOfClass(
                LivingEntity.class, mc.player.getBoundingBox().inflate(far))) {
            if (QiSenseClient.reading(e.getId()).isEmpty() || e.isInvisible()) {
                continue;
            }
            float scale = e instanceof AbstractClientPlayer p
                    ? AuraClient.qiScale(MeditationService.aura(p).qi())
                    : creatureScale(mc, e);
            if (scale < COLUMN_FROM) {
                continue; // too weak for a column
            }
            Vec3 foot = e.getPosition(partial).subtract(camera);
            float[] a = screen(toScreen, foot);
            float[] b = screen(toScreen, foot.add(0.0, columnHeight(scale), 0.0));
            // Width is the on-screen distance to a point one column radius to the camera's right
            // of the foot. It is floored at 0.004 so a far column stays visible.
            float[] side = screen(toScreen, foot.add(
                    right.x() * columnRadius(scale), 0.0, right.z() * columnRadius(scale)));
            if (a == null || b == null || side == null) {
                continue; // behind the camera
            }
            float[] c = shown(e);
            // Layout is X, Foot, Top, Width, R, G, B, scale. Index 7 is only used for sorting and
            // is never sent.
            shafts.add(new float[]{a[0], a[1], b[1],
                    Math.max(0.004F, Math.abs(side[0] - a[0])), c[0], c[1], c[2], scale});
        }
        // Sorted by scale, strongest first, so the three uniform slots go to the strongest beings.
        shafts.sort((x, y) -> Float.compare(y[7], x[7]));
        effect.setUniform("Columns", Math.min(COLUMNS, shafts.size()));
        for (int i = 0; i < Math.min(COLUMNS, shafts.size()); i++) {
            float[] f = shafts.get(i);
            String[] names = {"X", "Foot", "Top", "Width", "R", "G", "B"};
            for (int k = 0; k < names.length; k++) {
                effect.setUniform("Col" + i + names[k], f[k]);
            }
        }
    }

    private static float[] screen(Matrix4f toScreen, Vec3 at) {
        Vector4f v = toScreen.transform(new Vector4f((float) at.x, (float) at.y,
                (float) at.z, 1.0F));
        // A w at or below 0.05 means behind or almost at the camera plane, where the divide would
        // blow up or flip.
        if (v.w <= 0.05F) {
            return null;
        }
        // Maps NDC -1..1 to 0..1 screen UV. A point at clip x = 0 lands at 0.5.
        return new float[]{v.x / v.w * 0.5F + 0.5F, v.y / v.w * 0.5F + 0.5F};
    }

    /**
     * How large a non-player being seems through the universal vision: its body size, or,
     * when the sense has a reading of it, the larger of that and the reported strength.
     */
    static float creatureScale(Minecraft mc, LivingEntity e) {
        // Body size is clamped to 0.45..1.6. For example, a body 1.8 tall and 0.6 wide gives 0.818
        // + 0.12 = 0.938.
        float body = Math.max(0.45F, Math.min(1.6F,
                e.getBbHeight() / 2.2F + e.getBbWidth() * 0.2F));
        Optional<CultivationPayloads.Reading> reading = QiSenseClient.reading(e.getId());
        if (reading.isEmpty()) {
            return body;
        }
        CultivationPayloads.Reading r = reading.get();
        CultivationRealm own = CultivationService.getRealm(mc.player);
        float qi = switch (r.kind()) {
            case 0, 1 ->
                    AuraClient.qiScale((float) CultivationRules.floorOf(new CultivationData(
                            CultivationRealm.values()[Math.max(0, r.realm())],
                            CultivationStage.EARLY)));
            case 2 -> AuraClient.qiScale(
                (float) CultivationRules.floorOf(new CultivationData(
                    CultivationRealm.values()[Math.min(8, own.ordinal() + 1)],
                    CultivationStage.PEAK))) * 1.9F;
            default -> 2.8F;
        };
        // A reading can only enlarge a being, never shrink it below its body size.
        return Math.max(body, qi);
    }

    /** Miniature currents running towards the nearest leyline vein. */
    static void currents(Minecraft mc) {
        if (veins.isEmpty() || mc.level == null) {
            return;
        }
        RandomSource random = mc.level.random;
        Vec3 me = mc.player.position();
        Vec3 vein = veins.stream()
                .min((x, y) -> Double.compare(x.distanceToSqr(me), y.distanceToSqr(me))).get();
        float[] c = {0.0F, 1.0F, 0.85F};
        for (int i = 0; i < 6; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Each current starts on a ring 4 to 24 blocks around the player.
            double r = 4 + random.nextDouble() * 20;
            Vec3 from = new Vec3(me.x + Math.cos(a) * r, me.y + 0.2, me.z + Math.sin(a) * r);
            Vec3 to = vein.subtract(from);
            // Starts within a block of the vein are skipped before normalize runs on a near-zero
            // vector.
            if (to.length() < 1) {
                continue;
            }
            Vec3 dir = to.normalize();
            // A slow lateral sway across the direction of flow.
            Vec3 side = new Vec3(-dir.z, 0.0, dir.x);
            // The sway swings up to ±0.06 across the flow. Its phase moves with position and time,
            // so neighbouring currents weave differently.
            double wind = Math.sin(from.x * 0.3 + from.z * 0.2 + mc.level.getGameTime() * 0.05) * 0.06;
            AuraParticle p = AuraClient.spark(mc.level, from.x,
                    mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                            (int) Math.floor(from.x), (int) Math.floor(from.z)) + 0.15, from.z,
                    dir.x * 0.25 + side.x * wind, 0.004, dir.z * 0.25 + side.z * wind, c, false);
            if (p != null) {
                p.big(0.16F, 40 + random.nextInt(30));
            }
        }
        for (int i = 0; i < 2; i++) {
            // Two sparks rise at the vein itself, scattered within ±0.6 blocks.
            AuraParticle p = AuraClient.spark(mc.level,
                    vein.x + (random.nextDouble() - 0.5) * 1.2, vein.y + 0.1,
                    vein.z + (random.nextDouble() - 0.5) * 1.2, 0, 0.08 + random.nextDouble() * 0.06,
                    0, c, false);
            if (p != null) {
                p.big(0.22F, 30);
            }
        }
    }

    /**
     * Stretches a colour to full saturation; a grey colour falls back to a fixed blue.
     */
    static float[] vivid(float[] c) {
        float min = Math.min(c[0], Math.min(c[1], c[2]));
        float max = Math.max(c[0], Math.max(c[1], c[2]));
        // This test keeps the division below from dividing by a near-zero range.
        if (max - min < 0.001) {
            return new float[]{0.2F, 0.7F, 1.0F};
        }
        // Min–max stretch: {0.35, 0.75, 1.0} becomes {0, 0.615, 1}.
        return new float[]{(c[0] - min) / (max - min), (c[1] - min) / (max - min),
                (c[2] - min) / (max - min)};
    }

    /**
     * Colour by nature — players by their aura art, enemies red, animals green, everything
     * else blue.
     */
    static float[] colour(LivingEntity e) {
        if (e instanceof AbstractClientPlayer p) {
            Optional<ResourceLocation> art = MeditationService.aura(p).auraArt();
            return art.isPresent() ? AuraClient.colour(art) : new float[]{0.35F, 0.75F, 1.0F};
        }
        // Enemy is tested before Animal, so a being that is both shows red.
        if (e instanceof Enemy) {
            return new float[]{1.0F, 0.18F, 0.14F};
        }
        if (e instanceof Animal) {
            return new float[]{0.3F, 1.0F, 0.3F};
        }
        return new float[]{0.35F, 0.75F, 1.0F};
    }

    /**
     * The colour a body actually draws with. Players keep their aura colour; other beings get
     * their nature colour at full saturation.
     */
    static float[] shown(LivingEntity e) {
        return e instanceof AbstractClientPlayer ? colour(e) : vivid(colour(e));
    }
}
