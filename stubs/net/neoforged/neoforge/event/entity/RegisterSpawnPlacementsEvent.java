// Stand-in for NeoForge's RegisterSpawnPlacementsEvent: collects where and when each entity type may spawn naturally.
package net.neoforged.neoforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, Placement<?>> placements = new LinkedHashMap<>();

    public RegisterSpawnPlacementsEvent() {
    }

    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPredicate<T> predicate, Operation operation) {
        // REPLACE, the only operation the mod uses, drops any placement already registered for the type.
        placements.put(type, new Placement<>(type, placementType, heightmap, predicate));
    }

    /** The placements registered, by entity type. */
    public Map<EntityType<?>, Placement<?>> getPlacements() {
        return Collections.unmodifiableMap(placements);
    }

    public enum Operation {
        REPLACE
    }

    /** Decides whether an entity of the type may spawn at a position. */
    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }

    public record Placement<T extends Entity>(EntityType<T> type, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPredicate<T> predicate) {
    }
}
