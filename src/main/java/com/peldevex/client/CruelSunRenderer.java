package com.peldevex.client;

import com.lowdragmc.photon.client.light.DynamicLight;
import com.lowdragmc.photon.client.light.PhotonLights;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.majin.CruelSunEntity;
import com.peldevex.network.SunFlashPayload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Matrix4f;

/**
 * Renders {@link CruelSunEntity} as layered additive sprites — a white-hot
 * core blooming out to a dim warm fringe. Everything is drawn in
 * fullbright {@code eyes} layers so the sun reads as a light source no matter
 * how dark the volume around it is. Layers share one camera-facing billboard
 * and rotate independently for churning turbulence.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class CruelSunRenderer extends EntityRenderer<CruelSunEntity> {

    private static final ResourceLocation GLOW =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/sun_glow.png");

    // {size multiplier, r, g, b} from the widest bloom in to the white core.
    // Brightness ramps hard toward the core so the falloff blooms outward.
    private static final float[][] LAYERS = {
            { 5.0f, 0.45f, 0.18f, 0.04f },   // widest bloom — dim apricot fade
            { 3.0f, 0.80f, 0.45f, 0.10f },   // warm corona
            { 1.8f, 1.00f, 0.80f, 0.35f },   // bright golden shell
            { 1.1f, 1.00f, 1.00f, 0.75f },   // near-white heart
            { 0.6f, 1.00f, 1.00f, 1.00f }    // innermost core, pure white
    };

    public CruelSunRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0f;
    }

    @Override
    public ResourceLocation getTextureLocation(CruelSunEntity entity) {
        return GLOW;
    }

    @Override
    protected int getBlockLightLevel(CruelSunEntity entity, BlockPos pos) {
        return 15; // self-luminous: never takes on darkness
    }

    @Override
    public void render(CruelSunEntity entity, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Ticks plus the partial tick, so pulsing and spin stay smooth between game ticks.
        float time = entity.tickCount + partialTick;
        // Whole sun breathes ±5% with a period of about 21 ticks (2π / 0.3); a size of 2 swings
        // between 1.9 and 2.1.
        float base = entity.size() * (1.0f + 0.05f * Mth.sin(time * 0.3f));
        float fade = entity.fade();
        VertexConsumer consumer = buffers.getBuffer(RenderType.eyes(GLOW));

        pose.pushPose();
        // One camera rotation for all layers, so every quad lies in the screen plane before its
        // own spin.
        pose.mulPose(this.entityRenderDispatcher.cameraOrientation());
        for (int i = 0; i < LAYERS.length; i++) {
            float[] layer = LAYERS[i];
            // Breathe the outer corona a little so it doesn't look painted on.
            float size = base * layer[0] * (i == 0 ? 1.0f + 0.08f * Mth.sin(time * 0.11f) : 1.0f);
            pose.pushPose();
            // Even layers turn +0.6°/tick and odd layers −0.9°/tick; at time 100 layer 0 sits at
            // 60° and layer 1 at −90°, so neighbours never line up.
            pose.mulPose(Axis.ZP.rotationDegrees(time * (i % 2 == 0 ? 0.6f : -0.9f)));
            // Fading scales colour, not alpha: under additive blending, a layer dimmed towards
            // black contributes nothing, so fade 0 makes the sun vanish.
            quad(consumer, pose.last().pose(), size,
                    layer[1] * fade, layer[2] * fade, layer[3] * fade);
            pose.popPose();
        }
        pose.popPose();
        // Called after the final pop, so the base renderer draws in the entity's frame and not the
        // billboard's.
        super.render(entity, yaw, partialTick, pose, buffers, packedLight);
    }

    /** One quad of the given size in the local XY plane, facing +Z. Additive blend sums the layers. */
    private static void quad(VertexConsumer out, Matrix4f m, float size, float r, float g, float b) {
        // Vertices run counter-clockwise as seen from +Z. v = 1 is the bottom edge because texture
        // v grows downward.
        float h = size / 2.0f;
        vertex(out, m, -h, -h, 0.0f, 1.0f, r, g, b);
        vertex(out, m,  h, -h, 1.0f, 1.0f, r, g, b);
        vertex(out, m,  h,  h, 1.0f, 0.0f, r, g, b);
        vertex(out, m, -h,  h, 0.0f, 0.0f, r, g, b);
    }

    private static void vertex(VertexConsumer out, Matrix4f m, float x, float y, float u, float v,
                               float r, float g, float b) {
        // 15728880 is block light 15 and sky light 15 packed (15 << 4 | 15 << 20), which keeps
        // every layer at full brightness.
        out.addVertex(m, x, y, 0.0f)
                .setColor(r, g, b, 1.0f)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(0.0f, 0.0f, 1.0f);
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.CRUEL_SUN.get(), CruelSunRenderer::new);
    }

    // ── photon light rig ────────────────────────────────────────────────────

    /** One tracking point light per living sun; mutated in place to follow it. */
    private static final Map<Integer, DynamicLight> LIGHTS = new HashMap<>();

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no level or with Photon off, every light is handed back at once so none outlives
        // the world or the toggle.
        if (mc.level == null || !PhotonLights.isEnabled()) {
            if (!LIGHTS.isEmpty()) {
                LIGHTS.values().forEach(PhotonLights::remove);
                LIGHTS.clear();
            }
            return;
        }
        // Drop lights of suns that despawned or unloaded.
        for (Iterator<Map.Entry<Integer, DynamicLight>> it = LIGHTS.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, DynamicLight> e = it.next();
            Entity live = mc.level.getEntity(e.getKey());
            // Ids can be reused, so a light is also dropped when its id now names something other
            // than a sun.
            if (!(live instanceof CruelSunEntity) || live.isRemoved()) {
                PhotonLights.remove(e.getValue());
                it.remove();
            }
        }
        for (Entity entity : ClientEntityIndex.of(CruelSunEntity.class)) {
            if (!(entity instanceof CruelSunEntity sun)) continue;
            // Created once per id; later ticks only update the same light.
            DynamicLight light = LIGHTS.computeIfAbsent(sun.getId(), id ->
                    PhotonLights.add(new DynamicLight().point().color(1.0f, 0.72f, 0.32f)));
            float size = sun.size();
            // Volumetrics are gated on the user's render toggle.
            light.at(sun.getX(), sun.getY(), sun.getZ())
                    .intensity(1.5f + size * 0.60f)
                    .range(4.0f + size * 6.0f)
                    .sourceRadius(size * 0.40f)
                    .volumetric(PhotonLights.isVolumetricEnabled() ? 0.6f : 0.0f);
        }
    }

    /** A flash at an arbitrary point. */
    public static void flash(SunFlashPayload p) {
        // Nothing is queued while Photon is off, so a flash missed then is not replayed later.
        if (!PhotonLights.isEnabled()) return;
        PhotonLights.flash(new DynamicLight().point()
                .at(p.x(), p.y(), p.z())
                .color(1.0f, 0.78f, 0.4f)
                .intensity(p.intensity())
                .range(p.range())
                .sourceRadius(p.range() * 0.1f)
                .volumetric(PhotonLights.isVolumetricEnabled() ? 0.5f : 0.0f), p.ticks());
    }
}
