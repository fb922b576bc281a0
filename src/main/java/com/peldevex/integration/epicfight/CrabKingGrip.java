/*
 * Stores a fixed path of root-space hand targets for the pinch grip, one sample every STEP
 * seconds, and turns an elapsed time into a target by interpolating between neighboring samples.
 * CATCH repeats the first sample so callers can seat the hands without calling at. The table and
 * at are static and keep no state between calls, and each call builds a fresh array that the
 * caller owns.
 */
package com.peldevex.integration.epicfight;

/**
 * The seated pinch grip: root-space hand targets sampled every
 * {@link #STEP} seconds.
 */
public final class CrabKingGrip {

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private CrabKingGrip() {}

    /**
     * Spacing between HOLD rows in seconds: 50 rows at 0.05 cover elapsed times from 0 to 2.45,
     * the same figure as CrabKingAnimations.GRAB_RELEASE.
     */
    public static final float STEP = 0.05f;

    /** Root-space hand targets per sample (0..49). */
    public static final float[][] HOLD = {
            {0.846f, 2.395f, 1.837f},
            {0.829f, 2.413f, 2.078f},
            {0.81f, 2.407f, 2.322f},
            {0.787f, 2.377f, 2.566f},
            {0.761f, 2.323f, 2.808f},
            {0.733f, 2.245f, 3.044f},
            {0.702f, 2.144f, 3.274f},
            {0.669f, 2.021f, 3.493f},
            {0.633f, 1.876f, 3.7f},
            {0.596f, 1.712f, 3.892f},
            {0.557f, 1.53f, 4.068f},
            {0.573f, 1.498f, 4.095f},
            {0.59f, 1.465f, 4.119f},
            {0.608f, 1.43f, 4.141f},
            {0.627f, 1.392f, 4.161f},
            {0.648f, 1.353f, 4.178f},
            {0.67f, 1.312f, 4.192f},
            {0.499f, 1.507f, 4.002f},
            {0.496f, 1.519f, 3.992f},
            {0.493f, 1.53f, 3.982f},
            {0.519f, 1.494f, 4.024f},
            {0.566f, 1.422f, 4.096f},
            {0.614f, 1.343f, 4.162f},
            {0.575f, 1.402f, 4.113f},
            {0.536f, 1.456f, 4.059f},
            {0.499f, 1.507f, 4.002f},
            {0.496f, 1.519f, 3.992f},
            {0.493f, 1.53f, 3.982f},
            {0.519f, 1.494f, 4.024f},
            {0.566f, 1.422f, 4.096f},
            {0.614f, 1.343f, 4.162f},
            {0.555f, 1.429f, 4.087f},
            {0.499f, 1.507f, 4.002f},
            {0.498f, 1.514f, 3.996f},
            {0.496f, 1.521f, 3.99f},
            {0.494f, 1.528f, 3.984f},
            {0.492f, 1.534f, 3.978f},
            {0.594f, 0.903f, 4.347f},
            {0.486f, 0.235f, 4.534f},
            {0.215f, -0.359f, 4.549f},
            {-0.152f, -0.811f, 4.432f},
            {-0.519f, -0.037f, 4.213f},
            {-0.631f, -0.042f, 4.132f},
            {-0.736f, -0.038f, 4.042f},
            {-0.832f, -0.025f, 3.945f},
            {-0.918f, -0.005f, 3.842f},
            {-0.084f, 0.102f, 4.408f},
            {0.451f, 1.244f, 4.251f},
            {-0.247f, 2.339f, 3.169f},
            {-1.445f, 1.93f, 1.689f},
    };

    /** The root-space position where the hands seat on the target (the first sample). */
    public static final float[] CATCH = {0.846f, 2.395f, 1.837f};

    /** The seated target for an elapsed time (linearly interpolated between samples, clamped). */
    public static float[] at(float time) {
        // Converts time to a fractional row index, with negative times treated as 0; for example
        // 0.12 seconds gives 2.4.
        float position = Math.max(0.0f, time / STEP);
        // Truncation picks the lower row, clamped to the table's last row; 2.4 gives row 2, and
        // any time past the end gives row 49.
        int from = Math.min(HOLD.length - 1, (int) position);
        // The upper row, clamped the same way, so at the end both rows are the last one and the
        // result stops moving.
        int to = Math.min(HOLD.length - 1, from + 1);
        // The fraction between the two rows, 0.4 in the example; past the end it can exceed 1 and
        // is capped so the result never extrapolates.
        float blend = Math.min(1.0f, position - from);
        // Each axis is interpolated separately: from row 2 to row 3 at 0.4, x = 0.81 + (0.787 -
        // 0.81) * 0.4 = 0.8008.
        return new float[]{
                HOLD[from][0] + (HOLD[to][0] - HOLD[from][0]) * blend,
                HOLD[from][1] + (HOLD[to][1] - HOLD[from][1]) * blend,
                HOLD[from][2] + (HOLD[to][2] - HOLD[from][2]) * blend};
    }
}
