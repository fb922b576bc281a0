/*
 * Chooses, for each InnerTheme, the blocks and decorations of an inner island, and writes the
 * decorations through a BuildKit. The ground-choice methods (top, soil, rock, floating, and the
 * eaten, grassy and pond tests) are pure lookups keyed on the theme; top also uses the column's x,
 * z and distance from the centre, and patch and veinGold give it stable position-based patterns.
 * trees and landmarks place blocks at coordinates relative to the island centre, with relative
 * height 100 as the surface layer and 101 upward as open air. Most landmark pieces are positioned
 * with at and filtered through free, which keeps the centre disc, a strip north of it and two
 * small circles clear. Several landmark builders overwrite the surface layer itself, so they only
 * show if they run after the ground is laid.
 */
package com.peldevex.cultivation.inner;

import com.peldevex.world.block.MurimBlocks;
import com.peldevex.world.structure.kit.BuildKit;
import com.peldevex.world.structure.kit.RoofTiles;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;

/** Per-genre block palettes, trees and landmarks for the inner islands. */
final class InnerWorlds {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private InnerWorlds() {}

    /**
     * Shorthand for a block's default state, used throughout. Where a property matters (axis,
     * facing, attachment, light level), setValue is chained on its result.
     */
    private static BlockState s(Block block) {
        return block.defaultBlockState();
    }

    /**
     * Takes the leaves block of a MurimBlocks wood set. Themes that use a non-leaf block as
     * foliage, such as SANGUINE's nether wart, bypass this.
     */
    private static BlockState leaves(MurimBlocks.Wood wood) {
        // Persistent leaves never decay.
        return wood.leaves().get().defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
    }

    /** True where scenery may go: outside the centre, inside the rim, and clear of three reserved spots. */
    static boolean free(int x, int z, int radius) {
        // Distance is measured from the island centre at relative (0, 0). With radius 20 the
        // usable ring is 6 <= d <= 19.
        double d = Math.hypot(x, z);
        if (d < 6.0 || d > radius - 1) return false;
        // Reserves a five-wide strip from z = -8 to z = -3, just north of the centre. The arena's
        // wall gate (|x| <= 2, z < 0) leaves the same direction open.
        if (Math.abs(x) <= 2 && z <= -3 && z >= -8) return false;
        // The two reserved circles scale with the radius. For radius 20 they are centred at (6,
        // 13) with radius 2.5 and at (10, 7) with radius 3. So (10, 7), at distance 12.2 from the
        // centre, passes the ring and strip tests but is rejected here.
        if (Math.hypot(x - radius * 0.3, z - radius * 0.65) < 2.5) return false;
        return Math.hypot(x - radius * 0.5, z - radius * 0.35) >= 3.0;
    }

    /** The point at the given angle and share of the radius, at least six blocks out. */
    static int[] at(double angle, double share, int radius) {
        // The angle is in radians, with x from the cosine and z from the sine. The distance never
        // drops below 6, so small islands push points out to the edge of the reserved centre.
        // Example: angle 0, share 0.5, radius 10 gives r = max(6, 5) = 6 and the point (6, 0).
        double r = Math.max(6.0, radius * share);
        return new int[] { (int) Math.round(Math.cos(angle) * r), (int) Math.round(Math.sin(angle) * r) };
    }

    /**
     * Value noise on a four-block lattice, smoothstep-interpolated between
     * lattice points, with its contrast stretched and clamped to [0, 1].
     */
    static double patch(int x, int z, int salt) {
        final int cell = 4;
        // floorDiv, rather than plain division, keeps the fraction in [0, 1) for negative
        // coordinates. x = -3 gives cell -1 and fx = 0.25, where plain division would give cell 0
        // and fx = -0.75.
        int gx = Math.floorDiv(x, cell);
        int gz = Math.floorDiv(z, cell);
        double fx = (x - gx * cell) / (double) cell;
        double fz = (z - gz * cell) / (double) cell;
        // Smoothstep easing flattens the slope at lattice points so cell borders don't show as
        // creases. fx = 0.25 becomes 0.0625 * 2.5 = 0.15625.
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        // The four corners come from the shared InnerIsland.noise at lattice coordinates. The same
        // salt therefore always yields the same field, and different salts give independent
        // fields.
        double a = InnerIsland.noise(gx, gz, salt);
        double b = InnerIsland.noise(gx + 1, gz, salt);
        double c = InnerIsland.noise(gx, gz + 1, salt);
        double e = InnerIsland.noise(gx + 1, gz + 1, salt);
        // Bilinear blend: a and b are mixed along x on row gz, c and e along x on row gz + 1, and
        // the two results are then mixed along z.
        double v = (a * (1 - fx) + b * fx) * (1 - fz) + (c * (1 - fx) + e * fx) * fz;
        // Stretching by 1.9 around 0.5 pushes values toward the ends. v = 0.75 becomes 0.975, v =
        // 0.2 becomes -0.07 and is clamped to 0, so anything outside roughly 0.237 to 0.763
        // saturates.
        return Math.max(0.0, Math.min(1.0, (v - 0.5) * 1.9 + 0.5));
    }

    /** The surface block at x,z for the given genre. */
    static BlockState top(InnerTheme t, int x, int z, double d, int radius) {
        // Salt 3 is fixed, so every theme reads the same patch field and a given column falls in
        // the same low or high patch whatever the theme.
        double n = patch(x, z, 3);
        // This switch expression has no default, so it must name every InnerTheme constant. A new
        // theme will not compile until it gets a surface here, in rock and in floating.
        return switch (t) {
            case PLAIN, AZURE_CLOUD, TRAVELLER_STAFF -> n < 0.15 ? s(Blocks.MOSS_BLOCK) : s(Blocks.GRASS_BLOCK);
            // LONG_FIST paves the inner 60% of the radius in stone bricks. Outside that, low
            // patches become coarse dirt. With radius 20 the paving reaches d < 12.
            case LONG_FIST -> d < radius * 0.6 ? s(Blocks.STONE_BRICKS) : n < 0.3 ? s(Blocks.COARSE_DIRT) : s(Blocks.GRASS_BLOCK);
            // GOLDEN_BELL's inner 70% is smooth stone, shot with raw gold wherever veinGold is
            // true.
            case GOLDEN_BELL -> d < radius * 0.7 ? (veinGold(x, z) ? s(Blocks.RAW_GOLD_BLOCK) : s(Blocks.SMOOTH_STONE)) : s(Blocks.GRASS_BLOCK);
            case CELESTIAL_PEAK -> n < 0.2 ? s(Blocks.SNOW_BLOCK) : s(Blocks.GRASS_BLOCK);
            // THUNDER_SABER has no grass at all: the lowest patches are polished blackstone, the
            // band 0.3 to 0.45 is basalt, and the rest is blackstone.
            case THUNDER_SABER -> n < 0.3 ? s(Blocks.POLISHED_BLACKSTONE) : n < 0.45 ? s(Blocks.BASALT) : s(Blocks.BLACKSTONE);
            case SEVEN_STARS -> d < radius * 0.45 ? s(Blocks.POLISHED_DEEPSLATE) : n < 0.25 ? s(Blocks.MOSS_BLOCK) : s(Blocks.GRASS_BLOCK);
            // The fault-line veins are magma seen through cracked rock.
            case MOUNTAIN_SHATTERING -> veinGold(x, z) && d > 4 && InnerIsland.noise(x, z, 94) < 0.6 ? s(Blocks.MAGMA_BLOCK) : n < 0.3 ? s(Blocks.GRAVEL) : n < 0.5 ? s(Blocks.COARSE_DIRT) : s(Blocks.STONE);
            case OVERLORD_SPEAR -> n < 0.35 ? s(MurimBlocks.RED_LOESS.get()) : n < 0.6 ? s(Blocks.COARSE_DIRT) : s(Blocks.ROOTED_DIRT);
            case SANGUINE -> n < 0.3 ? s(Blocks.NETHER_WART_BLOCK) : s(Blocks.RED_TERRACOTTA);
            case DEVOURING_DEMON -> n < 0.3 ? s(Blocks.SCULK) : n < 0.5 ? s(Blocks.DEEPSLATE) : s(Blocks.BLACKSTONE);
            // CRESCENT_MOON's surface is water except for a deepslate band on the outermost 2.9
            // blocks. For radius 20 the band starts at d > 17.1, which makes the island a lake
            // with a stone lip.
            case CRESCENT_MOON -> d > radius - 2.9 ? (n < 0.4 ? s(Blocks.POLISHED_DEEPSLATE) : s(Blocks.DEEPSLATE_TILES)) : s(Blocks.WATER);
            // Inside 75% of the radius, MAJIN_FIST uses the same vein pattern as GOLDEN_BELL, but
            // in red nether bricks over cracked and plain blackstone bricks.
            case MAJIN_FIST -> d < radius * 0.75 ? (veinGold(x, z) ? s(Blocks.RED_NETHER_BRICKS) : n < 0.3 ? s(Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS) : s(Blocks.POLISHED_BLACKSTONE_BRICKS)) : s(Blocks.BLACKSTONE);
        };
    }

