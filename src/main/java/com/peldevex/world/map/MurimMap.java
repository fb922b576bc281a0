package com.peldevex.world.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * The world map: continents, region classification, coast noise and elevation fields — pure
 * functions of (x, z) and the current layout. {@link MurimContinents} and
 * {@link MurimBiomeSource} read it, and so do the spawn search and the map view, so the map has
 * exactly one definition.
 */
public final class MurimMap {
    /** The bubble radius. Inside this, land is the five regions and nothing else. */
    public static final int RADIUS = 20_000;
    public static final int RING = 4_000;
    public static final int EDGE = 1_000;
    /** How far the coast wanders in and out. */
    public static final int COAST_WANDER = 600;
    private static final double SCALE = EDGE / 3_750.0;
    private static final int COAST_FADE_FROM = EDGE;
    private static final int COAST_FADE = 2 * EDGE;

    /** Continent values: the land floor inside the bubble, the shore sea and the deep trench past it. */
    public static final double LAND = 0.05;
    public static final double SHORE_SEA = -0.6;
    public static final double DEEP_SEA = -0.8;

    public enum Region { CENTER, NORTH, WEST, SOUTH, EAST }

    /** The centre disc's radius, as a share of RADIUS. */
    public static final double CENTER_SHARE = Math.sqrt(0.25464790894703254);

    /** Seed of the classic layout's noises. */
    private static final long LAYOUT_SEED = 0x4D7552494D4D4150L;

    public record Layout(long seed, double turn,
                         Region[] quarters,
                         SimplexNoise a, SimplexNoise b, SimplexNoise c,
                         SimplexNoise d, SimplexNoise e, SimplexNoise f, SimplexNoise g) {

        /** The fixed layout: no turn, and the outer regions in their default order. */
        static Layout classic() {
            // The noises draw from one random source in turn, so the order of these lines fixes
            // the classic map. Reordering them changes every field.
            XoroshiroRandomSource r = new XoroshiroRandomSource(LAYOUT_SEED);
            SimplexNoise b = new SimplexNoise(r);
            SimplexNoise c = new SimplexNoise(r);
            SimplexNoise d = new SimplexNoise(r);
            SimplexNoise e = new SimplexNoise(r);
            SimplexNoise a = new SimplexNoise(r);
            SimplexNoise f = new SimplexNoise(r);
            SimplexNoise g = new SimplexNoise(r);
            return new Layout(LAYOUT_SEED, 0.0,
                    new Region[]{Region.NORTH, Region.EAST, Region.SOUTH, Region.WEST},
                    a, b, c, d, e, f, g);
        }

        /**
         * A layout drawn from the world seed: a random turn, a shuffled order of the outer
         * regions and fresh noises.
         */
        public static Layout of(long worldSeed) {
            // A world seed always yields the same layout. The turn is drawn first, then the
            // shuffle, then the noises, and that order decides every world's map.
            XoroshiroRandomSource r = new XoroshiroRandomSource(worldSeed ^ LAYOUT_SEED);
            double turn = r.nextDouble() * 2.0 * Math.PI;
            List<Region> outer = new ArrayList<>(
                    List.of(Region.NORTH, Region.EAST, Region.SOUTH, Region.WEST));
            // Fisher–Yates shuffle over the four outer regions, so any of the 24 orders can come
            // up.
            for (int i = outer.size() - 1; i > 0; i--) {
                Collections.swap(outer, i, r.nextInt(i + 1));
            }
            SimplexNoise a = new SimplexNoise(r);
            SimplexNoise b = new SimplexNoise(r);
            SimplexNoise c = new SimplexNoise(r);
            SimplexNoise d = new SimplexNoise(r);
            SimplexNoise e = new SimplexNoise(r);
            SimplexNoise f = new SimplexNoise(r);
            SimplexNoise g = new SimplexNoise(r);
            return new Layout(worldSeed, turn, outer.toArray(Region[]::new),
                    a, b, c, d, e, f, g);
        }

        /** (quarter index 0..3 in this frame, angle inside it in [0, PI/2]). */
        double[] quarter(double angle) {
            // Java's % keeps the sign, so the second modulo brings negative angles into [0, 2π).
            // With turn 0, quarter 0 spans -3π/4 to -π/4, toward negative z.
            double t = ((angle - turn + 0.75 * Math.PI) % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI);
            // Keeps k at 3 if t / (π/2) rounds up to 4 just below 2π.
            int k = Math.min(3, (int) (t / (Math.PI / 2)));
            return new double[]{k, t - k * (Math.PI / 2)};
        }

        int quarterOf(Region region) {
            for (int k = 0; k < 4; k++) if (quarters[k] == region) return k;
            // -1 means the region has no quarter, which is the case for CENTER.
            return -1;
        }
    }

    /** The layout in use; replaced when a server starts. */
    private static volatile Layout layout = Layout.classic();

    /** Switches to the layout of this world seed. */
    public static void configure(long worldSeed) { layout = Layout.of(worldSeed); }

