/*
 * Sends a warlord entrance as two block positions, plaza then drum, under the
 * peldevex:warlord_entrance id. The codec writes both with BlockPos.STREAM_CODEC in that order.
 */
package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A warlord's entrance, with the plaza and drum positions. */
public record WarlordEntrancePayload(BlockPos plaza, BlockPos drum) implements CustomPacketPayload {

    public static final Type<WarlordEntrancePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("peldevex", "warlord_entrance"));

    public static final StreamCodec<ByteBuf, WarlordEntrancePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, WarlordEntrancePayload::plaza,
            BlockPos.STREAM_CODEC, WarlordEntrancePayload::drum,
            WarlordEntrancePayload::new);

    /**
     * Returns the shared static TYPE, so every instance reports the same id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
