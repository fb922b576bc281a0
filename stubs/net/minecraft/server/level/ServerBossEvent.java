// Stand-in for Minecraft's ServerBossEvent: a boss bar with the players who see it; showing and hiding print a line.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import java.util.UUID;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
            if (visible) print("show", player);
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible) print("hide", player);
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : new ArrayList<>(players)) removePlayer(player);
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible == visible) return;
        this.visible = visible;
        for (ServerPlayer player : players) print(visible ? "show" : "hide", player);
    }

    private void print(String what, ServerPlayer player) {
        System.out.println("[bossbar] " + what + " " + getName() + " to " + player.getGameProfile().getName());
    }
}
