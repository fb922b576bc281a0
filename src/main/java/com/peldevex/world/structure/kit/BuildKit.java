package com.peldevex.world.structure.kit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.StairsShape;

/**
 * A small build toolkit the generator functions use to stamp houses:
 *
 *   1. Resolves stair/slab {@link BlockState}s by setting the
 *      {@code FACING} / {@code HALF} / {@code SHAPE} / {@code TYPE} properties on
 *      a vanilla default state.
 *   2. Offsets relative coordinates by the footprint origin, so a generator can
 *      reason in footprint space and the kit translates into world coordinates.
 *
 * A {@link Sink} decouples placement from {@code ServerLevel.setBlock} so the
 * kit can be backed by either a live level or any other sink of the same shape.
 */
public final class BuildKit {
    /** {@code UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE}. */
    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /** Abstract placer: place {@code state} at world ({@code x}, {@code y}, {@code z}). */
    public interface Sink {
        /**
         * Receives world-absolute coordinates. The kit has already added any origin offset before
         * calling this.
         */
        void set(int x, int y, int z, BlockState state);
    }

    private final ServerLevel level; // null when backed by a sink
    private final Sink sink;
    /** World coordinate of the footprint's 0,0 corner; added to every relative op. */
    private final int originX;
    private final int originZ;

    /** Builds against a live level with the given footprint origin. */
    public BuildKit(ServerLevel level, int originX, int originZ) {
        this.level = level;
        // These flags leave out neighbour and shape updates, so placed stairs keep the FACING and
        // SHAPE given here and are not reshaped by the blocks around them.
        this.sink = (x, y, z, state) -> level.setBlock(new BlockPos(x, y, z), state, FLAGS);
        this.originX = originX;
        this.originZ = originZ;
    }

    /** Builds against an arbitrary {@link Sink}; all coords are world-absolute (origin 0,0). */
    public BuildKit(Sink sink) {
        // With the origin at 0,0, setRel and set reach the same block.
        this.level = null;
        this.sink = sink;
        this.originX = 0;
        this.originZ = 0;
    }

    /**
     * Null for a kit built from a Sink.
     */
    public ServerLevel level() {
        return level;
    }

    // ---- placement -------------------------------------------------------

    public void set(int x, int y, int z, BlockState state) {
        // Coordinates are passed through unchanged, with no origin offset.
        sink.set(x, y, z, state);
    }

    /** Place using footprint-relative coordinates (origin-offset). */
    public void setRel(int dx, int y, int dz, BlockState state) {
        set(originX + dx, y, originZ + dz, state);
    }

