// Stand-in for Minecraft's CommonLevelAccessor: entity queries (by box, class, type, player) over a level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface CommonLevelAccessor extends LevelReader {
    /** Entities (other than except) whose bounding boxes intersect the box and pass the filter. */
    List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter);

    default List<Entity> getEntities(@Nullable Entity except, AABB box) {
        // Passes every entity; the game's two-argument getEntities skips spectators.
        return getEntities(except, box, e -> true);
    }

    @SuppressWarnings("unchecked")
    default <T extends Entity> List<T> getEntities(EntityType<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities((Entity) null, box, e -> e.getType() == type)) {
            if (filter.test((T) e)) out.add((T) e);
        }
        return out;
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities((Entity) null, box, type::isInstance)) {
            T t = type.cast(e);
            if (filter.test(t)) out.add(t);
        }
        return out;
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        // Passes every entity of the class; the game's version skips spectators.
        return getEntitiesOfClass(type, box, e -> true);
    }

    List<? extends Player> players();

    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> filter) {
        Player best = null;
        double bestDist = Double.MAX_VALUE;
        for (Player player : players()) {
            if (filter != null && !filter.test(player)) continue;
            double d = player.distanceToSqr(x, y, z);
            if ((maxDistance < 0.0 || d < maxDistance * maxDistance) && d < bestDist) {
                bestDist = d;
                best = player;
            }
        }
        return best;
    }

    /** The nearest living, non-spectating player within the distance of the entity. */
    @Nullable
    default Player getNearestPlayer(Entity entity, double maxDistance) {
        // Also skips dead players; the game's version excludes only spectators.
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance,
                e -> e.isAlive() && !e.isSpectator());
    }

    @Nullable
    default Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (uuid.equals(player.getUUID())) return player;
        }
        return null;
    }
}
