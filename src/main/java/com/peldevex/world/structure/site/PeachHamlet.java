package com.peldevex.world.structure.site;

import com.peldevex.mob.MurimEntities;
import com.peldevex.world.block.MurimBlocks;
import com.peldevex.world.structure.kit.BuildKit;
import com.peldevex.world.structure.kit.RoofTiles;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.BeetrootBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BambooLeaves;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;

/**
 * A blighted hamlet: a well square ringed by four houses and a shrine, fenced
 * fields to the south, peach trees and a bamboo belt to the north, with rot and
 * dead coral spread over the ground.
 */
final class PeachHamlet extends Site {

    /** Bamboo-mosaic thatch roofing. */
    static final RoofTiles THATCH = new RoofTiles(Blocks.BAMBOO_MOSAIC_STAIRS, Blocks.BAMBOO_MOSAIC_SLAB,
            Blocks.HAY_BLOCK);

    private static final BlockState EARTH = s(Blocks.PACKED_MUD);
    private static final BlockState POST = log(Blocks.STRIPPED_OAK_LOG, Direction.Axis.Y);

    /** Peach tree positions. */
    private static final int[][] PEACHES = {
            { -9, -9 }, { 9, -9 }, { -17, 7 }, { 17, 7 }, { -12, -17 }, { 12, -17 } };

    @Override
    public int reach() {
        return 20;
    }

    @Override
    public List<Part> parts() {
        return List.of(new Part(-20, -20, 20, 20, 0, 16));
    }

    @Override
    public int probe() {
        return 17;
    }

    @Override
    public int[] levels(Probe p) {
        return flat(p, probe(), 8, false);
    }

    @Override
    public void build(Canvas c, int part, int[] levels) {
        int g = levels[0];
        prepare(c, -20, -20, 20, 20, g, g + 22, s(Blocks.GRASS_BLOCK), s(Blocks.DIRT));
        // Well square.
        pave(c, -5, -5, 5, 5, g, s(Blocks.COARSE_DIRT), s(Blocks.DIRT_PATH), s(Blocks.DIRT_PATH), s(Blocks.PACKED_MUD));
        c.carried(-5, -5, 5, 5, g);
        well(c, g);
        // Houses: the large hall north, cottages west, east and south; the shrine south-east.
        house(c.frame(0, -13, Rotation.NONE), g, 5, 0);
        house(c.frame(-13, -2, Rotation.COUNTERCLOCKWISE_90), g, 3, 1);
        house(c.frame(13, -2, Rotation.CLOCKWISE_90), g, 3, 2);
        house(c.frame(-12, 12, Rotation.CLOCKWISE_180), g, 3, 3);
        shrine(c.frame(12, 12, Rotation.CLOCKWISE_180), g);
        // Compacted tracks between the doors and the yard.
        path(c, 0, -10, 0, -6, g);
        path(c, -10, -2, -6, -2, g);
        path(c, 6, -2, 10, -2, g);
        path(c, -12, 6, -12, 9, g);
        path(c, -12, 6, -6, 6, g);
        path(c, 12, 6, 12, 9, g);
        path(c, 6, 6, 12, 6, g);
        path(c, 0, 6, 0, 6, g); // in front of the field gate
        fields(c, g);
        for (int[] t : PEACHES) {
            peach(c, t[0], t[1], g);
        }
        // Bamboo belt along the north edge, clear of the peach trees.
        for (int x = -18; x <= 18; x++) {
            for (int z = -19; z <= -18; z++) {
                // The belt covers rows z -19 and -18 only, and about 60% of the columns clear of
                // trees get bamboo.
                if (!nearPeach(x, z, 3.5) && c.chance(x, g, z, 0.6)) {
                    bamboo(c, x, z, g);
                }
            }
        }
        // Lantern posts at the corners of the well square.
        for (int[] p : new int[][] { { -5, -5 }, { 5, -5 }, { -5, 5 }, { 5, 5 } }) {
            lanternPost(c, p[0], g + 1, p[1], 1, s(Blocks.OAK_FENCE));
        }
        // Last, so the rot works over everything placed before.
        blight(c, g);
    }

