package com.peldevex.cultivation;

import java.util.Locale;
import java.util.Optional;

/**
 * The tunable constants and pure maths behind the cultivation systems.
 */
public final class CultivationRules {

    private CultivationRules() {
    }

    // ---- Passive regeneration ----
    public static final double REGEN_IDLE = 0.05;
    public static final double REGEN_COMBAT = 0.02;
    /** Regeneration while meditating. */
    public static final double REGEN_MEDITATION = 0.4;
    /** Minimum reserve, as a fraction of the cap, in the Inner World. */
    public static final double INNER_WORLD_MIN_RESERVE_FRACTION = 0.80;

    /** Voluntary condensation: share of qi-max added per minute, before modifiers. */
    public static final double CONDENSATION = 0.012;
    /** Each realm's efficiency decays by this factor — the climb gets slower. */
    public static final double REALM_EFFICIENCY = 0.6;

    /** Daily full-efficacy: the first ticks of a day count in full, the rest slower. */
    public static final int DAILY_FULL_TICKS = 12_000;
    /** Efficacy multiplier applied to the daily-remainder. */
    public static final double TIRED_FACTOR = 0.25;

    /** Ticks in an Overworld day (1200 seconds). */
    public static final long DAY_TICKS = 24_000L;

    // ---- Place modifiers ----
    /** Height (Y) for high places. */
    public static final int HIGH_Y = 140;

    /** A place the player stands in, for condensation. */
    public enum Place {
        /** Any Overworld place. */
        ORDINARY(1.0, 0.0),
        /** Murim land. */
        MURIM_LAND(1.25, 0.1),
        /** High land. */
        HIGH(1.5, 0.1),
        /** A power-place. */
        POWER(2.0, 0.2),
        /** The Inner World. */
        INNER_WORLD(1.5, 0.0);

        /** Condensation multiplier. */
        public final double condensation;
        /** Demon-strength reduction in this place. */
        public final double demonWeakening;

        Place(double condensation, double demonWeakening) {
            this.condensation = condensation;
            this.demonWeakening = demonWeakening;
        }

