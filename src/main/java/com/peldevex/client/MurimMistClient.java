package com.peldevex.client;

import com.peldevex.world.MurimBiomes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Biome mist: shortens the terrain fog distance in certain Murim biomes, easing in and out as the camera
 * moves between biomes.
 */
@SuppressWarnings("null")
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class MurimMistClient {
    /**
     * Fog reduction from 0 (none) toward 1; target is 1 - mistFor, so CLOUD_SEA_PEAKS gives 0.62.
     */
    private static float current;
    private static float target;

    private MurimMistClient() {
    }

    /**
     * The fraction of the normal fog distance kept in each biome. Unlisted biomes return 1 and are left alone.
     */
    static float mistFor(ResourceKey<Biome> biome) {
        // Biome keys are compared by identity, which holds because ResourceKey instances are
        // interned.
        if (biome == MurimBiomes.CLOUD_SEA_PEAKS) {
            return 0.38f;
        }
        if (biome == MurimBiomes.JADE_KARST_FOREST) {
            return 0.55f;
        }
        if (biome == MurimBiomes.SHU_BAMBOO_SEA) {
            return 0.50f;
        }
        if (biome == MurimBiomes.JIANGNAN_WATERLANDS) {
            return 0.65f;
        }
        if (biome == MurimBiomes.PEACH_BLOSSOM_VALLEY) {
            return 0.70f;
        }
        if (biome == MurimBiomes.WULINGYUAN_PILLARS) {
            return 0.62f;
        }
        return 1.0f;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Reset with no world loaded, so the next world starts without mist.
        if (mc.level == null || mc.player == null) {
            target = 0;
            current = 0;
            return;
        }

        // A biome without a key counts as unmisted.
        target = mc.level.getBiome(mc.gameRenderer.getMainCamera().getBlockPosition())
                .unwrapKey().map(key -> 1.0f - mistFor(key)).orElse(0f);

        // Move at most 0.02 per tick, so crossing a biome boundary eases the fog in instead of popping it.
        current += Mth.clamp(target - current, -0.02f, 0.02f);
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog event) {
        // Only terrain fog, with the camera not in a fluid or powder snow, is shortened; a
        // near-zero amount is skipped.
        if (current <= 0.001f || event.getMode() != FogRenderer.FogMode.FOG_TERRAIN
                || event.getType() != FogType.NONE) {
            return;
        }

        float far = event.getFarPlaneDistance() * (1.0f - current);
        event.setFarPlaneDistance(far);
        // Near is kept at most 12% of far. A 256 far plane at 0.62 becomes about 97, with near at
        // most about 11.7.
        event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), far * 0.12f));

        // The changed distances only take effect when the event is canceled.
        event.setCanceled(true);
    }

    /**
     * Jumps straight to the current target instead of easing toward it.
     */
    public static void settleNow() {
        // Skips the 0.02-per-tick ease, so a change of 0.62 applies at once instead of over 31
        // ticks.
        current = target;
    }
}
