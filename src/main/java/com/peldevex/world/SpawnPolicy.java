/*
 * Vetoes random mob spawns in protected areas and sets where they may appear in the overworld, by
 * answering several NeoForge spawn events. The placement, position, finalize and siege handlers
 * all pass through forbidden. That method first filters to random spawn reasons, then blocks any
 * spawn inside a protected structure or region, and in the overworld keeps mountain bandits out
 * from underground and vanilla monsters off the surface. Spawns made during chunk generation are
 * not judged at that point: finalizeSpawn marks them in the entity's persistent data, and
 * firstTick runs the same check once on the server and discards the entity if it fails.
 */
package com.peldevex.world;

import com.peldevex.mob.MountainBanditEntity;
import com.peldevex.mob.MurimEntities;
import com.peldevex.world.structure.CrabLairPlacement;
import com.peldevex.world.structure.SanctuaryPlacement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.village.VillageSiegeEvent;

@EventBusSubscriber(modid = "peldevex")
public final class SpawnPolicy {
    /**
     * Key of the boolean mark in the entity's persistent data, which is saved with the entity, so
     * a mark set during generation lasts until the entity's first server tick.
     */
    private static final String PENDING_CHECK = "peldevex:pending_spawn_check";

    private SpawnPolicy() {
    }

    /**
     * Reasons treated as random world spawns; other reasons count as deliberate and skip these
     * checks, except EVENT spawns of wandering traders and trader llamas in the overload below.
     */
    public static boolean randomSpawn(MobSpawnType reason) {
        return reason == MobSpawnType.NATURAL
                || reason == MobSpawnType.CHUNK_GENERATION
                || reason == MobSpawnType.PATROL
                || reason == MobSpawnType.REINFORCEMENT;
    }

    private static boolean randomSpawn(EntityType<?> type, MobSpawnType reason) {
        return randomSpawn(reason) || reason == MobSpawnType.EVENT
                && (type == EntityType.WANDERING_TRADER || type == EntityType.TRADER_LLAMA);
    }

