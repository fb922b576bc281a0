package com.peldevex.world.structure.site;

import com.peldevex.mob.MountainBanditEntity;
import com.peldevex.mob.MurimEntities;
import com.peldevex.world.structure.kit.BuildKit;
import com.peldevex.world.structure.kit.RoofTiles;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.Half;

/**
 * The Beacon Post: a sandstone fort, walled all round with a tower at each corner and a signal beacon on the wall.
 * Inside stand a gatehouse, a hall, a dormitory, stables and a yard; raiders hold it.
 */
final class BeaconPost extends Site {

    /** Height of the curtain wall above the ground. */
    static final int WALL = 7;
    private static final BlockState EARTH = s(Blocks.SANDSTONE);
    private static final BlockState BASE = s(Blocks.SMOOTH_SANDSTONE);
    private static final BlockState BAND = s(Blocks.CUT_SANDSTONE);
    private static final BlockState RED = log(Blocks.STRIPPED_MANGROVE_LOG, Direction.Axis.Y);
    private static final int DUNE_RAIDER = 3;

    @Override
    public int reach() {
        // 21 matches the far end of the road at z = 21, the farthest any step places a block from
        // the origin.
        return 21;
    }

    @Override
    public List<Site.Part> parts() {
        return List.of(new Site.Part(-17, -17, 17, 21, 0, 22));
    }

    @Override
    public int probe() {
        return 15;
    }

    @Override
    public int[] levels(Site.Probe p) {
        return flat(p, probe(), 8, false);
    }

    @Override
    public void build(Canvas c, int part, int[] levels) {
        int g = levels[0];
        prepare(c, -17, -17, 17, 17, g, g + 24, s(Blocks.SAND), s(Blocks.SANDSTONE));
        // A paved path from the hall to the gate.
        pave(c, -1, -6, 1, 15, g, BASE, BASE, s(Blocks.CUT_SANDSTONE));
        c.carried(-1, -6, 1, 15, g);

        // Order matters: the turrets clear the wall's crenellation row inside their footprint, the
        // beacon overwrites the northeast turret's top, and the gatehouse cuts its passage through
        // the finished wall, so each must run after what it overwrites.
        walls(c, g);
        for (int sx : new int[] { -1, 1 }) {
            for (int sz : new int[] { -1, 1 }) {
                turret(c, sx, sz, g);
            }
        }
        beacon(c, g);
        gatehouse(c, g);
        hall(c, g);
        // The two wings are turned opposite ways, so their fronts point in opposite directions
        // along x.
        dormitory(c.frame(-10, 2, Rotation.COUNTERCLOCKWISE_90), g);
        stables(c.frame(10, 2, Rotation.CLOCKWISE_90), g);
        yard(c, g);

        // The road leading out from the gate.
        prepare(c, -2, 18, 2, 21, g, g + 8, s(Blocks.SAND), EARTH);
        pave(c, -1, 16, 1, 21, g, BASE, BASE, s(Blocks.CUT_SANDSTONE));
        c.carried(-1, 16, 1, 21, g);
        raider(c, 0, g + 1, 1, Direction.SOUTH);

        raider(c, 1, g + 1, 5, Direction.WEST);
    }

    private static void raider(Canvas c, int x, int y, int z, Direction facing) {
        c.spawn(x, y, z, facing, MurimEntities.MOUNTAIN_BANDIT.get(),
                (MountainBanditEntity b) -> b.setVariant(DUNE_RAIDER));
    }

    /** The curtain wall: a ring crenellated on its outer edge, with a stair up to the walk. */
    private static void walls(Canvas c, int g) {
        for (int x = -14; x <= 14; x++) {
            for (int z = -14; z <= 14; z++) {
                // The ring is the square distance from the centre; rings 13 and 14 give a wall two
                // blocks thick around the open yard.
                int ring = Math.max(Math.abs(x), Math.abs(z));
                if (ring < 13) continue;
                c.footing(x, g, z, EARTH);
                for (int y = g + 1; y <= g + 7; y++) {
                    c.set(x, y, z, y == g + 1 ? BASE : (y == g + 7 ? BAND : EARTH));
                }
                if (ring == 14) {
                    // The parity test holds for negative sums too: for x = -14, z = 3 the
                    // remainder is -1, not 0, so it is a gap, and merlons alternate without a
                    // break across the axes.
                    c.set(x, g + 7 + 1, z, (x + z) % 2 == 0 ? EARTH : AIR); // crenellations
                }
                c.carried(x, z, x, z, g);
            }
        }
        // A run of stairs climbs to the wall walk.
        for (int i = 0; i < 7; i++) {
            // Seven steps rise from g + 1 to g + 7 along z = 12, just inside the wall and east of
            // the gatehouse at x = 4; the top step at x = 11 is level with the wall's top course.
            int x = 5 + i;
            int y = g + 1 + i;
            c.set(x, y, 12, BuildKit.stair(Blocks.SANDSTONE_STAIRS, Direction.EAST, Half.BOTTOM));
            // Fill beneath each step so the flight is solid rather than hanging.
            for (int yy = g + 1; yy < y; yy++) c.set(x, yy, 12, EARTH);
        }
    }