    /** A stable pattern of thin winding veins. */
    private static boolean veinGold(int x, int z) {
        // Each sinusoid's phase is warped by a slower sine of the other axis, so the zero lines
        // wind instead of running straight. The sum lies in [-2, 2].
        double v = Math.sin(x * 0.55 + Math.sin(z * 0.3) * 2) + Math.cos(z * 0.45 + Math.sin(x * 0.25) * 2);
        // Only points very near a zero crossing count, which keeps the veins about one block wide.
        // The pattern depends only on x and z, so GOLDEN_BELL, MOUNTAIN_SHATTERING and MAJIN_FIST
        // all vein along the same lines.
        return Math.abs(v) < 0.12;
    }

    /** The block under the surface. */
    static BlockState soil(InnerTheme t) {
        // Unlike top, this switch has a default: themes not listed, including all the grassy ones,
        // get plain dirt.
        return switch (t) {
            case THUNDER_SABER, MAJIN_FIST -> s(Blocks.BLACKSTONE);
            case SEVEN_STARS, DEVOURING_DEMON -> s(Blocks.DEEPSLATE);
            case MOUNTAIN_SHATTERING -> s(Blocks.STONE);
            case OVERLORD_SPEAR -> s(MurimBlocks.RED_LOESS.get());
            case SANGUINE -> s(Blocks.RED_TERRACOTTA);
            case CRESCENT_MOON -> s(Blocks.BLACK_CONCRETE);
            default -> s(Blocks.DIRT);
        };
    }

    /** Two rock types per island; {@code other} picks the second. */
    static BlockState rock(InnerTheme t, boolean other) {
        // Exhaustive over InnerTheme like top. Each theme pairs a main rock (other false) with an
        // accent (other true).
        return switch (t) {
            case PLAIN, AZURE_CLOUD, TRAVELLER_STAFF -> other ? s(MurimBlocks.MOSSY_KARST_LIMESTONE.get()) : s(MurimBlocks.KARST_LIMESTONE.get());
            case LONG_FIST, GOLDEN_BELL -> other ? s(Blocks.STONE) : s(MurimBlocks.PALE_GRANITE.get());
            case CELESTIAL_PEAK -> other ? s(Blocks.STONE) : s(MurimBlocks.KUNLUN_ROCK.get());
            case THUNDER_SABER -> other ? s(Blocks.AMETHYST_BLOCK) : s(MurimBlocks.KUNLUN_ROCK.get());
            case SEVEN_STARS -> other ? s(Blocks.COBBLED_DEEPSLATE) : s(Blocks.DEEPSLATE);
            case MOUNTAIN_SHATTERING -> other ? s(Blocks.TUFF) : s(Blocks.STONE);
            case OVERLORD_SPEAR -> other ? s(Blocks.RED_SANDSTONE) : s(Blocks.TERRACOTTA);
            case SANGUINE -> other ? s(Blocks.REDSTONE_BLOCK) : s(Blocks.BLACKSTONE);
            case DEVOURING_DEMON, MAJIN_FIST -> other ? s(Blocks.CRYING_OBSIDIAN) : s(Blocks.BLACKSTONE);
            case CRESCENT_MOON -> other ? s(Blocks.COBBLED_DEEPSLATE) : s(Blocks.DEEPSLATE);
        };
    }

    /** Devoured edge: ragged and sparse beyond 0.72 of the radius. */
    static boolean eaten(InnerTheme t, int x, int z, double d, int radius) {
        // Only DEVOURING_DEMON is ever eaten, and only in its outer band. Radius 20 gives d >
        // 14.4, where roughly the cells with low salt-41 noise are eaten.
        return t == InnerTheme.DEVOURING_DEMON && d > radius * 0.72 && InnerIsland.noise(x, z, 41) < 0.4;
    }

    /** Whether the genre has grassy ground. */
    static boolean grassy(InnerTheme t) {
        // Seven themes count as grassy. GOLDEN_BELL is included even though its inner 70% is stone
        // in top.
        return t == InnerTheme.PLAIN || t == InnerTheme.AZURE_CLOUD || t == InnerTheme.TRAVELLER_STAFF
                || t == InnerTheme.LONG_FIST || t == InnerTheme.CELESTIAL_PEAK || t == InnerTheme.GOLDEN_BELL
                || t == InnerTheme.SEVEN_STARS;
    }

    /** Which gentle genres get a pond. */
    static boolean pond(InnerTheme t) {
        return switch (t) {
            // Six themes get a pond. SEVEN_STARS is grassy but left out here, and its landmark
            // builds its own deepslate-rimmed pool instead.
            case PLAIN, AZURE_CLOUD, TRAVELLER_STAFF, LONG_FIST, GOLDEN_BELL, CELESTIAL_PEAK -> true;
            default -> false;
        };
    }

    // --- trees -------------------------------------------------------------

