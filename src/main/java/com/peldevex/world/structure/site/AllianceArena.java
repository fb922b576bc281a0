/*
 * Builds a walled arena site on a flat pad. build takes the ground height from levels[0] and
 * passes one Canvas to a fixed sequence of helpers, each placing blocks, containers or mobs at
 * offsets from the site origin, with the gate facing +z. Later helpers overwrite earlier ones, so
 * the order in build matters: the gate cuts through the finished walls, and the leitai and
 * buildings sit on top of the paving. The W, TOP, SEAL, SF, SB, GAL and SZ constants keep the
 * helpers aligned with each other. reach and parts size the footprint to include the causeway that
 * runs out past the front wall.
 */
package com.peldevex.world.structure.site;

import com.peldevex.mob.MurimEntities;
import com.peldevex.world.block.MurimBlocks;
import com.peldevex.world.map.MurimMap;
import com.peldevex.world.structure.kit.BuildKit;
import com.peldevex.world.structure.kit.RoofTiles;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * The Alliance Arena: a walled court around a raised leitai, with side stands,
 * troop halls, a rear pavilion and a gated causeway with a paifang in front.
 * Built on a flat pad and only allowed inside the map bubble.
 */
final class AllianceArena extends Site {

    /**
     * Half-width of the walled square. Wall columns span -36..36 in x and z, and the front wall
     * occupies z = 35..36.
     */
    static final int W = 36;
    static final int L = 13;
    /**
     * The leitai steps, the captain's spawn height and the vertical bound in parts all derive from
     * this.
     */
    static final int TOP = 3; // deck y = ground + 3
    /**
     * Wall height above ground. Wall blocks run g..g+8, stone up to g+4 and calcite above, with
     * the slab cap at g+9. The gate, stand and banner-pole heights are measured from it.
     */
    static final int SEAL = 8;
    /**
     * x of the first stand step, multiplied by side, so the steps occupy |x| = 21..24.
     */
    static final int SF = 21;
    /**
     * Outer x of each stand deck and its back wall, |x| = 33. This leaves x = 34 clear inside the
     * wall ring at 35.
     */
    static final int SB = 33;
    /**
     * Inner x of the raised stand deck (|x| = 25..33). It is also the first doorway column of each
     * troop hall and the base of the disciples' spawn x.
     */
    static final int GAL = 25;
    /**
     * Stands run z = -18..18, and stepping by 6 from -18 puts columns on 0 and on both ends.
     */
    static final int SZ = 18;

    /**
     * Builds a fresh RoofTiles from the azure stairs, slab and full block on every roof call.
     */
    private static RoofTiles azure() {
        return new RoofTiles(MurimBlocks.AZURE_ROOF_TILE_STAIRS.get(),
                MurimBlocks.AZURE_ROOF_TILE_SLAB.get(), MurimBlocks.AZURE_ROOF_TILES.get());
    }

    /**
     * Shared palette used by all helpers. RED is set on the Y axis so columns stand upright, and
     * BEAM lies along X for lintels and beam courses.
     */
    private static final BlockState BASE = s(Blocks.STONE_BRICKS);
    private static final BlockState WHITE = s(Blocks.CALCITE);
    private static final BlockState RED = log(Blocks.STRIPPED_MANGROVE_LOG, Direction.Axis.Y);
    private static final BlockState SKIRT = s(Blocks.MANGROVE_PLANKS);
    private static final BlockState BEAM = log(Blocks.STRIPPED_DARK_OAK_LOG, Direction.Axis.X);
    private static final BlockState DARK = s(Blocks.DARK_OAK_PLANKS);
    private static final BlockState GOLD = s(Blocks.HONEYCOMB_BLOCK);

    @Override
    public int reach() {
        return 60; // covers the gate causeway out to z = 60
    }

    @Override
    public List<Site.Part> parts() {
        // The bounds work out to -39, -39, 39, 60, 0 and 34. That is the square the first prepare
        // clears, stretched to z = 60 for the causeway, with 34 = TOP + 31 matching that pad's
        // height.
        return List.of(new Site.Part(-(W + 3), -(W + 3), W + 3, W + 24, 0, TOP + 31));
    }

