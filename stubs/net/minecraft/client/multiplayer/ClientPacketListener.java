// Stand-in for Minecraft's ClientPacketListener: the client's connection, holding the player list.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    private ClientLevel level;
    private final RegistryAccess registryAccess;

    public ClientPacketListener(Minecraft minecraft, RegistryAccess registryAccess) {
        this.minecraft = minecraft;
        this.registryAccess = registryAccess;
    }

    public PlayerInfo addPlayer(GameProfile profile) {
        // A repeated id keeps the first entry and its profile; Minecraft fills this list from the
        // server's player info packets instead.
        return players.computeIfAbsent(profile.getId(), id -> new PlayerInfo(profile, true));
    }

    public void removePlayer(UUID id) {
        players.remove(id);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }

    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : players.values()) {
            if (info.getProfile().getName().equals(name)) return info;
        }
        return null;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    public ClientLevel getLevel() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
