/*
 * Holds the two payloads of the world-map exchange. A client sends an empty Request, and the
 * server replies to that player alone with a View. The reply carries map cells and heart values
 * from MurimMapView when the overworld's biome source is a MurimBiomeSource, and empty arrays
 * otherwise.
 */
package com.peldevex.network;

import com.peldevex.world.map.MurimBiomeSource;
import com.peldevex.world.map.MurimMapView;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The live Murim world-map data channel: client requests, server answers with
 *  the overworld's map cells. */
public final class MurimMapPayloads {
    /**
     * This class is only a namespace for the nested records and is never instantiated.
     */
    private MurimMapPayloads() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("peldevex", path);
    }

    /** C2S: please send me the live map coverage. */
    public record Request() implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(id("murim_map_request"));
        /**
         * A unit codec writes no bytes, and decoding returns this single shared instance.
         */
        public static final StreamCodec<ByteBuf, Request> STREAM_CODEC = StreamCodec.unit(new Request());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(Request payload, IPayloadContext context) {
            // A request without a server player is ignored, so no reply is sent.
            if (!(context.player() instanceof ServerPlayer player)) return;
            boolean murim = player.server.overworld().getChunkSource().getGenerator().getBiomeSource()
                    instanceof MurimBiomeSource;
            PacketDistributor.sendToPlayer(player, murim
                    ? new View(MurimMapView.cells(), MurimMapView.hearts())
                    : new View(new byte[0], new int[0]));
        }
    }

    /** S2C: the overworld's map cells plus the heart values; both are empty
     *  when the overworld is not a Murim world. */
    public record View(byte[] cells, int[] hearts) implements CustomPacketPayload {
        public static final Type<View> TYPE = new Type<>(id("murim_map_view"));
        /**
         * Cells are sent as a length-prefixed byte array. Hearts go as a VAR_INT list of at most
         * 16 entries, converted between the boxed list and int[], so more than 16 hearts fails the
         * codec.
         */
        public static final StreamCodec<ByteBuf, View> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BYTE_ARRAY, View::cells,
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(16))
                        .map(l -> l.stream().mapToInt(Integer::intValue).toArray(),
                                a -> Arrays.stream(a).boxed().toList()), View::hearts,
                View::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
