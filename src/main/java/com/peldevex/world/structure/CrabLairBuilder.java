/*
 * Carves a cavern lair into the ground under a swamp surface point and furnishes it, as a queue of
 * steps that a caller drains with buildSome under a time budget or all at once with buildAll. The
 * queue is made lazily on the first call. It holds one carving step per x column of the dome, then
 * the shaft, pool, shipwreck, dressing, lighting and spawning steps. That order matters because
 * later steps test the inside shape and the carved air to decide where blocks go. One seeded
 * random source feeds every random choice in that fixed step order, so a given seed and world give
 * the same lair however the budget splits the work.
 */
package com.peldevex.world.structure;

import com.peldevex.mob.MurimEntities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;

/**
 * The Crab Lair, carved into the ground below the swamp surface.
 * <p>
 * A dome of cavern rock shaped by smooth 3-D noise, with a mud floor, a root shaft
 * up to the swamp surface, an arena pool at the shaft's feet, a broken shipwreck,
 * dripstone and root curtains, bone-and-terracotta props, lighting, and the
 * Crab King with its armored crabs.
 * <p>
 * Built as {@link #buildSome(long)} steps so the work can be spread out on the
 * server thread.
 */
public final class CrabLairBuilder {

    /** Dome radius in blocks. */
    public static final int RADIUS = 44;
    /**
     * Vertical centre of the dome in blocks above the floor; the ellipsoid is widest at this
     * height.
     */
    public static final int CENTRE_Y = 8;
    /**
     * Vertical semi-axis of the dome, so the nominal roof is CENTRE_Y + RISE = 42 blocks above the
     * floor, give or take the noise.
     */
    public static final int RISE = 34;
    /** How far below the surface the floor sits. */
    public static final int DEPTH = 46;
    /**
     * Radius of the shaft column, measured horizontally from (0, SHAFT_Z).
     */
    public static final int SHAFT = 8;
    /** Arena pool radius and depth. */
    public static final int POOL = 7;
    /**
     * The water fills dy -4 to 0, and the mud bed lies at dy -5.
     */
    public static final int POOL_DEPTH = 4;
    /** Shaft z offset from the centre. */
    public static final int SHAFT_Z = 4;
    /** Where the Crab King spawns. */
    public static final int KING_X = 9;
    /**
     * This spot is hypot(9, 8), about 12 blocks, from the pool centre, beyond its 7-block water
     * and 8-block lip.
     */
    public static final int KING_Z = 12;

    private final ServerLevel level;
    /**
     * Offsets given to set and get are added to x0, floor and z0, so every dx, dy, dz is relative
     * to the lair centre at floor height.
     */
    private final int x0, floor, z0, surface;
    /**
     * Seeded once here; each random draw comes from this source in step order.
     */
    private final RandomSource random;

    /**
     * Null until the first buildSome call fills it from plan; steps are removed as they run.
     */
    private ArrayDeque<Runnable> steps;
    /**
     * Filled only by spawn during the last step, so it is empty before then.
     */
    private final List<Mob> dwellers = new ArrayList<>();

    public CrabLairBuilder(ServerLevel level, int x, int surface, int z, long seed) {
        this.level = level;
        this.x0 = x;
        this.z0 = z;
        this.surface = surface;
        // The floor lies DEPTH blocks under the surface but at least 10 above the world bottom;
        // with surface 62 and bottom -64 it is 16. Near the bottom the floor is raised instead,
        // which shortens the gap to the surface.
        this.floor = Math.max(level.getMinBuildHeight() + 10, surface - DEPTH);
        this.random = RandomSource.create(seed);
    }

    public int floorY() {
        return floor;
    }

    public BlockPos centre() {
        return new BlockPos(x0, floor, z0);
    }

    public List<Mob> dwellers() {
        // Returns the field itself, so it holds mobs only after the dwell step has run.
        return dwellers;
    }

    /** Runs steps until the time budget elapses; true when more work remains. */
    public boolean buildSome(long budgetNanos) {
        // Planning on first use keeps the constructor from doing any work.
        if (steps == null) {
            steps = plan();
        }
        long deadline = System.nanoTime() + budgetNanos;
        Runnable step;
        while ((step = steps.poll()) != null) {
            // Steps run whole and the clock is checked only after each one, so every call runs at
            // least one step even with a zero budget, and a long step can overrun the deadline.
            step.run();
            if (System.nanoTime() >= deadline) {
                break;
            }
        }
        // True means queued steps remain and the caller should call again.
        return !steps.isEmpty();
    }

