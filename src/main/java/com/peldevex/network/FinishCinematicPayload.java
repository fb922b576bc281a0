/*
 * Carries the start or end of a finish cinematic from one entity onto another as a custom payload.
 * An int constant in finish picks which cinematic plays. The codec writes the flag and the three
 * ints in a fixed order and rebuilds the record from them.
 */
package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Finish cinematic start or end between an executor and a victim; finish picks the cinematic. */
public record FinishCinematicPayload(boolean start, int executorId, int victimId, int finish) implements CustomPacketPayload {
    /**
     * These are the cinematic ids for finish. They are declared out of numeric order but cover 0
     * to 10 with no repeats.
     */
    public static final int GENERIC = 0, AZURE_CLOUD = 1, LONG_FIST = 2, SCARLET_BLOOM = 3, MOUNTAIN_BURIAL = 4, SEVEN_STARS = 5;
    public static final int THUNDER_SABER = 8;
    public static final int LAST_BELL = 6;
    public static final int NOON_SENTENCE = 7;
    public static final int OVERLORD_VERDICT = 9;
    public static final int LAST_MESSAGE = 10;
    public static final Type<FinishCinematicPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("peldevex", "finish_cinematic"));
    /**
     * Field order here is the wire order on both ends, and each int is sent as a VAR_INT.
     */
    public static final StreamCodec<ByteBuf, FinishCinematicPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, FinishCinematicPayload::start,
            ByteBufCodecs.VAR_INT, FinishCinematicPayload::executorId,
            ByteBufCodecs.VAR_INT, FinishCinematicPayload::victimId,
            ByteBufCodecs.VAR_INT, FinishCinematicPayload::finish,
            FinishCinematicPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
