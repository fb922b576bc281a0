/*
 * Defines the technique packets. Five client-to-server records each have a static handle that acts
 * only for a ServerPlayer and passes the decoded slot, id or art to MartialService. Four
 * server-to-client records only carry data. Every id comes from id() under the peldevex namespace.
 * Cast.handle is the only handler that answers: after casting, it either sends a Cooldown back to
 * the caster or shows a translated reason above the hotbar.
 */
package com.peldevex.network;

import com.peldevex.martial.MartialArts;
import com.peldevex.martial.MartialService;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Technique packets between client and server. */
public final class TechniquePayloads {
    private TechniquePayloads() {
    }

    /**
     * All technique ids live under "peldevex"; each path must be unique among the registered
     * payloads.
     */
    private static ResourceLocation id(String path) {
        // fromNamespaceAndPath throws on a path with invalid characters. Because every TYPE field
        // calls this while its record initialises, a bad path fails at that point.
        return ResourceLocation.fromNamespaceAndPath("peldevex", path);
    }

    // ---- client→server ----------------------------------------------------

    /** Cast the technique bound to a slot. */
    public record Cast(int slot) implements CustomPacketPayload {
        public static final Type<Cast> TYPE = new Type<>(id("technique_cast"));
        /**
         * A record with one int field is encoded as a bare VAR_INT by mapping the int codec, with
         * no composite wrapper.
         */
        public static final StreamCodec<ByteBuf, Cast> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(Cast::new, Cast::slot);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Tries the slot, then reports the outcome to the casting player. Packets whose context
         * player is not a ServerPlayer are dropped without any effect.
         */
        public static void handle(Cast p, IPayloadContext ctx) {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // Resolve the slot's technique before casting.
            ResourceLocation id = MartialService.data(player).slot(p.slot()).orElse(null);
            // tech stays null if the slot is empty or MartialArts.technique does not resolve the
            // bound id.
            MartialArts.Technique tech = id == null ? null : MartialArts.technique(id);
            // castSlot runs even when tech is null, so the cast attempt is still made and only the
            // feedback below is skipped.
            MartialService.CastResult result = MartialService.castSlot(player, p.slot());
            // Without a resolved technique there is no name or id to report, so the handler
            // returns silently.
            if (tech == null) {
                return;
            }
            Component name = Component.translatable(tech.translationKey());
            switch (result) {
                // The remaining cooldown is read right after castSlot, so the client receives the
                // tick count that this cast has just set.
                case CAST ->
                    // Cast succeeded — sync the cooldown back to the client.
                    PacketDistributor.sendToPlayer(player,
                            new Cooldown(tech.id(), MartialService.cooldownLeft(player, tech.id())));
                case COOLDOWN -> {
                    // Rounds ticks up to whole seconds. For example, 21 ticks gives 40/20 = 2, 20
                    // gives 1 and 1 gives 1, so any cooldown still running never shows as 0
                    // seconds.
                    int secs = (MartialService.cooldownLeft(player, tech.id()) + 19) / 20;
                    // Passing true shows the message over the hotbar instead of in chat, and the
                    // other branches do the same.
                    player.displayClientMessage(
                            Component.translatable("technique.peldevex.cast.cooldown", name, secs), true);
                }
                // qiCost is cast to int for the message, so any fractional part is dropped.
                case NO_QI -> player.displayClientMessage(
                        Component.translatable("technique.peldevex.cast.no_qi", name, (int) tech.qiCost()), true);
                case NOT_IN_COMBAT -> player.displayClientMessage(
                        Component.translatable("technique.peldevex.cast.not_in_combat"), true);
                case NO_WEAPON -> {
                    // The first matching group picks the key: fist arts give bare_hands, spear and
                    // halberd arts give no_spear, and then come staff, florett, greatsword and
                    // fan. For example, OVERLORD_SPEAR gives technique.peldevex.cast.no_spear,
                    // while any art not listed falls through to the generic no_weapon key.
                    String key = tech.art().equals(MartialArts.LONG_FIST)
                            || tech.art().equals(MartialArts.SANGUINE_ART)
                            || tech.art().equals(MartialArts.MOUNTAIN_SHATTERING_FIST)
                            || tech.art().equals(MartialArts.MAJIN_FIST)
                            ? "technique.peldevex.cast.bare_hands"
                            : tech.art().equals(MartialArts.CELESTIAL_PEAK_SPEAR)
                            || tech.art().equals(MartialArts.OVERLORD_SPEAR)
                            || tech.art().equals(MartialArts.CRESCENT_MOON_HALBERD)
                            ? "technique.peldevex.cast.no_spear"
                            : tech.art().equals(MartialArts.TRAVELLER_STAFF)
                            ? "technique.peldevex.cast.no_staff"
                            : tech.art().equals(MartialArts.SEVEN_STARS_SWORD)
                            ? "technique.peldevex.cast.no_florett"
                            : tech.art().equals(MartialArts.THUNDER_SABER)
                            ? "technique.peldevex.cast.no_greatsword"
                            : tech.art().equals(MartialArts.RAVEN_ART)
                            ? "technique.peldevex.cast.no_fan"
                            : "technique.peldevex.cast.no_weapon";
                    player.displayClientMessage(Component.translatable(key, name), true);
                }
                case NO_ROOM -> player.displayClientMessage(
                        Component.translatable("technique.peldevex.cast.no_room", name), true);
                case SWORD_OUT -> player.displayClientMessage(
                        Component.translatable("technique.peldevex.cast.sword_out", name), true);
                case NO_TARGET -> player.displayClientMessage(
                        Component.translatable("technique.peldevex.cast.no_target", name), true);
                // Any other cast result shows no message.
                default -> {
                }
            }
        }
    }