    /**
     * A position counts as underground when it is at least five blocks below the highest
     * motion-blocking, non-leaf block of its column; with that surface at Y 70, Y 65 and below
     * qualify.
     */
    public static boolean underground(ServerLevelAccessor level, BlockPos position) {
        return position.getY() <= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, position.getX(), position.getZ()) - 5;
    }

    /**
     * Spawn predicate for mountain bandits: the vanilla light rule must pass first, deliberate
     * spawns then pass outright, and random ones are allowed only on the overworld surface.
     */
    public static boolean checkBanditSpawnRules(
            EntityType<? extends MountainBanditEntity> type,
            ServerLevelAccessor world,
            MobSpawnType reason,
            BlockPos pos,
            RandomSource random
    ) {
        if (!Monster.checkAnyLightMonsterSpawnRules(type, world, reason, pos, random)) {
            return false;
        }
        if (!randomSpawn(reason)) {
            return true;
        }

        // Surface bandits in the overworld: mostly at night, occasionally by day
        if (world.getLevel().dimension().equals(Level.OVERWORLD) && !underground(world, pos)) {
            // floorMod keeps the time of day in 0..23999 even for large or negative day times; a
            // day time of 37500 gives 13500, which is inside the night window 13000..22999, and
            // outside it one roll in four still lets the bandit spawn.
            long time = Math.floorMod(world.getLevel().getDayTime(), 24_000L);
            return time >= 13_000L && time < 23_000L || random.nextInt(4) == 0;
        }
        return false;
    }

    /**
     * Checks, in order, the saved named regions, any valid structure start referenced by this
     * chunk whose box holds the position, and in the overworld the sanctuary and crab lair volumes
     * around their recorded centres.
     */
    public static boolean protectedStructure(ServerLevel level, BlockPos pos) {
        if (SpawnProtection.get(level).contains(pos)) {
            return true;
        }
        for (StructureStart start : level.structureManager().startsForStructure(new ChunkPos(pos), structure -> true)) {
            if (start.isValid() && start.getBoundingBox().isInside(pos)) {
                return true;
            }
        }
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return false;
        }
        SanctuaryPlacement sanctuary = SanctuaryPlacement.get(level);
        BlockPos sanctuaryCentre = sanctuary.centre();
        // Sanctuary volume: positions that near reports within 40 blocks, from eight below the
        // centre up to thirty above the recorded top.
        if (sanctuaryCentre != null
                && SanctuaryPlacement.near(level, pos, 40.0)
                && pos.getY() >= sanctuaryCentre.getY() - 8
                && pos.getY() <= sanctuary.top() + 30) {
            return true;
        }
        // Crab lair volume is a square reaching 48 blocks each way from the centre horizontally;
        // with a centre at Y 30 it spans Y 22 to 80.
        BlockPos lair = CrabLairPlacement.get(level).centre();
        return lair != null && Math.abs(pos.getX() - lair.getX()) <= 48
                && Math.abs(pos.getZ() - lair.getZ()) <= 48
                && pos.getY() >= lair.getY() - 8
                && pos.getY() <= lair.getY() + 46 + 4;
    }

    /**
     * True when a spawn must be blocked. Deliberate reasons pass, and generation regions are left
     * to the deferred check in firstTick. Protection applies in every dimension, while the surface
     * and underground rules apply only in the overworld.
     */
    private static boolean forbidden(EntityType<?> type, ServerLevelAccessor world, BlockPos pos, MobSpawnType reason) {
        if (!randomSpawn(type, reason)) {
            return false;
        }
        if (world instanceof WorldGenRegion) {
            return false;
        }

        ServerLevel level = world.getLevel();
        if (protectedStructure(level, pos)) {
            return true;
        }
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return false;
        }

        // Bandits are barred underground here, matching checkBanditSpawnRules; monsters from other
        // namespaces fall through to the vanilla-only rule below and are allowed.
        if (type == MurimEntities.MOUNTAIN_BANDIT.get()) {
            return underground(world, pos);
        }

        // Vanilla monsters may only spawn randomly underground in the overworld
        return type.getCategory() == MobCategory.MONSTER
                && BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("minecraft")
                && !underground(world, pos);
    }

    /**
     * Tests the spawn by type and candidate position; FAIL rejects the spot.
     */
    @SubscribeEvent
    public static void placement(MobSpawnEvent.SpawnPlacementCheck event) {
        if (forbidden(event.getEntityType(), event.getLevel(), event.getPos(), event.getSpawnType())) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    /**
     * Same test against the created entity's block position; FAIL rejects the spawn.
     */
    @SubscribeEvent
    public static void position(MobSpawnEvent.PositionCheck event) {
        if (forbidden(
                event.getEntity().getType(),
                event.getLevel(),
                event.getEntity().blockPosition(),
                event.getSpawnType()
        )) {
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    @SubscribeEvent
    public static void finalizeSpawn(FinalizeSpawnEvent event) {
        // During world generation the level isn't available yet; defer the check to the first tick
        if (event.getLevel() instanceof WorldGenRegion && randomSpawn(event.getEntity().getType(), event.getSpawnType())) {
            event.getEntity().getPersistentData().putBoolean(PENDING_CHECK, true);
            return;
        }
        if (forbidden(
                event.getEntity().getType(),
                event.getLevel(),
                event.getEntity().blockPosition(),
                event.getSpawnType()
        )) {
            event.setSpawnCancelled(true);
        }
    }

    @SubscribeEvent
    public static void firstTick(EntityTickEvent.Pre event) {
        Entity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)
                || !entity.getPersistentData().getBoolean(PENDING_CHECK)) {
            return;
        }
        // The mark is cleared before the test, so each entity is checked once whatever the result.
        entity.getPersistentData().remove(PENDING_CHECK);
        // The mark keeps no reason, so CHUNK_GENERATION is passed; because it is a random reason,
        // forbidden applies all its checks.
        if (forbidden(entity.getType(), level, entity.blockPosition(), MobSpawnType.CHUNK_GENERATION)) {
            entity.discard();
            // Cancelling the event stops the discarded entity from running this tick.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void villageSiege(VillageSiegeEvent event) {
        // Judged as a natural zombie spawn, so a siege is cancelled inside protected areas, and in
        // the overworld also wherever the attempted position is not underground.
        if (event.getLevel() instanceof ServerLevel level
                && forbidden(
                EntityType.ZOMBIE,
                level,
                BlockPos.containing(event.getAttemptedSpawnPos()),
                MobSpawnType.NATURAL
        )) {
            event.setCanceled(true);
        }
    }
}
