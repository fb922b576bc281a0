/*
 * Checks where random spawns are refused. It posts NeoForge placement and finalize events and
 * calls the bandit spawn rule directly. Natural vanilla monsters are refused on the surface,
 * natural bandits underground, and natural spawns of any kind inside a named protected box.
 * Spawner and spawn-egg spawns pass. Every test builds or uses stone at x 3000 in the shared
 * overworld. Day time and boxes are changed only inside try blocks, and the matching finally
 * blocks restore them.
 */
package com.peldevex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.mob.MountainBanditEntity;
import com.peldevex.mob.MurimEntities;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import org.junit.jupiter.api.Test;

/** Where random spawns are refused: protected boxes, vanilla monsters on the surface, bandits underground. */
class SpawnPolicyTest {
    /**
     * The x of every column and box in this class, so its stone and boxes stay clear of other
     * tests' ground.
     */
    private static final int X = 3000;

    /** A stone column (x, 50..80, z): its top face is at 81, y ≤ 76 counts as underground. */
    private static ServerLevel column(int x, int z) {
        ServerLevel level = Boot.launcher().server.overworld();
        // Flag 2 is Block.UPDATE_CLIENTS, so the column is placed without neighbour updates.
        for (int y = 50; y <= 80; y++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 2);
        return level;
    }

    /**
     * The default result is passed in as true, so a spawn counts as refused only when a listener
     * sets FAIL. A fixed random seed keeps each check repeatable.
     */
    private static boolean refused(ServerLevel level, EntityType<?> type, BlockPos pos, MobSpawnType reason) {
        MobSpawnEvent.SpawnPlacementCheck check = NeoForge.EVENT_BUS.post(
                new MobSpawnEvent.SpawnPlacementCheck(type, level, reason, pos, RandomSource.create(1), true));
        return check.getResult() == MobSpawnEvent.SpawnPlacementCheck.Result.FAIL;
    }