    /** Builds everything in one go. */
    public void buildAll() {
        // A quarter of Long.MAX_VALUE leaves headroom against overflow when buildSome adds it to
        // System.nanoTime(), while still never elapsing, so the first call drains the whole queue.
        while (buildSome(Long.MAX_VALUE / 4)) {
            // keep going
        }
    }

    private ArrayDeque<Runnable> plan() {
        ArrayDeque<Runnable> q = new ArrayDeque<>();
        // One carving step per x column from -48 to 48, 97 in all, covering the dome plus a
        // 4-block margin for its shell.
        for (int x = -RADIUS - 4; x <= RADIUS + 4; x++) {
            final int sx = x;
            q.add(() -> carveSlice(sx));
        }
        // These steps must follow carving: shaft skips cells already inside the dome, and junk,
        // dress and light only fill cells that inside accepts or that are still air.
        q.add(this::shaft);
        q.add(this::pool);
        q.add(this::junk);
        q.add(this::dress);
        q.add(this::light);
        // Spawning comes last so the mobs land in the finished cavern.
        q.add(this::dwell);
        return q;
    }

    // ---------- shape ----------

    /** Cheap sinusoid "noise" good enough for hand-shaped caverns. */
    static double n3(double x, double y, double z) {
        // Each sine or cosine is bounded by 1, so the weighted sum stays within -1.2 to 1.2
        // whatever the inputs.
        return Math.sin(x * 0.31 + z * 0.17) * 0.5 + Math.sin(y * 0.43 - x * 0.12) * 0.3
                + Math.cos(z * 0.27 + y * 0.21) * 0.4;
    }

    /** Inside the lair dome? (dx,dz horizontal; dy rising from {@link #floor}). */
    public static boolean inside(int dx, int dy, int dz) {
        // The floor row and everything below it are never cavern, so dy 0 stays ground under the
        // whole dome.
        if (dy < 1) {
            return false;
        }
        // Normalised ellipsoid measure: 0 at (0, CENTRE_Y, 0) and 1 on a smooth shell with
        // semi-axes 44, 34, 44. At the floor centre, ((1 - 8) / 34) squared is about 0.04, well
        // inside.
        double a = (dx / (double) RADIUS) * (dx / (double) RADIUS)
                + ((dy - CENTRE_Y) / (double) RISE) * ((dy - CENTRE_Y) / (double) RISE)
                + (dz / (double) RADIUS) * (dz / (double) RADIUS);
        // Noise moves the threshold between 0.88 and 1.12, roughening the walls.
        return a < 1.0 + 0.10 * n3(dx, dy, dz);
    }

    /** Inside the rising shaft column? */
    static boolean inShaft(int dx, int dz) {
        // True within 8 blocks horizontally of (0, SHAFT_Z); dress and light use it to keep
        // stalactites and pendants out of the shaft opening.
        return Math.hypot(dx, dz - SHAFT_Z) < SHAFT;
    }

    private BlockState rock(int dx, int dy, int dz) {
        // Sampling at stretched coordinates makes the rock bands finer than the wall wobble. Above
        // 0.75 gives moss, above -0.25 deepslate, above -0.65 tuff, and anything lower cobbled
        // deepslate.
        double n = n3(dx * 1.7, dy * 1.3, dz * 1.9);
        if (n > 0.75) {
            return Blocks.MOSS_BLOCK.defaultBlockState();
        }
        return n > -0.25 ? Blocks.DEEPSLATE.defaultBlockState()
                : n > -0.65 ? Blocks.TUFF.defaultBlockState()
                : Blocks.COBBLED_DEEPSLATE.defaultBlockState();
    }

    // ---------- growth steps ----------

    private void set(int dx, int dy, int dz, BlockState state) {
        // Flag 18 is 2 plus 16: the change is sent to clients without notifying neighbours, and
        // neighbour shape updates are skipped, so mass placement does not cascade updates into the
        // surroundings.
        level.setBlock(new BlockPos(x0 + dx, floor + dy, z0 + dz), state, 18);
    }

    private BlockState get(int dx, int dy, int dz) {
        return level.getBlockState(new BlockPos(x0 + dx, floor + dy, z0 + dz));
    }

