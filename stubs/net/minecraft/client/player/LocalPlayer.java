// Stand-in for Minecraft's LocalPlayer: the client's own player, moved by its movement input and telling the server where it is, and its messages.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public final ClientPacketListener connection;
    public Input input = new Input();
    /** The sneak and sprint states the server was last told. */
    private boolean sentShiftKeyDown;
    private boolean sentSprinting;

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
     * Moves by the input: the sneak key sneaks, the sprint key sprints while going forward and not
     * sneaking, the impulses walk the player at its movement speed (30% faster sprinting) the way
     * it faces, and jump held jumps from the ground; the living movement does the rest.
     */
    @Override
    public void aiStep() {
        setShiftKeyDown(input.shiftKeyDown);
        if (input.forwardImpulse <= 0.0F || isShiftKeyDown()) {
            setSprinting(false);
        } else if (minecraft.options.keySprint.isDown()) {
            setSprinting(true);
        }
        this.xxa = input.leftImpulse;
        this.zza = input.forwardImpulse;
        setJumping(input.jumping);
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED) * (isSprinting() ? 1.3F : 1.0F));
        super.aiStep();
    }

    /** After its tick the player tells the server what changed, as the game's player-command and movement packets do. */
    @Override
    public void tick() {
        super.tick();
        ServerPlayer self = self();
        if (self == null) return;
        if (isShiftKeyDown() != sentShiftKeyDown || isSprinting() != sentSprinting) {
            sentShiftKeyDown = isShiftKeyDown();
            sentSprinting = isSprinting();
            self.connection.handlePlayerCommand(sentShiftKeyDown, sentSprinting);
        }
        self.connection.handleMovePlayer(getX(), getY(), getZ(), onGround());
    }

    /** The server's player this client shows (single player), or null. */
    private ServerPlayer self() {
        MinecraftServer server = minecraft.getSingleplayerServer();
        return server == null ? null : server.getPlayerList().getPlayer(getUUID());
    }

    /**
     * Closes the open menu on both sides, as the close request to the server does: the server
     * player's menu of the same id (for the inventory, its carried stack goes back), then the client's screen (whose removal closes the client menu).
     */
    @Override
    public void closeContainer() {
        int id = containerMenu != null ? containerMenu.containerId : 0;
        ServerPlayer self = self();
        if (self != null && id == 0) {
            self.inventoryMenu.removed(self);
        } else if (self != null && self.containerMenu != null && self.containerMenu.containerId == id) {
            self.closeContainer();
        }
        minecraft.setScreen(null);
        containerMenu = null;
    }
}
