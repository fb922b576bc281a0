/*
 * Supplies time-based poses and slash-trail timings for the Dao attack animation, chosen by an
 * integer variant: the cloud-step clip uses the keyframe table here, while M1 delegates to
 * DaoM1Motion. sample finds the two keys bracketing an age, smoothsteps the fraction between them
 * and interpolates every Pose column linearly. pulse gives a separate intensity curve. WINDUP and
 * DASH_END mark the same ticks BloodStepAttack uses to bound its movement window.
 */
package com.peldevex.bloodsect.ninja;

/**
 * Keyframed Dao attack motion for the cloud-step and M1 variants. The clips are
 * irregular, dense, and eased; there is no fixed-frequency swing oscillator.
 */
public final class DaoAttackMotion {
    /**
     * Variant ids; every method here treats any value other than M1 as the cloud-step clip.
     */
    public static final int CLOUD_STEP = 0;
    public static final int M1 = 1;
    /** Windup: raise high + tuck, a clear beat of tension. */
    public static final int WINDUP = 10;
    /** Blood-step exits here; glide/release plays after the actual translation. */
    public static final int DASH_END = 14;
    public static final int DURATION = 28;

    public record Pose(float armX, float armY, float armZ, float elbowX,
            float torsoY, float guardX, float guardElbowX, float tassel,
            float torsoX, float crouch, float rightThigh, float rightKnee,
            float leftThigh, float leftKnee, float guardZ, float wristX,
            float wristY, float wristZ) {}

    /** Slash trail timing in ticks. */
    public record Trail(float start, float end, float life, float heel) {}

    /** The trail spans the dash, from full wind-up (10) to the dash end (14). */
    private static final Trail TRAIL = new Trail(WINDUP, DASH_END, 6f, 8f);

    private static final float[] TIMES = {0, 3.3f, 8.3f, 10, 11.2f, 13.5f, 18.5f, 21, 28};

    /** Key poses, one per entry of TIMES; columns follow Pose's component order. */
    private static final float[][] POSES = {
        {0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2, -5, 0, 0, 0},
        { -22, 18, -55, -82, 28, -28, -75, -12, 28, 1.6f, -30, 60, -25, 50, -12, -123.50421f, 10.47755f, 124.22055f },
        { -24, 20, -57, -80, 30, -30, -75, -6, 30, 1.8f, -32, 64, -27, 54, -12, -120.92913f, 5.62999f, 123.92831f },
        { -30, 22, -52, -65, 25, -38, -65, -22, 40, 2.4f, -40, 72, -24, 55, -18, -108.98479f, 11.39627f, 110.95282f },
        { -65, 8, -12, -18, 4, -48, -40, 42, 35, 2.4f, -36, 72, -34, 68, -20, -263.7366f, -35.49298f, -57.0908f },
        { -78, -25, 68, -6, -42, -45, -55, 62, 25, 2.0f, -35, 70, -29, 58, -30, -348.00412f, 53.41663f, -156.47878f },
        { -78, -25, 68, -6, -42, -45, -55, 5, 22, 2.0f, -35, 70, -29, 58, -30, -350.26678f, 50.95898f, -157.2481f },
        { -48, -22, 62, -22, -28, -28, -35, -18, 14, 1.3f, -28, 56, -24, 48, -18, -356.93555f, 40.83597f, -201.24852f },
        { 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2, -5, 0, 0, 0 }
    };

    public static int duration(int variant) {
        return variant == M1 ? DaoM1Motion.DURATION : DURATION;
    }

    public static int trailCount(int variant) {
        // a single trail for every variant
        return 1;
    }

    /**
     * The index is ignored, since trailCount is 1.
     */
    public static Trail trail(int variant, int index) {
        return variant == M1 ? DaoM1Motion.TRAIL : TRAIL;
    }

    public static float pulse(float age, int variant) {
        if (variant == M1) {
            // M1 pulse is a half sine from 1.5 to 10, peaking at 0.35 at age 5.75.
            return age >= 1.5f && age <= 10f
                    ? 0.35f * (float) Math.sin(Math.PI * (age - 1.5f) / 8.5)
                    : 0f;
        }
        // Cloud-step pulse is zero outside ages 2 to 14 and for NaN or infinite age.
        if (age < 2f || age > 14f || !Float.isFinite(age)) {
            return 0f;
        }
        // Ramps up over four ticks and down over the last two: at age 13 edge is min(2.75, 0.5) =
        // 0.5.
        float edge = Math.min((age - 2f) / 4f, (14f - age) / 2f);
        // Flicker stays between 0.45 and 0.7; at age 6, sin(4.2)^4 ≈ 0.577 gives ≈ 0.594, and edge
        // is capped at 1.
        float flicker = 0.45f + 0.25f * (float) Math.pow(Math.sin(age * 0.7f), 4);
        return Math.min(1f, edge) * flicker;
    }

    public static Pose sample(float age, int variant) {
        if (variant == M1) {
            return DaoM1Motion.sample(age);
        }
        if (!Float.isFinite(age)) {
            age = 0f;
        }
        age = Math.max(0f, Math.min(DURATION, age));
        int i = 0;
        // Stops at the last segment so i + 1 stays in range; age 12 ends at i = 4, between keys
        // 11.2 and 13.5.
        while (i < TIMES.length - 2 && age > TIMES[i + 1]) {
            i++;
        }
        // For age 12, u = 0.8 / 2.3 ≈ 0.348, smoothstepped to ≈ 0.279, which gives zero speed at
        // each key.
        float u = (age - TIMES[i]) / (TIMES[i + 1] - TIMES[i]);
        u = u * u * (3f - 2f * u);
        float[] a = POSES[i], b = POSES[i + 1];
        // Wrist columns are interpolated here as plain Euler angles, unlike DaoM1Motion.
        return new Pose(lerp(a, b, 0, u), lerp(a, b, 1, u), lerp(a, b, 2, u),
                lerp(a, b, 3, u), lerp(a, b, 4, u), lerp(a, b, 5, u),
                lerp(a, b, 6, u), lerp(a, b, 7, u), lerp(a, b, 8, u),
                lerp(a, b, 9, u), lerp(a, b, 10, u), lerp(a, b, 11, u),
                lerp(a, b, 12, u), lerp(a, b, 13, u), lerp(a, b, 14, u),
                lerp(a, b, 15, u), lerp(a, b, 16, u), lerp(a, b, 17, u));
    }

    private static float lerp(float[] a, float[] b, int i, float u) {
        return a[i] + (b[i] - a[i]) * u;
    }

    private DaoAttackMotion() {}
}
