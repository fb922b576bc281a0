/*
 * Builds a jade river stilt village on ground levelled from one probed height: a paved square with
 * a well, three raised houses, a granary, a sacred banyan with a shrine, connecting paths, a south
 * gate and two rice paddies. build reads the ground height from levels[0] and offsets every block
 * from it. Houses and the granary get a canvas from c.frame with a rotation, so their code works
 * in local offsets. The well, banyan, gate and paddies write directly in site coordinates.
 * Footings and paved ground are passed to carried once placed, and each house ends by furnishing
 * its room and spawning one villager.
 */
package com.peldevex.world.structure.site;

import com.peldevex.world.block.MurimBlocks;
import com.peldevex.world.structure.kit.BuildKit;
import com.peldevex.world.structure.kit.RoofTiles;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

/** A jade river stilt village: raised houses, a granary, a lantern well,
 * a village gate, rice paddies and the sacred banyan. */
final class StiltVillage extends Site {

    /**
     * Upright stripped spruce log shared by the house stilts, wall and porch posts, granary
     * corners and gate posts.
     */
    private static final BlockState STILT = log(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.Y);
    private static final BlockState PLANK = s(Blocks.SPRUCE_PLANKS);
    private static final BlockState FENCE = s(Blocks.SPRUCE_FENCE);

    /**
     * 26 is the farthest distance build reaches: the gate approach is prepared and paved out to z
     * 26, while everything else stays within 21 of the centre.
     */
    @Override public int reach() { return 26; }

    @Override public List<Part> parts() {
        // The first four values match the area build covers, x from -21 to 21 and z from -21 to
        // 26; build ignores the part index it is given.
        return List.of(new Part(-21, -21, 21, 26, 0, 24));
    }

    @Override public int probe() { return 18; }

    @Override public int[] levels(Probe p) {
        // build uses only element 0 of the result, as the ground height g.
        return flat(p, probe(), 9, false);
    }

    /**
     * Equals the number of house calls in build, each of which spawns one villager.
     */
    static final int VILLAGERS = 3;

    @Override public void build(Canvas c, int part, int[] levels) {
        // Every height below is relative to g, so the whole village moves with the probed ground.
        final int g = levels[0];

        // Level the grounds.
        prepare(c, -21, -21, 21, 21, g, g + 28, s(Blocks.GRASS_BLOCK), s(Blocks.DIRT));

        // Central square: paving, lantern posts at the corners, and the well.
        pave(c, -6, -6, 6, 6, g, s(Blocks.STONE_BRICKS), s(Blocks.STONE_BRICKS),
            s(Blocks.MOSSY_STONE_BRICKS), s(Blocks.CRACKED_STONE_BRICKS), s(Blocks.ANDESITE));
        // The square's paving is passed to carried at the same height g, as the paths also do.
        c.carried(-6, -6, 6, 6, g);
        for (int cx : new int[]{-6, 6}) {
            for (int cz : new int[]{-6, 6}) {
                lanternPost(c, cx, g + 1, cz, 2, FENCE);
            }
        }
        well(c, g);

        // Three stilt houses, 14 blocks out to the north, west and east.
        house(c.frame(0, -14, Rotation.NONE), g, 0);
        house(c.frame(-14, 0, Rotation.COUNTERCLOCKWISE_90), g, 1);
        house(c.frame(14, 0, Rotation.CLOCKWISE_90), g, 2);

        // The granary in the northwest corner, the sacred banyan in the northeast.
        granary(c.frame(-14, -14, Rotation.NONE), g);
        // The banyan takes site coordinates, not a frame, so its offsets are added to x and z by
        // hand.
        sacredBanyan(c, 14, -14, g);

        // Paths from the square to the granary and the banyan.
        path(c, -14, -9, -14, -8, g);
        path(c, -14, -8, -6, -8, g);
        path(c, -6, -8, -6, -7, g);
        path(c, 6, -8, 14, -8, g);
        path(c, 6, -8, 6, -7, g);

        // South gate and its approach.
        prepare(c, -2, 22, 2, 26, g, g + 8, s(Blocks.GRASS_BLOCK), s(Blocks.DIRT));
        // The road runs between the paddies, which span x -20 to -8 and 8 to 20, from the square's
        // south edge to the site boundary.
        path(c, -1, 7, 1, 26, g);
        gate(c, g);

        // Two rice paddies south of the square.
        paddies(c, -20, 8, -8, 20, g);
        paddies(c, 8, 8, 20, 20, g);
    }

