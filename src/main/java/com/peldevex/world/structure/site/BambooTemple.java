package com.peldevex.world.structure.site;

import com.peldevex.mob.MurimEntities;
import com.peldevex.world.structure.kit.BuildKit;
import com.peldevex.world.structure.kit.RoofTiles;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BambooLeaves;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.Half;

/**
 * A bamboo temple climbing a hillside on three terraces: the gate terrace
 * with its gatehouse and bell, the middle court with the taiji floor, two
 * side halls and a golden-bell monk, and the upper terrace with the azure
 * sensei's hall, joined by a covered stairway.
 */
final class BambooTemple extends Site {
	private static final BlockState FRAME = log(Blocks.STRIPPED_DARK_OAK_LOG, Direction.Axis.Y);
	private static final BlockState WHITE = s(Blocks.CALCITE);
	private static final BlockState PAVING = s(Blocks.POLISHED_ANDESITE);
	private static final BlockState[] RETAINING = {s(Blocks.STONE_BRICKS), s(Blocks.STONE_BRICKS),
			s(Blocks.MOSSY_STONE_BRICKS), s(Blocks.CRACKED_STONE_BRICKS)};

	/**
	 * 28 matches the farthest edge of any part, the gate path's z = 28.
	 */
	@Override public int reach() { return 28; }

	@Override public List<Part> parts() {
		return List.of(
				new Part(-8, 14, 8, 28, 0, 14), // gate terrace
				new Part(-12, -12, 12, 13, 1, 20), // middle court
				new Part(-11, -27, 11, -13, 2, 16)); // upper court
	}

	@Override public int[] levels(Probe p) {
		int[][] front = {{0, 21}, {-6, 18}, {6, 18}};
		int[][] mid = {{0, 0}, {-10, 0}, {10, 0}};
		int[][] back = {{0, -20}, {-9, -20}, {9, -20}};
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		int[] f = new int[3], m = new int[3], b = new int[3];
		for (int i = 0; i < 3; i++) {
			for (int[][] set : new int[][][]{front, mid, back}) {
				// A wet cell at any of the nine probe points rejects the site; each row index i is
				// checked across all three terraces before its ground is read.
				if (p.wet(set[i][0], set[i][1])) return null;
			}
			f[i] = p.ground(front[i][0], front[i][1]);
			m[i] = p.ground(mid[i][0], mid[i][1]);
			b[i] = p.ground(back[i][0], back[i][1]);
			min = Math.min(min, Math.min(f[i], Math.min(m[i], b[i])));
			max = Math.max(max, Math.max(f[i], Math.max(m[i], b[i])));
		}
		// A ground spread of more than 20 blocks across the nine probes rejects the site.
		if (max - min > 20) return null;
		// median ground per terrace; each level rises 2 to 7 blocks above the one before
		int l0 = median(f);
		// Each rise is clamped to 2 to 7 so that the gate stair and the seven-step stairway always
		// reach the next level. For example, with l0 = 64 and a middle median of 80, l1 = 71; with
		// a median of 65, l1 = 66.
		int l1 = Math.max(l0 + 2, Math.min(l0 + 7, median(m)));
		int l2 = Math.max(l1 + 2, Math.min(l1 + 7, median(b)));
		return new int[]{l0, l1, l2};
	}

	/**
	 * Only valid for three values: it sorts a copy so the caller's array keeps its probe order,
	 * and returns the middle element.
	 */
	private static int median(int[] v) {
		int[] s = v.clone();
		java.util.Arrays.sort(s);
		return s[1];
	}

	/**
	 * Part indexes follow the order of parts(). The middle court needs all three levels because
	 * its stairs start at l0 and end at l2.
	 */
	@Override public void build(Canvas c, int part, int[] lv) {
		switch (part) {
			case 0 -> gateTerrace(c, lv[0]);
			case 1 -> middleCourt(c, lv[0], lv[1], lv[2]);
			default -> upperTerrace(c, lv[2]);
		}
	}

