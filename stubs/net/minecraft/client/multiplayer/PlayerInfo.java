// Stand-in for Minecraft's PlayerInfo: one entry of the client's player list.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private final GameProfile profile;
    private PlayerSkin skin;
    private GameType gameMode = GameType.SURVIVAL;
    private int latency;
    private Component tabListDisplayName;

    /**
     * The secure flag is ignored and the skin stays the default for the id, whereas Minecraft
     * looks up the profile's real skin.
     */
    public PlayerInfo(GameProfile profile, boolean secure) {
        this.profile = profile;
        this.skin = DefaultPlayerSkin.get(profile.getId());
    }

    public GameProfile getProfile() {
        return profile;
    }

    public PlayerSkin getSkin() {
        return skin;
    }

    public void setSkin(PlayerSkin skin) {
        this.skin = skin;
    }

    public GameType getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }
}
