// Stand-in for NeoForge's PacketDistributor: sends payloads between the server and the in-process client through their stream codecs.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The integrated client is one player: the launcher connects it with {@link #connectLocalClient}.
 * A payload sent to that player's ServerPlayer reaches the client's handler; one sent by the client
 * reaches the server's handler with that ServerPlayer as sender. Payloads for other players (which
 * have no client), or sent while no client is connected, are encoded and decoded, then dropped.
 */
public final class PacketDistributor {
    private static Supplier<ServerPlayer> localServerPlayer = () -> null;
    private static Supplier<? extends Player> localClientPlayer = () -> null;

    private PacketDistributor() {
    }

    /** Connects the in-process client: its player on the server, and its own client-side player. */
    public static void connectLocalClient(Supplier<ServerPlayer> serverPlayer, Supplier<? extends Player> clientPlayer) {
        localServerPlayer = serverPlayer;
        localClientPlayer = clientPlayer;
    }

    public static void disconnectLocalClient() {
        localServerPlayer = () -> null;
        localClientPlayer = () -> null;
    }

    /** Client to server: handled on the server with the local client's ServerPlayer as sender. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = localServerPlayer.get();
        for (CustomPacketPayload p : all(payload, payloads)) {
            PayloadRegistrar.Registration<?> registration = PayloadRegistrar.toServer(p.type().id());
            if (registration == null) {
                throw new IllegalStateException("No server-side handler for payload " + p.type().id());
            }
            if (sender != null) {
                deliver(registration, p, sender.level().registryAccess(), () -> sender);
            } else {
                encode(registration, p, RegistryAccess.BUILTIN);
            }
        }
    }

    /** Server to one player's client. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) {
            PayloadRegistrar.Registration<?> registration = PayloadRegistrar.toClient(p.type().id());
            if (registration == null) {
                throw new IllegalStateException("No client-side handler for payload " + p.type().id());
            }
            Player client = player == localServerPlayer.get() ? localClientPlayer.get() : null;
            if (client != null) {
                deliver(registration, p, player.level().registryAccess(), () -> client);
            } else {
                encode(registration, p, player.level().registryAccess());
            }
        }
    }

    /** Server to every player whose client is sent the entity's updates (the entity itself excluded). */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        for (ServerPlayer player : trackers(entity)) {
            sendToPlayer(player, payload, payloads);
        }
    }

    /** As sendToPlayersTrackingEntity, plus the entity itself when it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        if (entity instanceof ServerPlayer self) {
            sendToPlayer(self, payload, payloads);
        }
        sendToPlayersTrackingEntity(entity, payload, payloads);
    }

    /**
     * The players tracking an entity: the other players in its level within its type's client
     * tracking range (in chunks of 16 blocks).
     */
    public static List<ServerPlayer> trackers(Entity entity) {
        List<ServerPlayer> result = new ArrayList<>();
        if (!(entity.level() instanceof ServerLevel level)) {
            return result;
        }
        double range = entity.getType().clientTrackingRange() * 16.0D;
        for (ServerPlayer player : level.players()) {
            if (player != entity && player.distanceToSqr(entity) <= range * range) {
                result.add(player);
            }
        }
        return result;
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload first, CustomPacketPayload[] rest) {
        List<CustomPacketPayload> list = new ArrayList<>(1 + rest.length);
        list.add(first);
        list.addAll(List.of(rest));
        return list;
    }

    /** Encodes the payload with its codec and decodes a copy, as the wire would. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T encode(PayloadRegistrar.Registration<T> registration,
            CustomPacketPayload payload, RegistryAccess registryAccess) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        registration.codec().encode(buf, (T) payload);
        T copy = registration.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes()
                    + " bytes unread");
        }
        return copy;
    }

    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<T> registration,
            CustomPacketPayload payload, RegistryAccess registryAccess, IPayloadContext context) {
        registration.handler().handle(encode(registration, payload, registryAccess), context);
    }
}