    static void trees(BuildKit kit, InnerTheme t, int radius) {
        // Three fixed angles in radians place the trees at the same spots on every island of a
        // given radius. free is not consulted for them.
        double[] angles = { 0.0, 4.25, 5.6 };
        for (double a : angles) {
            // Trees stand 2.5 blocks inside the rim. For radius 20 the angle-0 tree is at
            // round(17.5) = 18, i.e. (18, 0), and the 4.25 rad tree is at about (-8, -16).
            int x = (int) Math.round(Math.cos(a) * (radius - 2.5));
            int z = (int) Math.round(Math.sin(a) * (radius - 2.5));
            // The trunk height depends only on the tree's position. CELESTIAL_PEAK adds 3 to it
            // for taller conifers, and CRESCENT_MOON adds 1.
            int h = 4 + (int) (InnerIsland.noise(x, z, 6) * 3);
            // A switch statement with a default: PLAIN, AZURE_CLOUD, MOUNTAIN_SHATTERING,
            // DEVOURING_DEMON and MAJIN_FIST get no trees.
            switch (t) {
                case TRAVELLER_STAFF -> round(kit, x, z, s(MurimBlocks.WILLOW.log().get()), leaves(MurimBlocks.WILLOW), h);
                case LONG_FIST -> round(kit, x, z, s(MurimBlocks.JUJUBE.log().get()), leaves(MurimBlocks.JUJUBE), h);
                case GOLDEN_BELL -> round(kit, x, z, s(MurimBlocks.OSMANTHUS.log().get()), leaves(MurimBlocks.OSMANTHUS), h);
                case CELESTIAL_PEAK -> cone(kit, x, z, s(MurimBlocks.TIANSHAN_SPRUCE.log().get()), leaves(MurimBlocks.TIANSHAN_SPRUCE), h + 3);
                // The two ruined genres hold dead trees.
                case THUNDER_SABER, OVERLORD_SPEAR -> dead(kit, x, z, t == InnerTheme.THUNDER_SABER ? s(Blocks.BASALT) : s(Blocks.DARK_OAK_LOG), h);
                case SEVEN_STARS -> round(kit, x, z, s(MurimBlocks.DOVE_TREE.log().get()), leaves(MurimBlocks.DOVE_TREE), h);
                // SANGUINE's foliage is nether wart block set straight, not persistent leaves from
                // leaves().
                case SANGUINE -> round(kit, x, z, s(Blocks.CRIMSON_STEM), s(Blocks.NETHER_WART_BLOCK), h);
                case CRESCENT_MOON -> round(kit, x, z, s(MurimBlocks.WILLOW.log().get()), leaves(MurimBlocks.WILLOW), h + 1);
                default -> { }
            }
        }
    }