    /** One x-slice: the cavern air with a noisy rock and mud shell around it. */
    private void carveSlice(int dx) {
        // Because floor is never below surface - DEPTH, the surface test in the inner loop always
        // ends a column before i reaches top; with floor = surface - 46 the last row is i = 44.
        final int top = DEPTH;
        // The 4-block margin past RADIUS leaves room for the noisy wall bulge and the shell around
        // it.
        for (int dz = -RADIUS - 4; dz <= RADIUS + 4; dz++) {
            // stop below the swamp surface so it stays intact above
            for (int i = -3; i <= top && floor + i < surface - 1; i++) {
                // Cells inside the dome become air. Outside cells become shell only when a NEAR
                // offset lands inside, and all others keep whatever the world had.
                if (!inside(dx, i, dz)) {
                    // outside but close: a shell of rock or swamp floor
                    boolean near = false;
                    for (int[] o : NEAR) {
                        if (inside(dx + o[0], i + o[1], dz + o[2])) {
                            near = true;
                            break;
                        }
                    }
                    if (!near) {
                        continue;
                    }
                    // Only i = 0 and i = -1 can count as near here, because inside rejects dy
                    // below 1 and NEAR reaches at most two up. Row -1 therefore becomes packed
                    // mud, and row 0, the floor surface, gets water, roots or mud.
                    if (i <= 0) {
                        // below the dome: the swamp floor (mud, roots, puddle water)
                        double m = n3(dx * 0.6, 3.0, dz * 0.6);
                        // m above 0.6 gives puddle water, below -0.4 muddy roots, otherwise mud;
                        // the fixed y sample makes the pattern depend on x and z only.
                        BlockState f = i < 0 ? Blocks.PACKED_MUD.defaultBlockState()
                                : m > 0.6 ? Blocks.WATER.defaultBlockState()
                                : m < -0.4 ? Blocks.MUDDY_MANGROVE_ROOTS.defaultBlockState()
                                : Blocks.MUD.defaultBlockState();
                        set(dx, i, dz, f);
                    } else {
                        set(dx, i, dz, rock(dx, i, dz));
                    }
                    continue;
                }
                set(dx, i, dz, Blocks.AIR.defaultBlockState());
            }
        }
    }

