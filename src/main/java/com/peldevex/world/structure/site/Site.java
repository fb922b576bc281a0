package com.peldevex.world.structure.site;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * A procedural set piece built onto existing terrain through a {@link Canvas}. Subclasses
 * describe their footprint, pick a floor level from sampled ground and paint their blocks;
 * this base class supplies the shared terrain checks and construction helpers.
 */
public abstract class Site {

    /** Ground the host samples while picking a site. */
    public interface Probe {
        int ground(int wx, int wz);
        boolean wet(int wx, int wz);
        int seaLevel();
    }

    /** How far around the anchor the site needs its terrain. */
    public abstract int reach();

    /** The pieces of the set, in the build's local coords. */
    public abstract List<Part> parts();

    /** How far from the anchor the ground is sampled; by default three quarters of {@link #reach()}. */
    public int probe() { return reach() * 3 / 4; }

    /** The build's floor heights, sampled from the terrain, or {@code null} if the spot is refused. */
    public abstract int[] levels(Probe p);

    /** Paint the given part of the set onto the canvas at the chosen levels. */
    public abstract void build(Canvas c, int part, int[] levels);

    /** An extra placement gate; allows every position by default. */
    public boolean allowedAt(int wx, int wz) { return true; }

    public record Part(int x0, int z0, int x1, int z1, int level, int height) {}

    /** Per-reason refusal counters, so a world without sites can be diagnosed. */
    public static final AtomicInteger WET = new AtomicInteger();
    /**
     * Each refused call in flat bumps exactly one counter; a wet sample is counted before height
     * is judged.
     */
    public static final AtomicInteger STEEP = new AtomicInteger();

    /**
     * Samples a 3x3 grid at {@code half} spacing. Refuses wet ground unless {@code water} is set,
     * and ground whose spread exceeds {@code maxSpread}; otherwise returns the median height.
     */
    protected static int[] flat(Probe p, int half, int maxSpread, boolean water) {
        int[] h = new int[9];
        int i = 0;
        // half must be positive: at zero the loops never advance.
        for (int x = -half; x <= half; x += half)
            for (int z = -half; z <= half; z += half) {
                // The first wet sample refuses the spot at once, before any remaining heights are
                // read.
                if (!water && p.wet(x, z)) { WET.incrementAndGet(); return null; }
                h[i++] = p.ground(x, z);
            }
        Arrays.sort(h);
        // Spread is highest minus lowest of nine. Example: 64,64,65,65,66,66,67,68,70 spreads 6,
        // passes a limit of 6, and yields the median h[4] = 66.
        if (h[8] - h[0] > maxSpread) { STEEP.incrementAndGet(); return null; }
        // A single level, read by the builds as levels[0].
        return new int[]{h[4]};
    }

