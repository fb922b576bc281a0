package com.peldevex.client.cultivation;

import com.peldevex.cultivation.CultivationRealm;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Qi sense through walls: from {@link CultivationRules#THROUGH_WALLS_REALM},
 * living entities nearby that the player has no line of sight to are
 * recorded each tick with their shown colour.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class QiThroughWalls {

    /**
     * Entity id to packed colour, rebuilt every tick.
     */
    private static final Int2IntOpenHashMap SEEN = new Int2IntOpenHashMap();

    private QiThroughWalls() {}

    public static boolean seen(Entity e) {
        return SEEN.containsKey(e.getId());
    }

    /** Shown colour, 0xRRGGBB, or -1 if the entity isn't seen. */
    public static int colour(Entity e) {
        return SEEN.getOrDefault(e.getId(), -1);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Cleared first, so every early return leaves nothing seen.
        SEEN.clear();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || !QiSenseClient.open()) return;
        CultivationRealm realm = CultivationService.getRealm(mc.player);
        if (realm.ordinal() < CultivationRules.THROUGH_WALLS_REALM.ordinal()) return;

        // Only a coarse box; readsThroughWalls decides the real range from squared distance.
        double reach = 24.0;
        for (LivingEntity e : mc.level.getEntitiesOfClass(LivingEntity.class,
                mc.player.getBoundingBox().inflate(reach))) {
            if (e == mc.player || !e.isAlive() || e.isInvisible() || e.isSpectator()) continue;
            if (!CultivationRules.readsThroughWalls(realm, e.distanceToSqr(mc.player))) continue;
            // Only what the eyes would NOT already see.
            if (mc.player.hasLineOfSight(e)) continue;
            float[] c = QiVisionClient.shown(e);
            // Packs 0..1 components into 0xRRGGBB; {1, 0.5, 0} gives 0xFF7F00.
            SEEN.put(e.getId(), (int) (c[0] * 255) << 16 | (int) (c[1] * 255) << 8
                    | (int) (c[2] * 255));
        }
    }
}
