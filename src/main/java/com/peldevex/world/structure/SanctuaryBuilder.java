package com.peldevex.world.structure;

import com.peldevex.world.MurimTrees;
import com.peldevex.world.block.MurimBlocks;
import com.peldevex.world.structure.kit.BuildKit;
import com.peldevex.world.structure.kit.RoofTiles;

import java.util.ArrayDeque;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Builds the sanctuary on a tall pillar of rock.
 *
 * <p>Geometry, from the ground up:
 * <ol>
 *   <li>A granite spire whose radius grows from 14 at the foot to 20
 *       at the top.</li>
 *   <li>A spiral road round the spire, with fences and struts.</li>
 *   <li>A rest pavilion about halfway up, reached by a short bridge.</li>
 *   <li>The summit court: the main hall, a guest wing, the library,
 *       two towers, a paifang, an incense brazier and a gangway.</li>
 * </ol>
 *
 * <p>The work is queued as steps so it can be spread over several
 * ticks with {@link #buildSome(long)}.
 */
public final class SanctuaryBuilder {

    /** Height of the summit above the ground. */
    public static final int HEIGHT = 70;
    public static final int FOOT_RADIUS = 22;

    /** Vertical step used when summing how far the road turns. */
    static final double ROAD_PITCH = 0.3;

    private final ServerLevel level;
    private final BuildKit kit;
    private final RandomSource random;
    private final int cx;
    private final int cz;
    private final int ground;
    private final int top;
    /** The angle of the road's first rung, in world radians. */
    private final double roadStart;

    private static final BlockState GRANITE = MurimBlocks.PALE_GRANITE.get().defaultBlockState();
    private static final BlockState PAVING = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState BORDER = Blocks.STONE_BRICKS.defaultBlockState();
    private static final BlockState WALL = Blocks.CALCITE.defaultBlockState();
    private static final BlockState BEAM = Blocks.DARK_OAK_PLANKS.defaultBlockState();
    private static final BlockState PLANK = Blocks.SPRUCE_PLANKS.defaultBlockState();

    /** The library lectern's position relative to the centre. */
    static final int LIBRARY_LECTERN_X = 13;
    static final int LIBRARY_LECTERN_Z = 1;

    /** Where the sage sits, relative to the sanctuary's centre. */
    public static BlockPos sageSeat(BlockPos centre, int top) {
        // This must match mainHall: its floor is at top + 3, and z = -11 lies between its walls at
        // -14 and -6.
        return new BlockPos(centre.getX(), top + 3, centre.getZ() - 11);
    }

    /** The position of the library's lectern. */
    public static BlockPos libraryLectern(BlockPos centre, int top) {
        // Must match sideHall: the library floor is at top + 2, and (13, 1) lies inside its
        // interior of x 10..14 and z -2..4.
        return new BlockPos(centre.getX() + LIBRARY_LECTERN_X,
                top + 2, centre.getZ() + LIBRARY_LECTERN_Z);
    }

    /** Where the road reaches the ground. */
    public BlockPos foot() {
        // This lies four blocks out from the rock at the road's starting angle, past the road's
        // first rung at 1.2.
        double r = radiusAt(ground + 1) + 4.0;
        return new BlockPos((int) Math.floor(cx + Math.cos(roadStart) * r), ground + 1,
                (int) Math.floor(cz + Math.sin(roadStart) * r));
    }

    public SanctuaryBuilder(ServerLevel level, int cx, int ground, int cz, RandomSource random) {
        // The default start is π/2, the +z side. Since roadTurn ends the road at π/2 as well, the
        // road then makes whole turns.
        this(level, cx, ground, cz, random, Math.PI / 2.0);
    }

    public SanctuaryBuilder(ServerLevel level, int cx, int ground, int cz, RandomSource random,
                            double roadStart) {
        this.roadStart = roadStart;
        this.level = level;
        this.random = random;
        this.cx = cx;
        this.cz = cz;
        this.ground = ground;
        this.kit = new BuildKit(level, cx, cz);
        this.top = ground + HEIGHT;
    }

    /** The summit floor's height. */
    public int top() { return top; }

    /** Build the whole sanctuary synchronously. */
    public void build() {
        while (buildSome(Long.MAX_VALUE)) { }
    }

    private ArrayDeque<Runnable> steps;

    /**
     * Runs queued steps until {@code budgetNanos} is spent, then yields.
     * Returns whether work remains.
     */
    public boolean buildSome(long budgetNanos) {
        if (steps == null) {
            // The plan is built on the first call. spire() and summit() push new steps onto the
            // front of this same deque, so it must already be stored in steps before any step
            // runs.
            steps = plan();
        }
        // Long.MAX_VALUE is special-cased because nanoTime() plus Long.MAX_VALUE would overflow to
        // a negative deadline, and the loop would stop after one step.
        long end = budgetNanos == Long.MAX_VALUE ? Long.MAX_VALUE : System.nanoTime() + budgetNanos;
        Runnable step;
        while ((step = steps.poll()) != null) {
            step.run();
            // The clock is checked only after a step runs, so every call does at least one step,
            // even with a zero budget.
            if (System.nanoTime() >= end) break;
        }
        return !steps.isEmpty();
    }

    private ArrayDeque<Runnable> plan() {
        ArrayDeque<Runnable> plan = new ArrayDeque<>();
        plan.add(this::spire);
        plan.add(this::spirePines);
        plan.add(this::road);
        // Here plan is the same deque that becomes steps. summit() pushes its parts onto the
        // front, so they run next, ahead of anything queued later.
        plan.add(() -> summit(plan));
        return plan;
    }

    private void set(int x, int y, int z, BlockState state) { kit.set(x, y, z, state); }
    private void setRel(int dx, int y, int dz, BlockState state) { kit.setRel(dx, y, dz, state); }
    private void fillRel(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        kit.fillRel(x0, y0, z0, x1, y1, z1, state);
    }

    /**
     * Stone radius at a height: 14 at the ground, widening to 20 at
     * the top.
     */
    double radiusAt(int y) {
        // The value t is clamped, so heights below ground give 14 and heights above top give 20.
        // For example, ground + 35 gives t = 0.5 and a radius of 17.
        double t = Math.max(0.0, Math.min(1.0, (y - ground) / (double) HEIGHT));
        return 14.0 + 6.0 * t;
    }

    // --- the spire ---

    /**
     * Queues the spire one layer at a time, from below the lowest floor
     * around the footprint up to the summit.
     */
    private void spire() {
        // The layers are pushed onto the front of steps in reverse, so they run next, from the
        // bottom up, before spirePines and road.
        ArrayDeque<Runnable> layers = new ArrayDeque<>();
        // Start below the lowest floor around the footprint.
        int bottom = ground;
        for (int dx = -21; dx <= 21; dx += 3) {
            for (int dz = -21; dz <= 21; dz += 3) {
                bottom = Math.min(bottom, level.getHeight(
                        Heightmap.Types.OCEAN_FLOOR, cx + dx, cz + dz) - 1);
            }
        }
        // The spire's lean shifts by up to a block every seven layers.
        // The index k = y - bottom reaches top - bottom, however deep the lowest floor lies.
        int[] jointX = new int[top - bottom + 1];
        int[] jointZ = new int[top - bottom + 1];
        // Each run of seven layers shares one lean offset, each axis in -1..1.
        for (int s = 0; s < jointX.length; s += 7) {
            int jx = random.nextInt(3) - 1;
            int jz = random.nextInt(3) - 1;
            for (int k = s; k < Math.min(s + 7, jointX.length); k++) {
                jointX[k] = jx;
                jointZ[k] = jz;
            }
        }
        for (int y = bottom - 4; y <= top; y++) {
            final int layer = y;
            final int base = bottom;
            layers.add(() -> spireLayer(layer, base, jointX, jointZ));
        }
        while (!layers.isEmpty()) steps.addFirst(layers.pollLast());
    }

    private void spireLayer(int y, int bottom, int[] jointX, int[] jointZ) {
        double r = radiusAt(y);
        // The four layers below bottom reuse the first lean.
        int k = Math.max(0, y - bottom);
        // Two blocks of slack cover the outward roughness (up to +0.48) and the lean (0.6).
        int ri = (int) Math.ceil(r) + 2;
        for (int dx = -ri; dx <= ri; dx++) {
            for (int dz = -ri; dz <= ri; dz++) {
                double d = Math.hypot(dx - jointX[k] * 0.6, dz - jointZ[k] * 0.6);
                // Roughen the outline with a fixed pattern.
                double rough = (Math.floorMod(dx * 7 + dz * 13 + y / 7 * 5, 9) - 4) * 0.12;
                // The roughness is (0..8 - 4) * 0.12, which runs from -0.48 to +0.48. Through y /
                // 7 its pattern shifts once per seven-layer band.
                if (d > r + rough) continue;
                // The skin is the outer 1.3 blocks of each layer.
                boolean skin = d > r + rough - 1.3;
                BlockState state = GRANITE;
                // Diorite bands every seventh layer, plus a sparse scatter
                // of moss on the skin.
                if (skin && Math.floorMod(y, 7) == 0 && random.nextFloat() < 0.5f) {
                    state = Blocks.DIORITE.defaultBlockState();
                }
                // This check runs after the diorite one, so moss wins where both roll true.
                if (skin && random.nextFloat() < 0.04f) {
                    state = Blocks.MOSS_BLOCK.defaultBlockState();
                }
                setRel(dx, y, dz, state);
            }
        }
    }

    /** Cliff pines on the spire's flanks. */
    private void spirePines() {
        Optional<ConfiguredFeature<?, ?>> pine = level.registryAccess()
                .registryOrThrow(Registries.CONFIGURED_FEATURE)
                .getOptional(MurimTrees.feature("cliff_pine"));
        pine.ifPresent(feature -> {
            for (int i = 0; i < 6; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                int y = ground + 10 + random.nextInt(HEIGHT - 20);
                double r = radiusAt(y);
                feature.place(level, level.getChunkSource().getGenerator(), random,
                        new BlockPos((int) (cx + Math.cos(a) * (r - 1)), y, (int) (cz + Math.sin(a) * (r - 1))));
            }
        });
    }

    // --- the ascent road ---

    /**
     * The total angle the road turns on its way up, adjusted so that it
     * ends a quarter turn round, on the +z side.
     */
    private double roadTurn() {
        double a = 0;
        // This estimates the total angle by stepping 0.3 blocks up at a time and adding about one
        // block of arc at the road's radius.
        for (double y = ground + 1; y < top; y += ROAD_PITCH) {
            a += 1.0 / (radiusAt((int) y) + 1.2);
        }
        // IEEEremainder gives a value in [-π, π]. Adding it makes roadStart + turn congruent to
        // π/2, so the road ends at angle π/2, on the +z side.
        double miss = Math.IEEEremainder(Math.PI / 2 - (roadStart + a), Math.PI * 2);
        return a + miss;
    }

    /** The road's distance from the rock: close for most of the climb,
     *  swinging out over the last quarter turn. */
    private static double roadOffset(double frac, double turn) {
        double left = (1 - frac) * turn;
        // Here t stays 0 until the last quarter turn remains, then rises to 1. The offset goes
        // from 1.2 up to 5.2. For example, with π/4 left, t = 0.5 and the offset is 3.2.
        double t = Math.max(0, Math.min(1, 1 - left / (Math.PI / 2)));
        return 1.2 + 4.0 * t * t * (3 - 2 * t); // smoothstep
    }

    /**
     * Lays the spiral road up the spire, adds the rest pavilion, then
     * clears and paves the road's foot.
     */
    private void road() {
        BlockState fence = Blocks.SPRUCE_FENCE.defaultBlockState();
        BlockState strut = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        double turn = roadTurn();
        double a = roadStart;
        int lastY = ground + 1;
        double pavilionA = 0, pavilionR = 0;
        int pavilionY = Integer.MIN_VALUE;
        int step = 0;
        while (true) {
            // Capping frac at 1 puts the last rung at y = ground + HEIGHT, the summit floor.
            double frac = Math.min(1, (a - roadStart) / turn);
            double y = ground + 1 + frac * (HEIGHT - 1);
            int iy = (int) Math.floor(y);
            double rock = radiusAt(iy);
            double off = roadOffset(frac, turn);
            double r = rock + off;
            Direction travel = Direction.fromYRot(Math.toDegrees(a));
            {
                for (double w = 0.0; w <= 1.6; w += 0.4) {
                    int x = (int) Math.floor(cx + Math.cos(a) * (r + w));
                    int z = (int) Math.floor(cz + Math.sin(a) * (r + w));
                    // A stair where the road rises, a plank otherwise.
                    BlockState tread = iy > lastY
                            ? BuildKit.stair(Blocks.SPRUCE_STAIRS, travel, Half.BOTTOM)
                            : PLANK;
                    set(x, iy, z, tread);
                    for (int h = 1; h <= 3; h++) set(x, iy + h, z, Blocks.AIR.defaultBlockState());
                    // A fence hangs under the tread where (x + z) is a multiple of 4.
                    if (Math.floorMod(x + z, 4) == 0) set(x, iy - 1, z, fence);
                }
                // The offset is 1.2 until the last quarter turn, so struts and inner rails appear
                // only there.
                if (off > 1.7) {
                    // Where the road stands off the rock, struts carry it.
                    if (step % 3 == 0) {
                        // Struts reach from a block inside the rock out past the tread's outer
                        // edge.
                        for (double d = rock - 1.0; d <= r + 1.6; d += 0.5) {
                            set((int) Math.floor(cx + Math.cos(a) * d),
                                    iy - 1, (int) Math.floor(cz + Math.sin(a) * d), strut);
                        }
                    }
                    // Inner rail over the gap.
                    set((int) Math.floor(cx + Math.cos(a) * (r - 0.6)), iy + 1,
                            (int) Math.floor(cz + Math.sin(a) * (r - 0.6)), fence);
                }
                // Outer rail.
                int ox = (int) Math.floor(cx + Math.cos(a) * (r + 2.4));
                int oz = (int) Math.floor(cz + Math.sin(a) * (r + 2.4));
                set(ox, iy + 1, oz, fence);
                // Remember the first rung past halfway for the rest pavilion.
                if (pavilionY == Integer.MIN_VALUE && y > ground + 35) {
                    pavilionA = a;
                    pavilionR = r;
                    pavilionY = iy;
                }
                lastY = iy;
            }
            if (frac >= 1) break;
            // Stepping by 1/r advances about one block of arc. The loop ends once the angle walked
            // reaches turn.
            a += 1.0 / r; // about one block of arc per rung
            step++;
        }
        // The pavilion is built after the road, so its bridge overwrites road rail and fence
        // blocks where they meet.
        restPavilion(pavilionA, pavilionR, pavilionY);
        // Clear the ground at the road's foot.
        BlockPos foot = foot();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // This writes to level directly, not through kit. It clears from ground + 1 to one
                // block above the surface, and does nothing where the surface is not above ground.
                int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, foot.getX() + dx, foot.getZ() + dz);
                for (int h = ground + 1; h <= surface + 1; h++) {
                    level.setBlock(new BlockPos(foot.getX() + dx, h, foot.getZ() + dz),
                            Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
        // Remove trees and replaceable plants around the foot.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                for (int h = 1; h <= 14; h++) {
                    BlockPos p = new BlockPos(foot.getX() + dx, ground + h, foot.getZ() + dz);
                    var s = level.getBlockState(p);
                    // The fluid check keeps water and waterlogged plants, which also count as
                    // replaceable.
                    if (s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES)
                            || (s.canBeReplaced() && s.getFluidState().isEmpty())) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        }
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                set(foot.getX() + dx, ground, foot.getZ() + dz, BORDER);
                for (int h = 1; h <= 4; h++) set(foot.getX() + dx, ground + h, foot.getZ() + dz, Blocks.AIR.defaultBlockState());
            }
        }
        set(foot.getX() + 2, ground + 1, foot.getZ() + 2, Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        set(foot.getX() + 2, ground + 2, foot.getZ() + 2, Blocks.LANTERN.defaultBlockState());
        set(foot.getX() - 2, ground + 1, foot.getZ() + 2, Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        set(foot.getX() - 2, ground + 2, foot.getZ() + 2, Blocks.LANTERN.defaultBlockState());
    }

    /**
     * A rest pavilion beside the road, reached by a short railed bridge
     * leading outward from it.
     */
    private void restPavilion(double a, double r, int y) {
        double ux = Math.cos(a);
        double uz = Math.sin(a);
        double tx = -uz;
        double tz = ux; // along the wall
        double centre = r + 6.5;
        // The bridge out to the pavilion, railed on both sides.
        for (double d = r + 1.6; d <= centre - 2.0; d += 0.4) {
            for (int w = -2; w <= 2; w++) {
                int x = (int) Math.floor(cx + ux * d + tx * w);
                int z = (int) Math.floor(cz + uz * d + tz * w);
                boolean rail = Math.abs(w) == 2;
                if (!rail) {
                    set(x, y, z, PLANK);
                    set(x, y - 1, z, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                    for (int h = 1; h <= 3; h++) set(x, y + h, z, Blocks.AIR.defaultBlockState());
                } else if (d > r + 2.8) {
                    set(x, y + 1, z, Blocks.SPRUCE_FENCE.defaultBlockState());
                }
            }
        }
        // The pavilion's floor.
        int px = (int) Math.floor(cx + ux * centre);
        int pz = (int) Math.floor(cz + uz * centre);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                set(px + dx, y, pz + dz, PLANK);
                set(px + dx, y - 1, pz + dz, Blocks.SPRUCE_FENCE.defaultBlockState());
                for (int h = 1; h <= 5; h++) set(px + dx, y + h, pz + dz, Blocks.AIR.defaultBlockState());
            }
        }
        // Corner posts, roof, lantern and seats.
        BlockState post = Blocks.STRIPPED_MANGROVE_LOG.defaultBlockState();
        for (int dx : new int[] {-2, 2}) {
            for (int dz : new int[] {-2, 2}) {
                for (int h = 1; h <= 3; h++) set(px + dx, y + h, pz + dz, post);
            }
        }
        kit.roof(px - 2, pz - 2, px + 2, pz + 2, y + 4, RoofTiles.GREY, true);
        set(px, y + 3, pz, Blocks.CHAIN.defaultBlockState());
        set(px, y + 2, pz, BuildKit.hangingLantern());
        set(px - 1, y + 1, pz + 1, BuildKit.slab(Blocks.SPRUCE_SLAB, SlabType.BOTTOM));
        set(px + 1, y + 1, pz + 1, BuildKit.slab(Blocks.SPRUCE_SLAB, SlabType.BOTTOM));
    }

    // --- the summit ---

    private void summit(ArrayDeque<Runnable> plan) {
        int t = top;
        // Parts are pushed onto the front of plan in order, so the court rows run first and the
        // gangway runs last.
        ArrayDeque<Runnable> parts = new ArrayDeque<>();
        // With a top radius of 20, reach is 21.
        int reach = (int) Math.ceil(radiusAt(t)) + 1;
        for (int row = -reach; row <= reach; row++) {
            final int dx = row;
            parts.add(() -> courtRow(dx, reach, t));
        }
        // All buildings run after every courtRow, because each row clears 30 blocks of air above
        // the court and would wipe anything placed earlier.
        parts.add(() -> mainHall(t));
        parts.add(() -> sideHall(-15, -9, -3, 5, t, false));   // guest wing
        parts.add(() -> sideHall(9, 15, -3, 5, t, true));      // library
        parts.add(() -> tower(-12, 10, t, true));              // bell
        parts.add(() -> tower(12, 10, t, false));
        parts.add(() -> paifang(t));
        parts.add(() -> incense(t));
        parts.add(() -> {
            Optional<ConfiguredFeature<?, ?>> pine = level.registryAccess()
                    .registryOrThrow(Registries.CONFIGURED_FEATURE)
                    .getOptional(MurimTrees.feature("huangshan_pine"));
            pine.ifPresent(feature -> {
                feature.place(level, level.getChunkSource().getGenerator(), random, new BlockPos(cx - 6, t + 1, cz + 10));
                feature.place(level, level.getChunkSource().getGenerator(), random, new BlockPos(cx + 6, t + 1, cz + 9));
            });
        });
        parts.add(() -> gangway(t));
        while (!parts.isEmpty()) plan.addFirst(parts.pollLast());
    }

    private void courtRow(int dx, int reach, int t) {
        for (int dz = -reach; dz <= reach; dz++) {
            // The court is a disc of radius 20.5. Its outermost 1.7 blocks are the rim.
            if (Math.hypot(dx, dz) > radiusAt(t) + 0.5) continue;
            for (int h = 1; h <= 30; h++) setRel(dx, t + h, dz, Blocks.AIR.defaultBlockState());
            boolean rim = Math.hypot(dx, dz) > radiusAt(t) - 1.2;
            setRel(dx, t, dz, rim ? BORDER
                    : ((dx + dz) % 7 == 0) ? Blocks.STONE_BRICKS.defaultBlockState() : PAVING);
            if (rim) setRel(dx, t + 1, dz, Blocks.STONE_BRICK_WALL.defaultBlockState());
        }
    }

    /**
     * A railed plank gangway running out over the rim, with lanterns at
     * its start.
     */
    private void gangway(int t) {
        // With a top radius of 20, rim is 20 and far is 25. The road's last rung ends at radius 20
        // + 5.2 on the +z side, which matches far here.
        int rim = (int) Math.floor(radiusAt(t) + 0.5);
        int far = (int) Math.floor(radiusAt(t) + 1.2 + 4.0);
        for (int x = -1; x <= 1; x++) {
            for (int z = rim - 1; z <= far; z++) {
                setRel(x, t, z, z <= rim - 1 ? PAVING : PLANK);
                // Logs run under the two outer lanes past the rim, not under the middle lane.
                if (z > rim && x != 0) {
                    setRel(x, t - 1, z,
                            Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z));
                }
                for (int h = 1; h <= 3; h++) setRel(x, t + h, z, Blocks.AIR.defaultBlockState());
            }
        }
        for (int x : new int[] {-2, 2}) {
            for (int z = rim + 1; z < far; z++) setRel(x, t + 1, z, Blocks.SPRUCE_FENCE.defaultBlockState());
            setRel(x, t + 1, rim, Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
            setRel(x, t + 2, rim, Blocks.LANTERN.defaultBlockState());
        }
        for (int z = far; z <= far + 2; z++) setRel(-2, t + 1, z, Blocks.SPRUCE_FENCE.defaultBlockState());
    }

    /** The main hall where the sage holds court. */
    private void mainHall(int t) {
        int x0 = -10, x1 = 10, z0 = -14, z1 = -6;
        // The platform is two blocks high, so the hall floor fy sits at t + 3.
        fillRel(x0 - 1, t + 1, z0 - 1, x1 + 1, t + 2, z1 + 1, PAVING);
        // A low wall along the front of the platform, broken by stairs
        // up to the door.
        for (int x = x0 - 1; x <= x1 + 1; x++) setRel(x, t + 3, z1 + 1, Blocks.STONE_BRICK_WALL.defaultBlockState());
        // Stairs replace the wall for x -3..3 and step down south to the court at t + 1.
        for (int x = -3; x <= 3; x++) {
            setRel(x, t + 3, z1 + 1, Blocks.AIR.defaultBlockState());
            setRel(x, t + 2, z1 + 2, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, Direction.NORTH, Half.BOTTOM));
            setRel(x, t + 1, z1 + 3, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, Direction.NORTH, Half.BOTTOM));
        }
        int fy = t + 3;
        int storey = 6;
        BlockState column = Blocks.STRIPPED_MANGROVE_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        for (int y = fy; y < fy + storey; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!edge) { setRel(x, y, z, Blocks.AIR.defaultBlockState()); continue; }
                    // Columns stand every four blocks along the edges: at x -10, -6, -2, 2, 6, 10
                    // and at z -14, -10, -6.
                    boolean col = (Math.floorMod(x - x0, 4) == 0 && (z == z0 || z == z1))
                            || ((x == x0 || x == x1) && Math.floorMod(z - z0, 4) == 0);
                    if (col) { setRel(x, y, z, column); continue; }
                    // The south front has the door and open shutters; the
                    // other sides are plain walls.
                    if (z == z1) {
                        // The door is three wide and four high. The row above it gets shutters,
                        // and the top and bottom rows are beams.
                        boolean door = Math.abs(x) <= 1 && y < fy + 4;
                        setRel(x, y, z, door ? Blocks.AIR.defaultBlockState()
                                : (y >= fy + 1 && y <= fy + 4)
                                ? Blocks.DARK_OAK_TRAPDOOR.defaultBlockState()
                                    .setValue(TrapDoorBlock.FACING, Direction.SOUTH)
                                    .setValue(TrapDoorBlock.OPEN, true)
                                : BEAM);
                    } else setRel(x, y, z, WALL);
                }
            }
        }
        for (int x = x0; x <= x1; x++) { setRel(x, fy + storey, z0, BEAM); setRel(x, fy + storey, z1, BEAM); }
        for (int z = z0; z <= z1; z++) { setRel(x0, fy + storey, z, BEAM); setRel(x1, fy + storey, z, BEAM); }
        // Red carpet leads to the altar at the north wall.
        for (int z = z0 + 1; z < z1; z++) setRel(0, fy, z, Blocks.RED_CARPET.defaultBlockState());
        fillRel(-2, fy, z0 + 1, 2, fy, z0 + 2, Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
        setRel(0, fy + 1, z0 + 1, Blocks.QUARTZ_PILLAR.defaultBlockState());
        setRel(0, fy + 2, z0 + 1, Blocks.GOLD_BLOCK.defaultBlockState());
        setRel(-2, fy + 1, z0 + 2, net.minecraft.world.level.block.Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
        setRel(2, fy + 1, z0 + 2, net.minecraft.world.level.block.Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
        // Yellow mats for the disciples.
        for (int x : new int[] {-6, -3, 3, 6}) setRel(x, fy, z0 + 4, Blocks.YELLOW_CARPET.defaultBlockState());
        // Hanging lanterns.
        for (int x : new int[] {-6, 6}) { setRel(x, fy + storey - 1, -10, Blocks.CHAIN.defaultBlockState()); setRel(x, fy + storey - 2, -10, BuildKit.hangingLantern()); }
        // These hang outside the front wall, under the eave.
        for (int x : new int[] {-8, -4, 4, 8}) setRel(x, fy + storey - 1, z1 + 1, BuildKit.hangingLantern());
        // The roof starts one above the beam ring at fy + storey.
        kit.roofRel(x0, z0, x1, z1, fy + storey + 1, RoofTiles.GREEN_GLAZED, false);
    }

    /** A side hall — the wing of guest cells, or the library. */
    private void sideHall(int x0, int x1, int z0, int z1, int t, boolean library) {
        fillRel(x0 - 1, t + 1, z0 - 1, x1 + 1, t + 1, z1 + 1, PAVING);
        int fy = t + 2;
        int storey = 4;
        int door = library ? x0 : x1;
        for (int y = fy; y < fy + storey; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!edge) { setRel(x, y, z, Blocks.AIR.defaultBlockState()); continue; }
                    boolean col = (x == x0 || x == x1) && (z == z0 || z == z1 || Math.floorMod(z - z0, 4) == 0)
                            && !(x == door && z == (z0 + z1) / 2 && y < fy + 2);
                    if (col) setRel(x, y, z, Blocks.DARK_OAK_LOG.defaultBlockState());
                    else if (x == door && Math.abs(z - (z0 + z1) / 2) <= 0 && y < fy + 2) setRel(x, y, z, Blocks.AIR.defaultBlockState());
                    else if (x == door && y == fy + 2)
                        setRel(x, y, z, Blocks.DARK_OAK_TRAPDOOR.defaultBlockState()
                                .setValue(TrapDoorBlock.FACING, library ? Direction.WEST : Direction.EAST)
                                .setValue(TrapDoorBlock.OPEN, true));
                    else setRel(x, y, z, WALL);
                }
            }
        }
        if (library) {
            for (int z = z0 + 1; z < z1; z++) {
                setRel(x1 - 1, fy, z, Blocks.BOOKSHELF.defaultBlockState());
                setRel(x1 - 1, fy + 1, z, Blocks.BOOKSHELF.defaultBlockState());
            }
            // This uses the same constants as libraryLectern(), so the two stay in step.
            setRel(LIBRARY_LECTERN_X, fy, LIBRARY_LECTERN_Z, Blocks.LECTERN.defaultBlockState());
        } else {
            // Guest cells: a row of sleeping mats.
            for (int z = z0 + 1; z < z1; z++) {
                // The mats fall at z -2, 0, 2 and 4, since -2 % 2 is 0 in Java.
                if (z % 2 == 0) setRel(x0 + 1, fy, z, Blocks.WHITE_CARPET.defaultBlockState());
            }
        }
        kit.roofRel(x0, z0, x1, z1, fy + storey, RoofTiles.GREY, false);
    }

    /** A tower: either with a bell, or with a barrel and a note block. */
    private void tower(int x, int z, int t, boolean bell) {
        for (int y = t + 1; y <= t + 7; y++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    boolean edge = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                    boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                    // The walls run up to t + 3, a beam floor sits at t + 4, and from t + 5 to t +
                    // 7 only the corner posts stand.
                    if (y <= t + 3) {
                        setRel(x + dx, y, z + dz, corner ? Blocks.STRIPPED_MANGROVE_LOG.defaultBlockState()
                                : edge ? Blocks.RED_TERRACOTTA.defaultBlockState() : Blocks.AIR.defaultBlockState());
                    } else if (y == t + 4) {
                        setRel(x + dx, y, z + dz, BEAM);
                    } else {
                        setRel(x + dx, y, z + dz, corner ? Blocks.STRIPPED_MANGROVE_LOG.defaultBlockState()
                                : Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
        setRel(x, t + 1, z + 2, Blocks.AIR.defaultBlockState()); // doorway
        setRel(x, t + 2, z + 2, Blocks.AIR.defaultBlockState());
        if (bell) {
            // The bell uses ceiling attachment, so the beam directly above it must stay.
            setRel(x, t + 7, z, BEAM);
            setRel(x, t + 6, z, Blocks.BELL.defaultBlockState().setValue(BellBlock.ATTACHMENT, BellAttachType.CEILING));
        } else {
            setRel(x, t + 5, z, Blocks.BARREL.defaultBlockState());
            setRel(x, t + 6, z, Blocks.NOTE_BLOCK.defaultBlockState());
        }
        kit.roofRel(x - 2, z - 2, x + 2, z + 2, t + 8, RoofTiles.GREEN_GLAZED, true);
    }

    /** A paifang memorial gate near the rim. */
    private void paifang(int t) {
        // Here z is 17, just inside the court's 20.5 rim and short of the gangway, which starts at
        // z = 19.
        int z = (int) Math.floor(radiusAt(t)) - 3;
        BlockState post = Blocks.STRIPPED_MANGROVE_LOG.defaultBlockState();
        // The gap between the posts at -2 and 2 is the walkway. The posts stand at t + 1..t + 7,
        // and the beams sit on top of them.
        for (int x : new int[] {-6, -2, 2, 6}) {
            for (int y = t + 1; y <= t + 7; y++) setRel(x, y, z, post);
            setRel(x, t + 1, z - 1, BORDER);
            setRel(x, t + 1, z + 1, BORDER);
        }
        fillRel(-7, t + 6, z, 7, t + 6, z, BEAM);
        fillRel(-3, t + 8, z, 3, t + 8, z, BEAM);
        for (int x = -7; x <= 7; x++) {
            setRel(x, t + 7, z - 1, BuildKit.stair(Blocks.PRISMARINE_BRICK_STAIRS, Direction.SOUTH, Half.BOTTOM));
            setRel(x, t + 7, z + 1, BuildKit.stair(Blocks.PRISMARINE_BRICK_STAIRS, Direction.NORTH, Half.BOTTOM));
            setRel(x, t + 7, z, Blocks.DARK_PRISMARINE.defaultBlockState());
        }
        for (int x = -4; x <= 4; x++) {
            setRel(x, t + 9, z - 1, BuildKit.stair(Blocks.PRISMARINE_BRICK_STAIRS, Direction.SOUTH, Half.BOTTOM));
            setRel(x, t + 9, z + 1, BuildKit.stair(Blocks.PRISMARINE_BRICK_STAIRS, Direction.NORTH, Half.BOTTOM));
            setRel(x, t + 9, z, Blocks.DARK_PRISMARINE.defaultBlockState());
        }
        // These end stairs cap the lower beam's ends.
        for (int x : new int[] {-8, 8}) setRel(x, t + 7, z, BuildKit.stair(Blocks.PRISMARINE_BRICK_STAIRS, x < 0 ? Direction.EAST : Direction.WEST, Half.BOTTOM));
        for (int x : new int[] {-4, 0, 4}) setRel(x, t + 5, z, BuildKit.hangingLantern());
    }

    /** The incense brazier in the court. */
    private void incense(int t) {
        // The ring sits at z 1..3 around (0, 2), with hay under the campfire.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) setRel(dx, t + 1, 2 + dz, BORDER);
        setRel(0, t + 1, 2, Blocks.HAY_BLOCK.defaultBlockState());
        setRel(0, t + 2, 2, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.SIGNAL_FIRE, true));
        for (int[] c : new int[][] {{-1, 1}, {1, 1}, {-1, 3}, {1, 3}}) setRel(c[0], t + 2, c[1], Blocks.IRON_BARS.defaultBlockState());
    }
}