        /** Serialization key. */
        public String key() {
            // Locale.ROOT keeps the key independent of the machine's default locale, e.g.
            // INNER_WORLD → "inner_world" everywhere.
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    /** The efficiency of condensation at a realm: {@code 0.6 ^ realm}. */
    public static double realmEfficiency(CultivationRealm realm) {
        // Example: a realm with ordinal 2 condenses at 0.6² = 0.36 of the base rate.
        return Math.pow(REALM_EFFICIENCY, realm.ordinal());
    }

    // ---- Realm growth ----
    // Ease of climbing, by realm: a multiplier on condensation. The first realm is
    // fast; realms past the end of the table use its last value.
    static final double[] GROWTH = {6.0, 2.2, 1.4, 1.5, 1.5, 1.5, 1.5, 1.5, 1.5};

    /** The realm's growth ease — its climbing speed. */
    public static double growth(CultivationRealm realm) {
        // Ordinals past the table reuse its last entry, so realms added later still get 1.5.
        return GROWTH[Math.min(realm.ordinal(), GROWTH.length - 1)];
    }

    /**
     * Voluntary condensation over {@code ticks} ticks at {@code place}: the
     * realm's base rate ({@code CONDENSATION} × {@code REALM_EFFICIENCY^realm},
     * scaled by {@code GROWTH}) scaled by place. Daily full-efficacy: the first
     * {@code DAILY_FULL_TICKS} of the day count in full, the rest at
     * {@code TIRED_FACTOR}, given {@code condensedToday} already collected.
     */
    public static double condensed(double qiMax, CultivationRealm realm, Place place,
            int condensedToday, int ticks) {
        // The full-efficacy budget left today, clamped to 0..ticks. Example: 11,900 already
        // condensed and 200 new ticks give full = 100 and weighted = 100 + 100 × 0.25 = 125.
        int full = Math.max(0, Math.min(ticks, DAILY_FULL_TICKS - condensedToday));
        double weighted = full + (ticks - full) * TIRED_FACTOR;
        // Dividing by 1200 turns ticks into minutes. Example: qiMax 1000, ordinal-0 realm,
        // ORDINARY place, a full minute: 1000 × 0.012 × 1 × 1 × 6.0 = 72.
        return qiMax * CONDENSATION * place.condensation * realmEfficiency(realm)
                * growth(realm) * weighted / 1200.0;
    }

    // ---- First-victory reward ----
    /** qi-max gained from one's first defeat of the given foe; {@code 0} if not milestone-worthy. */
    public static double firstVictoryQiMax(String entityId) {
        // Ids must be the full namespaced form; any other foe, including an unnamespaced id,
        // yields 0.
        return switch (entityId) {
            case "peldevex:bandit_chief"     -> 30;
            case "peldevex:bandit_warlord"   -> 40;
            case "peldevex:son_of_the_demon" -> 60;
            case "peldevex:azure_sensei"     -> 30;
            case "peldevex:raven_master"     -> 40;
            case "peldevex:crab_king"        -> 30;
            case "minecraft:elder_guardian"    -> 100;
            case "minecraft:warden"            -> 250;
            case "minecraft:wither"            -> 400;
            case "minecraft:ender_dragon"      -> 600;
            default -> 0;
        };
    }

    // ---- Pills and Cultivation Toxicity ----
    public static final double PILL_QI_MAX = 10.0;
    public static final double PILL_TOXICITY = 30.0;
    /** Toxicity lost per minute of game time. */
    public static final double TOXICITY_DECAY_PER_MINUTE = 1.0;
    /** Toxicity at which pills stop working. */
    public static final double TOXICITY_POISON = 100.0;
    /** Toxicity above which the inner demon grows stronger. */
    public static final double TOXICITY_HEAVY = 50.0;
    public static final int BREAKING_PILL_TICKS = 12000;

    /** The Breaking Pill's remaining efficacy at the given toxicity. */
    public static double pillEfficacy(double toxicity) {
        // Falls linearly from 1.0 at no toxicity to 0 at TOXICITY_POISON and stays 0 beyond.
        // Example: 50 → 0.5.
        return Math.max(0.0, 1.0 - toxicity / TOXICITY_POISON);
    }

    // ---- Rewards tied to the realm's span ----
    // Quest and mission qi is a fraction of the span its realm covers on the curve.
    public static final double TECHNIQUE_SHARE = 0.05;
    public static final double KILL_SHARE = 0.05;
    public static final double STORM_SHARE = 0.03;
    public static final double SPARRING_SHARE = 0.05;

    /** The curve span (requirement of a realm's PEAK minus its EARLY floor), in qi-max. */
    public static double realmSpan(CultivationRealm realm) {
        CultivationData start = new CultivationData(realm, CultivationStage.EARLY);
        double from = floorOf(start);
        // When PEAK has no further requirement, twice the realm's floor stands in for the span's
        // top.
        double to = CultivationProgression.getRequiredQiMaxForNext(new CultivationData(realm, CultivationStage.PEAK))
                .orElse(from * 2);
        // At least 1, so span-based rewards are never zero or negative.
        return Math.max(1, to - from);
    }

    /** A mission reward for a realm: {@code fraction} of the realm's span, rounded. */
    public static double missionReward(CultivationRealm realm, double fraction) {
        // Rounded to one decimal. Example: a span of 437 at 0.05 gives 21.85 → 21.9.
        return Math.round(realmSpan(realm) * fraction * 10) / 10.0;
    }

    /** The qi-max at the start of the given cultivation's progression (never below 100). */
    public static double floorOf(CultivationData data) {
        // Walks the progression from the start, one step per stage, so the cost grows with the
        // realm. If data is never reached, the walk ends at the last step and returns the highest
        // requirement seen.
        double floor = 100.0;
        CultivationData at = CultivationData.initial();
        while (!at.equals(data)) {
            java.util.Optional<Double> required = CultivationProgression.getRequiredQiMaxForNext(at);
            java.util.Optional<CultivationData> next = CultivationProgression.getNext(at);
            if (required.isEmpty() || next.isEmpty()) break;
            // max keeps the floor from ever dropping below 100 or below an earlier requirement.
            floor = Math.max(floor, required.get());
            at = next.get();
        }
        return floor;
    }

    // ---- The bottleneck (a realm's wall is not passed by qi alone) ----
    /** True when the next breakthrough changes the realm. */
    public static boolean nextIsMajor(CultivationData data) {
        // With no next breakthrough there is no wall, so this is false.
        return CultivationProgression.getBreakthroughType(data)
                .filter(t -> t == BreakthroughType.MAJOR).isPresent();
    }

    /** True when the cultivator stands at the wall of their realm. */
    public static boolean atBottleneck(CultivationData data, double qiMax) {
        // The 1e-6 tolerance lets a sum landing a hair under the requirement still count as at the
        // wall.
        return nextIsMajor(data)
                && CultivationProgression.getRequiredQiMaxForNext(data)
                        .map(r -> qiMax >= r - 1e-6).orElse(false);
    }

    /**
     * What an amount of qi does from {@code data}/{@code qiMax}: the qi-max reached
     * (never past a major wall), the data after the minor stages it carried past
     * (never a realm), the minor breakthroughs made, and the qi-max actually gained.
     */
    public record Growth(double qiMax, CultivationData data, int minorBreakthroughs, double gained) { }

    public static Growth grow(CultivationData data, double qiMax, double amount) {
        // Negative amounts count as 0, so growth never lowers qi-max.
        double target = qiMax + Math.max(0, amount);
        CultivationData at = data;
        int minors = 0;
        while (true) {
            java.util.Optional<Double> required = CultivationProgression.getRequiredQiMaxForNext(at);
            if (required.isEmpty()) break;                   // nothing further
            if (nextIsMajor(at)) {                           // the bottleneck at the realm's peak
                // At a major wall qi-max stops at the requirement and the surplus is lost. A
                // qi-max already above the requirement is kept, so gained stays ≥ 0.
                target = Math.min(target, Math.max(qiMax, required.get()));
                break;
            }
            // Not enough to pass this minor stage; the stage is kept and the whole amount still
            // counts as qi-max.
            if (target < required.get()) break;              // a minor wall above: held
            at = CultivationProgression.getNext(at).orElse(at);
            minors++;
        }
        return new Growth(target, at, minors, target - qiMax);
    }

    /** The qi-max left after a loss of {@code share}, held at no lower than the realm's floor. */
    public static double afterLoss(CultivationData data, double qiMax, double share) {
        // The floor only stops a loss; a qi-max already below the floor is never raised. Example:
        // 1000 with floor 950 and share 0.10 gives max(950, 900) = 950.
        return Math.max(Math.min(qiMax, floorOf(data)), qiMax * (1.0 - share));
    }

    // ---- Breakthrough preparation ----
    public record Preparation(boolean breakingPill, Place place, int failures, double toxicity) { }

    /** The inner demon's strength for a preparation, clamped to 0.4–1.3. */
    public static double demonStrength(Preparation p) {
        // Example: pill, POWER place, 2 failures and toxicity 60 give 1 - 0.3 - 0.2 - 0.2 + 0.2 =
        // 0.5.
        double s = 1.0;
        if (p.breakingPill()) {
            s -= 0.3;
        }
        s -= p.place().demonWeakening;
        // Each past failure weakens the demon by 0.1, up to three; negative counts count as none.
        s -= Math.min(0.3, 0.1 * Math.max(0, p.failures()));
        if (p.toxicity() > TOXICITY_HEAVY) {
            s += 0.2;
        }
        // Whatever the mix, the result stays between 0.4 and 1.3.
        return Math.max(0.4, Math.min(1.3, s));
    }

    // ---- Death & deviation ----
    /** Share of qi-max spilled on a plain death. */
    public static final double DEATH_LOSS = 0.10;

    /** Share of qi-max lost to a Qi Deviation. */
    public static final double DEVIATION_LOSS = 0.15;
    /** Qi-Deviation's duration: five minutes. */
    public static final int DEVIATION_TICKS = 6000;

    /** Shadow strength. */
    public static final double SHADOW_STRENGTH = 0.5;

    // ---- Body bonuses by realm (interpolated across stages toward the next realm) ----
    static final double[] HEALTH = {0.0, 4.0, 8.0, 12.0, 16.0, 24.0, 32.0, 40.0, 50.0};
    static final double[] DAMAGE = {0.0, 0.05, 0.1, 0.15, 0.2, 0.3, 0.4, 0.5, 0.6};
    static final double[] SPEED = {0.0, 0.02, 0.04, 0.06, 0.08, 0.1, 0.12, 0.14, 0.15};
    static final double[] FIST = {0.0, 1.0, 2.0, 3.0, 4.0, 6.0, 8.0, 10.0, 12.0};
    static final double[] ARMOR = {0.0, 2.0, 4.0, 6.0, 8.0, 11.0, 14.0, 17.0, 20.0};
    static final double[] TOUGHNESS = {0.0, 0.0, 1.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0};
    /** Damage shield per level of lead over the attacker. */
    public static final double SHIELD_PER_STAGE = 0.05;
    /** The shield's cap. */
    public static final double SHIELD_MAX = 0.75;

    public record Bonuses(double health, double damage, double speed, double fist, double armor, double toughness) { }

    /** Bonuses at the start of a realm. */
    public static Bonuses bonuses(CultivationRealm realm) {
        return bonuses(new CultivationData(realm, CultivationStage.EARLY));
    }

    /** Bonuses for a cultivation; health is rounded down to whole hearts. */
    public static Bonuses bonuses(CultivationData data) {
        // n is clamped so the last realm interpolates with itself and stays at the table's final
        // value. Every table needs an entry per realm.
        int i = data.realm().ordinal();
        int n = Math.min(i + 1, HEALTH.length - 1);
        double t = data.stage().ordinal() / 4.0;
        // Floored to an even number, i.e. whole hearts. Example: realm 1 at t = 0.25 gives 4 + 4 ×
        // 0.25 = 5 → 4.
        double health = Math.floor((HEALTH[i] + (HEALTH[n] - HEALTH[i]) * t) / 2.0) * 2.0;
        return new Bonuses(health, lerp(DAMAGE, i, n, t), lerp(SPEED, i, n, t), lerp(FIST, i, n, t),
                lerp(ARMOR, i, n, t), lerp(TOUGHNESS, i, n, t));
    }

    /** Interpolates between two table entries, rounded to three decimals. */
    private static double lerp(double[] values, int i, int n, double t) {
        return Math.round((values[i] + (values[n] - values[i]) * t) * 1000.0) / 1000.0;
    }

    /** A single number for realm and stage together. */
    public static int level(CultivationData data) {
        // Every stage of a higher realm outranks every stage of a lower one, so gaps can be
        // counted in stages.
        return data.realm().ordinal() * CultivationStage.values().length + data.stage().ordinal();
    }

    /** The share of damage the defender shrugs off from a weaker attacker. */
    public static double shield(CultivationData defender, CultivationData attacker) {
        int gap = level(defender) - level(attacker);
        // Example: a lead of 4 levels shields 0.2; 15 or more hits the 0.75 cap.
        return gap <= 0 ? 0.0 : Math.min(SHIELD_MAX, gap * SHIELD_PER_STAGE);
    }

    // ---- Qi Sense: reaching for what is nearby ----

    /** The realm the sense begins to answer. */
    public static final CultivationRealm SENSE_REALM = CultivationRealm.QI_CONDENSATION;
    /** The immediate-reach floor (in blocks). */
    public static final double SENSE_RANGE = 16.0;
    /** Raw qi drained per second while sensing. */
    public static final double SENSE_QI_PER_SECOND = 1.0;
    /** Reach by realm, in blocks — index by {@code CultivationRealm.ordinal()}. */
    static final double[] SENSE_REACH = {16, 16, 16, 24, 32, 48, 64, 96, 128};
    /** After this much sensing in a sitting, the qi starts to slip (about 30 s). */
    public static final int SENSE_TIRES_AFTER = 600;
    /** Hold ceiling: one sensing breath holds at most this long. */
    public static final int SENSE_HOLD_MAX = 800;
    /** Let go long enough and the qi gathers again (10 s). */
    public static final int SENSE_REST = 200;

    /** The realm's immediate reach in blocks. */
    public static double senseRange(CultivationRealm realm) {
        // No clamp here, unlike growth(); SENSE_REACH needs an entry for every realm.
        return SENSE_REACH[realm.ordinal()];
    }

    /** The realm's drain: longer reach, costlier read. */
    public static double senseQiPerSecond(CultivationRealm realm) {
        // Example: 16 blocks drain 2 qi per second; 128 blocks drain 16.
        return senseRange(realm) / 8.0;
    }

    // ---- Sensing through walls ----

    /** The realm from which the sense crosses walls. */
    public static final CultivationRealm THROUGH_WALLS_REALM = CultivationRealm.CORE_FORMATION;
    /** How far through walls the sense reads, in blocks. */
    public static final double THROUGH_WALLS_REACH = 24.0;

    /** True when the sense answers across walls at this distance. */
    public static boolean readsThroughWalls(CultivationRealm realm, double distanceSqr) {
        // Squared distances are compared, so the reach is squared too: 24 → 576.
        return realm.ordinal() >= THROUGH_WALLS_REALM.ordinal()
                && distanceSqr <= THROUGH_WALLS_REACH * THROUGH_WALLS_REACH;
    }

    // ---- Far sense ----

    /** The far reach — three times the sense range, never past 160 blocks. */
    public static double farSenseRange(CultivationRealm realm) {
        // Example: reach 48 gives 144, but reach 64 gives 192, capped to 160.
        return Math.min(160.0, senseRange(realm) * 3);
    }

    // ---- The four readings of a presence ----
    // Below the viewer is clear, equal is fuzzy, one realm above is veiled,
    // and further above is the abyss.

    /** What one reading of a presence yields. */
    public enum Reading {
        /** Below the viewer. */
        CLEAR,
        /** The same realm as the viewer. */
        FUZZY,
        /** One realm above. */
        VEILED,
        /** Two or more realms above. */
        ABYSS
    }

    /**
     * The known cultivations of specific creatures; any other creature has none.
     */
    public static java.util.Optional<CultivationData> creatureRealm(String entityId) {
        // Any other id hits null in the switch, which becomes an empty Optional.
        return java.util.Optional.ofNullable(switch (entityId) {
            case "peldevex:armored_crab"     -> new CultivationData(CultivationRealm.QI_SENSING, CultivationStage.EARLY);
            case "peldevex:mountain_bandit"  -> new CultivationData(CultivationRealm.QI_SENSING, CultivationStage.MIDDLE);
            case "peldevex:crab_man"         -> new CultivationData(CultivationRealm.QI_SENSING, CultivationStage.LATE);
            case "peldevex:bandit_chief"     -> new CultivationData(CultivationRealm.QI_GUIDING, CultivationStage.PEAK);
            case "peldevex:bandit_warlord",
                 "peldevex:son_of_the_demon" -> new CultivationData(CultivationRealm.QI_CONDENSATION, CultivationStage.PEAK);
            case "peldevex:crab_king"        -> new CultivationData(CultivationRealm.QI_CONDENSATION, CultivationStage.LATE);
            case "peldevex:raven_master"     -> new CultivationData(CultivationRealm.QI_CONDENSATION, CultivationStage.PEAK);
            case "minecraft:elder_guardian"    -> new CultivationData(CultivationRealm.QI_LIQUIDATION, CultivationStage.MIDDLE);
            case "minecraft:warden"            -> new CultivationData(CultivationRealm.QI_CRYSTALLIZATION, CultivationStage.PEAK);
            case "minecraft:wither"            -> new CultivationData(CultivationRealm.FOUNDATION_ESTABLISHMENT, CultivationStage.EARLY);
            case "minecraft:ender_dragon"      -> new CultivationData(CultivationRealm.CORE_FORMATION, CultivationStage.EARLY);
            default                            -> null;
        });
    }

    /** The finding, by how far the target's realm rises over the viewer's. */
    public static Reading reading(CultivationRealm viewer, CultivationRealm target) {
        // Only realms are compared; stages within a realm make no difference to the reading.
        int gap = target.ordinal() - viewer.ordinal();
        if (gap < 0) return Reading.CLEAR;
        if (gap == 0) return Reading.FUZZY;
        if (gap == 1) return Reading.VEILED;
        return Reading.ABYSS;
    }
}
