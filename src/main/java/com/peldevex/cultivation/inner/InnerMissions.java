/*
 * Tracks at most one running mission per player in a static map keyed by UUID, held only in memory
 * by this class. start records the mission with a deadline and a zero count, announces the reward,
 * then either spawns a ring of motes or summons a demon. A storm advances through moteGathered and
 * expires in tick, and sparring ends through shadowDefeated or sparringLost. Every ending removes
 * the map entry, and complete additionally writes the journal and grants Qi Max.
 */
package com.peldevex.cultivation.inner;

import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.mob.MurimEntities;
import com.peldevex.qi.QiFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The inner world's missions: gathering a storm of Qi motes before it passes, or
 * sparring with a summoned demon. Completing one is recorded in the journal and
 * grants Qi Max.
 */
public final class InnerMissions {

    /**
     * id forms the translation key suffixes and the journal entry, and share is combined with the
     * player's realm to size the reward.
     */
    public enum Mission {
        STORM("storm", CultivationRules.STORM_SHARE),
        SPARRING("sparring", CultivationRules.SPARRING_SHARE);

        public final String id;
        final double share;

        Mission(String id, double share) {
            this.id = id;
            this.share = share;
        }
    }

    /**
     * Records are immutable, so progress is stored by replacing the map entry. until is set for
     * both missions but only tick reads it, for storms.
     */
    private record Running(Mission mission, long until, int gathered) {}

    /**
     * Calling start again overwrites the entry without clearing the island that belongs to the
     * previous mission.
     */
    private static final Map<UUID, Running> RUNNING = new HashMap<>();

    /** Motes to gather in the storm mission. */
    public static final int MOTES = 10;
    /** How long the storm lasts, in ticks. */
    public static final int STORM_TICKS = 20 * 60;

    private InnerMissions() {}

    /**
     * Returns null when the player has no mission running.
     */
    @Nullable
    public static Mission running(ServerPlayer player) {
        Running running = RUNNING.get(player.getUUID());
        return running == null ? null : running.mission;
    }

    /** Ends any running mission and clears the island. */
    public static void abandon(ServerPlayer player) {
        // The island is cleared only if a mission was actually removed, so abandoning with nothing
        // running does nothing.
        if (RUNNING.remove(player.getUUID()) != null) {
            InnerWorldService.clearIsland(player);
        }
    }

    public static void start(ServerPlayer player, Mission mission) {
        ServerLevel level = player.serverLevel();
        InnerIsland.Layout layout = InnerWorldService.layoutOf(player);
        // The deadline is now plus 1200 ticks, so a start at tick 5000 expires at 6200.
        RUNNING.put(player.getUUID(), new Running(mission, level.getGameTime() + STORM_TICKS, 0));

        // This value is used only for the announcement, and complete recomputes it from the realm
        // at completion time.
        double reward = CultivationRules.missionReward(CultivationService.getRealm(player), mission.share);
        player.sendSystemMessage(Component.translatable(
                "cultivation.peldevex.soul.start." + mission.id, QiFormat.format(reward)));

        if (mission == Mission.STORM) {
            // Each mote hangs at its own place in a ring around the island's centre
            BlockPos c = layout.centre();
            for (int i = 0; i < MOTES; i++) {
                QiMoteEntity mote = MurimEntities.QI_MOTE.get().create(level);
                // A null from create skips that mote and spawns nothing in its place.
                if (mote != null) {
                    // The base angles are evenly spaced 2π/10 ≈ 0.628 rad apart, so mote 3 starts
                    // at about 1.885 rad, and noise shifts each one by up to half its value in
                    // radians.
                    double theta = i * (2 * Math.PI / MOTES) + InnerIsland.noise(i, 3, 11) * 0.5;
                    // The radius starts at 3 and adds noise scaled by the shore radius minus 4.5,
                    // with a floor of 1. A layout radius of 10 gives a factor of 5.5, and a radius
                    // of 5 gives 1.
                    double radius = 3 + InnerIsland.noise(i, 5, 12) * Math.max(1, layout.radius() - 4.5);
                    // Adding 0.5 centres the ring on the middle of the block, and the height is
                    // 1.6 above the centre plus noise times 2.2.
                    mote.moveTo(c.getX() + 0.5 + Math.cos(theta) * radius,
                            c.getY() + 1.6 + InnerIsland.noise(i, 7, 13) * 2.2,
                            c.getZ() + 0.5 + Math.sin(theta) * radius);
                    mote.setOwner(player.getUUID());
                    level.addFreshEntity(mote);
                }
            }
            level.playSound(null, c, SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.PLAYERS, 1f, 1.2f);
        } else {
            InnerWorldService.summonDemon(player, level, layout, true);
        }
    }

