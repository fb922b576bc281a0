/*
 * Defines the dialogue network messages. Page carries a speaker entity id, the speaker's name, one
 * line of text and up to eight options. Choose sends back the speaker id with the chosen option's
 * id to DialogueService. Option is only an element codec inside Page.
 */
package com.peldevex.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Dialogue payloads: pages of text with options, and the player's choice.
 */
public final class DialoguePayloads {
    private DialoguePayloads() {}

    private static net.minecraft.resources.ResourceLocation id(String path) {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", path);
    }

    public record Option(String id, Component label) {
        /**
         * The component codec needs registry access, hence RegistryFriendlyByteBuf. Option ids
         * here use the default string limit, while Choose carries an option with a 64-character
         * cap.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Option> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, Option::id,
                        ComponentSerialization.TRUSTED_STREAM_CODEC, Option::label,
                        Option::new);
    }

    public record Page(int speakerId, Component speaker, Component line, List<Option> options)
            implements CustomPacketPayload {
        public static final Type<Page> TYPE = new Type<>(id("dialogue_page"));
        /**
         * The field order is the wire order; more than eight options fails the list codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Page> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, Page::speakerId,
                        ComponentSerialization.TRUSTED_STREAM_CODEC, Page::speaker,
                        ComponentSerialization.TRUSTED_STREAM_CODEC, Page::line,
                        Option.STREAM_CODEC.apply(ByteBufCodecs.list(8)), Page::options,
                        Page::new);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Choose(int speakerId, String option) implements CustomPacketPayload {
        public static final Type<Choose> TYPE = new Type<>(id("dialogue_choose"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Choose> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, Choose::speakerId,
                        ByteBufCodecs.stringUtf8(64), Choose::option,
                        Choose::new);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(Choose payload, IPayloadContext context) {
            // Only server players are routed; the raw speaker id and option string go to
            // DialogueService.choose, which decides what they match.
            if (context.player() instanceof ServerPlayer player) {
                com.peldevex.dialogue.DialogueService.choose(player, payload.speakerId, payload.option);
            }
        }
    }
}
