// Stand-in for Epic Fight's TargetChasingGoal: looks at the target and walks the mob toward it while it is free to move.
package yesman.epicfight.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

public class TargetChasingGoal extends Goal {
    protected final MobPatch<?> mobpatch;
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected final boolean longMemory;
    protected final double attackRadiusSqr;

    public TargetChasingGoal(MobPatch<?> mobpatch, PathfinderMob mob, double speedModifier, boolean longMemory) {
        this.mobpatch = mobpatch;
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.longMemory = longMemory;
        this.attackRadiusSqr = 1.5D * 1.5D;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.mob.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget();
        return target != null && target.isAlive() && (this.longMemory || !this.mob.getNavigation().isDone());
    }

    @Override
    public void start() {
        LivingEntity target = this.mob.getTarget();
        if (target != null) {
            this.mob.getNavigation().moveTo(target, this.speedModifier);
        }
    }

    @Override
    public void stop() {
        this.mob.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = this.mob.getTarget();
        if (target == null) {
            return;
        }
        this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (this.mobpatch.getEntityState().movementLocked()) {
            this.mob.getNavigation().stop();
            return;
        }
        if (this.mob.distanceToSqr(target) > this.attackRadiusSqr) {
            this.mob.getNavigation().moveTo(target, this.speedModifier);
        } else {
            this.mob.getNavigation().stop();
        }
    }
}
