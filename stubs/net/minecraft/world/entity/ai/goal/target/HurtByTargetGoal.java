// Stand-in for Minecraft's HurtByTargetGoal: the mob targets whoever last hurt it, optionally alerting kin.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

public class HurtByTargetGoal extends TargetGoal {
    private boolean alertSameType;
    private int timestamp;
    private final Class<?>[] toIgnoreDamage;
    @Nullable
    private Class<?>[] toIgnoreAlert;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        int stamp = mob.getLastHurtByMobTimestamp();
        LivingEntity attacker = mob.getLastHurtByMob();
        // Minecraft also refuses when the attacker is a player and the universal-anger game rule
        // is on; this stub has no such check.
        if (stamp == timestamp || attacker == null) {
            return false;
        }
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) {
                return false;
            }
        }
        return canAttack(attacker, false);
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        this.targetMob = mob.getTarget();
        this.timestamp = mob.getLastHurtByMobTimestamp();
        this.unseenMemoryTicks = 300;
        if (alertSameType) {
            alertOthers();
        }
        super.start();
    }

    protected void alertOthers() {
        double range = getFollowDistance();
        AABB area = AABB.unitCubeFromLowerCorner(mob.position()).inflate(range, 10.0, range);
        List<? extends Mob> near = mob.level().getEntitiesOfClass(mob.getClass(), area, e -> true);
        for (Mob other : near) {
            // Minecraft also skips a tamed mob whose owner differs from this mob's owner; this
            // stub does not.
            if (other == mob || other.getTarget() != null || mob.getLastHurtByMob() == null
                    || other.isAlliedTo(mob.getLastHurtByMob())) {
                continue;
            }
            boolean ignore = false;
            if (toIgnoreAlert != null) {
                for (Class<?> c : toIgnoreAlert) {
                    if (other.getClass() == c) {
                        ignore = true;
                        break;
                    }
                }
            }
            if (!ignore) {
                alertOther(other, mob.getLastHurtByMob());
            }
        }
    }

    protected void alertOther(Mob other, LivingEntity target) {
        other.setTarget(target);
    }
}
