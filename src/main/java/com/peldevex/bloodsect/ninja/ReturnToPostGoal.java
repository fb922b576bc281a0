/*
 * AI goal that walks an untargeted ninja back to its guard post: it starts beyond 10 blocks (100
 * squared) and continues until within 2 blocks, re-issuing the path every 10 ticks at speed 1.1.
 */
package com.peldevex.bloodsect.ninja;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

public final class ReturnToPostGoal extends Goal {
    private final BloodNinja ninja;
    private int repath;

    public ReturnToPostGoal(BloodNinja ninja) {
        this.ninja = ninja;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    private double distance() {
        return ninja.position().distanceToSqr(ninja.getGuardPost().getBottomCenter());
    }

    @Override public boolean canUse() { return ninja.getTarget() == null && distance() > 100.0; }
    @Override public boolean canContinueToUse() { return ninja.getTarget() == null && distance() > 4; }

    @Override public void start() { repath = 0; }
    @Override public void stop() { ninja.getNavigation().stop(); }

    @Override public void tick() {
        // repath starts at 0, so the first tick paths immediately.
        if (--repath > 0) return;
        BlockPos post = ninja.getGuardPost();
        ninja.getNavigation().moveTo(post.getX() + 0.5, post.getY(), post.getZ() + 0.5, 1.1);
        repath = 10;
    }
}
