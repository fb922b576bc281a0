// Stand-in for Epic Fight's MobPatch: a patched mob with a faction, a target and its combat AI set up on joining.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public abstract class MobPatch<T extends Mob> extends LivingEntityPatch<T> {
    protected final Factions mobFaction;

    protected MobPatch(T original, Factions faction) {
        super(original);
        this.mobFaction = faction;
    }

    @Override
    public void onJoinWorld() {
        super.onJoinWorld();
        if (!this.isLogicalClient()) {
            this.initAI();
        }
    }

    /** Adds this mob's combat goals (server side). */
    protected void initAI() {
    }

    public Factions getFaction() {
        return this.mobFaction;
    }

    /** A mob of the same faction is spared this mob's hits, unless it is this mob's target. */
    @Override
    public boolean isTargetInvulnerable(Entity entity) {
        MobPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, MobPatch.class);
        return patch != null && patch.mobFaction == this.mobFaction ? this.getTarget() != entity : super.isTargetInvulnerable(entity);
    }

    @Override
    public LivingEntity getTarget() {
        return this.original.getTarget();
    }
}
