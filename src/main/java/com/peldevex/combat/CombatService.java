package com.peldevex.combat;

import com.peldevex.api.combat.CombatModeChangedEvent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;

/** Combat mode: techniques are cast from the combat bar only while it is on. */
public final class CombatService {

    private CombatService() {
    }

    public static boolean isInCombatMode(Player player) {
        return player.getData(CombatAttachments.COMBAT_MODE);
    }

    /** Sets the mode; a change is synced and posted as a {@link CombatModeChangedEvent}. */
    public static void setCombatMode(ServerPlayer player, boolean enabled) {
        if (isInCombatMode(player) == enabled) return;
        player.setData(CombatAttachments.COMBAT_MODE, enabled);
        NeoForge.EVENT_BUS.post(new CombatModeChangedEvent(player, enabled));
    }

    public static void toggle(ServerPlayer player) {
        setCombatMode(player, !isInCombatMode(player));
    }
}
