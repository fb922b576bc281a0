// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; the client's movement and player commands move the player, other packets are taken and dropped.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    /** Ticks the player has spent off the ground while not flying (kept private by the game, public here). */
    public int aboveGroundTickCount;
    private int sentPackets;
    /** Where the client last put the player, or took it to be; null before the client knows. */
    private Vec3 clientPosition;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Nothing travels over a wire here: the client copy reads the server state; the count is kept. */
    public void send(Packet<?> packet) {
        sentPackets++;
    }

    /**
     * The client's movement packet: the player is where its client put it, on the ground or not; the
     * step from the last place is its motion here, and a fall counts from there. Until the client has
     * taken a place the server moved the player to, its movement is not taken.
     */
    public void handleMovePlayer(double x, double y, double z, boolean onGround) {
        if (movedByServer()) return;
        double dy = y - player.getY();
        player.setDeltaMovement(x - player.getX(), dy, z - player.getZ());
        player.setPos(x, y, z);
        player.setOnGround(onGround);
        player.doCheckFallDamage(dy, onGround);
        clientPosition = player.position();
    }

    /** Whether the server moved the player since its client last put it somewhere (a teleport the client has yet to take). */
    public boolean movedByServer() {
        return !player.position().equals(clientPosition);
    }

    /** The client took the place the server moved the player to, as its teleport confirmation tells. */
    public void acceptTeleport() {
        clientPosition = player.position();
    }

    /** The client's player commands: the sneak key pressed or let go, sprinting started or stopped. */
    public void handlePlayerCommand(boolean shiftKeyDown, boolean sprinting) {
        player.setShiftKeyDown(shiftKeyDown);
        player.setSprinting(sprinting);
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.absMoveTo(x, y, z, yRot, xRot);
        player.setYHeadRot(yRot);
    }
}
