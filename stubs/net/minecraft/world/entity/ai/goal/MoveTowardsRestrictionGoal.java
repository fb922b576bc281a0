// Stand-in for Minecraft's MoveTowardsRestrictionGoal: a mob outside its home area walks back toward it.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private final double speedModifier;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isWithinRestriction()) {
            return false;
        }
        // The mob is sent straight to the restriction center here, so this always succeeds;
        // Minecraft picks a random reachable spot toward it and fails when none is found.
        BlockPos center = mob.getRestrictCenter();
        this.wantedX = center.getX() + 0.5;
        this.wantedY = center.getY();
        this.wantedZ = center.getZ() + 0.5;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }
}