    /**
     * Axis-aligned offsets one and two steps away, making the shell up to two blocks thick
     * measured along x, y or z.
     */
    private static final int[][] NEAR = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0},
            {0, 0, 1}, {0, 0, -1}, {2, 0, 0}, {-2, 0, 0}, {0, 2, 0}, {0, -2, 0},
            {0, 0, 2}, {0, 0, -2}};

    /** The rising shaft column up to the swamp surface. */
    private void shaft() {
        // The shaft is built from dy 30, below the nominal roof, and cells already inside are
        // skipped, so the column overlaps the curved roof rather than leaving a gap.
        final int ceiling = CENTRE_Y + RISE;
        for (int dx = -SHAFT - 2; dx <= SHAFT + 2; dx++) {
            // The bounds cover the radius-8 core plus its 2-block lining around z = SHAFT_Z, so dz
            // runs from -6 to 14.
            for (int dz = -SHAFT + SHAFT_Z - 2; dz <= SHAFT + SHAFT_Z + 2; dz++) {
                double d = Math.hypot(dx, dz - SHAFT_Z);
                // Runs to surface + 1 so the air core breaks through the ground and opens the
                // shaft mouth.
                for (int dy = ceiling - 12; floor + dy <= surface + 1; dy++) {
                    if (inside(dx, dy, dz)) {
                        continue;
                    }
                    // Within radius 8 is air, the ring from 8 to 10 is rock but only below surface
                    // height, and anything farther is untouched.
                    if (d < SHAFT) {
                        set(dx, dy, dz, Blocks.AIR.defaultBlockState());
                    } else if (d < SHAFT + 2 && floor + dy < surface) {
                        set(dx, dy, dz, rock(dx, dy, dz));
                    }
                }
                // soft swamp floor around the shaft mouth at surface level
                if (d >= SHAFT && d < SHAFT + 3) {
                    set(dx, surface - floor - 1, dz,
                            random.nextFloat() < 0.5 ? Blocks.MUD.defaultBlockState()
                                    : Blocks.MUDDY_MANGROVE_ROOTS.defaultBlockState());
                    // The ring from 8 to under 11 blocks out gets mud or muddy roots at surface -
                    // 1 at even odds. Thirty percent of those cells also get mangrove roots on
                    // top, at surface height.
                    if (random.nextFloat() < 0.3) {
                        set(dx, surface - floor, dz, Blocks.MANGROVE_ROOTS.defaultBlockState());
                    }
                }
            }
        }
        // vine curtains down the shaft wall
        for (int i = 0; i < 64; i++) {
            // 64 evenly spaced angles on a circle of radius 7, one inside the shaft edge; only
            // every third is used, giving 22 vine columns.
            double a = i * Math.PI * 2 / 64;
            int dx = (int) Math.round(Math.cos(a) * (SHAFT - 1));
            int dz = SHAFT_Z + (int) Math.round(Math.sin(a) * (SHAFT - 1));
            // The wall direction is the dominant axis of the outward ray. At a = 0 the column is
            // (7, 4) and faces EAST, so its wall is (8, 4) on the lining ring.
            Direction toWall = Math.abs(Math.cos(a)) > Math.abs(Math.sin(a))
                    ? (Math.cos(a) > 0 ? Direction.EAST : Direction.WEST)
                    : (Math.sin(a) > 0 ? Direction.SOUTH : Direction.NORTH);
            if (i % 3 != 0) {
                continue;
            }
            for (int dy = surface - floor - 1; dy > ceiling - 14; dy--) {
                // Vines go only into air backed by a non-air block on the wall side, from just
                // below the surface down to dy 29. Each vine carries that face so it clings to the
                // wall.
                if (get(dx, dy, dz).isAir() && !get(dx + toWall.getStepX(), dy, dz + toWall.getStepZ()).isAir()) {
                    set(dx, dy, dz, Blocks.VINE.defaultBlockState().setValue(
                            VineBlock.PROPERTY_BY_DIRECTION.get(toWall), true));
                }
            }
        }
        // mangrove roots hanging down the shaft from the surface
        for (int i = 0; i < 26; i++) {
            // Roots start at random points from 2 to under 7 blocks from the shaft axis.
            double a = random.nextDouble() * Math.PI * 2;
            double r = 2 + random.nextDouble() * (SHAFT - 3);
            int dx = (int) Math.round(Math.cos(a) * r);
            int dz = SHAFT_Z + (int) Math.round(Math.sin(a) * r);
            // Lengths run from 10 to 31 blocks, hanging down from the top shaft row.
            int len = 10 + random.nextInt(22);
            int start = surface - floor - 1;
            for (int k = 0; k < len; k++) {
                int dy = start - k;
                // A root stops at dy 20 however long it is, and it fills only air. The last block
                // of a full-length run becomes hanging roots.
                if (dy < 20) {
                    break;
                }
                if (get(dx, dy, dz).isAir()) {
                    set(dx, dy, dz, k == len - 1 ? Blocks.HANGING_ROOTS.defaultBlockState()
                            : Blocks.MANGROVE_ROOTS.defaultBlockState());
                }
            }
        }
    }

    /** The circular arena pool at the shaft's feet, mud lip around it. */
    private void pool() {
        // The square is centred on (0, SHAFT_Z), the shaft's own axis, so the pool sits at the
        // foot of the shaft.
        for (int dx = -POOL - 1; dx <= POOL + 1; dx++) {
            for (int dz = SHAFT_Z - POOL - 1; dz <= SHAFT_Z + POOL + 1; dz++) {
                double d = Math.hypot(dx, dz - SHAFT_Z);
                if (d >= POOL) {
                    // Cells 7 to under 8 blocks out get a mud lip at floor height.
                    if (d < POOL + 1) {
                        // a mud lip at the waterline
                        set(dx, 0, dz, Blocks.MUD.defaultBlockState());
                    }
                    continue;
                }
                // The water surface at dy 0 is flush with the cavern floor.
                for (int dy = -POOL_DEPTH; dy <= 0; dy++) {
                    set(dx, dy, dz, Blocks.WATER.defaultBlockState());
                }
                set(dx, -POOL_DEPTH - 1, dz, Blocks.MUD.defaultBlockState());
                // seal open air beside the pool with packed mud
                for (int dy = -POOL_DEPTH - 2; dy < 0; dy++) {
                    // Between dy -6 and -1, each of the four side neighbours that lies outside the
                    // pool radius and is air becomes packed mud, walling the water in below the
                    // floor.
                    for (int[] o : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                        if (Math.hypot(dx + o[0], dz + o[1] - SHAFT_Z) >= POOL
                                && get(dx + o[0], dy, dz + o[1]).isAir()) {
                            set(dx + o[0], dy, dz + o[1], Blocks.PACKED_MUD.defaultBlockState());
                        }
                    }
                }
            }
        }
    }

    /** The shipwreck, broken and tilted inside the cavern. */
    private void junk() {
        // The hull is modelled in its own frame: u along the 50-block length, v across and h up.
        // Its blocks are gathered into two lists, then transformed into the cavern in one pass.
        final int len = 50;
        final int half = len / 2;
        final int width = 7;
        final int broken = 6;          // the bow past here is snapped and bent
        final double yaw = Math.toRadians(30);
        final double roll = Math.toRadians(16);
        final double pitch = Math.toRadians(-4);
        // The bow's upward swing in the u-h plane.
        final double rise = Math.toRadians(64);
        // Placement centre relative to the lair. With cy = -2 the hull sits low, and any block
        // landing at dy 0 or below is discarded.
        final int cx = -24, cy = -2, cz = -10;

        // parts and states are filled only through put, so index i of one always matches index i
        // of the other.
        List<int[]> parts = new ArrayList<>();
        List<BlockState> states = new ArrayList<>();
        BlockState plank = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        BlockState strake = Blocks.MANGROVE_PLANKS.defaultBlockState();
        BlockState deck = Blocks.SPRUCE_PLANKS.defaultBlockState();
        BlockState trim = Blocks.CALCITE.defaultBlockState();
        BlockState crenel = Blocks.STRIPPED_MANGROVE_LOG.defaultBlockState();
        BlockState capstone = Blocks.DEEPSLATE_TILES.defaultBlockState();
        // A vertical-axis dark oak log, used for the masts.
        BlockState iron = Blocks.DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        BlockState sail = Blocks.WHITE_WOOL.defaultBlockState();
        BlockState line = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
        BlockState lantern = Blocks.LANTERN.defaultBlockState();

        BiConsumer<int[], BlockState> put = (p, s) -> {
            parts.add(p);
            states.add(s);
        };
        for (int u = -half; u <= half; u++) {
            // t runs from -1 at the stern to 1 at the bow. The half-width w is 7 amidships,
            // round(7 × 0.25) = 2 at the bow and round(7 × 0.75) = 5 at the stern, and never below
            // 1.
            double t = u / (double) half;
            // sheer line: narrowing to the bow, a high aftercastle at the stern
            int w = Math.max(1, (int) Math.round(width * (1 - Math.pow(Math.max(0, t), 2) * 0.75
                    - Math.pow(Math.max(0, -t), 4) * 0.25)));
            // Deck height is 8 amidships, round(8 + 0.45 × 14) = 14 at the stern and round(8 + 0.3
            // × 8) = 10 at the bow.
            int deckH = (int) Math.round(8 + Math.max(0, -t - 0.55) * 14 + Math.max(0, t - 0.7) * 8);
            for (int v = -w; v <= w; v++) {
                // The bottom curves from 0 at the keel to 5 at the sides, as (|v| / w) squared
                // times 5.
                int bottom = (int) Math.round(Math.pow(Math.abs(v) / (double) w, 2) * 5);
                put.accept(new int[]{u, v, bottom}, plank);
                // The outermost v on each side becomes a wall from the bottom to one above deck
                // height, with a strake band one below it.
                if (Math.abs(v) == w) {
                    for (int h = bottom; h <= deckH + 1; h++) {
                        put.accept(new int[]{u, v, h}, h == deckH - 1 ? strake : plank);
                    }
                }
                // Deck planks skip every cell where u + v is a multiple of 7, leaving diagonal
                // gaps. Java's remainder is 0 for negative multiples too, so the gaps continue
                // toward the stern.
                if ((u + v) % 7 != 0) {
                    put.accept(new int[]{u, v, deckH}, deck);
                }
            }
            if (Math.abs(u) == half) { // closed ends
                for (int v = -w; v <= w; v++) {
                    for (int h = 0; h <= deckH; h++) {
                        put.accept(new int[]{u, v, h}, plank);
                    }
                }
            }
        }
        // aftercastle walls + posts + tiled cap
        for (int u = -half; u <= -half + 9; u++) {
            for (int v = -6; v <= 6; v++) {
                for (int h = 1; h <= 5; h++) {
                    // Uses only the stern term of the deck formula, so the aftercastle stands on
                    // the raised stern deck.
                    int deckH = (int) Math.round(8 + Math.max(0, -u / (double) half - 0.55) * 14);
                    // Walls go only on the forward face u = -16 and the sides v = ±6. Crenel logs
                    // sit where a side meets a u divisible by 3, that is -24, -21 and -18.
                    if (u == -half + 9 || Math.abs(v) == 6) {
                        put.accept(new int[]{u, v, deckH + h}, (Math.abs(v) == 6 && u % 3 == 0) ? crenel : trim);
                    }
                    // At h = 5 every (u, v) gets a capstone at deckH + 6, roofing the whole
                    // aftercastle.
                    if (h == 5) {
                        put.accept(new int[]{u, v, deckH + h + 1}, capstone);
                    }
                }
            }
        }
        // standing masts carrying sail cloth
        for (int[] m : new int[][]{{-half / 4, 24, 8}, {half / 4, 19, 6}, {(int) (half * 0.7), 12, 4}}) {
            // Each entry is {u, top height, sail half-width}. The masts stand at u = -6, 6 and 17
            // from integer division and truncation of 25, with tops at 24, 19 and 12.
            for (int h = 8; h <= m[1]; h++) {
                put.accept(new int[]{m[0], 0, h}, iron);
            }
            for (int h = 11; h <= m[1] - 1; h++) { // sail beside the mast
                for (int v = -m[2]; v <= m[2]; v++) {
                    // A sail cell is skipped with chance 0.18, rising to 0.43 below h = 14. Rows
                    // where h is a multiple of 3 use stripped log instead of wool.
                    if (random.nextFloat() < 0.18f + (h < 14 ? 0.25f : 0f)) {
                        continue; // rips and rot
                    }
                    put.accept(new int[]{m[0] + 1, v, h}, h % 3 == 0 ? line : sail);
                }
            }
        }
        // lanterns on the rails
        for (int u = -half + 12; u <= half - 6; u += 8) {
            for (int v : new int[]{-(width - 1), width - 1}) {
                put.accept(new int[]{u, v, 10}, lantern);
            }
        }
        // ---- break, tilt and place ----
        for (int i = 0; i < parts.size(); i++) {
            int[] p = parts.get(i);
            double u = p[0], v = p[1], h = p[2];
            // Bow points turn about the break: d is the distance past u = 6, and after the
            // rotation the point is shifted 2 forward and 6 down.
            if (u > broken) { // the bow beyond the break is rotated up
                double d = u - broken;
                u = broken + d * Math.cos(rise) - h * Math.sin(rise) + 2;
                h = d * Math.sin(rise) + h * Math.cos(rise) - 6;
            } else if (u > broken - 2 && random.nextFloat() < 0.5f) {
                continue; // shattered at the break: wreckage thins out
            }
            // heel over and pitch (hull-local)
            double vv = v * Math.cos(roll) - h * Math.sin(roll);
            // Roll turns v and h about the hull's long axis, then pitch turns u and h, both in
            // hull space before yaw.
            double hh = v * Math.sin(roll) + h * Math.cos(roll);
            double uu = u * Math.cos(pitch) + hh * Math.sin(pitch);
            hh = -u * Math.sin(pitch) + hh * Math.cos(pitch);
            // yaw into the world and place
            int wx = (int) Math.round(cx + uu * Math.cos(yaw) - vv * Math.sin(yaw));
            // Yaw turns the hull 30 degrees in the x-z plane about the placement centre.
            int wz = (int) Math.round(cz + uu * Math.sin(yaw) + vv * Math.cos(yaw));
            int wy = (int) Math.round(cy + hh);
            if (wy <= 0 || !inside(wx, wy, wz)) {
                continue; // below the floor or outside the cavern
            }
            BlockState here = get(wx, wy, wz);
            // Deck goes only into air, so hull walls, fittings and existing world blocks take
            // precedence. The check compares by reference against the very object passed to put.
            if (!here.isAir() && states.get(i) == deck) {
                continue; // deck never overwrites placed blocks
            }
            set(wx, wy, wz, states.get(i));
            // Hull planks at dy 1 or 2 spread mud, at 60 percent odds, to each air neighbour at dy
            // 1.
            if (wy <= 2 && states.get(i) == plank) {
                // mud claims the low flank
                for (int[] o : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    if (get(wx + o[0], 1, wz + o[1]).isAir() && random.nextFloat() < 0.6f) {
                        set(wx + o[0], 1, wz + o[1], Blocks.MUD.defaultBlockState());
                    }
                }
            }
        }
    }

    /** Bone and terracotta heaps on the floor, stalactites, wall growth. */
    private void dress() {
        // Ten heaps on a ring 34 blocks out, at 36-degree steps.
        for (int i = 0; i < 10; i++) {
            double a = i * Math.PI * 2 / 10;
            int cx = (int) Math.round(Math.cos(a) * (RADIUS - 10));
            int cz = (int) Math.round(Math.sin(a) * (RADIUS - 10));
            for (int k = 0; k < 16; k++) {
                // Each heap takes 16 tries within 2 blocks of its centre. The first 13 go on dy 1
                // and the last 3 on dy 2, so heaps can pile up.
                int dx = cx + random.nextInt(5) - 2, dz = cz + random.nextInt(5) - 2;
                int dy = 1 + (k > 12 ? 1 : 0);
                if (inside(dx, dy, dz) && get(dx, dy, dz).isAir()) {
                    // 35 percent bone, 35 percent red terracotta, 30 percent brown terracotta.
                    float r = random.nextFloat();
                    set(dx, dy, dz, r < 0.35f ? Blocks.BONE_BLOCK.defaultBlockState()
                            : r < 0.7f ? Blocks.RED_TERRACOTTA.defaultBlockState()
                            : Blocks.BROWN_TERRACOTTA.defaultBlockState());
                }
            }
        }
        // stalactites
        for (int i = 0; i < 90; i++) {
            // nextInt(88) - 44 gives -44 to 43.
            int dx = random.nextInt(RADIUS * 2) - RADIUS;
            int dz = random.nextInt(RADIUS * 2) - RADIUS;
            if (inShaft(dx, dz)) {
                continue;
            }
            int dy;
            // Scanning down from dy 44 stops at the first cell inside the dome, the highest cavern
            // air in that column, or at dy 1 if there is none.
            for (dy = CENTRE_Y + RISE + 2; dy > 1 && !inside(dx, dy, dz); dy--) {
                // scan down to ceiling
            }
            // Columns whose roof is below dy 28 get nothing, including columns that never met the
            // cavern.
            if (dy < CENTRE_Y + 20) {
                continue;
            }
            int len = 2 + random.nextInt(5);
            // A stalactite is 2 to 6 blocks of dripstone ending in a downward tip, and it never
            // reaches dy 22. From a roof at 30 with length 4, it fills 30, 29 and 28 and puts the
            // tip at 27.
            for (int k = 0; k < len && dy - k > CENTRE_Y + 14; k++) {
                boolean tip = k == len - 1 || dy - (k + 1) <= CENTRE_Y + 14;
                set(dx, dy - k, dz, tip
                        ? Blocks.POINTED_DRIPSTONE.defaultBlockState()
                        .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.DOWN)
                        .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP)
                        : Blocks.DRIPSTONE_BLOCK.defaultBlockState());
                // The tip ends the column whether the length or the height limit forced it.
                if (tip) {
                    break;
                }
            }
        }
        // glow lichen on stone wall faces
        for (int i = 0; i < 900; i++) {
            // Random cells over the dome's horizontal span and dy 2 to 41.
            int dx = random.nextInt(RADIUS * 2 + 1) - RADIUS;
            int dz = random.nextInt(RADIUS * 2 + 1) - RADIUS;
            int dy = 2 + random.nextInt(40);
            // Only air inside the cavern can take lichen.
            if (!inside(dx, dy, dz) || get(dx, dy, dz).isAir() == false) {
                continue;
            }
            // Direction.values() runs down, up, north, south, west, east. The vertical two are
            // skipped, so the first solid wall found in that order gets the lichen face.
            for (Direction dir : Direction.values()) {
                if (dir.getAxis().isVertical()) {
                    continue;
                }
                // Requiring the neighbour to lie outside the dome picks cavern wall, not props
                // standing inside it.
                if (!inside(dx + dir.getStepX(), dy, dz + dir.getStepZ())
                        && get(dx + dir.getStepX(), dy, dz + dir.getStepZ()).isSolid()) {
                    set(dx, dy, dz, Blocks.GLOW_LICHEN.defaultBlockState()
                            .setValue(MultifaceBlock.getFaceProperty(dir), true));
                    break;
                }
            }
        }
    }

    /** Froglights in the walls, hanging lanterns, shroomlights and light blocks. */
    private void light() {
        // two rings of froglights set into the walls
        for (int h = 0; h < 2; h++) {
            // Rings at dy 6 and 17. The second is turned half a step, 5 degrees, so its lights
            // fall between the first ring's.
            int dy = h == 0 ? CENTRE_Y - 2 : CENTRE_Y + 9;
            for (int i = 0; i < 36; i++) {
                double a = (i + h * 0.5) * Math.PI * 2 / 36;
                // March outward from 10 blocks; the first cell outside the dome, the innermost
                // wall block on that ray, becomes a froglight. A ray that stays inside out to 47
                // places nothing.
                for (int r = 10; r <= RADIUS + 3; r++) {
                    int dx = (int) Math.round(Math.cos(a) * r), dz = (int) Math.round(Math.sin(a) * r);
                    if (!inside(dx, dy, dz)) {
                        set(dx, dy, dz, Blocks.OCHRE_FROGLIGHT.defaultBlockState());
                        break;
                    }
                }
            }
        }
        // chain pendants down from the ceiling
        for (int i = 0; i < 14; i++) {
            double a = i * Math.PI * 2 / 14;
            // Pendants alternate between radius 16 and 28 at 14 evenly spaced angles.
            double r = i % 2 == 0 ? 16.0 : 28.0;
            int dx = (int) Math.round(Math.cos(a) * r), dz = (int) Math.round(Math.sin(a) * r);
            if (inShaft(dx, dz)) {
                continue;
            }
            int dy;
            // Same downward scan as the stalactites, ending on the highest cavern cell.
            for (dy = CENTRE_Y + RISE + 2; dy > 1 && !inside(dx, dy, dz); dy--) {
            }
            // Chain length is the roof height above dy 22, clamped to 1 to 6. A roof at 40 gives
            // chains from 40 to 35 and the lantern at 34; a roof at 25 gives 3 chains.
            int chain = Math.max(1, Math.min(6, dy - (CENTRE_Y + 14)));
            for (int k = 0; k < chain; k++) {
                set(dx, dy - k, dz, Blocks.CHAIN.defaultBlockState());
            }
            set(dx, dy - chain, dz, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
        // shroomlights on the floor in a ring
        for (int i = 0; i < 10; i++) {
            double a = i * Math.PI * 2 / 10;
            int dx = (int) Math.round(Math.cos(a) * (RADIUS - 10));
            int dz = (int) Math.round(Math.sin(a) * (RADIUS - 10));
            // Same ring as the heaps in dress, and there is no air check, so a shroomlight
            // replaces any heap block at dy 1 on each heap centre.
            if (inside(dx, 1, dz)) {
                set(dx, 1, dz, Blocks.SHROOMLIGHT.defaultBlockState());
            }
        }
        // invisible light blocks on a grid through the open air
        for (int dx = -RADIUS; dx <= RADIUS; dx += 4) {
            // A 23 by 23 grid with 4-block spacing, sampled at three heights.
            for (int dz = -RADIUS; dz <= RADIUS; dz += 4) {
                for (int dy : new int[]{2, 10, 22}) {
                    // Only open cavern air gets a light block, so walls, props and water keep
                    // their blocks.
                    if (inside(dx, dy, dz) && get(dx, dy, dz).isAir()) {
                        set(dx, dy, dz, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 14));
                    }
                }
            }
        }
    }

    private void dwell() {
        // If the king cannot be created, spawn returns null and the lair is left without it.
        Mob king = spawn(MurimEntities.CRAB_KING.get(), KING_X, KING_Z, 200);
        if (king != null) {
            king.setPersistenceRequired();
        }
        for (int i = 0; i < 4; i++) {
            // Four crabs stand on a circle of radius 5 around the king, at 90-degree steps offset
            // by 0.4 radians. The first lands at (14, 14), since 5 cos 0.4 ≈ 4.6 and 5 sin 0.4 ≈
            // 1.9 round to 5 and 2.
            double a = i * Math.PI / 2 + 0.4;
            int dx = KING_X + (int) Math.round(Math.cos(a) * 5), dz = KING_Z + (int) Math.round(Math.sin(a) * 5);
            // Each crab gets a random facing from 0 to 360 degrees.
            spawn(MurimEntities.ARMORED_CRAB.get(), dx, dz, random.nextFloat() * 360);
        }
    }

    private Mob spawn(EntityType<? extends Mob> type, int dx, int dz, float yaw) {
        // If the type yields no instance, nothing is spawned or recorded.
        Mob mob = type.create(level);
        if (mob == null) {
            return null;
        }
        // Centred on its block at dy 1, the first air row above the floor.
        mob.moveTo(x0 + dx + 0.5, floor + 1, z0 + dz + 0.5, yaw, 0);
        mob.setYHeadRot(yaw);
        // Runs the mob's spawn setup with the local difficulty and STRUCTURE as the reason, before
        // it joins the world.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.STRUCTURE, null);
        // Persistent so the mob does not despawn when players are far away.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
        // Recorded only after it is added to the level, so dwellers holds exactly the mobs that
        // were spawned.
        dwellers.add(mob);
        return mob;
    }
}
