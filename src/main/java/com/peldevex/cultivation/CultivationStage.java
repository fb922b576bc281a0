package com.peldevex.cultivation;

import java.util.Locale;
import java.util.Optional;

/** The four minor stages inside a realm, lowest first. */
public enum CultivationStage {
    EARLY("Early"),
    MIDDLE("Middle"),
    LATE("Late"),
    PEAK("Peak");

    private final String displayName;

    CultivationStage(String displayName) {
        this.displayName = displayName;
    }

    /** Lower snake case, the key under {@code gui.peldevex.stage.*} and in saved data. */
    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The stage's name as plain text. */
    public String displayName() {
        return displayName;
    }

    /** The stage with this serialized name, if any. */
    public static Optional<CultivationStage> byName(String name) {
        for (CultivationStage stage : values()) {
            if (stage.serializedName().equals(name)) return Optional.of(stage);
        }
        return Optional.empty();
    }
}
