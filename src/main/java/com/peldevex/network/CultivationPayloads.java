/*
 * Groups the cultivation network messages as records, each pairing a type id in the peldevex
 * namespace with a stream codec. The client requests (meditation, mote absorb, leap, method
 * practice, sword flight, pressure toggle, Qi sense) each carry a static handle. Each handle acts
 * only when the sender is a ServerPlayer and then passes straight to a cultivation service. The
 * remaining payloads (flight state, sense readings, vital points, traces, breakthroughs) only
 * define a wire format. Reading and Trace are not payloads but element codecs nested inside lists.
 */
package com.peldevex.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client↔server payloads for cultivation.
 */
public final class CultivationPayloads {
    private CultivationPayloads() {}

    /**
     * Every payload id in this class shares the peldevex namespace.
     */
    private static net.minecraft.resources.ResourceLocation id(String path) {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", path);
    }

    /** Meditation control: stop, start, or hold. */
    public record Meditate(int action) implements CustomPacketPayload {
        /**
         * Wire values for action.
         */
        public static final int STOP = 0, START = 1, HOLD = 2;

        public static final Type<Meditate> TYPE = new Type<>(id("meditate"));
        /**
         * VAR_INT is mapped both ways, so the whole record travels as a single varint.
         */
        public static final StreamCodec<ByteBuf, Meditate> STREAM_CODEC =
                ByteBufCodecs.VAR_INT.map(Meditate::new, Meditate::action);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(Meditate payload, IPayloadContext context) {
            // Requests whose context player is not a server player are dropped.
            if (!(context.player() instanceof ServerPlayer player)) return;
            // An action outside 0 to 2 matches no case and does nothing; STOP passes true to
            // MeditationService.stop.
            switch (payload.action) {
                case START -> com.peldevex.cultivation.MeditationService.start(player);
                case HOLD -> com.peldevex.cultivation.MeditationService.held(player);
                case STOP -> com.peldevex.cultivation.MeditationService.stop(player, true);
            }
        }
    }