    /** Fill the inclusive box between two relative corners with {@code state}. */
    public void fillRel(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        // The corners may be given in either order. Equal corners place a single block.
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) {
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++) {
                for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) {
                    setRel(x, y, z, state);
                }
            }
        }
    }

    // ---- stair / slab state resolution (no numeric state ids) ------------

    /**
     * A stair of {@code block} facing {@code facing} with the given {@code half}.
     * The {@code SHAPE} is left at the default state's value; callers that need
     * a corner shape set it on the returned state.
     */
    public static BlockState stair(Block block, Direction facing, Half half) {
        // setValue throws IllegalArgumentException if the block has no stair properties.
        return block.defaultBlockState()
                .setValue(StairBlock.FACING, facing)
                .setValue(StairBlock.HALF, half);
    }

    public static BlockState slab(Block block, SlabType type) {
        // setValue throws IllegalArgumentException if the block has no slab TYPE property.
        return block.defaultBlockState().setValue(SlabBlock.TYPE, type);
    }

    /** A *hanging* vanilla lantern (the chain/ceiling variant). */
    public static BlockState hangingLantern() {
        return Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
    }

    // ---- pitched roof ----------------------------------------------------

    /**
     * Stamps a pitched 4-sided hip-style roof over a footprint expressed in
     * footprint-relative coordinates. The roof starts at eave height
     * {@code y}, over-hangs the footprint by two blocks, and rises course by
     * course toward a ridge (a ridge line, or a single peak when {@code pyramid}).
     *
     * <p>Stair {@code FACING} points toward the centre of the roof, so each
     * course climbs toward the ridge. Ridge blocks ({@code tiles.ridge()})
     * fill the interior and close the gaps at the peaks.
     */
    public void roofRel(int x0, int z0, int x1, int z1, int y, RoofTiles tiles, boolean pyramid) {
        // Only the footprint corners are offset. The height y is absolute in both forms.
        roof(originX + x0, originZ + z0, originX + x1, originZ + z1, y, tiles, pyramid);
    }

    /**
     * Core roof stamper in <b>world-absolute</b> coordinates (matches the
     * relative form after origin offset). See {@link #roofRel}.
     */
    public void roof(int x0, int z0, int x1, int z1, int y, RoofTiles tiles, boolean pyramid) {
        Block stairs = tiles.stairs();
        Block slabs = tiles.slab();
        Block ridge = tiles.ridge();

        // Expand the footprint by two blocks for the eave over-hang.
        x0 -= 2;
        z0 -= 2;
        x1 += 2;
        z1 += 2;
        // For example, a footprint of x 0..6, z 0..4 becomes x -2..8, z -2..6, which gives an 11
        // by 9 eave course.
        int ry = y;

        // ---- eave course: slab perimeter, ridge blocks inside. ----
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                set(x, ry, z, border ? slab(slabs, SlabType.BOTTOM) : ridge.defaultBlockState());
            }
        }

        // ---- corner stairs so the eave rounds the corners ----------------
        set(x0, ry + 1, z0, stair(stairs, Direction.SOUTH, Half.BOTTOM)
                .setValue(StairBlock.SHAPE, StairsShape.OUTER_LEFT));
        set(x1, ry + 1, z0, stair(stairs, Direction.SOUTH, Half.BOTTOM)
                .setValue(StairBlock.SHAPE, StairsShape.OUTER_RIGHT));
        set(x0, ry + 1, z1, stair(stairs, Direction.NORTH, Half.BOTTOM)
                .setValue(StairBlock.SHAPE, StairsShape.OUTER_RIGHT));
        set(x1, ry + 1, z1, stair(stairs, Direction.NORTH, Half.BOTTOM)
                .setValue(StairBlock.SHAPE, StairsShape.OUTER_LEFT));

        // ---- courses: each inset one block and raised one ----------------
        int ax0 = x0 + 1, az0 = z0 + 1, ax1 = x1 - 1, az1 = z1 - 1;
        // The first course sits one block above the eave and one block in from the slab edge, so
        // the eave corner stairs stay outside every course.
        ry = y + 1;

        // A ridge roof stops once the x span drops below 1, and a pyramid once it drops below 0.
        // With the 11 by 9 box the courses span 8x6, 6x4, 4x2 and 2x0 at y+1 to y+4, which leaves
        // ry at y+5.
        while ((ax1 - ax0) >= (pyramid ? 0 : 1) && (az1 - az0) >= 0) {
            // This course ring.
            for (int x = ax0; x <= ax1; x++) {
                for (int z = az0; z <= az1; z++) {
                    boolean n = z == az0, s = z == az1, w = x == ax0, e = x == ax1;
                    // Perimeter of this course ring.
                    if (!(n || s || w || e)) {
                        // interior of this course ring: ridge continues.
                        set(x, ry, z, ridge.defaultBlockState());
                        continue;
                    }
                    // Perimeter: place a stair that climbs up toward the centre.
                    // FACING = direction the stairs' high back points.
                    Direction facing;
                    // The checks run north, south, west, east, so a corner takes the facing of its
                    // north or south edge.
                    if (n) facing = Direction.SOUTH;        // north edge faces the centre
                    else if (s) facing = Direction.NORTH;
                    else if (w) facing = Direction.EAST;
                    else facing = Direction.WEST;
                    BlockState st = stair(stairs, facing, Half.BOTTOM);
                    // Corners of the ring use outer stair shapes to wrap the corner.
                    if ((n || s) && (w || e)) {
                        // The NW and SE corners (n == w) get OUTER_LEFT. The NE and SW corners get
                        // OUTER_RIGHT.
                        st = st.setValue(StairBlock.SHAPE, (n == w) ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT);
                    }
                    // Once either span is 1 or less, the whole ring becomes ridge blocks, corners
                    // and edges included. This flattens the top course into the ridge line.
                    if ((ax1 - ax0) <= 1 || (az1 - az0) <= 1) {
                        // ridge / apex of this roof axis: use ridge blocks.
                        st = ridge.defaultBlockState();
                    }
                    set(x, ry, z, st);
                }
            }
            ax0++;
            az0++;
            ax1--;
            az1--;
            ry++;
        }

        if (!pyramid) {
            // Cap both ends of the ridge line.
            boolean alongX = (x1 - x0) >= (z1 - z0);
            // Integer division truncates toward zero. With an odd negative sum the midpoint is the
            // higher of the two centre blocks, and with an odd positive sum it is the lower.
            int mz = (z0 + z1) / 2;
            int mx = (x0 + x1) / 2;
            if (alongX) {
                // Spans come from the expanded box. For x -2..8, z -2..6 this gives inset 4 and mz
                // 2, so the caps go at x 2 and x 4 at height ry (y+5), one above the top ridge
                // line.
                int inset = (z1 - z0) / 2;
                set(x0 + inset, ry - 1 + 1, mz, ridge.defaultBlockState());
                set(x1 - inset, ry - 1 + 1, mz, ridge.defaultBlockState());
            } else {
                int inset = (x1 - x0) / 2;
                set(mx, ry - 1 + 1, z0 + inset, ridge.defaultBlockState());
                set(mx, ry - 1 + 1, z1 - inset, ridge.defaultBlockState());
            }
        } else {
            // Pyramid apex: a single peak block (ridge + a little lightning rod).
            set((x0 + x1) / 2, ry, (z0 + z1) / 2, ridge.defaultBlockState());
            set((x0 + x1) / 2, ry + 1, (z0 + z1) / 2, Blocks.LIGHTNING_ROD.defaultBlockState());
        }
    }

    /** Two-slope <b>gable</b> roof with gable (triangular) wall ends. */
    public void gableRoof(int x0, int z0, int x1, int z1, int y,
                          RoofTiles tiles, net.minecraft.world.level.block.state.BlockState ceiling,
                          net.minecraft.world.level.block.state.BlockState gable) {
        // ceiling under the whole footprint at eave height
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                set(x, y, z, ceiling);
            }
        }
        // Like roof, this works in world-absolute coordinates. The slopes start one block outside
        // the footprint on both z sides, level with the ceiling, and climb one block per row
        // inward.
        int a = z0 - 1, b = z1 + 1; // slopes toward the centre
        int k = 0;
        // For z0 0 and z1 4, the rows are z -1/5, 0/4 and 1/3, then z 2 alone as the ridge row at
        // y+3. With z1 5 the ridge row is z 2 and 3.
        while (a + k <= b - k) {
            int n = a + k, s = b - k;
            int h = y + k;
            boolean ridgeRow = (s - n) <= 1;
            // Slope rows overhang the footprint by one block along x.
            for (int x = x0 - 1; x <= x1 + 1; x++) {
                if (ridgeRow) {
                    set(x, h, n, tiles.ridge().defaultBlockState());
                    set(x, h, s, tiles.ridge().defaultBlockState());
                } else {
                    set(x, h, n, stair(tiles.stairs(), Direction.SOUTH, Half.BOTTOM));
                    set(x, h, s, stair(tiles.stairs(), Direction.NORTH, Half.BOTTOM));
                }
            }
            // The first row is level with the ceiling, so gable fill starts at k 1. It covers only
            // the z strictly between the two slopes, at the footprint's x edges.
            if (k > 0) {
                for (int z = n + 1; z < s; z++) {
                    set(x0, h, z, gable);
                    set(x1, h, z, gable);
                }
            }
            // When n equals s, the same block is set twice. Caps go one above the ridge row, on
            // the overhang columns only.
            if (ridgeRow) {
                // cap both gable ends above the ridge row
                for (int z = n; z <= s; z++) {
                    set(x0 - 1, h + 1, z, tiles.ridge().defaultBlockState());
                    set(x1 + 1, h + 1, z, tiles.ridge().defaultBlockState());
                }
                // The ridge row is always the last row placed.
                break;
            }
            k++;
        }
    }

    /** Simple <b>shed</b> (single-slope) roof that rises from {@code z1} toward {@code z0}. */
    public void shedRoof(int x0, int z0, int x1, int z1, int y,
                         RoofTiles tiles, net.minecraft.world.level.block.state.BlockState ceiling,
                         net.minecraft.world.level.block.state.BlockState gable) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                set(x, y, z, ceiling);
            }
        }
        // For z0 0 and z1 3, rows run from z 4 at y up to z 0 at y+4. Side walls fill y+1 to h-1
        // at x0 and x1, and the z0 wall fills y+1 to y+3.
        int k = 0;
        // Each row from z1 + 1 down to z0 is one block higher; stairs face NORTH.
        for (int z = z1 + 1; z >= z0; z--) {
            int h = y + k;
            for (int x = x0 - 1; x <= x1 + 1; x++) {
                set(x, h, z, stair(tiles.stairs(), Direction.NORTH, Half.BOTTOM));
            }
            // side walls: fill the wedge between the ceiling and the slope.
            if (z <= z1) {
                // The overhang row at z1 + 1 gets no wall. On the first footprint row h is y+1, so
                // this loop places nothing.
                for (int yy = y + 1; yy < h; yy++) {
                    set(x0, yy, z, gable);
                    set(x1, yy, z, gable);
                }
            }
            // close the high wall at z0 under the slope.
            if (z == z0) {
                // x0 and x1 are already filled by this row's side walls.
                for (int x = x0 + 1; x < x1; x++) {
                    for (int yy = y + 1; yy < h; yy++) {
                        set(x, yy, z, gable);
                    }
                }
            }
            k++;
        }
    }
}
