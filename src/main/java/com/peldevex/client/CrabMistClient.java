package com.peldevex.client;

import com.peldevex.mob.CrabMistEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Shows crab mists to the camera. Each mist reports its own density at the
 * eye; the strongest one pulls the fog distances in and the fog colour
 * toward grey.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class CrabMistClient {

    private static final float NEAR_VIEW = 7.0F;
    /**
     * The red, green and blue that fog moves toward at full mist density.
     */
    private static final float[] GREY = {0.74F, 0.76F, 0.78F};

    private CrabMistClient() {}

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // The mist has no body to draw; only the fog shows it.
        event.registerEntityRenderer(MurimEntities.CRAB_MIST.get(), NoopRenderer::new);
    }

    /** Strongest mist density at a point, over every nearby mist. */
    static float thickness(Vec3 eye, float partial) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return 0.0F;
        // Stays 0 when no mist is found, which the fog handlers read as no mist.
        float k = 0.0F;
        for (CrabMistEntity mist : mc.level.getEntitiesOfClass(
                CrabMistEntity.class, mc.player.getBoundingBox().inflate(52.0))) {
            k = Math.max(k, mist.densityAt(eye, partial));
        }
        return k;
    }

    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        Vec3 eye = event.getCamera().getPosition();
        float k = thickness(eye, (float) event.getPartialTick());
        // Below 0.01 the vanilla fog is left untouched.
        if (k <= 0.01F) return;
        // Full density gives far 7 and near -2. At k 0.5 with a far plane of 192, far becomes
        // 99.5.
        float far = Mth.lerp(k, event.getFarPlaneDistance(), NEAR_VIEW);
        float near = Mth.lerp(k, event.getNearPlaneDistance(), -2.0F);
        event.setFarPlaneDistance(far);
        event.setNearPlaneDistance(near);
        // The event must be cancelled, or the new distances are not applied.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        Vec3 eye = event.getCamera().getPosition();
        float k = thickness(eye, (float) event.getPartialTick());
        if (k <= 0.01F) return;
        event.setRed(Mth.lerp(k, event.getRed(), GREY[0]));
        event.setGreen(Mth.lerp(k, event.getGreen(), GREY[1]));
        event.setBlue(Mth.lerp(k, event.getBlue(), GREY[2]));
    }
}
