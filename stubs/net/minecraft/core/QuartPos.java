// Stand-in for Minecraft's QuartPos: conversions between block and quarter (biome) coordinates.
package net.minecraft.core;

public final class QuartPos {
    public static final int BITS = 2;
    public static final int SIZE = 4;
    public static final int MASK = 3;

    private QuartPos() {
    }

    public static int fromBlock(int block) {
        return block >> BITS;
    }

    public static int toBlock(int quart) {
        return quart << BITS;
    }
}
