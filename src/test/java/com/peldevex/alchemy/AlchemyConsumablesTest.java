/*
 * Tests alchemy items on players of the shared launcher, each test taking fresh players and its
 * own spot where positions matter. take puts an item in the main hand, starts its use and lets 30
 * ticks pass; toxicity and setToxicity read and write the journal's toxicity at the level's
 * current game time; pure stamps a purity on a new stack. The tests cover recipe learning, pills
 * and elixirs scaled by purity and toxicity, combat and per-second effects, cultivation pills and
 * the creative tab order.
 */
package com.peldevex.alchemy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.item.MurimItems;
import com.peldevex.qi.QiService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.flag.FeatureFlags;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Recipe books, pills, elixirs, their effects and the creative listing. */
class AlchemyConsumablesTest {

    /** Uses the item in the main hand and waits out its use time. */
    static ItemStack take(ServerPlayer player, ItemStack stack) {
        // The stack is set in the hand as well, because the use started by use runs on the held
        // item over the following ticks.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.use(player.level(), player, InteractionHand.MAIN_HAND);
        Boot.tick(30);
        // The same stack object is returned, so callers can check its count afterwards; a used-up
        // scroll is empty.
        return stack;
    }

    static double toxicity(ServerPlayer player) {
        // Read at the current game time, matching setToxicity, which stores the value at that same
        // time.
        return CultivationService.journal(player).toxicityAt(player.level().getGameTime());
    }

    static void setToxicity(ServerPlayer player, double value) {
        CultivationService.setJournal(player, CultivationService.journal(player)
                .withToxicity(value, player.level().getGameTime()));
    }

    static ItemStack pure(Item item, int purity) {
        return AlchemyPillItem.withPurity(new ItemStack(item), purity);
    }

