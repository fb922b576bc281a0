/*
 * Sends a Kagune Grab as a custom payload naming the attacker, strike, target and a position. The
 * three ids go out as VAR_INTs and the coordinates as full doubles, in that order.
 */
package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Kagune Grab: the attacker's strike on a target at a position. */
public record KaguneGrabPayload(int attacker, int strike, int target, double x, double y, double z) implements CustomPacketPayload {
    public static final Type<KaguneGrabPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("peldevex", "kagune_grab"));
    /**
     * Decoding reads the six fields in exactly this order and hands them to the canonical
     * constructor. Reordering fields here or in the record header therefore breaks the wire
     * format.
     */
    public static final StreamCodec<ByteBuf, KaguneGrabPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, KaguneGrabPayload::attacker,
            ByteBufCodecs.VAR_INT, KaguneGrabPayload::strike,
            ByteBufCodecs.VAR_INT, KaguneGrabPayload::target,
            ByteBufCodecs.DOUBLE, KaguneGrabPayload::x,
            ByteBufCodecs.DOUBLE, KaguneGrabPayload::y,
            ByteBufCodecs.DOUBLE, KaguneGrabPayload::z,
            KaguneGrabPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
