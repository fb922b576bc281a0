package com.peldevex.world.map;

/**
 * A coarse picture of the map, drawn from {@link MurimMap} and never read by world generation.
 *
 * <p>One classification grid, built once per layout seed from {@link MurimMap#region} and
 * shared by every caller, so every picture agrees on where a region ends.
 */
public final class MurimMapView {
    public static final int SIZE = 160;
    /**
     * The grid reaches 5 000 blocks past the bubble. With SIZE 160, each cell is 312.5 blocks
     * wide.
     */
    public static final int REACH = MurimMap.RADIUS + 5_000;
    /** Blocks per cell: the grid spans -REACH..REACH on both axes. */
    public static final double CELL = 2.0 * REACH / SIZE;

    /** The sea ring past the shore, out to 24 000 blocks. */
    public static final byte OCEAN = 5;
    /**
     * Region ordinals run 0 to 4, so OCEAN is the first value after them and OUTSIDE the next. A
     * sixth region would share OCEAN's value.
     */
    public static final byte OUTSIDE = OCEAN + 1;

    /** How far out, as a share of the bubble radius, a region's label sits. */
    public static final double LABEL_SHARE = 0.60;

    /**
     * Long.MIN_VALUE together with the null check on cells forces the first build, whatever the
     * seed.
     */
    private static long madeFor = Long.MIN_VALUE;
    private static byte[] cells;
    /** Each region's label point: x, z per region, by ordinal. */
    private static int[] hearts;

    private MurimMapView() {}

    /**
     * Cell (row * SIZE + col) holds the region ordinal, OCEAN or OUTSIDE; columns run along x,
     * rows along z.
     */
    public static synchronized byte[] cells() {
        make();
        // The cached array itself is returned, so writing to it changes every later picture.
        return cells;
    }

    /** [x0, z0, x1, z1, ...] at LABEL_SHARE — where the map should print a region's name. */
    public static synchronized int[] hearts() {
        make();
        return hearts;
    }

    private static void make() {
        MurimMap.Layout layout = MurimMap.layout();
        if (cells != null && madeFor == layout.seed()) return;
        byte[] grid = new byte[SIZE * SIZE];
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                // Cells are sampled at their centres, so column 0 reads x -24 844.
                int x = (int) Math.round(-REACH + (col + 0.5) * CELL);
                int z = (int) Math.round(-REACH + (row + 0.5) * CELL);
                // RADIUS + 4_000 is where continents() returns to the wrapped value.
                double reach = MurimMap.reach(x, z);
                // inside the bubble the region, then the sea ring, then outside
                grid[row * SIZE + col] = reach < MurimMap.RADIUS
                        ? (byte) MurimMap.region(x, z).ordinal()
                        : reach < MurimMap.RADIUS + 4_000 ? OCEAN : OUTSIDE;
            }
        }
        int[] at = new int[MurimMap.Region.values().length * 2];
        for (MurimMap.Region region : MurimMap.Region.values()) {
            int[] h = MurimMap.heart(region, LABEL_SHARE);
            at[region.ordinal() * 2] = h[0];
            at[region.ordinal() * 2 + 1] = h[1];
        }
        // The grid and labels are stored only after both are complete.
        cells = grid;
        hearts = at;
        madeFor = layout.seed();
    }
}
