/*
 * Defines a walled water garden that a site generator places on flat ground. levels accepts a spot
 * from a flatness probe and lifts the ground level to at least sea level. build then levels the
 * plot and lays down, in order, the walls, the pond, the paths and footbridge, the hall, the tea
 * pavilion, the gallery and the plantings. The pond and onBridge shape tests are shared by the
 * water, path and line steps, so paving skips open water and lotus pads stay off the bridge. Each
 * building spawns a named villager tagged through MurimTrades, whose tick handler later turns
 * emerald trades into cash strings.
 */
package com.peldevex.world.structure.site;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.ceil;
import static java.lang.Math.cos;
import static java.lang.Math.floorMod;
import static java.lang.Math.hypot;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.round;
import static java.lang.Math.sin;
import static net.minecraft.core.Direction.EAST;
import static net.minecraft.core.Direction.NORTH;
import static net.minecraft.core.Direction.SOUTH;
import static net.minecraft.core.Direction.WEST;

import com.peldevex.world.block.MurimBlocks;
import com.peldevex.world.structure.kit.BuildKit;
import com.peldevex.world.structure.kit.RoofTiles;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BambooLeaves;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * A walled water garden: a pond crossed by a zigzag stone footbridge, a hall,
 * a tea pavilion and a gallery, with rockeries, trees and bamboo.
 */
final class LotusGarden extends Site {
    private static final BlockState WALL = s(Blocks.CALCITE);
    private static final BlockState CAP = s(Blocks.DEEPSLATE_TILE_WALL);
    private static final BlockState FRAME = log(Blocks.STRIPPED_DARK_OAK_LOG, Axis.Y);
    /**
     * Polished andesite fills two of the four slots, so c.pick has two chances at it.
     */
    private static final BlockState[] MOSAIC = {s(Blocks.POLISHED_ANDESITE),
        s(Blocks.ANDESITE), s(Blocks.POLISHED_ANDESITE), s(Blocks.STONE)};
    /**
     * Calcite likewise fills two of the four rockery slots.
     */
    private static final BlockState[] ROCK = {s(Blocks.CALCITE), s(Blocks.DIORITE),
        s(Blocks.TUFF), s(Blocks.CALCITE)};

    @Override public int reach() { return 20; }
    @Override public List<Part> parts() {
        return List.of(new Part(-17, -15, 17, 20, 0, 16));
    }
    @Override public int probe() { return 13; }

    @Override
    public int[] levels(Probe p) {
        // A null from flat, or a height more than 8 blocks below sea level, rejects the spot.
        // Otherwise the single level is clamped up to sea level, so a height 3 below sea level
        // builds at sea level.
        int[] h = flat(p, probe(), 10, true);
        if (h == null || h[0] < p.seaLevel() - 8) return null;
        return new int[] {Math.max(p.seaLevel(), h[0])};
    }

    /** Pond around local x = 3, stretched east-west with dented shores. */
    static boolean pond(int x, int z) {
        // The shape is an ellipse with half-axes of 8 on x and 5 on z, whose radius wobbles with
        // the angle. At (11, 0) the angle is 0 and the radius is 1.06, so 1 ≤ 1.1236 and the cell
        // is water, while (12, 0) gives 1.27 and is dry. At (3, 5) the radius drops to 0.9, so 1 >
        // 0.81 and the cell is dry. The radius never exceeds 1.16, so no cell past x -6..12 or z
        // -6..6 is water.
        double dx = (x - 3) / 8.0, dz = z / 5.0;
        double a = atan2(dz, dx);
        return dx * dx + dz * dz <= pow(1.0 + 0.10 * sin(3 * a) + 0.06 * cos(5 * a), 2);
    }

    // zigzag footbridge segments as {x0, z0, x1, z1}
    private static final int[][] BRIDGE = {
        {0, 5, 0, 2}, {0, 2, 4, 2}, {4, 2, 4, -2}, {4, -2, 0, -2}, {0, -2, 0, -6}};

    /**
     * Each segment is axis-aligned, so its inclusive bounding box is exactly the segment. For
     * example, (2, 2) lies on {0, 2, 4, 2}.
     */
    static boolean onBridge(int x, int z) {
        for (int[] s : BRIDGE) {
            if (x >= min(s[0], s[2]) && x <= max(s[0], s[2])
                && z >= min(s[1], s[3]) && z <= max(s[1], s[3])) return true;
        }
        return false;
    }

