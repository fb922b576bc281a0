package com.peldevex.martial;

import com.peldevex.mob.ScarletGuardianEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The Blood Iceberg: a temple of blood stone that rises layer by layer around the caster,
 * pours blood into its channel and falls once risen, strengthens and heals its holder and
 * grants crystals while they stand on it, and later melts away on its own or collapses
 * from the top down when called off.
 */
public final class BloodIceberg {
    /** Horizontal radius of the structure, in blocks. */
    public static final int RADIUS = 22;
    /** Height of the floor above the caster's feet. */
    public static final int FLOOR = 3;
    public static final int ARENA = 16;
    /** Height of the wall above the floor. */
    public static final int WALL = 6;
    /** A spire rises this far above the wall. */
    public static final int SPIRE = 6;
    /** Highest block row above the caster's feet. */
    public static final int TOP = 15;
    /** How far below the caster's feet the columns reach down. */
    public static final int DEPTH = 12;

    /** Ticks between the cast and the start of the rise. */
    public static final int RISE_DELAY = 6;
    /** Ticks the rise takes. */
    public static final int RISE_TICKS = 30;
    /** How long the iceberg stands after rising, in ticks. */
    public static final int LIFE_TICKS = 1200;

    /** Interval at which strength and regeneration are given to the holder standing on it. */
    public static final int EFFECT_EVERY = 20;
    /** Interval at which the holder standing on it gains a crystal. */
    public static final int CRYSTAL_EVERY = 60;
    /** The blood dries this many ticks before the iceberg ends. */
    static final int DRY_BEFORE = 200;

    public enum Part { FLOOR, CHANNEL, TIER, WALL, SPIRE, FALL, SLOPE }

    /** Per-column heights, parts and floor/wall markings of a planned iceberg. */
    public record Shape(int[][] heights, Part[][] parts, boolean[][] seal, boolean[][] lantern) {}

