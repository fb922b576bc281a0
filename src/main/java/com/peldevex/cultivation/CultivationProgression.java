package com.peldevex.cultivation;

import java.util.Optional;

/**
 * The realm-by-stage ladder: which step follows a cultivation, what qi-max it needs and whether
 * it is a minor (stage) or major (realm) breakthrough.
 *
 * <p>The numbers: every realm starts at the qi-max in {@link #REALM_FLOOR}, rising from the
 * ladder's floor of 100 ({@link CultivationRules#floorOf}) by a little over double per realm, the
 * pace that {@link CultivationRules#REALM_EFFICIENCY} and {@code GROWTH} slow condensation by, so
 * that the top lands near the 100,000 qi where the aura scale
 * ({@code AuraClient.qiScale}) tops out and {@code AuraPressure.OVERWHELMING_QI} (10,000) falls
 * between Foundation Establishment and Core Formation. The stages split a realm's climb
 * geometrically, so each step is a fixed share harder than the one before.
 */
public final class CultivationProgression {

    /** Qi-max at the start (EARLY) of each realm, by ordinal. */
    static final double[] REALM_FLOOR = {100, 250, 600, 1_400, 3_200, 7_000, 15_000, 32_000, 70_000};
    /** The last realm has no next floor; its stages climb at this ratio over the whole realm. */
    private static final double LAST_REALM_RATIO = 2.2;

    private CultivationProgression() {
    }

    /** The cultivation one breakthrough above; empty at the last realm's peak. */
    public static Optional<CultivationData> getNext(CultivationData data) {
        CultivationStage[] stages = CultivationStage.values();
        int stage = data.stage().ordinal();
        if (stage + 1 < stages.length) {
            return Optional.of(new CultivationData(data.realm(), stages[stage + 1]));
        }
        return data.realm().next().map(realm -> new CultivationData(realm, stages[0]));
    }

    /** The qi-max the next breakthrough needs; empty when there is none. */
    public static Optional<Double> getRequiredQiMaxForNext(CultivationData data) {
        if (getNext(data).isEmpty()) return Optional.empty();
        int realm = data.realm().ordinal();
        double from = REALM_FLOOR[realm];
        double to = realm + 1 < REALM_FLOOR.length ? REALM_FLOOR[realm + 1] : from * LAST_REALM_RATIO;
        double share = (data.stage().ordinal() + 1) / (double) CultivationStage.values().length;
        // Rounded to whole qi; the PEAK step needs exactly the next realm's floor.
        return Optional.of((double) Math.round(from * Math.pow(to / from, share)));
    }

    /** MINOR for a stage inside the realm, MAJOR for the step into the next realm. */
    public static Optional<BreakthroughType> getBreakthroughType(CultivationData data) {
        return getNext(data).map(next -> next.realm() == data.realm()
                ? BreakthroughType.MINOR : BreakthroughType.MAJOR);
    }
}