    /** Aim the technique bound to a slot. */
    public record Aim(int slot) implements CustomPacketPayload {
        public static final Type<Aim> TYPE = new Type<>(id("technique_aim"));
        public static final StreamCodec<ByteBuf, Aim> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(Aim::new, Aim::slot);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Passes the slot to MartialService.aim for a server player; nothing is sent back from
         * here.
         */
        public static void handle(Aim p, IPayloadContext ctx) {
            if (ctx.player() instanceof ServerPlayer player) {
                MartialService.aim(player, p.slot());
            }
        }
    }

    /** Bind (or clear, with empty) a technique to a slot. */
    public record Assign(int slot, Optional<ResourceLocation> technique) implements CustomPacketPayload {
        public static final Type<Assign> TYPE = new Type<>(id("technique_assign"));
        /**
         * The technique is written through an optional codec: a presence boolean, then the id only
         * when present.
         */
        public static final StreamCodec<ByteBuf, Assign> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Assign::slot,
                ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC), Assign::technique,
                Assign::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * An empty Optional reaches MartialService.assign as null, which is how the slot is
         * cleared.
         */
        public static void handle(Assign p, IPayloadContext ctx) {
            if (ctx.player() instanceof ServerPlayer player) {
                MartialService.assign(player, p.slot(), p.technique().orElse(null));
            }
        }
    }

    /** Sets the strike for a slot. */
    public record SetStrike(int slot, ResourceLocation strike) implements CustomPacketPayload {
        public static final Type<SetStrike> TYPE = new Type<>(id("strike_set"));
        /**
         * The slot is written as a VAR_INT, then the strike id. Unlike in Assign, the id here is
         * required and cannot be absent.
         */
        public static final StreamCodec<ByteBuf, SetStrike> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SetStrike::slot,
                ResourceLocation.STREAM_CODEC, SetStrike::strike,
                SetStrike::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Acts only for a ServerPlayer and passes the slot and strike id to
         * MartialService.setStrike as received.
         */
        public static void handle(SetStrike p, IPayloadContext ctx) {
            if (ctx.player() instanceof ServerPlayer player) {
                MartialService.setStrike(player, p.slot(), p.strike());
            }
        }
    }

    /** Sets the player's main art. */
    public record SetMainArt(ResourceLocation art) implements CustomPacketPayload {
        public static final Type<SetMainArt> TYPE = new Type<>(id("main_art_set"));
        /**
         * The single field is encoded as a bare ResourceLocation by mapping its codec.
         */
        public static final StreamCodec<ByteBuf, SetMainArt> STREAM_CODEC =
                ResourceLocation.STREAM_CODEC.map(SetMainArt::new, SetMainArt::art);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Acts only for a ServerPlayer and passes the decoded art id to MartialService.setMainArt.
         */
        public static void handle(SetMainArt p, IPayloadContext ctx) {
            if (ctx.player() instanceof ServerPlayer player) {
                MartialService.setMainArt(player, p.art());
            }
        }
    }

    // ---- server→client ----------------------------------------------------

    /** A riposte is ready, for {@code ticks} ticks. */
    public record Riposte(int ticks) implements CustomPacketPayload {
        public static final Type<Riposte> TYPE = new Type<>(id("technique_riposte"));
        /**
         * The ready window is sent as one VAR_INT of ticks.
         */
        public static final StreamCodec<ByteBuf, Riposte> STREAM_CODEC =
                ByteBufCodecs.VAR_INT.map(Riposte::new, Riposte::ticks);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** A slam is ready, for {@code ticks} ticks. */
    public record SlamReady(int ticks) implements CustomPacketPayload {
        public static final Type<SlamReady> TYPE = new Type<>(id("technique_slam_ready"));
        /**
         * Same layout as Riposte: one VAR_INT tick count.
         */
        public static final StreamCodec<ByteBuf, SlamReady> STREAM_CODEC =
                ByteBufCodecs.VAR_INT.map(SlamReady::new, SlamReady::ticks);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Delayed cuts from an attacker on a target. */
    public record DelayedCuts(int attackerId, int targetId) implements CustomPacketPayload {
        public static final Type<DelayedCuts> TYPE = new Type<>(id("technique_delayed_cuts"));
        /**
         * Two entity ids, attacker first and then target, each as a VAR_INT.
         */
        public static final StreamCodec<ByteBuf, DelayedCuts> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, DelayedCuts::attackerId,
                ByteBufCodecs.VAR_INT, DelayedCuts::targetId,
                DelayedCuts::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Remaining cooldown (ticks) for one technique. */
    public record Cooldown(ResourceLocation technique, int ticks) implements CustomPacketPayload {
        public static final Type<Cooldown> TYPE = new Type<>(id("technique_cooldown"));
        /**
         * The technique id comes first, then the remaining ticks. Cast.handle sends this after a
         * successful cast, using MartialService.cooldownLeft.
         */
        public static final StreamCodec<ByteBuf, Cooldown> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, Cooldown::technique,
                ByteBufCodecs.VAR_INT, Cooldown::ticks,
                Cooldown::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
