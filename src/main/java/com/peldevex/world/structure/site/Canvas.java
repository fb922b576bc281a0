/*
 * Builds a structure into a world through a local frame: each local (x, z) is rotated by the
 * canvas rotation and shifted by its origin before any world access, and writes outside the clip
 * box are dropped. Frames made by frame share the parent's level, clip and lists, so checks,
 * deferred shape positions, spawned mobs and planned spawns from every nested frame collect
 * together. The dry and planning canvases have no level and a clip that rejects practically every
 * column, so block writes vanish while checks or spawn plans are still recorded. Randomness hashes
 * the seed with the local position, so a frame and seed always repeat their choices.
 */
package com.peldevex.world.structure.site;

import com.peldevex.world.structure.kit.BuildKit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.EventHooks;

public final class Canvas implements BuildKit.Sink {
	private final WorldGenLevel level;
	private final BoundingBox clip;
	/**
	 * World coordinates of local (0, 0); wx and wz add the rotated local offset to these.
	 */
	private final int ox;
	private final int oz;
	private final Rotation rotation;
	private final long seed;
	private final List<Check> checks;
	private final List<BlockPos> shapes;
	private final List<Mob> spawned;
	private final List<Planned> planned;
	/**
	 * Scratch position reused by set, stocked and get, so its value changes on every call and must
	 * not be kept.
	 */
	private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

	public record Check(boolean room, BoundingBox box) {}

	public record Planned(EntityType<? extends Mob> type, BlockPos at, float yaw,
			Consumer<Mob> setup) {}

	private BuildKit kit;

	public Canvas(
			WorldGenLevel level,
			BoundingBox clip,
			int ox,
			int oz,
			Rotation rotation,
			long seed,
			List<Check> checks) {
		// Shapes and spawned mobs are only tracked on a ServerLevel; otherwise the shapes list
		// stays null and set marks the chunk for post-processing instead.
		this(level, clip, ox, oz, rotation, seed, checks,
				level instanceof ServerLevel ? new ArrayList<>() : null,
				level instanceof ServerLevel ? new ArrayList<>() : null,
				null);
	}

	private Canvas(
			WorldGenLevel level,
			BoundingBox clip,
			int ox,
			int oz,
			Rotation rotation,
			long seed,
			List<Check> checks,
			List<BlockPos> shapes,
			List<Mob> spawned,
			List<Planned> planned) {
		this.level = level;
		this.clip = clip;
		this.ox = ox;
		this.oz = oz;
		this.rotation = rotation;
		this.seed = seed;
		this.checks = checks;
		this.shapes = shapes;
		this.spawned = spawned;
		this.planned = planned;
	}

	/**
	 * A degenerate box at Integer.MIN_VALUE: inside passes only where both world X and Z equal
	 * that value, so canvases clipped to it skip their block writes and never reach their null
	 * level there.
	 */
	private static final BoundingBox NOWHERE =
			new BoundingBox(Integer.MIN_VALUE, 0, Integer.MIN_VALUE,
					Integer.MIN_VALUE, 0, Integer.MIN_VALUE);

	public static Canvas dry(int ox, int oz, Rotation rotation, long seed, List<Check> checks) {
		return new Canvas(null, NOWHERE, ox, oz, rotation, seed, checks, null, null, null);
	}

	public static Canvas planning(int ox, int oz, Rotation rotation, long seed, List<Planned> planned) {
		return new Canvas(null, NOWHERE, ox, oz, rotation, seed, null, null, null, planned);
	}

	/**
	 * Seed 0 and no checks list, so room and carried record nothing.
	 */
	public static Canvas dry(int ox, int oz, Rotation rotation) {
		return dry(ox, oz, rotation, 0L, null);
	}

	public Canvas frame(int dx, int dz, Rotation turn) {
		// The child's origin is local (dx, dz) mapped through this frame, its rotation composes
		// with this one, and its seed is rehashed from the offset so sibling frames draw different
		// numbers.
		return new Canvas(
				level,
				clip,
				wx(dx, dz),
				wz(dx, dz),
				rotation.getRotated(turn),
				mix(seed + dx * 31L + dz * 1013L),
				checks,
				shapes,
				spawned,
				planned);
	}

