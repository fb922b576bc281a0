package com.peldevex.world.plant;

/**
 * The maths of a growing plant, free of any world.
 *
 * <p>A plant has three growth stages plus a spirit form. It grows one stage on a tick,
 * more willingly when light, warmth and water suit it; the spirit leap also minds
 * crowding. A plant that grew well is pure; a starved one is not.
 */
public final class PlantGrowth {

    /**
     * These values are also the AGE property values, the SHAPES indices and the stage translation
     * keys.
     */
    public static final int SEEDLING = 0;
    public static final int YOUNG = 1;
    public static final int MATURE = 2;
    public static final int SPIRIT = 3;

    /** Purity a fresh plant starts at, and how it swings with its conditions. */
    public static final int START_PURITY = 50;
    public static final int GOOD_GAIN = 12;
    public static final int POOR_GAIN = 3;
    public static final int MIN_PURITY = 20;
    public static final int MAX_PURITY = 100;
    public static final int SPIRIT_PURITY = 90;

    /** Neighbouring plants past this crowd the patch. */
    public static final int CROWD = 8;

    private PlantGrowth() {}

    /** A scalar reading, judged good, poor, or missing. */
    public enum Condition { GOOD, POOR, MISSING }

    // ---- the conditions ----

    /** Light at the plant's block: sun and torches alike. */
    public static Condition light(int level) {
        // 9 and above is good, 6 to 8 is poor, and below 6 is missing.
        return level >= 9 ? Condition.GOOD : level >= 6 ? Condition.POOR : Condition.MISSING;
    }

    /** Warmth against what the plant wants, by the biome's temperature. */
    public static Condition warmth(PlantCatalog.Climate wants, float temperature) {
        return switch (wants) {
            case ANY -> Condition.GOOD;
            case COLD -> temperature < 0.3f ? Condition.GOOD
                    : temperature < 0.8f ? Condition.POOR : Condition.MISSING;
            case HOT -> temperature > 1.2f ? Condition.GOOD
                    : temperature > 0.5f ? Condition.POOR : Condition.MISSING;
            // A mild plant is never missing warmth, only poor outside 0.3 to 1.2.
            case MILD -> temperature >= 0.3f && temperature <= 1.2f ? Condition.GOOD : Condition.POOR;
        };
    }

    /** Water at the plant, or anywhere within a few blocks of it. */
    public static Condition water(boolean wants, boolean nearWater) {
        // Only plants that want water can lack it; being near water is good for every plant.
        return nearWater ? Condition.GOOD : (wants ? Condition.MISSING : Condition.GOOD);
    }

    /** The overall condition of a set of readings: the worst one wins. */
    public static Condition overall(Condition... conditions) {
        Condition worst = Condition.GOOD;
        for (Condition c : conditions) {
            // Relies on the enum order GOOD, POOR, MISSING; reordering it would change which
            // reading counts as worst.
            if (c.ordinal() > worst.ordinal()) worst = c;
        }
        return worst;
    }

    // ---- growth ----

    /** The chance a stage 0-1 plant grows this tick. */
    public static double growChance(PlantCatalog.Rarity rarity, Condition overall) {
        double base = switch (rarity) {
            case COMMON -> 0.12;
            case UNCOMMON -> 0.08;
            case RARE -> 0.045;
            case VERY_RARE -> 0.025;
        };
        // Example: a common plant in poor conditions gets 0.12 * 0.35 = 0.042, and missing
        // conditions give 0.
        return overall == Condition.GOOD ? base : overall == Condition.POOR ? base * 0.35 : 0;
    }

    /**
     * The chance a mature plant blooms into a spirit plant. Needs a qi-rich place,
     * good conditions, and no more than {@link #CROWD} neighbouring plants.
     */
    public static double spiritChance(PlantCatalog.Rarity rarity, Condition overall,
                                      boolean qiRich, boolean powerPlace, int neighbours) {
        // Exactly CROWD neighbours still allow the leap; one more blocks it.
        if (!qiRich || overall != Condition.GOOD || neighbours > CROWD) return 0;
        // Example: common gives 0.12 * 0.25 = 0.03, or 0.06 in a power place.
        double base = growChance(rarity, overall) * 0.25;
        if (powerPlace) base *= 2;
        return base;
    }

    /** Purity after a growth: good conditions lift it, poor ones scrape by, a spirit leap jumps. */
    public static int purityAfter(int purity, Condition overall, int newStage) {
        // Example: 50 grown in good conditions gives 62; missing conditions add nothing.
        int next = purity + (overall == Condition.GOOD ? GOOD_GAIN
                : overall == Condition.POOR ? POOR_GAIN : 0);
        // A spirit leap lifts purity to at least 90 but never lowers it.
        if (newStage == SPIRIT) next = Math.max(next, SPIRIT_PURITY);
        return Math.clamp(next, MIN_PURITY, MAX_PURITY);
    }

    /** How much a harvest yields: scarcer species yield fewer. Spirit plants double. */
    public static int harvestCount(PlantCatalog.Species species, int stage) {
        int base = switch (species.rarity()) {
            case COMMON -> 2;
            case UNCOMMON -> 2;
            case RARE -> 1;
            case VERY_RARE -> 1;
        };
        return stage >= SPIRIT ? base * 2 : base;
    }

    /** The chance a harvest also drops seeds to replant. */
    public static double seedChance(PlantCatalog.Species species, int stage) {
        // Spirit plants always drop seed.
        if (stage >= SPIRIT) return 1.0;
        return switch (species.rarity()) {
            case COMMON -> 0.6;
            case UNCOMMON -> 0.5;
            case RARE -> 0.4;
            case VERY_RARE -> 0.35;
        };
    }
}
