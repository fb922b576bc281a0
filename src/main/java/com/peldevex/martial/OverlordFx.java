package com.peldevex.martial;

import com.peldevex.network.OverlordFlashPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Shared effects for the Overlord's techniques: a client flash and ground
 *  fracture shocks, singly, in lines and in rings. */
public final class OverlordFx {

    private OverlordFx() {}

    /** Send a flash at a point to every player within 160 blocks of it; its
     *  duration grows with the range. */
    public static void flash(ServerLevel level, Vec3 at, float range) {
        // Range 10 gives a duration of 6 + 6 = 12.
        OverlordFlashPayload payload = new OverlordFlashPayload(
                at.x, at.y, at.z, range, 6 + Math.round(range * 0.6f));
        for (ServerPlayer p : level.players()) {
            // This compares squared distances, so the cutoff is 160 blocks.
            if (p.distanceToSqr(at) < 160d * 160d) {
                PacketDistributor.sendToPlayer(p, payload);
            }
        }
    }

    /** A loud ground fracture one block below the given point. */
    public static void shock(LivingEntity by, Vec3 at, double radius) {
        shock(by, at, radius, true);
    }

    /** A ground fracture one block below the given point; a quiet one passes
     *  its quiet flags to the fracture. */
    public static void shock(LivingEntity by, Vec3 at, double radius, boolean loud) {
        yesman.epicfight.api.utils.LevelUtil.circleSlamFracture(by, by.level(),
                at.subtract(0, 1, 0), radius, !loud, !loud, false);
    }

    /** A straight line of shocks along a direction, their radius going from
     *  r0 to r1.
     *
     *  {@code ticks} > 0 staggers the shocks after the first by that many
     *  ticks each, so the line travels outward from the start. */
    public static void line(ServerPlayer by, Vec3 start, Vec3 dir, double length,
                            double step, double r0, double r1, int ticks) {
        // At least one step keeps the radius interpolation from dividing by zero. Because i runs
        // to n inclusive, there are n + 1 shocks. Length 10 with step 3 gives n = 3 and shocks at
        // 0, 3, 6 and 9.
        int n = Math.max(1, (int) Math.floor(length / step));
        for (int i = 0; i <= n; i++) {
            Vec3 at = start.add(dir.scale(i * step));
            double r = r0 + (r1 - r0) * i / n;
            // Only the first shock is loud.
            boolean loud = i == 0;
            // The first shock always happens at once, even when the others are staggered.
            if (i == 0 || ticks <= 0) {
                shock(by, at, r, loud);
            } else {
                MartialCombat.later(by, i * ticks, () -> shock(by, at, r, false));
            }
        }
    }

    /** Quiet shocks spaced around a circle, optionally staggered in time. */
    public static void ring(ServerPlayer by, Vec3 centre, double radius, int n,
                            double r, float from, int delay, int ticks) {
        for (int i = 0; i < n; i++) {
            // The angles are spaced evenly from the start angle. With n = 4 and a start of 0, they
            // fall at 0, 90, 180 and 270. A count of n ≤ 0 makes no shocks.
            Vec3 at = centre.add(Vec3.directionFromRotation(0, from + i * 360f / n).scale(radius));
            int when = delay + i * ticks;
            // A total delay of zero or less fires the shock now instead of scheduling it.
            if (when <= 0) {
                shock(by, at, r, false);
            } else {
                MartialCombat.later(by, when, () -> shock(by, at, r, false));
            }
        }
    }
}
