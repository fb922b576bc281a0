package com.peldevex.world.structure.site;

import com.peldevex.mob.MurimEntities;
import com.peldevex.world.block.MurimBlocks;
import com.peldevex.world.structure.kit.BuildKit;
import com.peldevex.world.structure.kit.RoofTiles;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * A bandit den dug into the loess: a sunken courtyard with cave rooms opening off it,
 * a stair up to a gate on the south side, and a lookout post on the ground above.
 */
final class BanditDen extends Site {
    /**
     * The ramp always climbs seven steps at one block each, so it reaches ground level only while
     * this stays 7. Change one and the other must change with it.
     */
    static final int DEPTH = 7;   // depth of the yard floor below ground level
    private static final BlockState LOESS = s(MurimBlocks.LOESS.get());
    private static final BlockState BRICK = s(Blocks.MUD_BRICKS);
    private static final BlockState FLOOR = s(Blocks.PACKED_MUD);
    private static final BlockState GRINDSTONE = Blocks.GRINDSTONE.defaultBlockState()
            .setValue(GrindstoneBlock.FACE, AttachFace.FLOOR);

    enum Room { CHIEF, HALL, DORM, ARMOURY, JAIL, KITCHEN }

    @Override public int reach() { return 21; }
    @Override public List<Part> parts() { return List.of(new Part(-17, -17, 17, 21, 0, 12)); }
    @Override public int probe() { return 14; }
    @Override public int[] levels(Probe p) { return Site.flat(p, probe(), 8, false); }

    @Override
    public void build(Canvas c, int part, int[] levels) {
        int g = levels[0];
        int p = g - DEPTH;
        // The earthwork: one flat loess plateau the den is carved out of.
        Site.prepareNatural(c, -17, -17, 17, 17, g, g + 20, LOESS, LOESS);
        c.fill(-17, p - 2, -17, 17, g - 1, 17, LOESS); // solid loess down to below the yard floor
        // This has to run before rim(), because the yard is cleared up to g + 1, which would erase
        // the rim stairs placed at g.
        courtyard(c, g, p);
        Canvas entered = c.frame(-3, -7, Rotation.NONE);       // north side
        cave(entered, p, Room.CHIEF);
        cave(c.frame(3, -7, Rotation.NONE), p, Room.HALL);
        cave(c.frame(-7, -3, Rotation.COUNTERCLOCKWISE_90), p, Room.ARMOURY); // west side
        cave(c.frame(-7, 3, Rotation.COUNTERCLOCKWISE_90), p, Room.JAIL);
        cave(c.frame(7, -3, Rotation.CLOCKWISE_90), p, Room.DORM);   // east side
        cave(c.frame(7, 3, Rotation.CLOCKWISE_90), p, Room.DORM);
        // The south side holds only one room, because x = 2..4 of that wall is the ramp opening.
        cave(c.frame(-3, 7, Rotation.CLOCKWISE_180), p, Room.KITCHEN); // south side
        ramp(c, g, p);
        rim(c, g);
        // At 12, -12 the post stands outside the rim wall at ±7 and inside the plateau edge at
        // ±17.
        lookout(c, g, 12, -12);               // lookout post at the north-east corner
        // Clear the approach in front of the gate.
        Site.prepareNatural(c, 0, 18, 6, 21, g, g + 8, LOESS, LOESS);
        for (int x = 2; x <= 4; x++) {                         // the road up to the front gate
            for (int z = 17; z <= 21; z++) {
                c.set(x, g, z, c.pick(x, g, z, s(Blocks.COARSE_DIRT), s(Blocks.DIRT_PATH), LOESS));
            }
        }
        c.carried(2, 17, 4, 21, g);
    }