    @Override
    public int probe() {
        return 30;
    }

    @Override
    public int[] levels(Site.Probe p) {
        // The pad is levelled through flat using the probe radius of 30. build reads only
        // levels[0], as the ground height g.
        return flat(p, probe(), 8, false);
    }

    @Override
    public boolean allowedAt(int x, int z) {
        // Both map checks must pass: the point lies in the bubble, and centreOrFrontier holds with
        // 1500.
        return MurimMap.inBubble(x, z) && MurimMap.centreOrFrontier(x, z, 1500);
    }

    @Override
    public void build(Canvas c, int part, int[] levels) {
        int g = levels[0];
        // The first pad covers -39..39 up to g+34. The second covers x -9..9, z 40..60 up to g+16,
        // so the two meet and carry the ground out to the causeway's end.
        prepare(c, -(W + 3), -(W + 3), W + 3, W + 3, g, g + TOP + 31,
                s(Blocks.GRASS_BLOCK), s(Blocks.DIRT));
        prepare(c, -9, W + 4, 9, W + 24, g, g + TOP + 13,
                s(Blocks.GRASS_BLOCK), s(Blocks.DIRT));

        // Court paving goes down first so that everything after can overwrite it. The gate must
        // follow walls, because it replaces wall blocks around the opening.
        court(c, g);
        walls(c, g);
        gate(c, g);
        paifang(c, g);
        leitai(c, g);
        stand(c, g, -1);
        stand(c, g, 1);
        troopHall(c, g, -1);
        troopHall(c, g, 1);
        pavilion(c, g);
        surroundings(c, g);
        captain(c, g);
        guards(c, g);
    }

    private static void court(Canvas c, int g) {
        // paved stone court inside the walls
        pave(c, -34, -34, 34, 34, g, BASE, BASE, s(Blocks.POLISHED_ANDESITE),
                s(Blocks.CRACKED_STONE_BRICKS));
        // Marks the paved court as carried at ground height.
        c.carried(-34, -34, 34, 34, g);
        // The walkway runs x -3..3, z 14..36, ending at the gate sill. The leitai's steps at z
        // 14..16 are later stacked above it.
        c.fill(-3, g, 14, 3, g, W, s(Blocks.POLISHED_DIORITE)); // walkway from the leitai steps to the gate
        // causeway from the gate outwards
        pave(c, -3, W + 1, 3, W + 24, g, BASE, BASE, s(Blocks.COBBLESTONE),
                s(Blocks.CRACKED_STONE_BRICKS));
        c.carried(-3, W + 1, 3, W + 24, g);
        // lantern posts either side of the walkway
        for (int z : new int[]{18, 24, 30}) {
            for (int x : new int[]{-5, 5}) {
                lanternPost(c, x, g + 1, z, 2, s(Blocks.STONE_BRICK_WALL));
            }
        }
    }

    private static void walls(Canvas c, int g) {
        for (int x = -W; x <= W; x++) {
            for (int z = -W; z <= W; z++) {
                // Distance to the nearest outer face of the square. For example x = -36 gives 0,
                // -35 gives 1 and -34 gives 2, so only the outer two layers become wall.
                int ring = Math.min(Math.min(x + W, W - x), Math.min(z + W, W - z));
                // Also skips the 9-wide gap |x| ≤ 4 at z 35..36, where the gate goes.
                if (ring > 1 || Math.abs(x) <= 4 && z >= W - 1) {
                    continue;
                }
                c.footing(x, g, z, BASE);
                c.carried(x, z, x, z, g);
                for (int y = g; y <= g + SEAL; y++) {
                    // The lower half up to g + SEAL/2 = g+4 is stone; g+5..g+8 is calcite.
                    c.set(x, y, z, y <= g + SEAL / 2 ? BASE : WHITE);
                }
                c.set(x, g + SEAL + 1, z,
                        BuildKit.slab(MurimBlocks.AZURE_ROOF_TILE_SLAB.get(), SlabType.BOTTOM));
            }
        }
        // blue banners along the back wall
        for (int x : new int[]{-26, -16, 16, 26}) {
            // The banners sit at z = -35, g+9, replacing the slab cap at those four spots.
            c.set(x, g + SEAL + 1, -W + 1,
                    Blocks.BLUE_BANNER.defaultBlockState().setValue(BannerBlock.ROTATION, 0));
        }
    }

