// Stand-in for NeoForge's ProjectileImpactEvent: a projectile is about to hit something; cancelling skips the hit.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.ICancellableEvent;

public class ProjectileImpactEvent extends EntityEvent implements ICancellableEvent {
    private final HitResult rayTraceResult;
    private final Projectile projectile;

    public ProjectileImpactEvent(Projectile projectile, HitResult rayTraceResult) {
        super(projectile);
        this.projectile = projectile;
        this.rayTraceResult = rayTraceResult;
    }

    public HitResult getRayTraceResult() {
        return rayTraceResult;
    }

    public Projectile getProjectile() {
        return projectile;
    }
}