	public BuildKit kit() {
		// Created lazily once per canvas; a child frame builds its own.
		return kit == null ? kit = new BuildKit(this) : kit;
	}

	public WorldGenLevel level() {
		return level;
	}

	public int wx(int x, int z) {
		// Example with CLOCKWISE_90: local (3, 1) gives world X ox - 1 here and world Z oz + 3 in
		// wz.
		return ox + switch (rotation) {
			case NONE -> x;
			case CLOCKWISE_90 -> -z;
			case CLOCKWISE_180 -> -x;
			case COUNTERCLOCKWISE_90 -> z;
		};
	}

	public int wz(int x, int z) {
		return oz + switch (rotation) {
			case NONE -> z;
			case CLOCKWISE_90 -> x;
			case CLOCKWISE_180 -> -z;
			case COUNTERCLOCKWISE_90 -> -x;
		};
	}

	public boolean inside(int x, int z) {
		if (clip == null) {
			return true;
		}
		int X = wx(x, z);
		int Z = wz(x, z);
		return X >= clip.minX()
				&& X <= clip.maxX()
				&& Z >= clip.minZ()
				&& Z <= clip.maxZ();
	}

	@Override
	public void set(int x, int y, int z, BlockState state) {
		if (!inside(x, z)) {
			return;
		}
		// Block states are rotated too, so stairs and other facing blocks turn with the frame.
		BlockState s = rotation == Rotation.NONE ? state : state.rotate(rotation);
		pos.set(wx(x, z), y, wz(x, z));
		// Flags 18 combine UPDATE_CLIENTS and UPDATE_KNOWN_SHAPE, so neighbours are not reshaped
		// now; connecting blocks below are queued for that instead.
		level.setBlock(pos, s, 18);
		Block b = s.getBlock();
		// Connecting blocks need their shape recomputed once their neighbours exist.
		if (b instanceof CrossCollisionBlock
				|| b instanceof WallBlock
				|| b instanceof StairBlock) {
			if (shapes != null) {
				shapes.add(pos.immutable());
			} else {
				level.getChunk(pos).markPosForPostprocessing(pos);
			}
		}
	}

	public void stocked(
			int x, int y, int z, BlockState container, ResourceKey<LootTable> loot) {
		if (!inside(x, z)) {
			return;
		}
		set(x, y, z, container);
		pos.set(wx(x, z), y, wz(x, z));
		if (level.getBlockEntity(pos) instanceof RandomizableContainer stock) {
			// rand is below 1, so the loot seed is a non-negative long fixed by the position.
			stock.setLootTable(loot, (long) (rand(x, y, z) * Long.MAX_VALUE));
		}
	}

	public BlockState get(int x, int y, int z) {
		return level.getBlockState(pos.set(wx(x, z), y, wz(x, z)));
	}