    private static void gate(Canvas c, int g) {
        // Inner face of the front wall, z = 35; every gate loop spans z 35..36.
        int fz = W - 1;
        // opening punched low in the front wall
        for (int x = -4; x <= 4; x++) {
            for (int z = fz; z <= W; z++) {
                c.footing(x, g, z, BASE);
                c.set(x, g, z, BASE);
                // Clears g+1..g+10 over the opening, so nothing left by prepare or the wall loop
                // blocks the mouth.
                for (int y = g + 1; y <= g + SEAL + 2; y++) {
                    c.set(x, y, z, AIR);
                }
            }
        }
        // vermilion columns framing the gate mouth
        for (int x : new int[]{-5, 5}) {
            for (int z = fz; z <= W; z++) {
                // The columns reach g+11, but the lintel loop below rewrites that layer as beam,
                // so red shows only up to g+10.
                for (int y = g + 1; y <= g + SEAL + 3; y++) {
                    c.set(x, y, z, RED);
                }
            }
        }
        // head lintel
        for (int x = -7; x <= 7; x++) {
            for (int z = fz; z <= W; z++) {
                c.set(x, g + SEAL + 3, z, BEAM);
            }
        }
        // Row g+10 closes the top of the opening: gold on the outer face at z 36 and beam behind
        // it at z 35. This leaves a clear mouth from g+1 to g+9.
        for (int x = -4; x <= 4; x++) {
            c.set(x, g + SEAL + 2, W, GOLD); // gold signboard
            c.set(x, g + SEAL + 2, W - 1, BEAM);
        }
        // The gable sits at g+12, directly above the beam lintel at g+11.
        c.kit().gableRoof(-7, fz, 7, W, g + SEAL + 4, azure(),
                DARK, WHITE);
        // blue banners either side of the mouth
        for (int x : new int[]{-5, 5}) {
            // The banners hang at z = 37, one block outside the front wall, at g+7 and facing
            // south.
            wallBanner(c, x, g + SEAL - 1, W + 1, Blocks.BLUE_WALL_BANNER, Direction.SOUTH);
        }
        for (int x : new int[]{-2, 2}) {
            // Lanterns at x ±2 hang at g+9, beneath the beam row at g+10.
            c.set(x, g + SEAL + 1, W - 1, BuildKit.hangingLantern());
        }
    }

    private static void paifang(Canvas c, int g) {
        // three-bay paifang over the causeway
        int z = W + 14;
        for (int x : new int[]{-7, -3, 3, 7}) {
            c.footing(x, g, z, BASE);
            for (int y = g + 1; y <= g + SEAL + 1; y++) {
                c.set(x, y, z, RED);
            }
        }
        for (int x = -8; x <= 8; x++) {
            c.set(x, g + SEAL + 2, z, BEAM);
        }
        // The gold board fills g+9 between the central posts at ±3, under the beam at g+10.
        for (int x = -2; x <= 2; x++) {
            c.set(x, g + SEAL + 1, z, GOLD);
        }
        // The roof starts at g+11, just above the beam.
        c.kit().gableRoof(-8, z, 8, z, g + SEAL + 3, azure(), DARK, RED);
    }

