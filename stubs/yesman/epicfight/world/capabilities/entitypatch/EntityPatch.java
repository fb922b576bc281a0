// Stand-in for Epic Fight's EntityPatch: the combat state Epic Fight attaches to an entity.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;

public abstract class EntityPatch<T extends Entity> {
    protected T original;
    private boolean initialized;
    private long lastTickTime = Long.MIN_VALUE;

    protected EntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() {
        return this.original;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /** Called once when the entity is in a level (joined, or first asked for its patch). */
    public void onJoinWorld() {
        this.initialized = true;
    }

    /** Called every tick of the entity. */
    public void tick() {
    }

    /** Records a tick by its stamp (game time and entity age); false if this patch already ticked with that stamp. */
    public boolean markTicked(long stamp) {
        if (stamp == this.lastTickTime) {
            return false;
        }
        this.lastTickTime = stamp;
        return true;
    }

    public boolean isLogicalClient() {
        return this.original.level() != null && this.original.level().isClientSide();
    }
}
