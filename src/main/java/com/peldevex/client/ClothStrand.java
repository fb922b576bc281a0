package com.peldevex.client;

/**
 * One hanging cloth strand: a chain of points that follows its root under
 * gravity, with damping, a pull toward the strip's rest direction, fixed link
 * lengths and a plane it cannot pass behind.
 */
public final class ClothStrand {

    /**
     * Units are blocks and seconds.
     */
    static final double GRAVITY = 14.0;
    static final double DAMPING = 3.0;
    static final double STIFFNESS = 60.0;
    /**
     * A frame of 0.05 s gives ceil(0.05 × 240) = 12 substeps of 1/240 s.
     */
    static final double MAX_STEP = 1.0 / 240.0;
    static final int ITERATIONS = 4;
    /**
     * A pause longer than this restarts the chain, which also caps one call at 0.25 × 240 = 60
     * substeps.
     */
    static final double STALE = 0.25;

    private final int links;

    /** (x,y,z) per point, root first. */
    private final double[] at;
    /**
     * Positions from the previous substep. The difference from at is the carried velocity.
     */
    private final double[] before;
    private long lastNanos;
    private boolean started;

    public ClothStrand(int links) {
        // Ensures there is at least one link, so a count below 1 still gives a root and one point.
        this.links = Math.max(1, links);
        this.at = new double[(this.links + 1) * 3];
        this.before = new double[(this.links + 1) * 3];
    }

    public int links() {
        return this.links;
    }

