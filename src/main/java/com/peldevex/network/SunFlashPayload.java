/*
 * Describes a light flash at a point. One composite codec encodes the position, range, intensity
 * and duration in ticks, and the payload is tagged with the peldevex:sun_flash type.
 */
package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A light flash at a point, with its range, intensity and duration in ticks.
 */
public record SunFlashPayload(double x, double y, double z, float range, float intensity, int ticks)
        implements CustomPacketPayload {

    public static final Type<SunFlashPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("peldevex", "sun_flash"));

    /**
     * The position uses full 8-byte doubles, while range and intensity use 4-byte floats. The
     * duration is a VAR_INT, so any tick count from 0 to 127 fits in one byte.
     */
    public static final StreamCodec<ByteBuf, SunFlashPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, SunFlashPayload::x,
            ByteBufCodecs.DOUBLE, SunFlashPayload::y,
            ByteBufCodecs.DOUBLE, SunFlashPayload::z,
            ByteBufCodecs.FLOAT, SunFlashPayload::range,
            ByteBufCodecs.FLOAT, SunFlashPayload::intensity,
            ByteBufCodecs.VAR_INT, SunFlashPayload::ticks,
            SunFlashPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
