// Stand-in for Epic Fight's Collider: the attack volume of a hit window, placed in the world relative to the attacker.
package yesman.epicfight.api.collider;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public abstract class Collider {
    /** The world box this collider covers for an attacker in its current position and facing. */
    public abstract AABB getWorldBox(Entity attacker);

    /** Living entities (other than the attacker) inside the collider, nearest first. */
    public List<LivingEntity> getCollideEntities(Entity attacker) {
        AABB box = this.getWorldBox(attacker);
        List<LivingEntity> found = new java.util.ArrayList<>(attacker.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != attacker && e.isAlive()));
        found.sort(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(attacker)));
        return found;
    }
}