    @Override
    public void build(Canvas c, int part, int[] levels) {
        int g = levels[0];
        // Clearing and grounding come first because every later step writes over this surface.
        prepare(c, -16, -14, 16, 14, g, g + 20, s(Blocks.GRASS_BLOCK), s(Blocks.DIRT));
        // ground for the approach outside the south gate
        prepare(c, -2, 15, 2, 20, g, g + 8, s(Blocks.GRASS_BLOCK), s(Blocks.STONE_BRICKS));
        line(c, -1, 15, 1, 20, g); // approach path
        walls(c, g);
        water(c, g);
        paths(c, g);
        hall(c, g);
        pavilion(c, g);
        // The gallery is drawn in its own frame, anchored at (-14, 0) and turned a quarter
        // counterclockwise, so its local x run lies along the site's z direction.
        gallery(c.frame(-14, 0, Rotation.COUNTERCLOCKWISE_90), g);
        rockery(c, -9, 11, g, 2.2, 4);
        rockery(c, 12, -11, g, 1.8, 3);
        rockery(c, -4, 5, g, 1.4, 2);
        willow(c, -7, -3, g);
        tree(c, -10, g + 1, 2, log(MurimBlocks.OSMANTHUS.log().get(), Axis.Y),
            leaves(MurimBlocks.OSMANTHUS.leaves().get()), 2, 1.8, 0.9);
        tree(c, 8, g + 1, 12, log(MurimBlocks.OSMANTHUS.log().get(), Axis.Y),
            leaves(MurimBlocks.OSMANTHUS.leaves().get()), 2, 1.8, 0.9);
        // Bamboo grove in the southeast corner, where each cell gets a 55% chance of a stalk.
        for (int x = 11; x <= 15; x++) for (int z = 10; z <= 13; z++) {
            if (c.chance(x, g, z, 0.55)) bamboo(c, x, z, g);
        }
        for (int[] p : new int[][] {{-2, 12}, {2, 12}, {13, 5}, {13, -5}, {-11, -10}}) {
            lanternPost(c, p[0], g + 1, p[1], 1, s(Blocks.STONE_BRICK_WALL));
        }
    }

    private static void walls(Canvas c, int g) {
        for (int x = -16; x <= 16; x++) for (int z = -14; z <= 14; z++) {
            // Only perimeter cells pass: |x| = 16 or |z| = 14.
            if (abs(x) != 16 && abs(z) != 14) continue;
            c.set(x, g, z, s(Blocks.STONE_BRICKS));
            c.footing(x, g - 1, z, s(Blocks.STONE_BRICKS));
            c.carried(x, z, x, z, g);
            // south wall gives way to a tall arched gate over the approach
            boolean gate = z == 14 && abs(x) <= 4;
            // Gate columns rise two blocks higher so the arch cut below fits under the cap.
            int top = gate ? g + 7 : g + 5;
            for (int y = g + 1; y <= top; y++) c.set(x, y, z, WALL);
            c.set(x, top + 1, z, CAP);
            int along = abs(x) == 16 ? z : x;
            boolean corner = abs(x) == 16 && abs(z) == 14;
            // Lattice windows fall where the coordinate along the wall is 3 mod 6: -15, -9, -3, 3,
            // 9 and 15 on the long sides. Corners and gate columns are skipped.
            if (!corner && !gate && floorMod(along, 6) == 3) {
                Direction out = abs(x) == 16 ? (x > 0 ? EAST : WEST) : (z > 0 ? SOUTH : NORTH);
                c.set(x, g + 2, z, lattice(Blocks.DARK_OAK_TRAPDOOR, out));
                c.set(x, g + 3, z, lattice(Blocks.DARK_OAK_TRAPDOOR, out));
            }
        }
        // This runs after the wall loop so it overrides the gate columns. The circle is centred at
        // g + 3.5. At x = 0, air runs from g + 1 to g + 6 and andesite caps g + 7. At x = 2, air
        // runs from g + 2 to g + 5, with andesite at g + 1 and g + 6. At x = ±4, d2 is at least
        // 16, so the wall stays.
        for (int x = -4; x <= 4; x++) for (int y = g + 1; y <= g + 7; y++) {
            double d2 = x * x + (y - (g + 3.5)) * (y - (g + 3.5));
            if (d2 <= 7.3) c.set(x, y, 14, AIR);
            else if (d2 <= 13.5) c.set(x, y, 14, s(Blocks.POLISHED_ANDESITE));
        }
    }

