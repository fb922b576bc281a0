package com.peldevex.combat;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Combat mode starts off: on login, on logout (so its state is let go) and after a respawn. */
public final class CombatEvents {

    private CombatEvents() {
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) CombatService.setCombatMode(player, false);
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) CombatService.setCombatMode(player, false);
    }

    /** The dead body leaves combat (posting the change), and the new one starts out of it. */
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getOriginal() instanceof ServerPlayer original) CombatService.setCombatMode(original, false);
        if (event.getEntity() instanceof ServerPlayer player) CombatService.setCombatMode(player, false);
    }
}
