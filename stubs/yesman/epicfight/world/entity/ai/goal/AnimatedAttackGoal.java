// Stand-in for Epic Fight's AnimatedAttackGoal: while the mob has a target and is free, plays its combat behaviours' moves.
package yesman.epicfight.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

public class AnimatedAttackGoal<T extends MobPatch<?>> extends Goal {
    protected final T mobpatch;
    protected final CombatBehaviors<T> combatBehaviors;

    public AnimatedAttackGoal(T mobpatch, CombatBehaviors<T> combatBehaviors) {
        this.mobpatch = mobpatch;
        this.combatBehaviors = combatBehaviors;
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.mobpatch.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void stop() {
        this.combatBehaviors.resetMove();
    }

    @Override
    public void tick() {
        this.combatBehaviors.tick();
        if (this.mobpatch.getEntityState().hurt() && this.combatBehaviors.hasActivatedMove() && this.combatBehaviors.canBeInterrupted()) {
            // A hit cuts an interruptible chain; the next move starts a new series.
            this.combatBehaviors.resetMove();
        }
        if (this.mobpatch.getEntityState().inaction() || this.mobpatch.getOriginal().isPassenger()) {
            return;
        }
        CombatBehaviors.Behavior<T> next = this.combatBehaviors.hasActivatedMove() ? this.combatBehaviors.tryProceed() : null;
        if (next == null) {
            next = this.combatBehaviors.selectRandomBehaviorSeries();
        }
        if (next != null) {
            next.execute(this.mobpatch);
        }
    }
}
