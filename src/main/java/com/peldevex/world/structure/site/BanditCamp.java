package com.peldevex.world.structure.site;

import com.peldevex.mob.MurimEntities;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The great bandit camp: a trodden plaza at the origin, where the warlord lands and his crater
 * opens, a war drum on the plaza's north edge, and a ring of hide tents around it, the chief's to
 * the north, with some thirty-five bandits and loot chests in the tents.
 */
final class BanditCamp extends Site {
    /** The open plaza around the origin; the crater needs it clear. */
    private static final int PLAZA = 12;
    /** The ring the tents stand on, outside the crater's rim (24 + 4). */
    private static final int RING = 33;
    private static final int TENTS = 8;
    /** The tent at this index faces the drum from the north; it is the chief's. */
    private static final int CHIEF_TENT = 6;
    private static final BlockState HIDE = s(Blocks.BROWN_WOOL);
    private static final BlockState POST = s(Blocks.SPRUCE_FENCE);

    @Override public int reach() { return 40; }
    @Override public List<Part> parts() { return List.of(new Part(-38, -38, 38, 38, 0, 14)); }
    @Override public int[] levels(Probe p) { return Site.flat(p, probe(), 6, false); }

    @Override
    public void build(Canvas c, int part, int[] levels) {
        int g = levels[0];
        // The plaza: levelled, bare and trodden.
        Site.prepare(c, -PLAZA, -PLAZA, PLAZA, PLAZA, g, g + 12, s(Blocks.COARSE_DIRT), s(Blocks.DIRT));
        pave(c, -PLAZA, -PLAZA, PLAZA, PLAZA, g, s(Blocks.COARSE_DIRT), s(Blocks.DIRT_PATH), s(Blocks.PACKED_MUD));
        c.carried(-PLAZA, -PLAZA, PLAZA, PLAZA, g);
        drum(c, g);
        for (int i = 0; i < TENTS; i++) {
            double a = Math.PI * 2 * i / TENTS;
            int x = (int) Math.round(Math.cos(a) * RING);
            int z = (int) Math.round(Math.sin(a) * RING);
            tent(c, g, x, z, i);
        }
    }

    /** The war drum on its stand, two blocks over the origin's height (WarlordEntrance.DRUM_X/Z). */
    private static void drum(Canvas c, int g) {
        int x = WarlordEntrance.DRUM_X, z = WarlordEntrance.DRUM_Z;
        Site.prepare(c, x - 2, z - 2, x + 2, z + 2, g, g + 6, s(Blocks.PACKED_MUD), s(Blocks.DIRT));
        c.set(x, g, z, s(Blocks.STONE_BRICKS));
        c.set(x, g + 1, z, s(Blocks.STONE));
        c.set(x, g + 2, z, s(Blocks.NOTE_BLOCK));
        lanternPost(c, x - 2, g + 1, z, 2, POST);
        lanternPost(c, x + 2, g + 1, z, 2, POST);
        // The drummers.
        for (int dx : new int[] {-1, 1}) {
            c.spawn(x + dx, g + 1, z + 1, Direction.SOUTH, MurimEntities.MOUNTAIN_BANDIT.get(), b -> {});
        }
    }

    /**
     * A 5×5 hide tent on posts around (x, z), with a bedroll and, in every other tent, a loot
     * chest; four bandits camp around it, or the chief inside his own.
     */
    private static void tent(Canvas c, int g, int x, int z, int index) {
        Site.prepareNatural(c, x - 4, z - 4, x + 4, z + 4, g, g + 8, s(Blocks.COARSE_DIRT), s(Blocks.DIRT));
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                c.set(x + dx, g, z + dz, s(Blocks.COARSE_DIRT));
                if (corner) {
                    c.set(x + dx, g + 1, z + dz, POST);
                    c.set(x + dx, g + 2, z + dz, POST);
                }
                c.set(x + dx, g + 3, z + dz, HIDE);
            }
        }
        c.set(x, g + 4, z, HIDE);
        c.room(x - 1, g + 1, z - 1, x + 1, g + 2, z + 1);
        bed(c, x - 1, g + 1, z, Direction.NORTH, Blocks.BROWN_BED);
        if (index % 2 == 0) c.stocked(x + 1, g + 1, z + 1, s(Blocks.CHEST), SiteLoot.BANDIT_CAMP);
        if (index == CHIEF_TENT) {
            c.spawn(x, g + 1, z + 1, Direction.SOUTH, MurimEntities.BANDIT_CHIEF.get(), k -> {});
        }
        int[][] around = {{-3, 0}, {3, 0}, {0, -3}, {0, 3}};
        for (int[] o : around) {
            c.spawn(x + o[0], g + 1, z + o[1], Direction.NORTH, MurimEntities.MOUNTAIN_BANDIT.get(), b -> {});
        }
        // A camp fire between each tent and the plaza.
        int fx = x - Integer.signum(x) * 5, fz = z - Integer.signum(z) * 5;
        c.set(fx, g, fz, s(Blocks.COARSE_DIRT));
        c.set(fx, g + 1, fz, s(Blocks.CAMPFIRE));
    }
}
