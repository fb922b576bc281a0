/*
 * Tests the realm ladder at three levels: a live player's growth through
 * CultivationService.gainQiMax, the walk from the initial step to the top through
 * CultivationProgression, and the plain CultivationRules.grow and afterLoss arithmetic. Growth
 * passes minor stages inside a realm by itself but stops at the qi-max wall before a major
 * breakthrough. At that wall a bottleneck is announced once. Each step's required qi max equals
 * the floor of the step it leads to, so the ladder has no gaps.
 */
package com.peldevex.cultivation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.qi.QiService;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The realm ladder, growth through gainQiMax and the wall. */
class CultivationLadderTest {

    // CULT-01 CULT-02 CULT-03
    @Test
    void gainPassesMinorStagesAndStopsAtTheRealmWall() {
        ServerPlayer player = Boot.player();
        CultivationData start = CultivationService.getCultivation(player);
        assertEquals(CultivationData.initial(), start);
        double max = QiService.getQiMax(player);
        // A gain of 1,000,000 is large enough to reach the realm's wall, which shows where growth
        // stops. Boot.printed captures the output so the chat lines can be counted.
        String said = Boot.printed(() -> CultivationService.gainQiMax(player, 1_000_000, CultivationService.Source.PILL));
        CultivationData now = CultivationService.getCultivation(player);
        assertEquals(CultivationRealm.QI_SENSING, now.realm());
        assertEquals(CultivationStage.PEAK, now.stage());
        double wall = CultivationProgression.getRequiredQiMaxForNext(now).orElseThrow();
        // Qi max ends exactly at the wall, not at the start plus the full gain.
        assertEquals(wall, QiService.getQiMax(player), 1e-6);
        assertTrue(wall > max);
        // 20 is the player's base maximum health, so any rise comes from the stage bonuses.
        assertTrue(player.getMaxHealth() > 20f, "stage bonuses applied: " + player.getMaxHealth());
        String name = player.getGameProfile().getName();
        // Three minor breakthroughs take the player from the initial stage to PEAK, each announced
        // in chat, and one bottleneck message follows at the wall.
        assertEquals(3, said.lines().filter(l -> l.contains("chat " + name) && l.contains("minor")).count(), said);
        assertEquals(1, said.lines().filter(l -> l.contains("chat " + name) && l.contains("bottleneck")).count(), said);
        // held at the wall: nothing more is gained, and the wall is not announced again
        String again = Boot.printed(() -> assertEquals(0.0,
                CultivationService.gainQiMax(player, 50, CultivationService.Source.MEDITATION), 1e-9));
        assertFalse(again.contains("bottleneck"), again);
        assertEquals(now, CultivationService.getCultivation(player));
    }

    // CULT-01
    @Test
    void ladderRisesStrictlyMinorInsideARealmMajorBetweenAndEndsAtTheTop() {
        CultivationData at = CultivationData.initial();
        double last = CultivationRules.floorOf(at);
        int steps = 0;
        while (true) {
            Optional<CultivationData> next = CultivationProgression.getNext(at);
            Optional<Double> need = CultivationProgression.getRequiredQiMaxForNext(at);
            // A next step and a requirement for it exist together; both empty means the top has
            // been reached and the loop ends.
            assertEquals(next.isPresent(), need.isPresent(), at.toString());
            if (next.isEmpty()) break;
            assertTrue(need.get() > last, at + " needs " + need.get() + " after " + last);
            BreakthroughType type = CultivationProgression.getBreakthroughType(at).orElseThrow();
            assertEquals(next.get().realm() == at.realm() ? BreakthroughType.MINOR : BreakthroughType.MAJOR, type);
            // A step is MAJOR exactly when it leaves a PEAK stage, and MINOR otherwise.
            assertEquals(at.stage() == CultivationStage.PEAK, type == BreakthroughType.MAJOR, at.toString());
            // The qi max needed to leave a step equals the floor of the step reached, so the
            // requirements chain without a gap.
            assertEquals(need.get(), CultivationRules.floorOf(next.get()), 1e-9, "floor of " + next.get());
            last = need.get();
            at = next.get();
            steps++;
        }
        CultivationRealm[] realms = CultivationRealm.values();
        assertEquals(new CultivationData(realms[realms.length - 1], CultivationStage.PEAK), at);
        // Every realm and stage pair is visited once, so the steps between them number one fewer
        // than the pairs.
        assertEquals(realms.length * CultivationStage.values().length - 1, steps);
        assertTrue(CultivationProgression.getBreakthroughType(at).isEmpty());
        assertFalse(CultivationRules.atBottleneck(at, 1e12), "no wall above the top");
    }

    // CULT-01
    @Test
    void growHoldsBelowAMinorStepAndCapsAtTheWallWithoutLoweringQiMax() {
        CultivationData early = CultivationData.initial();
        double step = CultivationProgression.getRequiredQiMaxForNext(early).orElseThrow();
        // grow takes the data, the current qi max and the gain. 100 plus step - 101 lands at step
        // - 1, one short of MIDDLE, so the data stays the same.
        CultivationRules.Growth under = CultivationRules.grow(early, 100, step - 100 - 1);
        assertEquals(early, under.data());
        assertEquals(0, under.minorBreakthroughs());
        assertEquals(step - 1, under.qiMax(), 1e-9);
        CultivationRules.Growth exact = CultivationRules.grow(early, 100, step - 100);
        assertEquals(CultivationStage.MIDDLE, exact.data().stage());
        // A negative gain counts as 0 gained.
        assertEquals(0, CultivationRules.grow(early, 100, -50).gained(), 1e-9);
        CultivationData peak = new CultivationData(CultivationRealm.QI_GUIDING, CultivationStage.PEAK);
        double wall = CultivationProgression.getRequiredQiMaxForNext(peak).orElseThrow();
        // From wall - 5, a gain of 100 stops at the wall, so only 5 is gained and the stage stays
        // PEAK.
        CultivationRules.Growth capped = CultivationRules.grow(peak, wall - 5, 100);
        assertEquals(wall, capped.qiMax(), 1e-9);
        assertEquals(5, capped.gained(), 1e-9);
        assertEquals(peak, capped.data());
        // a qi-max already above the wall is kept, never cut back
        assertEquals(wall + 40, CultivationRules.grow(peak, wall + 40, 10).qiMax(), 1e-9);
        // losses stop at the realm's floor
        double floor = CultivationRules.floorOf(peak);
        // From one above the floor, a 0.5 loss returns the floor itself.
        assertEquals(floor, CultivationRules.afterLoss(peak, floor + 1, 0.5), 1e-9);
    }
}
