/*
 * Checks PlantGrowth's rules as plain function calls with no level: the overall condition from
 * light, warmth and water readings, the grow and spirit chances, and purity after a stage.
 */
package com.peldevex.world.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peldevex.world.plant.PlantGrowth.Condition;
import org.junit.jupiter.api.Test;

/** FEAT-11: the growth rules a crop's random tick rests on. */
class PlantGrowthTest {

    @Test
    void worstReadingDecidesAndScalesTheGrowChance() {
        // Light 12, a cold climate at warmth 0.5 and water present give POOR overall, as the worst
        // reading decides.
        Condition poor = PlantGrowth.overall(PlantGrowth.light(12),
                PlantGrowth.warmth(PlantCatalog.Climate.COLD, 0.5f), PlantGrowth.water(true, true));
        assertEquals(Condition.POOR, poor);
        // COMMON's grow chance 0.12 scaled by 0.35 for POOR, and 0 when water reads as missing.
        assertEquals(0.12 * 0.35, PlantGrowth.growChance(PlantCatalog.Rarity.COMMON, poor), 1e-9);
        Condition dry = PlantGrowth.overall(Condition.GOOD, PlantGrowth.water(true, false));
        assertEquals(0, PlantGrowth.growChance(PlantCatalog.Rarity.COMMON, dry));
    }

    @Test
    void spiritLeapNeedsQiGoodConditionsAndRoom() {
        // A COMMON, GOOD crop with qi has a 0.06 chance at exactly CROWD neighbours; one more
        // neighbour or no qi gives 0.
        assertEquals(0.06, PlantGrowth.spiritChance(PlantCatalog.Rarity.COMMON, Condition.GOOD,
                true, true, PlantGrowth.CROWD), 1e-9);
        assertEquals(0, PlantGrowth.spiritChance(PlantCatalog.Rarity.COMMON, Condition.GOOD,
                true, true, PlantGrowth.CROWD + 1));
        assertEquals(0, PlantGrowth.spiritChance(PlantCatalog.Rarity.COMMON, Condition.GOOD,
                false, true, 0));
    }

    @Test
    void purityRisesIsFlooredBySpiritAndCapped() {
        // 50 after a GOOD step to YOUNG becomes 62; a SPIRIT stage raises 50 to 90 even when
        // MISSING; 95 GOOD at SPIRIT is capped at 100.
        assertEquals(62, PlantGrowth.purityAfter(50, Condition.GOOD, PlantGrowth.YOUNG));
        assertEquals(90, PlantGrowth.purityAfter(50, Condition.MISSING, PlantGrowth.SPIRIT));
        assertEquals(100, PlantGrowth.purityAfter(95, Condition.GOOD, PlantGrowth.SPIRIT));
    }
}
