// Stand-in for Epic Fight's HitParticleType: the particle shown where an attack lands (sent, never drawn).
package yesman.epicfight.particle;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class HitParticleType extends SimpleParticleType {
    public HitParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    /** Sends the particle to clients at the middle of the struck entity. */
    public void spawnParticleWithArgument(ServerLevel level, Entity attacker, Entity hit) {
        level.sendParticles(this, hit.getX(), hit.getY() + hit.getBbHeight() * 0.5D, hit.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }
}
