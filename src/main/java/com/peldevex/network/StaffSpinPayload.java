/*
 * Carries an entity id and a spinning flag under the peldevex:staff_spin id; the codec writes the
 * id as a VAR_INT followed by one boolean, and type() returns the shared TYPE.
 */
package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Tells whether an entity is spinning its staff. */
public record StaffSpinPayload(int entityId, boolean spinning) implements CustomPacketPayload {

    public static final Type<StaffSpinPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("peldevex", "staff_spin"));

    /**
     * Fields go on the wire in this order, entity id then flag, and are read back in the same
     * order.
     */
    public static final StreamCodec<ByteBuf, StaffSpinPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, StaffSpinPayload::entityId,
            ByteBufCodecs.BOOL, StaffSpinPayload::spinning,
            StaffSpinPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
