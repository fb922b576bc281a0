/*
 * Exercises the qi pool on players from Boot.player(). It covers clamping between zero and a cap,
 * regeneration every 20 ticks at the idle, combat and meditation rates, the login raise of the
 * cap, the one-time first-victory reward, the cap lost on death, and text formatting. Each test
 * places its players at its own offset from a stone floor that is laid once before all tests. The
 * expected values assume a new player starts with qi 0 and a cap of 100.
 */
package com.peldevex.qi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.combat.CombatService;
import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.mob.MurimEntities;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The qi pool, its regeneration, the first-victory reward, the death loss and qi as text. */
class QiTest {
    /**
     * The centre of this class's floor. at() offsets players from it, and each test uses its own
     * dz row so players from different tests stay apart.
     */
    private static final double X = 800.5, Z = 600.5;

    /** This class's own stone floor, away from the shared grass pad. */
    @BeforeAll
    static void ground() {
        Boot.stoneFloor(790, 810, 595, 625);
    }

    private static ServerPlayer at(double dx, double dz) {
        ServerPlayer p = Boot.player();
        p.teleportTo(X + dx, 65, Z + dz);
        return p;
    }

    @Test // QI-01
    void qiStaysBetweenZeroAndItsCapWhichNeverFallsUnderTheFloor() {
        ServerPlayer p = at(0, 0);
        assertEquals(0.0, QiService.getQi(p));
        assertEquals(100.0, QiService.getQiMax(p));
        QiService.addQi(p, 30);
        assertEquals(30.0, QiService.getQi(p));
        // Adding 500 clamps qi to the cap of 100, and the negative add of -50 that follows is
        // ignored rather than subtracted, so qi stays at 100.
        QiService.addQi(p, 500);
        QiService.addQi(p, -50);
        assertEquals(100.0, QiService.getQi(p));
        // Removing 40 leaves 60, and the negative removal is ignored, so qi does not rise back.
        QiService.removeQi(p, 40);
        QiService.removeQi(p, -50);
        assertEquals(60.0, QiService.getQi(p));
        QiService.removeQi(p, 500);
        assertEquals(0.0, QiService.getQi(p));
        // Raising the cap to 300 does not fill qi by itself; refillQi does. Lowering the cap to
        // 150 then pulls qi down to 150.
        QiService.setQiMax(p, 300);
        QiService.refillQi(p);
        assertEquals(300.0, QiService.getQi(p));
        QiService.setQiMax(p, 150);
        assertEquals(150.0, QiService.getQi(p));
        // A cap of 20 is below the floor, so the cap becomes 100, and qi is clamped from 150 down
        // to that 100.
        QiService.setQiMax(p, 20);
        assertEquals(100.0, QiService.getQiMax(p));
        assertEquals(100.0, QiService.getQi(p));
    }

    @Test // QI-02, QI-05: one regeneration per 20 server ticks, slower in combat mode
    void qiRegeneratesOnceASecondByTheIdleOrCombatRate() {
        ServerPlayer idle = at(0, 4), fighting = at(1, 4), full = at(2, 4);
        CombatService.setCombatMode(fighting, true);
        QiService.refillQi(full);
        Boot.tick(20);
        // The expected gain is the rate taken as a percent of the 100 cap per 20-tick cycle; for
        // example, a rate of 5 would give 5.0 qi. The full player stays at 100, which shows that
        // regeneration does not exceed the cap.
        assertEquals(100 * CultivationRules.REGEN_IDLE / 100, QiService.getQi(idle), 1e-9);
        assertEquals(100 * CultivationRules.REGEN_COMBAT / 100, QiService.getQi(fighting), 1e-9);
        assertEquals(100.0, QiService.getQi(full));
        Boot.tick(20);
        // A second cycle doubles the idle gain, which shows the regeneration repeats on each
        // 20-tick interval.
        assertEquals(2 * 100 * CultivationRules.REGEN_IDLE / 100, QiService.getQi(idle), 1e-9);
    }

    @Test // QI-02: meditating regenerates at the meditation rate
    void meditationRegeneratesFaster() {
        ServerPlayer p = at(4, 4);
        Boot.tick(2);
        assertTrue(com.peldevex.cultivation.MeditationService.start(p));
        // Qi is read after meditation starts, so only the gain from the next 20 meditating ticks
        // is measured.
        double before = QiService.getQi(p);
        Boot.tick(20);
        assertEquals(100 * CultivationRules.REGEN_MEDITATION / 100, QiService.getQi(p) - before, 1e-9);
    }

