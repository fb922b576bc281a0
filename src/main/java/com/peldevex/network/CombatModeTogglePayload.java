/*
 * Carries a bodiless client-to-server request: the unit codec writes no bytes and decodes every
 * packet to the shared INSTANCE. handle hands the sending player to CombatService.toggle, so each
 * received packet flips that player's mode once.
 */
package com.peldevex.network;

import com.peldevex.combat.CombatService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** C2S: flip the sender's combat mode. */
public record CombatModeTogglePayload() implements CustomPacketPayload {
    public static final CombatModeTogglePayload INSTANCE = new CombatModeTogglePayload();

    public static final Type<CombatModeTogglePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("peldevex", "combat_mode_toggle"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CombatModeTogglePayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(CombatModeTogglePayload payload, IPayloadContext context) {
        // Only a server-side player is toggled; if the context player is anything else, the packet
        // does nothing.
        if (context.player() instanceof ServerPlayer player) CombatService.toggle(player);
    }
}