    private static void leitai(Canvas c, int g) {
        // the leitai: a 27x27 raised stage with three stone steps up its front
        int t = g + TOP;
        for (int x = -13; x <= 13; x++) {
            for (int z = -13; z <= 13; z++) {
                boolean edge = Math.abs(x) == 13 || Math.abs(z) == 13;
                boolean corner = Math.abs(x) == 13 && Math.abs(z) == 13;
                c.footing(x, g - 1, z, BASE);
                c.set(x, g, z, BASE);
                for (int y = g + 1; y < t; y++) {
                    // On the stage perimeter, the corners (|x| = |z| = 13) are red logs and the
                    // other edge blocks are mangrove planks. Inside the perimeter the body is
                    // stone.
                    c.set(x, y, z, corner ? RED : edge ? SKIRT : BASE);
                }
                // smooth stone deck with vermilion corners
                c.set(x, t, z, corner ? RED : s(Blocks.SMOOTH_STONE));
                // Carpet marks every deck block at Chebyshev distance 11, for example (11, 0) or
                // (5, -11), forming a square two blocks in from the edge.
                if (Math.max(Math.abs(x), Math.abs(z)) == 11) {
                    c.set(x, t + 1, z, s(Blocks.RED_CARPET)); // boundary line
                }
            }
        }
        // Marks the stage as carried at deck height t rather than at ground level.
        c.carried(-13, -13, 13, 13, t);
        // four gold inlays with an azure centre set into the deck
        for (int sx : new int[]{-8, 8}) {
            for (int sz : new int[]{-8, 8}) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        c.set(sx + dx, t, sz + dz,
                                dx == 0 && dz == 0 ? MurimBlocks.AZURE_ROOF_TILES.get().defaultBlockState() : GOLD);
                    }
                }
            }
        }
        // mangrove cornerposts carrying lanterns
        for (int x : new int[]{-13, 13}) {
            for (int z : new int[]{-13, 13}) {
                for (int y = t + 1; y <= t + 5; y++) {
                    c.set(x, y, z, RED);
                }
                c.set(x, t + 6, z, s(Blocks.LANTERN));
            }
        }
        // front staircase: three steps, each one wide strip
        for (int i = 1; i <= 3; i++) {
            int z = 13 + i;
            int top = t + 1 - i;
            for (int x = -3; x <= 3; x++) {
                for (int y = g + 1; y < top; y++) {
                    c.set(x, y, z, BASE);
                }
                c.set(x, top, z, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, Direction.NORTH,
                        net.minecraft.world.level.block.state.properties.Half.BOTTOM));
            }
        }
        // banner poles at the four corners
        for (int x : new int[]{-15, 15}) {
            for (int z : new int[]{-15, 15}) {
                for (int y = g + 1; y <= g + SEAL + 2; y++) {
                    c.set(x, y, z, s(Blocks.DARK_OAK_FENCE));
                }
                c.set(x, g + SEAL + 3, z,
                        Blocks.BLUE_BANNER.defaultBlockState().setValue(BannerBlock.ROTATION, 0));
            }
        }
    }

    /**
     * One grandstand beside the leitai: stone steps rising away from the court
     * to a dark-oak deck, under a columned azure roof. {@code side} -1 = west.
     */
    private static void stand(Canvas c, int g, int side) {
        // front is ±21 and back is ±33. up faces away from the court, so the steps climb outward
        // toward the deck.
        int front = SF * side;
        int back = SB * side;
        Direction up = side < 0 ? Direction.WEST : Direction.EAST;
        for (int z = -SZ; z <= SZ; z++) {
            // the rising steps facing the court
            for (int i = 0; i < 4; i++) {
                int x = front + i * side;
                int top = g + 1 + i;
                for (int y = g + 1; y < top; y++) {
                    c.set(x, y, z, BASE);
                }
                c.set(x, top, z, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, up,
                        net.minecraft.world.level.block.state.properties.Half.BOTTOM));
            }
            // the raised back deck
            for (int x = GAL; x <= SB; x++) {
                for (int y = g + 1; y <= g + SEAL - 4; y++) {
                    c.set(x * side, y, z, BASE);
                }
                c.set(x * side, g + SEAL - 3, z, DARK);
            }
        }
        // min and max keep the bounds ordered for the west side, giving -33..-25 instead of
        // -25..-33.
        c.carried(Math.min(GAL * side, back), -SZ, Math.max(GAL * side, back), SZ,
                g + SEAL - 3);
        // vermilion columns + white back wall
        for (int z = -SZ; z <= SZ; z += 6) {
            for (int y = g + 1; y <= g + SEAL + 1; y++) {
                c.set(front, y, z, RED);
            }
            for (int y = g + SEAL - 2; y <= g + SEAL + 1; y++) {
                c.set(back, y, z, RED);
            }
        }
        for (int z = -SZ; z <= SZ; z++) {
            // Java's remainder is 0 for negative multiples of 6 as well (-12 % 6 == 0), so this
            // fills exactly the back-wall spots the column loop skipped. The wall is calcite at
            // g+6..g+8 with a beam at g+9.
            if (z % 6 != 0) {
                for (int y = g + SEAL - 2; y <= g + SEAL + 1; y++) {
                    c.set(back, y, z, y == g + SEAL + 1 ? BEAM : WHITE);
                }
            }
        }
        // The roof at g+10 spans the whole stand, from the front columns to the back wall.
        c.kit().roof(Math.min(front, back), -SZ, Math.max(front, back), SZ,
                g + SEAL + 2, azure(), false);
        // lanterns hanging over the deck
        for (int z : new int[]{-12, 0, 12}) {
            // x = ±29 is the middle of the deck span 25..33.
            c.set(29 * side, g + SEAL + 1, z, BuildKit.hangingLantern());
        }
    }

    /**
     * The troop hall: a dark-timber hall with barrels, a stocked chest and
     * benches, in the front corner of the court beside the stand.
     */
    private static void troopHall(Canvas c, int g, int side) {
        // min and max give x 22..32 for the east hall and -32..-22 for the west one. Both halls
        // use z 23..32.
        int x0 = Math.min(22 * side, 32 * side);
        int x1 = Math.max(22 * side, 32 * side);
        int z0 = 23;
        int z1 = 32;
        int f = g + 1;
        // A one-block margin rings the hall. Each column gets a footing at g-1 and stone at g, and
        // the floor at f = g+1 is planks inside the hall and stone on the margin.
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int z = z0 - 1; z <= z1 + 1; z++) {
                c.footing(x, g - 1, z, BASE);
                c.set(x, g, z, BASE);
                c.set(x, f, z, x >= x0 && x <= x1 && z >= z0 && z <= z1 ? DARK : BASE);
            }
        }
        c.carried(x0 - 1, z0 - 1, x1 + 1, z1 + 1, f);
        // shell: vermilion columns, white infill, beam course on top
        for (int y = f + 1; y <= f + 5; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!edge) {
                        c.set(x, y, z, AIR);
                    } else {
                        // With x1 - x0 = 10 and z1 - z0 = 9, columns fall at x offsets 0, 5 and 10
                        // on the north and south walls and at z 23, 26, 29 and 32 on the side
                        // walls, corners included. The remaining edge blocks are calcite, with a
                        // beam at f+5.
                        boolean column = (x - x0) % 5 == 0 && (z == z0 || z == z1)
                                || (z - z0) % 3 == 0 && (x == x0 || x == x1);
                        c.set(x, y, z, column ? RED : (y == f + 5 ? BEAM : WHITE));
                    }
                }
            }
        }
        // open doorway in the north wall with steps in front
        for (int i = 0; i < 5; i++) {
            // The doorway spans |x| 25..29 in the north wall at z 23. It is cleared from f+1 to
            // f+4, which keeps the beam course at f+5. Its stairs go at z 21, one block beyond the
            // margin.
            int x = (GAL + i) * side;
            for (int y = f + 1; y <= f + 4; y++) {
                c.set(x, y, z0, AIR);
            }
            c.set(x, f, z0 - 2, BuildKit.stair(Blocks.STONE_BRICK_STAIRS,
                    Direction.SOUTH,
                    net.minecraft.world.level.block.state.properties.Half.BOTTOM));
        }
        // The roof sits at f+6, above the shell; room covers the interior, one block in from every
        // wall.
        c.kit().roof(x0, z0, x1, z1, f + 6, azure(), false);
        c.room(x0 + 1, f + 1, z0 + 1, x1 - 1, f + 5, z1 - 1);
        // benches along the back wall
        for (int x = x0 + 2; x <= x1 - 2; x++) {
            if (x % 2 == 0) {
                c.set(x, f + 1, z1 - 1, s(Blocks.DARK_OAK_FENCE));
                c.set(x, f + 2, z1 - 1, BuildKit.slab(Blocks.SPRUCE_SLAB, SlabType.BOTTOM));
            }
        }
        // For the east hall inner is 31 and outer is 23; for the west hall they are -31 and -23.
        // The barrels at z 24..25 go beside the doorway side. The outer barrel and the ARENA chest
        // sit at z 31, one column beyond each end of the bench row.
        int inner = side > 0 ? x1 - 1 : x0 + 1;
        int outer = side > 0 ? x0 + 1 : x1 - 1;
        c.set(inner, f + 1, z0 + 1, s(Blocks.BARREL));
        c.set(inner, f + 1, z0 + 2, s(Blocks.BARREL));
        c.set(outer, f + 1, z1 - 1, s(Blocks.BARREL));
        c.stocked(inner, f + 1, z1 - 1,
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH),
                SiteLoot.ARENA);
        // hanging lanterns inside
        for (int x : new int[]{24 * side, 30 * side}) {
            // Lanterns hang at f+5 at x ±24 and ±30, z 28, just under the roof at f+6.
            c.set(x, f + 5, 28, BuildKit.hangingLantern());
        }
        // banner pole beside the door
        for (int y = g + 1; y <= g + SEAL; y++) {
            // The pole stands at |x| 23, z 21, beside the doorway stairs at 25..29. The fence runs
            // g+1..g+8, with a banner at g+9.
            c.set(23 * side, y, z0 - 2, s(Blocks.DARK_OAK_FENCE));
        }
        c.set(23 * side, g + SEAL + 1, z0 - 2,
                Blocks.BLUE_BANNER.defaultBlockState().setValue(BannerBlock.ROTATION, 0));
    }

    /**
     * The pavilion on the main axis behind the leitai: a raised hall with
     * lacquer columns, a dark-oak floor, an open front and a seat against
     * the back wall.
     */
    private static void pavilion(Canvas c, int g) {
        int x0 = -13;
        int x1 = 13;
        int z0 = -33;
        int z1 = -25;
        // The floor is two blocks up: stone fills g..g+1 and planks go at g+2.
        int f = g + 2;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                c.footing(x, g - 1, z, BASE);
                for (int y = g; y < f; y++) {
                    c.set(x, y, z, BASE);
                }
                c.set(x, f, z, DARK);
            }
        }
        c.carried(x0, z0, x1, z1, f);
        // stone steps at the front
        for (int i = 1; i <= 2; i++) {
            for (int x = -4; x <= 4; x++) {
                int z = z1 + i;
                int top = f + 1 - i;
                for (int y = g + 1; y < top; y++) {
                    c.set(x, y, z, BASE);
                }
                c.set(x, top, z, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, Direction.NORTH,
                        net.minecraft.world.level.block.state.properties.Half.BOTTOM));
            }
        }
        // lacquer posts + beam shell, open at the front
        for (int y = f + 1; y <= f + 7; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean back = z == z0;
                    boolean side = x == x0 || x == x1;
                    boolean front = z == z1;
                    // |x| % 4 == 1 puts front and back columns at ±1, ±5, ±9 and ±13. The side
                    // walls x = ±13 get no columns between the corners. Non-column front blocks
                    // are air except for the beam at f+7, which leaves the front open.
                    boolean column = (front || back) && Math.abs(x) % 4 == 1
                            || side && (back || front);
                    if (column) {
                        c.set(x, y, z, RED);
                    } else if (y == f + 7 && (front || back || side)) {
                        c.set(x, y, z, BEAM);
                    } else if (back || side) {
                        c.set(x, y, z, WHITE);
                    } else {
                        c.set(x, y, z, AIR);
                    }
                }
            }
        }
        // The roof sits at f+8, one above the beam course.
        c.kit().roof(x0, z0, x1, z1, f + 8, azure(), false);
        c.room(x0 + 1, f + 1, z0 + 1, x1 - 1, f + 7, z1 - 1);
        int y = f + 1;
        // seat on a plank dais flanked by gold blocks
        c.set(0, y, z0 + 1, DARK);
        c.set(0, y + 1, z0 + 1, BuildKit.stair(Blocks.DARK_OAK_STAIRS,
                Direction.NORTH,
                net.minecraft.world.level.block.state.properties.Half.BOTTOM));
        for (int x : new int[]{-1, 1}) {
            c.set(x, y, z0 + 1, GOLD);
        }
        // blue banners on the back wall
        for (int x : new int[]{-6, -3, 3, 6}) {
            // The banners hang at f+4 in the row z -32 and face south from the back wall.
            wallBanner(c, x, y + 3, z0 + 1, Blocks.BLUE_WALL_BANNER, Direction.SOUTH);
        }
        for (int x : new int[]{-9, 9}) {
            // Bells at x ±9 stand on the floor at z -31.
            c.set(x, y, z0 + 2, s(Blocks.BELL));
        }
        // loot containers and tables
        c.stocked(x1 - 1, y, z0 + 1, s(Blocks.BARREL), SiteLoot.CACHE);
        c.stocked(x0 + 1, y, z0 + 1,
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH),
                SiteLoot.ARENA);
        for (int x : new int[]{-6, 6}) {
            // Tables at x ±6 stand at z -27, two rows inside the open front.
            table(c, x, y, z1 - 2, Blocks.DARK_OAK_FENCE, Blocks.DARK_OAK_PRESSURE_PLATE);
        }
        for (int x : new int[]{-8, 0, 8}) {
            // Lanterns hang at f+7 along z -29, under the roof at f+8.
            c.set(x, f + 7, z0 + 4, BuildKit.hangingLantern());
        }
    }

    private static void surroundings(Canvas c, int g) {
        // campfire braziers in the front half of the court
        for (int x : new int[]{-12, 12}) {
            // The braziers stand at x ±12, z 20 and 28. That is between the walkway posts at ±5
            // and the troop halls starting at |x| 22.
            for (int z : new int[]{20, 28}) {
                c.set(x, g + 1, z, s(Blocks.STONE_BRICK_WALL));
                c.set(x, g + 2, z, s(Blocks.CAMPFIRE));
            }
        }
        // barrels on posts either side of the gate approach
        for (int x : new int[]{-8, 8}) {
            // z 31 is four rows inside the front wall, flanking the walkway.
            c.set(x, g + 1, W - 5, s(Blocks.DARK_OAK_FENCE));
            c.set(x, g + 2, W - 5,
                    Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.SOUTH));
        }
        // benches along the back wall
        for (int x0 : new int[]{-20, 17}) {
            // The benches span x -20..-17 and 17..20 at z -34. That is the innermost court row by
            // the back wall, beyond the pavilion's x range of -13..13.
            for (int i = 0; i < 4; i++) {
                c.set(x0 + i, g + 1, -(W - 2), s(Blocks.DARK_OAK_FENCE));
                c.set(x0 + i, g + 2, -(W - 2),
                        BuildKit.slab(Blocks.SPRUCE_SLAB, SlabType.BOTTOM));
            }
        }
    }

    private static void captain(Canvas c, int g) {
        // the captain stands on the leitai deck
        c.spawn(0, g + TOP + 1, -2, Direction.SOUTH, MurimEntities.PEAK_CAPTAIN.get(), m -> {});
    }

    private static void guards(Canvas c, int g) {
        // spear pair inside the gate
        c.spawn(-3, g + 1, W - 3, Direction.SOUTH, MurimEntities.ALLIANCE_SPEAR_GUARD.get(), m -> {});
        c.spawn(3, g + 1, W - 3, Direction.SOUTH, MurimEntities.ALLIANCE_SPEAR_GUARD.get(), m -> {});
        // sword disciples on the stand decks
        c.spawn(-(GAL + 4), g + SEAL - 2, 3, Direction.EAST, MurimEntities.ALLIANCE_SWORD_DISCIPLE.get(), m -> {});
        c.spawn(GAL + 4, g + SEAL - 2, -3, Direction.WEST, MurimEntities.ALLIANCE_SWORD_DISCIPLE.get(), m -> {});
        // the merchant in the court
        c.spawn(8, g + 1, W - 11, Direction.WEST, MurimEntities.ALLIANCE_MERCHANT.get(), m -> {});
    }
}
