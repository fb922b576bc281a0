package com.peldevex.api;

import com.peldevex.api.combat.CombatApi;

/** The mod's small public surface. */
public final class PeldevexApi {

    private PeldevexApi() {
    }

    public static CombatApi combat() {
        return CombatApi.INSTANCE;
    }
}
