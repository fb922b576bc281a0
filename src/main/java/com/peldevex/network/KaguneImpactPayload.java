/*
 * Encodes a Kagune impact as a custom payload: attacker and victim ids, the hit position and the
 * strike style. The ids are VAR_INTs and the coordinates are fixed-width doubles.
 */
package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Kagune impact of an attacker on a victim at a position. */
public record KaguneImpactPayload(int attacker, int victim, double x, double y, double z, int strike) implements CustomPacketPayload {
    public static final Type<KaguneImpactPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("peldevex", "kagune_impact"));
    /**
     * Unlike the grab payload, strike comes last here, after the coordinates. Sender and receiver
     * both rely on this order, so the two layouts are not interchangeable.
     */
    public static final StreamCodec<ByteBuf, KaguneImpactPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, KaguneImpactPayload::attacker,
            ByteBufCodecs.VAR_INT, KaguneImpactPayload::victim,
            ByteBufCodecs.DOUBLE, KaguneImpactPayload::x,
            ByteBufCodecs.DOUBLE, KaguneImpactPayload::y,
            ByteBufCodecs.DOUBLE, KaguneImpactPayload::z,
            ByteBufCodecs.VAR_INT, KaguneImpactPayload::strike,
            KaguneImpactPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
