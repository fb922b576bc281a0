// Stand-in for Minecraft's Vec3i: an integer 3D vector with real maths.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.stream.IntStream;

public class Vec3i implements Comparable<Vec3i> {
    /**
     * Reads and writes a plain list of three ints; the real codec uses a fixed-size int stream,
     * which NBT stores as an int array.
     */
    public static final Codec<Vec3i> CODEC = Codec.INT.listOf().comapFlatMap(
            l -> l.size() == 3 ? DataResult.success(new Vec3i(l.get(0), l.get(1), l.get(2)))
                    : DataResult.error(() -> "Expected 3 ints, got " + l),
            v -> java.util.List.of(v.getX(), v.getY(), v.getZ()));
    public static final Vec3i ZERO = new Vec3i(0, 0, 0);

    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    protected Vec3i setX(int x) {
        this.x = x;
        return this;
    }

    protected Vec3i setY(int y) {
        this.y = y;
        return this;
    }

    protected Vec3i setZ(int z) {
        this.z = z;
        return this;
    }

    public Vec3i offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz);
    }

    public Vec3i offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    public Vec3i subtract(Vec3i v) {
        return offset(-v.getX(), -v.getY(), -v.getZ());
    }

    public Vec3i multiply(int factor) {
        return factor == 1 ? this : factor == 0 ? ZERO : new Vec3i(x * factor, y * factor, z * factor);
    }

    public Vec3i above() {
        return above(1);
    }

    public Vec3i above(int n) {
        return relative(Direction.UP, n);
    }

    public Vec3i below() {
        return below(1);
    }

    public Vec3i below(int n) {
        return relative(Direction.DOWN, n);
    }

    public Vec3i north() {
        return north(1);
    }

    public Vec3i north(int n) {
        return relative(Direction.NORTH, n);
    }

    public Vec3i south() {
        return south(1);
    }

    public Vec3i south(int n) {
        return relative(Direction.SOUTH, n);
    }

    public Vec3i west() {
        return west(1);
    }

    public Vec3i west(int n) {
        return relative(Direction.WEST, n);
    }

    public Vec3i east() {
        return east(1);
    }

    public Vec3i east(int n) {
        return relative(Direction.EAST, n);
    }

    public Vec3i relative(Direction direction) {
        return relative(direction, 1);
    }

    public Vec3i relative(Direction direction, int n) {
        return n == 0 ? this : new Vec3i(x + direction.getStepX() * n, y + direction.getStepY() * n, z + direction.getStepZ() * n);
    }

    public Vec3i relative(Direction.Axis axis, int n) {
        if (n == 0) return this;
        return new Vec3i(x + (axis == Direction.Axis.X ? n : 0), y + (axis == Direction.Axis.Y ? n : 0), z + (axis == Direction.Axis.Z ? n : 0));
    }

    public Vec3i cross(Vec3i v) {
        return new Vec3i(y * v.getZ() - z * v.getY(), z * v.getX() - x * v.getZ(), x * v.getY() - y * v.getX());
    }

    public boolean closerThan(Vec3i v, double distance) {
        return distSqr(v) < distance * distance;
    }

    public double distSqr(Vec3i v) {
        double dx = x - v.getX();
        double dy = y - v.getY();
        double dz = z - v.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    public double distToCenterSqr(Position p) {
        return distToCenterSqr(p.x(), p.y(), p.z());
    }

    public double distToCenterSqr(double px, double py, double pz) {
        double dx = x + 0.5 - px;
        double dy = y + 0.5 - py;
        double dz = z + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public int distManhattan(Vec3i v) {
        return Math.abs(v.getX() - x) + Math.abs(v.getY() - y) + Math.abs(v.getZ() - z);
    }

    public int get(Direction.Axis axis) {
        return axis.choose(x, y, z);
    }

    public static IntStream stream(Vec3i v) {
        return IntStream.of(v.getX(), v.getY(), v.getZ());
    }

    @Override
    public int compareTo(Vec3i o) {
        if (y != o.getY()) return Integer.compare(y, o.getY());
        if (z != o.getZ()) return Integer.compare(z, o.getZ());
        return Integer.compare(x, o.getX());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.getX() == x && v.getY() == y && v.getZ() == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        // Prints as "[x, y, z]"; the real Vec3i builds its string with Guava's toStringHelper, as
        // "Vec3i{x=.., y=.., z=..}".
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
