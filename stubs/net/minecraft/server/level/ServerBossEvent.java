// Stand-in for Minecraft's ServerBossEvent: a boss bar with the players who see it; showing and hiding print a line.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import java.util.UUID;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    /** The bars that have players, for the client of each to read (the game sends them packets). */
    private static final Set<ServerBossEvent> WITH_PLAYERS = new LinkedHashSet<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
            WITH_PLAYERS.add(this);
            if (visible) print("show", player);
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible) print("hide", player);
        if (players.isEmpty()) WITH_PLAYERS.remove(this);
    }

    /** The visible bars shown to a player: what that player's boss overlay holds. */
    public static List<ServerBossEvent> shownTo(ServerPlayer player) {
        return WITH_PLAYERS.stream().filter(bar -> bar.visible && bar.players.contains(player)).toList();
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
