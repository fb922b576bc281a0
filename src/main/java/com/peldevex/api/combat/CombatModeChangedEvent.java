package com.peldevex.api.combat;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Posted on the game bus when a player's combat mode turns on or off. */
public class CombatModeChangedEvent extends PlayerEvent {
    private final boolean enabled;

    public CombatModeChangedEvent(Player player, boolean enabled) {
        super(player);
        this.enabled = enabled;
    }

    public boolean enabled() {
        return enabled;
    }
}