    /**
     * Paves a rectangle at ground height, then passes the same rectangle to carried.
     */
    private static void path(Canvas c, int x0, int z0, int x1, int z1, int g) {
        pave(c, x0, z0, x1, z1, g, s(Blocks.DIRT_PATH), s(Blocks.DIRT_PATH),
            s(Blocks.GRAVEL), s(Blocks.COBBLESTONE));
        c.carried(x0, z0, x1, z1, g);
    }

    /** Central well: mossy stone shaft around a water column, fence posts,
     * a deepslate canopy, and a chain with a hanging lantern. */
    private static void well(Canvas c, int g) {
        // The shaft is 3 by 3 from g-4 to g; the centre column holds water from g-3 up, and its
        // bottom block at g-4 stays brick as the floor.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                boolean hole = dx == 0 && dz == 0;
                for (int y = g - 4; y <= g; y++) {
                    c.set(dx, y, dz, hole && y > g - 4 ? s(Blocks.WATER)
                        : s(Blocks.MOSSY_STONE_BRICKS));
                }
                // Only the eight outer cells get a rim block at g+1, leaving the water column
                // open.
                if (!hole) {
                    c.set(dx, g + 1, dz, s(Blocks.MOSSY_STONE_BRICKS));
                    c.carried(dx, dz, dx, dz, g + 1);
                }
            }
        }
        // Two-high corner posts at g+2 and g+3 hold up the canopy at g+4.
        for (int dx : new int[]{-1, 1}) {
            for (int dz : new int[]{-1, 1}) {
                c.set(dx, g + 2, dz, FENCE);
                c.set(dx, g + 3, dz, FENCE);
            }
        }
        // Deepslate canopy: full tiles in the middle, slabs around.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                c.set(dx, g + 4, dz, dx == 0 && dz == 0 ? s(Blocks.DEEPSLATE_TILES)
                    : s(Blocks.DEEPSLATE_TILE_SLAB));
            }
        }
        // The chain hangs under the central tile, and the lantern hangs below it at g+2, one block
        // above the rim.
        c.set(0, g + 3, 0, s(Blocks.CHAIN));
        c.set(0, g + 2, 0, BuildKit.hangingLantern());
    }

    /** One raised house; {@code variant} picks the householder:
     * 0 herbalist, 1 weaver, 2 cook. */
    private static void house(Canvas h, int g, int variant) {
        // Keeps three stilt blocks (g+1 to g+3) between each footing and the floor.
        int f = g + 4;                 // floor level

        // Stilts on footing stones, beams, and the pen underneath.
        for (int dx : new int[]{-4, 0, 4}) {
            for (int dz : new int[]{-3, 0, 3, 5}) {
                h.set(dx, g, dz, h.pick(dx, g, dz, new BlockState[]{s(Blocks.COBBLESTONE),
                    s(Blocks.MOSSY_COBBLESTONE)}));
                h.carried(dx, dz, dx, dz, g);
                for (int y = g + 1; y <= g + 3; y++) {
                    h.set(dx, y, dz, STILT);
                }
            }
        }
        // Beams span -3 to 3 and skip 0, so they fill between the three stilts without overwriting
        // them.
        for (int dz : new int[]{-3, 0, 3, 5}) {
            for (int dx = -3; dx <= 3; dx++) {
                if (dx != 0) h.set(dx, g + 3, dz, log(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.X));
            }
        }
        // The pen fence skips every spot a stilt occupies (x 0 on the back row, z 0 on the sides)
        // and leaves the south side open.
        for (int dx = -3; dx <= 3; dx++) {
            if (dx != 0) h.set(dx, g + 1, -3, FENCE);
        }
        for (int dz = -2; dz <= 2; dz++) {
            if (dz != 0) {
                h.set(-4, g + 1, dz, FENCE);
                h.set(4, g + 1, dz, FENCE);
            }
        }
        h.set(-3, g + 1, -2, s(Blocks.HAY_BLOCK));
        h.set(-2, g + 1, -2, s(Blocks.HAY_BLOCK));
        h.set(-3, g + 2, -2, s(Blocks.HAY_BLOCK));
        h.set(3, g + 1, -2, s(Blocks.BARREL));
        h.set(2, g + 1, -2, s(Blocks.COMPOSTER));
        for (int dx = 1; dx <= 3; dx++) {
            h.set(dx, g + 1, 1, log(Blocks.SPRUCE_LOG, Direction.Axis.X));
        }

        // Floor and walls.
        h.fill(-4, f, -3, 4, f, 5, PLANK);
        for (int y = f + 1; y <= f + 3; y++) {
            for (int dx = -4; dx <= 4; dx++) {
                h.set(dx, y, -3, PLANK);
                h.set(dx, y, 3, PLANK);
            }
            for (int dz = -2; dz <= 2; dz++) {
                h.set(-4, y, dz, PLANK);
                h.set(4, y, dz, PLANK);
            }
            // The posts overwrite the wall planks at the corners and at three wall centres; the
            // front centre (0,3) gets no post because the door goes there.
            for (int[] c : new int[][]{{-4, -3}, {4, -3}, {-4, 3}, {4, 3}, {0, -3}, {-4, 0}, {4, 0}}) {
                h.set(c[0], y, c[1], STILT);
            }
        }
        // Window shutters.
        for (int dx : new int[]{-2, 2}) {
            h.set(dx, f + 2, 3, lattice(Blocks.DARK_OAK_TRAPDOOR, Direction.SOUTH));
            h.set(dx, f + 2, -3, lattice(Blocks.DARK_OAK_TRAPDOOR, Direction.NORTH));
        }
        for (int dz : new int[]{-1, 1}) {
            h.set(-4, f + 2, dz, lattice(Blocks.DARK_OAK_TRAPDOOR, Direction.WEST));
            h.set(4, f + 2, dz, lattice(Blocks.DARK_OAK_TRAPDOOR, Direction.EAST));
        }
        // The door sits in the front wall's centre, between the room and the porch.
        door(h, 0, f + 1, 3, Blocks.SPRUCE_DOOR, Direction.NORTH);

        // Front porch: posts, a fence rail and lanterns.
        for (int dx : new int[]{-4, 4}) {
            for (int y = f + 1; y <= f + 3; y++) {
                h.set(dx, y, 5, STILT);
            }
            h.set(dx, f + 1, 4, FENCE);
        }
        for (int dx = -3; dx <= 3; dx++) {
            // Only |dx| 2 and 3 get a rail, leaving a three-wide gap where the stairs start.
            if (Math.abs(dx) > 1) {
                h.set(dx, f + 1, 5, FENCE);
            }
        }
        h.set(-3, f + 2, 5, s(Blocks.LANTERN));
        h.set(3, f + 2, 5, s(Blocks.LANTERN));

        h.kit().gableRoof(-4, -3, 4, 5, f + 4, RoofTiles.GREY, PLANK, PLANK);

        // Room and porch interiors, then the stairs down to the ground.
        h.room(-3, f + 1, -2, 3, f + 3, 2);
        h.room(-3, f + 1, 4, 3, f + 3, 5);
        // Step i sits at height f-i and z 6+i, so i=0 is at floor level one block out and i=3
        // reaches g+1 at z 9; planks fill under each step from g+1, e.g. three under i=0 and none
        // under i=3.
        for (int i = 0; i < 4; i++) {
            for (int dx = -1; dx <= 1; dx++) {
                int y = f - i, dz = 6 + i;
                h.set(dx, y, dz, BuildKit.stair(Blocks.SPRUCE_STAIRS, Direction.NORTH, Half.BOTTOM));
                for (int fill = g + 1; fill < y; fill++) {
                    h.set(dx, fill, dz, PLANK);
                }
            }
        }

        furnish(h, f, variant);
    }

    private static void furnish(Canvas h, int f, int variant) {
        int y = f + 1;
        // Each variant switch here and below falls through to the cook's choice for any value
        // other than 0 or 1.
        Block bedColour = variant == 0 ? Blocks.RED_BED
            : variant == 1 ? Blocks.WHITE_BED : Blocks.LIGHT_BLUE_BED;
        bed(h, -3, y, -1, Direction.NORTH, bedColour);
        // The weaver sleeps in one bed; the other variants get a second bed beside it at x -2.
        if (variant != 1) bed(h, -2, y, -1, Direction.NORTH, bedColour);
        // Carpet in the middle of the room.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                // Each carpet tile's colour is picked per position through h.chance with even
                // odds.
                h.set(dx, y, dz, s(h.chance(dx, y, dz, 0.5)
                    ? Blocks.BROWN_CARPET : Blocks.RED_CARPET));
            }
        }
        // The table at (2,0) gets two stair seats, one on its south side and one on its east side.
        table(h, 2, y, 0, Blocks.SPRUCE_FENCE, Blocks.SPRUCE_PRESSURE_PLATE);
        h.set(2, y, 1, BuildKit.stair(Blocks.SPRUCE_STAIRS, Direction.SOUTH, Half.BOTTOM));
        h.set(3, y, 0, BuildKit.stair(Blocks.SPRUCE_STAIRS, Direction.EAST, Half.BOTTOM));

        // Only the herbalist's barrel holds loot.
        if (variant == 0) {
            // Variant 0 fills the barrel from SiteLoot.CACHE; the others place an empty barrel in
            // the same spot.
            h.stocked(3, y, -2, s(Blocks.BARREL), SiteLoot.CACHE);
        } else {
            h.set(3, y, -2, s(Blocks.BARREL));
        }

        h.set(2, y, -2, s(variant == 0 ? Blocks.BREWING_STAND
            : variant == 1 ? Blocks.LOOM : Blocks.SMOKER));
        h.set(-1, y, -2, s(variant == 0 ? Blocks.POTTED_FERN
            : variant == 1 ? Blocks.CRAFTING_TABLE : Blocks.WATER_CAULDRON));
        h.set(-3, y, 2, s(Blocks.POTTED_FERN));
        h.set(3, y, 2, s(variant == 1 ? Blocks.POTTED_BAMBOO : Blocks.FLOWER_POT));
        // The lantern hangs at ceiling height, f+3, over the room's centre.
        h.set(0, f + 3, 0, BuildKit.hangingLantern());

        // The householder: a jungle villager whose profession, trades and
        // name follow the variant.
        VillagerProfession trade = variant == 0 ? VillagerProfession.CLERIC
            : variant == 1 ? VillagerProfession.SHEPHERD
            : VillagerProfession.BUTCHER;
        String role = variant == 0 ? "herbalist" : variant == 1 ? "weaver" : "cook";
        // The villager stands at the back of the carpet facing the door. The callback sets a
        // jungle type, the chosen profession, level 1 and 1 xp, names it with a key such as
        // "villager.peldevex.jade_river.weaver", then hands it to MurimTrades.townsfolk.
        h.spawn(0, y, -1, Direction.SOUTH, EntityType.VILLAGER, v -> {
            v.setVillagerData(v.getVillagerData().setType(VillagerType.JUNGLE)
                .setProfession(trade).setLevel(1));
            v.setVillagerXp(1);
            v.setCustomName(Component
                .translatable("villager.peldevex.jade_river." + role));
            MurimTrades.townsfolk(v);
        });
    }

    private static void granary(Canvas h, int g) {
        // Same floor height as the houses, so three stilt blocks stand under every footing.
        int f = g + 4;
        // Stilts on footing stones.
        for (int dx : new int[]{-2, 2}) {
            for (int dz : new int[]{-2, 2}) {
                h.set(dx, g, dz, s(Blocks.COBBLESTONE));
                h.carried(dx, dz, dx, dz, g);
                for (int y = g + 1; y <= g + 3; y++) {
                    h.set(dx, y, dz, STILT);
                }
            }
        }
        // A fifth stilt at local (0,3) holds up the one-block step in front of the door.
        h.set(0, g, 3, s(Blocks.COBBLESTONE));
        h.carried(0, 3, 0, 3, g);
        for (int y = g + 1; y <= g + 3; y++) {
            h.set(0, y, 3, STILT);
        }
        // Rim beams under the floor.
        for (int i = -1; i <= 1; i++) {
            h.set(i, g + 3, -2, log(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.X));
            h.set(i, g + 3, 2, log(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.X));
            h.set(-2, g + 3, i, log(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.Z));
            h.set(2, g + 3, i, log(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.Z));
        }
        h.fill(-2, f, -2, 2, f, 2, PLANK);
        h.fill(-1, f, 3, 1, f, 3, PLANK);
        // Every cell on the 5 by 5 ring gets a wall block, a post at the four corners and a plank
        // elsewhere, three blocks high.
        for (int y = f + 1; y <= f + 3; y++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (Math.abs(dx) >= 2 || Math.abs(dz) >= 2) {
                        h.set(dx, y, dz, Math.abs(dx) == 2 && Math.abs(dz) == 2
                            ? STILT : PLANK);
                    }
                }
            }
        }
        // The door opens south onto the step laid at z 3.
        door(h, 0, f + 1, 2, Blocks.SPRUCE_DOOR, Direction.NORTH);
        // Vent in the back wall.
        h.set(0, f + 2, -2, lattice(Blocks.DARK_OAK_TRAPDOOR, Direction.NORTH));

        // Hay and barrels inside.
        h.set(-1, f + 1, -1, s(Blocks.HAY_BLOCK));
        h.set(1, f + 1, -1, s(Blocks.HAY_BLOCK));
        h.set(-1, f + 2, -1, s(Blocks.HAY_BLOCK));
        h.set(-1, f + 1, 1, s(Blocks.BARREL));
        h.set(1, f + 1, 1, s(Blocks.BARREL));
        h.set(0, f + 3, 0, BuildKit.hangingLantern());

        h.kit().roof(-2, -2, 2, 2, f + 4, RoofTiles.GREY, true);
        // Interior space, and a ladder up to the floor.
        h.room(-1, f + 1, -1, 1, f + 3, 1);
        ladder(h, 0, g + 1, f, 4, Direction.SOUTH);
    }

    /** The sacred banyan: hanging roots under its crown and a candle shrine. */
    private static void sacredBanyan(Canvas c, int x, int z, int g) {
        BlockState leaves = leaves(MurimBlocks.BANYAN.leaves().get());
        // The crown parameters 4.6 and 0.55 reappear in the inCrown call below, with the crown
        // centre at g+7; changing one without the other makes the roots miss the crown.
        tree(c, x, g + 1, z, log(MurimBlocks.BANYAN.log().get(), Direction.Axis.Y),
            leaves, 6, 4.6, 0.55);

        // Flared base around the trunk.
        for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            c.set(x + d[0], g + 1, z + d[1], log(MurimBlocks.BANYAN.log().get(), Direction.Axis.Y));
        }
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                // Only cells with a squared distance of 6 to 14 hang roots: (2,2)=8 qualifies,
                // (1,2)=5 and (3,3)=18 do not. Each remaining cell then passes c.chance at 0.4.
                int r2 = dx * dx + dz * dz;
                if (r2 < 6 || r2 > 14 || !c.chance(x + dx, g, z + dz, 0.4)) {
                    continue;
                }
                // Roots hang only from just below the crown.
                int under = g + 2;
                while (under < g + 12 && !inCrown(c, x, g + 7, z, 4.6, 0.55, x + dx, under + 1, z + dz)) {
                    under++;
                }
                if (under >= g + 12) {
                    continue;
                }
                // Two plus three times rand, truncated, gives the root length. The loop also stops
                // once it would reach g+2, so roots end at g+3 at the lowest: from under = g+6
                // with length 4 they fill g+6 down to g+3.
                int length = 2 + (int) (c.rand(x + dx, g + 1, z + dz) * 3);
                for (int i = 0; i < length && under - i > g + 2; i++) {
                    c.set(x + dx, under - i, z + dz, s(MurimBlocks.BANYAN_ROOTS.get()));
                }
            }
        }
        // Shrine: candles on a carved stone between two stair seats.
        c.set(x, g + 1, z + 5, s(Blocks.CHISELED_STONE_BRICKS));
        c.set(x, g + 2, z + 5, litCandles(3));
        c.set(x - 1, g + 1, z + 5, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, Direction.EAST, Half.TOP));
        c.set(x + 1, g + 1, z + 5, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, Direction.WEST, Half.TOP));
        c.carried(x - 1, z + 5, x + 1, z + 5, g);
    }

    /** Village gate: spruce posts with red banners, a crossbeam, a grey
     * tiled roof and hanging lanterns. */
    private static void gate(Canvas c, int g) {
        // Posts stand at x ±2 on z 19, and each gets a red banner one block south at g+3.
        for (int px : new int[]{-2, 2}) {
            c.set(px, g, 19, s(Blocks.COBBLESTONE));
            for (int y = g + 1; y <= g + 4; y++) {
                c.set(px, y, 19, STILT);
            }
            wallBanner(c, px, g + 3, 20, Blocks.RED_WALL_BANNER, Direction.SOUTH);
        }
        // The crossbeam runs from -3 to 3, one block past each post, under the roof at g+6.
        for (int dx = -3; dx <= 3; dx++) {
            c.set(dx, g + 5, 19, log(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.X));
        }
        c.kit().gableRoof(-2, 19, 2, 19, g + 6, RoofTiles.GREY, PLANK, PLANK);
        c.set(-1, g + 4, 19, BuildKit.hangingLantern());
        c.set(1, g + 4, 19, BuildKit.hangingLantern());
    }

    private static void paddies(Canvas c, int x0, int z0, int x1, int z1, int g) {
        // The midlines split each field into four basins: for x -20..-8 and z 8..20 they are x -14
        // and z 14.
        int mx = (x0 + x1) / 2, mz = (z0 + z1) / 2;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // Cells outside the canvas are skipped, so a field may be cut off at the site
                // edge.
                if (!c.inside(x, z)) {
                    continue;
                }
                boolean bund = x == x0 || x == x1 || z == z0 || z == z1 || x == mx || z == mz;
                if (bund) {
                    continue;   // bunds keep the ground as it is
                }
                // Every basin cell gets mud at g-1 as a bed under the water rows.
                c.set(x, g - 1, z, s(Blocks.MUD));
                // Rows alternate by their offset from z0: even rows become planted mud (0.85
                // chance of rice), odd rows become water. In the first field, z 9 is water, z 10
                // is planted, and z 14 is a bund.
                if ((z - z0) % 2 == 0) {
                    c.set(x, g, z, s(Blocks.MUD));
                    if (c.chance(x, g, z, 0.85)) {
                        tallPlant(c, x, g + 1, z, MurimBlocks.WILD_RICE.get());
                    }
                } else {
                    c.set(x, g, z, s(Blocks.WATER));
                }
            }
        }
    }
}