    /**
     * Posts a natural finalize event at the mob's own position with null spawn data, and reports
     * whether any listener cancelled the spawn.
     */
    private static boolean finalizeCancelled(ServerLevel level, net.minecraft.world.entity.Mob mob) {
        return NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, mob.getX(), mob.getY(), mob.getZ(),
                level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.NATURAL, null)).isSpawnCancelled();
    }

    @Test // WORLD-07: vanilla monsters only underground, bandits only on the surface, nothing random in a protected box
    void randomSpawnsAreRefusedWhereTheyDoNotBelong() {
        ServerLevel level = column(X, 0);
        BlockPos surface = new BlockPos(X, 81, 0);
        BlockPos deep = new BlockPos(X, 60, 0);
        // A zombie is refused on the surface but allowed deep down, and a spawner bypasses the
        // surface rule, so the rule applies to natural spawns only.
        assertTrue(refused(level, EntityType.ZOMBIE, surface, MobSpawnType.NATURAL));
        assertFalse(refused(level, EntityType.ZOMBIE, deep, MobSpawnType.NATURAL));
        assertFalse(refused(level, EntityType.ZOMBIE, surface, MobSpawnType.SPAWNER));
        // Bandits get the opposite rule: refused deep and allowed on the surface.
        assertTrue(refused(level, MurimEntities.MOUNTAIN_BANDIT.get(), deep, MobSpawnType.NATURAL));
        assertFalse(refused(level, MurimEntities.MOUNTAIN_BANDIT.get(), surface, MobSpawnType.NATURAL));

        // the bandit created at the surface: finalize passes; the same inside a protected box is cancelled
        MountainBanditEntity bandit = MurimEntities.MOUNTAIN_BANDIT.get().create(level);
        bandit.moveTo(X + 0.5, 81, 0.5, 0, 0);
        assertFalse(finalizeCancelled(level, bandit));
        // The box spans x ±2, y 40..90 and z ±2 around the column, so it covers both the deep and
        // the surface positions. Inside it, even spawns that would otherwise pass are refused.
        SpawnProtection.get(level).protect("policy_test", new BlockPos(X + 2, 90, 2), new BlockPos(X - 2, 40, -2));
        try {
            assertTrue(refused(level, EntityType.ZOMBIE, deep, MobSpawnType.NATURAL));
            assertTrue(refused(level, MurimEntities.MOUNTAIN_BANDIT.get(), surface, MobSpawnType.NATURAL));
            // A spawn egg still places a zombie inside the box, so the box refuses random spawns
            // only.
            assertFalse(refused(level, EntityType.ZOMBIE, deep, MobSpawnType.SPAWN_EGG));
            MountainBanditEntity boxed = MurimEntities.MOUNTAIN_BANDIT.get().create(level);
            boxed.moveTo(X + 0.5, 81, 0.5, 0, 0);
            assertTrue(finalizeCancelled(level, boxed));
        } finally {
            // The box is removed in finally so it cannot leak into other tests on the shared
            // level.
            SpawnProtection.get(level).remove("policy_test");
        }
    }

    @Test // WORLD-08: bandits spawn on the surface, always at night, one time in four by day; never randomly underground
    void banditSpawnRule() {
        ServerLevel level = column(X, 40);
        BlockPos surface = new BlockPos(X, 81, 40);
        BlockPos deep = new BlockPos(X, 60, 40);
        EntityType<MountainBanditEntity> type = MurimEntities.MOUNTAIN_BANDIT.get();
        long was = level.getDayTime();
        try {
            // Adds 15000 ticks to a whole number of days, which lands in the night part of the
            // vanilla day cycle.
            level.setDayTime(24_000L * 3 + 15_000L);
            RandomSource random = RandomSource.create(7);
            // Twenty seeded draws all pass on the surface at night and all fail underground, which
            // matches "always at night, never randomly underground".
            for (int i = 0; i < 20; i++) {
                assertTrue(SpawnPolicy.checkBanditSpawnRules(type, level, MobSpawnType.NATURAL, surface, random));
                assertFalse(SpawnPolicy.checkBanditSpawnRules(type, level, MobSpawnType.NATURAL, deep, random));
            }
            // A spawner bypasses the underground refusal.
            assertTrue(SpawnPolicy.checkBanditSpawnRules(type, level, MobSpawnType.SPAWNER, deep, random));
            // 6000 ticks into the day is noon.
            level.setDayTime(24_000L * 3 + 6_000L);
            int passed = 0;
            for (int i = 0; i < 400; i++) {
                if (SpawnPolicy.checkBanditSpawnRules(type, level, MobSpawnType.NATURAL, surface, random)) passed++;
            }
            // At one in four, 400 draws expect about 100 passes. The band 60..140 is about 4.6
            // standard deviations wide each way (σ ≈ 8.7), and the seeded random makes the count
            // repeatable.
            assertTrue(passed > 60 && passed < 140, "about a quarter by day: " + passed);
        } finally {
            level.setDayTime(was);
        }
    }

    @Test // WORLD-09: named boxes per level, inclusive, replaced by name, saved and loaded back
    void protectedBoxesAreKeptPerLevel() {
        ServerLevel level = Boot.launcher().server.overworld();
        SpawnProtection data = SpawnProtection.get(level);
        data.protect("p9", new BlockPos(X + 10, 70, 110), new BlockPos(X, 60, 100));
        try {
            // Both corners count as inside and one block past a corner does not, so the box is
            // inclusive.
            assertTrue(data.contains(new BlockPos(X + 10, 70, 110)));
            assertTrue(data.contains(new BlockPos(X, 60, 100)));
            assertFalse(data.contains(new BlockPos(X + 11, 70, 110)));
            // Protecting again under "p9" replaces the old box instead of adding a second one, so
            // a point in the first box is no longer covered.
            data.protect("p9", new BlockPos(X + 20, 60, 100), new BlockPos(X + 30, 70, 110));
            assertFalse(data.contains(new BlockPos(X + 5, 65, 105)));
            assertTrue(SpawnProtection.get(level).contains(new BlockPos(X + 25, 65, 105)));

            CompoundTag saved = data.save(new CompoundTag(), level.registryAccess());
            // An entry with three bound ints is added to the saved list. Loading skips it without
            // failing and still restores "p9" exactly.
            CompoundTag broken = new CompoundTag();
            broken.putString("Name", "short");
            broken.putIntArray("Bounds", new int[] {1, 2, 3});
            ((ListTag) saved.get("Regions")).add(broken);
            Map<String, BoundingBox> back = SpawnProtection.load(saved, level.registryAccess()).regions();
            assertEquals(data.regions().get("p9"), back.get("p9"));
            assertFalse(back.containsKey("short"));
        } finally {
            // remove reports true while the box exists and false once it is gone.
            assertTrue(data.remove("p9"));
        }
        assertFalse(data.remove("p9"));
        assertFalse(data.contains(new BlockPos(X + 25, 65, 105)));
    }
}
