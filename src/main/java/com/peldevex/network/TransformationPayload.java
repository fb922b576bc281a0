/*
 * Carries a warlord transformation under the peldevex:warlord_transformation id. A composite codec
 * encodes the warlord's entity id, the ground and arena positions, a rise flag and a start value,
 * in that order.
 */
package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A warlord's transformation: the warlord's entity id, the ground and arena
 * positions, whether it rises, and the start time.
 */
public record TransformationPayload(int warlordId, BlockPos ground, BlockPos arena, boolean rises, long start)
        implements CustomPacketPayload {

    public static final Type<TransformationPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("peldevex", "warlord_transformation"));

    /**
     * start uses VAR_LONG, so its encoded size grows with its magnitude. The order of fields here
     * fixes the wire layout, and decoding reads them back in this same order.
     */
    public static final StreamCodec<ByteBuf, TransformationPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TransformationPayload::warlordId,
            BlockPos.STREAM_CODEC, TransformationPayload::ground,
            BlockPos.STREAM_CODEC, TransformationPayload::arena,
            ByteBufCodecs.BOOL, TransformationPayload::rises,
            ByteBufCodecs.VAR_LONG, TransformationPayload::start,
            TransformationPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
