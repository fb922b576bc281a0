// Stand-in for Epic Fight's DealDamageEvent: a patched attacker's animation hit a target (before and after the hurt).
package yesman.epicfight.api.event.types.entity;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.event.CancelableEvent;
import yesman.epicfight.api.event.EntityPatchEvent;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

public abstract class DealDamageEvent extends CancelableEvent implements EntityPatchEvent {
    private final LivingEntityPatch<?> entitypatch;
    private final LivingEntity target;
    private final EpicFightDamageSource damageSource;
    private float damage;

    protected DealDamageEvent(LivingEntityPatch<?> entitypatch, LivingEntity target, EpicFightDamageSource damageSource,
            float damage) {
        this.entitypatch = entitypatch;
        this.target = target;
        this.damageSource = damageSource;
        this.damage = damage;
    }

    @Override
    public LivingEntityPatch<?> getEntityPatch() {
        return this.entitypatch;
    }

    public LivingEntity getTarget() {
        return this.target;
    }

    public EpicFightDamageSource getDamageSource() {
        return this.damageSource;
    }

    public float getDamage() {
        return this.damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public static class Pre extends DealDamageEvent {
        public Pre(LivingEntityPatch<?> entitypatch, LivingEntity target, EpicFightDamageSource damageSource, float damage) {
            super(entitypatch, target, damageSource, damage);
        }
    }

    public static class Post extends DealDamageEvent {
        public Post(LivingEntityPatch<?> entitypatch, LivingEntity target, EpicFightDamageSource damageSource, float damage) {
            super(entitypatch, target, damageSource, damage);
        }
    }
}
