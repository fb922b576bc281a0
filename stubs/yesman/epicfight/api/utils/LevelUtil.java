// Stand-in for Epic Fight's LevelUtil: ground fracture effects (the debris is not rebuilt; only whether ground is there is answered).
package yesman.epicfight.api.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class LevelUtil {
    private LevelUtil() {
    }

    /**
     * A circular fracture of the ground around the point: the broken-block debris, its sound and particles are
     * visuals and are not rebuilt here. Returns whether there is ground (a non-air block) under the centre.
     */
    public static boolean circleSlamFracture(LivingEntity caster, Level level, Vec3 center, double radius, boolean noSound,
            boolean noParticle, boolean hurtEntities) {
        if (level == null || center == null || radius <= 0.0D) {
            return false;
        }
        return !level.getBlockState(BlockPos.containing(center)).isAir();
    }
}
