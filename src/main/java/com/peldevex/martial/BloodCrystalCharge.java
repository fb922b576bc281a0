package com.peldevex.martial;

/**
 * The charge rules for the Blood Crystal throw: how long the key must be held before the
 * crystal forms, how charge points are drawn after that, and how the points change the
 * crystal's size, damage share, flight and burst on impact.
 */
public final class BloodCrystalCharge {

    private BloodCrystalCharge() {}

    /** Ticks of holding before the crystal is formed. */
    public static final int MIN_TICKS = 12;

    /** Ticks per charge point drawn beyond the minimum. */
    public static final int POINT_TICKS = 2;

    /** Charge points to a full gauge. */
    public static final int MAX_POINTS = 20;

    public static final int AUTO_RELEASE_TICKS = 60;

    /** Damage share at zero points, and what each charge point adds to it. */
    public static final double BASE_SHARE = 1.0;
    /**
     * share(20) is about 1.0 + 20 × 0.07 = 2.4.
     */
    public static final double POINT_SHARE = 0.06999999999999999;

    /** The burst: share at the centre, falling linearly to half of it at {@link #EXPLOSION_RADIUS}. */
    public static final double EXPLOSION_SHARE = 1.6;
    public static final double EXPLOSION_RADIUS = 3.5;

    /** Render scale once formed, and the growth per charge point drawn. */
    public static final float FORMED_SCALE = 0.6f;
    public static final float POINT_SCALE = 0.17f;

    /** Whether the given hold time and point count earn a charge point. */
    public static boolean drawsPoint(long held, int points) {
        // Points are drawn at held 12, 14, 16 and so on. This only tests; the caller adds the
        // point. The 20th point comes at held 50.
        return held >= MIN_TICKS && points < MAX_POINTS && (held - MIN_TICKS) % POINT_TICKS == 0;
    }

    /** Render scale for the crystal at the given draw — grows all the way to a full gauge. */
    public static float scale(long held, int points) {
        // The formed part ramps from 0.2 at held 0 to 0.6 at held 12. Each point then adds 0.17,
        // so a full gauge renders at 0.6 + 3.4 = 4.0.
        float formed = 0.2f
                + (FORMED_SCALE - 0.2f) * Math.clamp(held / (float) MIN_TICKS, 0f, 1f);
        return formed + POINT_SCALE * Math.clamp(points, 0, MAX_POINTS);
    }

    /** Damage multiplier for the given number of charge points. */
    public static double share(int points) {
        // The clamp keeps negative or excess points within 1.0 to about 2.4.
        return BASE_SHARE + POINT_SHARE * Math.clamp(points, 0, MAX_POINTS);
    }

    /** Whether the charge is full. */
    public static boolean great(int points) {
        return points >= MAX_POINTS;
    }

    /** Launch speed multiplier; a full charge flies slower. */
    public static double speed(int points) {
        return great(points) ? 0.65 : 1.0;
    }

    /** Per-tick downward pull while in flight; stronger for a full charge. */
    public static double gravity(int points) {
        return great(points) ? 0.035 : 0.025;
    }

    /** Damage fraction of the burst at the given distance, 0 past {@link #EXPLOSION_RADIUS}. */
    public static double explosionShare(double distance) {
        if (distance > EXPLOSION_RADIUS) return 0;
        // The burst share is 1.6 at the centre, 1.2 at 1.75 blocks and 0.8 at 3.5 blocks. A
        // negative distance is not clamped.
        return EXPLOSION_SHARE * (1 - 0.5 * distance / EXPLOSION_RADIUS);
    }
}