    // ALC-05
    @Test
    void booksAndScrollsTeachRecipesOnceAndTheKnowledgeOutlivesDeath() {
        ServerPlayer player = Boot.player();
        ItemStack manual = take(player, new ItemStack(AlchemyItems.MANUAL.get()));
        for (String id : AlchemyRecipes.from(AlchemyRecipes.Source.MANUAL)) {
            assertTrue(AlchemyKnowledge.knows(player, AlchemyRecipes.byId(id)), id);
        }
        assertFalse(AlchemyKnowledge.knows(player, AlchemyRecipes.byId("tiger_might_pill")));
        assertEquals(1, manual.getCount(), "the manual is kept");

        ItemStack scroll = take(player, RecipeScrollItem.of(AlchemyRecipes.byId("diamond_body_pill")));
        assertTrue(AlchemyKnowledge.knows(player, AlchemyRecipes.byId("diamond_body_pill")));
        assertTrue(scroll.isEmpty(), "the scroll is used up");
        ItemStack again = take(player, RecipeScrollItem.of(AlchemyRecipes.byId("diamond_body_pill")));
        assertEquals(1, again.getCount(), "a known recipe keeps the scroll");
        ItemStack single = take(player, new ItemStack(AlchemyItems.MARTIAL_ELIXIR_SCROLL.get()));
        assertTrue(single.isEmpty());
        assertTrue(AlchemyKnowledge.knows(player, AlchemyRecipes.byId("martial_elixir")));

        // A new ServerPlayer with the same profile plays the respawned body; posting Clone with
        // wasDeath true must carry the knowledge over, compared as the whole recipe mask.
        ServerPlayer body = new ServerPlayer(player.server, player.serverLevel(), player.getGameProfile());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(body, player, true));
        assertEquals(AlchemyKnowledge.mask(player), AlchemyKnowledge.mask(body));
    }

    // ALC-06
    @Test
    void pillsScaleByPurityAndToxicityAndOnlyPoisonAtTheTop() {
        ServerPlayer player = Boot.player();
        take(player, pure(AlchemyItems.HEALING_DECOCTION.get(), 100));
        MobEffectInstance regen = player.getEffect(MobEffects.REGENERATION);
        assertNotNull(regen);
        assertEquals(1, regen.getAmplifier());
        assertTrue(regen.getDuration() > 150 && regen.getDuration() <= 200, "200 ticks at full efficacy");
        // The expected 8 × 0.7 = 5.6 points, within 0.1.
        assertEquals(8 * 0.7, toxicity(player), 0.1, "a pure pill pays 0.7 of its toxicity");

        // Removing max qi empties the pool, since removeQi stops at 0, so the qi afterwards is
        // only what the decoction gave.
        QiService.removeQi(player, QiService.getQiMax(player));
        take(player, pure(AlchemyItems.QI_DECOCTION.get(), 100));
        // Efficacy is taken at the 5.6 toxicity the healing decoction left, so the expected qi is
        // max × 0.33 × that efficacy, within 1.0.
        double eff = CultivationRules.pillEfficacy(8 * 0.7);
        assertEquals(QiService.getQiMax(player) * 0.33 * eff, QiService.getQi(player), 1.0);

        // From 60 the brew is expected to leave 35, a drop of 25, and to put the brew on cooldown.
        setToxicity(player, 60);
        take(player, pure(AlchemyItems.PURIFYING_BREW.get(), 100));
        assertEquals(35, toxicity(player), 0.5);
        assertTrue(player.getCooldowns().isOnCooldown(AlchemyItems.PURIFYING_BREW.get()));

        take(player, pure(AlchemyItems.SOUL_SOOTHING_PILL.get(), 100));
        assertTrue(CultivationService.journal(player).breakingPillActive(player.level().getGameTime()));

        // Effects are cleared first so regeneration from the earlier decoction cannot spoil the
        // no-regeneration check.
        player.removeAllEffects();
        // With toxicity set to 110 the decoction is expected only to poison: no regeneration and
        // no toxicity above 110.
        setToxicity(player, 110);
        take(player, pure(AlchemyItems.HEALING_DECOCTION.get(), 100));
        assertTrue(player.hasEffect(MobEffects.POISON));
        assertFalse(player.hasEffect(MobEffects.REGENERATION));
        assertTrue(toxicity(player) <= 110, "no toxicity added");
    }

    // ALC-07
    @Test
    void elixirsGrantTheirEffectsByPurityAddToxicityAndShowThemInTheTooltip() {
        ServerPlayer player = Boot.player();
        ItemStack swift = pure(AlchemyItems.ELIXIRS.get("swift_wind_pill").get(), 100);
        List<Component> lines = new ArrayList<>();
        swift.getItem().appendHoverText(swift, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        // The first tooltip line must show 3:00, i.e. 3600 ticks at 20 ticks per second, which the
        // take below confirms as a duration a little under 3600.
        assertTrue(lines.get(0).getString().contains("(3:00)"), lines.toString());

        take(player, swift);
        MobEffectInstance speed = player.getEffect(MobEffects.MOVEMENT_SPEED);
        assertNotNull(speed);
        assertTrue(speed.getDuration() > 3500 && speed.getDuration() <= 3600);
        // The expected 6 × 0.7 = 4.2 points.
        assertEquals(6 * 0.7, toxicity(player), 0.1);

        // At purity 60 the pill is expected to give iron skin at amplifier 2 together with
        // resistance.
        take(player, pure(AlchemyItems.ELIXIRS.get("diamond_body_pill").get(), 60));
        MobEffectInstance skin = player.getEffect(AlchemyEffects.IRON_SKIN);
        assertEquals(2, skin.getAmplifier());
        assertTrue(player.hasEffect(MobEffects.DAMAGE_RESISTANCE));

        // at the top a toxic elixir only poisons
        player.removeAllEffects();
        setToxicity(player, 110);
        take(player, pure(AlchemyItems.ELIXIRS.get("night_eye_pill").get(), 100));
        assertFalse(player.hasEffect(MobEffects.NIGHT_VISION));
        assertTrue(player.hasEffect(MobEffects.POISON));
    }

    // ALC-08
    @Test
    void mightSkinThornsAndVigorShapeBlows() {
        ServerPlayer attacker = Boot.player();
        ServerPlayer victim = Boot.player();
        // The pair stands one block apart on coordinates of its own, away from other tests'
        // players.
        attacker.teleportTo(attacker.serverLevel(), -30.5, 65, 30.5, 0f, 0f);
        victim.teleportTo(victim.serverLevel(), -30.5, 65, 31.5, 0f, 0f);
        attacker.addEffect(new MobEffectInstance(AlchemyEffects.TIGER_MIGHT, 400, 0));
        attacker.addEffect(new MobEffectInstance(AlchemyEffects.BLOOD_VIGOR, 400, 1));
        victim.addEffect(new MobEffectInstance(AlchemyEffects.IRON_SKIN, 400, 0));
        victim.addEffect(new MobEffectInstance(AlchemyEffects.THORN_BODY, 400, 1));
        // Health starts at 10 so both the thorn loss and the vigor heal show without reaching the
        // 20 cap.
        attacker.setHealth(10);

        victim.hurt(victim.damageSources().playerAttack(attacker), 4);
        // 4 × 1.15 × 0.85 = 3.91, so the victim should end at 16.09.
        float dealt = 4 * 1.15f * 0.85f;
        assertEquals(20 - dealt, victim.getHealth(), 0.01, "might +15%, skin -15%");
        // thorns reflect 0.2 x level 2 of the blow; vigor heals 0.1 x level 2 of it
        assertEquals(10 - dealt * 0.4f + dealt * 0.2f, attacker.getHealth(), 0.01);
    }

    // ALC-08
    @Test
    void twoThornBodiesTradeOneReflectionNotAnEndlessOne() {
        ServerPlayer one = Boot.player();
        ServerPlayer two = Boot.player();
        one.teleportTo(one.serverLevel(), -34.5, 65, 30.5, 0f, 0f);
        two.teleportTo(two.serverLevel(), -34.5, 65, 31.5, 0f, 0f);
        one.addEffect(new MobEffectInstance(AlchemyEffects.THORN_BODY, 400, 1));
        two.addEffect(new MobEffectInstance(AlchemyEffects.THORN_BODY, 400, 1));
        // Both have thorn body level 2, so one's blow of 4 sends 1.6 back; two must lose exactly 4
        // and one exactly 1.6, with nothing bouncing again.
        two.hurt(two.damageSources().playerAttack(one), 4);
        assertEquals(16, two.getHealth(), 0.01);
        assertEquals(20 - 4 * 0.4f, one.getHealth(), 0.01, "thorns are not reflected again");
    }

    // ALC-08
    @Test
    void qiFlowKeenSensesAndClearMindWorkEachSecond() {
        ServerPlayer player = Boot.player();
        player.teleportTo(player.serverLevel(), -30.5, 65, 20.5, 0f, 0f);
        var zombie = net.minecraft.world.entity.EntityType.ZOMBIE.create(player.serverLevel());
        zombie.moveTo(-30.5, 65, 10.5, 0f, 0f);
        player.serverLevel().addFreshEntity(zombie);
        // Qi starts at 0 so the qi after 200 ticks shows what qi flow added.
        QiService.removeQi(player, QiService.getQiMax(player));
        setToxicity(player, 50);
        player.addEffect(new MobEffectInstance(AlchemyEffects.QI_FLOW, 400, 1));
        player.addEffect(new MobEffectInstance(AlchemyEffects.KEEN_SENSES, 400, 0));
        player.addEffect(new MobEffectInstance(AlchemyEffects.CLEAR_MIND, 400, 2));
        // 200 ticks are ten seconds, one pass of each effect per second.
        Boot.tick(200);
        // ten passes of 1% of max qi each (regeneration may add a little more)
        assertTrue(QiService.getQi(player) >= QiService.getQiMax(player) * 0.1 - 1e-6);
        assertTrue(zombie.hasEffect(MobEffects.GLOWING), "foes within 16 blocks glow");
        assertTrue(toxicity(player) <= 50 - 3 + 0.01, "clear mind flushed 3 points");
        // Discarded so the zombie does not stay in the shared world for later tests.
        zombie.discard();
    }

    // ALC-09
    @Test
    void stampedCultivationPillsShiftToxicityByPurity() {
        ServerPlayer plain = Boot.player();
        take(plain, new ItemStack(MurimItems.QI_GATHERING_PILL.get()));
        // An unstamped pill adds the plain PILL_TOXICITY; purity 100 takes 9 off and purity 0 adds
        // 9, each on a fresh player so the readings do not add up.
        assertEquals(CultivationRules.PILL_TOXICITY, toxicity(plain), 0.1);

        ServerPlayer pure = Boot.player();
        take(pure, pure(MurimItems.QI_GATHERING_PILL.get(), 100));
        assertEquals(CultivationRules.PILL_TOXICITY - 9, toxicity(pure), 0.1);

        ServerPlayer crude = Boot.player();
        take(crude, pure(MurimItems.QI_GATHERING_PILL.get(), 0));
        assertEquals(CultivationRules.PILL_TOXICITY + 9, toxicity(crude), 0.1);
    }

    // ALC-10
    @Test
    void theMainTabListsTheAlchemyItemsInOrder() {
        CreativeModeTab tab = MurimItems.PELDEVEX_TAB.get();
        // Contents are built with default feature flags, operator-only items allowed and the
        // server's registries before the display list is read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true,
                Boot.launcher().server.registryAccess()));
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        List<Item> alchemy = AlchemyItems.creativeItems().stream().map(s -> (Item) s.get()).toList();
        assertEquals(6 + 5 + AlchemyElixirs.ALL.size() + 1, alchemy.size());
        // The furnace item is the first alchemy entry, so the whole alchemy list must appear in
        // the tab as one unbroken run starting there.
        int at = shown.indexOf(AlchemyItems.FURNACE_ITEM.get());
        assertTrue(at >= 0);
        assertEquals(alchemy, shown.subList(at, at + alchemy.size()));
    }
}
