// Stand-in for Epic Fight's TakeDamageEvent: a patched entity is about to take damage (skills may guard or parry it).
package yesman.epicfight.api.event.types.entity;

import net.minecraft.world.damagesource.DamageSource;

import yesman.epicfight.api.event.CancelableEvent;
import yesman.epicfight.api.event.EntityPatchEvent;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class TakeDamageEvent extends CancelableEvent implements EntityPatchEvent {
    private final LivingEntityPatch<?> entitypatch;
    private final DamageSource damageSource;
    private float damage;

    protected TakeDamageEvent(LivingEntityPatch<?> entitypatch, DamageSource damageSource, float damage) {
        this.entitypatch = entitypatch;
        this.damageSource = damageSource;
        this.damage = damage;
    }

    @Override
    public LivingEntityPatch<?> getEntityPatch() {
        return this.entitypatch;
    }

    public DamageSource getDamageSource() {
        return this.damageSource;
    }

    public float getDamage() {
        return this.damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    /** Posted when the damage first comes in, before armour and the hurt itself. */
    public static class Income extends TakeDamageEvent {
        private boolean parried;

        public Income(LivingEntityPatch<?> entitypatch, DamageSource damageSource, float damage) {
            super(entitypatch, damageSource, damage);
        }

        public boolean isParried() {
            return this.parried;
        }

        public void setParried(boolean parried) {
            this.parried = parried;
        }
    }
}
