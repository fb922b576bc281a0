/*
 * Packs a Kagune Erupt event into a custom payload: attacker and strike as ints plus a flat list
 * of path values. The codec writes the two ints, then the list length and each double.
 */
package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Kagune Erupt: the attacker, the strike style and up to 30 path values. */
public record KaguneEruptPayload(int attacker, int strike, List<Double> points) implements CustomPacketPayload {
    public static final Type<KaguneEruptPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("peldevex", "kagune_erupt"));
    /**
     * The list codec caps points at 30 entries, so a longer list fails to encode or decode.
     */
    public static final StreamCodec<ByteBuf, KaguneEruptPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, KaguneEruptPayload::attacker,
            ByteBufCodecs.VAR_INT, KaguneEruptPayload::strike,
            ByteBufCodecs.DOUBLE.apply(ByteBufCodecs.list(30)), KaguneEruptPayload::points,
            KaguneEruptPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