    /** A corner tower jutting past the wall, crenellated on its outer rim. */
    private static void turret(Canvas c, int sx, int sz, int g) {
        for (int a = 12; a <= 16; a++) {
            for (int b = 12; b <= 16; b++) {
                // The sign factors copy one layout into all four corners. Because a and b are
                // distances from the centre, the rim and parity tests come out the same in every
                // corner. The range 12..16 covers the wall rings and juts two blocks past them.
                int x = sx * a;
                int z = sz * b;
                c.footing(x, g, z, EARTH);
                c.carried(x, z, x, z, g);
                for (int y = g + 1; y <= g + 7; y++) {
                    c.set(x, y, z, y == g + 1 ? BASE : (y == g + 7 ? BAND : EARTH));
                }
                boolean rim = a == 16 || b == 16;
                // Setting AIR off the rim also removes the wall's merlons that fall inside the
                // tower, which is why this runs after walls().
                c.set(x, g + 7 + 1, z, rim && (a + b) % 2 == 0 ? EARTH : AIR);
            }
        }
    }

    /** The beacon pillar on the wall: solid sandstone banded with hay, laddered, crowned with a signal fire. */
    private static void beacon(Canvas c, int g) {
        // The pillar covers x 13..15 and z -15..-13, inside the northeast tower. Its base g + 8 is
        // the tower's crenellation row, so it must be built after turret().
        int x0 = 13;
        int z0 = -15;
        int base = g + 7 + 1;
        int top = g + 7 + 7;
        for (int y = base; y <= top; y++) {
            for (int x = x0; x <= x0 + 2; x++) {
                for (int z = z0; z <= z0 + 2; z++) {
                    // Every third row is hay: with base = g + 8, rows g + 10 and g + 13.
                    boolean band = (y - base) % 3 == 2;
                    // Hay under the fire's centre agrees with vanilla, which sets SIGNAL_FIRE from
                    // whether hay lies beneath when the block below updates.
                    c.set(x, y, z, band || (y == top && x == x0 + 1 && z == z0 + 1)
                            ? s(Blocks.HAY_BLOCK) : EARTH);
                }
            }
        }
        // A wall cap round the top, with the signal fire at its centre.
        for (int x = x0; x <= x0 + 2; x++) {
            for (int z = z0; z <= z0 + 2; z++) {
                if (x == x0 + 1 && z == z0 + 1) {
                    c.set(x, top + 1, z, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.SIGNAL_FIRE, true));
                } else if (!(x == x0 && z == z0 + 1)) { // the ladder face stays open
                    c.set(x, top + 1, z, s(Blocks.SANDSTONE_WALL));
                }
            }
        }
        // The ladder hangs on the pillar's west face at x = 12, climbing from the tower top. The
        // cap is left open above it at x0, z0 + 1.
        ladder(c, x0 - 1, base, top, z0 + 1, Direction.WEST);
    }

    /** The gatehouse: a passage through the wall with a lookout room above it. */
    private static void gatehouse(Canvas c, int g) {
        // The gate block, with the passage cut through it.
        for (int x = -4; x <= 4; x++) {
            for (int z = 12; z <= 15; z++) {
                c.footing(x, g, z, EARTH);
                // The passage is three wide and four high (g + 1 to g + 4). It runs z 12..15 and
                // so cuts through both wall rings at z = 13 and 14.
                boolean passage = Math.abs(x) <= 1;
                for (int y = g + 1; y <= g + 7; y++) {
                    if (passage && y <= g + 4) {
                        c.set(x, y, z, AIR);
                    } else {
                        // An extra band at g + 5 sits just above the passage opening.
                        c.set(x, y, z, y == g + 1 ? BASE : (y == g + 7 || y == g + 5 ? BAND : EARTH));
                    }
                }
                if (passage) c.set(x, g, z, BASE);
                if (z == 15 || z == 12) c.set(x, g + 7 + 1, z, AIR);
            }
        }
        c.carried(-4, 12, 4, 15, g);
        c.room(-1, g + 1, 12, 1, g + 4, 15);

        // The lookout room on top: red posts, a terracotta sill and trapdoor lattice.
        int f = g + 7;
        for (int x = -4; x <= 4; x++) {
            for (int z = 12; z <= 15; z++) {
                boolean edge = Math.abs(x) == 4 || z == 12 || z == 15;
                for (int y = f + 1; y <= f + 4; y++) {
                    if (!edge) {
                        c.set(x, y, z, AIR);
                        continue;
                    }
                    // Posts stand at the corners and at |x| = 1, flanking the centre of the front
                    // and back faces.
                    boolean column = (Math.abs(x) == 4 || Math.abs(x) == 1) && (z == 12 || z == 15);
                    if (column) {
                        c.set(x, y, z, RED);
                    } else if (Math.abs(x) == 4) {
                        c.set(x, y, z, y == f + 1 ? s(Blocks.RED_TERRACOTTA)
                                : lattice(Blocks.DARK_OAK_TRAPDOOR, x < 0 ? Direction.WEST : Direction.EAST));
                    } else {
                        c.set(x, y, z, y == f + 1 ? s(Blocks.RED_TERRACOTTA)
                                : lattice(Blocks.DARK_OAK_TRAPDOOR, z == 12 ? Direction.NORTH : Direction.SOUTH));
                    }
                }
            }
        }
        // The doors at x = ±4 open at f + 1 = g + 8, the standing level on the wall walk. They are
        // placed after the lattice so they replace it.
        door(c, -4, f + 1, 13, Blocks.DARK_OAK_DOOR, Direction.EAST);
        door(c, 4, f + 1, 13, Blocks.DARK_OAK_DOOR, Direction.WEST);
        // Inside: the alarm bell, a note block and a stocked barrel.
        c.set(0, f + 1, 14, Blocks.BELL.defaultBlockState()
                .setValue(BellBlock.ATTACHMENT, BellAttachType.FLOOR)
                .setValue(BellBlock.FACING, Direction.EAST));
        c.set(-2, f + 1, 14, s(Blocks.NOTE_BLOCK));
        c.stocked(2, f + 1, 14, s(Blocks.BARREL), SiteLoot.CACHE);
        c.set(0, f + 4, 13, BuildKit.hangingLantern());
        // The lookout's roof.
        c.kit().roof(-4, 12, 4, 15, f + 5, RoofTiles.GREY, false);
        c.room(-3, f + 1, 13, 3, f + 4, 14);
        // Banners on the gate's outer face.
        wallBanner(c, -2, g + 4, 16, Blocks.RED_WALL_BANNER, Direction.SOUTH);
        wallBanner(c, 2, g + 4, 16, Blocks.RED_WALL_BANNER, Direction.SOUTH);
    }

    /** The hall: red-posted and grey-tiled, with charts and bookshelves along its back wall. */
    private static void hall(Canvas c, int g) {
        int x0 = -6;
        int x1 = 6;
        int z0 = -11;
        int z1 = -7;
        int f = g + 1;
        // The platform raises the hall one block, with its floor surface at f. The stairs at z1 +
        // 2 = -5 climb from the path onto it.
        c.fill(x0 - 1, g, z0 - 1, x1 + 1, f, z1 + 1, BASE);
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int z = z0 - 1; z <= z1 + 1; z++) c.footing(x, g - 1, z, EARTH);
        }
        c.carried(x0 - 1, z0 - 1, x1 + 1, z1 + 1, f);
        for (int x = -1; x <= 1; x++) {
            c.set(x, g + 1, z1 + 2, BuildKit.stair(Blocks.SMOOTH_SANDSTONE_STAIRS, Direction.NORTH, Half.BOTTOM));
        }
        for (int y = f + 1; y <= f + 4; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!edge) {
                        c.set(x, y, z, AIR);
                        continue;
                    }
                    // x % 3 is 0 for -3 and -6 as well, so posts stand at x = -6, -3, 0, 3, 6
                    // front and back, plus mid-side at z = -9. The front post at x = 0 is later
                    // replaced by the door.
                    boolean column = ((x == x0 || x == x1 || x % 3 == 0) && (z == z0 || z == z1))
                            || ((x == x0 || x == x1) && z == (z0 + z1) / 2);
                    if (column) {
                        c.set(x, y, z, RED);
                    } else if (z == z1 && y >= f + 2 && y <= f + 3) {
                        c.set(x, y, z, lattice(Blocks.DARK_OAK_TRAPDOOR, Direction.SOUTH));
                    } else {
                        c.set(x, y, z, BASE);
                    }
                }
            }
        }
        door(c, 0, f + 1, z1, Blocks.DARK_OAK_DOOR, Direction.NORTH);
        c.kit().gableRoof(x0, z0, x1, z1, f + 5, RoofTiles.GREY, s(Blocks.DARK_OAK_PLANKS), BASE);
        c.room(x0 + 1, f + 1, z0 + 1, x1 - 1, f + 4, z1 - 1);
        // Lectern, charts, bookshelves and banners along the back wall.
        int y = f + 1;
        c.set(0, y, z0 + 1, s(Blocks.LECTERN));
        c.set(-1, y, z0 + 1, s(Blocks.CARTOGRAPHY_TABLE));
        c.set(1, y, z0 + 1, s(Blocks.CARTOGRAPHY_TABLE));
        for (int x = x0 + 1; x <= x1 - 1; x++) {
            // Bookshelves two high fill x = ±3..±5, leaving -2..2 for the lectern, the tables and
            // the banners.
            if (Math.abs(x) >= 3) {
                c.set(x, y, z0 + 1, s(Blocks.BOOKSHELF));
                c.set(x, y + 1, z0 + 1, s(Blocks.BOOKSHELF));
            }
        }
        wallBanner(c, -2, y + 2, z0 + 1, Blocks.YELLOW_WALL_BANNER, Direction.SOUTH);
        wallBanner(c, 2, y + 2, z0 + 1, Blocks.YELLOW_WALL_BANNER, Direction.SOUTH);
        // Barrels and a potted bush by the front wall.
        c.set(x0 + 1, y, z1 - 1, s(Blocks.BARREL));
        c.set(x1 - 1, y, z1 - 1, s(Blocks.BARREL));
        c.set(x0 + 1, y, z1 - 2, s(Blocks.POTTED_DEAD_BUSH));
        for (int x : new int[] { -3, 3 }) c.set(x, f + 4, -9, BuildKit.hangingLantern());
        raider(c, 2, y, -9, Direction.SOUTH);
    }

    /** The dormitory: a row of beds with barrels between them. */
    private static void dormitory(Canvas h, int g) {
        int x0 = -7;
        int x1 = 7;
        int z0 = -2;
        int z1 = 1;
        int f = g + 1;
        shedHouse(h, g, x0, z0, x1, z1);
        // Beds on the odd bays, barrels on the even ones.
        for (int x = x0 + 1; x <= x1 - 1; x++) {
            if (x == 0) continue; // the door bay
            // Math.abs matters here: -3 % 2 is -1 in Java, so without it the west beds would
            // become barrels. Beds go at ±1, ±3, ±5 and barrels at ±2, ±4, ±6.
            boolean bedHere = Math.abs(x) % 2 == 1;
            if (bedHere) {
                bed(h, x, f, z0 + 2, Direction.NORTH, Blocks.BROWN_BED);
            } else {
                h.set(x, f, z0 + 1, s(Blocks.BARREL));
            }
        }
        door(h, 0, f, z1, Blocks.SPRUCE_DOOR, Direction.NORTH);
        for (int x : new int[] { -4, 4 }) h.set(x, f + 2, 0, BuildKit.hangingLantern());
        h.set(x1 - 1, f, z1 - 1, s(Blocks.CRAFTING_TABLE));
        h.room(x0 + 1, f, z0 + 1, x1 - 1, f + 2, z1 - 1);
        raider(h, 0, f, -1, Direction.SOUTH);
    }

    /** The stables: fenced stalls open to the front, with hay and water cauldrons. */
    private static void stables(Canvas h, int g) {
        int x0 = -7;
        int x1 = 7;
        int z0 = -2;
        int z1 = 1;
        int f = g + 1;
        shedHouse(h, g, x0, z0, x1, z1);
        // The front wall is opened up, leaving a post every third block.
        for (int x = x0 + 1; x <= x1 - 1; x++) {
            for (int y = f; y <= f + 2; y++) {
                // Posts fall at x = -6, -3, 0, 3, 6. This loop also overwrites the lattice windows
                // that shedHouse put in the front wall.
                h.set(x, y, z1, x % 3 == 0 ? log(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.Y) : AIR);
            }
        }
        for (int x = x0; x <= x1; x++) h.set(x, g, z1 + 1, s(Blocks.COARSE_DIRT));
        for (int x : new int[] { -3, 3 }) {
            // The stall dividers at x = ±3 line up with the front posts there.
            for (int z = z0 + 1; z <= z1 - 1; z++) h.set(x, f, z, s(Blocks.SPRUCE_FENCE));
        }
        for (int x = x0 + 1; x <= x1 - 1; x++) {
            if (Math.abs(x) == 3) continue; // the stall fences
            // Adding 7 keeps the operand non-negative for x down to -6, so cauldrons land at x =
            // -4, -1, 2, 5; for example -4 + 7 = 3.
            h.set(x, f, z0 + 1, (x + 7) % 3 == 0 ? s(Blocks.WATER_CAULDRON) : s(Blocks.HAY_BLOCK));
            if (h.chance(x, f, z0 + 2, 0.5)) h.set(x, f, z0 + 2, s(Blocks.HAY_BLOCK));
        }
        for (int x : new int[] { -5, 0, 5 }) h.set(x, f + 2, 0, BuildKit.hangingLantern());
        h.room(x0 + 1, f, z0 + 1, x1 - 1, f + 2, z1 - 1);
    }

    /** The shell shared by the dormitory and the stables: a lean-to on stripped-log corner posts. */
    private static void shedHouse(Canvas h, int g, int x0, int z0, int x1, int z1) {
        int f = g + 1;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                h.set(x, g, z, BASE);
                h.footing(x, g - 1, z, EARTH);
                boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                for (int y = f; y <= f + 2; y++) {
                    if (!edge) {
                        h.set(x, y, z, AIR);
                    } else {
                        boolean post = (x == x0 || x == x1) && (z == z0 || z == z1);
                        h.set(x, y, z, post ? log(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.Y) : BASE);
                    }
                }
            }
        }
        h.carried(x0, z0, x1, z1, g);
        // Trapdoor lattice windows in the front wall.
        for (int x = x0 + 3; x <= x1 - 2; x += 4) {
            if (x == 0) continue;
            h.set(x, f + 1, z1, lattice(Blocks.DARK_OAK_TRAPDOOR, Direction.SOUTH));
        }
        h.kit().shedRoof(x0, z0, x1, z1, f + 3, RoofTiles.GREY, s(Blocks.SPRUCE_PLANKS), BASE);
    }

    /** The well and the loading yard of the post. */
    private static void yard(Canvas c, int g) {
        // The well: a water shaft, walled round, with a beam and chain over it.
        int wx = -4;
        int wz = 3;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                boolean centre = dx == 0 && dz == 0;
                for (int y = g - 4; y <= g; y++) {
                    // The shaft has a BASE floor at g - 4 and water from g - 3 up to g, flush with
                    // the ground.
                    c.set(wx + dx, y, wz + dz, centre && y > g - 4 ? s(Blocks.WATER) : BASE);
                }
                if (!centre) c.set(wx + dx, g + 1, wz + dz, s(Blocks.SANDSTONE_WALL));
            }
        }
        // The fence posts at g + 2 carry the beam at g + 3, and the chain hangs beneath the beam's
        // centre over the water.
        for (int dx : new int[] { -1, 1 }) c.set(wx + dx, g + 2, wz, s(Blocks.SPRUCE_FENCE));
        for (int dx = -1; dx <= 1; dx++) {
            c.set(wx + dx, g + 3, wz, log(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.X));
        }
        c.set(wx, g + 2, wz, s(Blocks.CHAIN));
        // Cargo stacks of barrels and hay, some two high.
        int[][] cargo = { { 3, 4 }, { 4, 4 }, { 5, 4 }, { 3, 5 }, { 4, 5 }, { 4, 6 } };
        for (int[] p : cargo) {
            c.set(p[0], g + 1, p[1], c.chance(p[0], g, p[1], 0.5) ? s(Blocks.BARREL) : s(Blocks.HAY_BLOCK));
            // This roll is given y = g + 1 rather than g, so it is a separate draw from the first.
            // The top barrel can sit on either a barrel or hay.
            if (c.chance(p[0], g + 1, p[1], 0.4)) c.set(p[0], g + 2, p[1], s(Blocks.BARREL));
        }
        // A hitching rail, and lantern posts along both sides of the path.
        for (int z = -2; z <= 2; z++) c.set(6, g + 1, z, s(Blocks.SPRUCE_FENCE));
        // The posts stand at x = ±2, one block outside the three-wide path at x -1..1.
        for (int z : new int[] { -4, 3, 10 }) {
            lanternPost(c, -2, g + 1, z, 2, s(Blocks.SANDSTONE_WALL));
            lanternPost(c, 2, g + 1, z, 2, s(Blocks.SANDSTONE_WALL));
        }
    }
}
