// Stand-in for NeoForge's EventHooks: the helper calls that fire an event and apply its outcome.
package net.neoforged.neoforge.event;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public final class EventHooks {
    private EventHooks() {
    }

    /** Whether the entity may change blocks: the level's mobGriefing rule. */
    public static boolean canEntityGrief(Level level, Entity entity) {
        return level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }

    /**
     * Posts FinalizeSpawnEvent and, unless a listener cancelled it, runs the mob's own finalizeSpawn.
     * Returns the spawn data to pass on (null when the event was cancelled).
     */
    public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, SpawnGroupData spawnData) {
        FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, mob.getX(), mob.getY(),
                mob.getZ(), difficulty, spawnType, spawnData));
        if (event.isCanceled()) {
            return null;
        }
        return mob.finalizeSpawn(level, event.getDifficulty(), event.getSpawnType(), event.getSpawnData());
    }

    /** Posts ProjectileImpactEvent; true means a listener cancelled the impact. */
    public static boolean onProjectileImpact(Projectile projectile, HitResult hit) {
        return NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, hit)).isCanceled();
    }
}
