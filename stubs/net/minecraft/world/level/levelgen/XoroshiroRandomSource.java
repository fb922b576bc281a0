// Stand-in for Minecraft's XoroshiroRandomSource: a xoroshiro128++ generator seeded through splitmix64.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class XoroshiroRandomSource implements RandomSource {
    private long lo;
    private long hi;
    private double nextNextGaussian;
    private boolean haveNextNextGaussian;

    public XoroshiroRandomSource(long seed) {
        setSeed(seed);
    }

    public XoroshiroRandomSource(long lo, long hi) {
        this.lo = lo;
        this.hi = hi;
        // Only lo is replaced here; Minecraft's generator replaces hi as well.
        if ((lo | hi) == 0) this.lo = 0x9E3779B97F4A7C15L;
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    @Override
    public RandomSource fork() {
        return new XoroshiroRandomSource(nextLong(), nextLong());
    }

    @Override
    public void setSeed(long seed) {
        long s = seed ^ 0x6A09E667F3BCC909L;
        // Here lo mixes s plus the constant and hi mixes s plus it twice. Minecraft mixes s itself
        // for lo and s plus the constant once for hi, so a seed gives a different sequence than in
        // the game.
        this.lo = mix(s += 0x9E3779B97F4A7C15L);
        this.hi = mix(s + 0x9E3779B97F4A7C15L);
        if ((lo | hi) == 0) this.lo = 0x9E3779B97F4A7C15L;
        this.haveNextNextGaussian = false;
    }

    @Override
    public long nextLong() {
        long s0 = lo, s1 = hi;
        long result = Long.rotateLeft(s0 + s1, 17) + s0;
        s1 ^= s0;
        lo = Long.rotateLeft(s0, 49) ^ s1 ^ (s1 << 21);
        hi = Long.rotateLeft(s1, 28);
        return result;
    }

    private long bits(int n) {
        return nextLong() >>> (64 - n);
    }

    @Override
    public int nextInt() {
        return (int) nextLong();
    }

    @Override
    public int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        long r = Integer.toUnsignedLong(nextInt());
        long m = r * bound;
        long low = m & 0xFFFFFFFFL;
        if (low < bound) {
            long threshold = Integer.remainderUnsigned(~bound + 1, bound);
            while (low < threshold) {
                r = Integer.toUnsignedLong(nextInt());
                m = r * bound;
                low = m & 0xFFFFFFFFL;
            }
        }
        return (int) (m >> 32);
    }

    @Override
    public boolean nextBoolean() {
        return (nextLong() & 1L) != 0;
    }

    @Override
    public float nextFloat() {
        return bits(24) * 0x1.0p-24f;
    }

    @Override
    public double nextDouble() {
        return bits(53) * 0x1.0p-53;
    }

    @Override
    public double nextGaussian() {
        if (haveNextNextGaussian) {
            haveNextNextGaussian = false;
            return nextNextGaussian;
        }
        double v1, v2, s;
        do {
            v1 = 2 * nextDouble() - 1;
            v2 = 2 * nextDouble() - 1;
            s = v1 * v1 + v2 * v2;
        } while (s >= 1 || s == 0);
        double multiplier = StrictMath.sqrt(-2 * StrictMath.log(s) / s);
        nextNextGaussian = v2 * multiplier;
        haveNextNextGaussian = true;
        return v1 * multiplier;
    }
}