    /** Asks the server to draw in a meditation mote, by entity id. */
    public record Absorb(int entityId) implements CustomPacketPayload {
        public static final Type<Absorb> TYPE = new Type<>(id("absorb_mote"));
        public static final StreamCodec<ByteBuf, Absorb> STREAM_CODEC =
                ByteBufCodecs.VAR_INT.map(Absorb::new, Absorb::entityId);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(Absorb payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                // The raw entity id goes straight to MeditationOrbs.draw, which does the lookup.
                com.peldevex.cultivation.MeditationOrbs.draw(player, payload.entityId);
            }
        }
    }

    /** Triggers a qinggong leap. */
    public record Leap() implements CustomPacketPayload {
        public static final Type<Leap> TYPE = new Type<>(id("qinggong_leap"));
        /**
         * The unit codec writes no bytes and decodes to this one shared instance, so the payload
         * type alone is the message.
         */
        public static final StreamCodec<ByteBuf, Leap> STREAM_CODEC =
                StreamCodec.unit(new Leap());

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(Leap payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                com.peldevex.cultivation.Qinggong.leap(player);
            }
        }
    }

    /** Practise a cultivation method, looked up by id. */
    public record PractiseMethod(String method) implements CustomPacketPayload {
        public static final Type<PractiseMethod> TYPE = new Type<>(id("practise_method"));
        /**
         * Method ids longer than 64 characters fail to encode or decode.
         */
        public static final StreamCodec<ByteBuf, PractiseMethod> STREAM_CODEC =
                ByteBufCodecs.stringUtf8(64).map(PractiseMethod::new, PractiseMethod::method);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(PractiseMethod payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                // An id that byId does not resolve gives an empty Optional, so nothing is
                // practised and handle sends nothing back.
                com.peldevex.cultivation.CultivationMethod.byId(payload.method)
                        .ifPresent(m -> com.peldevex.cultivation.MethodService.practise(player, m));
            }
        }
    }

    /** Sword-flight control: charge, cancel, mount or land. */
    public record SwordFlight(int action) implements CustomPacketPayload {
        /**
         * Wire values for action; as with Meditate, any other number matches no case in handle.
         */
        public static final int CHARGE = 0;
        public static final int CANCEL = 1;
        public static final int MOUNT = 2;
        public static final int LAND = 3;

        public static final Type<SwordFlight> TYPE = new Type<>(id("sword_flight"));
        public static final StreamCodec<ByteBuf, SwordFlight> STREAM_CODEC =
                ByteBufCodecs.VAR_INT.map(SwordFlight::new, SwordFlight::action);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(SwordFlight payload, IPayloadContext context) {
            if (!(context.player() instanceof ServerPlayer player)) return;
            switch (payload.action) {
                case CHARGE -> com.peldevex.cultivation.SwordFlight.charge(player);
                case CANCEL -> com.peldevex.cultivation.SwordFlight.cancel(player);
                case MOUNT -> com.peldevex.cultivation.SwordFlight.mount(player);
                // A landing requested through this payload always passes false to land.
                case LAND -> com.peldevex.cultivation.SwordFlight.land(player, false);
            }
        }
    }

    /** An entity's sword-flight state. */
    public record SwordFlightState(int entityId, boolean flying) implements CustomPacketPayload {
        public static final Type<SwordFlightState> TYPE = new Type<>(id("sword_flight_state"));
        /**
         * The entity id goes as a varint, followed by the flying flag as a boolean.
         */
        public static final StreamCodec<ByteBuf, SwordFlightState> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, SwordFlightState::entityId,
                        ByteBufCodecs.BOOL, SwordFlightState::flying,
                        SwordFlightState::new);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Toggles aura pressure. */
    public record TogglePressure() implements CustomPacketPayload {
        public static final Type<TogglePressure> TYPE = new Type<>(id("toggle_pressure"));
        /**
         * Like Leap, the payload has no body.
         */
        public static final StreamCodec<ByteBuf, TogglePressure> STREAM_CODEC =
                StreamCodec.unit(new TogglePressure());

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(TogglePressure payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                com.peldevex.cultivation.AuraPressure.toggle(player);
            }
        }
    }

    /** Opens or closes the Qi sense. */
    public record Sense(boolean active) implements CustomPacketPayload {
        public static final Type<Sense> TYPE = new Type<>(id("qi_sense"));
        public static final StreamCodec<ByteBuf, Sense> STREAM_CODEC =
                ByteBufCodecs.BOOL.map(Sense::new, Sense::active);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(Sense payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                // The requested state is applied exactly as sent, whether true or false.
                com.peldevex.cultivation.QiSense.setActive(player, payload.active);
            }
        }
    }

    /** One sensed entity: its id, realm, stage and the kind of reading. */
    public record Reading(int entityId, int realm, int stage, int kind) {
        /**
         * Not a payload itself; SenseReadings uses it as its list element codec, writing four
         * varints in field order.
         */
        public static final StreamCodec<ByteBuf, Reading> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Reading::entityId,
                ByteBufCodecs.VAR_INT, Reading::realm,
                ByteBufCodecs.VAR_INT, Reading::stage,
                ByteBufCodecs.VAR_INT, Reading::kind,
                Reading::new);
    }

    /** Whether the Qi sense is open, and its current readings. */
    public record SenseReadings(boolean open, List<Reading> readings) implements CustomPacketPayload {
        public static final Type<SenseReadings> TYPE = new Type<>(id("qi_sense_readings"));
        /**
         * The open flag goes first, then up to 64 readings; a longer list fails to encode or
         * decode.
         */
        public static final StreamCodec<ByteBuf, SenseReadings> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, SenseReadings::open,
                Reading.STREAM_CODEC.apply(ByteBufCodecs.list(64)), SenseReadings::readings,
                SenseReadings::new);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** A struck entity's vital points. */
    public record Vital(int entityId, int mask, int struck, int ticks) implements CustomPacketPayload {
        public static final Type<Vital> TYPE = new Type<>(id("vital_points"));
        /**
         * Four varints in field order.
         */
        public static final StreamCodec<ByteBuf, Vital> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Vital::entityId,
                ByteBufCodecs.VAR_INT, Vital::mask,
                ByteBufCodecs.VAR_INT, Vital::struck,
                ByteBufCodecs.VAR_INT, Vital::ticks,
                Vital::new);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** One qi trace: position, yaw, age in ticks, the art that left it and its walker. */
    public record Trace(float x, float y, float z, float yaw, int age, String art, int walker) {
        /**
         * Hand-written codec: four raw 4-byte floats, then age as a varint, art as a string of at
         * most 128 characters, then walker as a varint. decode must read in exactly the order
         * encode writes, or every later field shifts.
         */
        public static final StreamCodec<ByteBuf, Trace> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public Trace decode(ByteBuf buf) {
                return new Trace(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.stringUtf8(128).decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf));
            }

            @Override
            public void encode(ByteBuf buf, Trace value) {
                // writeFloat returns the buffer, so the four writes chain.
                buf.writeFloat(value.x).writeFloat(value.y).writeFloat(value.z).writeFloat(value.yaw);
                ByteBufCodecs.VAR_INT.encode(buf, value.age);
                ByteBufCodecs.stringUtf8(128).encode(buf, value.art);
                ByteBufCodecs.VAR_INT.encode(buf, value.walker);
            }
        };
    }

    /** Live qi traces and cached block positions. */
    public record Traces(List<Trace> traces, List<BlockPos> caches) implements CustomPacketPayload {
        public static final Type<Traces> TYPE = new Type<>(id("qi_traces"));
        /**
         * Up to 256 traces and 32 block positions; more in either list fails the codec.
         */
        public static final StreamCodec<ByteBuf, Traces> STREAM_CODEC = StreamCodec.composite(
                Trace.STREAM_CODEC.apply(ByteBufCodecs.list(256)), Traces::traces,
                BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list(32)), Traces::caches,
                Traces::new);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }


    /** A breakthrough event; {@code kind} is one of the constants below. */
    public record Breakthrough(int entityId, int kind) implements CustomPacketPayload {
        /**
         * Wire values for kind.
         */
        public static final int MINOR = 0, MAJOR = 1, DEVIATION = 2, ENTER = 3, RETURN = 4;
        public static final Type<Breakthrough> TYPE = new Type<>(id("breakthrough"));
        public static final StreamCodec<ByteBuf, Breakthrough> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Breakthrough::entityId,
                ByteBufCodecs.VAR_INT, Breakthrough::kind,
                Breakthrough::new);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