    private static void water(Canvas c, int g) {
        for (int x = -6; x <= 12; x++) for (int z = -6; z <= 6; z++) {
            if (pond(x, z)) {
                // Each pond column holds mud at g - 3 and two layers of water, and the surface
                // block is cleared so the water sits one below ground.
                c.set(x, g - 3, z, s(Blocks.MUD));
                c.set(x, g - 2, z, s(Blocks.WATER));
                c.set(x, g - 1, z, s(Blocks.WATER));
                c.set(x, g, z, AIR);
                // About 30% of open-water cells get a lotus, and a quarter of those flower. Bridge
                // cells are left bare for the slabs placed later.
                if (!onBridge(x, z) && c.chance(x, g, z, 0.3)) {
                    c.set(x, g, z, s(c.chance(x, g + 1, z, 0.25)
                        ? MurimBlocks.LOTUS_BLOSSOM.get() : MurimBlocks.LOTUS_PAD.get()));
                }
            }
        }
        // The loop runs one block wider than the water loop so that it reaches every shore cell.
        for (int x = -7; x <= 13; x++) for (int z = -7; z <= 7; z++) {
            if (!pond(x, z)) {
                // pond shore, edged in cobble
                boolean shore = pond(x + 1, z) || pond(x - 1, z) || pond(x, z + 1) || pond(x, z - 1);
                // Bridge ends on the shore are left for paths to pave. The banks below are still
                // laid.
                if (shore && !onBridge(x, z)) {
                    c.set(x, g, z, c.pick(x, g, z,
                        new BlockState[] {s(Blocks.MOSSY_COBBLESTONE), s(Blocks.COBBLESTONE), s(Blocks.TUFF)}));
                }
                // Stone at g - 1 and g - 2 matches the two water layers, so the water is walled on
                // its sides.
                if (shore) { // stone banks hold the water in
                    c.set(x, g - 1, z, s(Blocks.STONE));
                    c.set(x, g - 2, z, s(Blocks.STONE));
                }
            }
        }
    }

    private static void paths(Canvas c, int g) {
        // paved paths through the site, skipping the pond
        line(c, 0, 14, 0, 6, g);          // from south gate to bridge landing
        line(c, -12, 8, 0, 8, g);
        line(c, 0, 9, 14, 9, g);
        line(c, 14, -9, 14, 9, g);
        line(c, 9, -9, 14, -9, g);
        line(c, -12, -9, -9, -9, g);
        line(c, 13, 0, 14, 0, g);         // into the pavilion
        for (int[] s : BRIDGE) {
            // one-wide footbridge over the pond
            for (int x = min(s[0], s[2]); x <= max(s[0], s[2]); x++)
            for (int z = min(s[1], s[3]); z <= max(s[1], s[3]); z++) {
                // Bridge cells on dry land get the same mosaic and support as the paths.
                if (!pond(x, z)) {
                    c.set(x, g, z, c.pick(x, g, z, MOSAIC)); // dry ends are paved
                    c.carried(x, z, x, z, g);
                    continue;
                }
                // Top-half slabs at ground height span the water without touching it.
                c.set(x, g, z, s(Blocks.STONE_BRICK_SLAB).setValue(SlabBlock.TYPE, SlabType.TOP));
                // A pier stands wherever x + z is a multiple of 3, and at each segment's start.
                // For {0, 2, 4, 2} that gives piers at x = 0, 1 and 4. Each pier fills g - 3 up to
                // g - 1.
                if ((x + z) % 3 == 0 || (x == s[0] && z == s[1])) { // piers
                    for (int y = g - 3; y < g; y++) c.set(x, y, z, s(Blocks.STONE_BRICKS));
                }
            }
        }
    }

