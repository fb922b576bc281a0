package com.peldevex.world.structure.site;

import com.peldevex.mob.MurimEntities;
import com.peldevex.world.block.MurimBlocks;
import com.peldevex.world.map.MurimMap;
import com.peldevex.world.structure.kit.BuildKit;
import com.peldevex.world.structure.kit.RoofTiles;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Alliance outpost: a walled fort with three corner towers and a signal watchtower,
 * a gatehouse on the south wall and a paifang over the road beyond it. Inside stand
 * the great hall, the barracks, the stables, a training yard, an infirmary, a notice
 * board, a well and a supply pile; a tea stall sits by the road outside.
 */
final class AllianceOutpost extends Site {

    static final int X0 = -26;
    static final int X1 = 26;
    static final int Z0 = -22;
    static final int Z1 = 24;
    static final int TX = 21;
    static final int TZ = -17;
    static final int FRONTIER = 1500;

    private static final BlockState BASE = s(Blocks.STONE_BRICKS);
    private static final BlockState WHITE = s(Blocks.CALCITE);
    private static final BlockState RED = log(Blocks.STRIPPED_MANGROVE_LOG, Direction.Axis.Y);
    private static final BlockState POST = log(Blocks.STRIPPED_DARK_OAK_LOG, Direction.Axis.Y);
    /**
     * Laid along x; the gate, paifang and well beams all run east to west.
     */
    private static final BlockState BEAM = log(Blocks.STRIPPED_DARK_OAK_LOG, Direction.Axis.X);
    private static final BlockState DARK = s(Blocks.DARK_OAK_PLANKS);
    private static final BlockState GOLD = s(Blocks.HONEYCOMB_BLOCK);
    private static final BlockState CAP = s(Blocks.DEEPSLATE_TILES);

    /** Azure-glazed roof tiles. */
    private static RoofTiles azure() {
        return new RoofTiles(MurimBlocks.AZURE_ROOF_TILE_STAIRS.get(),
                MurimBlocks.AZURE_ROOF_TILE_SLAB.get(),
                MurimBlocks.AZURE_ROOF_TILES.get());
    }

    @Override public int reach() { return 46; }

    @Override public List<Part> parts() {
        // One part covers the fort with four blocks of margin plus the road out to Z1 + 22: x
        // -30..30, z -26..46.
        return List.of(new Part(X0 - 4, Z0 - 4, X1 + 4, Z1 + 22, 0, 42));
    }

    @Override public int probe() { return 24; }

    @Override
    public int[] levels(Probe p) {
        return flat(p, probe(), 8, false);
    }

    @Override public boolean allowedAt(int x, int z) { return MurimMap.inBubble(x, z); }

    @Override
    public void build(Canvas c, int part, int[] levels) {
        int g = levels[0];
        // Clear and level the ground for the fort, the road and the tea stall.
        prepare(c, X0 - 3, Z0 - 3, X1 + 3, Z1 + 3, g, g + 34, s(Blocks.GRASS_BLOCK), s(Blocks.DIRT));
        // The road strip runs z 27..46 and ends where the part does.
        prepare(c, -7, Z1 + 3, 7, Z1 + 22, g, g + 14, s(Blocks.GRASS_BLOCK), s(Blocks.DIRT));
        // This covers the tea stall at x 10..16, z 28..34, with a block or more to spare.
        prepare(c, 8, 27, 18, 38, g, g + 12, s(Blocks.GRASS_BLOCK), s(Blocks.DIRT));
        yard(c, g);
        walls(c, g);
        // Towers are built after walls() so their hollow cores replace the wall blocks they
        // overlap. A tower at X0 + 2 with w = 2 spans x -26..-22, across both wall rings.
        tower(c, X0 + 2, Z0 + 2, g, 9, 2, Direction.SOUTH);
        tower(c, X0 + 2, Z1 - 2, g, 9, 2, Direction.NORTH);
        tower(c, X1 - 2, Z1 - 2, g, 9, 2, Direction.NORTH);
        watchtower(c, g);
        gatehouse(c, g);
        paifang(c, g);
        hall(c, g);
        barracks(c, g);
        stables(c, g);
        training(c, g);
        infirmary(c, g);
        noticeBoard(c, g);
        well(c, -8, 14, g);
        supplies(c, g);
        teaStall(c, g);
        garrison(c, g);
    }

    // ------------------------------------------------------------- the grounds

