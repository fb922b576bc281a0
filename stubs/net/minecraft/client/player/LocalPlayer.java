// Stand-in for Minecraft's LocalPlayer: the client's own player, its movement input and its messages.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public final ClientPacketListener connection;
    public Input input = new Input();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /**
     * The client's own copy of a player who joined on the server: same profile, placed where that
     * player is, and listed in the connection's player list.
     */
    public LocalPlayer(Minecraft minecraft, ClientLevel level, Player joined) {
        this(minecraft, level, level.getConnection(), joined.getGameProfile());
        connection.addPlayer(joined.getGameProfile());
        moveTo(joined.getX(), joined.getY(), joined.getZ(), joined.getYRot(), joined.getXRot());
    }

    /** An action-bar message goes to the HUD overlay, any other to the chat. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            minecraft.gui.setOverlayMessage(message, false);
        } else {
            minecraft.gui.getChat().addMessage(message);
        }
    }

    @Override
    public void sendSystemMessage(Component message) {
        minecraft.gui.getChat().addMessage(message);
    }

    /** Reads the movement keys into {@link #input}. */
    public void readInput() {
        var o = minecraft.options;
        input.tick(o.keyUp.isDown(), o.keyDown.isDown(), o.keyLeft.isDown(), o.keyRight.isDown(),
                o.keyJump.isDown(), o.keyShift.isDown());
    }

    /**
     * Closes the open menu on both sides, as the close request to the server does: the server
     * player's menu of the same id (for the inventory, its carried stack goes back), then the client's screen (whose removal closes the client menu).
     */
    @Override
    public void closeContainer() {
        int id = containerMenu != null ? containerMenu.containerId : 0;
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerPlayer self = server == null ? null : server.getPlayerList().getPlayer(getUUID());
        if (self != null && id == 0) {
            self.inventoryMenu.removed(self);
        } else if (self != null && self.containerMenu != null && self.containerMenu.containerId == id) {
            self.closeContainer();
        }
        minecraft.setScreen(null);
        containerMenu = null;
    }
}