    /** Back to the classic layout. */
    static void useClassic() { layout = Layout.classic(); }

    public static Layout layout() { return layout; }

    /** The region's heart at this share of the bubble radius, as [x, z]; [0, 0] for the centre. */
    public static int[] heart(Region region, double share) {
        Layout l = layout;
        int k = l.quarterOf(region);
        if (k < 0) return new int[]{0, 0};
        // The middle of the quarter. Classic NORTH at share 0.6 has k 0 and angle -π/2, giving a
        // heart at (0, -12000).
        double a = l.turn() - 0.75 * Math.PI + (k + 0.5) * (Math.PI / 2);
        return new int[]{(int) Math.round(Math.cos(a) * share * RADIUS),
                         (int) Math.round(Math.sin(a) * share * RADIUS)};
    }

    private static double jitter(SimplexNoise noise, double x, double z) {
        // The weights sum to 1, so the coarse term leads and the fine term roughens it.
        return 0.75 * noise.getValue(x / 3733.3333333333335, z / 3733.3333333333335)
                + 0.25 * noise.getValue(x / 933.3333333333334, z / 933.3333333333334);
    }

    /**
     * How far this point is from the origin along the square bubble, with the coast wandering
     * by up to COAST_WANDER blocks.
     */
    public static double reach(int x, int z) {
        // The larger of |x| and |z| makes the bubble square: (15000, -18000) reaches 18000 before
        // the wander.
        return Math.max(Math.abs(x), Math.abs(z)) + COAST_WANDER * jitter(layout.c(), x, z);
    }

    /** True inside the bubble's wandering edge. */
    public static boolean inBubble(int x, int z) {
        return reach(x, z) < RADIUS;
    }

    public static Region region(int x, int z) {
        Layout l = layout;
        // The boundaries wander, so no straight line shows on the ground.
        double u = x / (double) RADIUS + 0.16 * jitter(l.a(), x, z);
        double v = z / (double) RADIUS + 0.16 * jitter(l.b(), x, z);
        // Squared radii are compared to skip a square root. CENTER_SHARE is about 0.505, so the
        // disc spans about 10 100 blocks before jitter.
        if (u * u + v * v < CENTER_SHARE * CENTER_SHARE) return Region.CENTER;
        // The angle comes from the jittered u, v, so quarter borders bend with the same noise as
        // the disc.
        return l.quarters()[(int) l.quarter(Math.atan2(v, u))[0]];
    }

    /** True in the centre, or where one of eight probes at {@code distance} lands in another region. */
    public static boolean centreOrFrontier(int x, int z, int distance) {
        Region here = region(x, z);
        if (here == Region.CENTER) return true;
        // the diagonal probes sit at the same distance as the axis ones
        int d = (int) Math.round(distance / Math.sqrt(2));
        int[][] around = {{distance, 0}, {-distance, 0}, {0, distance}, {0, -distance},
                {d, d}, {d, -d}, {-d, d}, {-d, -d}};
        for (int[] p : around) {
            // Any differing probe counts, the centre included. A call makes at most nine region
            // lookups.
            if (region(x + p[0], z + p[1]) != here) return true;
        }
        return false;
    }

    // --- elevation -----------------------------------------------------------------

    public static final double UPLIFT = 1.2;
    /** The ranges' floor, as a fraction of their full uplift. */
    public static final double PLATEAU = 0.3;

    /** Weight of the hills in the total uplift. */
    public static final double HILLS = 0.35;

    /** The hill folds run at 30 degrees. */
    private static final double COS = Math.cos(Math.toRadians(30)), SIN = Math.sin(Math.toRadians(30));

    /** The most jaggedness a northern ridge reaches. */
    public static final double JAGGED = 0.85;

    /**
     * Hill strength in the east and, at half weight, the south: ridged folds that fade in past
     * the centre and fade out toward the coast.
     */
    public static double hills(int x, int z) {
        Layout l = layout;
        // Same u, v as region(), so the hill weight follows the quarter borders region() draws.
        double u = x / (double) RADIUS + 0.16 * jitter(l.a(), x, z);
        double v = z / (double) RADIUS + 0.16 * jitter(l.b(), x, z);
        double r = Math.sqrt(u * u + v * v);
        double a = Math.atan2(v, u);
        // Fades in over 0.12 of the radius past the centre disc, about 2 400 blocks.
        double out = smooth((r - CENTER_SHARE) / 0.12);
        // Full while reach is at most 17 000 and zero from 19 000 on. At 18 000 it is 0.5.
        double coast = smooth((RADIUS - EDGE - reach(x, z)) / (2.0 * EDGE));
        double east = inQuarter(l, Region.EAST, a);
        // the south gets the same hills at half strength
        double south = inQuarter(l, Region.SOUTH, a) * 0.5;
        double w = (east + south) * out * coast;
        // Skips the fold noise where no hills can appear.
        if (w <= 0.0) return 0.0;
        // the folds are read along a 30 degree turn
        double along = x * COS + z * SIN;
        // distortion keeps the folds from laying down one continuous line
        double across = -x * SIN + z * COS + 900.0 * l.g().getValue(x / 3500.0, z / 3500.0);
        double crest = 1.0 - Math.abs(l.f().getValue(along / 5000.0, across / 1700.0));
        double fine = 1.0 - Math.abs(l.g().getValue(along / 2600.0, across / 650.0));
        double h = crest * crest * 0.75 + fine * fine * 0.25;
        // Ridge values up to 0.30 give no hills. The rest is stretched so that 1 still maps to 1.
        return w * Math.max(0.0, (h - 0.30) / 0.70);
    }

