package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.peldevex.martial.QiBladeEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * The qi blade as a real shape: a blade with pale strips along its edges, a point
 * narrowing in steps, and a guard, grip and pommel, all built from plain boxes with
 * flat normals. It is drawn emissive and full-bright, so it carries its own light.
 *
 * <p>It stretches out along its length over its first ticks, fades over the last
 * ticks of its lifetime, and trails two dimmer afterimages behind it.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class QiBladeRenderer extends EntityRenderer<QiBladeEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "textures/entity/qi_blade.png");

    /** 1 model pixel in metres. */
    private static final float SCALE = 0.13125f;
    /** Blade length in metres, from the guard to the end of the point. */
    private static final float BLADE = 2.8874998f;
    /** Blade height in metres. */
    private static final float HEIGHT = 0.315f;
    /** Blade thickness in metres. */
    private static final float THICK = 0.11812499f;
    /** Ticks to run out its range, and ticks to fade once it stops. */
    private static final float GROW = 2.5f;
    private static final float FADE = 2.5f;
    /** Trailing echoes in metres behind the live blade, and their base brightness. */
    private static final float[][] AFTERIMAGES = {{0.55f, 0.30f}, {1.1f, 0.12f}};

    public QiBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0f;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.QI_BLADE.get(), QiBladeRenderer::new);
    }

    /** The texture bound by the emissive render type. */
    @Override
    public ResourceLocation getTextureLocation(QiBladeEntity blade) {
        return TEXTURE;
    }

    @Override
    public void render(QiBladeEntity blade, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        if (blade.kind() != 0) return; // other kinds draw no blade here
        // Shaped by age: it grows out over GROW ticks and fades over the last FADE ticks.
        float age = (float) blade.tickCount + partialTick;
        // Floored at 0.05, so the first frame draws a short sliver rather than scaling Z to zero.
        // Age 1.0 gives 0.4, and from 2.5 on it stays at 1.
        float grow = Mth.clamp(age / GROW, 0.05f, 1f);
        // Counts down over the final FADE ticks of the kind-0 lifetime. With 1.0 tick left it
        // gives 0.4, and at or past the lifetime the blade is not drawn.
        float fade = Mth.clamp((QiBladeEntity.lifetime((byte) 0) - age) / FADE, 0f, 1f);
        if (fade <= 0f) return;

        // eyes(): emissive (draws bright with no light), and additive, so the brightness
        // here adds to whatever is behind it and the blade reads over any sky colour.
        VertexConsumer out = buffers.getBuffer(RenderType.eyes(TEXTURE));

        pose.pushPose();
        // Raised to half the swept height.
        pose.translate(0, QiBladeEntity.sweptHeight((byte) 0) / 2.0, 0);
        // Interpolated between last and current yaw so the turn is smooth between ticks, and
        // negated to follow Minecraft's yaw direction about +Y.
        pose.mulPose(Axis.YP.rotationDegrees(-Mth.lerp(partialTick, blade.yRotO, blade.getYRot())));
        // Stretched along its length as it grows.
        pose.scale(1f, 1f, grow);

        // The live blade, then its echoes trailing behind it.
        sword(pose, out, 0f, fade);
        // The echoes sit inside the same Z-scaled pose, so they shorten with the blade while it
        // grows: at grow 0.4 they trail 0.22 and 0.44 m back. They draw at 30% and 12% of the live
        // blade's fade.
        for (float[] echo : AFTERIMAGES) sword(pose, out, -echo[0], fade * echo[1]);
        pose.popPose();
    }

    /**
     * One sword, set along Z by {@code shift}. An afterimage is the same sword set
     * further back and drawn dimmer.
     */
    private static void sword(PoseStack pose, VertexConsumer out, float shift, float bright) {
        // The sword lies along -Z with its point ending at shift. The point starts 0.36 m behind
        // that, the body runs back to shift - BLADE, and guard, grip and pommel end about 3.89 m
        // behind the point.
        float tip = 0.36f;
        float bladeEnd = shift - tip;

        // The blade body, from the guard up to where the point begins...
        box(pose, out, -0.059062496f, -0.1575f, shift - BLADE,
                0.059062496f, 0.1575f, bladeEnd,
                0.30f, 0.60f, 0.95f, bright);
        // ...a pale strip along each edge...
        float core = 0.039374996f;
        // The edge strips are narrower than the body in X but run 0.01 m past its top and bottom,
        // so they show as rims. The upper strip draws at 80%.
        box(pose, out, -core, -0.1675f, shift - BLADE, core, -0.1175f, bladeEnd,
                0.85f, 0.95f, 1.0f, bright);
        box(pose, out, -core, 0.1175f, shift - BLADE, core, 0.1675f, bladeEnd,
                0.85f, 0.95f, 1.0f, bright * 0.80f);
        // ...and a point narrowing in three steps.
        int points = 3;
        for (int i = 0; i < points; i++) {
            // Each step is lower than the last, with half-heights of about 0.110, 0.076 and 0.041
            // m, and each is 0.12 m long.
            float half = HEIGHT * (0.70f - 0.22f * i) / 2f;
            float z0 = bladeEnd + tip * i / points;
            float z1 = bladeEnd + tip * (i + 1) / points;
            box(pose, out, -core, -half, z0, core, half, z1, 0.55f, 0.80f, 1.0f, bright);
        }
        // The guard's front face sits where the body begins. Guard, grip and pommel run back
        // 0.184, 0.656 and 0.158 m from it.
        float guard = shift - BLADE;

        // The guard across the blade...
        box(pose, out, -0.21f, -0.42f, guard - 0.18374999f,
                0.21f, 0.42f, guard, 0.45f, 0.72f, 1.0f, bright * 0.85f);
        // ...the grip running back to the pommel.
        float grip = 0.091874994f;
        box(pose, out, -grip, -grip, guard - 0.84f, grip, grip, guard - 0.18374999f,
                0.25f, 0.45f, 0.80f, bright * 0.70f);
        float pommel = 0.144375f;
        box(pose, out, -pommel, -pommel, guard - 0.99749994f, pommel, pommel, guard - 0.84f,
                0.45f, 0.72f, 1.0f, bright * 0.80f);
    }

    /** An axis-aligned box in one flat colour, scaled by brightness. */
    private static void box(PoseStack pose, VertexConsumer out,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            float r, float g, float b, float bright) {
        // Each channel is colour times brightness, truncated. With both in 0..1 it stays in
        // 0..255, e.g. 0.30 × 0.5 gives 38.
        PoseStack.Pose last = pose.last();
        // Each face carries its own normal.
        int cr = (int) (r * bright * 255), cg = (int) (g * bright * 255), cb = (int) (b * bright * 255);
        // -X
        quad(last, out, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0, cr, cg, cb);
        // +X
        quad(last, out, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0, cr, cg, cb);
        // -Y (bottom)
        quad(last, out, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0, cr, cg, cb);
        // +Y (top)
        quad(last, out, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0, cr, cg, cb);
        // -Z
        quad(last, out, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1, cr, cg, cb);
        // +Z
        quad(last, out, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1, cr, cg, cb);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer out,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float nx, float ny, float nz, int r, int g, int b) {
        // Every face maps the whole texture, from corner a at (0,1) round to d at (0,0).
        vertex(pose, out, ax, ay, az, 0, 1, nx, ny, nz, r, g, b);
        vertex(pose, out, bx, by, bz, 1, 1, nx, ny, nz, r, g, b);
        vertex(pose, out, cx, cy, cz, 1, 0, nx, ny, nz, r, g, b);
        vertex(pose, out, dx, dy, dz, 0, 0, nx, ny, nz, r, g, b);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer out,
                               float x, float y, float z, float u, float v,
                               float nx, float ny, float nz, int r, int g, int b) {
        // Alpha stays at 255. Dimming the colour is what fades the blade, since under additive
        // blending black adds nothing.
        out.addVertex(pose, x, y, z).setColor(r, g, b, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                // Full-bright: emissive faces need no sky or block light to be seen.
                .setLight(0xF000F0)
                .setNormal(pose, nx, ny, nz);
    }
}
