package com.peldevex.world.structure.site;

import com.peldevex.mob.MurimEntities;
import com.peldevex.world.raven.RavenBlocks;
import com.peldevex.world.structure.kit.BuildKit;
import com.peldevex.world.structure.kit.RoofTiles;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * The Crow Master's tower: four storeys on a stone plinth, kept on natural ground, with the
 * Crow Master spawned on the first floor.
 */
final class RavenTower extends Site {

    /**
     * Storeys span -HALF to HALF; the roof, the carried areas and the room boxes all derive from
     * this one value.
     */
    static final int HALF  = 4;     // the storeys are 9x9
    /**
     * Each floor sits STOREY above the last: walls fill the four layers between, and the eave
     * lands on the next floor's level.
     */
    static final int STOREY = 5;    // floor to floor
    static final int STOREYS = 4;
    /**
     * The lower layer is 15x15 and the upper one 13x13, one cell in from it.
     */
    static final int PLINTH = 7;    // half-width of the stone podium it stands on

    // dark stone below, red mangrove posts, dark-oak frame and white panels
    private static final BlockState STONE       = s(Blocks.DEEPSLATE_BRICKS);
    private static final BlockState STONE_DARK  = s(Blocks.POLISHED_BLACKSTONE_BRICKS);
    private static final BlockState STONE_TOP   = s(Blocks.POLISHED_DEEPSLATE);
    private static final BlockState RED = log(Blocks.STRIPPED_MANGROVE_LOG, Direction.Axis.Y);
    private static final BlockState BEAM    = s(Blocks.MANGROVE_PLANKS);
    private static final BlockState FLOOR   = s(Blocks.DARK_OAK_PLANKS);
    private static final BlockState FRAME   = s(Blocks.DARK_OAK_PLANKS);
    private static final BlockState PAPER   = s(Blocks.WHITE_TERRACOTTA);
    private static final BlockState GOLD    = s(Blocks.GOLD_BLOCK);

    @Override public int reach() { return 12; }          // keep clear all the way out to the approach path (z+12)

    /**
     * Same rectangle that build clears. z runs to 12 so the cobble path (PLINTH+1 to PLINTH+5) is
     * inside; height 32 covers the clearing up to g+30.
     */
    @Override public List<Part> parts() { return List.of(new Part(-10, -10, 10, 12, 0, 32)); }

    @Override public int probe() { return 8; }           // sample narrower than the reach

    /**
     * Samples at 0 and ±8, refuses any wet sample or a spread over 6 blocks, and builds on the
     * median height.
     */
    @Override public int[] levels(Probe p) { return flat(p, probe(), 6, false); }

    @Override public void build(Canvas c, int part, int[] levels) {
        int g = levels[0];
        // Clears up to g+30, above the finial at g+28 (roof at g+22 plus 6).
        prepareNatural(c, -10, -10, 10, 12, g, g + STOREYS * STOREY + 10, s(Blocks.COARSE_DIRT), s(Blocks.STONE));
        plinth(c, g);

        int base = g + 2;                                 // first floor rests on the two-layer plinth
        // Floors at g+2, g+7, g+12 and g+17. Each storey's eave lands on the next floor level,
        // which the following storey lays over.
        for (int k = 0; k < STOREYS; k++) storey(c, base + k * STOREY, k);

        int top = base + STOREYS * STOREY;                // the roof sits above the last storey
        c.kit().roof(-HALF, -HALF, HALF, HALF, top, RoofTiles.GREY, true);
        c.set(0, top + 6, 0, GOLD);                       // gold finial above the silhouette

        // ladders in the north-west corner link each storey to the one above
        for (int k = 0; k < STOREYS; k++) {
            // Each run starts just above a floor and ends in the next floor (y1), replacing that
            // floor cell to open a hatch. This must follow all storeys, or a later floor would
            // cover it.
            int y0 = base + k * STOREY + 1, y1 = base + (k+1) * STOREY;
            // The top storey has nothing above it to climb to.
            if (k < STOREYS - 1) {
                // At (-3,-3) facing south, the ladder hangs on the inside of the north wall.
                ladder(c, -HALF + 1, y0, y1, -HALF + 1, Direction.SOUTH);
                c.set(-HALF + 1, y1, -HALF + 1, s(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.SOUTH));
            }
        }

        // Comes after the ladders, and keeps (-3,-3) free on every floor.
        rooms(c, base);

        // Same bounds and heights as the two plinth layers and the first floor were built with.
        c.carried(-PLINTH, -PLINTH, PLINTH, PLINTH, g);
        c.carried(-PLINTH + 1, -PLINTH + 1, PLINTH - 1, PLINTH - 1, g + 1);
        c.carried(-HALF, -HALF, HALF, HALF, base);

        // each storey's interior is a room
        for (int k = 0; k < STOREYS; k++) c.room(-HALF + 1, base + k * STOREY + 1, -HALF + 1, HALF - 1, base + (k+1) * STOREY - 1, HALF - 1);

        // One above the first floor block. The home uses the same local (1, 1) and height as the
        // spawn.
        c.spawn(1, base + 1, 1, Direction.SOUTH, MurimEntities.CROW_MASTER.get(),
                m -> m.setHome(new BlockPos(c.wx(1, 1), base + 1, c.wz(1, 1))));
    }

