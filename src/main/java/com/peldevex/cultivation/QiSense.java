package com.peldevex.cultivation;

import com.peldevex.cultivation.inner.HeartDemonEntity;
import com.peldevex.network.CultivationPayloads;
import com.peldevex.qi.QiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Qi Sense — while open it sends the player readings of the cultivation
 * around them, and costs qi every second it stays open.
 *
 * <p>It may be held for 40 seconds before it tires the player, after which it
 * cannot be reopened for 10 seconds.
 *
 * <p>The open and rest timers are kept in memory only, so a server restart
 * resets them.
 */
public final class QiSense {

    /**
     * All three are keyed by player UUID. OPENED holds the game time the sense opened. RESTING
     * holds the game time until which it cannot reopen.
     */
    private static final Set<UUID> ACTIVE = new HashSet<>();
    private static final Map<UUID, Long> OPENED = new HashMap<>();
    private static final Map<UUID, Long> RESTING = new HashMap<>();

    private QiSense() {}

    /** Is this one's sense open right now? */
    public static boolean isActive(ServerPlayer player) {
        return ACTIVE.contains(player.getUUID());
    }

    /** Is the sense in reach of this cultivation at all? */
    public static boolean unlocked(ServerPlayer player) {
        return CultivationService.getRealm(player).ordinal() >= CultivationRules.SENSE_REALM.ordinal();
    }

