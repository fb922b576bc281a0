package com.peldevex.world.raven;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * The Raven Castle: in every 16x16 piece, a flooded deepslate floor with castle levels
 * stacked above it -- tatami galleries between red pillars, railed platforms, pagoda
 * rooms with rice-paper walls under deepslate eaves (some hung upside down), stairs,
 * sideways rooms and hanging lanterns. Everything is chosen by hashing the piece and
 * level coordinates, so the result does not depend on generation order.
 */
public class RavenCastleFeature extends Feature<NoneFeatureConfiguration> {

    public RavenCastleFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }
    public RavenCastleFeature() { this(NoneFeatureConfiguration.CODEC); }

    // Level floors start at BASE and repeat every LEVEL blocks up to TOP;
    // water fills the piece up to WATER.
    static final int BASE = 10;
    static final int LEVEL = 14;
    static final int TOP = 370;
    static final int WATER = 3;

    static final BlockState AIR = Blocks.AIR.defaultBlockState();
    static final BlockState FLOOR = Blocks.DARK_OAK_PLANKS.defaultBlockState();
    static final BlockState TATAMI = Blocks.SPRUCE_PLANKS.defaultBlockState();
    static final BlockState EDGE_X = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
    static final BlockState EDGE_Z = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
    static final BlockState RED = Blocks.STRIPPED_MANGROVE_LOG.defaultBlockState();
    static final BlockState RED_BEAM = Blocks.MANGROVE_PLANKS.defaultBlockState();
    static final BlockState RAIL = Blocks.MANGROVE_FENCE.defaultBlockState();
    static final BlockState PAPER = Blocks.WHITE_TERRACOTTA.defaultBlockState();
    static final BlockState FRAME = Blocks.DARK_OAK_PLANKS.defaultBlockState();
    static final BlockState TILE = Blocks.DEEPSLATE_TILES.defaultBlockState();
    static final BlockState TILE_SLAB = Blocks.DEEPSLATE_TILE_SLAB.defaultBlockState();
    static final BlockState GOLD = Blocks.GOLD_BLOCK.defaultBlockState();
    static final BlockState LANTERN = Blocks.LANTERN.defaultBlockState();
    static final BlockState HANGING = Blocks.LANTERN.defaultBlockState()
            .setValue(LanternBlock.HANGING, true);
    static final BlockState CHAIN = Blocks.CHAIN.defaultBlockState()
            .setValue(ChainBlock.AXIS, Direction.Axis.Y);

    /** Deterministic non-negative hash of three coordinates and a salt. */
    static int hash(int x, int y, int z, int salt) {
        // Each coordinate and the salt get their own odd 64-bit multiplier. The xor-shifts and
        // multiply then spread the bits, so neighbouring inputs give unrelated results.
        long h = (long) x * 0x9E3779B97F4A7C15L + (long) y * 0xC2B2AE3D27D4EB4FL
               + (long) z * 0x165667B19E3779F9L + (long) salt * 0x27D4EB2F165667C5L;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        // The top 31 bits are kept, so the result is never negative and every "% n" below lies in
        // 0..n-1.
        return (int) (h >>> 33) & 0x7FFFFFFF;
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos o = context.origin();
        // & ~15 rounds down to a multiple of 16, negatives included: x = -5 gives x0 = -16 and cx
        // = -1. A new Piece per call keeps its reused mutable position private to this call.
        Piece p = new Piece(level, o.getX() & ~15, o.getZ() & ~15);

        // Nothing is placed within 96 blocks of z = 300000.
        if (Math.abs(p.z0 - RavenHalls.ROOM_ROW_Z) < 96) return true;

        p.water();
        // Floors sit at y = 10, 24, ..., 360. k runs 0..25 because 10 + 26 * 14 = 374 is above
        // TOP.
        for (int k = 0; BASE + k * LEVEL <= TOP; k++) p.level(k, BASE + k * LEVEL);
        // About one piece in six gets a pillar.
        if (hash(p.cx, 0, p.cz, 7) % 6 == 0) p.column();
        return true;
    }

    /** One 16x16 piece; every write is clipped to its own grid square. */
    static final class Piece {
        final WorldGenLevel level;
        final int x0, z0, cx, cz;
        final BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();

        Piece(WorldGenLevel level, int x0, int z0) {
            this.level = level;
            this.x0 = x0; this.z0 = z0;
            this.cx = x0 >> 4; this.cz = z0 >> 4;
        }

        /** Writes only inside this piece's 16x16 square and between y 0 and 384. */
        void set(int x, int y, int z, BlockState state) {
            // Coordinates are local, x and z 0..15. Parts of a shape outside the square are
            // dropped silently, so shapes may overhang their piece.
            if (x < 0 || x > 15 || z < 0 || z > 15 || y < 0 || y > 384) return;
            // Flag 2 sends the change to clients without notifying neighbours.
            level.setBlock(at.set(x0 + x, y, z0 + z), state, 2);
        }

        /** Painted along X, or along Z, from one set of coordinates. */
        void set(boolean alongX, int u, int y, int w, BlockState state) {
            // With alongX false, u becomes z and w becomes x, so one routine draws a shape in
            // either orientation.
            if (alongX) set(u, y, w, state); else set(w, y, u, state);
        }

        /** Deepslate floor at y 0 with water above it up to WATER. */
        void water() {
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                set(x, 0, z, Blocks.DEEPSLATE.defaultBlockState());
                for (int y = 1; y <= WATER; y++) set(x, y, z, Blocks.WATER.defaultBlockState());
            }
        }

        /** A 2x2 red pillar running the full height, with a gold band at every level's
         *  floor height. */
        void column() {
            // c is 6..8, so the 2x2 pillar covers 6..9 at most, the same band as the gallery
            // corridors.
            int c = 6 + hash(cx, 1, cz, 8) % 3;
            // The pillar starts at y 4, just above the water at WATER = 3.
            for (int y = 4; y <= 384; y++) {
                // floorMod keeps the test right below BASE: y = 4 gives floorMod(-6, 14) = 8, so
                // no band there. Only y = 10, 24, ... match.
                boolean band = Math.floorMod(y - BASE, LEVEL) == 0;
                for (int dx = 0; dx <= 1; dx++) for (int dz = 0; dz <= 1; dz++) {
                    set(c + dx, y, c + dz, band ? GOLD : RED);
                }
            }
        }

        /** Fills level k, whose floor is at y: galleries first, then at most one
         *  structure. */
        void level(int k, int y) {
            // Galleries depend only on the row or column of pieces, so neighbours line up
            if (hash(0, k, cz, 1) % 6 == 0)
                gallery(true, y, hash(0, k, cz, 11) % 3 != 0);
            // One column of pieces in seven gets a gallery along Z, and one row in six gets one
            // along X. Two in three of each are roofed.
            if (hash(cx, k, 0, 2) % 7 == 0)
                gallery(false, y, hash(cx, k, 0, 12) % 3 != 0);

            // The hash is never negative, so only 0..13 occur; half of them leave the level empty.
            switch (hash(cx, k, cz, 3) % 14) {
                default:
                case 0: case 1: case 2: case 3: case 4: case 5: case 6:
                    break; // empty level
                case 7:
                    platform(y);
                    break;
                case 8:
                    pavilion(y, false);
                    break;
                // y + LEVEL - 1 is the block just under the next level's floor.
                case 9:
                    // Hung upside down from the top of this level
                    pavilion(y + LEVEL - 1, true);
                    break;
                case 10:
                    // dir 0..3 selects +X, -X, +Z or -Z.
                    stairs(y, hash(cx, k, cz, 4) % 4);
                    break;
                case 11:
                    sideways(y, hash(cx, k, cz, 5) % 2 == 0);
                    break;
                case 12: case 13:
                    lanterns(y, k);
                    break;
            }
        }

        /** A straight corridor across the piece with railings and red posts,
         *  optionally roofed with deepslate tiles. */
        void gallery(boolean alongX, int y, boolean roofed) {
            // The corridor covers w 6..9, the railing 5 and 10, and the roof 4..11. Posts stand at
            // u 0, 4, 8 and 12.
            for (int u = 0; u < 16; u++) {
                for (int w = 6; w <= 9; w++) { // one corridor wide
                    set(alongX, u, y, w, (w == 6 || w == 9) ?
                            (alongX ? EDGE_X : EDGE_Z) : FLOOR);
                }
                boolean post = u % 4 == 0;
                for (int w : new int[] {5, 10}) { // railing one past each side
                    set(alongX, u, y, w, alongX ? EDGE_X : EDGE_Z);
                    if (roofed && post) {
                        for (int h = 1; h <= 4; h++) set(alongX, u, y + h, w, RED);
                    } else {
                        set(alongX, u, y + 1, w, RAIL);
                    }
                    // Open galleries get lanterns on the railing line at u 0 and 8.
                    if (!roofed && u % 8 == 0) set(alongX, u, y + 2, w, LANTERN);
                }
                // Red beams under the posts
                if (post) for (int w = 5; w <= 10; w++) set(alongX, u, y - 1, w, RED_BEAM);
                if (roofed) {
                    // Tiled roof with slab edges and ridge
                    for (int w = 4; w <= 11; w++) set(alongX, u, y + 5, w,
                            (w == 4 || w == 11) ? TILE_SLAB : TILE);
                    for (int w = 6; w <= 9; w++) set(alongX, u, y + 6, w, TILE_SLAB);
                    if (post) for (int w = 5; w <= 10; w++) set(alongX, u, y + 4, w,
                            (w == 5 || w == 10) ? RED : RED_BEAM);
                    // Hanging lanterns at u 2 and 10 fall between posts.
                    if (u % 8 == 2) set(alongX, u, y + 4, 7, HANGING);
                }
            }
        }

        /** A railed square deck on four red corner posts, with lanterns on top. */
        void platform(int y) {
            // Deck bounds vary by one block per piece
            int a = 2 + hash(cx, y, cz, 13) % 2, b = 13 - hash(cx, y, cz, 14) % 2;
            for (int x = a; x <= b; x++) for (int z = a; z <= b; z++) {
                // Edge logs lie along the side they form, so the x = a and x = b sides run along
                // Z. Inside, every x divisible by 3 is a plank strip.
                boolean border = x == a || x == b || z == a || z == b;
                set(x, y, z, border ? (x == a || x == b ? EDGE_Z : EDGE_X)
                        : (x % 3 == 0 ? FLOOR : TATAMI));
                if (border) set(x, y + 1, z, RAIL);
            }
            for (int[] c : new int[][] {{a,a},{a,b},{b,a},{b,b}}) { // corner posts, lantern on top
                // Posts reach six blocks below the deck and one above it, where the lantern sits.
                for (int h = -6; h <= 1; h++) set(c[0], y + h, c[1], RED);
                set(c[0], y + 2, c[1], LANTERN);
            }
        }

        /** A pagoda room: tatami floor, rice-paper walls between red posts with a
         *  doorway, and tiered pagoda roofs. Inverted, it is built downward from y. */
        void pavilion(int y, boolean inverted) {
            // s flips every height offset, so an inverted room's walls, eaves and finial grow
            // downward from y.
            int s = inverted ? -1 : 1;
            int a = 3, b = 12; // 10x10 room, walls at a/b
            for (int x = a; x <= b; x++) for (int z = a; z <= b; z++) {
                set(x, y, z, (x == a || x == b || z == a || z == b) ? FRAME : TATAMI);
            }
            for (int x = a; x <= b; x++) for (int z = a; z <= b; z++) {
                boolean wall = x == a || x == b || z == a || z == b;
                if (!wall) continue;
                // Red posts stand at the corners and at 7 and 8, the middle of each side.
                boolean post = (x == a || x == b) && (z == a || z == b || z == 7 || z == 8)
                        || (z == a || z == b) && (x == 7 || x == 8);
                // The doorway faces +z upright and -z inverted; its top row h = 4 stays frame.
                boolean door = (z == b && (x == 7 || x == 8) && !inverted)
                        || (z == a && (x == 7 || x == 8) && inverted);
                for (int h = 1; h <= 4; h++) {
                    BlockState m = door && h <= 3 ? AIR
                            : post && !door ? RED
                            : h == 1 || h == 4 ? FRAME : PAPER;
                    set(x, y + s * h, z, m);
                }
            }
            // Tiers of eaves, each two blocks narrower than the one below
            for (int t = 0; t < 3; t++) {
                // Tiers span 2..13, 4..11 and 6..9. The lower two are rims only; the top one is
                // filled with tile.
                int lo = a - 1 + t * 2, hi = b + 1 - t * 2;
                for (int x = lo; x <= hi; x++) for (int z = lo; z <= hi; z++) {
                    boolean rim = x == lo || x == hi || z == lo || z == hi;
                    if (!rim && t < 2) continue;
                    set(x, y + s * (5 + t), z, rim ? eave(x, z, lo, hi, inverted)
                            : TILE);
                }
            }
            // Finial
            set(7, y + s * 8, 7, GOLD);
            set(8, y + s * 8, 8, GOLD);
            // A lantern inside the room
            set(7, y + s, 7, inverted ? HANGING : LANTERN);
        }

        /** Deepslate tile stairs on a tier's rim, facing inward. */
        static BlockState eave(int x, int z, int lo, int hi, boolean inverted) {
            // Corners match x == lo or x == hi first, so they face east or west.
            Direction facing = x == lo ? Direction.EAST : x == hi ? Direction.WEST
                    : z == lo ? Direction.SOUTH : Direction.NORTH;
            // Inverted rooms use top-half stairs so the eaves hang upside down as well.
            return Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, facing)
                    .setValue(StairBlock.HALF, inverted ? Half.TOP : Half.BOTTOM);
        }

        /** A railed stair climbing one level across the piece, with lanterns along one
         *  side. */
        void stairs(int y, int dir) {
            // dir 0 and 1 run along X, 2 and 3 along Z; even values climb toward +.
            boolean alongX = dir < 2;
            boolean up = (dir % 2 == 0); // toward +
            Direction facing = alongX ? (up ? Direction.EAST : Direction.WEST)
                    : (up ? Direction.SOUTH : Direction.NORTH);
            BlockState step = Blocks.DARK_OAK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, facing);
            // i runs 0..13, so the top step is at y + 13, one below the next floor.
            for (int i = 0; i < LEVEL && i < 16; i++) {
                // u covers 1..14 in either direction.
                int u = up ? 1 + i : 14 - i;
                if (u < 0 || u > 15) continue;
                for (int w = 6; w <= 8; w++) {
                    set(alongX, u, y + i, w, step);
                    set(alongX, u, y + i - 1, w, FLOOR); // the treads land on fill, not air
                }
                // Rails on each side, beams under them
                set(alongX, u, y + i + 1, 5, RAIL);
                set(alongX, u, y + i + 1, 9, RAIL);
                set(alongX, u, y + i, 5, RED_BEAM);
                set(alongX, u, y + i, 9, RED_BEAM);
                // Lanterns stand on the w = 5 rail at i 0, 4, 8 and 12.
                if (i % 4 == 0) set(alongX, u, y + i + 2, 5, LANTERN);
            }
        }

        /** A sideways room: a floor stood on its end as a vertical wall, with a paper
         *  doorway in the middle, rails along its sides and lit windows. */
        void sideways(int y, boolean alongX) {
            // The wall stands in the plane w = 3; rails and lanterns go out toward +w.
            int w = 3;
            for (int u = 1; u <= 14; u++) {
                // Rows y to y + 12 fit below the next floor at y + 14.
                for (int h = 0; h < 13; h++) {
                    boolean border = u == 1 || u == 14 || h == 0 || h == 12;
                    boolean doorway = u >= 6 && u <= 9 && h >= 3 && h <= 8;
                    set(alongX, u, y + h, w, doorway ?
                            (u == 6 || u == 9 || h == 3 || h == 8 ? FRAME : PAPER)
                            : border ? FRAME : (u % 3 == 0 ? FLOOR : TATAMI));
                    // Only the end columns get rails, on every other row (h 0, 2, ..., 12).
                    if (border && (u == 1 || u == 14) && h % 2 == 0) {
                        set(alongX, u, y + h, w + 1, RAIL); // one step out
                    }
                }
            }
            for (int h : new int[] {4, 8}) { // windows, with lanterns past them
                set(alongX, 4, y + h, w + 1, RAIL);
                set(alongX, 4, y + h, w + 2, LANTERN);
                set(alongX, 11, y + h, w + 1, RAIL);
                set(alongX, 11, y + h, w + 2, LANTERN);
            }
        }

        /** Five hanging lanterns under the top of this level, on 2-10 blocks of chain
         *  each. */
        void lanterns(int y, int k) {
            for (int i = 0; i < 5; i++) {
                // Positions are 2..13 and lengths 2..10, each from its own salt, so the lowest
                // lantern hangs at y + 3. Two lanterns can share a column; the later one
                // overwrites the earlier.
                int x = 2 + hash(cx, k, cz, 20 + i) % 12;
                int z = 2 + hash(cx, k, cz, 30 + i) % 12;
                int length = 2 + hash(cx, k, cz, 40 + i) % 9;
                int top = y + LEVEL - 1;
                for (int h = 0; h < length; h++) set(x, top - h, z, CHAIN);
                set(x, top - length, z, HANGING);
            }
        }
    }
}
