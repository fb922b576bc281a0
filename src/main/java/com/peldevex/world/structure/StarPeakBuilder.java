package com.peldevex.world.structure;

import com.peldevex.world.block.MurimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * The Star-Plucking Peak: one mountain with five ridges running out from the summit to 72% to 100%
 * of the peak's reach, modulated by noise so no two columns agree. Deterministic from the world
 * seed. {@link #height} is the whole shape; {@link #block} dresses a column; {@link #buildSome}
 * raises it in budgeted slices.
 */
public final class StarPeakBuilder {
    /** The horizontal reach of the whole range, from the summit out to its lowest skirt. */
    public static final int RADIUS = 224;

    /** The summit platform's half-width. */
    public static final int PLATFORM = 2;

    /** Where snow begins at all. */
    static final int SNOW_LINE = 205;

    private final ServerLevel level;
    private final int cx;
    private final int cz;
    private final int base;
    private final int top;
    private final SimplexNoise noise;
    private final double[] spurs = new double[5];

    /** Index of the next column of the bounding box to paint, row by row. */
    private int next;

    public StarPeakBuilder(ServerLevel level, int cx, int cz, int base, int top, long seed) {
        this.level = level;
        this.cx = cx;
        this.cz = cz;
        this.base = base;
        this.top = top;
        // The seed is XORed with a fixed constant so the noise stream differs from the ridge
        // RandomSource below, which takes the bare seed.
        this.noise = new SimplexNoise(new LegacyRandomSource(seed ^ 0x5741525045414BL));

        // Five ridges, the direction of the first drawn from the seed, the next four spread evenly
        // around it, each jittered a little.
        var random = RandomSource.create(seed);
        var orientation = random.nextDouble() * (float) Math.TAU;
        for (int i = 0; i < spurs.length; i++) {
            // Ridges sit 72 degrees apart, each shifted by up to 0.3 radians either way.
            spurs[i] = orientation + i * (float) Math.TAU / spurs.length + (random.nextDouble() - 0.5) * 0.6;
        }
    }

    public int top() {
        return top;
    }

    public BlockPos summit() {
        return new BlockPos(cx, top, cz);
    }

    /**
     * The peak at an offset from the core; {@link Integer#MIN_VALUE} outside it, exactly the top on
     * the summit platform and below the top everywhere else.
     */
    public int height(final int dx, final int dz) {
        // A square 5 by 5 platform (half-width 2) sits flat at the top, untouched by noise.
        if (Math.max(Math.abs(dx), Math.abs(dz)) <= PLATFORM) {
            return this.top;
        }

        var distance = Math.sqrt(dx * dx + dz * dz);
        var angle = Math.atan2(dz, dx);

        // Five ridges, five rays: the further off-axis a spur, the closer to its core the mass
        // stops rising. Then noise eats the edge so the spurs read as rock faces, not as a
        // pentagon drawn in stone.
        var spur = 0.0;
        for (var spurAngle : this.spurs) {
            // Cosine to the tenth with negatives clamped to zero: 1 on a ridge axis, about 0.24 at
            // 30 degrees off, about 0.12 midway between two ridges.
            spur = Math.max(spur, Math.pow(Math.max(0.0, Math.cos(angle - spurAngle)), 10.0));
        }
        // Worked: on an axis the reach is capped at 224; midway between ridges it is about 0.754 ×
        // 224 ≈ 169, then moved by up to 8% by the angular noise.
        var reach = Math.min(RADIUS, RADIUS * (0.72 + 0.28 * spur)
                                     * (1.0 + 0.08 * this.noise.getValue(Math.cos(angle) * 2.3, Math.sin(angle) * 2.3)));

        // t runs from 0 at the core to 1 at the rim; at or beyond the rim the column lies outside
        // the peak.
        var t = distance / reach;
        if (t >= 1.0) {
            return Integer.MIN_VALUE;
        }
        // At t = 0.5 this gives about 0.27, so most of the height sits close to the core.
        var shape = Math.pow(1.0 - Math.pow(t, 1.15), 2.2);
        var rough = this.noise.getValue((this.cx + dx) / 23.0, (this.cz + dz) / 23.0) * 7.0
                    + this.noise.getValue((this.cx + dx) / 7.0, (this.cz + dz) / 7.0) * 2.5;

        // The roughness weight is zero at the core and at the rim and peaks at 0.75 when t = 0.25,
        // so roughness of up to 9.5 blocks never breaks the summit or the skirt.
        double h = this.base + (this.top - 1 - this.base) * shape
                   + rough * Math.min(1.0, t * 4.0) * (1.0 - t);

        // Within nine blocks of the core the height is held up to a ramp of one block down per
        // block out, e.g. top − 3 at distance 5.
        if (distance < PLATFORM + 7.0) {
            h = Math.max(h, this.top - (distance - PLATFORM));
        }
        // Capped at top − 1 so that only the platform reaches the top, which is what block tests
        // for the platform stone.
        return (int) Math.min(this.top - 1, Math.round(h));
    }

    /** The block at a position, dressed as if it were the top of its column. */
    public BlockState blockAt(final int x, final int y, final int z) {
        return block(x, y, z, y);
    }

    BlockState block(final int x, final int y, final int z, final int columnTop) {
        int depth = columnTop - y;
        var n = this.noise.getValue(x / 11.0, y / 11.0 + z / 13.0);
        // Only at y equal to top: the platform rim is polished diorite, the inner 3 by 3 raw white
        // jade.
        if (y == this.top && Math.max(Math.abs(x - this.cx), Math.abs(z - this.cz)) <= PLATFORM) {
            return Math.max(Math.abs(x - this.cx), Math.abs(z - this.cz)) == PLATFORM ? Blocks.POLISHED_DIORITE.defaultBlockState() : MurimBlocks.RAW_WHITE_JADE.get().defaultBlockState();
        }
        if (depth == 0) {
            // The snow line wanders up to six blocks either way with the noise.
            if (y >= SNOW_LINE + 6.0 * n) {
                return n > 0.55 ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.SNOW_BLOCK.defaultBlockState();
            }
            return n > 0.35 ? Blocks.GRAVEL.defaultBlockState() : MurimBlocks.KUNLUN_ROCK.get().defaultBlockState();
        }
        // Blocks just under the surface take snow or ice only from ten blocks above the snow line.
        if (depth <= 3 && y >= SNOW_LINE + 10) {
            return n > 0.2 ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.SNOW_BLOCK.defaultBlockState();
        }
        // A narrow band of noise values around zero leaves thin jade veins through the rock.
        if (Math.abs(n) < 0.012) {
            return MurimBlocks.RAW_WHITE_JADE.get().defaultBlockState();
        }
        return n > 0.0 ? MurimBlocks.KUNLUN_ROCK.get().defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    /** Everything, at once. */
    public void build() {
        while (this.buildSome(Long.MAX_VALUE)) {
        }
    }

    /**
     * Raise the next slice of the mountain; {@code true} while more remains. Dressing walks the
     * whole bounding box but does almost nothing per column outside the footprint, so the budget is
     * checked between columns rather than only between footprint columns. A cut always lands on a
     * column boundary, never mid-mountain.
     */
    public boolean buildSome(final long budgetNanos) {
        // The unbounded budget is special-cased so adding it to nanoTime cannot overflow.
        final long end = budgetNanos == Long.MAX_VALUE ? Long.MAX_VALUE : System.nanoTime() + budgetNanos;
        // 449 columns a side, 201,601 in all; the index walks dx within each row of dz.
        final int side = RADIUS * 2 + 1;
        while (this.next < side * side) {
            final int dx = this.next % side - RADIUS;
            final int dz = this.next / side - RADIUS;
            this.next++;
            column(dx, dz);
            // Checked after the column, so every call paints at least one column even with a zero
            // budget.
            if (System.nanoTime() >= end) {
                break;
            }
        }
        return this.next < side * side;
    }

    private void column(final int dx, final int dz) {
        int h = height(dx, dz);
        if (h == Integer.MIN_VALUE) {
            return;
        }
        int x = this.cx + dx;
        int z = this.cz + dz;

        // Ground is the top motion-blocking block, so water above it is replaced; where the land
        // already reaches h the column is left as it is.
        var ground = this.level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 1;
        if (ground >= h) {
            return;
        }

        var mutable = new BlockPos.MutableBlockPos();
        for (int y = ground + 1; y <= h; y++) {
            // Clients are told of the change, but neighbours get no block or shape updates during
            // the raise.
            this.level.setBlock(mutable.set(x, y, z), block(x, y, z, h), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        // Clear up to twelve blocks of whatever sits above the new top, stopping at the first air.
        for (int y = h + 1; y <= h + 12 && y < this.level.getMaxBuildHeight(); y++) {
            if (this.level.getBlockState(mutable.set(x, y, z)).isAir()) {
                break;
            }
            this.level.setBlock(mutable, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

}