    /**
     * How jagged the northern ranges are here: zero outside them, strongest on the ridges.
     */
    public static double jaggedness(int x, int z) {
        double[] wr = ranges(x, z);
        if (wr[0] <= 0.0) return 0.0;
        // Squaring the ridge strength keeps slopes low and crests high. The value stays within
        // 0..JAGGED while both factors stay within 0..1.
        return JAGGED * wr[0] * wr[1] * wr[1];
    }

    /** The northern ranges: {range weight, local ridge strength}. */
    private static double[] ranges(int x, int z) {
        Layout l = layout;
        // Computed exactly as in region() and hills(), so the ranges stop where region() ends the
        // north.
        double u = x / (double) RADIUS + 0.16 * jitter(l.a(), x, z);
        double v = z / (double) RADIUS + 0.16 * jitter(l.b(), x, z);
        double r = Math.sqrt(u * u + v * v);
        double a = Math.atan2(v, u);
        double sector = inQuarter(l, Region.NORTH, a);
        double out = smooth((r - CENTER_SHARE) / 0.12);
        double coast = smooth((RADIUS - EDGE - reach(x, z)) / (2.0 * EDGE));
        double w = sector * out * coast;
        if (w <= 0.0) return new double[]{0, 0};
        double broad = 1.0 - Math.abs(l.d().getValue(x / 3500.0, z / 3500.0));
        double fine = 1.0 - Math.abs(l.e().getValue(x / 1400.0, z / 1400.0));
        double ridges = broad * broad * 0.7 + fine * fine * 0.3;
        // Ridge values up to 0.32 give zero strength, and 1 maps to 1.
        return new double[]{w, Math.max(0.0, (ridges - 0.32) / 0.68)};
    }

    /** Weight of a region's quarter at this angle, fading to zero at the quarter's sides. */
    private static double inQuarter(Layout l, Region region, double angle) {
        double[] q = l.quarter(angle);
        if (l.quarters()[(int) q[0]] != region) return 0;
        // Fades over 0.22 radians from each side. The middle of a quarter, at π/4, has full
        // weight.
        return smooth(Math.min(q[1], Math.PI / 2 - q[1]) / 0.22);
    }

    /** Total uplift: the northern ranges plus a share of the hills. */
    public static double uplift(int x, int z) {
        // the ranges lift at least to their plateau, and the hills add on top
        double[] wr = ranges(x, z);
        // At full weight, ridge strength 0 gives 0.36 and ridge strength 1 gives 1.2. The hills
        // add at most HILLS on top.
        double north = wr[0] <= 0.0 ? 0.0 : UPLIFT * wr[0] * (PLATEAU + 0.7 * wr[1]);
        return north + HILLS * hills(x, z);
    }

    /** Land inside the bubble, a shore sea and a deep trench past its edge, then the given value again. */
    public static double continents(int x, int z, double value) {
        double d = reach(x, z);
        // Inside the bubble the wrapped value is only raised to LAND, never lowered.
        double land = Math.max(value, MurimMap.LAND);
        // Bands by reach: land to 19 000, down to SHORE_SEA by 20 000, down to DEEP_SEA by 21 000,
        // a flat trench to 23 000, then back to the wrapped value by 24 000.
        if (d <= RADIUS - EDGE) return land;
        // This band lies inside inBubble(), so the shore sea is already reached at the bubble's
        // edge.
        if (d < RADIUS) {
            // At reach 19 500, t is 0.5, half way between the land value and SHORE_SEA.
            double t = smooth((d - (RADIUS - EDGE)) / EDGE);
            return Mth.lerp(t, land, SHORE_SEA);
        }
        if (d < RADIUS + EDGE) {
            double t = smooth((d - RADIUS) / EDGE);
            return Mth.lerp(t, SHORE_SEA, DEEP_SEA);
        }
        if (d < RADIUS + 3 * EDGE) return DEEP_SEA; // the deep trench
        if (d < RADIUS + 4 * EDGE) {
            return Mth.lerp(smooth((d - (RADIUS + 3 * EDGE)) / EDGE), DEEP_SEA, value);
        }
        return value;
    }

    private static double smooth(double t) {
        // Clamped first, so arguments past either end give exactly 0 or 1.
        t = Mth.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    private MurimMap() {}
}
