package com.peldevex.martial;

import com.peldevex.network.CrescentMoonPayloads;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server side of the crescent moon effects. Broadcast to players near the cast. */
public final class CrescentMoonFx {

    private CrescentMoonFx() {}

    /** A flash whose duration grows with the range. */
    public static void flash(ServerLevel level, Vec3 at, float range) {
        // Kind 0 is the flash. Range 10 gives 5 + round(6.0) = 11 ticks.
        send(level, at, new CrescentMoonPayloads.Fx(0,
                at.x, at.y, at.z, range, 5 + Math.round(range * 0.6F)));
    }

    /** The moonlight effect for {@code ticks} ticks. */
    public static void moonlight(ServerLevel level, Vec3 at, float range, int ticks) {
        send(level, at, new CrescentMoonPayloads.Fx(1,
                at.x, at.y, at.z, range, ticks));
    }

    /** The night effect for {@code ticks} ticks. */
    public static void night(ServerLevel level, Vec3 at, float range, int ticks) {
        send(level, at, new CrescentMoonPayloads.Fx(2,
                at.x, at.y, at.z, range, ticks));
    }

    private static void send(ServerLevel level, Vec3 at, CrescentMoonPayloads.Fx payload) {
        for (ServerPlayer p : level.players()) {
            // Players with no network connection cannot be sent a packet.
            if (p.connection == null) continue;
            // Squared distances avoid a square root; 160 * 160 = 25600 is a 160-block radius.
            if (p.distanceToSqr(at) < 160.0 * 160.0) PacketDistributor.sendToPlayer(p, payload);
        }
    }
}
