package com.peldevex.cultivation;

import java.util.Locale;
import java.util.Optional;

/**
 * The nine great realms, lowest first. Ordinals are compared and index the per-realm tables of
 * {@link CultivationRules}, so the order is part of the rules.
 */
public enum CultivationRealm {
    QI_SENSING("Qi Sensing"),
    QI_GUIDING("Qi Guiding"),
    QI_CONDENSATION("Qi Condensation"),
    QI_LIQUIDATION("Qi Liquidation"),
    QI_CRYSTALLIZATION("Qi Crystallization"),
    FOUNDATION_ESTABLISHMENT("Foundation Establishment"),
    CORE_FORMATION("Core Formation"),
    NASCENT_SOUL("Nascent Soul"),
    SOUL_TRANSFORMATION("Soul Transformation");

    private final String displayName;

    CultivationRealm(String displayName) {
        this.displayName = displayName;
    }

    /** Lower snake case, the key under {@code gui.peldevex.realm.*} and in saved data. */
    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The realm's name as plain text. */
    public String displayName() {
        return displayName;
    }

    /** The realm above this one; empty for the last. */
    public Optional<CultivationRealm> next() {
        CultivationRealm[] all = values();
        return ordinal() + 1 < all.length ? Optional.of(all[ordinal() + 1]) : Optional.empty();
    }

    /** The realm with this serialized name, if any. */
    public static Optional<CultivationRealm> byName(String name) {
        for (CultivationRealm realm : values()) {
            if (realm.serializedName().equals(name)) return Optional.of(realm);
        }
        return Optional.empty();
    }
}
