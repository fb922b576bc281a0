/*
 * Checks two combat rules: a burst guard that caps how much of a victim's health one attacking
 * player can take within a window, and ShatteredGround, which breaks blocks in combat, records
 * them and restores them later. The class lays one stone floor before all tests and puts fresh
 * players on it through at(). landed() resets health and the hurt cooldown before each hit, so
 * every figure it returns is the damage of that one hit. The ground tests place their own blocks,
 * call smash or crater, and read the level, the pending-restore count and the saved tag.
 */
package com.peldevex.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.combat.knockdown.KnockdownService;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The burst guard on player-versus-player damage, and ground shattered in combat. */
class CombatGuardTest {
    /**
     * The centre of play, inside the stone floor laid by ground().
     */
    private static final double X = 700.5, Z = 600.5;

    /** This class's own stone floor, away from the shared grass pad. */
    @BeforeAll
    static void ground() {
        Boot.stoneFloor(690, 720, 590, 615);
    }

    /**
     * Each call brings in a new player and sets him at the given offset from the centre, at height
     * 65.
     */
    private static ServerPlayer at(double dx, double dz) {
        ServerPlayer p = Boot.player();
        p.teleportTo(X + dx, 65, Z + dz);
        return p;
    }

    /** What one hit takes off a victim at full health. */
    private static float landed(ServerPlayer victim, DamageSource source, float amount) {
        // Full health first makes max minus current equal to the damage taken from this hit alone.
        victim.setHealth(victim.getMaxHealth());
        // Zeroing the cooldown keeps the vanilla invulnerability window from absorbing
        // back-to-back hits.
        victim.invulnerableTime = 0;
        victim.hurt(source, amount);
        return victim.getMaxHealth() - victim.getHealth();
    }

    @Test // CMB-01
    void onePlayerLandsAtMostSixtyPercentOfMaxHealthPerWindow() {
        // With a 20-health maximum the cap is 12 per attacker per window: the first 8 lands in
        // full, the second only 4 (8 + 4 = 12) and the third nothing, even though health is
        // refilled between hits.
        ServerPlayer a = at(0, 0), b = at(1, 0), victim = at(0, 1);
        DamageSource fromA = victim.damageSources().playerAttack(a);
        assertEquals(8.0F, landed(victim, fromA, 8.0F), 1e-4);
        assertEquals(4.0F, landed(victim, fromA, 8.0F), 1e-4);
        assertEquals(0.0F, landed(victim, fromA, 8.0F), 1e-4);
        // Another attacker has a budget of his own; damage that bypasses invulnerability is not capped.
        assertEquals(8.0F, landed(victim, victim.damageSources().playerAttack(b), 8.0F), 1e-4);
        assertEquals(10.0F, landed(victim, victim.damageSources().source(
                net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL, a), 10.0F), 1e-4);
        // Once the window has passed, attacker a's budget is whole again and a full 8 lands.
        Boot.tick(BurstGuard.WINDOW_TICKS);
        assertEquals(8.0F, landed(victim, fromA, 8.0F), 1e-4);
    }

    @Test // CMB-01: an execution of a downed player is never capped
    void anExecutionIsNotCapped() {
        ServerPlayer a = at(4, 0), victim = at(5, 0);
        // A single 20-point hit is cut to 12, which uses up a's budget before the execution below.
        assertEquals(12.0F, landed(victim, victim.damageSources().playerAttack(a), 20.0F), 1e-4);
        // Downed for 200 ticks, the victim is then hit by an execution damage source from the same
        // attacker and still dies, so the spent budget does not stop it.
        KnockdownService.knockDownFor(victim, 200);
        victim.invulnerableTime = 0;
        victim.hurt(KnockdownService.execution(a), 5.0F);
        assertTrue(victim.isDeadOrDying());
    }

