package com.peldevex.mob;

import com.peldevex.cultivation.CultivationRealm;
import com.peldevex.cultivation.CultivationService;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Now and then the Raven Master appears on a high perch some way ahead of a player and
 * watches them.
 *
 * Cheap when idle: a single gametime check every five seconds and one persistent timestamp
 * per player ({@value #NEXT}). The real work only happens when a player's timer has expired:
 * a bounded number of perch samples on a ring {@value #NEAR}–{@value #FAR} blocks out.
 * Players who can't see the sky are skipped.
 */
@EventBusSubscriber(modid = "peldevex")
public final class RavenMasterSightings {

    /** Earliest realm at which you catch his eye. */
    public static final CultivationRealm REALM = CultivationRealm.QI_CONDENSATION;

    /** Mean ticks between sightings. Jittered ±25%, doubled once he has been beaten. */
    public static final int INTERVAL = 12000;

    /** How often eligible players are considered at all. */
    static final int CHECK_EVERY = 100;

    /** Backoff when a player's turn came but no perch was findable. */
    static final int RETRY = 600;

    /** Perch ring around the player, blocks. */
    public static final int NEAR = 40;
    public static final int FAR = 80;

    /** How far off your facing a candidate perch may sit. */
    public static final int VIEW_HALF_ANGLE = 40;

    /** Must be genuinely above the ground around him — not a hill he's standing in. */
    public static final int MIN_RISE = 3;

    /** Perch samples per appearance. */
    static final int TRIES = 96;

    public static final String NEXT = "peldevex.raven_master.next";

    private RavenMasterSightings() {}

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Runs every 100 ticks (5 seconds). abroad() comes last because it scans the level's
        // entities.
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD
                || level.getGameTime() % CHECK_EVERY != 0
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)
                || level.getDifficulty() == Difficulty.PEACEFUL
                || abroad(level)) {
            return;
        }
        long now = level.getGameTime();
        for (ServerPlayer player : level.players()) {
            if (!eligible(player)) {
                continue;
            }
            CompoundTag data = player.getPersistentData();
            if (!data.contains(NEXT)) {
                // First sight of the player: roll a timer, don't deliver immediately.
                data.putLong(NEXT, now + interval(player, level.getRandom()));
                continue;
            }
            if (now < data.getLong(NEXT)) {
                continue;
            }
            boolean seen = appear(level, player) != null;
            // A failed perch search retries after 600 ticks rather than a full interval.
            data.putLong(NEXT, now + (seen ? interval(player, level.getRandom()) : RETRY));
            if (seen) {
                // Players after this one get no check or timer update until the next 100-tick
                // check, and abroad() blocks them then anyway.
                return; // one appearance per check is plenty
            }
        }
    }

    /** One master in play at a time. */
    public static boolean abroad(ServerLevel level) {
        return !level.getEntities(MurimEntities.RAVEN_MASTER.get(), Entity::isAlive).isEmpty();
    }

    public static boolean eligible(ServerPlayer player) {
        return !player.isSpectator()
                && !player.isCreative()
                && player.isAlive()
                && realmAllows(player)
                && player.level().canSeeSky(BlockPos.containing(player.getEyePosition()));
    }

    /** Plain realm comparison against {@link #REALM}. */
    public static boolean realmAllows(Player player) {
        // Relies on realms being declared in ascending order.
        return CultivationService.getRealm(player).ordinal() >= REALM.ordinal();
    }

    public static int interval(ServerPlayer player, net.minecraft.util.RandomSource random) {
        int mean = beaten(player) ? INTERVAL * 2 : INTERVAL;
        // Spread is mean ±25%: 12000 gives 9000 + [0, 6000] = 9000–15000 ticks, and 24000 once
        // beaten gives 18000–30000.
        return mean * 3 / 4 + random.nextInt(mean / 2 + 1);
    }

    /** Whether {@code player} has beaten the Raven Master. */
    public static boolean beaten(Player player) {
        return player.getPersistentData().getBoolean(BEATEN);
    }

    /** Once set, sightings for this player come half as often. */
    public static final String BEATEN = "peldevex.raven_master.beaten";

    static void markBeaten(ServerPlayer player) {
        player.getPersistentData().putBoolean(BEATEN, true);
    }

    /**
     * Put him on a perch if one exists. Flat ground is refused (see {@link #MIN_RISE}).
     *
     * @return the spawned master, or null if no perch was found this turn.
     */
    @Nullable
    public static RavenMasterEntity appear(ServerLevel level, ServerPlayer player) {
        Vec3 perch = findPerch(level, player, level.getRandom()).orElse(null);
        if (perch == null) {
            return null;
        }
        RavenMasterEntity master = MurimEntities.RAVEN_MASTER.get().create(level);
        // create may return null, so the caller's timer then takes the retry path.
        if (master == null) {
            return null;
        }
        double dx = player.getX() - perch.x;
        double dz = player.getZ() - perch.z;
        // atan2 gives the world angle from perch to player, and subtracting 90° turns it into
        // Minecraft yaw, so he faces the player.
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        master.moveTo(perch.x, perch.y, perch.z, yaw, 0.0F);
        master.setYHeadRot(yaw);
        master.yBodyRot = yaw;
        master.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(perch)), MobSpawnType.EVENT, null);
        // The watch-gaze is set before the entity joins the world, so his first frame is him watching.
        int ticks = RavenMasterEntity.WATCH_MIN
                + level.getRandom().nextInt(RavenMasterEntity.WATCH_MAX - RavenMasterEntity.WATCH_MIN + 1);
        master.watch(player, ticks);
        level.addFreshEntity(master);
        return master;
    }

    /**
     * A suitable perch, or empty:<ul>
     *   <li>within {@value #VIEW_HALF_ANGLE}° of the player's facing, either side;</li>
     *   <li>after climbing to the local crest, {@value #NEAR}–{@value #FAR} blocks out;</li>
     *   <li>a clear sightline from the player's eye to his head 1.62 above the perch (visual clip).</li></ul>
     */
    public static Optional<Vec3> findPerch(ServerLevel level, ServerPlayer player, net.minecraft.util.RandomSource random) {
        Vec3 eye = player.getEyePosition();
        Vec3 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int tries = 0; tries < TRIES; tries++) {
            double angle = Math.toRadians(player.getYRot()
                    + (random.nextDouble() * 2.0 - 1.0) * VIEW_HALF_ANGLE);
            double dist = NEAR + random.nextDouble() * (FAR - NEAR);
            // Minecraft yaw 0 faces +Z, so the facing vector is (-sin yaw, cos yaw); these two
            // lines step dist blocks along it, turned by the random offset.
            int x = Mth.floor(player.getX() - Math.sin(angle) * dist);
            int z = Mth.floor(player.getZ() + Math.cos(angle) * dist);
            // Any y works here, since only the chunk column's load state matters.
            if (!level.isLoaded(new BlockPos(x, level.getMinBuildHeight(), z))) {
                continue; // skip unloaded chunks
            }
            // Climb to the local crest: a 5x5 neighbourhood per pass, up to four passes.
            int cx = x, cz = z;
            int cy = level.getHeight(Heightmap.Types.MOTION_BLOCKING, cx, cz);
            for (int climb = 0; climb < 4; climb++) {
                int bx = cx, bz = cz;
                for (int px = -2; px <= 2; px++) {
                    for (int pz = -2; pz <= 2; pz++) {
                        int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx + px, bz + pz);
                        // Strictly higher only, so on a plateau he stays put and the climb stops.
                        if (h > cy) {
                            cy = h;
                            cx = bx + px;
                            cz = bz + pz;
                        }
                    }
                }
                if (cx == bx && cz == bz) {
                    break; // a local crest: no neighbour is higher
                }
            }
            x = cx;
            z = cz;
            double moved = Math.hypot((x + 0.5) - player.getX(), (z + 0.5) - player.getZ());
            // Each climb pass can move the column up to 2 blocks per axis, so four passes can
            // shift it up to 8, which may leave the 40–80 ring.
            if (moved < NEAR || moved > FAR) {
                continue; // climbing dragged it out of the ring
            }
            BlockPos ground = new BlockPos(x, cy, z);
            BlockPos below = ground.below();
            // Needs a solid, fluid-free block to stand on and two air blocks for his body; cy is
            // the first free block above the heightmap top.
            if (level.getBlockState(below).getCollisionShape(level, below).isEmpty()
                    || !level.getFluidState(below).isEmpty()
                    || !level.getBlockState(ground).isAir() || !level.getBlockState(ground.above()).isAir()) {
                continue;
            }
            // Prominence: cy minus the lowest terrain sampled three blocks around. A knoll on
            // a plain scores low, a ledge above a ravine scores high.
            int low = Integer.MAX_VALUE;
            // Eight samples on a 3-block grid around the perch. Leaves are ignored so a canopy
            // doesn't count as surrounding ground.
            for (int px = -3; px <= 3; px += 3) {
                for (int pz = -3; pz <= 3; pz += 3) {
                    if (px != 0 || pz != 0) {
                        low = Math.min(low,
                                level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + px, z + pz));
                    }
                }
            }
            int rise = cy - low;
            if (rise < MIN_RISE) {
                continue; // flat ground: not an appearance, a teleport
            }
            Vec3 feet = new Vec3(x + 0.5, cy, z + 0.5);
            Vec3 head = feet.add(0, 1.62, 0);
            BlockHitResult hit = level.clip(new ClipContext(eye, head, ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE, player));
            // A hit within 0.6 blocks of his head still counts as seen, so touching the perch edge
            // right by him doesn't reject it.
            if (hit.getType() != HitResult.Type.MISS && hit.getLocation().distanceTo(head) > 0.6) {
                continue; // the world is in the way of him being seen
            }
            // Prefer prominence, with a small bonus for absolute height.
            double score = rise + cy * 0.25;
            if (score > bestScore) {
                bestScore = score;
                best = feet;
            }
        }
        return Optional.ofNullable(best);
    }
}
