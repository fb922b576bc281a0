// Stand-in for Minecraft's RandomStrollGoal: every so often an idle mob walks to a random nearby spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    public static final int DEFAULT_INTERVAL = 120;
    protected final PathfinderMob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected final double speedModifier;
    protected int interval;
    protected boolean forceTrigger;
    private final boolean checkNoActionTime;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, DEFAULT_INTERVAL);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this(mob, speedModifier, interval, true);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval, boolean checkNoActionTime) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        this.checkNoActionTime = checkNoActionTime;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle()) {
            return false;
        }
        // checkNoActionTime is never read in this stub; Minecraft also refuses here when that flag
        // is set and the mob has been idle for a long time.
        if (!forceTrigger) {
            if (mob.getRandom().nextInt(reducedTickDelay(interval)) != 0) {
                return false;
            }
        }
        Vec3 pos = getPosition();
        if (pos == null) {
            return false;
        }
        this.wantedX = pos.x;
        this.wantedY = pos.y;
        this.wantedZ = pos.z;
        this.forceTrigger = false;
        return true;
    }

    /** A random spot within ten blocks horizontally, inside the mob's restriction if it has one. */
    @Nullable
    protected Vec3 getPosition() {
        // Up to ten tries keep the mob's own height and test only the restriction; Minecraft's
        // random position search also varies the height.
        for (int i = 0; i < 10; i++) {
            double x = mob.getX() + (mob.getRandom().nextInt(21) - 10);
            double z = mob.getZ() + (mob.getRandom().nextInt(21) - 10);
            Vec3 pos = new Vec3(x, mob.getY(), z);
            if (mob.isWithinRestriction(net.minecraft.core.BlockPos.containing(pos))) {
                return pos;
            }
        }
        return null;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    public void trigger() {
        this.forceTrigger = true;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
