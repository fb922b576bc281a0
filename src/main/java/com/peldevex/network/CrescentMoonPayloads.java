/*
 * Declares the network payload for a Crescent Moon effect: a kind, a world position, a range and a
 * duration in ticks, packed by one stream codec.
 */
package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Payloads for the Crescent Moon effects.
 */
public final class CrescentMoonPayloads {
    private CrescentMoonPayloads() {}

    /**
     * kind carries FLASH, MOONLIGHT or NIGHT as a plain int; the codec itself accepts any value.
     */
    public record Fx(int kind, double x, double y, double z, float range, int ticks)
            implements CustomPacketPayload {
        public static final int FLASH = 0;
        public static final int MOONLIGHT = 1;
        public static final int NIGHT = 2;

        public static final Type<Fx> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "peldevex", "crescent_moon_fx"));
        /**
         * The field order here is the wire order, and Fx::new rebuilds the record from values read
         * in that same order.
         */
        public static final StreamCodec<ByteBuf, Fx> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Fx::kind,
                ByteBufCodecs.DOUBLE, Fx::x,
                ByteBufCodecs.DOUBLE, Fx::y,
                ByteBufCodecs.DOUBLE, Fx::z,
                ByteBufCodecs.FLOAT, Fx::range,
                ByteBufCodecs.VAR_INT, Fx::ticks,
                Fx::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
