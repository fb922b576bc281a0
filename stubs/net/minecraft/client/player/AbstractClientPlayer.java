// Stand-in for Minecraft's AbstractClientPlayer: a player on the client side, with its skin.
package net.minecraft.client.player;

import net.neoforged.fml.loading.MixinHooks;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.clientLevel = level;
    }

    public PlayerInfo getPlayerInfo() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection == null ? null : connection.getPlayerInfo(getUUID());
    }

    /** The skin from the player list entry, else the default skin for the UUID. */
    public PlayerSkin getSkin() {
        PlayerInfo info = getPlayerInfo();
        return MixinHooks.atReturn(this, AbstractClientPlayer.class, "getSkin",
                info != null ? info.getSkin() : DefaultPlayerSkin.get(getUUID()));
    }

    /**
     * How much wider than configured the view is: wider when flying (x1.1) and when sprinting
     * (x1.15); listeners of ComputeFovModifierEvent have the last word.
     */
    public float getFieldOfViewModifier() {
        float modifier = 1.0F;
        if (getAbilities().flying) modifier *= 1.1F;
        if (isSprinting()) modifier *= 1.15F;
        return NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(this, modifier)).getNewFovModifier();
    }

    @Override
    public boolean isSpectator() {
        PlayerInfo info = getPlayerInfo();
        return info != null && info.isSpectator();
    }

    @Override
    public boolean isCreative() {
        PlayerInfo info = getPlayerInfo();
        return info != null && info.isCreative();
    }
}