    // ---- pieces -------------------------------------------------------------

    /** The two-layer stone podium, with steps and a path leading up to the door. */
    private static void plinth(Canvas c, int g) {
        for (int x = -PLINTH; x <= PLINTH; x++)
            for (int z = -PLINTH; z <= PLINTH; z++) {
                // The upper layer repeats the dark-rim pattern one cell further in, at g+1.
                c.set(x, g, z, (Math.abs(x) == PLINTH || Math.abs(z) == PLINTH) ? STONE_DARK : STONE);
                if (Math.abs(x) <= PLINTH - 1 && Math.abs(z) <= PLINTH - 1)
                    c.set(x, g + 1, z, (Math.abs(x) == PLINTH - 1 || Math.abs(z) == PLINTH - 1) ? STONE_DARK : STONE_TOP);
            }

        // steps up the south face towards the door
        for (int x = -1; x <= 1; x++) {
            // Facing north so they climb toward the door: one row rises from the lower rim at z=7,
            // the next from the upper layer at z=5 onto the first floor at g+2.
            c.set(x, g + 1, PLINTH, BuildKit.stair(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Direction.NORTH, Half.BOTTOM));
            c.set(x, g + 2, PLINTH - 2, BuildKit.stair(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Direction.NORTH, Half.BOTTOM));
        }

        // mixed cobble path leading up to the steps
        for (int x = -1; x <= 1; x++) for (int z = PLINTH + 1; z <= PLINTH + 5; z++)
            c.set(x, g, z, c.pick(x, g, z, s(Blocks.COBBLED_DEEPSLATE), STONE, s(Blocks.GRAVEL)));
        // Posts stand on the upper layer, so the lanterns sit at g+4.
        lanternPost(c, -3, g + 2, PLINTH - 1, 2, s(Blocks.DARK_OAK_FENCE));
        lanternPost(c, 3, g + 2, PLINTH - 1, 2, s(Blocks.DARK_OAK_FENCE));
    }

    /** One floor of the tower: floor at {@code f}, walls up to {@code f+4}, eave at {@code f+5}. */
    private static void storey(Canvas c, int f, int k) {
        // The top storey becomes an open belfry and gets no beam ring in its eave.
        boolean top = k == STOREYS - 1;
        for (int x = -HALF; x <= HALF; x++)
            for (int z = -HALF; z <= HALF; z++) {
                c.set(x, f, z, (Math.abs(x) == HALF || Math.abs(z) == HALF) ? BEAM : FLOOR);   // mangrove beam rim
                // Clears whatever the terrain pass left inside before the walls go in.
                for (int y = f + 1; y < f + STOREY; y++) c.set(x, y, z, AIR);
            }

        // walls: red posts at the corners and midpoints, white panels between dark-oak bands
        for (int x = -HALF; x <= HALF; x++)
            for (int z = -HALF; z <= HALF; z++) {
                boolean edge = Math.abs(x) == HALF || Math.abs(z) == HALF;
                if (!edge) continue;
                boolean post = (Math.abs(x) == HALF && (Math.abs(z) == HALF || z == 0)) || (Math.abs(z) == HALF && x == 0);
                for (int h = 1; h < STOREY; h++) {
                    BlockState wall;
                    if (post)                       wall = RED;                       // stripped mangrove posts
                    else if (top)                   wall = h == 1 ? s(Blocks.DARK_OAK_FENCE) : h == STOREY - 1 ? FRAME : AIR;    // open belfry
                    else if (h == 1 || h == STOREY - 1) wall = FRAME;                 // foot and head bands
                    else if (h == 2 && (Math.abs(x) == HALF - 2 || Math.abs(z) == HALF - 2))
                        wall = s(Blocks.DARK_OAK_TRAPDOOR);                           // eye-level lattice louvres
                    else                            wall = PAPER;
                    c.set(x, f + h, z, wall);
                }
            }

        if (k == 0) {   // the hall door on the south face
            // The door replaces wall cells, so it must follow the wall loop. It stands at x=-1, in
            // front of the upper step row.
            door(c, -1, f + 1, HALF, Blocks.DARK_OAK_DOOR, Direction.SOUTH);
            c.set(0, f + 1, HALF, RED);
            c.set(1, f + 1, HALF, FRAME);
            for (int x = -1; x <= 1; x += 2) c.set(x == -1 ? -2 : 1, f + 2, HALF, PAPER);
        }

        // At f+5, the next floor's level. The slab ring at radius 5 lies outside the 9x9 the next
        // storey floors and clears, so it survives.
        skirt(c, f + STOREY, top);

        // a lantern hung under each ceiling
        c.set(0, f + STOREY - 1, 0, BuildKit.hangingLantern());
    }

