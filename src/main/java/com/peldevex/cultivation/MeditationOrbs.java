package com.peldevex.cultivation;

import com.peldevex.cultivation.inner.InnerWorldService;
import com.peldevex.cultivation.inner.QiMoteEntity;
import com.peldevex.mob.MurimEntities;
import com.peldevex.qi.QiService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * “Gathering mind” for the seated meditator: while you sit, loose drifts of qi appear around you —
 * small motes and, rarely, a golden one; grasp one and it is pulled to you and absorbed, a reward for
 * staying still and paying attention. An absorbed mote tops up your qi, or, when your qi is already
 * full, condenses as if you had sat for a while longer.
 *
 * <p>Everything here is server-side, like the rest of the meditation loop.
 */
public final class MeditationOrbs {
    /** First mote this long after you sit, then one every {@link #SPAWN_EVERY} ticks. */
    public static final int FIRST_AFTER = 60;
    /**
     * With FIRST_AFTER at 60, motes come at seated ticks 60, 130, 200 and so on. tick() must see
     * every seated tick, or a multiple can be skipped.
     */
    public static final int SPAWN_EVERY = 70;
    /** At most this many drifting around one seated player at a time. */
    public static final int MAX_ALIVE = 5;
    /** Roughly the chance in twelve that a fresh mote is the golden kind. */
    public static final int GOLDEN_ONE_IN = 12;
    /** A common mote tops your qi up by this share of your maximum. */
    public static final double RESERVE_SHARE = 0.04;

    /** A common mote condenses as much as just sitting that long; a golden one, five times as much. */
    public static final int ORB_TICKS = 70;
    public static final int GOLDEN_TICKS = 350;
    /** How far from the player a mote may still be grasped. */
    public static final double REACH = 9.0;

    private MeditationOrbs() {}

    /** Called every tick the seated timer is counting: maybe spawn, maybe nothing. */
    public static void tick(ServerPlayer player, long seated) {
        // seated is ticks since sitting down, so standing up and sitting again restarts the
        // 60-tick wait.
        if (seated < FIRST_AFTER) return;
        // This passes once per period only because it is called once per game tick with a seated
        // count that rises by one.
        if ((seated - FIRST_AFTER) % SPAWN_EVERY != 0) return;
        if (InnerWorldService.isInside(player)) return; // no motes while inside the inner world
        // The cap counts what motes() finds, a box of REACH + 2 around the player. Motes outside
        // that box do not count.
        if (motes(player).size() >= MAX_ALIVE) return;
        // nextInt(12) == 0 gives a 1 in GOLDEN_ONE_IN chance of the golden kind.
        spawn(player, player.getRandom().nextInt(GOLDEN_ONE_IN) == 0);
    }

    /** Spawn one drift near the player. */
    public static QiMoteEntity spawn(ServerPlayer player, boolean golden) {
        ServerLevel level = player.serverLevel();
        QiMoteEntity mote = MurimEntities.QI_MOTE.get().create(level);
        // If the entity type cannot be created, nothing spawns and callers get null.
        if (mote == null) return null;
        // A spawn ring around the player; prefer an air block, the last try is taken regardless.
        Vec3 at = player.position();
        // There are eight tries at a point 2 to 4 blocks out horizontally and 0.4 to 2.6 blocks
        // above the feet.
        for (int tries = 0; tries < 8; tries++) {
            double angle = player.getRandom().nextDouble() * Math.PI * 2;
            double radius = 2.0 + player.getRandom().nextDouble() * 2.0;
            Vec3 spot = at.add(Math.cos(angle) * radius, 0.4 + player.getRandom().nextDouble() * 2.2,
                    Math.sin(angle) * radius);
            // On the eighth try (tries == 7) the spot is used even if it is solid, so a mote is
            // always placed.
            if (level.getBlockState(BlockPos.containing(spot)).isAir() || tries == 7) {
                mote.moveTo(spot.x, spot.y, spot.z);
                break;
            }
        }
        mote.setOwner(player.getUUID());
        // Kind 2 means golden and 1 means common. absorbed() tests kind() == 2.
        mote.setKind(golden ? QiMoteEntity.GOLDEN : QiMoteEntity.MEDITATION);
        level.addFreshEntity(mote);
        level.sendParticles(ParticleTypes.END_ROD, mote.getX(), mote.getY() + 0.25, mote.getZ(),
                4, 0.1, 0.1, 0.1, 0.01);
        return mote;
    }

    /** The meditation motes near this player that belong to them. */
    public static List<QiMoteEntity> motes(ServerPlayer player) {
        // The box is the player's block grown by 11 on every side. It reaches past REACH, so motes
        // slightly out of grasp still count toward MAX_ALIVE.
        return player.serverLevel().getEntitiesOfClass(QiMoteEntity.class,
                new AABB(player.blockPosition()).inflate(REACH + 2),
                m -> m.meditation() && player.getUUID().equals(m.owner()));
    }

    /**
     * The client found one under the cursor and asked to grasp it. Server-validated: you must be
     * sitting, the mote must be a drift that is yours, and within reach of the seat — then it comes
     * to you ({@link QiMoteEntity#pull()}). Returns whether a mote came.
     */
    public static boolean draw(ServerPlayer player, int entityId) {
        if (!MeditationService.isMeditating(player)) return false;
        Entity entity = player.serverLevel().getEntity(entityId);
        // pulled() refuses a second grasp of a mote already on its way, so one mote cannot be
        // pulled twice.
        if (!(entity instanceof QiMoteEntity mote) || !mote.meditation() || mote.pulled()
                || !player.getUUID().equals(mote.owner())) return false;
        // Squared distances are compared, so the limit is 9 * 9 = 81.
        if (mote.distanceToSqr(player) > REACH * REACH) return false;
        mote.pull();
        return true;
    }

    /** The pull finished: deliver the reward and the feedback. */
    public static void absorbed(ServerPlayer player, QiMoteEntity mote) {
        boolean golden = mote.kind() == QiMoteEntity.GOLDEN;
        // Top your reserves up while there is room; a full reserve takes the mote as condensation instead.
        double max = QiService.getQiMax(player);
        double room = max - QiService.getQi(player);
        // This uses the same 1e-6 margin as condense(). When the else branch runs, qi is within
        // 1e-6 of max, so condense() does not return early for an unfilled reserve.
        if (room > 1e-6) {
            // The gain is capped at the free room. With max 500, a common mote adds 20 and a
            // golden one 100, never past max.
            QiService.addQi(player, Math.min(room,
                    max * RESERVE_SHARE * (golden ? 5 : 1)));
        } else {
            // condense() still gives nothing at a bottleneck, so a full reserve there gets only
            // the sound and particles.
            MeditationService.condense(player, golden ? GOLDEN_TICKS : ORB_TICKS);
        }
        ServerLevel level = player.serverLevel();
        // A null player sends the sound to everyone nearby, the meditator included. Common motes
        // get a random pitch from 0.7 to 1.4.
        level.playSound(null, player.blockPosition(),
                golden ? SoundEvents.AMETHYST_BLOCK_RESONATE : SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS, golden ? 1.0f : 0.35f,
                golden ? 1.4f : 0.7f + player.getRandom().nextFloat() * 0.7f);
        level.sendParticles(golden ? ParticleTypes.WAX_OFF : ParticleTypes.END_ROD,
                player.getX(), player.getY() + 0.8, player.getZ(), golden ? 14 : 5, 0.25, 0.3, 0.25, 0.02);
    }
}