    /**
     * Paves the inclusive rectangle between the corners; with one axis fixed it is a one-wide
     * line. The approach call gives a three-wide strip.
     */
    private static void line(Canvas c, int x0, int z0, int x1, int z1, int g) {
        for (int x = min(x0, x1); x <= max(x0, x1); x++)
        for (int z = min(z0, z1); z <= max(z0, z1); z++) {
            if (pond(x, z)) continue;
            c.set(x, g, z, c.pick(x, g, z, MOSAIC));
            c.carried(x, z, x, z, g);
        }
    }

    private static void hall(Canvas c, int g) {
        // The hall floor sits one block up at f. The platform below extends one block past the
        // walls on every side.
        int x0 = -7, x1 = 7, z0 = -12, z1 = -8, f = g + 1;
        c.fill(x0 - 1, f, z0 - 1, x1 + 1, f, z1 + 1, s(Blocks.STONE_BRICKS));
        c.carried(x0 - 1, z0 - 1, x1 + 1, z1 + 1, f);
        // Three stairs on the garden side step from the ground onto the platform.
        for (int x = -1; x <= 1; x++) c.set(x, g + 1, z1 + 2,
            BuildKit.stair(Blocks.STONE_BRICK_STAIRS, NORTH, Half.BOTTOM));
        // walls with posts and a lattice screen on the garden side
        for (int y = f + 1; y <= f + 4; y++) for (int x = x0; x <= x1; x++)
        for (int z = z0; z <= z1; z++) {
            boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
            if (!edge) { c.set(x, y, z, AIR); continue; }
            // Posts stand at the corners and at x multiples of 3 on the front and back walls. The
            // side walls get one at z = (-12 + -8) / 2 - 1 = -11.
            boolean post = ((x == x0 || x == x1 || x % 3 == 0) && (z == z0 || z == z1))
                || ((x == x0 || x == x1) && z == (z0 + z1) / 2 - 1);
            if (post) c.set(x, y, z, FRAME);
            else if (z == z1 && y >= f + 1 && y <= f + 3)
                c.set(x, y, z, lattice(Blocks.DARK_OAK_TRAPDOOR, SOUTH));
            else c.set(x, y, z, WALL);
        }
        // front door and side doors with their steps
        door(c, 0, f + 1, z1, Blocks.DARK_OAK_DOOR, NORTH);
        door(c, x0, f + 1, -9, Blocks.DARK_OAK_DOOR, EAST);
        door(c, x1, f + 1, -9, Blocks.DARK_OAK_DOOR, WEST);
        c.set(x0 - 1, f, -9, s(Blocks.STONE_BRICKS));
        c.set(x1 + 1, f, -9, s(Blocks.STONE_BRICKS));
        // Stairs outside each side door climb to the platform blocks set just above.
        c.set(x0 - 2, g + 1, -9, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, EAST, Half.BOTTOM));
        c.set(x1 + 2, g + 1, -9, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, WEST, Half.BOTTOM));
        // The roof starts one block above the wall tops at f + 4.
        c.kit().roof(x0, z0, x1, z1, f + 5, RoofTiles.GREY, false);
        c.room(x0 + 1, f + 1, z0 + 1, x1 - 1, f + 4, z1 - 1);
        // scholar's hall: bookshelves and a lectern along the back wall
        int y = f + 1;
        // Shelves stack two high along the back wall row, z0 + 1.
        for (int x = -6; x <= -3; x++) {
            c.set(x, y, z0 + 1, s(Blocks.BOOKSHELF));
            c.set(x, y + 1, z0 + 1, s(Blocks.BOOKSHELF));
        }
        c.set(-2, y, z0 + 1, s(Blocks.LECTERN));
        // seats and a table
        c.set(1, y, -10, s(Blocks.NOTE_BLOCK));
        c.set(0, y, -10, BuildKit.stair(Blocks.DARK_OAK_STAIRS, WEST, Half.BOTTOM));
        table(c, 3, y, -10, Blocks.DARK_OAK_FENCE, Blocks.DARK_OAK_PRESSURE_PLATE);
        c.set(3, y, -9, BuildKit.stair(Blocks.DARK_OAK_STAIRS, SOUTH, Half.BOTTOM));
        c.set(4, y, -10, BuildKit.stair(Blocks.DARK_OAK_STAIRS, EAST, Half.BOTTOM));
        c.set(6, y, z0 + 1, Blocks.GRINDSTONE.defaultBlockState()
            .setValue(GrindstoneBlock.FACE, AttachFace.FLOOR));
        c.set(5, y, z0 + 1, s(Blocks.POTTED_BAMBOO));
        c.set(6, y, -10, s(Blocks.POTTED_AZALEA));
        wallBanner(c, 2, y + 2, z0 + 1, Blocks.WHITE_WALL_BANNER, SOUTH);
        wallBanner(c, 4, y + 2, z0 + 1, Blocks.LIGHT_GRAY_WALL_BANNER, SOUTH);
        // hanging lanterns and the scholar
        for (int x : new int[] {-4, 0, 4}) c.set(x, f + 4, -10, BuildKit.hangingLantern());
        resident(c, -2, y, -9, VillagerProfession.LIBRARIAN, "scholar");
    }

    // Spawns a named swamp villager of the given trade, tagged as townsfolk.
    private static void resident(Canvas c, int x, int y, int z,
                                 net.minecraft.world.entity.npc.VillagerProfession trade, String title) {
        // The villager is spawned facing south, then set to the swamp type at trade level 1 with 1
        // xp.
        c.spawn(x, y, z, SOUTH, EntityType.VILLAGER, villager -> {
            villager.setVillagerData(villager.getVillagerData()
                .setType(VillagerType.SWAMP).setProfession(trade).setLevel(1));
            villager.setVillagerXp(1);
            // The key starts with villager.peldevex., the prefix MurimTrades uses to retag a
            // villager that has lost its tag.
            villager.setCustomName(Component.translatable("villager.peldevex.lotus_garden." + title));
            // Tagging makes MurimTrades reprice its emerald trades in cash strings.
            MurimTrades.townsfolk(villager);
        });
    }

    private static void pavilion(Canvas c, int g) {
        // The pavilion floor is at ground level g, not raised like the hall. Three layers above it
        // are cleared.
        int x0 = 9, x1 = 13, z0 = -2, z1 = 2;
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            c.set(x, g, z, s(Blocks.STONE_BRICKS));
            c.footing(x, g - 1, z, s(Blocks.STONE_BRICKS));
            for (int y = g + 1; y <= g + 3; y++) c.set(x, y, z, AIR);
        }
        c.carried(x0, z0, x1, z1, g);
        // Corner posts only; the roof rests on these four.
        for (int x : new int[] {x0, x1}) for (int z : new int[] {z0, z1}) {
            for (int y = g + 1; y <= g + 3; y++) c.set(x, y, z, FRAME);
        }
        // stair benches along three sides; the east side stays open
        for (int z = z0 + 1; z <= z1 - 1; z++)
            c.set(x0, g + 1, z, BuildKit.stair(Blocks.DARK_OAK_STAIRS, WEST, Half.BOTTOM));
        for (int x = x0 + 1; x <= x1 - 1; x++) {
            c.set(x, g + 1, z0, BuildKit.stair(Blocks.DARK_OAK_STAIRS, NORTH, Half.BOTTOM));
            c.set(x, g + 1, z1, BuildKit.stair(Blocks.DARK_OAK_STAIRS, SOUTH, Half.BOTTOM));
        }
        c.kit().roof(x0, z0, x1, z1, g + 4, RoofTiles.GREY, true);
        // The lantern hangs at g + 3 over the tea master's spot at g + 1, leaving two blocks of
        // headroom.
        c.set(11, g + 3, 0, BuildKit.hangingLantern());
        // tea master in the middle of the pavilion
        c.room(x0 + 1, g + 1, z0 + 1, x1 - 1, g + 3, z1 - 1);
        resident(c, 11, g + 1, 0, VillagerProfession.CLERIC, "tea_master");
    }

    private static void gallery(Canvas c, int g) {
        // Local footprint: 25 long by 3 deep at ground level. The frame passed in from build
        // places it.
        int x0 = -12, x1 = 12, z0 = -1, z1 = 1;
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            c.set(x, g, z, s(Blocks.STONE_BRICKS));
            c.carried(x, z, x, z, g);
            for (int y = g + 1; y <= g + 3; y++) c.set(x, y, z, AIR);
        }
        // posts along the open side, stair benches between them
        for (int x = x0; x <= x1; x++) {
            // Posts stand at every local x that is a multiple of 3, -12 through 12, on the z = 1
            // side. The stair benches between them leave x = -8, 8, 9 and ±11 open.
            boolean post = floorMod(x, 3) == 0;
            if (post) for (int y = g + 1; y <= g + 3; y++) c.set(x, y, 1, FRAME);
            else if (x != -8 && x != 9 && x != 8 && abs(x) != x1 - 1) {
                c.set(x, g + 1, 1, BuildKit.stair(Blocks.DARK_OAK_STAIRS, SOUTH, Half.BOTTOM));
            }
        }
        c.kit().shedRoof(x0, -1, x1, 1, g + 4, RoofTiles.GREY, s(Blocks.DARK_OAK_PLANKS), WALL);
        // Lanterns at x = -9, -3, 3 and 9.
        for (int x = -9; x <= 9; x += 6) c.set(x, g + 3, 0, BuildKit.hangingLantern());
        c.room(x0, g + 1, -1, x1, g + 3, 1);
        resident(c, 1, g + 1, 0, VillagerProfession.FARMER, "gardener");
    }

    private static void rockery(Canvas c, int x, int z, int g, double r, int height) {
        // The loop square spans ceil(r) each way, and cells farther than r are skipped.
        int R = (int) ceil(r);
        for (int dx = -R; dx <= R; dx++) for (int dz = -R; dz <= R; dz++) {
            double d = hypot(dx, dz);
            if (d > r) continue;
            // Height falls off toward the rim. For r = 2.2 and height 4 with no random part, the
            // centre is 4 and the rim (d = 2.2) is round(4 × 0.214) = 1. The random term adds up
            // to 1.5 times c.rand.
            int h = (int) round(height * (1.0 - d / (r + 0.6))
                + c.rand(x + dx, g, z + dz) * 1.5);
            for (int y = 1; y <= h; y++) {
                // The first layer is always placed, so each stone cell touches the ground. Higher
                // layers skip 18% of cells.
                if (y > 1 && c.chance(x + dx, g + y, z + dz, 0.18)) continue; // gaps in the pile
                c.set(x + dx, g + y, z + dz, c.pick(x + dx, g + y, z + dz, ROCK));
            }
        }
    }

    // a weeping willow: strands hang from the underside of the crown
    private static void willow(Canvas c, int x, int z, int g) {
        double r = 2.8, squash = 0.60;
        int cy = g + 5;
        tree(c, x, g + 1, z, log(MurimBlocks.WILLOW.log().get(), Axis.Y),
            leaves(MurimBlocks.WILLOW.leaves().get()), 4, r, squash);
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            // Cells within radius 2 of the trunk are skipped, and each remaining cell of the 7 by
            // 7 square has a 60% chance of a strand.
            if (dx * dx + dz * dz < 4 || !c.chance(x + dx, g, z + dz, 0.6)) continue;
            int under = g + 1;                              // the block just below the crown
            while (under < g + 9 && !inCrown(c, x, cy, z, r, squash, x + dx, under + 1, z + dz)) under++;
            if (under >= g + 9) continue;
            int length = 2 + (int) (c.rand(x + dx, g + 2, z + dz) * 3);
            // Strands hang down from that block for 2 to 4 blocks, stopping before the ground at
            // g.
            for (int i = 0; i < length && under - i > g; i++)
                c.set(x + dx, under - i, z + dz, s(MurimBlocks.WILLOW_STRANDS.get()));
        }
    }

    private static void bamboo(Canvas c, int x, int z, int g) {
        c.set(x, g, z, s(Blocks.PODZOL));
        // Height is 5 plus up to 4 more, taken from c.rand at this spot.
        int h = 5 + (int) (c.rand(x, g + 1, z) * 5);
        for (int i = 1; i <= h; i++) {
            // The top two segments carry large leaves and the third from the top small ones. For h
            // = 6, segments 5 and 6 are large, 4 is small and 1 to 3 are bare.
            var leaves = i >= h - 1 ? BambooLeaves.LARGE
                : i == h - 2 ? BambooLeaves.SMALL : BambooLeaves.NONE;
            c.set(x, g + i, z, Blocks.BAMBOO.defaultBlockState()
                .setValue(BambooStalkBlock.AGE, 1).setValue(BambooStalkBlock.LEAVES, leaves));
        }
    }
}