	public void fill(
			int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
		// Bounds are inclusive and may come in either order; fill(2, 0, 5, 0, 1, 5) writes x 0..2,
		// z 5, y 0..1, six blocks, each clipped by set.
		for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) {
			for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) {
				for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++) {
					set(x, y, z, state);
				}
			}
		}
	}

	public static boolean ground(BlockState s) {
		// Leaves and logs are excluded so footing passes down through trees to the real ground.
		return !s.isAir()
				&& s.getFluidState().isEmpty()
				&& s.isSolid()
				&& !s.is(BlockTags.LEAVES)
				&& !s.is(BlockTags.LOGS);
	}

	public void footing(int x, int top, int z, BlockState state) {
		if (!inside(x, z)) {
			return;
		}
		// Walks down from top, replacing every non-ground block including air and water, and stops
		// at the first ground block, which is kept; at most 64 blocks are written and the lowest
		// build height is never reached.
		for (int y = top, n = 0; n < 64 && y > level.getMinBuildHeight(); y--, n++) {
			if (ground(get(x, y, z))) {
				return;
			}
			set(x, y, z, state);
		}
	}

	public <T extends Mob> void spawn(
			int x,
			int y,
			int z,
			Direction facing,
			EntityType<T> type,
			Consumer<T> setup) {
		BlockPos at = new BlockPos(wx(x, z), y, wz(x, z));
		float yaw = rotation.rotate(facing).toYRot();
		// In planning mode the spawn is recorded before the clip test, and the cast only widens
		// setup to accept any Mob.
		if (planned != null) {
			planned.add(new Planned(type, at, yaw, made -> setup.accept((T) made)));
			return;
		}
		if (!inside(x, z)) {
			return;
		}
		T mob = place(level, type, at, yaw, setup);
		if (mob != null && spawned != null) {
			spawned.add(mob);
		}
	}

	public static <T extends Mob> T place(
			WorldGenLevel level,
			EntityType<T> type,
			BlockPos at,
			float yaw,
			Consumer<T> setup) {
		T mob = type.create(level.getLevel());
		if (mob == null) {
			return null;
		}
		VoxelShape shape = level.getBlockState(at).getCollisionShape(level, at);
		// The mob stands on top of the block's collision shape, so on a bottom slab of height 0.5
		// it sits at y + 0.5.
		double lift = shape.isEmpty() ? 0 : shape.max(Direction.Axis.Y);
		mob.moveTo(at.getX() + 0.5, at.getY() + lift, at.getZ() + 0.5, yaw, 0f);
		EventHooks.finalizeMobSpawn(
				mob, level, level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
		// Runs after finalizeMobSpawn so setup can override what spawn finalisation chose.
		setup.accept(mob);
		mob.setPersistenceRequired();
		level.addFreshEntityWithPassengers(mob);
		return mob;
	}

	public List<Mob> spawned() {
		// Without tracking this is an empty, unmodifiable list.
		return spawned == null ? List.of() : spawned;
	}

	/**
	 * Must run after all blocks are placed, since each queued block joins with whatever neighbours
	 * exist at that point.
	 */
	public void finish() {
		if (shapes == null) {
			return;
		}
		for (BlockPos p : shapes) {
			BlockState s = level.getBlockState(p);
			BlockState joined = Block.updateFromNeighbourShapes(s, level, p);
			// Only changed states are written, and clearing afterwards lets finish run again
			// without repeating work.
			if (joined != s) {
				level.setBlock(p, joined, 18);
			}
		}
		shapes.clear();
	}

	/** Deterministic value in [0, 1) for a local position under this canvas's seed. */
	public double rand(int x, int y, int z) {
		long h = mix(seed ^ x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L);
		// The top 53 bits scaled by 2^-53 give multiples of 2^-53 from 0 up to just below 1.
		return (h >>> 11) * 0x1.0p-53;
	}

	public boolean chance(int x, int y, int z, double p) {
		// Because rand is in [0, 1), p of 0 or less never passes and p of 1 or more always does.
		return rand(x, y, z) < p;
	}

	@SafeVarargs
	public final <T> T pick(int x, int y, int z, T... choices) {
		// Index is floor(rand * length), so with three choices a rand of 0.7 picks index 2; an
		// empty argument list throws.
		return choices[(int) (rand(x, y, z) * choices.length)];
	}

	/**
	 * Spreads every input bit across the result so neighbouring positions and offsets give
	 * unrelated values.
	 */
	private static long mix(long h) {
		h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
		h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC53L;
		return h ^ (h >>> 33);
	}

	public void room(int x0, int y0, int z0, int x1, int y1, int z1) {
		if (checks != null) {
			checks.add(new Check(true, box(x0, y0, z0, x1, y1, z1)));
		}
	}

	/**
	 * Records a flat, single-height area as a check with room set false.
	 */
	public void carried(int x0, int z0, int x1, int z1, int y) {
		if (checks != null) {
			checks.add(new Check(false, box(x0, y, z0, x1, y, z1)));
		}
	}

	public BoundingBox box(int x0, int y0, int z0, int x1, int y1, int z1) {
		int ax = wx(x0, z0);
		int az = wz(x0, z0);
		int bx = wx(x1, z1);
		int bz = wz(x1, z1);
		// Both corners are rotated first, then ordered; with CLOCKWISE_90 and origin 0, corners
		// (0, 0) and (4, 2) map to (0, 0) and (-2, 4), giving X -2..0 and Z 0..4.
		return new BoundingBox(
				Math.min(ax, bx),
				Math.min(y0, y1),
				Math.min(az, bz),
				Math.max(ax, bx),
				Math.max(y0, y1),
				Math.max(az, bz));
	}
}
