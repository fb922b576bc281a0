/*
 * Lets a client ask the server to carry, release or execute a knocked-down player. handle acts
 * only for a server-side player and passes the request to KnockdownService.
 */
package com.peldevex.network;

import com.peldevex.combat.knockdown.KnockdownService;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** C2S carry/release/execute action on a knocked-down player. */
public record KnockdownActionPayload(Action action, int targetId) implements CustomPacketPayload {
    /**
     * Actions travel as their ordinal, so reordering these constants changes what each wire value
     * means.
     */
    public enum Action { CARRY, RELEASE, EXECUTE }

    public static final Type<KnockdownActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("peldevex", "knockdown_action"));
    public static final StreamCodec<ByteBuf, KnockdownActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.idMapper(i -> Action.values()[Math.floorMod(i, Action.values().length)], Enum::ordinal),
            KnockdownActionPayload::action,
            ByteBufCodecs.VAR_INT, KnockdownActionPayload::targetId,
            KnockdownActionPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(KnockdownActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer doer)) return;
        // Release ignores targetId. Carry and execute run only when the id resolves to a player in
        // the doer's level, and any action other than CARRY or RELEASE falls through to execute.
        if (payload.action == Action.RELEASE) {
            KnockdownService.release(doer);
        } else if (doer.level().getEntity(payload.targetId) instanceof ServerPlayer dazed) {
            if (payload.action == Action.CARRY) KnockdownService.carry(doer, dazed);
            else KnockdownService.execute(doer, dazed);
        }
    }
}
