/*
 * Turns server-sent trace payloads into particles while qi sense is open and the player's realm
 * reaches QiTraces.REALM. traces stores the latest footprint list and cache positions, along with
 * the game time they arrived. The tick handler then redraws the footprint marks every 20 ticks,
 * aging each one by the ticks since arrival, and emits wisps and a core over each cache. Whenever
 * sense closes, the realm falls short or no world is loaded, both held lists are emptied, so marks
 * reappear only after the next payload.
 */
package com.peldevex.client.cultivation;

import com.peldevex.cultivation.CultivationService;
import com.peldevex.cultivation.QiTraces;
import com.peldevex.network.CultivationPayloads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Hidden qi made visible while qi sense is open: footprint trails coloured
 * by the art that left them (red for beasts), and amber wisps over caches.
 *
 * <p>The traces themselves live on the server
 * ({@link com.peldevex.cultivation.QiTraces}) and arrive as payloads;
 * older trails render dimmer.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class QiHiddenClient {

    static final float[] AMBER = {1.0F, 0.55F, 0.05F};
    static final float[] BEAST = {1.0F, 0.15F, 0.1F};

    /**
     * Each payload replaces this list outright and nothing here adds to it, so an immutable empty
     * list serves as the cleared state.
     */
    private static List<CultivationPayloads.Trace> traces = List.of();
    /**
     * Game time of the last payload, which trails age from; it is 0 if no level was loaded when
     * the payload arrived.
     */
    private static long received;
    private static final List<Vec3> CACHES = new ArrayList<>();

    private QiHiddenClient() {}

    public static void traces(CultivationPayloads.Traces payload) {
        Minecraft mc = Minecraft.getInstance();
        traces = payload.traces();
        CACHES.clear();
        for (BlockPos p : payload.caches()) {
            // Each block position becomes its horizontal centre at the block's base height.
            CACHES.add(new Vec3(p.getX() + 0.5, p.getY(), p.getZ() + 0.5));
        }
        received = mc.level == null ? 0 : mc.level.getGameTime();
    }

    /** Trails held from the last refresh. */
    public static int footprints() {
        return traces.size();
    }

    /** Caches held from the last refresh. */
    public static int caches() {
        return CACHES.size();
    }

    static boolean on(Minecraft mc) {
        return mc.player != null && mc.level != null && QiSenseClient.open()
                && CultivationService.getRealm(mc.player).ordinal()
                        >= QiTraces.REALM.ordinal();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (!on(mc)) {
            // Drop everything received while the sense is closed.
            traces = List.of();
            CACHES.clear();
            return;
        }
        // While paused, the held lists are kept and only emission stops.
        if (mc.isPaused()) return;
        long time = mc.level.getGameTime();
        RandomSource random = mc.level.random;

        if (time % 20 == 0) {
            // Trail marks are laid once every 20 ticks; time - received is how far the server-side
            // ages have moved on since the payload.
            trails(mc, random, (int) (time - received));
        }

        for (Vec3 c : CACHES) {
            // Wisps come every third tick and a brighter core every eighth, so both fall on ticks
            // divisible by 24.
            if (time % 3 == 0) {
                // A long-lived wisp drifting up.
                AuraParticle p = AuraClient.spark(mc.level,
                        c.x + (random.nextDouble() - 0.5) * 0.5, c.y,
                        c.z + (random.nextDouble() - 0.5) * 0.5,
                        0, 0.04 + random.nextDouble() * 0.03, 0, AMBER, false);
                if (p != null) p.big(0.10F + random.nextFloat() * 0.06F, 40);
            }
            if (time % 8 == 0) {
                AuraParticle core = AuraClient.spark(mc.level, c.x, c.y + 0.05, c.z, 0, 0, 0,
                        AMBER, false);
                if (core != null) core.big(0.30F, 9);
            }
        }
    }

    static void trails(Minecraft mc, RandomSource random, int since) {
        for (CultivationPayloads.Trace t : traces) {
            // Freshness falls linearly to 0 at 18000 ticks of total age: a trace aged 9000 when
            // received and drawn at once gets 0.5, so its mark size is 0.10 + 0.05 = 0.15. At
            // 18000 or more, the trace is skipped.
            float fresh = 1F - Math.min(1F, (t.age() + since) / 18000.0F);
            if (fresh <= 0F) continue;
            // An empty art marks a beast trail, the literal "none" gets a fixed pale blue, and any
            // other name takes its art's colour.
            float[] c = t.art().isEmpty() ? BEAST
                    : t.art().equals("none") ? new float[] {0.35F, 0.75F, 1F}
                    : AuraClient.colour(AuraClient.artOf(t.art()));
            AuraParticle m = AuraClient.spark(mc.level, t.x(), t.y() + 0.12, t.z(),
                    0, 0, 0, c, true);
            if (m != null) {
                m.big(0.10F + 0.10F * fresh, 28).still();
            }
        }
    }
}