    // — Storm —

    /** Counts a gathered mote toward a running storm and completes it once all are caught. */
    public static void moteGathered(ServerPlayer player, QiMoteEntity mote) {
        Running running = RUNNING.get(player.getUUID());
        if (running == null || running.mission != Mission.STORM) {
            return;
        }
        // The count is incremented while the deadline is kept unchanged.
        Running updated = new Running(running.mission, running.until, running.gathered + 1);
        RUNNING.put(player.getUUID(), updated);
        player.level().playSound(null, mote.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1f, 1f + (updated.gathered * 0.08f));
        player.displayClientMessage(Component.translatable("cultivation.peldevex.soul.gathered",
                updated.gathered, MOTES), true);
        // The completion check uses at least MOTES rather than exactly MOTES.
        if (updated.gathered >= MOTES) {
            complete(player, updated.mission);
        }
    }

    // — Sparring —

    public static boolean sparring(ServerPlayer player) {
        Running running = RUNNING.get(player.getUUID());
        return running != null && running.mission == Mission.SPARRING;
    }

    /**
     * A defeat only counts while sparring is the running mission.
     */
    public static void shadowDefeated(ServerPlayer player) {
        if (sparring(player)) {
            complete(player, Mission.SPARRING);
        }
    }

    /**
     * Removes the mission whatever it is, clears the island and refills health to the maximum.
     */
    public static void sparringLost(ServerPlayer player) {
        RUNNING.remove(player.getUUID());
        InnerWorldService.clearIsland(player);
        player.setHealth(player.getMaxHealth());
        player.sendSystemMessage(Component.translatable("cultivation.peldevex.soul.lost.sparring"));
    }

    // — Time —

    public static void tick(ServerPlayer player) {
        // Only a storm can expire here, because sparring has no time limit in this class.
        Running running = RUNNING.get(player.getUUID());
        if (running == null || running.mission != Mission.STORM) {
            return;
        }
        if (player.level().getGameTime() >= running.until) {
            RUNNING.remove(player.getUUID());
            InnerWorldService.clearIsland(player);
            player.sendSystemMessage(Component.translatable(
                    "cultivation.peldevex.soul.lost.storm", running.gathered, MOTES));
        }
    }

    /**
     * The entry is removed first, so running and sparring report nothing from this point on. The
     * message shows the amount gainQiMax returns, which may differ from the computed reward.
     */
    static void complete(ServerPlayer player, Mission mission) {
        RUNNING.remove(player.getUUID());
        long now = player.level().getGameTime();
        CultivationService.setJournal(player, CultivationService.journal(player).withMission(mission.id, now));
        double reward = CultivationRules.missionReward(CultivationService.getRealm(player), mission.share);
        double gained = CultivationService.gainQiMax(player, reward, CultivationService.Source.MISSION);
        player.sendSystemMessage(Component.translatable(
                "cultivation.peldevex.soul.done." + mission.id, QiFormat.format(gained)));
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS, 0.8f, 1.3f);
    }

    /** Forgets the running mission without clearing the island. */
    public static void end(ServerPlayer player) {
        // Unlike abandon, this leaves the island and whatever is on it in place.
        RUNNING.remove(player.getUUID());
    }

    public static void clearForTests() {
        RUNNING.clear();
    }
}
