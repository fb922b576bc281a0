package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

// Packets carrying the Seven Stars technique visuals.

public final class SevenStarsPayloads {
    /**
     * Holder for the payload records only; it is never instantiated.
     */
    private SevenStarsPayloads() {
    }

    /**
     * Every Seven Stars id shares the "peldevex" namespace, so each path must differ from every
     * other payload id. A path with invalid characters makes ResourceLocation throw while the
     * class initialises.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("peldevex", path));
    }

    /** Star marks on an entity: who placed them and how many there are. */
    public record Marks(int entityId, UUID owner, int count) implements CustomPacketPayload {
        public static final Type<Marks> TYPE = SevenStarsPayloads.type("star_marks");
        /**
         * Fields are written and read in exactly this order, so reordering or inserting one
         * changes the wire format on both sides. A negative value costs five bytes as a VAR_INT.
         */
        public static final StreamCodec<ByteBuf, Marks> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Marks::entityId,
                UUIDUtil.STREAM_CODEC, Marks::owner,
                ByteBufCodecs.VAR_INT, Marks::count,
                Marks::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The star marks on an entity burst. */
    public record Burst(int entityId) implements CustomPacketPayload {
        public static final Type<Burst> TYPE = SevenStarsPayloads.type("star_burst");
        public static final StreamCodec<ByteBuf, Burst> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Burst::entityId,
                Burst::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * A Shooting Star strike by a player, from {@code from} to {@code to},
     * with the entity ids it hit in {@code hits}.
     */
    public record Streak(int playerId, Vector3f from, Vector3f to, List<Integer> hits) implements CustomPacketPayload {
        public static final Type<Streak> TYPE = SevenStarsPayloads.type("shooting_star");
        /**
         * Each list is written as a VarInt count followed by its elements. An empty hits list
         * therefore costs one byte.
         */
        public static final StreamCodec<ByteBuf, Streak> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Streak::playerId,
                ByteBufCodecs.VECTOR3F, Streak::from,
                ByteBufCodecs.VECTOR3F, Streak::to,
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), Streak::hits,
                Streak::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * General effect payload; {@link #kind} selects one of the constants below
     * and decides how the other fields are read.
     */
    public record Fx(int kind, int playerId, int target, List<Vector3f> points, List<Integer> ids, int value)
            implements CustomPacketPayload {
        /**
         * These numbers travel on the wire in kind. Existing values must stay fixed, and a new
         * effect takes the next free number.
         */
        public static final int STEPS = 0;
        public static final int ORBIT = 1;
        public static final int ORBIT_BLOCK = 2;
        public static final int ORBIT_RELEASE = 3;
        public static final int LINK = 4;
        public static final int RAIN_CIRCLE = 5;
        public static final int RAIN_STAR = 6;
        public static final int ARRAY = 7;
        public static final int POLARIS = 8;
        public static final int FINISH_STAR = 9;
        public static final int FINISH_OUT = 10;

        public static final Type<Fx> TYPE = SevenStarsPayloads.type("seven_stars_fx");
        /**
         * target is a fixed four-byte INT, so a negative value costs no more than a positive one,
         * unlike the VAR_INT fields around it.
         */
        public static final StreamCodec<ByteBuf, Fx> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Fx::kind,
                ByteBufCodecs.VAR_INT, Fx::playerId,
                ByteBufCodecs.INT, Fx::target,
                ByteBufCodecs.VECTOR3F.apply(ByteBufCodecs.list()), Fx::points,
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), Fx::ids,
                ByteBufCodecs.VAR_INT, Fx::value,
                Fx::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
