/*
 * Describes a Golden Bell cinematic for one entity as a custom payload: the entity id, a skin
 * number and a form flag, written by the codec in declaration order.
 */
package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Golden Bell cinematic for an entity, with its skin and form. */
public record GoldenBellPayload(int entityId, int skin, boolean form) implements CustomPacketPayload {
    public static final Type<GoldenBellPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("peldevex", "golden_bell"));
    /**
     * The entity id is a VAR_INT but skin is a fixed four-byte INT, so both peers must keep these
     * codec choices matched.
     */
    public static final StreamCodec<ByteBuf, GoldenBellPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GoldenBellPayload::entityId,
            ByteBufCodecs.INT, GoldenBellPayload::skin,
            ByteBufCodecs.BOOL, GoldenBellPayload::form,
            GoldenBellPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