    @Test // CMB-02
    void aSmashedBlockComesBackAfterItsTime() {
        ServerLevel level = Boot.launcher().server.overworld();
        BlockPos pos = BlockPos.containing(X + 8, 66, Z + 8);
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        // The count before smashing is taken because other tests may have left blocks pending
        // restore.
        int before = ShatteredGround.waiting(level);
        assertTrue(ShatteredGround.smash(level, pos));
        assertTrue(level.getBlockState(pos).isAir());
        assertEquals(before + 1, ShatteredGround.waiting(level));
        // Ten ticks before the restore time the hole is still open; twenty ticks later the stone
        // is back, so the restore falls within ten ticks either side of RESTORE_TICKS.
        Boot.tick(ShatteredGround.RESTORE_TICKS - 10);
        assertTrue(level.getBlockState(pos).isAir());
        Boot.tick(20);
        assertEquals(Blocks.STONE, level.getBlockState(pos).getBlock());
    }

    @Test // CMB-02: a crater is a bowl, deepest in the middle, and the broken blocks are saved
    void aCraterDigsABowlAndItsBlocksAreSaved() {
        ServerLevel level = Boot.launcher().server.overworld();
        BlockPos ground = BlockPos.containing(X + 15, 64, Z + 2);
        // A 9 by 9 by 4 block of dirt under and around the crater centre; flag 2 sends changes to
        // clients without neighbour updates.
        for (BlockPos p : BlockPos.betweenClosed(ground.offset(-4, -3, -4), ground.offset(4, 0, 4))) {
            level.setBlock(p, Blocks.DIRT.defaultBlockState(), 2);
        }
        // Radius 3, depth 2: the centre column loses its top two blocks, the rim at 3 loses none.
        assertTrue(ShatteredGround.crater(level, ground, 3.0, 2) > 0);
        assertTrue(level.getBlockState(ground).isAir());
        assertTrue(level.getBlockState(ground.below()).isAir());
        assertFalse(level.getBlockState(ground.below(2)).isAir());
        assertFalse(level.getBlockState(ground.east(3)).isAir());

        // Round trip: the tag saved from the loaded copy must equal the tag it was loaded from.
        CompoundTag saved = ShatteredGround.get(level).save(new CompoundTag(), level.registryAccess());
        ShatteredGround loaded = ShatteredGround.FACTORY.deserializer().apply(saved, level.registryAccess());
        assertEquals(saved, loaded.save(new CompoundTag(), level.registryAccess()));
        // Tag type 10 is the compound tag; the two cleared centre blocks alone make at least two
        // entries in the broken list.
        assertTrue(saved.getList("broken", 10).size() >= 2);
    }

    @Test // CMB-02: fluids, block entities, very hard blocks and a closed game rule stay whole
    void someBlocksAreNeverBroken() {
        ServerLevel level = Boot.launcher().server.overworld();
        // Water, chest, obsidian and stone stand in a row eastward, one block apart.
        BlockPos water = BlockPos.containing(X + 10, 66, Z + 8);
        BlockPos chest = water.east(), obsidian = chest.east(), stone = obsidian.east();
        level.setBlock(water, Blocks.WATER.defaultBlockState(), 3);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        level.setBlock(obsidian, Blocks.OBSIDIAN.defaultBlockState(), 3);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        assertFalse(ShatteredGround.smash(level, water));
        assertFalse(ShatteredGround.smash(level, chest));
        assertFalse(ShatteredGround.smash(level, obsidian));
        assertFalse(ShatteredGround.smash(level, stone.above()), "air");
        // With the game rule off even plain stone is refused; the finally block turns it back on
        // so later tests can still smash blocks.
        level.getGameRules().getRule(ShatteredGround.RULE).set(false, level.getServer());
        try {
            assertFalse(ShatteredGround.smash(level, stone));
        } finally {
            level.getGameRules().getRule(ShatteredGround.RULE).set(true, level.getServer());
        }
        assertEquals(Blocks.STONE, level.getBlockState(stone).getBlock());
    }
}