    private static void yard(Canvas c, int g) {
        // Beaten dirt yard.
        pave(c, X0 + 2, Z0 + 2, X1 - 2, Z1 - 2, g, s(Blocks.COARSE_DIRT), s(Blocks.PACKED_MUD),
                s(Blocks.COARSE_DIRT), s(Blocks.DIRT_PATH));
        c.carried(X0 + 2, Z0 + 2, X1 - 2, Z1 - 2, g);
        // A stone path through the yard to the gate, a cobbled road beyond it.
        pave(c, -2, -10, 2, 24, g, BASE, BASE, s(Blocks.CRACKED_STONE_BRICKS));
        pave(c, -2, Z1 + 1, 2, Z1 + 22, g, BASE, BASE, s(Blocks.COBBLESTONE),
                s(Blocks.CRACKED_STONE_BRICKS));
        c.carried(-2, Z1 + 1, 2, Z1 + 22, g);
        // Paired lantern posts along both sides of the path.
        for (int z : new int[]{8, 16}) {
            for (int x : new int[]{-3, 3}) {
                lanternPost(c, x, g + 1, z, 2, s(Blocks.STONE_BRICK_WALL));
            }
        }
    }

    /** Two-block-thick stone and calcite wall with a gate gap in the south side. */
    private static void walls(Canvas c, int g) {
        for (int x = X0; x <= X1; x++) {
            for (int z = Z0; z <= Z1; z++) {
                // Ring is the distance to the nearest edge of the fort, and only rings 0 and 1 are
                // kept, so the wall is two blocks thick. For x = -25, z = 0 it is min(1, 51, 22,
                // 24) = 1, the inner ring.
                int ring = Math.min(Math.min(x - X0, X1 - x), Math.min(z - Z0, Z1 - z));
                if (ring > 1) {
                    continue;
                }
                // This leaves a five-wide opening at x -2..2 through both rings, at z 23 and 24.
                // gatehouse() later gives it a floor and piers.
                if (Math.abs(x) <= 2 && z >= Z1 - 1) {
                    continue; // the gate gap
                }
                c.footing(x, g, z, BASE);
                c.carried(x, z, x, z, g);
                for (int y = g; y <= g + 6; y++) {
                    // Stone courses below, calcite above, a dark top on the inner ring.
                    c.set(x, y, z, y <= g + 3 ? BASE
                            : ring == 1 && y == g + 6 ? DARK : WHITE);
                }
                // This parses as ((x + z) & 1), which is 0 for even sums, negative ones included.
                // So caps alternate along the outer ring only.
                if (ring == 0 && (x + z & 1) == 0) {
                    c.set(x, g + 7, z, CAP);
                }
            }
        }
        // A stone stair up to the wall top inside the south wall.
        for (int i = 0; i < 6; i++) {
            // Six steps rise eastward from x = -9 to -4, each filled solid beneath. The top step
            // is at g + 6, level with the wall top.
            int x = -9 + i;
            int y = g + 1 + i;
            c.set(x, y, Z1 - 2, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, Direction.EAST, Half.BOTTOM));
            for (int yy = g + 1; yy < y; yy++) {
                c.set(x, yy, Z1 - 2, BASE);
            }
        }
        // Blue banners along the north wall.
        for (int x : new int[]{-18, -8, 8, 18}) {
            // These are standing banners on top of the north inner ring, whose last wall block is
            // at g + 6.
            c.set(x, g + 7, Z0 + 1, Blocks.BLUE_BANNER.defaultBlockState()
                    .setValue(BannerBlock.ROTATION, 0));
        }
    }

    /** Hollow tower: stone base, calcite upper walls, arrow slits, a railed loft and an azure roof. */
    private static void tower(Canvas c, int cx, int cz, int g, int h, int w, Direction door) {
        int top = g + h;
        for (int x = cx - w; x <= cx + w; x++) {
            for (int z = cz - w; z <= cz + w; z++) {
                boolean edge = Math.abs(x - cx) == w || Math.abs(z - cz) == w;
                boolean corner = Math.abs(x - cx) == w && Math.abs(z - cz) == w;
                c.footing(x, g, z, BASE);
                c.carried(x, z, x, z, g);
                c.set(x, g, z, BASE);
                for (int y = g + 1; y <= top; y++) {
                    if (!edge) {
                        c.set(x, y, z, AIR);
                    } else {
                        // Slits sit in the middle of each face, at heights where (y - g) % 5 == 1,
                        // above the stone courses and below the top. For h = 9 that is only g + 6.
                        // For the watchtower's h = 18 it is g + 6, g + 11 and g + 16.
                        boolean slit = (x == cx || z == cz) && (y - g) % 5 == 1 && y > g + 3 && y < top;
                        c.set(x, y, z, corner ? RED : slit ? AIR : (y <= g + 3 ? BASE : WHITE));
                    }
                }
            }
        }
        // Loft: plank floor, red corner posts and a fence rail.
        int lw = w + 1;
        for (int x = cx - lw; x <= cx + lw; x++) {
            for (int z = cz - lw; z <= cz + lw; z++) {
                c.set(x, top + 1, z, DARK);
                boolean edge = Math.abs(x - cx) == lw || Math.abs(z - cz) == lw;
                boolean corner = Math.abs(x - cx) == lw && Math.abs(z - cz) == lw;
                if (corner) {
                    // Corner posts reach top + 4, just under the roof at top + 5.
                    for (int y = top + 2; y <= top + 4; y++) {
                        c.set(x, y, z, RED);
                    }
                } else if (edge) {
                    c.set(x, top + 2, z, s(Blocks.DARK_OAK_FENCE));
                }
            }
        }
        c.kit().roof(cx - lw, cz - lw, cx + lw, cz + lw, top + 5, azure(), true);
        Direction back = door.getOpposite();
        // The ladder stands one block in from the back wall, facing the door. For the south-door
        // tower at (-24, -20) with w = 2 it goes at (-24, -21).
        int lx = cx + back.getStepX() * (w - 1);
        int lz = cz + back.getStepZ() * (w - 1);
        ladder(c, lx, g + 1, top + 1, lz, door);
        // The door fills the middle of the door-side face, w blocks out from the centre.
        door(c, cx + door.getStepX() * w, g + 1, cz + door.getStepZ() * w,
                Blocks.SPRUCE_DOOR, door.getOpposite());
    }

    /** The north-east corner tower, raised into a watchtower with a signal fire. */
    private static void watchtower(Canvas c, int g) {
        int h = 18;
        int top = g + h;
        // With w = 3 this tower covers x 18..24, z -20..-14, just inside the north and east wall
        // rings.
        tower(c, TX, TZ, g, h, 3, Direction.SOUTH);
        // Signal fire on a hay block, open sky above, a low wall ring around it.
        c.set(TX, top + 1, TZ, s(Blocks.HAY_BLOCK));
        c.set(TX, top + 2, TZ, Blocks.CAMPFIRE.defaultBlockState()
                .setValue(CampfireBlock.SIGNAL_FIRE, true));
        // The tower roof was laid at top + 5, and this shaft clears it above the fire. It must run
        // after tower().
        for (int y = top + 3; y <= top + 16; y++) {
            c.set(TX, y, TZ, AIR);
        }
        for (int x = TX - 1; x <= TX + 1; x++) {
            for (int z = TZ - 1; z <= TZ + 1; z++) {
                if (x != TX || z != TZ) {
                    c.set(x, top + 2, z, s(Blocks.STONE_BRICK_WALL));
                }
            }
        }
    }

    /** Open gate arch between red piers under an azure gable roof. */
    private static void gatehouse(Canvas c, int g) {
        // Clear the passage through the wall.
        for (int x = -2; x <= 2; x++) {
            // This covers the same z 23..24 gap that walls() skipped, giving it a stone floor and
            // six blocks of headroom.
            for (int z = Z1 - 1; z <= Z1; z++) {
                c.footing(x, g, z, BASE);
                c.set(x, g, z, BASE);
                for (int y = g + 1; y <= g + 6; y++) {
                    c.set(x, y, z, AIR);
                }
            }
        }
        c.carried(-2, Z1 - 1, 2, Z1, g);
        // Red piers on both sides of the passage.
        for (int x : new int[]{-3, 3}) {
            for (int z = Z1 - 1; z <= Z1; z++) {
                for (int y = g + 1; y <= g + 8; y++) {
                    c.set(x, y, z, RED);
                }
            }
        }
        for (int x = -4; x <= 4; x++) {
            c.set(x, g + 8, Z1 - 1, BEAM);
            c.set(x, g + 8, Z1, BEAM);
        }
        for (int x = -2; x <= 2; x++) {
            c.set(x, g + 7, Z1, GOLD); // gold panel over the outer face
            c.set(x, g + 7, Z1 - 1, BEAM);
        }
        c.kit().gableRoof(-4, Z1 - 1, 4, Z1, g + 9, azure(), DARK, WHITE);
        // Blue banners flank the arch on the outside.
        for (int x : new int[]{-3, 3}) {
            wallBanner(c, x, g + 5, Z1 + 1, Blocks.BLUE_WALL_BANNER, Direction.SOUTH);
        }
        c.set(0, g + 6, Z1, BuildKit.hangingLantern());
    }

    /** A paifang over the road outside the gate: four red legs, a beam and an azure gable. */
    private static void paifang(Canvas c, int g) {
        // The inner legs at x = ±2 stand on the edges of the road, which runs x -2..2.
        int z = Z1 + 12;
        for (int x : new int[]{-5, -2, 2, 5}) {
            c.footing(x, g, z, BASE);
            for (int y = g + 1; y <= g + 7; y++) {
                c.set(x, y, z, RED);
            }
        }
        for (int x = -6; x <= 6; x++) {
            c.set(x, g + 8, z, BEAM);
        }
        for (int x = -1; x <= 1; x++) {
            c.set(x, g + 7, z, GOLD);
        }
        c.kit().gableRoof(-6, z, 6, z, g + 9, azure(), DARK, RED);
    }

    // ---------------------------------------------------------------- the hall

    /** The great hall on a raised stone base: map tables, shelves and the commander. */
    private static void hall(Canvas c, int g) {
        int x0 = -10;
        int x1 = 10;
        int z0 = Z0 + 4;
        int z1 = -12;
        int f = g + 1;
        c.fill(x0 - 1, g, z0 - 1, x1 + 1, f, z1 + 1, BASE);
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int z = z0 - 1; z <= z1 + 1; z++) {
                c.footing(x, g - 1, z, BASE);
            }
        }
        c.fill(x0 + 1, f, z0 + 1, x1 - 1, f, z1 - 1, DARK); // dark oak floor
        c.carried(x0 - 1, z0 - 1, x1 + 1, z1 + 1, f);
        // Steps up to the front.
        for (int x = -2; x <= 2; x++) {
            // The base's front edge is z = -11, topped at f. These steps at z = -10 give a half
            // step up to it from the path, which starts at z = -10.
            c.set(x, g + 1, z1 + 2, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, Direction.NORTH, Half.BOTTOM));
        }
        // Walls: red columns, calcite panels, a beam course on top and lattice windows in front.
        for (int y = f + 1; y <= f + 5; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!edge) {
                        c.set(x, y, z, AIR);
                        continue;
                    }
                    // Front and back walls get a column at each end and wherever x is a multiple
                    // of 3 (-9, -6, -3, 0, 3, 6, 9). The side walls get one at the middle, z =
                    // (-18 + -12) / 2 = -15.
                    boolean column = (x == x0 || x == x1 || x % 3 == 0)
                            && (z == z0 || z == z1) || (x == x0 || x == x1) && z == (z0 + z1) / 2;
                    if (column) {
                        c.set(x, y, z, RED);
                    } else if (z == z1 && y >= f + 2 && y <= f + 3) {
                        c.set(x, y, z, lattice(Blocks.DARK_OAK_TRAPDOOR, Direction.SOUTH)); // windows
                    } else {
                        c.set(x, y, z, y == f + 5 ? BEAM : WHITE);
                    }
                }
            }
        }
        // Three front doors and an azure roof.
        for (int x = -1; x <= 1; x++) {
            door(c, x, f + 1, z1, Blocks.DARK_OAK_DOOR, Direction.NORTH);
        }
        c.kit().roof(x0, z0, x1, z1, f + 6, azure(), false);
        c.room(x0 + 1, f + 1, z0 + 1, x1 - 1, f + 5, z1 - 1);
        // Along the north wall: lectern, cartography tables and bookshelves.
        int y = f + 1;
        c.set(0, y, z0 + 1, s(Blocks.LECTERN));
        c.set(-1, y, z0 + 1, s(Blocks.CARTOGRAPHY_TABLE));
        c.set(1, y, z0 + 1, s(Blocks.CARTOGRAPHY_TABLE));
        for (int x = x0 + 1; x <= x1 - 1; x++) {
            // Shelves fill x -7..-4 and 4..7, two high, leaving the middle for the lectern and
            // tables.
            if (Math.abs(x) >= 4 && Math.abs(x) <= 7) {
                c.set(x, y, z0 + 1, s(Blocks.BOOKSHELF));
                c.set(x, y + 1, z0 + 1, s(Blocks.BOOKSHELF));
            }
        }
        // Blue banners and a gold panel above the lectern.
        for (int x : new int[]{-2, 2}) {
            wallBanner(c, x, y + 2, z0 + 1, Blocks.BLUE_WALL_BANNER, Direction.SOUTH);
        }
        c.set(0, y + 3, z0 + 1, GOLD);
        // A stocked barrel in the north-east corner, a plain one opposite, tables down the room.
        c.stocked(x1 - 1, y, z0 + 1, s(Blocks.BARREL), SiteLoot.CACHE);
        c.set(x0 + 1, y, z0 + 1, s(Blocks.BARREL));
        for (int x = -6; x <= 6; x += 3) {
            // x = 0 is skipped because the commander stands at (0, -15) on this table row.
            if (x != 0) {
                table(c, x, y, z0 + 3, Blocks.DARK_OAK_FENCE, Blocks.DARK_OAK_PRESSURE_PLATE);
            }
        }
        c.set(x0 + 1, y, z1 - 1, s(Blocks.POTTED_AZALEA));
        c.set(x1 - 1, y, z1 - 1, s(Blocks.POTTED_AZALEA));
        for (int x : new int[]{-6, 0, 6}) {
            // Lanterns hang down the middle row, z = -15, just under the roof at f + 6.
            c.set(x, f + 5, -15, BuildKit.hangingLantern());
        }
        for (int x : new int[]{-3, 3}) {
            wallBanner(c, x, f + 3, z1 + 1, Blocks.BLUE_WALL_BANNER, Direction.SOUTH);
        }
        resident(c, 0, y, -15, VillagerProfession.CARTOGRAPHER, "commander");
    }

    // --------------------------------------------------------- soldiers' quarters

    /** Bunked longhouse: trapdoor lattice windows, beds in rows, barrels and a chest. */
    private static void barracks(Canvas c, int g) {
        int x0 = -22;
        int x1 = -15;
        int z0 = -12;
        int z1 = 8;
        c.fill(x0, g, z0, x1, g, z1, BASE);
        c.fill(x0 + 1, g, z0 + 1, x1 - 1, g, z1 - 1, s(Blocks.SPRUCE_PLANKS)); // plank floor
        for (int y = g + 1; y <= g + 4; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!edge) {
                        c.set(x, y, z, AIR);
                        continue;
                    }
                    boolean post = (x == x0 || x == x1) && (z - z0) % 4 == 0
                            || (z == z0 || z == z1) && (x == x0 || x == x1);
                    if (post) {
                        c.set(x, y, z, POST);
                    } else if (x == x1 && y == g + 2 && (z - z0) % 4 == 2) {
                        c.set(x, y, z, lattice(Blocks.SPRUCE_TRAPDOOR, Direction.EAST)); // windows
                    } else {
                        c.set(x, y, z, WHITE);
                    }
                }
            }
        }
        door(c, x1, g + 1, -2, Blocks.SPRUCE_DOOR, Direction.WEST);
        c.kit().roof(x0, z0, x1, z1, g + 5, RoofTiles.GREY, false);
        c.room(x0 + 1, g + 1, z0 + 1, x1 - 1, g + 4, z1 - 1);
        // Beds along the west side, leaving the door row clear.
        for (int z = z0 + 1; z <= z1 - 1; z += 2) {
            // The loop visits odd z from -11 to 7, and this drops only -3, the row beside the door
            // at z = -2.
            if (z == -2 || z == -3) {
                continue;
            }
            bed(c, x0 + 2, g + 1, z, Direction.WEST, Blocks.BLUE_BED);
        }
        // Barrels along the east wall, a chest at the south end.
        for (int z = z0 + 1; z <= z1 - 1; z += 4) {
            c.set(x1 - 1, g + 1, z, s(Blocks.BARREL));
        }
        c.set(x1 - 1, g + 1, z1 - 1, s(Blocks.CHEST));
        for (int z : new int[]{-6, 4}) {
            c.set(x0 + 4, g + 4, z, BuildKit.hangingLantern());
        }
        resident(c, x1 - 2, g + 1, 0, VillagerProfession.WEAPONSMITH, "quartermaster");
    }

    // ----------------------------------------------------------------- stables

    /** Roofed stalls with fenced bays, hay and water, and two horses. */
    private static void stables(Canvas c, int g) {
        int x0 = TX - 6;
        int x1 = TX + 1;
        int z0 = TZ + 18;
        int z1 = TZ + 30;
        c.fill(x0, g, z0, x1, g, z1, s(Blocks.COARSE_DIRT));
        for (int z = z0; z <= z1; z += 4) {
            for (int x : new int[]{x0, x1}) {
                for (int y = g + 1; y <= g + 4; y++) {
                    c.set(x, y, z, POST);
                }
            }
        }
        for (int z = z0 + 1; z <= z1 - 1; z++) {
            // Posts stand every fourth z from z0 (1, 5, 9, 13), and the rails and gates fill the
            // gaps between them.
            if ((z - z0) % 4 != 0) {
                c.set(x1, g + 1, z, s(Blocks.DARK_OAK_FENCE));
            }
        }
        for (int z = z0 + 4; z < z1; z += 4) {
            for (int x = x0 + 1; x < x1; x++) {
                c.set(x, g + 1, z, s(Blocks.DARK_OAK_FENCE));
            }
        }
        for (int z = z0 + 1; z < z1; z++) {
            if ((z - z0) % 4 != 0) {
                // One gate per bay, at its middle: z 3, 7 and 11.
                c.set(x0, g + 1, z, (z - z0) % 4 == 2
                        ? Blocks.DARK_OAK_FENCE_GATE.defaultBlockState()
                                .setValue(FenceGateBlock.FACING, Direction.EAST)
                        : s(Blocks.DARK_OAK_FENCE));
            }
        }
        // Feed troughs along the bays: hay, water cauldron.
        for (int z = z0 + 2; z < z1; z += 4) {
            c.set(x1 - 1, g + 1, z, s(Blocks.HAY_BLOCK));
            c.set(x1 - 1, g + 1, z + 1, s(Blocks.WATER_CAULDRON));
        }
        c.kit().roof(x0, z0, x1, z1, g + 5, RoofTiles.GREY, false);
        for (int z : new int[]{3, 11}) {
            c.set(20, g + 4, z, BuildKit.hangingLantern());
        }
        // One horse goes in the first bay (z 3) and one in the last (z 11), both at x 18.
        c.spawn(x0 + 3, g + 1, z0 + 2, Direction.WEST, EntityType.HORSE, horse -> { });
        c.spawn(x0 + 3, g + 1, z1 - 2, Direction.WEST, EntityType.HORSE, horse -> { });
    }

    // ---------------------------------------------------------- training ground

    /** Target dummies, two benches, a grindstone, an anvil and a smithing table. */
    private static void training(Canvas c, int g) {
        // Target dummies: fence post, hay body, target head, fence arms.
        for (int x = -6; x <= 6; x += 4) {
            for (int z : new int[]{-6, -2}) {
                // This maps the loop's -6, -2, 2, 6 to -6, -4, 4, 6, keeping dummies and arms off
                // the path at x -2..2. The arm at x = -5 is shared by two dummies.
                int dx = x == -2 ? -4 : x == 2 ? 4 : x;
                c.set(dx, g + 1, z, s(Blocks.DARK_OAK_FENCE));
                c.set(dx, g + 2, z, s(Blocks.HAY_BLOCK));
                c.set(dx, g + 3, z, s(Blocks.TARGET));
                c.set(dx - 1, g + 2, z, s(Blocks.DARK_OAK_FENCE));
                c.set(dx + 1, g + 2, z, s(Blocks.DARK_OAK_FENCE));
            }
        }
        // Benches: slabs on fence legs.
        for (int[] r : new int[][]{{-10, 4}, {6, 4}}) {
            for (int i = 0; i < 4; i++) {
                c.set(r[0] + i, g + 1, r[1], s(Blocks.DARK_OAK_FENCE));
                c.set(r[0] + i, g + 2, r[1], BuildKit.slab(Blocks.SPRUCE_SLAB, SlabType.BOTTOM));
            }
        }
        // Grindstone by the west bench, anvil and smithing table by the east one.
        c.set(-11, g + 1, 4, s(Blocks.GRINDSTONE));
        c.set(10, g + 1, 4, s(Blocks.ANVIL));
        c.set(10, g + 1, 5, s(Blocks.SMITHING_TABLE));
    }

    // --------------------------------------------------------------- infirmary

    /** Open-sided sick bay under a wool ceiling: two beds, a brewing stand and the medic. */
    private static void infirmary(Canvas c, int g) {
        int x0 = -20;
        int x1 = -12;
        int z0 = 14;
        int z1 = 20;
        for (int[] p : new int[][]{{x0, z0}, {x1, z0}, {x0, z1}, {x1, z1}}) {
            for (int y = g + 1; y <= g + 3; y++) {
                c.set(p[0], y, p[1], POST);
            }
        }
        c.fill(x0, g + 4, z0, x1, g + 4, z1, s(Blocks.LIGHT_BLUE_WOOL)); // ceiling
        for (int x = x0; x <= x1; x++) {
            for (int z : new int[]{z0, z1}) {
                // Azure slab eaves run only along the north and south edges of the wool ceiling.
                c.set(x, g + 5, z, BuildKit.slab(MurimBlocks.AZURE_ROOF_TILE_SLAB.get(), SlabType.BOTTOM));
            }
        }
        c.fill(x0 + 1, g, z0 + 1, x1 - 1, g, z1 - 1, s(Blocks.SPRUCE_PLANKS));
        c.room(x0 + 1, g + 1, z0 + 1, x1 - 1, g + 3, z1 - 1);
        bed(c, x0 + 2, g + 1, z0 + 2, Direction.WEST, Blocks.WHITE_BED);
        bed(c, x0 + 2, g + 1, z0 + 4, Direction.WEST, Blocks.WHITE_BED);
        c.set(x1 - 2, g + 1, z1 - 1, s(Blocks.BREWING_STAND));
        c.set(x1 - 1, g + 1, z1 - 1, s(Blocks.WATER_CAULDRON));
        c.set(x1 - 1, g + 1, z0 + 1, s(Blocks.BARREL));
        c.set(x0 + 4, g + 3, z0 + 3, BuildKit.hangingLantern());
        resident(c, x0 + 5, g + 1, z0 + 3, VillagerProfession.CLERIC, "medic");
    }

    // --------------------------------------------------------------- the board

    /** A birch notice board between two posts under an azure slab eave. */
    private static void noticeBoard(Canvas c, int g) {
        int z = Z1 - 5;
        for (int x : new int[]{5, 9}) {
            for (int y = g + 1; y <= g + 4; y++) {
                c.set(x, y, z, POST);
            }
        }
        for (int x = 6; x <= 8; x++) {
            for (int y = g + 2; y <= g + 4; y++) {
                c.set(x, y, z, s(Blocks.BIRCH_PLANKS));
            }
        }
        for (int x = 4; x <= 10; x++) {
            c.set(x, g + 5, z, BuildKit.slab(MurimBlocks.AZURE_ROOF_TILE_SLAB.get(), SlabType.BOTTOM));
        }
        c.set(7, g + 1, z, s(Blocks.LECTERN)); // a lectern beneath the board
    }

    // ------------------------------------------------------------------- props

    /** A stone well with a winch beam and chain. */
    private static void well(Canvas c, int wx, int wz, int g) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                boolean centre = dx == 0 && dz == 0;
                // The shaft goes four blocks down. Its bottom block stays stone, so the water at g
                // - 3..g rests on it, and the rim above leaves the centre open.
                for (int y = g - 4; y <= g; y++) {
                    c.set(wx + dx, y, wz + dz,
                            centre && y > g - 4 ? s(Blocks.WATER) : s(Blocks.MOSSY_STONE_BRICKS));
                }
                if (!centre) {
                    c.set(wx + dx, g + 1, wz + dz, s(Blocks.STONE_BRICK_WALL));
                }
            }
        }
        for (int dx : new int[]{-1, 1}) {
            c.set(wx + dx, g + 2, wz, s(Blocks.DARK_OAK_FENCE));
        }
        for (int dx = -1; dx <= 1; dx++) {
            c.set(wx + dx, g + 3, wz, BEAM);
        }
        // The chain hangs from the beam at g + 3 into the open space above the water.
        c.set(wx, g + 2, wz, s(Blocks.CHAIN));
    }

    /** A pile of barrels and hay bales with one stocked barrel. */
    private static void supplies(Canvas c, int g) {
        // (13, 19) is left out so the stocked barrel below has that spot.
        int[][] cargo = {{12, 18}, {13, 18}, {14, 18}, {12, 19}, {14, 19}};
        for (int[] p : cargo) {
            // Each spot is an even pick between barrel and hay, keyed on its position.
            c.set(p[0], g + 1, p[1], c.chance(p[0], g, p[1], 0.5)
                    ? s(Blocks.BARREL) : s(Blocks.HAY_BLOCK));
        }
        c.stocked(13, g + 1, 19, s(Blocks.BARREL), SiteLoot.CACHE);
        c.set(12, g + 2, 18, s(Blocks.BARREL)); // stacked on top
    }

    /** A tea stall by the road: table and stools, a campfire and the keeper. */
    private static void teaStall(Canvas c, int g) {
        int x0 = 10;
        int x1 = 16;
        int z0 = Z1 + 4;
        int z1 = Z1 + 10;
        c.fill(x0, g, z0, x1, g, z1, s(Blocks.SPRUCE_PLANKS));
        c.carried(x0, z0, x1, z1, g);
        for (int[] p : new int[][]{{x0, z0}, {x1, z0}, {x0, z1}, {x1, z1}}) {
            for (int y = g + 1; y <= g + 3; y++) {
                c.set(p[0], y, p[1], POST);
            }
        }
        c.kit().gableRoof(x0, z0, x1, z1, g + 4, RoofTiles.GREY, s(Blocks.SPRUCE_PLANKS), s(Blocks.SPRUCE_PLANKS));
        c.room(x0 + 1, g + 1, z0 + 1, x1 - 1, g + 3, z1 - 1);
        table(c, 12, g + 1, z0 + 3, Blocks.SPRUCE_FENCE, Blocks.SPRUCE_PRESSURE_PLATE);
        c.set(11, g + 1, z0 + 3, BuildKit.stair(Blocks.SPRUCE_STAIRS, Direction.EAST, Half.BOTTOM));
        c.set(13, g + 1, z0 + 3, BuildKit.stair(Blocks.SPRUCE_STAIRS, Direction.WEST, Half.BOTTOM));
        c.set(15, g + 1, z1 - 1, Blocks.CAMPFIRE.defaultBlockState());
        c.set(15, g + 1, z0 + 1, s(Blocks.BARREL));
        c.set(11, g + 1, z1 - 1, s(Blocks.FLOWER_POT));
        c.set(13, g + 3, z0 + 3, BuildKit.hangingLantern());
        resident(c, 14, g + 1, z0 + 2, VillagerProfession.FARMER, "tea_keeper");
    }

    // -------------------------------------------------------------- the garrison

    private static void garrison(Canvas c, int g) {
        // Two spear guards inside the gate, two sword disciples in the yard, an archer on
        // the watchtower, the sergeant in the hall, a warrior monk at the infirmary and a
        // merchant on the road outside.
        c.spawn(-2, g + 1, 21, Direction.SOUTH,
                MurimEntities.ALLIANCE_SPEAR_GUARD.get(),
                guard -> { });
        // The guards at z = 21 stand in the yard, two blocks short of the gate gap.
        c.spawn(2, g + 1, 21, Direction.SOUTH,
                MurimEntities.ALLIANCE_SPEAR_GUARD.get(),
                guard -> { });
        c.spawn(-5, g + 1, -4, Direction.EAST,
                MurimEntities.ALLIANCE_SWORD_DISCIPLE.get(),
                disciple -> { });
        c.spawn(5, g + 1, -4, Direction.WEST,
                MurimEntities.ALLIANCE_SWORD_DISCIPLE.get(),
                disciple -> { });
        // For h = 18, g + 20 is top + 2, one above the loft floor. (24, -14) is three blocks out
        // from the centre, inside the rail at four.
        c.spawn(TX + 3, g + 20, TZ + 3, Direction.SOUTH,
                MurimEntities.ALLIANCE_ARCHER.get(),
                archer -> { });
        // g + 2 is the hall's walking level, one above its raised floor at f.
        c.spawn(4, g + 2, -14, Direction.SOUTH,
                MurimEntities.ALLIANCE_SERGEANT.get(),
                sergeant -> { });
        c.spawn(-14, g + 1, 16, Direction.EAST,
                MurimEntities.ALLIANCE_WARRIOR_MONK.get(),
                monk -> { });
        c.spawn(-5, g + 1, 31, Direction.EAST,
                MurimEntities.ALLIANCE_MERCHANT.get(),
                merchant -> { });
    }

    /** An alliance townsman with a fixed trade and calling. */
    private static void resident(Canvas c, int x, int y, int z, VillagerProfession trade,
            String title) {
        c.spawn(x, y, z, Direction.SOUTH, EntityType.VILLAGER, villager -> {
            villager.setVillagerData(villager.getVillagerData()
                    .setType(VillagerType.PLAINS)
                    .setProfession(trade)
                    .setLevel(1));
            villager.setVillagerXp(1);
            // The title completes a language key: "commander" gives
            // villager.peldevex.alliance_outpost.commander.
            villager.setCustomName(Component.translatable(
                    "villager.peldevex.alliance_outpost." + title));
            // Trades are set up last, once profession and level are in place.
            MurimTrades.townsfolk(villager);
        });
    }
}