    /** The sunken yard: brick-edged floor, a jujube tree, a well, hay, lantern posts and two bandits. */
    private static void courtyard(Canvas c, int g, int p) {
        // Clearing goes up to g + 1 so nothing is left standing on the rim line before rim()
        // places its stairs and walls.
        c.fill(-6, p + 1, -6, 6, g + 1, 6, AIR); // clear the yard
        for (int x = -6; x <= 6; x++) {          // brick edging, packed floor inside
            for (int z = -6; z <= 6; z++) {
                boolean walk = Math.abs(x) == 6 || Math.abs(z) == 6;
                c.set(x, p, z, walk ? s(Blocks.BRICKS)
                        : c.pick(x, p, z, FLOOR, FLOOR, s(Blocks.COARSE_DIRT)));
            }
        }
        c.carried(-6, -6, 6, 6, p);
        // This ring at ±7 is the face of the loess wall, one row outside the brick edging at ±6.
        for (int i = -6; i <= 6; i++) {          // mud-brick course around the yard
            for (int[] w : new int[][] {{i, -7}, {i, 7}, {-7, i}, {7, i}}) {
                c.set(w[0], p + 1, w[1], BRICK);
            }
        }
        // The grass overwrites the floor laid just above, so this loop must come after it.
        for (int x = -1; x <= 1; x++) {          // grass patch for the jujube tree
            for (int z = -1; z <= 1; z++) c.set(x, p, z, s(Blocks.GRASS_BLOCK));
        }
        tree(c, 0, p + 1, 0, log(MurimBlocks.JUJUBE.log().get(), Direction.Axis.Y),
                leaves(MurimBlocks.JUJUBE.leaves().get()),
                3, 2.6, 0.8);
        // The shaft is four water blocks deep, from p - 3 to p. It goes below the loess fill,
        // which stops at p - 2, so the block at p - 4 closes its bottom.
        for (int y = p - 3; y <= p; y++) c.set(4, y, -4, s(Blocks.WATER)); // the well shaft
        c.set(4, p - 4, -4, LOESS);
        for (int dx = -1; dx <= 1; dx++) {       // the well curb
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                c.set(4 + dx, p, -4 + dz, s(Blocks.COBBLESTONE));
                c.set(4 + dx, p + 1, -4 + dz, s(Blocks.MOSSY_COBBLESTONE_WALL));
            }
        }
        c.set(-4, p + 1, -4, GRINDSTONE);
        c.set(-4, p + 1, -3, s(Blocks.HAY_BLOCK));
        c.set(-3, p + 1, -4, s(Blocks.HAY_BLOCK));
        c.set(3, p + 1, 4, s(Blocks.HAY_BLOCK)); // hay stacked by the ramp
        c.set(4, p + 1, 4, s(Blocks.HAY_BLOCK));
        c.set(4, p + 2, 4, s(Blocks.HAY_BLOCK));
        c.set(-4, p + 1, 4, s(Blocks.WATER_CAULDRON)); // water trough
        // Two bandits in the yard.
        c.spawn(-2, p + 1, 3, Direction.NORTH, MurimEntities.MOUNTAIN_BANDIT.get(), b -> {});
        c.spawn(2, p + 1, -2, Direction.WEST, MurimEntities.MOUNTAIN_BANDIT.get(), b -> {});
        for (int x : new int[] {-5, 5}) {        // lantern posts at the yard corners
            for (int z : new int[] {-5, 5}) {
                if (x == 5 && z == -5) continue; // that corner holds the well curb
                lanternPost(c, x, p + 1, z, 2, s(Blocks.DARK_OAK_FENCE));
            }
        }
    }

    /**
     * One cave room: a 3-wide passage dug back along local -z from a doorway at z = 0,
     * furnished according to its kind. The frame's rotation turns the rooms inward.
     */
    private static void cave(Canvas h, int p, Room room) {
        // The passage runs from local z = -8 to 0. With the frame origin on a yard wall at ±7, the
        // back wall ends 15 blocks from the centre, leaving loess up to the plateau edge at 17.
        for (int z = -8; z <= 0; z++) { // passage
            for (int x = -1; x <= 1; x++) {
                h.set(x, p, z, room == Room.JAIL ? s(Blocks.COARSE_DIRT) : FLOOR);
                for (int y = p + 1; y <= p + 3; y++) h.set(x, y, z, AIR);
            }
            // The top stairs on each side of this gap round off the ceiling. The centre gap is
            // where the hanging lantern at z = -4 goes.
            h.set(0, p + 4, z, AIR);
            h.set(-1, p + 4, z, BuildKit.stair(Blocks.MUD_BRICK_STAIRS, Direction.WEST, Half.TOP));
            h.set(1, p + 4, z, BuildKit.stair(Blocks.MUD_BRICK_STAIRS, Direction.EAST, Half.TOP));
        }
        h.room(-1, p + 1, -8, 1, p + 4, -1); // the interior behind the doorway
        // The doorway: bars for the jail, an open arch for the chief, a door for the rest.
        if (room == Room.JAIL) {
            for (int x = -1; x <= 1; x++) {
                for (int y = p + 1; y <= p + 3; y++) h.set(x, y, 0, s(Blocks.IRON_BARS));
            }
            h.set(0, p + 4, 0, s(Blocks.IRON_BARS));
        } else {
            for (int x : new int[] {-1, 1}) {
                h.set(x, p + 1, 0, BRICK);
                h.set(x, p + 2, 0, BRICK);
                h.set(x, p + 3, 0, lattice(Blocks.DARK_OAK_TRAPDOOR, Direction.SOUTH));
            }
            if (room == Room.CHIEF) {
                for (int y = p + 1; y <= p + 3; y++) h.set(0, y, 0, AIR);
            } else {
                // A door is two blocks tall and fills p + 1 and p + 2, so the trapdoor over it
                // starts at p + 3.
                door(h, 0, p + 1, 0, Blocks.SPRUCE_DOOR, Direction.NORTH);
                h.set(0, p + 3, 0, lattice(Blocks.DARK_OAK_TRAPDOOR, Direction.SOUTH));
            }
            h.set(0, p + 4, 0, lattice(Blocks.DARK_OAK_TRAPDOOR, Direction.SOUTH));
        }
        // Red banners beside the doorway and a lantern in the middle of the room.
        wallBanner(h, -2, p + 3, 1, Blocks.RED_WALL_BANNER, Direction.SOUTH);
        // At local z = 1 the banners hang on the yard side of the doorway wall, one on each side
        // of the three-wide opening.
        wallBanner(h, 2, p + 3, 1, Blocks.RED_WALL_BANNER, Direction.SOUTH);
        h.set(0, p + 4, -4, BuildKit.hangingLantern());
        int y = p + 1;
        switch (room) {
            case CHIEF -> {
                // The kang fills p + 1 at z = -8..-7, so the bed, pot and barrel on it sit at p +
                // 2.
                kang(h, p);
                bed(h, 0, p + 2, -7, Direction.NORTH, Blocks.RED_BED);
                h.set(-1, p + 2, -7, s(Blocks.DECORATED_POT));
                h.stocked(1, p + 2, -7, s(Blocks.BARREL), SiteLoot.CACHE);
                h.set(0, y, -5, BuildKit.stair(Blocks.DARK_OAK_STAIRS, Direction.NORTH, Half.BOTTOM));
                h.set(-1, y, -5, BuildKit.slab(Blocks.DARK_OAK_SLAB, SlabType.BOTTOM));
                h.set(1, y, -5, BuildKit.slab(Blocks.DARK_OAK_SLAB, SlabType.BOTTOM));
                for (int x = -1; x <= 1; x++) {
                    for (int z = -4; z <= -2; z++) h.set(x, y, z, s(Blocks.ORANGE_CARPET));
                }
                h.set(-1, y, -2, s(Blocks.BLACK_CARPET));
                h.set(1, y, -4, s(Blocks.BLACK_CARPET));
                wallBanner(h, 0, p + 4, -8, Blocks.BLACK_WALL_BANNER, Direction.SOUTH);
                h.spawn(0, y, -4, Direction.SOUTH, MurimEntities.BANDIT_CHIEF.get(), k -> {});
            }
            case HALL -> {
                for (int z = -7; z <= -2; z++) {
                    table(h, 0, y, z, Blocks.DARK_OAK_FENCE, Blocks.DARK_OAK_PRESSURE_PLATE);
                    h.set(-1, y, z, BuildKit.stair(Blocks.SPRUCE_STAIRS, Direction.WEST, Half.BOTTOM));
                    h.set(1, y, z, BuildKit.stair(Blocks.SPRUCE_STAIRS, Direction.EAST, Half.BOTTOM));
                }
                h.set(0, y, -8, s(Blocks.BARREL));
                h.set(-1, y, -8, s(Blocks.BARREL));
                h.set(1, y, -8, s(Blocks.SMOKER));
                h.set(0, y + 1, -8, Site.litCandles(3));
                h.spawn(0, y, -1, Direction.NORTH, MurimEntities.MOUNTAIN_BANDIT.get(), b -> {});
            }
            case DORM -> {
                kang(h, p);
                for (int x = -1; x <= 1; x++) bed(h, x, p + 2, -7, Direction.NORTH, Blocks.BROWN_BED);
                h.set(-1, y, -5, s(Blocks.BARREL)); // storage barrels
                h.set(1, y, -5, s(Blocks.BARREL));
                h.set(1, y, -4, s(Blocks.CRAFTING_TABLE));
            }
            case ARMOURY -> {
                h.set(-1, y, -8, s(Blocks.SMITHING_TABLE));
                h.set(0, y, -8, s(Blocks.BLAST_FURNACE));
                h.set(1, y, -8, s(Blocks.ANVIL));
                h.set(-1, y, -6, GRINDSTONE);
                h.set(1, y, -6, s(Blocks.BARREL));
                h.set(1, y, -5, s(Blocks.BARREL));
                h.set(-1, y, -4, s(Blocks.FLETCHING_TABLE));
            }
            case JAIL -> {
                for (int z = -8; z <= -5; z++) {  // loose straw on the dirt floor
                    for (int x = -1; x <= 1; x++) {
                        // Each back-of-cell block gets straw with a chance of one half, so the
                        // amount varies from cell to cell.
                        if (h.chance(x, y, z, 0.5)) h.set(x, y, z, s(Blocks.HAY_BLOCK));
                    }
                }
                for (int x : new int[] {-1, 1}) {  // hanging chains
                    // Two chain links hang from the ceiling stairs at p + 4 down to p + 2.
                    h.set(x, p + 3, -3, s(Blocks.CHAIN).setValue(ChainBlock.AXIS, Direction.Axis.Y));
                    h.set(x, p + 2, -3, s(Blocks.CHAIN).setValue(ChainBlock.AXIS, Direction.Axis.Y));
                }
                h.set(0, y, -2, s(Blocks.CAULDRON));
            }
            case KITCHEN -> {
                h.set(-1, y, -8, s(Blocks.SMOKER));
                h.set(0, y, -8, s(Blocks.FURNACE));
                h.set(1, y, -8, s(Blocks.WATER_CAULDRON));
                h.set(-1, y, -7, s(Blocks.BARREL));
                h.set(1, y, -6, s(Blocks.CRAFTING_TABLE));
                h.set(-1, y, -5, s(Blocks.HAY_BLOCK));
                h.set(1, y, -4, s(Blocks.BARREL));
            }
            default -> {}
        }
    }

    /** A brick kang platform along the back wall of the room; the beds rest on it. */
    private static void kang(Canvas h, int p) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -8; z <= -7; z++) h.set(x, p + 1, z, s(Blocks.BRICKS));
        }
    }

    /** The stair from the yard up through the loess to the gate on the south side. */
    private static void ramp(Canvas c, int g, int p) {
        for (int x = 2; x <= 4; x++) { // the opening in the yard wall
            for (int y = p + 1; y <= p + 3; y++) c.set(x, y, 7, AIR);
        }
        c.set(3, p + 4, 7, AIR);
        c.set(2, p + 4, 7, BuildKit.stair(Blocks.MUD_BRICK_STAIRS, Direction.WEST, Half.TOP));
        c.set(4, p + 4, 7, BuildKit.stair(Blocks.MUD_BRICK_STAIRS, Direction.EAST, Half.TOP));
        for (int x = 2; x <= 4; x++) { // floor at the foot of the run
            c.set(x, p, 7, s(Blocks.BRICKS));
        }
        // Step i sits at z = 8 + i, y = p + 1 + i. The last one, i = 6, lands at z = 14, y = p + 7
        // = g, right before the gate paving at z = 15.
        for (int i = 0; i < 7; i++) {  // the rise: each step climbs one block
            int z = 8 + i, y = p + 1 + i;
            for (int x = 2; x <= 4; x++) {
                c.set(x, y, z, BuildKit.stair(Blocks.MUD_BRICK_STAIRS, Direction.SOUTH, Half.BOTTOM));
                for (int yy = y + 1; yy <= y + 3; yy++) c.set(x, yy, z, AIR);
            }
            // With DEPTH 7 only steps 0 and 1 (y + 4 = p + 5, p + 6) are roofed. From z = 10 on,
            // the cut stays open up to g + 1.
            if (y + 4 < g) { // covered while underground; near the top it opens to the sky
                c.set(3, y + 4, z, AIR);
                c.set(2, y + 4, z, BuildKit.stair(Blocks.MUD_BRICK_STAIRS, Direction.WEST, Half.TOP));
                c.set(4, y + 4, z, BuildKit.stair(Blocks.MUD_BRICK_STAIRS, Direction.EAST, Half.TOP));
                c.room(2, y + 1, z, 4, y + 4, z);
            } else {
                for (int x = 2; x <= 4; x++) {
                    for (int yy = y + 4; yy <= g + 1; yy++) c.set(x, yy, z, AIR);
                }
            }
        }
        // p + 5 at z = 8 is the open centre of the first roofed arch, so the lantern hangs there.
        c.set(3, p + 5, 8, BuildKit.hangingLantern()); // light for the climb
        // The gate at the top of the stair.
        for (int z = 10; z <= 15; z++) {
            // The side walls begin at z = 10, where the cut opens to the sky, and run to the gate.
            c.set(1, g + 1, z, s(Blocks.MUD_BRICK_WALL));
            c.set(5, g + 1, z, s(Blocks.MUD_BRICK_WALL));
        }
        for (int x = 2; x <= 4; x++) {
            // Paving at g for z = 15..16 joins the top step at z = 14 to the road, which starts at
            // z = 17.
            c.set(x, g, 15, s(Blocks.BRICKS));
            c.set(x, g, 16, s(Blocks.BRICKS));
        }
        c.carried(2, 15, 4, 16, g);
        for (int x : new int[] {1, 5}) {       // gate posts with banners
            for (int y = g + 1; y <= g + 4; y++) c.set(x, y, 16, log(Blocks.STRIPPED_DARK_OAK_LOG, Direction.Axis.Y));
            wallBanner(c, x, g + 3, 17, Blocks.RED_WALL_BANNER, Direction.SOUTH);
        }
        for (int x = 0; x <= 6; x++) {         // the gate beam
            c.set(x, g + 5, 16, log(Blocks.STRIPPED_DARK_OAK_LOG, Direction.Axis.X));
        }
        c.kit().gableRoof(1, 16, 5, 16, g + 6, RoofTiles.GREY,
                s(Blocks.DARK_OAK_PLANKS), s(Blocks.DARK_OAK_PLANKS));
        c.set(2, g + 4, 16, BuildKit.hangingLantern());
        c.set(4, g + 4, 16, BuildKit.hangingLantern());
    }

    /** The pit rim: deepslate tile stairs along the edge and a mud-brick wall around it. */
    private static void rim(Canvas c, int g) {
        for (int i = -6; i <= 6; i++) {
            c.set(i, g, -6, BuildKit.stair(Blocks.DEEPSLATE_TILE_STAIRS, Direction.NORTH, Half.BOTTOM));
            c.set(i, g, 6, BuildKit.stair(Blocks.DEEPSLATE_TILE_STAIRS, Direction.SOUTH, Half.BOTTOM));
            c.set(-6, g, i, BuildKit.stair(Blocks.DEEPSLATE_TILE_STAIRS, Direction.WEST, Half.BOTTOM));
            c.set(6, g, i, BuildKit.stair(Blocks.DEEPSLATE_TILE_STAIRS, Direction.EAST, Half.BOTTOM));
        }
        for (int i = -7; i <= 7; i++) {
            for (int[] w : new int[][] {{i, -7}, {i, 7}, {-7, i}, {7, i}}) {
                c.set(w[0], g + 1, w[1], s(Blocks.MUD_BRICK_WALL));
            }
        }
    }

    /** The watch post: four log posts, a fenced platform, a ladder, a lantern and a lookout bandit. */
    private static void lookout(Canvas c, int g, int x, int z) {
        for (int dx : new int[] {-1, 1}) {
            for (int dz : new int[] {-1, 1}) {
                c.carried(x + dx, z + dz, x + dx, z + dz, g); // support under each post
                for (int y = g + 1; y <= g + 4; y++) c.set(x + dx, y, z + dz, log(Blocks.STRIPPED_DARK_OAK_LOG, Direction.Axis.Y));
            }
        }
        for (int dx = -1; dx <= 1; dx++) {     // the 3x3 platform at 5 blocks up
            for (int dz = -1; dz <= 1; dz++) {
                c.set(x + dx, g + 5, z + dz, s(Blocks.DARK_OAK_PLANKS));
                // Only the outer eight blocks get fence, which leaves the centre free for the
                // lookout bandit.
                if (dx != 0 || dz != 0) c.set(x + dx, g + 6, z + dz, s(Blocks.DARK_OAK_FENCE));
            }
        }
        // The ladder at z + 2 ends at the platform height g + 5. This rail gap lets a climber step
        // onto the platform.
        c.set(x, g + 6, z + 1, AIR); // rail gap over the ladder head
        c.set(x, g + 4, z + 1, s(Blocks.DARK_OAK_PLANKS)); // planks backing the ladder
        ladder(c, x, g + 1, g + 5, z + 2, Direction.SOUTH);
        // These planks at z + 1, together with the one at g + 4, give the ladder a backing from g
        // + 1 to g + 4. At g + 5 the platform plank takes over.
        for (int y = g + 1; y <= g + 3; y++) {
            c.set(x, y, z + 1, s(Blocks.DARK_OAK_PLANKS));
        }
        // The lantern sits on top of the north-west corner rail post.
        c.set(x - 1, g + 7, z - 1, s(Blocks.LANTERN));
        c.spawn(x, g + 6, z, Direction.SOUTH, MurimEntities.MOUNTAIN_BANDIT.get(), b -> {});
    }
}
