/*
 * Produces the M1 variant's pose for a given age, using the same key search and smoothstep as the
 * cloud-step clip. Arm, torso and leg columns are interpolated linearly. The wrist is turned into
 * quaternions once at class load, slerped between keys and converted back to Euler degrees.
 */
package com.peldevex.bloodsect.ninja;

/**
 * Fast, punchy single-cut numerics. Explicit quaternion keys avoid Euler
 * gimbal tearing; the keyed representation still preserves the authored
 * intermediate waypoints instead of slerping start to finish.
 */
final class DaoM1Motion {
    /**
     * Clip length in ticks; DaoAttackMotion.duration returns this for M1.
     */
    static final int DURATION = 19;
    static final DaoAttackMotion.Trail TRAIL = new DaoAttackMotion.Trail(5, 9.5f, 4f, 11f);

    private static final float[] TIMES = {0, 3, 5, 6.5f, 8, 9.5f, 11.5f, 14.5f, 19};
    /** Key poses, one per entry of TIMES; columns follow Pose's component order,
     * the last three being wrist Euler angles in degrees. */
    private static final float[][] POSES = {
        {0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2, -5, 0, 0, 0},
        {-100, -12, 32, -68, 22, -28, -60, -15, -4, 0.35f, -10, 20, -8, 16, -12, -110.83304f, 6.121245f, -123.6232f},
        {-108, -10, 30, -65, 28, -35, -65, -22, -5, 0.5f, -12, 24, -10, 20, -15, -111.04752f, -1.755637f, -120.52713f},
        {-85, 0, 15, -30, 12, -40, -60, 30, 8, 0.8f, -20, 40, -12, 24, -18, -137.82156f, -53.43733f, -131.61061f},
        {-65, 10, -12, -12, -8, -35, -60, 52, 14, 1.0f, -25, 50, -14, 28, -20, 163.56207f, -32.740345f, -106.140366f},
        {-44, 15, -45, -16, -32, -28, -72, 38, 12, 0.8f, -22, 44, -12, 24, -15, 175.72018f, -3.586152f, -87.31523f},
        {-42, 15, -44, -20, -30, -28, -72, -18, 10, 0.8f, -22, 44, -12, 24, -15, 175.81055f, -3.495007f, -82.45381f},
        {-28, 4, -8, -30, -14, -18, -38, -9, 4, 0.3f, -10, 20, -6, 12, -10, -175.65823f, -25.543606f, -73.20203f},
        {0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2, -5, 0, 0, 0}
    };
    private static final float RAD = (float) Math.PI / 180f;
    /**
     * One precomputed wrist rotation per key, indexed like POSES.
     */
    private static final org.joml.Quaternionf[] WRISTS = new org.joml.Quaternionf[POSES.length];

    static {
        for (int i = 0; i < POSES.length; i++) {
            // Columns 17, 16 and 15 are the Z, Y and X angles, converted from degrees.
            WRISTS[i] = new org.joml.Quaternionf().rotationZYX(POSES[i][17] * RAD,
                    POSES[i][16] * RAD, POSES[i][15] * RAD);
        }
    }

    static DaoAttackMotion.Pose sample(float age) {
        if (!Float.isFinite(age)) {
            age = 0;
        }
        age = Math.max(0, Math.min(DURATION, age));
        int i = 0;
        // Bounded so i + 1 is valid; age 7 falls between keys 6.5 and 8.
        while (i < TIMES.length - 2 && age > TIMES[i + 1]) {
            i++;
        }
        float u = (age - TIMES[i]) / (TIMES[i + 1] - TIMES[i]);
        u = u * u * (3 - 2 * u);
        float[] a = POSES[i], b = POSES[i + 1];
        // At age 7, u = 0.5 / 1.5 ≈ 0.333, smoothstepped to ≈ 0.259, which serves as both the
        // slerp fraction and the lerp weight.
        org.joml.Quaternionf q = new org.joml.Quaternionf(WRISTS[i]).slerp(WRISTS[i + 1], u).normalize();
        org.joml.Vector3f wrist = new org.joml.Vector3f(
                (float) Math.atan2(2 * (q.w * q.x + q.y * q.z), 1 - 2 * (q.x * q.x + q.y * q.y)),
                (float) Math.asin(Math.max(-1, Math.min(1, 2 * (q.w * q.y - q.x * q.z)))),
                (float) Math.atan2(2 * (q.w * q.z + q.x * q.y), 1 - 2 * (q.y * q.y + q.z * q.z))).div(RAD);
        // Both end keys are all zeros, so these ages return exactly zero wrist angles.
        if (age == 0 || age == DURATION) {
            wrist.set(0, 0, 0); // preserve short-arc slerp's endpoint contract
        }
        return new DaoAttackMotion.Pose(lerp(a, b, 0, u), lerp(a, b, 1, u), lerp(a, b, 2, u),
                lerp(a, b, 3, u), lerp(a, b, 4, u), lerp(a, b, 5, u), lerp(a, b, 6, u),
                lerp(a, b, 7, u), lerp(a, b, 8, u), lerp(a, b, 9, u), lerp(a, b, 10, u),
                lerp(a, b, 11, u), lerp(a, b, 12, u), lerp(a, b, 13, u), lerp(a, b, 14, u),
                wrist.x, wrist.y, wrist.z);
    }

    private static float lerp(float[] a, float[] b, int i, float u) {
        return a[i] + (b[i] - a[i]) * u;
    }

    private DaoM1Motion() {
    }
}