    public static void setActive(ServerPlayer player, boolean on) {
        if (!on) {
            // The closed packet goes out only if the sense was really open. The open time is
            // dropped either way, and RESTING is left alone so a running rest still holds.
            if (ACTIVE.remove(player.getUUID())) {
                send(player, false, List.of());
            }
            OPENED.remove(player.getUUID());
            return;
        }
        long now = player.level().getGameTime();
        Long rest = RESTING.get(player.getUUID());
        // Checks run in the order rest, realm, qi. Every refusal sends a closed packet so the
        // client shows the sense shut.
        if (rest != null && now < rest) {
            player.displayClientMessage(Component.translatable("cultivation.peldevex.sense.tired"), true);
            send(player, false, List.of());
            return;
        }
        if (!unlocked(player)) {
            player.displayClientMessage(Component.translatable("cultivation.peldevex.sense.locked",
                    Component.translatable("gui.peldevex.realm." + CultivationRules.SENSE_REALM.serializedName())),
                    true);
            send(player, false, List.of());
            return;
        }
        // Opening needs at least one second's cost in hand.
        if (QiService.getQi(player) < CultivationRules.senseQiPerSecond(CultivationService.getRealm(player))) {
            player.displayClientMessage(Component.translatable("cultivation.peldevex.sense.no_qi"), true);
            send(player, false, List.of());
            return;
        }
        // Opening while already open does nothing, so the 40-second clock is not restarted.
        if (ACTIVE.add(player.getUUID())) {
            OPENED.put(player.getUUID(), now);
            player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.PLAYERS, 0.5F, 0.6F);
            send(player, true, readings(player));
        }
    }

    /**
     * Per-tick work on the server: closes the sense once it has been held too
     * long, charges qi once a second, and pushes fresh readings every 5 ticks.
     */
    public static void tick(ServerPlayer player) {
        if (!isActive(player)) return;
        long now = player.level().getGameTime();
        // 800 ticks is 40 seconds. With no open time recorded, the time held counts as 0.
        if (now - OPENED.getOrDefault(player.getUUID(), now) >= CultivationRules.SENSE_HOLD_MAX) {
            setActive(player, false);
            // This must follow setActive, which does not touch RESTING. The 200 ticks are 10
            // seconds of rest.
            RESTING.put(player.getUUID(), now + CultivationRules.SENSE_REST);
            player.displayClientMessage(Component.translatable("cultivation.peldevex.sense.tired"), true);
            return;
        }
        // This is paced by the player's own tick count, not game time. Qi, realm and life are
        // checked before charging, so the sense closes instead of charging qi that isn't there.
        if (player.tickCount % 20 == 0) {
            double cost = CultivationRules.senseQiPerSecond(CultivationService.getRealm(player));
            if (QiService.getQi(player) < cost || !unlocked(player) || !player.isAlive()) {
                setActive(player, false);
                return;
            }
            QiService.removeQi(player, cost);
        }
        if (player.tickCount % 5 == 0) {
            send(player, true, readings(player));
        }
        // Traces are only handled while the sense is open. QiTraces.tick adds its own realm and
        // once-a-second gate.
        QiTraces.tick(player);
    }

    /**
     * Every being with cultivation within reach. Near ones in sight are always
     * read; farther or hidden ones only when their realm is at least the
     * viewer's. Realm and stage are sent only as far as the reading allows,
     * otherwise -1.
     */
    public static List<CultivationPayloads.Reading> readings(ServerPlayer viewer) {
        CultivationRealm own = CultivationService.getRealm(viewer);
        List<CultivationPayloads.Reading> out = new ArrayList<>();
        double range = CultivationRules.senseRange(own);
        double far = CultivationRules.farSenseRange(own);
        // The box is a cube of the far range. The predicate trims it to a sphere.
        for (LivingEntity entity : viewer.level().getEntitiesOfClass(LivingEntity.class,
                viewer.getBoundingBox().inflate(far),
                e -> e != viewer && e.isAlive() && !e.isSpectator()
                        && e.distanceToSqr(viewer) <= far * far)) {
            Optional<CultivationData> data = cultivationOf(entity);
            if (data.isEmpty()) continue;
            double d2 = entity.distanceToSqr(viewer);
            // Inside the near range, a being counts as near when seen, or when the rules let this
            // realm read through walls at that distance.
            boolean near = d2 <= range * range
                    && (viewer.hasLineOfSight(entity) || CultivationRules.readsThroughWalls(own, d2));
            if (!near && data.get().realm().ordinal() < own.ordinal()) {
                // not near, and too weak to be felt from afar
                continue;
            }
            CultivationRules.Reading level = CultivationRules.reading(own, data.get().realm());
            // FUZZY shows the realm but not the stage. Readings other than CLEAR and FUZZY hide
            // both.
            int realm = level == CultivationRules.Reading.CLEAR || level == CultivationRules.Reading.FUZZY
                    ? data.get().realm().ordinal() : -1;
            int stage = level == CultivationRules.Reading.CLEAR ? data.get().stage().ordinal() : -1;
            out.add(new CultivationPayloads.Reading(entity.getId(), realm, stage, level.ordinal()));
            // Past 64 the rest are dropped, in whatever order the level returned them.
            if (out.size() >= 64) break; // payload cap
        }
        return out;
    }

    /**
     * Another being's cultivation: a player's own, a heart demon's, and for
     * anything else whatever the rules give its entity type.
     */
    public static Optional<CultivationData> cultivationOf(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            return Optional.of(CultivationService.getCultivation(player));
        }
        if (entity instanceof HeartDemonEntity demon) {
            return demon.cultivation();
        }
        // The lookup is by the entity type's registry name, such as "minecraft:zombie".
        return CultivationRules.creatureRealm(
                BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
    }

    private static void send(ServerPlayer player, boolean open, List<CultivationPayloads.Reading> readings) {
        // A player without a connection is sent nothing.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player,
                    new CultivationPayloads.SenseReadings(open, readings), new CustomPacketPayload[0]);
        }
    }

    /** How long this one has held the sense open, in ticks. */
    public static long heldFor(ServerPlayer player) {
        Long opened = OPENED.get(player.getUUID());
        // This is 0 when the sense is closed or no open time is kept.
        return opened == null || !isActive(player) ? 0 : player.level().getGameTime() - opened;
    }

    /** Test hook: pretend this one has held the sense open this much longer. */
    public static void backdateForTests(ServerPlayer player, long ticks) {
        // Only a recorded open time moves. Moving it back brings the 800-tick limit sooner.
        OPENED.computeIfPresent(player.getUUID(), (id, t) -> t - ticks);
    }

    /** Test hook. */
    public static void clearForTests() {
        ACTIVE.clear();
        OPENED.clear();
        RESTING.clear();
    }
}
