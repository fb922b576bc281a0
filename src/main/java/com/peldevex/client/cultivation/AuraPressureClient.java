package com.peldevex.client.cultivation;

import com.peldevex.client.PeldevexKeyMappings;
import com.peldevex.cultivation.AuraState;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.network.CultivationPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client side of aura pressure: handles the toggle key and draws each
 * pressuring player's aura volume plus a ring of motes at the edge of the
 * pressure field and a few motes inside it.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class AuraPressureClient {
    private AuraPressureClient() {}

    /** Furthest distance at which a pressure field is drawn. */
    static final double NEAR = 48.0;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Each press of the key asks the server to toggle pressure.
        while (mc.player != null && mc.screen == null && PeldevexKeyMappings.AURA_PRESSURE.consumeClick()) {
            if (mc.getConnection() != null) {
                PacketDistributor.sendToServer(new CultivationPayloads.TogglePressure());
            }
        }

        // Nothing is drawn while paused or while QiSenseClient.open() reports true; the key
        // handling above still runs first.
        if (mc.level == null || mc.player == null || mc.isPaused() || QiSenseClient.open()) return;

        RandomSource random = mc.level.random;
        for (Player p : mc.level.players()) {
            AuraState state =MeditationService.aura(p);
            float radius = state.pressure();
            // The pressure value is used directly as the field radius in blocks; zero or below
            // means no field.
            if (radius <= 0.0F || p.isSpectator() || p.isInvisible()) continue;
            // Comparing squares avoids a square root: 48 × 48 = 2304.
            if (p.distanceToSqr(mc.player) > NEAR * NEAR) continue;
            // Players in sword flight are skipped.
            if (SwordFlightClient.flying(p)) continue;

            float[] colour = state.auraArt().isPresent()
                    ? AuraClient.colour(state.auraArt())
                    : new float[]{0.35F, 0.75F, 1.0F};
            Vec3 feet = p.position();
            double ax = feet.x;
            double ay = feet.y;
            double az = feet.z;

            // The aura volume is not drawn for the local player in first person.
            if (!(p == mc.getCameraEntity() && mc.options.getCameraType().isFirstPerson())) {
                AuraClient.volume(mc.level, random, feet, 0.6F, colour, AuraClient.qiScale(state.qi()));
            }

            // Airborne players keep their aura volume but get no ground ring or inner motes.
            if (!p.onGround()) continue;
            // Ring marking the field's edge: six sparks on its perimeter at
            // random angles, rising slowly.
            for (int i = 0; i < 6; i++) {
                double angle = random.nextDouble() * Math.PI * 2;
                AuraParticle spark = AuraClient.spark(mc.level,
                        ax + Math.cos(angle) * radius,
                        ay + 0.05,
                        az + Math.sin(angle) * radius,
                        0, 0.03 + random.nextDouble() * 0.03, 0, colour, false);
                // spark can return null; that mote is then skipped.
                if (spark != null) {
                    spark.big(0.24F + random.nextFloat() * 0.1F, 18 + random.nextInt(8));
                }
            }
            // Two fainter motes scattered inside the circle.
            for (int i = 0; i < 2; i++) {
                double angle = random.nextDouble() * Math.PI * 2;
                // The square root spreads motes evenly over the disc's area; a plain uniform
                // distance would crowd the centre. A roll of 0.25 gives half the radius, so the
                // inner half-radius disc, a quarter of the area, gets a quarter of the motes.
                double dist = radius * Math.sqrt(random.nextDouble());
                AuraParticle fog = AuraClient.spark(mc.level,
                        ax + Math.cos(angle) * dist,
                        ay + 0.05,
                        az + Math.sin(angle) * dist,
                        0, 0.015 + random.nextDouble() * 0.015, 0, colour, false);
                if (fog != null) {
                    fog.big(0.16F + random.nextFloat() * 0.1F, 22 + random.nextInt(10));
                }
            }
        }
    }

}
