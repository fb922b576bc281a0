package com.peldevex.cultivation;

import com.peldevex.network.CultivationPayloads;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Vital Points system.
 *
 * <p>A perfect parry, with Qi sense active, opens {@value #COUNT} random
 * points from {@link #POINTS} on the attacker for a short time. A direct hit
 * aimed at an open point deals extra damage and closes that point.
 *
 * <p>State is tracked per attacking player; the client is told which points
 * are open through a payload.
 */
@EventBusSubscriber(modid = "peldevex")
public final class VitalPoints {
    private VitalPoints() {
    }

    /** Minimum realm. */
    public static final CultivationRealm REALM = CultivationRealm.FOUNDATION_ESTABLISHMENT;

    /** How long the points stay open after a perfect parry. */
    public static final int WINDOW_TICKS = 50;
    public static final int COUNT = 3;
    public static final float DAMAGE = 1.5f;

    /** Largest distance from the look ray at which a point counts as aimed at. */
    static final double AIM = 0.5;
    /** Farthest a point may lie along the look ray. */
    static final double REACH = 6.0;

    /**
     * {@code {side, height}} per point: {@code side} in body widths,
     * {@code height} as a fraction of the hitbox from the feet.
     */
    public static final float[][] POINTS = {
            {0.12f, 0.93f},
            {0.00f, 0.80f},
            {0.18f, 0.68f},
            {0.00f, 0.60f},
            {0.00f, 0.45f},
            {0.38f, 0.76f},
            {-0.38f, 0.76f},
            {0.20f, 0.22f},
            {-0.20f, 0.22f}
    };

    /** Open points on one target, until the given game time. */
    record Mark(UUID target, int mask, long until) {
    }

    private static final Map<UUID, Mark> MARKS = new ConcurrentHashMap<>();

    /** Where a point sits: half a width in front of the body, offset sideways and up. */
    public static Vec3 position(LivingEntity e, int index) {
        float[] p = POINTS[index];
        float yaw = e.yBodyRot * Mth.DEG_TO_RAD;
        // Uses body yaw, not head yaw. At yaw 0, forward is +Z and left is +X, so a positive side
        // offset is the entity's left.
        Vec3 forward = new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
        Vec3 left = new Vec3(Mth.cos(yaw), 0, Mth.sin(yaw));
        double w = e.getBbWidth();
        // For example, on a 0.6 × 1.8 hitbox, point {0.18, 0.68} sits 0.3 forward, 0.108 to the
        // left and 1.224 up.
        return e.position()
                .add(forward.scale(w * 0.5))
                .add(left.scale(p[0] * w))
                .add(0, p[1] * e.getBbHeight(), 0);
    }

    /** A perfect parry opens the points on the attacker. */
    public static void onPerfectParry(ServerPlayer player, Entity attacker) {
        if (!(attacker instanceof LivingEntity target) || !target.isAlive()) return;
        if (CultivationService.getRealm(player).ordinal() < REALM.ordinal()) return;
        if (!QiSense.isActive(player)) return;

        // Pick COUNT distinct points at random.
        int mask = 0;
        // Each point is one bit, 1 << index. COUNT must not exceed POINTS.length, or this loop
        // never ends.
        while (Integer.bitCount(mask) < COUNT) {
            // A repeated index sets a bit that is already set, so the loop keeps drawing until
            // COUNT points are distinct.
            mask |= 1 << player.getRandom().nextInt(POINTS.length);
        }
        open(player, target, mask);
    }

    static void open(ServerPlayer player, LivingEntity target, int mask) {
        // A player holds one mark at a time. A new parry replaces it, even on another target.
        MARKS.put(player.getUUID(), new Mark(target.getUUID(), mask, player.level().getGameTime() + WINDOW_TICKS));
        // A struck index of -1 means nothing has been hit yet.
        send(player, target, mask, -1, WINDOW_TICKS);
    }

    /** The open mask for this player on this target, or 0 if none or expired. */
    public static int open(ServerPlayer player, LivingEntity target) {
        Mark m = MARKS.get(player.getUUID());
        if (m == null || !m.target.equals(target.getUUID())) return 0;
        // The mark is still valid on the tick equal to until. Expired marks are dropped only when
        // read.
        if (player.level().getGameTime() > m.until) {
            MARKS.remove(player.getUUID());
            return 0;
        }
        return m.mask;
    }

    /**
     * The point struck: the open point closest to the look ray, within
     * {@link #AIM} of it and {@link #REACH} along it.
     *
     * @return the index struck, or {@code -1}
     */
    static int aimed(ServerPlayer player, LivingEntity target, int mask) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        int best = -1;
        double bestDistance = AIM;
        for (int i = 0; i < POINTS.length; i++) {
            if ((mask & (1 << i)) == 0) continue;
            Vec3 to = position(target, i).subtract(eye);
            // The look vector is a unit vector, so this is the distance along the ray. Points
            // behind the eye are skipped.
            double along = to.dot(look);
            if (along < 0 || along > REACH) continue;
            // This is the perpendicular distance from the point to the ray. With <=, a later index
            // wins a tie.
            double off = to.subtract(look.scale(along)).length();
            if (off <= bestDistance) {
                bestDistance = off;
                best = i;
            }
        }
        return best;
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // Only direct hits count; the points stay open otherwise.
        if (event.getSource().getDirectEntity() != player) return;

        int mask = open(player, target);
        if (mask == 0) return;
        int point = aimed(player, target, mask);
        if (point < 0) return;

        // For example, an 8-damage hit becomes 12.
        event.setAmount(event.getAmount() * DAMAGE);
        int left = mask & ~(1 << point);
        // open() has just returned a nonzero mask for this player, so a mark is present.
        Mark m = MARKS.get(player.getUUID());
        if (left == 0) {
            MARKS.remove(player.getUUID());
        } else {
            MARKS.put(player.getUUID(), new Mark(m.target, left, m.until));
        }
        // The remaining window is clamped at 0 and is not extended by a hit.
        send(player, target, left, point, (int) Math.max(0, m.until - player.level().getGameTime()));
    }

    static void send(ServerPlayer player, LivingEntity target, int mask, int struck, int ticks) {
        // Only players with a connection are sent the payload.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, new CultivationPayloads.Vital(target.getId(), mask, struck, ticks));
        }
    }

    public static void forget(UUID player) {
        MARKS.remove(player);
    }

    public static void clearForTests() {
        MARKS.clear();
    }
}
