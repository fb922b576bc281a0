package com.peldevex.client;

/**
 * A chain of joints hanging from an anchor: Verlet integration with gravity and damping, a pull
 * toward a straight line, then length constraints relaxed over a few iterations.
 */
public final class RopeChain {

    /**
     * Gravity is measured in link lengths per second squared, so longer links fall proportionally
     * faster.
     */
    static final double GRAVITY = 70.0;
    /**
     * Per second: velocity kept over a substep h is exp(-2.5 h), about 0.990 at 1/240 s.
     */
    static final double DAMPING = 2.5;

    /**
     * Per second: the share of the gap to the straight line closed in 1/240 s is about 0.037.
     */
    static final double STIFFNESS = 9.0;

    /** Longest substep in seconds (1/240 s). */
    static final double MAX_STEP = 1.0 / 240.0;

    /**
     * Length-relaxation passes per substep; more passes make links stretch less.
     */
    static final int ITERATIONS = 4;

    /** A gap longer than this, in seconds, lays the chain out afresh instead of simulating it. */
    static final double STALE = 0.25;

    private final int links;
    /**
     * Joint i sits at indices 3i to 3i + 2, joint 0 being the anchor, so there are links + 1
     * joints.
     */
    private final double[] at;
    /**
     * Positions one substep earlier; the difference from at is the Verlet velocity.
     */
    private final double[] before;
    private long lastNanos;
    private boolean started;

    public RopeChain(int links) {
        this.links = links;
        this.at = new double[(links + 1) * 3];
        this.before = new double[(links + 1) * 3];
    }

    public int links() {
        return links;
    }

    /**
     * Moves the anchor to (ax, ay, az) at time `nanos` and advances the chain. (tx, ty, tz) is the
     * direction the chain rests along from the anchor, (gx, gy, gz) the direction of gravity and
     * `length` the length of each link. The first call, a gap longer than STALE, a clock running
     * backwards or a non-positive length lays the chain out straight instead.
     */
    public void follow(double ax, double ay, double az, double tx, double ty, double tz,
                       double length, double gx, double gy, double gz, long nanos) {
        double dt = (nanos - this.lastNanos) / 1e9;
        boolean lost = !this.started || dt > STALE || dt < 0 || length <= 0;
        if (lost) {
            this.layOut(ax, ay, az, tx, ty, tz, length);
            this.lastNanos = nanos;
            this.started = true;
            return;
        }
        // Same timestamp: nothing to advance, and lastNanos stays put.
        if (dt == 0) return;
        this.lastNanos = nanos;

        // For example dt = 0.01 s gives ceil(2.4) = 3 substeps of about 3.3 ms; the STALE limit
        // caps this at about 60.
        int steps = (int) Math.ceil(dt / MAX_STEP);
        double h = dt / steps;

        // The anchor moves linearly from its previous position over the substeps.
        double hx = this.at[0], hy = this.at[1], hz = this.at[2];

        double gravity = GRAVITY * length * h * h;
        // Exponentials over h keep damping and pull independent of how dt is split: keep^steps is
        // exp(-2.5 dt).
        double keep = Math.exp(-DAMPING * h);
        double pull = 1.0 - Math.exp(-STIFFNESS * h);

        for (int sub = 1; sub <= steps; sub++) {
            double t = (double) sub / steps;
            // At the last substep t = 1, so the anchor ends exactly at (ax, ay, az).
            this.at[0] = hx + (ax - hx) * t;
            this.at[1] = hy + (ay - hy) * t;
            this.at[2] = hz + (az - hz) * t;

            for (int i = 1; i <= this.links; i++) {
                int p = i * 3;
                for (int a = 0; a < 3; a++) {
                    double c = this.at[p + a];
                    // Verlet step: carry the damped last motion forward, then remember the current
                    // position.
                    this.at[p + a] = c + (c - this.before[p + a]) * keep;
                    this.before[p + a] = c;
                }
                this.at[p] += gx * gravity;
                this.at[p + 1] += gy * gravity;
                this.at[p + 2] += gz * gravity;
            }

            // Pull each link toward one link length past the previous joint, starting along the
            // rest direction and then along the direction the chain is actually taking.
            double dx = tx, dy = ty, dz = tz;
            for (int i = 1; i <= this.links; i++) {
                int p = i * 3;
                this.at[p] += (this.at[p - 3] + dx * length - this.at[p]) * pull;
                this.at[p + 1] += (this.at[p - 2] + dy * length - this.at[p + 1]) * pull;
                this.at[p + 2] += (this.at[p - 1] + dz * length - this.at[p + 2]) * pull;
                double rx = this.at[p] - this.at[p - 3];
                double ry = this.at[p + 1] - this.at[p - 2];
                double rz = this.at[p + 2] - this.at[p - 1];
                double rn = Math.sqrt(rx * rx + ry * ry + rz * rz);
                // A near-zero link keeps the previous direction instead of dividing by almost
                // nothing.
                if (rn > 1e-9) {
                    dx = rx / rn;
                    dy = ry / rn;
                    dz = rz / rn;
                }
            }

            // Restore link lengths, anchor to tail. The first link only moves its outer joint,
            // so the anchor stays where it was put.
            for (int i = 0; i < ITERATIONS; i++) {
                for (int k = 1; k <= this.links; k++) {
                    int p = k * 3;
                    double ex = this.at[p] - this.at[p - 3];
                    double ey = this.at[p + 1] - this.at[p - 2];
                    double ez = this.at[p + 2] - this.at[p - 1];
                    double d = Math.sqrt(ex * ex + ey * ey + ez * ez);
                    if (d < 1e-9) {
                        // Coincident joints have no direction; push apart along gravity.
                        ex = gx;
                        ey = gy;
                        ez = gz;
                        // Chosen so the correction below comes to a full link length along gravity.
                        d = length / (1 + length);
                    }
                    // Relative error, so the correction is independent of the link length.
                    double off = (d - length) / d;
                    if (k == 1) {
                        this.at[p] -= ex * off;
                        this.at[p + 1] -= ey * off;
                        this.at[p + 2] -= ez * off;
                    } else {
                        // Inner links split the correction evenly between both joints.
                        this.at[p - 3] += ex * off / 2;
                        this.at[p - 2] += ey * off / 2;
                        this.at[p - 1] += ez * off / 2;
                        this.at[p] -= ex * off / 2;
                        this.at[p + 1] -= ey * off / 2;
                        this.at[p + 2] -= ez * off / 2;
                    }
                }
            }
        }
    }

    private void layOut(double ax, double ay, double az, double tx, double ty, double tz, double length) {
        for (int i = 0; i <= this.links; i++) {
            int p = i * 3;
            // before equals at, so the chain starts with no velocity; spacing is length only for a
            // unit direction.
            this.at[p] = this.before[p] = ax + tx * length * i;
            this.at[p + 1] = this.before[p + 1] = ay + ty * length * i;
            this.at[p + 2] = this.before[p + 2] = az + tz * length * i;
        }
    }

    /** A joint's position, copied out. Joint 0 is the anchor. */
    public double[] joint(int index) {
        // Valid indices run from 0 to links.
        return new double[]{this.at[index * 3], this.at[index * 3 + 1], this.at[index * 3 + 2]};
    }
}