    @Test // QI-02: login raises the cap to the floor of the player's cultivation
    void loginRaisesTheCapToTheRealmsFloor() {
        ServerPlayer p = at(0, 8);
        // A pill gain of 400 pushes cultivation past a stage, so the floor is above 100. The cap
        // is then dropped back to 100, so the login event has to raise it.
        CultivationService.gainQiMax(p, 400, CultivationService.Source.PILL);
        double floor = CultivationRules.floorOf(CultivationService.getCultivation(p));
        assertTrue(floor > 100, "the gain passed a minor stage");
        QiService.setQiMax(p, 100);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertEquals(floor, QiService.getQiMax(p));
    }

    @Test // QI-03
    void theFirstDefeatOfAMilestoneFoeRaisesTheCapOnce() {
        ServerPlayer p = at(0, 12);
        double reward = CultivationRules.firstVictoryQiMax("peldevex:bandit_chief");
        assertTrue(reward > 0);
        kill(p, MurimEntities.BANDIT_CHIEF.get().create(p.level()));
        // The second chief kill and the mountain bandit kill add nothing, so the reward is paid
        // only for the first defeat of that milestone foe.
        assertEquals(100 + reward, QiService.getQiMax(p), 1e-9);
        kill(p, MurimEntities.BANDIT_CHIEF.get().create(p.level()));
        kill(p, MurimEntities.MOUNTAIN_BANDIT.get().create(p.level()));
        assertEquals(100 + reward, QiService.getQiMax(p), 1e-9);
    }

    /**
     * Places the foe one block from the killer, adds it to the level, and then deals 5 damage at 1
     * health as a player attack, so the death is credited to the killer.
     */
    private static void kill(ServerPlayer killer, Mob foe) {
        foe.moveTo(killer.getX() + 1, killer.getY(), killer.getZ(), 0, 0);
        killer.level().addFreshEntity(foe);
        foe.setHealth(1.0F);
        foe.hurt(foe.damageSources().playerAttack(killer), 5.0F);
        assertTrue(foe.isDeadOrDying());
    }

    @Test // QI-04: a real death spills 10% of qi-max above the floor; a knockdown spills nothing
    void aRealDeathCostsATenthOfQiMaxDownToTheFloor() {
        ServerPlayer p = at(0, 16), q = at(1, 16), r = at(2, 16);
        // A cap of 200 loses a tenth, 20, on a magic death and ends at 180.
        QiService.setQiMax(p, 200);
        die(p, p.damageSources().magic());
        assertEquals(180.0, QiService.getQiMax(p), 1e-9);
        // A cap of 105 minus 10.5 would be 94.5, which is below the floor, so the loss stops at
        // 100.
        QiService.setQiMax(q, 105);
        die(q, q.damageSources().magic());
        assertEquals(100.0, QiService.getQiMax(q), 1e-9);
        QiService.setQiMax(r, 200);
        // A lethal hit from a player leaves r downed instead of dead, and the cap stays at 200.
        die(r, r.damageSources().playerAttack(q));
        assertTrue(KnockdownService.isDowned(r));
        assertEquals(200.0, QiService.getQiMax(r), 1e-9);
    }

    private static void die(LivingEntity who, net.minecraft.world.damagesource.DamageSource source) {
        who.setHealth(1.0F);
        // Resetting invulnerableTime keeps a recent hit's invulnerability window from swallowing
        // this one.
        who.invulnerableTime = 0;
        who.hurt(source, 5.0F);
    }

    @Test // QI-06
    void qiTextHasAtMostOneDecimalAndNoneWhenWhole() {
        // Values round to one decimal, so 21.85 becomes 21.9. 29.96 rounds to 30.0 and prints as
        // "30", and 0.05 prints as 0.1 rather than 0.
        assertEquals("21.9", QiFormat.format(21.85));
        assertEquals("30", QiFormat.format(30.0));
        assertEquals("30", QiFormat.format(29.96));
        assertEquals("0.1", QiFormat.format(0.05));
        assertEquals("12345.7", QiFormat.format(12345.66));
    }
}
