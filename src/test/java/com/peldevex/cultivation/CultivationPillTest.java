/*
 * Tests the Qi Gathering and Realm Breaking pills through eat, which puts a pill stack in the main
 * hand, uses it and lets 26 ticks pass. A Qi Gathering pill adds PILL_QI_MAX to qi max, scaled by
 * the efficacy at the toxicity it was eaten at. It also refills qi and adds toxicity. The Realm
 * Breaking pill opens its window and leaves toxicity at 85 or more. Above TOXICITY_POISON a pill
 * poisons the player, adds no qi max and adds no toxicity.
 */
package com.peldevex.cultivation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.item.MurimItems;
import com.peldevex.qi.QiService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The two cultivation pills and their toxicity. */
class CultivationPillTest {

    static void eat(ServerPlayer player, ItemStack pill) {
        player.setItemInHand(InteractionHand.MAIN_HAND, pill);
        pill.use(player.level(), player, InteractionHand.MAIN_HAND);
        Boot.tick(26);
    }

    // CULT-10
    @Test
    void pillsPayByEfficacyAddToxicityAndPoisonAtTheTop() {
        ServerPlayer player = Boot.player();
        // Drains 70 qi so that the refill after eating can be seen.
        QiService.removeQi(player, 70);
        double max = QiService.getQiMax(player);
        eat(player, new ItemStack(MurimItems.QI_GATHERING_PILL.get(), 3));
        assertEquals(2, player.getMainHandItem().getCount());
        // The first pill adds the full PILL_QI_MAX.
        assertEquals(max + CultivationRules.PILL_QI_MAX, QiService.getQiMax(player), 1e-6);
        assertEquals(QiService.getQiMax(player), QiService.getQi(player), 1e-6, "refilled");
        long now = player.level().getGameTime();
        assertEquals(CultivationRules.PILL_TOXICITY, CultivationService.journal(player).toxicityAt(now), 0.5);
        // the second pill pays at the efficacy of the toxicity it was swallowed at
        double second = QiService.getQiMax(player);
        // Efficacy is read before eating, from the toxicity the first pill left.
        double efficacy = CultivationRules.pillEfficacy(CultivationService.journal(player).toxicityAt(now));
        eat(player, player.getMainHandItem());
        assertEquals(second + CultivationRules.PILL_QI_MAX * efficacy, QiService.getQiMax(player), 0.05);

        eat(player, new ItemStack(MurimItems.REALM_BREAKING_PILL.get()));
        now = player.level().getGameTime();
        assertTrue(CultivationService.journal(player).breakingPillActive(now));
        assertTrue(CultivationService.journal(player).toxicityAt(now) >= 85);

        // Writes the journal directly with toxicity one past the poison line.
        player.setData(CultivationAttachments.PLAYER_JOURNAL,
                CultivationService.journal(player).withToxicity(CultivationRules.TOXICITY_POISON + 1, now));
        double before = QiService.getQiMax(player);
        eat(player, new ItemStack(MurimItems.QI_GATHERING_PILL.get()));
        assertEquals(before, QiService.getQiMax(player), 1e-9);
        assertTrue(player.hasEffect(MobEffects.POISON));
        assertFalse(CultivationService.journal(player).toxicityAt(player.level().getGameTime()) > CultivationRules.TOXICITY_POISON + 1, "no toxicity added");
    }
}
