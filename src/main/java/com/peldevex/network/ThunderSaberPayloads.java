/*
 * Holds the Thunder Saber packets: two small records for drum beats and for electrified time on an
 * entity, and one generic Fx record whose kind number picks a visual. Each record gets its TYPE
 * from the local type() helper under the peldevex namespace.
 */
package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

// Packets carrying the Thunder Saber technique visuals.
public final class ThunderSaberPayloads {
    private ThunderSaberPayloads() {
    }

    /**
     * Same "peldevex" namespace as the other payloads, so paths must not collide with any other
     * payload id.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
        // fromNamespaceAndPath throws on a path with invalid characters. Since the TYPE fields
        // call this while each record initialises, a bad path fails at that point.
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("peldevex", path));
    }

    /** Thunder drum beats on an entity. */
    public record Drums(int entityId, int beats) implements CustomPacketPayload {
        public static final Type<Drums> TYPE = ThunderSaberPayloads.type("thunder_drums");
        /**
         * Entity id then beat count, each written as a VAR_INT.
         */
        public static final StreamCodec<ByteBuf, Drums> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Drums::entityId,
                ByteBufCodecs.VAR_INT, Drums::beats,
                Drums::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** An entity is electrified for {@code ticks} ticks. */
    public record Electrified(int entityId, int ticks) implements CustomPacketPayload {
        public static final Type<Electrified> TYPE = ThunderSaberPayloads.type("thunder_electrified");
        /**
         * Entity id then duration in ticks, both written as VAR_INT.
         */
        public static final StreamCodec<ByteBuf, Electrified> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Electrified::entityId,
                ByteBufCodecs.VAR_INT, Electrified::ticks,
                Electrified::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** General effect payload; {@link #kind} selects one of the constants below. */
    public record Fx(int kind, int playerId, int target, List<Vector3f> points, List<Integer> ids, int value)
            implements CustomPacketPayload {
        /**
         * Kinds run from 0 to 13 and are sent as a VAR_INT, so each takes one byte. Every constant
         * must stay distinct, or two effects could not be told apart.
         */
        public static final int BOLT = 0;
        public static final int SHOCKWAVE = 1;
        public static final int ARCS = 2;
        public static final int LEAP = 3;
        public static final int SPIN = 4;
        public static final int DRUM = 5;
        public static final int DRUM_BLOCK = 6;
        public static final int DRUM_END = 7;
        public static final int CHARGE = 8;
        public static final int WAVE = 9;
        public static final int WRATH = 10;
        public static final int COLUMN = 11;
        public static final int SOVEREIGN = 12;
        public static final int ANSWERS = 13;

        public static final Type<Fx> TYPE = ThunderSaberPayloads.type("thunder_saber_fx");
        /**
         * target is a fixed 4-byte INT, so a negative value such as -1 costs 4 bytes where a
         * VAR_INT would need 5. Each list is written as its size followed by its elements, so an
         * unused empty list still costs one byte.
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