    /**
     * Moves the root to (x,y,z) in world space and advances the chain, with
     * (sx,sy,sz) the rest direction of the strip and {@code segment} the length
     * of one link. Points are kept on the positive side of the plane through
     * the given point with the given normal.
     *
     * <p>On the first call, after a pause longer than {@link #STALE}, when the
     * clock goes back or when the segment is not positive, the chain is laid out
     * straight along the rest direction instead.
     */
    public void follow(double x, double y, double z, double sx, double sy, double sz,
                       double segment, double planePointX, double planePointY, double planePointZ,
                       double planeNormalX, double planeNormalY, double planeNormalZ, long nanos) {
        double dt = (nanos - this.lastNanos) / 1.0e9;
        if (!this.started || dt > STALE || dt < 0 || segment <= 0) {
            layOut(x, y, z, sx, sy, sz, segment);
            this.lastNanos = nanos;
            this.started = true;
            return;
        }
        // A second call with the same time changes nothing, not even the root.
        if (dt == 0) return;
        this.lastNanos = nanos;

        int sub = (int) Math.ceil(dt / MAX_STEP);
        double step = dt / sub;
        // The root moves in a straight line from its last position to the new one across the
        // substeps, so a fast move does not yank the chain in a single step.
        double rootX = this.at[0];
        double rootY = this.at[1];
        double rootZ = this.at[2];
        // The drop per substep from gravity: 14 / 240² ≈ 0.00024 blocks.
        double g = GRAVITY * step * step;
        // The fraction of velocity kept per substep. It does not depend on the step size: after
        // one second e^-3 ≈ 5% remains.
        double keep = Math.exp(-DAMPING * step);
        // how fast the strand closes on the line the strip lies along
        double settle = STIFFNESS * step * step;

        for (int s = 1; s <= sub; s++) {
            double k = (double) s / sub;
            double rx = rootX + (x - rootX) * k;
            double ry = rootY + (y - rootY) * k;
            double rz = rootZ + (z - rootZ) * k;
            this.at[0] = rx;
            this.at[1] = ry;
            this.at[2] = rz;

            // damped fall, gravity keeps pulling
            for (int i = 1; i <= this.links; i++) {
                int b = i * 3;
                for (int a = 0; a < 3; a++) {
                    double v = this.at[b + a];
                    // The root at index 0 is skipped; it only follows the interpolated position.
                    this.at[b + a] = v + (v - this.before[b + a]) * keep;
                    this.before[b + a] = v;
                }
                this.at[b + 1] -= g;
            }

            // bend the chain toward the line it hangs along, each link following
            // the direction of the one above it
            double ux = sx, uy = sy, uz = sz;
            for (int i = 1; i <= this.links; i++) {
                int b = i * 3;
                int p = b - 3;
                this.at[b] += (this.at[p] + ux * segment - this.at[b]) * settle;
                this.at[b + 1] += (this.at[p + 1] + uy * segment - this.at[b + 1]) * settle;
                this.at[b + 2] += (this.at[p + 2] + uz * segment - this.at[b + 2]) * settle;
                // carry this link's direction on to the next one
                double dx = this.at[b] - this.at[p];
                double dy = this.at[b + 1] - this.at[p + 1];
                double dz = this.at[b + 2] - this.at[p + 2];
                double dn = Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (dn > 1.0e-9) {
                    ux = dx / dn;
                    uy = dy / dn;
                    uz = dz / dn;
                }
            }

            // pull neighbours back to the segment length; the first link moves only
            // its lower end since the root is pinned, the others move both ends.
            // then push points back out of the body plane
            for (int i = 0; i < ITERATIONS; i++) {
                for (int l = 1; l <= this.links; l++) {
                    int b = l * 3;
                    int p = b - 3;
                    double dx = this.at[b] - this.at[p];
                    double dy = this.at[b + 1] - this.at[p + 1];
                    double dz = this.at[b + 2] - this.at[p + 2];
                    double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // If two points coincide, the rest direction stands in for their separation,
                    // which avoids a division by zero.
                    if (d < 1.0e-9) {
                        dx = sx * 1.0e-9;
                        dy = sy * 1.0e-9;
                        dz = sz * 1.0e-9;
                        d = 1.0e-9;
                    }
                    // The fraction of the current separation that is off from the segment length.
                    double diff = (d - segment) / d;
                    if (l == 1) {
                        this.at[b] -= dx * diff;
                        this.at[b + 1] -= dy * diff;
                        this.at[b + 2] -= dz * diff;
                    } else {
                        this.at[p] += dx * diff / 2;
                        this.at[p + 1] += dy * diff / 2;
                        this.at[p + 2] += dz * diff / 2;
                        this.at[b] -= dx * diff / 2;
                        this.at[b + 1] -= dy * diff / 2;
                        this.at[b + 2] -= dz * diff / 2;
                    }
                }
                // keep every point on the outer side of the body plane
                for (int l = 1; l <= this.links; l++) {
                    int b = l * 3;
                    // The signed distance to the plane. This takes the normal as unit length,
                    // which ClothLayer ensures by normalizing it.
                    double depth = (this.at[b] - planePointX) * planeNormalX
                            + (this.at[b + 1] - planePointY) * planeNormalY
                            + (this.at[b + 2] - planePointZ) * planeNormalZ;
                    // Points behind the plane are projected onto it. The root is never pushed.
                    if (depth < 0) {
                        this.at[b] -= planeNormalX * depth;
                        this.at[b + 1] -= planeNormalY * depth;
                        this.at[b + 2] -= planeNormalZ * depth;
                    }
                }
            }
        }
    }

    private void layOut(double x, double y, double z, double sx, double sy, double sz, double segment) {
        for (int i = 0; i <= this.links; i++) {
            int b = i * 3;
            // Setting before equal to at starts every point with zero velocity.
            this.at[b] = this.before[b] = x + sx * segment * i;
            this.at[b + 1] = this.before[b + 1] = y + sy * segment * i;
            this.at[b + 2] = this.before[b + 2] = z + sz * segment * i;
        }
    }

    /**
     * Returns a copy. The index runs from 0 (root) to links.
     */
    public double[] joint(int i) {
        return new double[]{this.at[i * 3], this.at[i * 3 + 1], this.at[i * 3 + 2]};
    }
}