    /**
     * Smooth blotches: random values on a 4-block lattice, bilinearly blended,
     * plus a little per-block noise, against a threshold.
     */
    private static boolean blotch(Canvas c, int x, int z, int g) {
        // Lattice cell of the block. floorDiv and floorMod keep cells 4 wide across negative
        // coordinates, so x = -1 falls in cell -1 at offset 3, not in cell 0.
        int bx = Math.floorDiv(x, 4);
        int bz = Math.floorDiv(z, 4);
        double coarse = 0.0;
        for (int dx = 0; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                // Bilinear weights: at offset m the near corner gets 1 - m/4 and the far corner
                // m/4, so the four weights always sum to 1. For x = 6 (offset 2) both x weights
                // are 0.5.
                double wx = dx == 0 ? 1.0 - Math.floorMod(x, 4) / 4.0 : Math.floorMod(x, 4) / 4.0;
                double wz = dz == 0 ? 1.0 - Math.floorMod(z, 4) / 4.0 : Math.floorMod(z, 4) / 4.0;
                coarse += wx * wz * c.rand(bx + dx, g - 9, bz + dz);
            }
        }
        // The per-block term is centred on a rand of 0.5 and scaled by 0.25, so it only roughens
        // blotch edges. Raising 0.6 shrinks the rotted area.
        return coarse + 0.25 * (c.rand(x, g - 8, z) - 0.5) > 0.6;
    }

    /** Dead corals and fans scattered over the rotting ground. */
    private static final Block[] SPROUTS = {
            Blocks.DEAD_BRAIN_CORAL, Blocks.DEAD_TUBE_CORAL,
            Blocks.DEAD_FIRE_CORAL_FAN, Blocks.DEAD_HORN_CORAL_FAN, Blocks.DEAD_BUBBLE_CORAL };

    /**
     * Rots the yard: mud patches around the well, blotches of podzol, mud and
     * coarse dirt over the grass, dead coral sprouts and some crops cleared;
     * then spawns two crab men.
     */
    private static void blight(Canvas c, int g) {
        // Runs one block in from the site edge, and skips any column the canvas reports as
        // outside.
        for (int x = -19; x <= 19; x++) {
            for (int z = -19; z <= 19; z++) {
                if (!c.inside(x, z)) {
                    continue;
                }
                BlockState ground = c.get(x, g, z);
                BlockState above = c.get(x, g + 1, z);
                // A ring at Chebyshev distance 2 to 5 from the centre. Distances 0 and 1 are the
                // 3x3 well, so (1, 1) is excluded and (2, 0) included.
                boolean green = Math.abs(x) <= 5 && Math.abs(z) <= 5 && Math.max(Math.abs(x), Math.abs(z)) >= 2;
                // Mud patches on the well square.
                if (green && above.isAir() && c.chance(x, g - 3, z, 0.3)) {
                    c.set(x, g, z, s(Blocks.MUD));
                    // A mud patch skips the rot and sprout steps for this column.
                    continue;
                }
                // Grass inside a blotch rots.
                if (ground.is(Blocks.GRASS_BLOCK) && blotch(c, x, z, g)) {
                    c.set(x, g, z, c.pick(x, g - 4, z,
                            new BlockState[] {
                                    s(Blocks.PODZOL), s(Blocks.MUD), s(Blocks.COARSE_DIRT), s(Blocks.PODZOL) }));
                    if (!above.isAir() && !above.is(Blocks.PINK_PETALS)) {
                        continue; // leave anything but petals standing
                    }
                    c.set(x, g + 1, z, AIR);
                    // Re-read after rotting so the sprout check below sees the new podzol, mud or
                    // coarse dirt rather than grass.
                    ground = c.get(x, g, z);
                    above = AIR;
                }
                if (above.isAir()
                        && (ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.DIRT_PATH) || ground.is(Blocks.COARSE_DIRT)
                                || ground.is(Blocks.PODZOL) || ground.is(Blocks.MUD))
                        && c.chance(x, g + 5, z, 0.12)) {
                    // Scales the draw to an index into the five SPROUTS entries. Each draw in this
                    // method uses its own y offset (g - 3, g - 4, g + 5 and so on), so two
                    // decisions at one column never share an input.
                    Block sprout = SPROUTS[(int) (c.rand(x, g + 6, z) * SPROUTS.length)];
                    // Dead coral is waterlogged in its default state, so this is cleared to keep
                    // water off the dry ground.
                    c.set(x, g + 1, z, sprout.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, false));
                } else if (ground.is(Blocks.FARMLAND) && !above.isAir() && c.chance(x, g + 7, z, 0.35)) {
                    // Some crops die back to coarse dirt.
                    c.set(x, g + 1, z, AIR);
                    // Farmland under a cleared crop becomes coarse dirt, so no bare farmland is
                    // left.
                    c.set(x, g, z, s(Blocks.COARSE_DIRT));
                }
            }
        }
        c.spawn(3, g + 1, 3, Direction.SOUTH, MurimEntities.CRAB_MAN.get(), crabMan -> { });
        // Lands on the path row z = 16 inside the fields. A third crab man comes from the kind 3
        // cottage.
        c.spawn(4, g + 1, 16, Direction.NORTH, MurimEntities.CRAB_MAN.get(), crabMan -> { });
    }

    /** Whether any peach tree stands closer than r. */
    private static boolean nearPeach(int x, int z, double r) {
        for (int[] t : PEACHES) {
            // The test is strictly closer. For the bamboo belt with r = 3.5, the tree at (12, -17)
            // blocks (9, -18) at about 3.16 but not (8, -18) at about 4.12.
            if (Math.hypot(x - t[0], z - t[1]) < r) {
                return true;
            }
        }
        return false;
    }

    private static void path(Canvas c, int x0, int z0, int x1, int z1, int g) {
        pave(c, x0, z0, x1, z1, g, s(Blocks.DIRT_PATH), s(Blocks.DIRT_PATH), s(Blocks.COARSE_DIRT), s(Blocks.GRAVEL));
        c.carried(x0, z0, x1, z1, g);
    }

    /** Mossy cobblestone well with a chain hung from a log beam on two fence posts. */
    private static void well(Canvas c, int g) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                boolean centre = dx == 0 && dz == 0;
                for (int y = g - 4; y <= g; y++) {
                    // The centre column is water from g - 3 up to g over a cobble bottom at g - 4.
                    // The ring around it is solid cobble to the same depth.
                    c.set(dx, y, dz, centre && y > g - 4
                            ? s(Blocks.WATER)
                            : s(Blocks.MOSSY_COBBLESTONE));
                }
                if (!centre) {
                    c.set(dx, g + 1, dz, s(Blocks.MOSSY_COBBLESTONE_WALL));
                }
            }
        }
        for (int dx : new int[] { -1, 1 }) {
            c.set(dx, g + 2, 0, s(Blocks.OAK_FENCE));
        }
        for (int dx = -1; dx <= 1; dx++) {
            c.set(dx, g + 3, 0, log(Blocks.STRIPPED_OAK_LOG, Direction.Axis.X));
        }
        // The chain hangs at g + 2 under the beam at g + 3, directly above the water.
        c.set(0, g + 2, 0, s(Blocks.CHAIN));
    }

    /**
     * A house: cobble-edged earthen floor, packed-mud walls over a cobble base
     * course, stripped oak corner posts and a thatched gable roof. Kind 0 is the
     * hall with tables; kinds 1 to 3 are cottages.
     */
    private static void house(Canvas h, int g, int w, int kind) {
        int z0 = -2;
        int z1 = 2;
        for (int x = -w; x <= w; x++) {
            for (int z = z0; z <= z1; z++) {
                boolean edge = Math.abs(x) == w || z == z0 || z == z1;
                h.set(x, g, z, edge ? s(Blocks.COBBLESTONE) : EARTH);
                for (int y = g + 1; y <= g + 3; y++) {
                    if (!edge) {
                        h.set(x, y, z, AIR);
                    } else {
                        boolean corner = Math.abs(x) == w && (z == z0 || z == z1);
                        // Some wall blocks are dead coral.
                        BlockState wall = h.chance(x, y + 11, z, 0.3)
                                ? h.pick(x, y + 12, z, new BlockState[] {
                                        s(Blocks.DEAD_BRAIN_CORAL_BLOCK), s(Blocks.DEAD_TUBE_CORAL_BLOCK) })
                                : EARTH;
                        // Corners always get the post and the bottom course is always cobble, so
                        // coral can only show from g + 2 upward.
                        h.set(x, y, z, corner ? POST
                                : y == g + 1 ? h.pick(x, y, z, new BlockState[] {
                                        s(Blocks.COBBLESTONE), s(Blocks.MOSSY_COBBLESTONE) })
                                        : wall);
                    }
                }
            }
        }
        h.carried(-w, z0, w, z1, g);
        // Lattice windows along the long walls, skipping the door column, and one in each gable end.
        for (int x = -w + 2; x <= w - 2; x += 2) {
            if (x != 0) {
                h.set(x, g + 2, z1, lattice(Blocks.SPRUCE_TRAPDOOR, Direction.SOUTH));
                h.set(x, g + 2, z0, lattice(Blocks.SPRUCE_TRAPDOOR, Direction.NORTH));
            }
        }
        h.set(-w, g + 2, 0, lattice(Blocks.SPRUCE_TRAPDOOR, Direction.WEST));
        h.set(w, g + 2, 0, lattice(Blocks.SPRUCE_TRAPDOOR, Direction.EAST));
        door(h, 0, g + 1, z1, Blocks.OAK_DOOR, Direction.NORTH);
        h.kit().gableRoof(-w, z0, w, z1, g + 4, THATCH,
                s(Blocks.OAK_PLANKS), EARTH);
        h.room(-w + 1, g + 1, z0 + 1, w - 1, g + 3, z1 - 1);
        h.set(0, g + 3, 0, BuildKit.hangingLantern());
        int y = g + 1;
        if (kind == 0) { // hall: a row of tables with seats
            // Tables stand at x -3 to 3 except 0, each with a seat on the z = -1 side. The lectern
            // fills the gap at x = 0.
            for (int x = -3; x <= 3; x++) {
                if (x != 0) {
                    table(h, x, y, 0, Blocks.OAK_FENCE, Blocks.OAK_PRESSURE_PLATE);
                    h.set(x, y, -1, BuildKit.stair(Blocks.OAK_STAIRS, Direction.NORTH, Half.BOTTOM));
                }
            }
            h.set(0, y, -1, s(Blocks.LECTERN));
            h.stocked(-4, y, -1, s(Blocks.BARREL), SiteLoot.CACHE);
            h.set(4, y, -1, litCandles(3));
            h.set(4, y, 1, s(Blocks.POTTED_FLOWERING_AZALEA));
            h.set(-4, y, 1, s(Blocks.COMPOSTER));
        } else {
            // Kind picks the bed colour and workstation: 1 is a pink bed and loom, 2 white and
            // smoker, 3 yellow and crafting table, with a composter in place of the furnace.
            Block bed = kind == 1 ? Blocks.PINK_BED : kind == 2 ? Blocks.WHITE_BED : Blocks.YELLOW_BED;
            bed(h, -2, y, 0, Direction.NORTH, bed);
            h.set(-1, y, -1, s(Blocks.BARREL));
            h.set(2, y, -1, s(kind == 1 ? Blocks.LOOM : kind == 2 ? Blocks.SMOKER : Blocks.CRAFTING_TABLE));
            h.set(1, y,
                    -1,
                    s(kind == 3 ? Blocks.COMPOSTER : Blocks.FURNACE));
            h.set(2,
                    y,
                    1,
                    s(Blocks.POTTED_OAK_SAPLING));
            h.set(-2, y, 1, s(Blocks.WHITE_CARPET));
        }
        h.set(-w + 1, g + 3, z0 + 1, s(Blocks.COBWEB));
        // The hall gets one cobweb. Cottages get a second one in the opposite corner.
        if (kind != 0) {
            h.set(w - 1, g + 3, z1 - 1, s(Blocks.COBWEB));
        }
        if (kind == 2) { // doorway left open
            // Removes both halves of the door placed above, leaving an open doorway.
            h.set(0, g + 1, z1, AIR);
            h.set(0, g + 2, z1, AIR);
        }
        if (kind == 3) { // a crab man inside
            h.spawn(1, y, 0, Direction.SOUTH, MurimEntities.CRAB_MAN.get(), crabMan -> { });
        }
    }

    /**
     * A small stone-brick shrine on a footing, open to the south with a
     * decorated pot and candles, under a stepped deepslate tile roof.
     */
    private static void shrine(Canvas h, int g) {
        // Plinth, with footing down to the ground.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                h.set(x, g, z, s(Blocks.STONE_BRICKS));
                h.set(x, g + 1, z, s(Blocks.STONE_BRICKS));
                h.footing(x, g - 1, z, s(Blocks.STONE_BRICKS));
            }
        }
        h.carried(-1, -1, 1, 1, g);
        // Back and side walls, wall posts at the open front.
        for (int y = g + 2; y <= g + 3; y++) {
            for (int x = -1; x <= 1; x++) {
                h.set(x, y, -1, s(Blocks.STONE_BRICKS));
            }
            h.set(-1, y, 0, s(Blocks.STONE_BRICKS));
            h.set(1, y, 0, s(Blocks.STONE_BRICKS));
            // Clears the inner cell, where the pot is set after this loop.
            h.set(0, y, 0, AIR);
            for (int x = -1; x <= 1; x++) {
                h.set(x, y, 1, x == 0 ? AIR : s(Blocks.STONE_BRICK_WALL));
            }
        }
        h.set(0, g + 2, 0, s(Blocks.DECORATED_POT));
        // The candles go in the front centre cell the loop left open.
        h.set(0, g + 2, 1, litCandles(2));
        // A step at the front up to the plinth top at g + 1.
        h.set(0, g + 1, 2, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, Direction.NORTH, Half.BOTTOM));
        // Roof: a rim of stairs facing inward, a second ring above, a slab on top.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                boolean rim = Math.abs(x) == 2 || Math.abs(z) == 2;
                // Facing toward the centre. On diagonals (|x| = |z|) the z axis wins, so corner
                // (2, 2) faces NORTH and (2, 1) faces WEST.
                Direction in = Math.abs(z) >= Math.abs(x)
                        ? (z < 0 ? Direction.SOUTH : Direction.NORTH)
                        : (x < 0 ? Direction.EAST : Direction.WEST);
                h.set(x, g + 4, z, rim ? BuildKit.stair(Blocks.DEEPSLATE_TILE_STAIRS, in, Half.BOTTOM)
                        : s(Blocks.DEEPSLATE_TILES));
                if (!rim) {
                    // The second layer over the 3x3 interior uses the same inward facing. Only its
                    // centre is a full tile, and the slab at g + 6 caps it.
                    h.set(x, g + 5, z, x == 0 && z == 0
                            ? s(Blocks.DEEPSLATE_TILES)
                            : BuildKit.stair(Blocks.DEEPSLATE_TILE_STAIRS, in, Half.BOTTOM));
                }
            }
        }
        h.set(0, g + 6, 0, s(Blocks.DEEPSLATE_TILE_SLAB));
        h.room(0, g + 2, 0, 0, g + 3, 0);
    }

    /**
     * Fenced fields south of the square: rows of wheat, carrots, potatoes and
     * beetroot, a water channel across the middle, and flooded wild rice rows
     * at the far end.
     */
    private static void fields(Canvas c, int g) {
        int x0 = -6;
        int x1 = 9;
        int z0 = 7;
        int z1 = 20;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // The fence runs along x -6 and 9 and z 7 and 20. Its gate at x = 0 on the z = 7
                // side meets the single path block at (0, 6).
                boolean fence = x == x0 || x == x1 || z == z0 || z == z1;
                if (fence) {
                    c.set(x, g + 1, z, x == 0 && z == z0
                            ? Blocks.BAMBOO_FENCE_GATE.defaultBlockState().setValue(FenceGateBlock.FACING, Direction.SOUTH)
                            : s(Blocks.BAMBOO_FENCE));
                } else if (z == 12) {
                    // Water channel over mud.
                    c.set(x, g, z, s(Blocks.WATER));
                    c.set(x, g - 1, z, s(Blocks.MUD));
                } else if (z >= 17) {
                    // Paddy: alternating water and mud rows, wild rice on the mud.
                    c.set(x, g - 1, z, s(Blocks.MUD));
                    // Inside the fence at z = 20 the paddy spans z 17 to 19. Rows 17 and 19 are
                    // water, and 18 is mud with rice.
                    if (z % 2 == 1) {
                        c.set(x, g, z, s(Blocks.WATER));
                    } else {
                        c.set(x, g, z, s(Blocks.MUD));
                        if (c.chance(x, g, z, 0.85)) {
                            tallPlant(c, x, g + 1, z, MurimBlocks.WILD_RICE.get());
                        }
                    }
                } else if (z == 8 || z == 16) {
                    c.set(x, g, z, s(Blocks.DIRT_PATH));
                } else {
                    // Moisture 7 is fully hydrated. Crop rows 9 to 11 and 13 to 15 all lie within
                    // 3 blocks of the channel at z = 12, inside farmland's 4-block hydration
                    // reach.
                    c.set(x, g, z, Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 7));
                    // Column bands: wheat x -5 to -2, carrots -1 to 2, potatoes 3 to 5, beetroot 6
                    // to 8. The fence takes -6 and 9.
                    Block crop = x < -1 ? Blocks.WHEAT
                            : x < 3 ? Blocks.CARROTS
                            : x < 6 ? Blocks.POTATOES : Blocks.BEETROOTS;
                    // With rand in [0, 1), beetroot gets age 1 to 3 and the other crops 2 to 7. No
                    // crop is a fresh seedling, and each age stays within its property's range
                    // (beetroot up to 3, CropBlock up to 7).
                    int age = crop == Blocks.BEETROOTS
                            ? 1 + (int) (c.rand(x, g + 1, z) * 3)
                            : 2 + (int) (c.rand(x, g + 1, z) * 6);
                    c.set(x, g + 1, z, crop == Blocks.BEETROOTS
                            ? crop.defaultBlockState().setValue(BeetrootBlock.AGE, age)
                            : crop.defaultBlockState().setValue(CropBlock.AGE, age));
                }
            }
        }
        // Stone under the fence closes both ends of the channel.
        c.set(x0, g, 12, s(Blocks.STONE));
        c.set(x1, g, 12, s(Blocks.STONE));
        c.carried(x0 + 1, z0 + 1, x1 - 1, 11, g);
    }

    /** A peach tree with pink petals scattered on the grass around it. */
    private static void peach(Canvas c, int x, int z, int g) {
        tree(c, x, g + 1,
                z,
                log(MurimBlocks.PEACH.log().get(), Direction.Axis.Y),
                leaves(MurimBlocks.PEACH.leaves().get()),
                3,
                2.2,
                0.75);
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // Petals go only on grass with air above, so trunks, paths and anything already
                // standing are skipped. Blight may later clear them where the grass rots.
                if ((dx != 0 || dz != 0) && c.chance(x + dx, g + 1, z + dz, 0.45)
                        && c.inside(x + dx, z + dz)
                        && c.get(x + dx, g, z + dz).is(Blocks.GRASS_BLOCK)
                        && c.get(x + dx, g + 1, z + dz).isAir()) {
                    // Amount is 1 to 4, the property's full range, with a random facing.
                    c.set(x + dx, g + 1, z + dz,
                            Blocks.PINK_PETALS.defaultBlockState()
                                    .setValue(PinkPetalsBlock.AMOUNT, 1 + (int) (c.rand(x + dx, g + 2, z + dz) * 4))
                                    .setValue(PinkPetalsBlock.FACING, c.pick(x + dx, g + 3, z + dz,
                                            new Direction[] { Direction.NORTH, Direction.EAST,
                                                    Direction.SOUTH, Direction.WEST })));
                }
            }
        }
    }

    private static void bamboo(Canvas c, int x, int z, int g) {
        // Height is 6 to 10 while rand stays below 1.
        int h = 6 + (int) (c.rand(x, g + 1, z) * 5);
        for (int i = 1; i <= h; i++) {
            // The top two segments carry large leaves and the one below them small leaves. For h =
            // 6 that is 5 and 6 large, 4 small, and 1 to 3 bare.
            BambooLeaves leaves = i >= h - 1 ? BambooLeaves.LARGE : i == h - 2 ? BambooLeaves.SMALL : BambooLeaves.NONE;
            c.set(x, g + i, z, Blocks.BAMBOO.defaultBlockState().setValue(BambooStalkBlock.AGE, 1).setValue(BambooStalkBlock.LEAVES, leaves));
        }
    }
}