    /** A round-headed tree: a trunk of height h under a ragged ball of leaves. */
    private static void round(BuildKit kit, int x, int z, BlockState log, BlockState leaves, int h) {
        // The trunk fills heights 101 through 100 + h. The leaf ball is centred on the trunk top
        // at 100 + h, with dy running from -1 to 2 around it.
        for (int y = 1; y <= h; y++) kit.setRel(x, 100 + y, z, log);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // dy is weighted by 1.6 so the ball is flatter than it is wide. dx = 0, dz =
                    // 0, dy = 1 gives about 1.26 and is placed, while dx = 2, dz = 2, dy = 0 gives
                    // 2.83 and is cut.
                    double d = Math.sqrt(dx * dx + dy * dy * 1.6 + dz * dz);
                    // The trunk's column is skipped at and below the trunk top so leaves don't
                    // overwrite the top two logs.
                    if (d > 2.4 || (dx == 0 && dz == 0 && dy <= 0)) continue;
                    // The outer shell between 2.0 and 2.4 is thinned by noise keyed per layer
                    // (salt 60 + dy), giving ragged edges. For example, dx = 2, dz = 1, dy = 0 (d
                    // = 2.24) appears only where that noise is at least 0.4.
                    if (d > 2.0 && InnerIsland.noise(x + dx, z + dz, 60 + dy) < 0.4) continue;
                    kit.setRel(x + dx, 100 + h + dy, z + dz, leaves);
                }
            }
        }
    }

    /**
     * Builds a conifer: a trunk of height h with tiers of leaves from three blocks up to one above
     * the trunk. Each tier's radius shrinks with height and is reduced by one on odd heights,
     * giving alternating wide and narrow tiers. For h = 7 the tier radii are 1, 2, 0, 1, 0, 0 for
     * y = 3 to 8. The |dx| + |dz| > r + 1 test trims only the corners of the square, and the
     * centre is skipped where the trunk runs so leaves don't replace logs.
     */
    private static void cone(BuildKit kit, int x, int z, BlockState log, BlockState leaves, int h) {
        for (int y = 1; y <= h; y++) kit.setRel(x, 100 + y, z, log);
        for (int y = 3; y <= h + 1; y++) {
            int r = Math.max(0, (h + 1 - y) / 2 - ((y & 1) == 0 ? 0 : 1));
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) + Math.abs(dz) > r + 1 || (dx == 0 && dz == 0 && y <= h)) continue;
                    kit.setRel(x + dx, 100 + y, z + dz, leaves);
                }
            }
        }
        kit.setRel(x, 100 + h + 1, z, leaves);
    }

    /**
     * Builds a dead tree: a straight trunk of height h, with stubs at one and two blocks east near
     * the top and one diagonal stub lower down. The stubs use the same unrotated log state as the
     * trunk.
     */
    private static void dead(BuildKit kit, int x, int z, BlockState log, int h) {
        // A bare trunk with three branch stubs.
        for (int y = 1; y <= h; y++) kit.setRel(x, 100 + y, z, log);
        kit.setRel(x + 1, 100 + h - 1, z, log);
        kit.setRel(x + 2, 100 + h, z, log);
        kit.setRel(x - 1, 100 + h - 2, z + 1, log);
    }

    // --- floaters ----------------------------------------------------------

    /** {base, crown} for the floating rocks. */
    static BlockState[] floating(InnerTheme t) {
        // Returns a new two-element array each call: index 0 is the floating rock's body and index
        // 1 its crown. Like top, this switch has no default and must list every theme.
        return switch (t) {
            case PLAIN, AZURE_CLOUD, TRAVELLER_STAFF -> new BlockState[] { s(MurimBlocks.KARST_LIMESTONE.get()), s(Blocks.MOSS_BLOCK) };
            case LONG_FIST, CELESTIAL_PEAK -> new BlockState[] { s(MurimBlocks.PALE_GRANITE.get()), s(Blocks.SNOW_BLOCK) };
            case GOLDEN_BELL -> new BlockState[] { s(MurimBlocks.PALE_GRANITE.get()), s(Blocks.GOLD_BLOCK) };
            case THUNDER_SABER -> new BlockState[] { s(Blocks.BLACKSTONE), s(Blocks.AMETHYST_BLOCK) };
            case SEVEN_STARS -> new BlockState[] { s(Blocks.DEEPSLATE), s(Blocks.SEA_LANTERN) };
            case MOUNTAIN_SHATTERING -> new BlockState[] { s(Blocks.STONE), s(Blocks.MAGMA_BLOCK) };
            case OVERLORD_SPEAR -> new BlockState[] { s(Blocks.TERRACOTTA), s(MurimBlocks.RED_LOESS.get()) };
            case SANGUINE -> new BlockState[] { s(Blocks.BLACKSTONE), s(Blocks.REDSTONE_BLOCK) };
            case DEVOURING_DEMON -> new BlockState[] { s(Blocks.BLACKSTONE), s(Blocks.SCULK) };
            case CRESCENT_MOON -> new BlockState[] { s(Blocks.DEEPSLATE), s(Blocks.SEA_LANTERN) };
            case MAJIN_FIST -> new BlockState[] { s(Blocks.BLACKSTONE), s(Blocks.RED_NETHER_BRICKS) };
        };
    }

    // --- landmark structures ----------------------------------------------

    /** The genre-defining structures or formations; the plain genre gets none. */
    static void landmarks(BuildKit kit, InnerTheme t, int radius) {
        // Because top lists all fourteen themes without a default, this switch covers every theme
        // but PLAIN explicitly, so PLAIN is the only theme reaching the empty default.
        switch (t) {
            case AZURE_CLOUD -> swords(kit, radius);
            case TRAVELLER_STAFF -> road(kit, radius);
            case LONG_FIST -> yard(kit, radius);
            case GOLDEN_BELL -> bellTower(kit, radius);
            case CELESTIAL_PEAK -> peaks(kit, radius);
            case THUNDER_SABER -> storm(kit, radius);
            case SEVEN_STARS -> dipper(kit, radius);
            case MOUNTAIN_SHATTERING -> shattered(kit, radius);
            case OVERLORD_SPEAR -> battlefield(kit, radius);
            case SANGUINE -> blood(kit, radius);
            case DEVOURING_DEMON -> devoured(kit, radius);
            case CRESCENT_MOON -> moonLake(kit, radius);
            case MAJIN_FIST -> arena(kit, radius);
            default -> { }
        }
    }

    /** Azure Cloud: six swords planted point-down in an arc. */
    private static void swords(BuildKit kit, int radius) {
        for (int i = 0; i < 6; i++) {
            // Angles 2.4 to 4.0 rad in steps of 0.32, at 72% of the radius, trace an arc on the
            // west side. Swords that land on a reserved spot are simply dropped, so fewer than six
            // may appear.
            int[] p = at(2.4 + i * 0.32, 0.72, radius);
            if (!free(p[0], p[1], radius)) continue;
            // Two iron bars form the blade, with a lightning rod on top.
            kit.setRel(p[0], 100 + 1, p[1], s(Blocks.IRON_BARS));
            kit.setRel(p[0], 100 + 2, p[1], s(Blocks.IRON_BARS));
            kit.setRel(p[0], 100 + 3, p[1], s(Blocks.LIGHTNING_ROD));
        }
    }

    /** Long Fist: chained training posts and red banners. */
    private static void yard(BuildKit kit, int radius) {
        // Two andesite posts joined by a chain.
        for (double a : new double[] { 0.6, 1.1 }) {
            // Only the first post's spot is tested with free. The chain and second post two blocks
            // east are placed whatever is there.
            int[] p = at(a, 0.6, radius);
            if (!free(p[0], p[1], radius)) continue;
            kit.setRel(p[0], 100 + 1, p[1], s(Blocks.POLISHED_ANDESITE));
            // The chain is turned to the X axis so it runs horizontally between the posts.
            kit.setRel(p[0] + 1, 100 + 1, p[1], s(Blocks.CHAIN).setValue(ChainBlock.AXIS, Direction.Axis.X));
            kit.setRel(p[0] + 2, 100 + 1, p[1], s(Blocks.POLISHED_ANDESITE));
        }
        // Four red banners near the rim.
        for (double a : new double[] { -0.6, 1.9, 3.8, 5.2 }) {
            // banner does its own free check, so banners on reserved spots are skipped.
            banner(kit, at(a, 0.85, radius), radius, s(Blocks.RED_WOOL));
        }
    }

    /** A wool banner hanging beside a fence pole. */
    private static void banner(BuildKit kit, int[] p, int radius, BlockState cloth) {
        // If the pole spot is reserved, the whole banner is skipped. The cloth hangs one block
        // east of the pole, at heights 3 to 5 above the surface.
        if (!free(p[0], p[1], radius)) return;
        for (int y = 1; y <= 5; y++) kit.setRel(p[0], 100 + y, p[1], s(Blocks.SPRUCE_FENCE));
        kit.setRel(p[0] + 1, 100 + 5, p[1], cloth);
        kit.setRel(p[0] + 1, 100 + 4, p[1], cloth);
        kit.setRel(p[0] + 1, 100 + 3, p[1], cloth);
    }

    /** Golden Bell: a four-post bell pavilion with a great bell hung in it. */
    private static void bellTower(BuildKit kit, int radius) {
        // The pavilion is not tested with free and is always built. For radius 20 its centre is
        // round(12.4 · (cos 3.75, sin 3.75)) = (-10, -7).
        int[] c = at(3.75, 0.62, radius);
        int x = c[0], z = c[1];
        // 5x5 pavilion floor, four crimson posts, grey-tiled roof.
        kit.fillRel(x - 2, 100, z - 2, x + 2, 100, z + 2, s(Blocks.POLISHED_ANDESITE));
        for (int[] p : new int[][] { { -2, -2 }, { 2, -2 }, { -2, 2 }, { 2, 2 } }) {
            for (int y = 1; y <= 5; y++) kit.setRel(x + p[0], 100 + y, z + p[1], s(Blocks.STRIPPED_CRIMSON_STEM));
        }
        // The plank ceiling at height 106 is what the bell below attaches to. The bell is set with
        // CEILING attachment at 105, right under it.
        kit.fillRel(x - 2, 100 + 6, z - 2, x + 2, 100 + 6, z + 2, s(Blocks.DARK_OAK_PLANKS));
        kit.roofRel(x - 2, z - 2, x + 2, z + 2, 100 + 7, RoofTiles.GREY, true);
        // The great bell hangs from the ceiling.
        kit.setRel(x, 100 + 5, z, s(Blocks.BELL).setValue(BellBlock.ATTACHMENT, BellAttachType.CEILING));
        // Two lanterns flanking the pavilion.
        kit.setRel(x - 3, 100 + 1, z, s(Blocks.LANTERN));
        // The lanterns sit at x ± 3, one block outside the 5x5 floor on either side.
        kit.setRel(x + 3, 100 + 1, z, s(Blocks.LANTERN));
    }

    /** Celestial Peak: a three-peaked range of granite and snow beyond the rim. */
    private static void peaks(BuildKit kit, int radius) {
        // Each row is {x, z, base radius, height}. The three peaks sit north of the rim, at z =
        // -(radius + 3) and -(radius + 6), with the middle one farthest out and tallest.
        int[][] peaks = { { -radius / 2 - 3, -(radius + 3), 4, 14 }, { 0, -(radius + 6), 5, 20 }, { radius / 2 + 3, -(radius + 3), 4, 14 } };
        for (int[] pk : peaks) {
            // Both sizes grow with the island through integer division. Radius 20 gives the side
            // peaks base 6 and height 20, and the middle peak base 7 and height 26.
            int base = pk[2] + radius / 8, h = pk[3] + radius / 3;
            for (int y = -8; y <= h; y++) {
                // Below the surface the cross-section widens from 0.2 of base at y = -8 to the
                // full base at y = 0. Above it, the cross-section narrows linearly to nothing at y
                // = h. With base 6 and h = 20, r is 1.2 at y = -8 and 3 at y = 10.
                double r = y < 0 ? base * (1 + y / 10.0) : base * (1 - y / (double) h);
                for (int dx = (int) -Math.ceil(r); dx <= Math.ceil(r); dx++) {
                    for (int dz = (int) -Math.ceil(r); dz <= Math.ceil(r); dz++) {
                        // Noise scaled by 0.8 is added to the distance, so the outline erodes
                        // unevenly layer by layer.
                        double d = Math.hypot(dx, dz) + InnerIsland.noise(pk[0] + dx, pk[1] + dz, 70 + y) * 0.8;
                        if (d > r) continue;
                        // The top 35% is snow, which for h = 20 means y >= 14. Below that, granite
                        // shows where the salt-71 noise is low, and the rest is Kunlun rock.
                        BlockState b = y > h * 0.65 ? s(Blocks.SNOW_BLOCK)
                                : InnerIsland.noise(dx, dz + y, 71) < 0.3 ? s(MurimBlocks.PALE_GRANITE.get()) : s(MurimBlocks.KUNLUN_ROCK.get());
                        kit.setRel(pk[0] + dx, 100 + y, pk[1] + dz, b);
                    }
                }
            }
        }
        // Three-post fence rows capped with lightning rods.
        for (double a : new double[] { 0.5, 2.6 }) {
            int[] p = at(a, 0.62, radius);
            // Both ends of the three-post row must be free. The middle post at p + 1 is not
            // checked separately.
            if (!free(p[0], p[1], radius) || !free(p[0] + 2, p[1], radius)) continue;
            for (int i = 0; i < 3; i++) {
                kit.setRel(p[0] + i, 100 + 1, p[1], s(Blocks.SPRUCE_FENCE));
                kit.setRel(p[0] + i, 100 + 2, p[1], s(Blocks.SPRUCE_FENCE));
                kit.setRel(p[0] + i, 100 + 3, p[1], s(Blocks.LIGHTNING_ROD));
            }
        }
        // Blue banners near the rim.
        for (double a : new double[] { 1.6, 4.0, 5.4 }) banner(kit, at(a, 0.85, radius), radius, s(Blocks.BLUE_WOOL));
    }

    /** Traveller Staff: a winding dirt path lined with lanterns. */
    private static void road(BuildKit kit, int radius) {
        // From near the centre to the rim, winding side to side.
        for (int z = 4; z <= radius; z++) {
            // The path weaves with a sine of z, so x stays between -2 and 2. It runs south from z
            // = 4, inside the reserved centre disc, because free is not used for it.
            int x = (int) Math.round(Math.sin(z * 0.45) * 2.2);
            for (int w = -1; w <= 0; w++) {
                kit.setRel(x + w, 100, z, s(Blocks.DIRT_PATH));
                // The block above each path cell is cleared so the path overrides whatever scenery
                // stood there.
                kit.setRel(x + w, 100 + 1, z, s(Blocks.AIR));
            }
            // Lanterns stand at z = 10, 14, 18 and so on. Each is on a fence two blocks east of
            // the path's centre cell, which leaves a one-block gap beside the two-wide path.
            if (z % 4 == 2 && z > 6) {
                kit.setRel(x + 2, 100 + 1, z, s(Blocks.SPRUCE_FENCE));
                kit.setRel(x + 2, 100 + 2, z, s(Blocks.LANTERN));
            }
        }
        // A camphor tree, and a stone wayside shrine.
        int[] tree = at(2.3, 0.62, radius);
        if (free(tree[0], tree[1], radius)) {
            // A camphor tree of fixed height 6, built with the same round-headed shape as the rim
            // trees.
            round(kit, tree[0], tree[1], s(MurimBlocks.CAMPHOR.log().get()), leaves(MurimBlocks.CAMPHOR), 6);
        }
        int[] shrine = at(5.2, 0.62, radius);
        if (free(shrine[0], shrine[1], radius)) {
            int x = shrine[0], z = shrine[1];
            // The shrine is a 3x3 stone-brick base, then a chiselled block, a lantern on top of
            // it, and a 3x3 dark oak slab cap at height 104.
            kit.fillRel(x - 1, 100 + 1, z - 1, x + 1, 100 + 1, z + 1, s(Blocks.STONE_BRICKS));
            kit.setRel(x, 100 + 2, z, s(Blocks.CHISELED_STONE_BRICKS));
            kit.setRel(x, 100 + 3, z, s(Blocks.LANTERN));
            kit.fillRel(x - 1, 100 + 4, z - 1, x + 1, 100 + 4, z + 1, s(Blocks.DARK_OAK_SLAB));
        }
    }

    /** Thunder Saber: lightning spires, barrels on fences, amethyst crystals. */
    private static void storm(BuildKit kit, int radius) {
        // Iron-block spires with lightning rods.
        for (int i = 0; i < 4; i++) {
            // Four spires, 1.6 rad apart starting at 0.4, at 75% of the radius.
            int[] p = at(0.4 + i * 1.6, 0.75, radius);
            if (!free(p[0], p[1], radius)) continue;
            for (int y = 1; y <= 3; y++) kit.setRel(p[0], 100 + y, p[1], s(Blocks.IRON_BLOCK));
            kit.setRel(p[0], 100 + 4, p[1], s(Blocks.LIGHTNING_ROD));
        }
        // A barrel on each of two fences.
        for (double a : new double[] { 2.2, 0.95 }) {
            int[] p = at(a, 0.55, radius);
            if (!free(p[0], p[1], radius)) continue;
            kit.setRel(p[0], 100 + 1, p[1], s(Blocks.DARK_OAK_FENCE));
            // Barrels face up so their lid is on top, and a red carpet covers the lid.
            kit.setRel(p[0], 100 + 2, p[1], s(Blocks.BARREL).setValue(BarrelBlock.FACING, Direction.UP));
            kit.setRel(p[0], 100 + 3, p[1], s(Blocks.RED_CARPET));
        }
        // Amethyst crystals scattered across the ground.
        for (int i = 0; i < 7; i++) {
            // The distance share varies per crystal from 0.45 upward with salt-72 noise, spreading
            // the seven crystals at both different angles and different distances.
            int[] p = at(i * 0.9 + 0.2, 0.45 + InnerIsland.noise(i, 3, 72) * 0.4, radius);
            if (!free(p[0], p[1], radius)) continue;
            kit.setRel(p[0], 100 + 1, p[1], s(Blocks.AMETHYST_BLOCK));
            kit.setRel(p[0], 100 + 2, p[1], s(Blocks.AMETHYST_CLUSTER));
        }
    }

    /** Seven Stars: a quartz constellation and a deepslate-rimmed pool. */
    private static void dipper(BuildKit kit, int radius) {
        // Seven quartz pillars topped with sea lanterns and end rods, in the Dipper's shape.
        double[][] stars = { { -7, -3 }, { -4.5, -4 }, { -2, -3.2 }, { 0.5, -1.5 }, { 1, 1.8 }, { 4.6, 2.2 }, { 4.8, -1 } };
        // The star pattern is stretched to the island but never below 1.2. Radius 20 gives 2.86,
        // and islands under about 8.4 radius use 1.2.
        double scale = Math.max(1.2, radius / 7.0);
        for (int i = 0; i < stars.length; i++) {
            // The pattern is shifted east by 0.15 and north by 0.2 of the radius. Example with
            // radius 14 (scale 2): the star (0.5, -1.5) lands at (3, -6), which passes free and
            // gets a pillar, while (-7, -3) lands at (-12, -9), beyond the rim, and is skipped.
            int x = (int) Math.round(stars[i][0] * scale + radius * 0.15);
            int z = (int) Math.round(stars[i][1] * scale - radius * 0.2);
            if (!free(x, z, radius)) continue;
            // The pillar height is fixed per star index rather than per position, so each star
            // keeps its height on every island.
            int h = 3 + (int) (InnerIsland.noise(i, 7, 73) * 3);
            for (int y = 1; y <= h; y++) kit.setRel(x, 100 + y, z, s(Blocks.QUARTZ_PILLAR));
            kit.setRel(x, 100 + h + 1, z, s(Blocks.SEA_LANTERN));
            kit.setRel(x, 100 + h + 2, z, s(Blocks.END_ROD));
        }
        // A round pool, kept out of the centre.
        int[] c = at(2.6, 0.55, radius);
        // Pool radius grows with the island: radius 20 gives 4. Cells within pr are water with
        // deepslate below, and cells out to pr + 1.2 form a polished deepslate lip.
        int pr = 1 + radius / 6;
        for (int dx = -pr - 1; dx <= pr + 1; dx++) {
            for (int dz = -pr - 1; dz <= pr + 1; dz++) {
                double d = Math.hypot(dx, dz);
                if (d > pr + 1.2) continue;
                // Every cell closer than 6 to the centre already fails free, so this skips exactly
                // those cells and keeps the pool out of the centre. Cells farther out are placed
                // whatever free says.
                if (!free(c[0] + dx, c[1] + dz, radius + 2) && Math.hypot(c[0] + dx, c[1] + dz) < 6) continue;
                kit.setRel(c[0] + dx, 100, c[1] + dz, d <= pr ? s(Blocks.WATER) : s(Blocks.POLISHED_DEEPSLATE));
                kit.setRel(c[0] + dx, 100 + 1, c[1] + dz, s(Blocks.AIR));
                if (d <= pr) kit.setRel(c[0] + dx, 100 - 1, c[1] + dz, s(Blocks.DEEPSLATE));
            }
        }
    }

    /** Mountain Shattering: a broken crack ring, drifting shards, jagged stumps. */
    private static void shattered(BuildKit kit, int radius) {
        // A broken ring of gravel around the centre, flecked with magma.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double d = Math.hypot(x, z);
                // Only the ring 4.5 to 6.5 blocks from the centre is touched. This falls inside
                // the disc that free reserves, and its surface is rewritten here directly.
                if (d < 4.5 || d > 6.5) continue;
                // Cells with low salt-74 noise are left as they are, breaking the ring into
                // segments.
                if (InnerIsland.noise(x, z, 74) < 0.3) continue;
                kit.setRel(x, 100, z, InnerIsland.noise(x, z, 75) < 0.08 ? s(Blocks.MAGMA_BLOCK) : s(Blocks.GRAVEL));
                kit.setRel(x, 100 + 1, z, s(Blocks.AIR));
            }
        }
        // Drifting shards around the island.
        for (int i = 0; i < 8; i++) {
            // Eight shards spaced a quarter-turn of 45° apart, offset by 0.4 rad. They lie 3 to
            // about 8 blocks beyond the rim and between heights 98 and about 109.
            double a = i * Math.PI / 4 + 0.4;
            int dist = radius + 3 + (int) (InnerIsland.noise(i, 1, 76) * 6);
            int size = 2 + (int) (InnerIsland.noise(i, 2, 77) * 2);
            int x = (int) Math.round(Math.cos(a) * dist), z = (int) Math.round(Math.sin(a) * dist);
            int y = 98 + (int) (InnerIsland.noise(i, 3, 78) * 12);
            for (int dx = -size; dx <= size; dx++)
                for (int dy = -size; dy <= size; dy++)
                    for (int dz = -size; dz <= size; dz++) {
                        // This is a noisy octahedron, slightly flattened by the 1.2 weight on dy.
                        // For size 2 the cut-off is 3.6 plus noise: (2, 0, 1) scores 3 and is
                        // always kept, while (2, 1, 1) scores 4.2 and survives only where the
                        // noise exceeds 0.6.
                        if (Math.abs(dx) + Math.abs(dy) * 1.2 + Math.abs(dz) > size * 1.8 + InnerIsland.noise(dx, dz + dy, 79)) continue;
                        kit.setRel(x + dx, y + dy, z + dz, InnerIsland.noise(x + dx, z + dz + dy, 80) < 0.06
                                ? s(Blocks.MAGMA_BLOCK) : (InnerIsland.noise(dx, dy + dz, 81) < 0.4 ? s(Blocks.TUFF) : s(Blocks.STONE)));
                    }
        }
        // Jagged stone stumps protruding near the rim.
        for (int i = 0; i < 5; i++) {
            // Five stumps at 75% of the radius, 1.25 rad apart. Each is 2 or more blocks tall with
            // a cobblestone cap.
            int[] p = at(i * 1.25 + 0.3, 0.75, radius);
            if (!free(p[0], p[1], radius)) continue;
            int h = 2 + (int) (InnerIsland.noise(i, 4, 82) * 4);
            for (int y = 1; y <= h; y++) kit.setRel(p[0], 100 + y, p[1], s(y == h ? Blocks.COBBLESTONE : Blocks.STONE));
        }
    }

    /** Overlord Spear: the spear-field — standing stakes, fallen logs, a red tent. */
    private static void battlefield(BuildKit kit, int radius) {
        // Fence stakes across the field, some shorter, the tall ones tipped with rods.
        for (int i = 0; i < 14; i++) {
            // Both angle and distance share are jittered per stake by noise, scattering the
            // fourteen stakes between about 40% and 90% of the radius.
            int[] p = at(i * 0.45 + InnerIsland.noise(i, 0, 83), 0.4 + InnerIsland.noise(i, 1, 84) * 0.5, radius);
            if (!free(p[0], p[1], radius)) continue;
            // About half the stakes are three tall, and only those get a lightning rod tip at
            // height 104.
            int h = InnerIsland.noise(i, 2, 85) < 0.5 ? 3 : 2;
            for (int y = 1; y <= h; y++) kit.setRel(p[0], 100 + y, p[1], s(Blocks.DARK_OAK_FENCE));
            if (h == 3) kit.setRel(p[0], 100 + 4, p[1], s(Blocks.LIGHTNING_ROD));
        }
        // Two fallen logs with red cloth beside them.
        for (double a : new double[] { 0.7, 2.2 }) {
            int[] p = at(a, 0.68, radius);
            // The log's start and the cell three blocks east must both be free. The logs then fill
            // p through p + 2 along the X axis.
            if (!free(p[0], p[1], radius) || !free(p[0] + 3, p[1], radius)) continue;
            for (int i = 0; i < 3; i++) kit.setRel(p[0] + i, 100 + 1, p[1],
                    s(Blocks.DARK_OAK_LOG).setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
            // The two carpets lie on the south side of the log's middle and east blocks.
            kit.setRel(p[0] + 1, 100 + 1, p[1] + 1, s(Blocks.RED_CARPET));
            kit.setRel(p[0] + 2, 100 + 1, p[1] + 1, s(Blocks.RED_CARPET));
        }
        // A red wool tent with a flag and a campfire.
        int[] c = at(3.9, 0.62, radius);
        // The tent is not tested with free. It is a wool roof of two slopes rising from x ± 3 at
        // height 101 to a shared ridge at x, height 104, five blocks long in z.
        int x = c[0], z = c[1];
        for (int dz = -2; dz <= 2; dz++) {
            for (int h = 0; h <= 3; h++) {
                kit.setRel(x - 3 + h, 100 + 1 + h, z + dz, s(Blocks.RED_WOOL));
                kit.setRel(x + 3 - h, 100 + 1 + h, z + dz, s(Blocks.RED_WOOL));
            }
        }
        // The flagpole stands one block past the tent's north end, at ridge height, with a wool
        // flag above. The campfire sits two blocks past the south end.
        kit.setRel(x, 100 + 4, z - 3, s(Blocks.DARK_OAK_FENCE));
        kit.setRel(x, 100 + 5, z - 3, s(Blocks.RED_WOOL));
        kit.setRel(x, 100 + 1, z + 4, s(Blocks.CAMPFIRE));
    }

    /** Sanguine: a pool of blood and red columns. */
    private static void blood(BuildKit kit, int radius) {
        int[] c = at(0.7, 0.5, radius);
        // The pool's radius is 2 + radius / 6. Noise is added to the distance, so its edge is
        // ragged.
        int pr = 2 + radius / 6;
        for (int dx = -pr; dx <= pr; dx++) {
            for (int dz = -pr; dz <= pr; dz++) {
                double d = Math.hypot(dx, dz) + InnerIsland.noise(dx, dz, 86);
                int x = c[0] + dx, z = c[1] + dz;
                // Instead of free, the pool keeps only the 5-block centre clear and stays inside
                // radius - 1. It may therefore cover the other reserved spots.
                if (d > pr || Math.hypot(x, z) < 5 || Math.hypot(x, z) > radius - 1) continue;
                // The blood is red glass over red concrete, with air cleared above it.
                kit.setRel(x, 100, z, s(Blocks.RED_STAINED_GLASS));
                kit.setRel(x, 100 - 1, z, s(Blocks.RED_CONCRETE));
                kit.setRel(x, 100 + 1, z, s(Blocks.AIR));
            }
        }
        // Columns of redstone under red glass, with a glass skirt at the base.
        for (int i = 0; i < 6; i++) {
            int[] p = at(2.0 + i * 0.75, 0.55 + InnerIsland.noise(i, 5, 87) * 0.3, radius);
            if (!free(p[0], p[1], radius)) continue;
            // The column is redstone for the heights below h / 2 and red glass above. The skirt
            // runs up to h / 3, rounded down. For h = 6, heights 1 and 2 are redstone with a glass
            // skirt, and 3 to 6 are plain glass.
            int h = 4 + (int) (InnerIsland.noise(i, 6, 88) * 4);
            for (int y = 1; y <= h; y++) {
                kit.setRel(p[0], 100 + y, p[1], y < h / 2 ? s(Blocks.REDSTONE_BLOCK) : s(Blocks.RED_STAINED_GLASS));
                if (y <= h / 3) {
                    // Direction.Plane.HORIZONTAL yields the four compass directions, so each skirt
                    // layer is a plus shape of glass around the column.
                    for (Direction d : Direction.Plane.HORIZONTAL) kit.setRel(p[0] + d.getStepX(), 100 + y,
                            p[1] + d.getStepZ(), s(Blocks.RED_STAINED_GLASS));
                }
            }
        }
    }

    /** Devouring Demon: bone arches, drifting husks, the great eye. */
    private static void devoured(BuildKit kit, int radius) {
        // Three bone-block arches spanning the island.
        for (int zi = -1; zi <= 1; zi++) {
            // Arches are spaced max(3, radius / 3) apart and shifted 2 blocks south. Radius 20
            // gives arches at z = -4, 2 and 8, each two blocks thick in z.
            int z = zi * Math.max(3, radius / 3) + 2;
            // The angle sweeps about 75 steps across a half-circle, stopping short of the ground
            // at both ends. The span is max(6, radius - 2) and the height 0.9 of it. Radius 20
            // gives a span of 18 and a peak at height 116 over x = 0.
            for (double a = 0.15; a < Math.PI - 0.1; a += 0.04) {
                int x = (int) Math.round(Math.cos(a) * Math.max(6, radius - 2));
                int y = 100 + (int) Math.round(Math.sin(a) * Math.max(6, radius - 2) * 0.9);
                kit.setRel(x, y, z, s(Blocks.BONE_BLOCK));
                kit.setRel(x, y, z + 1, s(Blocks.BONE_BLOCK));
            }
        }
        // Husks drifting below the island: blackstone with sculk crusts.
        for (int i = 0; i < 10; i++) {
            double a = i * 0.63;
            // Ten husks, 0.63 rad apart, covering about one full turn. They lie 1 to about 6
            // blocks beyond the rim and between heights 88 and 97, under the island's edge.
            int dist = radius + 1 + (int) (InnerIsland.noise(i, 0, 89) * 5);
            int x = (int) Math.round(Math.cos(a) * dist), z = (int) Math.round(Math.sin(a) * dist);
            int y = 97 - (int) (InnerIsland.noise(i, 1, 90) * 10);
            kit.setRel(x, y, z, s(Blocks.BLACKSTONE));
            kit.setRel(x + 1, y, z, s(Blocks.SCULK));
            kit.setRel(x, y - 1, z, s(Blocks.BLACKSTONE));
        }
        // The great eye on the horizon: black concrete rim, white, red iris, black pupil.
        int ez = -(radius + 16), ey = 120;
        // Invisible light blocks at full level 15 light the eye's face.
        BlockState glow = s(Blocks.LIGHT).setValue(LightBlock.LEVEL, 15);
        for (int dx = -12; dx <= 12; dx++) {
            for (int dy = -7; dy <= 7; dy++) {
                // The eye is an ellipse 12 wide and 7 tall in the x–y plane, far north at z =
                // -(radius + 16) and centred at height 120.
                double lens = Math.pow(dx / 12.0, 2) + Math.pow(dy / 7.0, 2);
                if (lens > 1.0) continue;
                double d = Math.hypot(dx, dy);
                // The outer lens band above 0.78 is the black rim. Inside it, the pupil is d <=
                // 1.6, the iris d <= 5, and the rest white. For example, (0, 6) has lens value
                // 0.73 and d = 6 and is white, while (4, 0) has d = 4 and is red.
                BlockState b = lens > 0.78 ? s(Blocks.BLACK_CONCRETE)
                        : d <= 1.6 ? s(Blocks.BLACK_CONCRETE)
                        : d <= 5.0 ? s(Blocks.REDSTONE_BLOCK) : s(Blocks.WHITE_CONCRETE);
                // The two highlight cells lie in the iris, upper left of the pupil, and are set
                // after the colour choice so they override it.
                if ((dx == -2 && dy == 3) || (dx == -3 && dy == 3)) b = s(Blocks.SEA_LANTERN); // the highlight
                // The eye face is the lattice of cells that passes the ellipse test. The light
                // blocks go two blocks in front of it, toward the island.
                kit.setRel(dx, ey + dy, ez, b);
                // Light blocks just in front of the eye.
                if (((dx + dy) % 3) == 0) kit.setRel(dx, ey + dy, ez + 2, glow);
            }
        }
    }

    /** Majin Fist: a walled ring, hanging chains, soul fires. */
    private static void arena(BuildKit kit, int radius) {
        // A low broken wall around the ring, with a gate gap to the north.
        double ring = Math.max(6.5, radius * 0.8);
        // Stepping 0.05 rad gives about 126 samples, and several round to the same cell. Repeats
        // are harmless because the block and the noise-chosen wall cap depend only on x and z.
        for (double a = 0; a < Math.PI * 2; a += 0.05) {
            // sin(6a) exceeds 0.7 in six bands of about 0.26 rad each, cutting six evenly spaced
            // gaps into the wall.
            if (Math.sin(a * 6.0) > 0.7) continue; // gaps in the wall
            int x = (int) Math.round(Math.cos(a) * ring), z = (int) Math.round(Math.sin(a) * ring);
            // A separate gate is cut wherever |x| <= 2 on the north (negative z) side.
            if (Math.abs(x) <= 2 && z < 0) continue; // gate
            kit.setRel(x, 100 + 1, z, s(Blocks.POLISHED_BLACKSTONE_BRICKS));
            if (InnerIsland.noise(x, z, 91) < 0.5) kit.setRel(x, 100 + 2, z, s(Blocks.POLISHED_BLACKSTONE_BRICK_WALL));
        }
        // Chains hanging from blackstone anchors in the air.
        for (int i = 0; i < 6; i++) {
            // The chains are not tested with free and hang in the air. Each runs from a bottom
            // between 104 and 107 up to a blackstone anchor between 114 and 117.
            int[] p = at(i * 1.05 + 0.5, 0.55, radius);
            int top = 114 + (int) (InnerIsland.noise(i, 0, 92) * 4);
            int bottom = 104 + (int) (InnerIsland.noise(i, 1, 93) * 4);
            for (int y = bottom; y < top; y++) kit.setRel(p[0], y, p[1], s(Blocks.CHAIN));
            kit.setRel(p[0], top, p[1], s(Blocks.BLACKSTONE));
        }
        // Four soul campfires on blackstone plinths.
        for (double a : new double[] { 0.8, 2.35, 3.9, 5.5 }) {
            int[] p = at(a, 0.62, radius);
            if (!free(p[0], p[1], radius)) continue;
            kit.setRel(p[0], 100 + 1, p[1], s(Blocks.POLISHED_BLACKSTONE));
            // Soul campfires are placed explicitly lit on polished blackstone plinths.
            kit.setRel(p[0], 100 + 2, p[1], s(Blocks.SOUL_CAMPFIRE).setValue(CampfireBlock.LIT, true));
        }
    }

    /** Crescent Moon: a plank walkway, lit water, two pavilions and the moon. */
    private static void moonLake(BuildKit kit, int radius) {
        // A plank walkway from near the centre to the rim, lined with lanterns.
        for (int z = 4; z <= radius - 1; z++) {
            // The three-wide plank deck at surface height replaces the lake water along x = -1 to
            // 1 from z = 4 to radius - 1, with air cleared above.
            for (int x = -1; x <= 1; x++) {
                kit.setRel(x, 100, z, s(Blocks.DARK_OAK_PLANKS));
                kit.setRel(x, 100 + 1, z, s(Blocks.AIR));
            }
        }
        // Lanterns on fences stand every four blocks from z = 6, just off the deck's east edge at
        // x = 2.
        for (int z = 6; z <= radius - 2; z += 4) {
            kit.setRel(2, 100 + 1, z, s(Blocks.DARK_OAK_FENCE));
            kit.setRel(2, 100 + 2, z, s(Blocks.LANTERN));
        }
        // Sea lanterns under the water on the opposite side.
        for (int z = -4; z >= -(radius - 2); z--) {
            // The sea lanterns lie one block below the surface, under the lake water to the north.
            // The centre line x = 0 is always lit, and the side lines only where noise is below
            // 0.5.
            for (int x = -1; x <= 1; x++) {
                if (x != 0 && InnerIsland.noise(x, z, 95) >= 0.5) continue;
                kit.setRel(x, 100 - 1, z, s(Blocks.SEA_LANTERN));
            }
        }
        // Two small dark pavilions out over the lake on stilts.
        for (double a : new double[] { 0.75, 2.4 }) {
            // The pavilions stand at 60% of the radius, which is normally inside the water, so
            // their posts act as stilts.
            int[] c = at(a, 0.6, radius);
            if (!free(c[0], c[1], radius)) continue;
            int x = c[0], z = c[1];
            for (int[] p : new int[][] { { -2, -2 }, { 2, -2 }, { -2, 2 }, { 2, 2 } }) {
                // Each corner post is a log at the surface and logs from 102 to 104. The gap at
                // 101 is filled next by the plank deck, which also covers the post positions.
                kit.setRel(x + p[0], 100, z + p[1], s(Blocks.STRIPPED_DARK_OAK_LOG));
                for (int y = 2; y <= 4; y++) kit.setRel(x + p[0], 100 + y, z + p[1], s(Blocks.STRIPPED_DARK_OAK_LOG));
            }
            kit.fillRel(x - 2, 100 + 1, z - 2, x + 2, 100 + 1, z + 2, s(Blocks.DARK_OAK_PLANKS));
            kit.roofRel(x - 2, z - 2, x + 2, z + 2, 100 + 5, RoofTiles.GREY, true);
            // The lantern is hung at 104, directly under the roof that roofRel starts at 105.
            kit.setRel(x, 100 + 4, z, hangingLantern());
        }
        // The moon beyond the rim: a disc of white concrete and snow with grey seas and a glass halo.
        int mz = -(radius + 5), my = 115, mr = 8;
        BlockState glow = s(Blocks.LIGHT).setValue(LightBlock.LEVEL, 15);
        // The moon is a disc of radius 8 in the x–y plane, north at z = -(radius + 5) and centred
        // at height 115. The halo band between 9.2 and 10.3 has a gap between it and the disc.
        for (int dx = -mr - 2; dx <= mr + 2; dx++) {
            for (int dy = -mr - 2; dy <= mr + 2; dy++) {
                double d = Math.hypot(dx, dy);
                if (d > mr + 2.3) continue;
                if (d > mr + 1.2) {
                    // Only about the cells whose salt-96 noise is under 0.45 get halo glass, so
                    // the halo is patchy.
                    if (InnerIsland.noise(dx, dy, 96) < 0.45) kit.setRel(dx, my + dy, mz, s(Blocks.LIGHT_BLUE_STAINED_GLASS));
                } else if (d <= mr) {
                    // The seas are where two crossed waves sum above 1.1, giving a fixed pattern
                    // of grey patches. Outside them, the outer 1.2 blocks of the disc are snow and
                    // the inside white concrete.
                    boolean sea = Math.sin(dx * 0.5 + dy * 0.3) + Math.cos(dy * 0.45 - dx * 0.2) > 1.1;
                    kit.setRel(dx, my + dy, mz, sea ? s(Blocks.LIGHT_GRAY_CONCRETE) : d > mr - 1.2 ? s(Blocks.SNOW_BLOCK) : s(Blocks.WHITE_CONCRETE));
                    // Java's % gives 0 for negative multiples of 3 too, so this diagonal lattice
                    // of light blocks, two blocks in front of the disc, continues in every
                    // quadrant.
                    if (((dx + dy) % 3) == 0) kit.setRel(dx, my + dy, mz + 2, glow);
                }
            }
        }
    }

    /**
     * A lantern with HANGING set, so it shows as suspended from the block above. It is
     * package-visible for use outside this class as well as by the pavilions here.
     */
    static BlockState hangingLantern() {
        return s(Blocks.LANTERN).setValue(LanternBlock.HANGING, true);
    }

}