    /**
     * The eave: a ring of deepslate-tile slabs one block past the walls, with stair corners.
     * Between storeys a beam ring is laid over the wall tops as well.
     */
    private static void skirt(Canvas c, int y, boolean eaves) {
        // r = 5, so the ring is the outer edge of an 11x11 square.
        int r = HALF + 1;                                  // the eave reaches past the walls
        // slab ring around the eave
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++) {
                if (Math.abs(x) < r && Math.abs(z) < r) continue;   // only the outer ring
                c.set(x, y, z, s(Blocks.DEEPSLATE_TILE_SLAB).setValue(SlabBlock.TYPE, SlabType.BOTTOM));
            }
        // corner quoins at the cap
        for (int sx : new int[]{-1, 1}) for (int sz : new int[]{-1, 1})
            c.set(sx * r, y + 1, sz * r, s(Blocks.DEEPSLATE_TILE_STAIRS).setValue(StairBlock.FACING, sz < 0 ? Direction.SOUTH : Direction.NORTH));
        // The top storey stops here; the roof is laid at this same height afterwards.
        if (eaves) return;
        // beam ring where two storeys meet
        for (int x = -HALF; x <= HALF; x++)
            for (int z = -HALF; z <= HALF; z++)
                if (Math.abs(x) == HALF || Math.abs(z) == HALF) c.set(x, y, z, BEAM);
    }

    /** Furnish each floor in turn. */
    private static void rooms(Canvas c, int base) {
        // One above each floor block; floor k is at base + k * STOREY.
        int f = base + 1;
        // 1st: bookshelves and lectern, a table, a perch
        c.set(HALF - 1, f, -HALF + 1, s(Blocks.BOOKSHELF));
        c.set(HALF - 1, f + 1, -HALF + 1, s(Blocks.BOOKSHELF));
        c.set(HALF - 2, f, -HALF + 1, s(Blocks.BOOKSHELF));
        c.set(HALF - 1, f, -HALF + 2, s(Blocks.LECTERN));
        table(c, -2, f, 2, Blocks.DARK_OAK_FENCE, Blocks.DARK_OAK_PRESSURE_PLATE);
        c.set(-2, f + 1, 2, s(Blocks.FLOWER_POT));
        c.set(-HALF + 1, f, 2, BuildKit.stair(Blocks.DARK_OAK_STAIRS, Direction.EAST, Half.BOTTOM));
        c.set(HALF - 1, f, HALF - 1, s(Blocks.BARREL));
        c.set(-HALF + 1, f, -1, RavenBlocks.RAVEN_PERCH.get().defaultBlockState());

        // 2nd: store room and loot cache
        f = base + STOREY + 1;
        for (int x = 1; x <= 2; x++) c.set(x, f, -HALF + 1, s(Blocks.BARREL));
        // The one container in the tower filled from a loot table.
        c.stocked(HALF - 1, f, -HALF + 1, s(Blocks.BARREL), SiteLoot.CACHE);
        c.set(HALF - 1, f, HALF - 1, s(Blocks.CHEST));
        c.set(HALF - 2, f, HALF - 1, s(Blocks.BARREL));

        // 3rd: a bed and a candle
        f = base + 2 * STOREY + 1;
        bed(c, 2, f, 2, Direction.NORTH, Blocks.BLACK_BED);  // foot here, head at z=+1
        c.set(-2, f, HALF - 1, s(Blocks.CANDLE));

        // 4th (open belfry): four raven perches, a nest and carpets
        f = base + 3 * STOREY + 1;
        // Perches keep clear of (-3,-3), where the ladder from the third floor ends in this floor.
        for (int[] p : new int[][]{{-HALF + 1, HALF - 1}, {HALF - 1, HALF - 1}, {HALF - 1, -HALF + 1}, {0, HALF - 2}})
            c.set(p[0], f, p[1], RavenBlocks.RAVEN_PERCH.get().defaultBlockState());
        // A 2x2 nest at x 1..2, z -2..-1: black wool in one corner, dark-oak slabs in the rest.
        for (int x = 1; x <= 2; x++) for (int z = -2; z <= -1; z++)
            c.set(x, f, z, x == 1 && z == -2 ? s(Blocks.BLACK_WOOL) : s(Blocks.DARK_OAK_SLAB));
        for (int[] p : new int[][]{{-1, 0}, {2, 1}, {-2, -2}}) c.set(p[0], f, p[1], s(Blocks.BLACK_CARPET));
    }
}
