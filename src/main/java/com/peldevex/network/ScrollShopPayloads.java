/*
 * Defines the scroll shop's wire messages. Open goes from server to client with a seller id and at
 * most 32 wares. Buy goes from client to server with a seller id and an int index. Ware is the
 * entry type inside Open. Buy's handler checks that the sender is a server player and passes both
 * ints to GoldenDragonShop.buy.
 */
package com.peldevex.network;

import com.peldevex.mob.GoldenDragonShop;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Payloads for the Golden Dragon scroll shop. */
public final class ScrollShopPayloads {
    private ScrollShopPayloads() {
    }

    /**
     * All shop ids share the peldevex namespace, so each path must differ from every other
     * payload's path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("peldevex", path);
    }

    /** One shop entry: icon, name, price, difficulty and whether it is for sale. */
    public record Ware(ItemStack icon, Component name, int price, int difficulty, boolean forSale) {
        /**
         * Icon, name, price, difficulty and forSale are encoded in this order. Price and
         * difficulty are VAR_INTs, so a price of 100 takes one byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Ware> STREAM_CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC, Ware::icon, ComponentSerialization.TRUSTED_STREAM_CODEC, Ware::name,
                ByteBufCodecs.VAR_INT, Ware::price, ByteBufCodecs.VAR_INT, Ware::difficulty,
                ByteBufCodecs.BOOL, Ware::forSale, Ware::new);
    }

    public record Open(int sellerId, List<Ware> wares) implements CustomPacketPayload {
        public static final Type<Open> TYPE = new Type<>(id("scroll_shop_open"));
        /**
         * The list codec caps wares at 32 entries, so a list of 33 fails to encode or decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Open::sellerId, Ware.STREAM_CODEC.apply(ByteBufCodecs.list(32)),
                Open::wares, Open::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Buy(int sellerId, int index) implements CustomPacketPayload {
        public static final Type<Buy> TYPE = new Type<>(id("scroll_shop_buy"));
        /**
         * Two VAR_INTs in order, sellerId then index.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Buy> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Buy::sellerId, ByteBufCodecs.VAR_INT, Buy::index, Buy::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(Buy payload, IPayloadContext context) {
            // The pattern match skips a null or non-server player. Otherwise sellerId and index
            // are passed on unchanged.
            if (context.player() instanceof ServerPlayer player) {
                GoldenDragonShop.buy(player, payload.sellerId, payload.index);
            }
        }
    }
}
