// Stand-in for Minecraft's ResetUniversalAngerTargetGoal: a neutral mob forgets a target that is gone.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class ResetUniversalAngerTargetGoal<T extends Mob & NeutralMob> extends Goal {
    private final T mob;
    private final boolean alertOthersOfSameType;
    private int lastHurtByPlayerTimestamp;

    public ResetUniversalAngerTargetGoal(T mob, boolean alertOthersOfSameType) {
        this.mob = mob;
        this.alertOthersOfSameType = alertOthersOfSameType;
    }

    @Override
    public boolean canUse() {
        // Minecraft instead runs this only under the universal-anger game rule after a newer hurt
        // by a player, and resets nearby kin when asked; both are missing here.
        return mob.getTarget() == null && mob.getPersistentAngerTarget() != null
                && mob.getLastHurtByMobTimestamp() != lastHurtByPlayerTimestamp;
    }

    @Override
    public void start() {
        this.lastHurtByPlayerTimestamp = mob.getLastHurtByMobTimestamp();
        mob.forgetCurrentTargetAndRefreshUniversalAnger();
    }
}
