package com.peldevex.client;

/**
 * A point on the end of a string of fixed length, hanging from a pivot that the
 * caller moves every frame.
 *
 * The renderer asks this where the end of the sword's hanging tassel is, every
 * frame:
 *
 * <pre>{@code
 * TasselPendulum tassel = new TasselPendulum();
 * tassel.follow(pivotX, pivotY, pivotZ, lengthBlocks, dirX, dirY, dirZ, Util.getNanos());
 * double[] direction = tassel.direction(); // toward the tip, unit length
 * }</pre>
 *
 * It only does the arithmetic; it renders nothing.
 *
 * Each call advances the simulation to the given timestamp in substeps no longer
 * than MAX_STEP. If the gap since the last call is longer than STALE, time ran
 * backward, or the length is not positive, the tassel is put straight down at
 * rest and counts from there.
 */
public final class TasselPendulum {

    // Pull along the down vector, per block of length.
    static final double GRAVITY = 70.0;

    // Exponential velocity decay per second.
    static final double DAMPING = 3.0;

    // Longest substep.
    static final double MAX_STEP = 1.0 / 240.0;

    // Per block of length.
    static final double MAX_SPEED = 120.0;

    // Seconds between calls past which the tassel is reset to rest.
    static final double STALE = 0.25;

    // Where the string hangs from, and where it ends.
    private double pivotX, pivotY, pivotZ;
    private double tipX, tipY, tipZ;

    private double velX, velY, velZ;

    private long lastNanos;
    private boolean started;

    /**
     * Advance to the given render timestamp, with the pivot moving linearly from
     * its last position to the given one. The down vector is the direction the
     * tassel is pulled and the direction it rests in after a reset.
     */
    public void follow(double pivotX, double pivotY, double pivotZ, double length,
                       double downX, double downY, double downZ, long nanos) {
        double seconds = (nanos - lastNanos) / 1e9;
        // The first call always lands here, since started is false. A reset sets the pivot and tip
        // but not the velocity history, so the next call integrates from rest.
        if (!started || seconds > STALE || seconds < 0.0 || length <= 0.0) {
            rest(pivotX, pivotY, pivotZ, length, downX, downY, downZ);
            lastNanos = nanos;
            started = true;
            return;
        }
        // A repeat timestamp changes nothing, not even the stored pivot. It also keeps steps from
        // being 0, which would divide by zero below.
        if (seconds == 0.0) {
            return;
        }
        lastNanos = nanos;

        // Equal substeps, each no longer than MAX_STEP.
        int steps = (int) Math.ceil(seconds / MAX_STEP);
        double dt = seconds / steps;

        double p0x = this.pivotX, p0y = this.pivotY, p0z = this.pivotZ;
        // Gravity scales with length, so the small-swing period does not depend on length:
        // 2π·√(1/70) ≈ 0.75 s.
        double gravity = GRAVITY * length;
        // This is the factor per substep. Over one second the product is e^-3 ≈ 0.05, whatever the
        // step count.
        double decay = Math.exp(-DAMPING * dt);
        double speedCap = MAX_SPEED * length;

        for (int i = 1; i <= steps; i++) {
            // t reaches exactly 1 on the last substep, so the tip ends relative to the new pivot.
            double t = (double) i / steps;
            double px = p0x + (pivotX - p0x) * t;
            double py = p0y + (pivotY - p0y) * t;
            double pz = p0z + (pivotZ - p0z) * t;

            velX = (velX + downX * gravity * dt) * decay;
            velY = (velY + downY * gravity * dt) * decay;
            velZ = (velZ + downZ * gravity * dt) * decay;

            double nx = tipX + velX * dt;
            double ny = tipY + velY * dt;
            double nz = tipZ + velZ * dt;

            // Pull the tip back onto the sphere of the string's length around the
            // pivot, then take the velocity from how far the tip actually moved.
            double dx = nx - px, dy = ny - py, dz = nz - pz;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (d < 1.0e-9) {
                dx = downX;
                dy = downY;
                dz = downZ;
                d = 1.0;
            }
            nx = px + dx / d * length;
            ny = py + dy / d * length;
            nz = pz + dz / d * length;

            // Velocity comes from the constrained move, so any motion along the string is dropped.
            velX = (nx - tipX) / dt;
            velY = (ny - tipY) / dt;
            velZ = (nz - tipZ) / dt;

            double speed = Math.sqrt(velX * velX + velY * velY + velZ * velZ);
            if (speed > speedCap) {
                velX *= speedCap / speed;
                velY *= speedCap / speed;
                velZ *= speedCap / speed;
            }

            tipX = nx;
            tipY = ny;
            tipZ = nz;
        }
        // This is stored only after the loop, which reads the old pivot through p0x..p0z.
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
    }

    private void rest(double pivotX, double pivotY, double pivotZ, double length,
                      double downX, double downY, double downZ) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        tipX = pivotX + downX * length;
        tipY = pivotY + downY * length;
        tipZ = pivotZ + downZ * length;
        velX = velY = velZ = 0.0;
    }

    /** Pivot to tip as a unit vector. Straight down before there is one. */
    public double[] direction() {
        double dx = tipX - pivotX, dy = tipY - pivotY, dz = tipZ - pivotZ;
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        return d < 1.0e-9 ? new double[] {0.0, -1.0, 0.0} : new double[] {dx / d, dy / d, dz / d};
    }
}