    /**
     * The grid is 44×44; cell (i, j) is the column centred at (i − 22 + 0.5, j − 22 + 0.5) from
     * the caster. The seed only turns the 8 spokes, which are π/4 apart, by up to π/4.
     */
    public static Shape shape(long seed) {
        int size = 2 * RADIUS;
        int[][] h = new int[size][size];
        Part[][] parts = new Part[size][size];
        boolean[][] seal = new boolean[size][size];
        boolean[][] lantern = new boolean[size][size];
        double turn = new Random(seed).nextDouble() * Math.PI / 4;
        double step = Math.PI / 4;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                double x = i - RADIUS + 0.5;
                double z = j - RADIUS + 0.5;
                double d = Math.hypot(x, z);
                double a = Math.atan2(z, x);
                // Distance from the nearest spoke line, measured along the arc
                // through this column's own ring.
                double off = ((a - turn) % step + step) % step;
                // For example, 0.1 rad off a spoke at d = 10 gives an arc of 1 block.
                double arc = Math.min(off, step - off) * d;
                // Distance from the line halfway between two spokes.
                double mid = Math.abs(off - step / 2) * d;

                int v;
                Part part;
                // Corners beyond 22.5 get height −1 and a null part. raise() skips them, because
                // kind() would throw on a null part.
                if (d > RADIUS + 0.5) {
                    v = -1;
                    part = null;
                } else if (d <= 14.8) {
                    v = FLOOR;
                    part = Part.FLOOR;
                    // The seal: rings at radius 6 and 12, spokes between them,
                    // and a small disc at the centre.
                    seal[i][j] = Math.abs(d - 6.0) < 0.55 || Math.abs(d - 12.0) < 0.55
                            || d > 6.0 && d < 12.0 && arc < 0.5
                            || d < 1.5;
                } else if (d <= 16.0) {
                    v = FLOOR - 1;
                    part = Part.CHANNEL;
                } else if (d <= 17.5) {
                    v = FLOOR + 2;
                    part = Part.TIER;
                } else if (d <= 19.0) {
                    v = FLOOR + 4;
                    part = Part.TIER;
                } else if (d <= 21.0) {
                    // The wall alternates between two heights around the ring.
                    int section = (int) Math.floor((a + Math.PI) / (Math.PI / 20));
                    v = FLOOR + WALL + (section % 2 == 0 ? 1 : 0);
                    part = Part.WALL;
                    if (arc < 1.8) {
                        // An arc of 0 gives 9 + 6 = 15; an arc of 0.9 gives 12. Math.max never
                        // lets a spire drop below the wall.
                        v = Math.max(v, FLOOR + WALL + (int) Math.round(SPIRE * (1 - arc / 1.8)));
                        part = Part.SPIRE;
                    } else if (mid < 0.6 && d <= 20.2) {
                        // Midway between spires the wall drops for a blood fall.
                        v = FLOOR + WALL - 1;
                        part = Part.FALL;
                    } else if (d <= 20.0 && (int) Math.floor((a + Math.PI) / (Math.PI / 24)) % 3 == 0) {
                        // Lanterns set into the inner side of the wall at regular angles.
                        lantern[i][j] = true;
                    }
                } else {
                    // The slope falls 4 per block, from 9 at d = 21 to 3 at d = 22.5. The floor of
                    // 1 keeps at least one block.
                    v = Math.max(1, (int) Math.round(FLOOR + WALL - (d - 21.0) * 4));
                    part = Part.SLOPE;
                }
                h[i][j] = v;
                parts[i][j] = part;
            }
        }
        return new Shape(h, parts, seal, lantern);
    }

    /** Block types the iceberg is built from. */
    enum Kind { ROCK, BRICKS, POLISHED, SEAL, GOLD, LANTERN, BLOOD }

    /**
     * up is the offset above the caster's feet, and top is the column's highest offset. Everything
     * below the feet is rock. The wall's lantern row sits at up = 7, and spires turn gold from up
     * = 8.
     */
    static Kind kind(Shape shape, int i, int j, int up, int top) {
        if (up < 0) return Kind.ROCK;
        return switch (shape.parts()[i][j]) {
            case FLOOR -> up == top ? (shape.seal()[i][j] ? Kind.SEAL : Kind.POLISHED) : Kind.ROCK;
            case CHANNEL -> Kind.BRICKS;
            case TIER -> Kind.BRICKS;
            case WALL -> up == top ? Kind.POLISHED
                    : shape.lantern()[i][j] && up == FLOOR + 4 ? Kind.LANTERN : Kind.BRICKS;
            case SPIRE -> up == top ? Kind.LANTERN : up >= FLOOR + 5 ? Kind.GOLD : Kind.BRICKS;
            case FALL -> up == top ? Kind.POLISHED : Kind.BRICKS;
            case SLOPE -> Kind.ROCK;
        };
    }

    static Block block(Kind kind) {
        return switch (kind) {
            case ROCK -> SanguineBlocks.TEMPLE_ROCK.get();
            case BRICKS -> SanguineBlocks.TEMPLE_BRICKS.get();
            case POLISHED -> SanguineBlocks.TEMPLE_POLISHED.get();
            case SEAL -> SanguineBlocks.TEMPLE_SEAL.get();
            case GOLD -> SanguineBlocks.TEMPLE_GOLD.get();
            case LANTERN -> SanguineBlocks.TEMPLE_LANTERN.get();
            case BLOOD -> SanguineBlocks.BLOOD.get();
        };
    }

    record Spot(BlockPos pos, Kind kind) {}

    /**
     * placed counts spots consumed from the front of spots. removed counts back from placed during
     * a collapse.
     */
    static final class Peak {
        final ResourceKey<Level> level;
        final BlockPos centre;
        /** Every block to place, lowest first. */
        final List<Spot> spots;
        /** Where blood is poured once the rise is done. */
        final List<Spot> springs;
        final long start;
        final long ends;
        /** Height of the highest block. */
        final int maxY;
        int placed;
        boolean flowing;
        boolean collapsing;
        int removed;

        Peak(ResourceKey<Level> level, BlockPos centre, List<Spot> spots, List<Spot> springs, long start) {
            this.level = level;
            this.centre = centre;
            this.spots = spots;
            this.springs = springs;
            this.start = start;
            this.ends = start + RISE_TICKS + LIFE_TICKS;
            // spots is sorted by Y, so the last spot is the highest.
            this.maxY = spots.isEmpty() ? centre.getY() : spots.getLast().pos().getY();
        }
    }

    /** Active icebergs by their holder's UUID. */
    private static final Map<UUID, Peak> PEAKS = new HashMap<>();

    private BloodIceberg() {}

    /** Plans an iceberg centred on the caster's feet; it starts rising after a short delay. */
    public static boolean raise(LivingEntity p) {
        ServerLevel level = (ServerLevel) p.level();
        BlockPos feet = p.blockPosition();
        long now = level.getGameTime();
        // Mixing the game time with the UUID bits varies the spoke turn between casts and casters.
        long seed = now * 31 + p.getUUID().getLeastSignificantBits();
        Shape shape = shape(seed);
        int[][] h = shape.heights();
        List<Spot> spots = new ArrayList<>();
        List<Spot> springs = new ArrayList<>();
        for (int i = 0; i < h.length; i++) {
            for (int j = 0; j < h.length; j++) {
                if (h[i][j] < 0) continue;
                int x = feet.getX() + i - RADIUS;
                int z = feet.getZ() + j - RADIUS;
                // The height is the standing surface, so the top block sits one below it. Floor
                // height 3 puts the top block at feet + 2.
                int top = h[i][j] - 1;
                // Filling runs downward and stops at the first solid or fluid block, never
                // reaching below 12 under the feet. A column whose top is blocked gets no blocks.
                for (int up = top; up >= -DEPTH; up--) {
                    BlockPos pos = new BlockPos(x, feet.getY() + up, z);
                    if (!fillable(level.getBlockState(pos))) break;
                    spots.add(new Spot(pos, kind(shape, i, j, up, top)));
                }
                Part part = shape.parts()[i][j];
                if (part == Part.CHANNEL || part == Part.FALL) {
                    // The spring sits on the surface of a channel or fall column.
                    springs.add(new Spot(new BlockPos(x, feet.getY() + top + 1, z), Kind.BLOOD));
                }
            }
        }
        // Ordering by Y lets the rise place the lowest layers first and the collapse walk back
        // from the top.
        spots.sort(Comparator.comparingInt(s -> s.pos().getY()));
        // The rise begins after a short delay.
        PEAKS.put(p.getUUID(), new Peak(level.dimension(), feet, spots, springs, now + RISE_DELAY));
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.6f, 0.5f);
        return true;
    }

    /** Air, or a replaceable block that holds no fluid. */
    static boolean fillable(BlockState state) {
        // Replaceable blocks that hold any fluid are refused, so water is never overwritten.
        return state.isAir() || (state.canBeReplaced() && state.getFluidState().isEmpty());
    }

    @Nullable
    static Peak peak(ServerPlayer p) {
        return PEAKS.get(p.getUUID());
    }

    /** Advances the holder's iceberg: rising, blood flow, and the buffs and crystals for standing on it. */
    public static void tick(LivingEntity p) {
        Peak k = PEAKS.get(p.getUUID());
        // A collapsing iceberg is advanced only by collapseTick.
        if (k == null || k.collapsing) {
            return;
        }
        long now = p.level().getGameTime();

        // The entry outlives the iceberg by 60 ticks. The blocks melt through their own scheduled
        // ticks.
        if (now >= k.ends + 60) {
            PEAKS.remove(p.getUUID());
            return;
        }
        // In another dimension nothing advances, but expiry still counts on game time.
        if (!p.level().dimension().equals(k.level)) {
            return;
        }

        ServerLevel level = (ServerLevel) p.level();
        if (now >= k.start && k.placed < k.spots.size()) {
            rise(level, k, now, p);
        }
        // The flowing flag ensures blood is poured once, on the first tick after every spot is
        // consumed.
        if (!k.flowing && k.placed >= k.spots.size()) {
            flow(level, k, now);
        }

        if (now >= k.start + RISE_TICKS && now < k.ends && on(p, k)) {
            long t = now - k.start - RISE_TICKS;
            // Buffs are given at t = 0, 20, 40 and so on, and last 60 ticks, so they overlap and
            // never lapse while the holder stands there. They are level I, ambient, without
            // particles, with an icon.
            if (t % EFFECT_EVERY == 0) {
                p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, EFFECT_EVERY * 3, 0, true, false, true));
                p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, EFFECT_EVERY * 3, 0, true, false, true));
            }
            // t > 0 means the first crystal comes 60 ticks after the rise, not as it ends.
            if (t > 0 && t % CRYSTAL_EVERY == 0) {
                if (p instanceof ServerPlayer player) {
                    SanguineArt.icebergCrystal(player);
                } else if (p instanceof ScarletGuardianEntity guardian) {
                    guardian.replenishCrystal();
                }
            }
        }
    }

    /** Places every layer the rise has reached by this tick. */
    private static void rise(ServerLevel level, Peak k, long now, LivingEntity owner) {
        int lowest = k.spots.getFirst().pos().getY();
        // The +1 places the lowest layer on the first tick. With a 16-row span, upTo is lowest + 0
        // at tick 0 and reaches maxY + 1 at tick 29, so the rise ends within RISE_TICKS.
        double f = Math.min(1.0, (now - k.start + 1) / (double) RISE_TICKS);
        int upTo = (int) Math.floor(lowest + (k.maxY - lowest + 1) * f);
        Random random = new Random(now);
        while (k.placed < k.spots.size() && k.spots.get(k.placed).pos().getY() <= upTo) {
            Spot s = k.spots.get(k.placed++);
            // Spots that were filled after planning still count as placed. The collapse later
            // leaves them alone unless they are iceberg blocks.
            if (!fillable(level.getBlockState(s.pos()))) {
                continue;
            }
            // The melt delay is the time left to ends, plus 3 per row below the top, plus 0–7. A
            // block 10 rows down placed 5 ticks in melts after 1225 + 30 + r.
            Block b = block(s.kind());
            level.setBlock(s.pos(), b.defaultBlockState(), Block.UPDATE_CLIENTS);
            // Higher blocks melt first, the foot holds longest; the random
            // stagger keeps the melting uneven.
            level.scheduleTick(s.pos(), b, (int) (k.ends - now) + (k.maxY - s.pos().getY()) * 3 + random.nextInt(8));
        }
        // Anyone caught inside the rising blocks is lifted on top of them.
        AABB area = new AABB(k.centre).inflate(RADIUS + 1, 31, RADIUS + 1);
        // Lifting runs every rise tick. The owner is lifted first and excluded below, so it is not
        // lifted twice.
        lift(level, owner);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, area, e -> e != owner)) {
            lift(level, e);
        }
        // Every 4 ticks the pitch climbs from 0.45 to 0.85 with the rise.
        if ((now - k.start) % 4 == 0) {
            level.playSound(null, k.centre.getX() + 0.5, k.centre.getY(), k.centre.getZ() + 0.5,
                    SoundEvents.DEEPSLATE_PLACE, SoundSource.PLAYERS, 1.8f, (float) (0.45 + f * 0.4));
            level.playSound(null, k.centre.getX() + 0.5, k.centre.getY(), k.centre.getZ() + 0.5,
                    SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.4f, 0.5f);
        }
        // This plays once, because rise() is not called again after the last spot.
        if (k.placed >= k.spots.size()) {
            level.playSound(null, k.centre.getX() + 0.5, k.maxY, k.centre.getZ() + 0.5,
                    SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.2f, 0.5f);
        }
    }

    /** Once fully risen, pours blood from the springs; it dries shortly before the iceberg ends. */
    private static void flow(ServerLevel level, Peak k, long now) {
        k.flowing = true;
        Block blood = block(Kind.BLOOD);
        // Blood dries 200 ticks before the end, but never sooner than 20 ticks from now. Pouring
        // at start + 30 gives 1230 − 200 − 30 = 1000.
        int dry = (int) Math.max(20L, k.ends - DRY_BEFORE - now);
        for (Spot s : k.springs) {
            // Springs that are no longer air get no blood.
            if (!level.getBlockState(s.pos()).isAir()) {
                continue;
            }
            level.setBlock(s.pos(), blood.defaultBlockState(), Block.UPDATE_ALL);
            level.scheduleTick(s.pos(), blood, dry);
        }
        level.playSound(null, k.centre.getX() + 0.5, k.centre.getY() + 3, k.centre.getZ() + 0.5,
                SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 1.6f, 0.6f);
    }

    /** Moves the entity up out of iceberg blocks and cancels its fall. */
    private static void lift(ServerLevel level, LivingEntity e) {
        BlockPos at = e.blockPosition();
        BlockPos up = at;
        // The entity climbs to the first block above it that is not a BloodIcebergBlock.
        while (level.getBlockState(up).getBlock() instanceof BloodIcebergBlock) {
            up = up.above();
        }
        if (up.equals(at)) return;
        e.teleportTo(e.getX(), up.getY(), e.getZ());
        e.resetFallDistance();
        // Only the vertical motion is cleared; horizontal speed is kept.
        e.setDeltaMovement(e.getDeltaMovement().multiply(1, 0, 1));
    }

    /** Whether the position lies within the bounds of a standing iceberg in that dimension. */
    public static boolean inArena(Level level, BlockPos pos) {
        long now = level.getGameTime();
        for (Peak k : PEAKS.values()) {
            // This is a square box, ±23 across, from 13 below the feet to 4 above the top.
            // Icebergs that are collapsing or past their end do not count.
            if (!k.collapsing && now < k.ends && k.level.equals(level.dimension())
                    && Math.abs(pos.getX() - k.centre.getX()) <= RADIUS + 1
                    && Math.abs(pos.getZ() - k.centre.getZ()) <= RADIUS + 1
                    && pos.getY() >= k.centre.getY() - DEPTH - 1 && pos.getY() <= k.maxY + 4) {
                return true;
            }
        }
        return false;
    }

    /** Starts tearing down the holder's iceberg; {@link #collapseTick} does the removal. */
    public static void collapse(LivingEntity p) {
        Peak k = PEAKS.get(p.getUUID());
        if (k == null || k.collapsing) {
            return;
        }
        // This only marks the iceberg. Because tick() then returns early, collapseTick is the only
        // thing that removes the entry.
        k.collapsing = true;
        ServerLevel level = p.level().getServer().getLevel(k.level);
        if (level != null) {
            level.playSound(null, k.centre.getX() + 0.5, k.centre.getY() + 3, k.centre.getZ() + 0.5,
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.4f, 0.6f);
        }
    }

    /** Removes every collapsing iceberg's blood, then its blocks from the top down, a tenth per tick. */
    public static void collapseTick(MinecraftServer server) {
        Iterator<Peak> it = PEAKS.values().iterator();
        while (it.hasNext()) {
            Peak k = it.next();
            if (!k.collapsing) {
                continue;
            }
            ServerLevel level = server.getLevel(k.level);
            if (level == null) {
                it.remove();
                continue;
            }
            // Blood is cleared only on the first collapse tick.
            if (k.removed == 0) {
                for (Spot s : k.springs) {
                    if (level.getBlockState(s.pos()).is(block(Kind.BLOOD))) {
                        level.setBlock(s.pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
            // About a tenth per tick: 5000 placed blocks go 501 at a time, in 10 ticks. Spots the
            // rise never reached are not touched.
            int batch = Math.max(1, k.placed / 10 + 1);
            for (int n = 0; n < batch && k.removed < k.placed; n++) {
                Spot s = k.spots.get(k.placed - 1 - k.removed++);
                // Blocks already melted, or replaced by something else, are left as they are.
                if (level.getBlockState(s.pos()).getBlock() instanceof BloodIcebergBlock) {
                    level.setBlock(s.pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            if (k.removed >= k.placed) {
                it.remove();
            }
        }
    }

    /** Whether the entity is within the iceberg's bounds. */
    static boolean on(LivingEntity p, Peak k) {
        // This is a box test, not a circle. It is looser vertically than inArena, from 14 below
        // the feet to 8 above the top.
        double dx = Math.abs(p.getX() - (k.centre.getX() + 0.5));
        double dz = Math.abs(p.getZ() - (k.centre.getZ() + 0.5));
        return dx <= RADIUS + 0.5 && dz <= RADIUS + 0.5
                && p.getY() >= k.centre.getY() - DEPTH - 2 && p.getY() <= k.maxY + 8;
    }

    /** Forgets one holder's iceberg, or every iceberg when the id is null. */
    static void forget(@Nullable UUID id) {
        if (id == null) {
            PEAKS.clear();
        } else {
            PEAKS.remove(id);
        }
    }
}