	/** A cleared terrace slab with a retaining wall down to good ground.
	 *  Cells with |x|≤1 and z≥cutFrom are left out of the carried pass. */
	private static void terrace(Canvas c, int x0, int z0, int x1, int z1, int level, int clear, int cutFrom) {
		for (int x = x0; x <= x1; x++) {
			for (int z = z0; z <= z1; z++) {
				if (!c.inside(x, z)) continue;
				for (int y = level + 1; y <= level + clear; y++) {
					if (!c.get(x, y, z).isAir()) c.set(x, y, z, AIR);
				}
				boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
				c.set(x, level, z, edge ? s(Blocks.STONE_BRICKS) : PAVING);
				int n = 0;
				// Retaining fill runs down to the first ground block but stops after 48 blocks.
				for (int y = level - 1; n < 48 && !Canvas.ground(c.get(x, y, z)); y--, n++) {
					c.set(x, y, z, c.pick(x, y, z, RETAINING));
				}
			}
		}
		// This runs only after every cell is set. In the middle court the stair cut covers |x| ≤ 1
		// from z = 13 down to at most z = 7, so those cells are skipped; Integer.MAX_VALUE skips
		// none.
		for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
			if (Math.abs(x) > 1 || z < cutFrom) c.carried(x, z, x, z, level);
		}
	}

	/** A low stone balustrade; a rail running along x leaves an opening where |x| ≤ {@code gap}. */
	private static void balustrade(Canvas c, int x0, int z0, int x1, int z1, int y, int gap) {
		for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
			// The gap applies only to rails along x (z0 == z1). A gap of -1 leaves no opening,
			// since |x| is never below 0.
			if (Math.abs(x) > gap || z0 != z1) c.set(x, y, z, s(Blocks.STONE_BRICK_WALL));
		}
	}

	// ---- gate terrace: gatehouse, bell, drum ----

	private static void gateTerrace(Canvas c, int l) {
		terrace(c, -8, 14, 8, 23, l, 20, Integer.MAX_VALUE);
		// gatehouse: two side bays around an open central passage
		int x0 = -4, x1 = 4, z0 = 16, z1 = 19;
		for (int y = l + 1; y <= l + 4; y++) {
			for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
				boolean passage = Math.abs(x) <= 1;
				boolean edge = x == x0 || x == x1 || z == z0 || z == z1 || Math.abs(x) == 2;
				if (passage || !edge) {
					c.set(x, y, z, AIR);
				} else {
					boolean post = (x == x0 || x == x1 || Math.abs(x) == 2) && (z == z0 || z == z1);
					if (post) c.set(x, y, z, FRAME);
					else if (y == l + 2 && (z == z0 || z == z1))
						c.set(x, y, z, lattice(Blocks.DARK_OAK_TRAPDOOR, z == z1 ? Direction.SOUTH : Direction.NORTH)); // lattice window
					else c.set(x, y, z, y == l + 4 ? s(Blocks.STRIPPED_DARK_OAK_WOOD) : WHITE);
				}
			}
		}
		c.kit().roof(x0, z0, x1, z1, l + 5, RoofTiles.GREY, false);
		c.room(-1, l + 1, z0, 1, l + 4, z1);
		c.set(-3, l + 4, 17, Blocks.BELL.defaultBlockState().setValue(BellBlock.ATTACHMENT, BellAttachType.CEILING).setValue(BellBlock.FACING, Direction.NORTH));
		// timing drum
		c.set(3, l + 1, 17, s(Blocks.NOTE_BLOCK));
		c.stocked(3, l + 1, 18, s(Blocks.BARREL), SiteLoot.CACHE);
		// candle offering stand
		c.set(-3, l + 1, 18, litCandles(2));
		for (int x : new int[]{-1, 1}) c.set(x, l + 4, 17, BuildKit.hangingLantern());
		// lantern posts along the approach
		for (int x : new int[]{-3, 3}) lanternPost(c, x, l + 1, 22, 2, s(Blocks.STONE_BRICK_WALL));
		// terrace marker stone
		c.set(0, l, 21, s(Blocks.CHISELED_STONE_BRICKS));
		// paved path leading off the terrace
		prepare(c, -3, 24, 3, 28, l, l + 8, s(Blocks.GRASS_BLOCK), s(Blocks.DIRT));
		pave(c, -1, 24, 1, 28, l, s(Blocks.STONE_BRICKS), s(Blocks.MOSSY_STONE_BRICKS), PAVING);
		c.carried(-1, 24, 1, 28, l);
	}

	// ---- middle court: taiji floor, monk, side halls, stair ----

	private static void middleCourt(Canvas c, int l0, int l1, int l2) {
		terrace(c, -12, -12, 12, 13, l1, 22, 7);
		// A gap of 1 opens |x| ≤ 1, the width of the carved stair.
		balustrade(c, -12, 13, 12, 13, l1 + 1, 1);
		balustrade(c, -12, -12, -12, 12, l1 + 1, 0);
		balustrade(c, 12, -12, 12, 12, l1 + 1, 0);
		// the carved stair up from the gate-terrace level, against the south rail
		for (int i = 0; i < l1 - l0; i++) {
			for (int x = -1; x <= 1; x++) {
				int z = 13 - i;
				int y = l0 + 1 + i;
				c.set(x, y, z, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, Direction.NORTH, Half.BOTTOM));
				for (int yy = y + 1; yy <= l1 + 1; yy++) c.set(x, yy, z, AIR);
			}
		}
		// taiji emblem set into the court floor
		taiji(c, 0, 1, l1);
		c.set(0, l1 + 1, -4, s(Blocks.POLISHED_BLACKSTONE_BRICKS));
		c.set(0, l1 + 2, -4, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.SIGNAL_FIRE, false)); // offering fire
		for (int x : new int[]{-1, 1}) c.set(x, l1 + 1, -4, s(Blocks.POLISHED_BLACKSTONE_BRICK_WALL));
		c.spawn(-4, l1 + 1, 7, Direction.NORTH, MurimEntities.GOLDEN_BELL_MONK.get(), m -> {});
		// scripture hall (west) and remedy hall (east), both facing the court
		sideHall(c.frame(-9, 1, Rotation.COUNTERCLOCKWISE_90), l1, true);
		sideHall(c.frame(9, 1, Rotation.CLOCKWISE_90), l1, false);
		for (int x : new int[]{-5, 5}) for (int z : new int[]{-10, 11}) lanternPost(c, x, l1 + 1, z, 2, s(Blocks.STONE_BRICK_WALL));
		// bamboo clumps in the court corners
		for (int[] q : new int[][]{{-10, -10}, {10, -10}, {-10, 11}, {10, 11}, }) {
			bamboo(c, q[0], q[1], l1);
		}
		stairway(c, l1, l2);
	}

	/** The taiji floor in quartz and blackstone, rimmed in polished andesite. */
	private static void taiji(Canvas c, int cx, int cz, int y) {
		double r = 4.5;
		for (int dx = -5; dx <= 5; dx++) for (int dz = -5; dz <= 5; dz++) {
			double d = Math.hypot(dx, dz);
			// The rim is the ring 4.5 < d ≤ 5.3; the ±5 loop covers it because no cell beyond 5
			// fits inside 5.3 except along the axes.
			if (d > r + 0.8) continue;
			BlockState s;
			if (d > r) s = s(Blocks.POLISHED_ANDESITE);
			else {
				// the s curve through the middle; eyes at center of each half
				boolean white = dx > 0; // east half white
				// Later tests override earlier ones: the halves come first, then the two
				// half-radius lobes centred at dz = ∓2.25, and the 0.8-radius eyes come last so
				// they show through the lobes.
				if (Math.hypot(dx, dz + r / 2) <= r / 2) white = true;
				if (Math.hypot(dx, dz - r / 2) <= r / 2) white = false;
				if (Math.hypot(dx, dz + r / 2) <= 0.8) white = false;
				if (Math.hypot(dx, dz - r / 2) <= 0.8) white = true;
				s = white ? s(Blocks.SMOOTH_QUARTZ) : s(Blocks.POLISHED_BLACKSTONE);
			}
			c.set(cx + dx, y, cz + dz, s);
		}
	}

	/** A small hall in local coordinates with its door on the south side;
	 *  {@code scriptures} picks the library fittings over the remedy ones. */
	private static void sideHall(Canvas h, int l, boolean scriptures) {
		int x0 = -4, x1 = 4, z0 = -2, z1 = 2;
		int f = l + 1;
		h.fill(x0 - 1, f, z0 - 1, x1 + 1, f, z1 + 1, s(Blocks.STONE_BRICKS)); // plinth
		h.carried(x0 - 1, z0 - 1, x1 + 1, z1 + 1, f);
		// The step lies just outside the plinth, which extends one block past the walls.
		h.set(0, l + 1, z1 + 2, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, Direction.NORTH, Half.BOTTOM));
		for (int y = f + 1; y <= f + 3; y++) for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
			boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
			if (!edge) h.set(x, y, z, AIR);
			else {
				// x % 2 == 0 also holds for negative x in Java, so the posts are symmetric: -4,
				// -2, 0, 2, 4.
				boolean post = (x == x0 || x == x1 || x % 2 == 0) && (z == z0 || z == z1)
						|| (x == x0 || x == x1) && z == 0;
				if (post) h.set(x, y, z, FRAME);
				else if (y == f + 2) h.set(x, y, z, lattice(Blocks.DARK_OAK_TRAPDOOR, z == z1 ? Direction.SOUTH : z == z0 ? Direction.NORTH : (x == x0 ? Direction.WEST : Direction.EAST)));
				else h.set(x, y, z, WHITE);
			}
		}
		// The door is placed after the wall loop, so it replaces the post at x = 0 on the south
		// wall.
		door(h, 0, f + 1, z1, Blocks.DARK_OAK_DOOR, Direction.NORTH);
		h.kit().gableRoof(x0, z0, x1, z1, f + 4, RoofTiles.GREY, s(Blocks.DARK_OAK_PLANKS), WHITE);
		h.room(x0 + 1, f + 1, z0 + 1, x1 - 1, f + 3, z1 - 1);
		int y = f + 1;
		if (scriptures) {
			for (int x = x0 + 1; x <= x1 - 1; x++) if (x != 0) h.set(x, y, z0 + 1, s(Blocks.CHISELED_BOOKSHELF));
			h.set(0, y, z0 + 1, s(Blocks.LECTERN));
			h.set(x0 + 1, y, z1 - 1, s(Blocks.POTTED_BAMBOO));
			h.set(x1 - 1, y, z1 - 1, litCandles(3));
		} else {
			h.set(-2, y, z0 + 1, s(Blocks.BREWING_STAND));
			h.set(-1, y, z0 + 1, s(Blocks.WATER_CAULDRON));
			h.set(0, y, z0 + 1, s(Blocks.BLAST_FURNACE));
			h.set(1, y, z0 + 1, s(Blocks.BREWING_STAND));
			h.set(2, y, z0 + 1, s(Blocks.BARREL));
			h.set(x0 + 1, y, z1 - 1, s(Blocks.POTTED_FERN));
			h.set(x1 - 1, y, z1 - 1, s(Blocks.DECORATED_POT));
		}
		h.set(-2, f + 3, 0, BuildKit.hangingLantern());
		h.set(2, f + 3, 0, BuildKit.hangingLantern());
	}

	/** The covered stair from the middle court up to the upper terrace,
	 *  with timber posts and fences on alternating steps. */
	private static void stairway(Canvas c, int l1, int l2) {
		int rise = l2 - l1;
		for (int i = 0; i < 7; i++) {
			int z = -6 - i;
			// Once i reaches the rise, the rest of the seven rows form a flat landing at l2. With
			// rise 3, steps go at z = -6, -7, -8 and z = -9 to -12 stay at l2, adjoining the upper
			// terrace at z = -13.
			int y = i < rise ? l1 + 1 + i : l2;
			for (int x = -2; x <= 2; x++) {
				// fill under the stairs down to the court level
				for (int yy = l1; yy < y; yy++) c.set(x, yy, z, c.pick(x, yy, z, RETAINING));
				// The middle three columns are steps; x = ±2 stay solid to carry the posts and
				// fences.
				boolean step = Math.abs(x) <= 1 && i < rise;
				c.set(x, y, z, step ? BuildKit.stair(Blocks.STONE_BRICK_STAIRS, Direction.NORTH, Half.BOTTOM) : s(Blocks.STONE_BRICKS));
				for (int yy = y + 1; yy <= y + 4; yy++) c.set(x, yy, z, AIR);
			}
			for (int x : new int[]{-2, 2}) {
				// Posts on even steps run up to just below the canopy at y + 5.
				if (i % 2 == 0) for (int yy = y + 1; yy <= y + 4; yy++) c.set(x, yy, z, FRAME);
				else c.set(x, y + 1, z, s(Blocks.DARK_OAK_FENCE));
			}
			// tile canopy over each step, with a hanging lantern every third step
			int r = y + 5;
			for (int x = -2; x <= 2; x++) c.set(x, r, z, s(Blocks.DEEPSLATE_TILES));
			c.set(-3, r, z, BuildKit.stair(Blocks.DEEPSLATE_TILE_STAIRS, Direction.EAST, Half.BOTTOM));
			c.set(3, r, z, BuildKit.stair(Blocks.DEEPSLATE_TILE_STAIRS, Direction.WEST, Half.BOTTOM));
			c.set(-1, r + 1, z, BuildKit.stair(Blocks.DEEPSLATE_TILE_STAIRS, Direction.EAST, Half.BOTTOM));
			c.set(1, r + 1, z, BuildKit.stair(Blocks.DEEPSLATE_TILE_STAIRS, Direction.WEST, Half.BOTTOM));
			c.set(0, r + 1, z, s(Blocks.DEEPSLATE_TILES));
			c.room(-1, y + 1, z, 1, y + 4, z);
			// Hangs lanterns on steps 1 and 4.
			if (i % 3 == 1) c.set(0, y + 4, z, BuildKit.hangingLantern());
		}
	}

	/** A 2x2 bamboo clump with its corner at local x,z. */
	private static void bamboo(Canvas c, int x, int z, int l) {
		for (int dx = 0; dx <= 1; dx++) for (int dz = 0; dz <= 1; dz++) {
			if (!c.chance(x + dx, l, z + dz, 0.75)) continue;
			c.set(x + dx, l, z + dz, s(Blocks.GRASS_BLOCK));
			// If rand returns a value in [0, 1), the height is 5 to 8.
			int h = 5 + (int) (c.rand(x + dx, l + 1, z + dz) * 4);
			for (int i = 1; i <= h; i++) {
				// The top two stalk blocks get large leaves and the third from the top small ones;
				// with h = 6 that is 5 and 6 large, 4 small.
				BambooLeaves leaves = i >= h - 1 ? BambooLeaves.LARGE : (i == h - 2 ? BambooLeaves.SMALL : BambooLeaves.NONE);
				c.set(x + dx, l + i, z + dz, Blocks.BAMBOO.defaultBlockState().setValue(BambooStalkBlock.AGE, 1).setValue(BambooStalkBlock.LEAVES, leaves));
			}
		}
	}

	// ---- upper court: the azure sensei's hall ----

	private static void upperTerrace(Canvas c, int l) {
		terrace(c, -11, -27, 11, -13, l, 22, Integer.MAX_VALUE);
		// A gap of 2 opens |x| ≤ 2, matching the five-wide stairway.
		balustrade(c, -11, -13, 11, -13, l + 1, 2);
		balustrade(c, -11, -27, -11, -14, l + 1, 0);
		balustrade(c, 11, -27, 11, -14, l + 1, 0);
		// Runs from -10 to 10 because the corners at x = ±11 already belong to the side rails.
		balustrade(c, -10, -27, 10, -27, l + 1, -1);
		// the hall: three doors, lattice windows, white walls, tile roof
		int x0 = -7, x1 = 7, z0 = -24, z1 = -18;
		int f = l + 1;
		c.fill(x0 - 1, f, z0 - 1, x1 + 1, f, z1 + 1, s(Blocks.STONE_BRICKS));
		c.carried(x0 - 1, z0 - 1, x1 + 1, z1 + 1, f);
		for (int x = -2; x <= 2; x++) c.set(x, f, z1 + 2, BuildKit.stair(Blocks.STONE_BRICK_STAIRS, Direction.NORTH, Half.BOTTOM));
		for (int y = f + 1; y <= f + 4; y++) for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
			boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
			if (!edge) c.set(x, y, z, AIR);
			else {
				// x % 3 == 0 gives posts at -6, -3, 0, 3, 6, and (z - z0) % 3 gives side posts at
				// z = -24, -21, -18.
				boolean post = (x == x0 || x == x1 || x % 3 == 0) && (z == z0 || z == z1)
						|| (x == x0 || x == x1) && (z - z0) % 3 == 0;
				if (post) c.set(x, y, z, FRAME);
				else if (z == z1 && y >= f + 2 && y <= f + 3) c.set(x, y, z, lattice(Blocks.DARK_OAK_TRAPDOOR, Direction.SOUTH));
				else if ((x == x0 || x == x1) && y == f + 2) c.set(x, y, z, lattice(Blocks.DARK_OAK_TRAPDOOR, x == x0 ? Direction.WEST : Direction.EAST));
				else c.set(x, y, z, y == f + 4 ? s(Blocks.STRIPPED_DARK_OAK_WOOD) : WHITE);
			}
		}
		// These doors come after the walls, so the middle one replaces the post at x = 0.
		door(c, 0, f + 1, z1, Blocks.DARK_OAK_DOOR, Direction.NORTH);
		door(c, -1, f + 1, z1, Blocks.DARK_OAK_DOOR, Direction.NORTH);
		door(c, 1, f + 1, z1, Blocks.DARK_OAK_DOOR, Direction.NORTH);
		c.kit().roof(x0, z0, x1, z1, f + 5, RoofTiles.GREY, false);
		c.room(x0 + 1, f + 1, z0 + 1, x1 - 1, f + 4, z1 - 1);
		// altar line, candles, carpet, lanterns
		int y = f + 1;
		for (int x = -4; x <= 4; x++) c.set(x, y, z0 + 1, s(Blocks.POLISHED_GRANITE));
		// banners behind the altar, with a pot under each
		Block[] hangings = {Blocks.BLUE_WALL_BANNER, Blocks.YELLOW_WALL_BANNER, Blocks.RED_WALL_BANNER};
		for (int i = 0; i < 3; i++) {
			wallBanner(c, -3 + 3 * i, y + 3, z0 + 1, hangings[i], Direction.SOUTH);
			c.set(-3 + 3 * i, y + 1, z0 + 1, s(Blocks.DECORATED_POT));
		}
		// 1 + |x| gives 3, 2, 2, 3 candles.
		for (int x : new int[]{-2, -1, 1, 2}) c.set(x, y + 1, z0 + 1, litCandles(1 + Math.abs(x)));
		// With z0 + 3 = -21 and z1 - 2 = -20, this lays a single row of five carpets at z = -21.
		for (int x = -4; x <= 4; x += 2) for (int z = z0 + 3; z <= z1 - 2; z += 2) c.set(x, y, z, s(Blocks.YELLOW_CARPET));
		for (int x : new int[]{-4, 0, 4}) c.set(x, f + 4, -21, BuildKit.hangingLantern());
		c.spawn(0, y, z0 + 2, Direction.SOUTH, MurimEntities.AZURE_SENSEI.get(), m -> {});
		// lantern posts and bamboo in the yard
		for (int x : new int[]{-4, 4}) lanternPost(c, x, l + 1, -15, 2, s(Blocks.STONE_BRICK_WALL));
		bamboo(c, -10, -15, l);
		// The corner at 9 makes this clump span 9 to 10, mirroring -10 to -9.
		bamboo(c, 9, -15, l);
	}
}
