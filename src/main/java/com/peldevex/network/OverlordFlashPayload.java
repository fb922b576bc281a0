/*
 * Carries a flash effect from server to client as a position (three doubles), a float range and a
 * tick count. PeldevexNetworking registers it play-to-client and hands the whole record to
 * OverlordFxClient.flash.
 */
package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A flash effect at a position, with its range and duration in ticks. */
public record OverlordFlashPayload(
        double x, double y, double z, float range, int ticks) implements CustomPacketPayload {
    /**
     * Id in the peldevex namespace; its path must differ from every other payload's path.
     */
    public static final Type<OverlordFlashPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("peldevex", "overlord_flash"));
    /**
     * Fields are written and read in this order, so reordering them changes the wire layout.
     * VAR_INT stores 20 ticks in one byte.
     */
    public static final StreamCodec<ByteBuf, OverlordFlashPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, OverlordFlashPayload::x,
            ByteBufCodecs.DOUBLE, OverlordFlashPayload::y,
            ByteBufCodecs.DOUBLE, OverlordFlashPayload::z,
            ByteBufCodecs.FLOAT, OverlordFlashPayload::range,
            ByteBufCodecs.VAR_INT, OverlordFlashPayload::ticks,
            OverlordFlashPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