    /** A levelled pad: clears everything above {@code g}, lays {@code top} at {@code g} and footings below. */
    protected static void prepare(Canvas c, int x0, int z0, int x1, int z1, int g, int clearTop,
                                  BlockState top, BlockState fill) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                // Columns off the canvas are skipped whole: neither cleared nor floored.
                if (!c.inside(x, z)) continue;
                // Clears from g+1 through clearTop inclusive.
                for (int y = g + 1; y <= clearTop; y++) if (!c.get(x, y, z).isAir()) c.set(x, y, z, AIR);
                c.set(x, g, z, top);
                c.footing(x, g - 1, z, fill);
            }
    }

    /**
     * A natural set piece: keep the surrounding ground and only clear what encroaches above it;
     * surface cells that are not ground get {@code fallback}.
     */
    protected static void prepareNatural(Canvas c, int x0, int z0, int x1, int z1, int g, int clearTop,
                                         BlockState fallback, BlockState fill) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                if (!c.inside(x, z)) continue;
                for (int y = g + 1; y <= clearTop; y++) if (!c.get(x, y, z).isAir()) c.set(x, y, z, AIR);
                // Ground already at g is kept as it is; only other surface cells are replaced.
                if (!Canvas.ground(c.get(x, g, z))) c.set(x, g, z, fallback);
                c.footing(x, g - 1, z, fill);
            }
    }

    /** Fills a rectangle with a per-cell pick from {@code choices}. */
    protected static void pave(Canvas c, int x0, int z0, int x1, int z1, int y, BlockState... choices) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) c.set(x, y, z, c.pick(x, y, z, choices));
    }

    protected static final BlockState AIR = Blocks.AIR.defaultBlockState();

    protected static BlockState s(Block b) { return b.defaultBlockState(); }
    protected static BlockState log(Block b, Direction.Axis a) {
        return b.defaultBlockState().setValue(RotatedPillarBlock.AXIS, a);
    }
    /** A leaf block that will not decay out from under a built thing. */
    protected static BlockState leaves(Block b) {
        // Persistent leaves never decay, even with no log nearby.
        return b.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
    }

    // ---- construction vocabulary shared by every site --------------------------------------

    /** An open lattice trapdoor: a corner that reads as a screen without becoming a wall. */
    protected static BlockState lattice(Block trapdoor, Direction facing) {
        // Open, so it stands upright against one side of its cell instead of lying flat.
        return trapdoor.defaultBlockState().setValue(TrapDoorBlock.FACING, facing).setValue(TrapDoorBlock.OPEN, true);
    }

    /** {@code n} lit candles in one block. */
    protected static BlockState litCandles(int n) {
        // n must be 1 to 4, the range of the candles property; setValue rejects other values.
        return Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.CANDLES, n).setValue(CandleBlock.LIT, true);
    }

    /** A two-cell door. {@code facing} is the closed door's look direction. */
    protected static void door(Canvas c, int x, int y, int z, Block door, Direction facing) {
        BlockState d = door.defaultBlockState().setValue(DoorBlock.FACING, facing);
        // Both halves carry the same facing; only HALF differs.
        c.set(x, y, z, d.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        c.set(x, y + 1, z, d.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
    }

    /** A two-block bed — foot here, head one step TOWARD {@code toHead}. */
    protected static void bed(Canvas c, int x, int y, int z, Direction toHead, Block bed) {
        // toHead must be horizontal, since bed FACING takes no up or down. Example: NORTH from (2,
        // 2) puts the head at (2, 1).
        BlockState b = bed.defaultBlockState().setValue(BedBlock.FACING, toHead);
        c.set(x, y, z, b.setValue(BedBlock.PART, BedPart.FOOT));
        c.set(x + toHead.getStepX(), y, z + toHead.getStepZ(), b.setValue(BedBlock.PART, BedPart.HEAD));
    }

    /** A two-block plant: the lower half here, the upper one block above. */
    protected static void tallPlant(Canvas c, int x, int y, int z, Block plant) {
        c.set(x, y, z, plant.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER));
        c.set(x, y + 1, z, plant.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
    }

    /** A one-block table: a fence post with its top block above it. */
    protected static void table(Canvas c, int x, int y, int z, Block fence, Block top) {
        c.set(x, y, z, s(fence));
        c.set(x, y + 1, z, s(top));
    }

    // ---- vanilla glue, used identically by every site --------------------------------------

    /** A vertical ladder run from {@code y0} to {@code y1}, facing {@code facing}. */
    protected static void ladder(Canvas c, int x, int y0, int y1, int z, Direction facing) {
        // Inclusive at both ends; nothing is placed when y1 < y0.
        for (int y = y0; y <= y1; y++)
            c.set(x, y, z, s(Blocks.LADDER).setValue(LadderBlock.FACING, facing));
    }

    /** A wall banner facing {@code facing}. */
    protected static void wallBanner(Canvas c, int x, int y, int z, Block banner, Direction facing) {
        c.set(x, y, z, banner.defaultBlockState().setValue(WallBannerBlock.FACING, facing));
    }

    /** A post {@code h} blocks tall topped with a lantern. */
    protected static void lanternPost(Canvas c, int x, int y, int z, int h, BlockState post) {
        // Posts fill y to y+h-1 and the lantern goes at y+h; h=0 leaves a bare lantern.
        for (int i = 0; i < h; i++) c.set(x, y + i, z, post);
        c.set(x, y + h, z, s(Blocks.LANTERN));
    }

    /**
     * A tree: a ball-shaped crown of radius {@code r}, squashed vertically by {@code squash},
     * centred on top of a {@code trunk}-tall shaft.
     */
    protected static void tree(Canvas c, int x, int y, int z, BlockState wood, BlockState leaf,
                               int trunk, double r, double squash) {
        // Scans a cube of half-size ceil(r) around the crown centre: r 2.5 gives R 3, a 7x7x7
        // scan.
        int R = (int) Math.ceil(r);
        int cy = y + trunk;
        for (int dx = -R; dx <= R; dx++)
            for (int dz = -R; dz <= R; dz++)
                for (int dy = -R; dy <= R; dy++)
                    if (inCrown(c, x, cy, z, r, squash, x + dx, cy + dy, z + dz))
                        c.set(x + dx, cy + dy, z + dz, leaf);
        // Runs from y through y+trunk, one past the trunk height, so it reaches the crown centre
        // and replaces the leaves placed there. Example: y 70, trunk 4 puts wood at 70 to 74.
        for (int i = 0; i < trunk + 1; i++) c.set(x, y + i, z, wood);
    }

    /** Whether a cell lies in the crown; per-cell noise roughens the crown's edge. */
    protected static boolean inCrown(Canvas c, int cx, int cy, int cz, double r, double squash, int x, int y, int z) {
        // Dividing by squash shrinks vertical distance: above 1 the crown reaches further up and
        // down, never past R; below 1 it flattens.
        double dy = (y - cy) / squash;
        double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz) + dy * dy);
        // Each cell's limit drops by 0.9 times its c.rand value: r 3 with 0.5 gives 2.55.
        return d <= r - 0.9 * c.rand(x, y, z);
    }
}
