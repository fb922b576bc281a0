// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; packets are taken and dropped.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    /** Ticks the player has spent off the ground while not flying (kept private by the game, public here). */
    public int aboveGroundTickCount;
    private int sentPackets;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Nothing travels over a wire here: the client copy reads the server state; the count is kept. */
    public void send(Packet<?> packet) {
        sentPackets++;
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.absMoveTo(x, y, z, yRot, xRot);
        player.setYHeadRot(yRot);
    }
}
