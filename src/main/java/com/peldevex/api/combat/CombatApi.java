package com.peldevex.api.combat;

import com.peldevex.combat.CombatService;

import net.minecraft.world.entity.player.Player;

/** Combat-mode queries, on either side (a client reads its synced flag). */
public final class CombatApi {
    public static final CombatApi INSTANCE = new CombatApi();

    private CombatApi() {
    }

    public boolean isInCombatMode(Player player) {
        return CombatService.isInCombatMode(player);
    }
}
