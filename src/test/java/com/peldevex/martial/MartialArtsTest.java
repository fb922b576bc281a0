/*
 * Drives a live game server through Boot to check that each martial art's core technique or
 * passive behaves as it does in play. Most tests build a player with disciple, which clears a
 * strip of ground at a given z, teaches the art and fills qi, then place a zombie ahead with foe,
 * which needs the player's position and so must come after it. A technique then starts through
 * MartialService.castSlot, a network payload sent through MartialFrameworkTest, or an Epic Fight
 * animation played by swing. Boot.tick advances the world, and assertions read back health, qi,
 * cooldowns, mastery, progress counters and positions. The tests share one world, and most keep
 * apart only by using different z values.
 */
package com.peldevex.martial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.combat.CombatService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.SectWeaponAnimations;
import com.peldevex.item.MurimItems;
import com.peldevex.network.TechniquePayloads;
import com.peldevex.qi.QiService;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

import net.dawn_day.gameasset.animation.DawnDayAnimations;
import yesman.epicfight.gameasset.Animations;

/** One test per martial art: its core technique or passive, cast or struck the way the game does. */
class MartialArtsTest {

    /** Where these tests stand: far from the spawn and from other areas, on strips of their own. */
    private static final int X0 = 1000;

    /** A fresh player on its own strip of ground at z, facing +X, who knows the art as main art. */
    private static ServerPlayer disciple(int z, ResourceLocation art) {
        // Lays a grass floor at y 64 and clears four blocks of air above it (y 65 to 68), over x
        // from X0 - 6 to X0 + 12 and z from z - 2 to z + 2. Flag 3 on setBlock notifies neighbours
        // and sends the change to clients. The six blocks behind the start leave room for moves
        // that put the player or the foe behind, and twelve ahead reach the farthest foes the
        // tests place (eight blocks out).
        ServerPlayer p = Boot.player();
        ServerLevel level = p.serverLevel();
        for (int x = -6; x <= 12; x++) {
            for (int dz = -2; dz <= 2; dz++) {
                level.setBlock(new BlockPos(x + X0, 64, z + dz), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                for (int y = 65; y <= 68; y++) {
                    level.setBlock(new BlockPos(x + X0, y, z + dz), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        // Yaw -90 faces +X, toward where foe puts zombies; x and z are block centres, and y 65
        // stands on the grass.
        p.moveTo(X0 + 0.5, 65, z + 0.5, -90, 0);
        p.setOnGround(true);
        // Learning comes before setMainArt so the art is known when it becomes main. Combat mode
        // is on and qi is full, so qi assertions such as 100 - qiCost start from a known value.
        MartialService.learn(p, MartialArts.art(art));
        MartialService.setMainArt(p, art);
        CombatService.setCombatMode(p, true);
        QiService.refillQi(p);
        return p;
    }

    /** A tough zombie dx blocks ahead of the player, facing it. */
    private static Zombie foe(ServerPlayer p, double dx) {
        // 400 health lets many hits land without a kill, so the health lost can be measured as
        // maxHealth - health.
        Zombie z = EntityType.ZOMBIE.create(p.level());
        z.getAttribute(Attributes.MAX_HEALTH).setBaseValue(400);
        z.setHealth(400);
        // It stands its ground, as a foe pressing in would: knockback does not carry it out of reach.
        z.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        // Yaw 90 faces -X, back at the player, so the player's blows and the zombie's own attacks
        // count as frontal.
        z.moveTo(p.getX() + dx, p.getY(), p.getZ(), 90, 0);
        z.setOnGround(true);
        // The zombie is fully set up before it is added, so it enters the level already placed and
        // facing.
        p.level().addFreshEntity(z);
        return z;
    }

    /**
     * Id of the attack-damage modifier that the Scarlet Tear sword adds, looked up by the Sanguine
     * tests.
     */
    private static final ResourceLocation BLOOD_SWORD =
            ResourceLocation.fromNamespaceAndPath("peldevex", "blood_sword");

    private static void hold(ServerPlayer p, net.minecraft.world.item.Item item) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /**
     * Starts the animation with no transition time, then runs the server for the given ticks so
     * the animation's hit frames and the art's hooks run before anything is asserted.
     */
    private static void swing(ServerPlayer p,
            yesman.epicfight.api.animation.AnimationManager.AnimationAccessor<? extends
                    yesman.epicfight.api.animation.types.StaticAnimation> animation, int ticks) {
        EpicFightBridge.patch(p).playAnimationSynchronized(animation, 0.0F);
        Boot.tick(ticks);
    }

    private static int slotOf(ServerPlayer p, MartialArts.Technique t) {
        // The bar holds Optional ids, so the search wraps the id in Optional.of; Optional equality
        // compares contents. A technique missing from the bar gives -1, as List.indexOf does.
        return MartialService.data(p).bar().indexOf(Optional.of(t.id()));
    }

    // ---- Azure Cloud Sword ---------------------------------------------------------------------

    /** The basic attack chain Epic Fight asks of the weapon in the main hand. */
    private static java.util.List<yesman.epicfight.api.animation.AnimationManager.AnimationAccessor<? extends
            yesman.epicfight.api.animation.types.AttackAnimation>> combo(ServerPlayer p) {
        // Asks the main hand's item capability for its auto-attack motions, the same chain a
        // click-attack plays, so it changes whenever the held item or the active stance changes.
        var patch = EpicFightBridge.patch(p);
        return patch.getPrimaryItemCapability().getAutoAttackMotion(patch);
    }

    /** Hits landed on the entity from now on. */
    private static java.util.concurrent.atomic.AtomicInteger hitsOn(net.minecraft.world.entity.LivingEntity e) {
        // Counts LivingDamageEvent.Post events for this one entity, i.e. blows that got through.
        // The listener is registered on the global bus and not removed here, so it keeps running
        // after the test; it only counts events for its own entity.
        java.util.concurrent.atomic.AtomicInteger hits = new java.util.concurrent.atomic.AtomicInteger();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post ev) -> {
                    if (ev.getEntity() == e) hits.incrementAndGet();
                });
        return hits;
    }

    @Test // MA-AZURE-01
    void flowingCloudStanceMakesTheSwordsComboItsFourStrikesWindStepAndTheAirStrike() {
        // The chain is read with the stance active and a sword held, so it has to reflect the
        // stance's strikes and not the sword's default motions.
        ServerPlayer p = disciple(98, MartialArts.AZURE_CLOUD_SWORD);
        hold(p, net.minecraft.world.item.Items.IRON_SWORD);
        var chain = combo(p);
        // The stance's stored strikes, mapped to animations, must be exactly the first four links
        // of the chain; links 4 and 5 must be Wind Step and the falling-rain air strike, six links
        // in all.
        var strikes = MartialService.data(p).strikes(MartialArts.FLOWING_CLOUD_STANCE).stream()
                .map(AzureCloudSword::strikeAnimation).toList();
        assertEquals(4, strikes.size());
        assertEquals(strikes, chain.subList(0, 4));
        assertEquals(java.util.List.of(MurimAnimations.WIND_STEP, MurimAnimations.FALLING_RAIN_AIR), chain.subList(4, 6));
        // 1.8 blocks is inside sword reach, so the first link's 20 ticks are enough for it to
        // land.
        Zombie z = foe(p, 1.8);
        swing(p, chain.get(0), 20);
        assertTrue(z.getHealth() < z.getMaxHealth(), "the first strike lands");
        // Removed so it cannot get in the way of later tests on the same strip.
        z.discard();
    }

    @Test // MA-AZURE-04, MA-16
    void aRiposteDrizzleLandsAllSevenHitsOnAFoeAndBreaksItsGuard() {
        ServerPlayer p = disciple(104, MartialArts.AZURE_CLOUD_SWORD);
        hold(p, net.minecraft.world.item.Items.IRON_SWORD);
        MartialService.unlock(p, MartialArts.THOUSAND_DRIZZLE);
        Zombie z = foe(p, 1.8);
        // Unlike the default foe, this one can be knocked back, so the count of seven also shows
        // the drizzle keeps reaching a foe it pushes.
        z.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0);
        var hits = hitsOn(z);
        // The perfect parry comes before the cast, so the drizzle is cast as a riposte.
        MartialCombat.onPerfectParry(p, z);
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slotOf(p, MartialArts.THOUSAND_DRIZZLE)));
        // 26 ticks let every thrust and the finisher play before the count is read.
        Boot.tick(26);
        assertEquals(7, hits.get(), "six thrusts and the finisher");
        assertTrue(MartialCombat.guardBroken(z));
        z.discard();
    }

    @Test // MA-AZURE-03, MA-AZURE-02
    void swallowReturnsStepsBehindTheParriedFoeAndIsDiscovered() {
        ServerPlayer p = disciple(-40, MartialArts.AZURE_CLOUD_SWORD);
        hold(p, net.minecraft.world.item.Items.IRON_SWORD);
        // Placed at 2.5 blocks, so ending up at a larger x than the foe means the player passed it
        // along +X.
        Zombie z = foe(p, 2.5);
        MartialCombat.onPerfectParry(p, z);
        // The cast goes as a client payload through the network handler, and said captures the
        // messages sent meanwhile, so the discovery message key can be checked in the output.
        String out = MartialFrameworkTest.said(() ->
                MartialFrameworkTest.send(p, new TechniquePayloads.Cast(slotOf(p, MartialArts.CLOUD_STEP_SLASH))));
        assertTrue(p.getX() > z.getX(), "behind the foe's back: " + p.getX() + " vs " + z.getX());
        assertTrue(MartialService.data(p).hasTechnique(MartialArts.SWALLOW_RETURNS.id()));
        assertTrue(out.contains("technique.peldevex.swallow_returns.discovered"), out);
        // Past the five-tick window the riposte is a plain Cloud Step: no second teleport.
        Boot.tick(60);
        MartialService.clearCooldownsForTests(p);
        double x = p.getX();
        MartialCombat.onPerfectParry(p, z);
        Boot.tick(6);
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slotOf(p, MartialArts.CLOUD_STEP_SLASH)));
        assertEquals(x, p.getX(), 0.5);
    }

    @Test // MA-AZURE-02, MA-04
    void evolvedCloudStepGivesOneFreeSecondStepOnItsCooldown() {
        ServerPlayer p = disciple(-46, MartialArts.AZURE_CLOUD_SWORD);
        hold(p, net.minecraft.world.item.Items.IRON_SWORD);
        // Without evolution, a recast 14 ticks after the first must report COOLDOWN.
        int slot = slotOf(p, MartialArts.CLOUD_STEP_SLASH);
        // Not evolved: the recast waits for the cooldown.
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slot));
        Boot.tick(14);
        assertEquals(MartialService.CastResult.COOLDOWN, MartialService.castSlot(p, slot));
        // Style mastery (100 + 20 + 0 + 0) / 4 = 30 evolves it into the Thousand-Li Cloud Step.
        MartialService.clearCooldownsForTests(p);
        MartialService.setMastery(p, MartialArts.FLOWING_CLOUD_STANCE.id(), 100);
        MartialService.setMastery(p, MartialArts.CLOUD_STEP_SLASH.id(), 20);
        // With those two masteries the art must count the step as evolved; the earlier cooldown
        // was cleared, so the next cast starts the evolved behaviour from scratch.
        assertTrue(MartialService.data(p).evolved(MartialArts.art(MartialArts.AZURE_CLOUD_SWORD), MartialArts.CLOUD_STEP_SLASH.id()));
        Boot.tick(20);
        // Refilled so the later qi comparison starts from full and a free second step can show as
        // no drop.
        QiService.refillQi(p);
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slot));
        double qi = QiService.getQi(p);
        Boot.tick(14);
        // Read before the second step, so equal readings after it show the free step neither
        // restarts nor extends the running cooldown.
        int left = MartialService.cooldownLeft(p, MartialArts.CLOUD_STEP_SLASH.id());
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slot));
        assertTrue(QiService.getQi(p) >= qi, "the second step is free");
        assertEquals(left, MartialService.cooldownLeft(p, MartialArts.CLOUD_STEP_SLASH.id()), "the first cooldown runs on");
        // A third cast in the same cooldown must be refused, so the free step is granted at most
        // once.
        Boot.tick(14);
        assertEquals(MartialService.CastResult.COOLDOWN, MartialService.castSlot(p, slot), "only one second step");
    }

    @Test // MA-AZURE-04, MA-AZURE-06
    void thousandDrizzleWithNobodyCloseSendsAQiBladeThatStrikesOnce() {
        ServerPlayer p = disciple(-52, MartialArts.AZURE_CLOUD_SWORD);
        hold(p, net.minecraft.world.item.Items.IRON_SWORD);
        MartialService.unlock(p, MartialArts.THOUSAND_DRIZZLE);
        // Seven blocks is beyond melee reach, so the drizzle has to go out as a qi blade to hit
        // it.
        Zombie z = foe(p, 7);
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slotOf(p, MartialArts.THOUSAND_DRIZZLE)));
        Boot.tick(40);
        float once = z.getMaxHealth() - z.getHealth();
        assertTrue(once > 0, "the blade reaches the far foe");
        // One cast adds exactly one mastery point.
        assertEquals(1, MartialService.data(p).mastery(MartialArts.THOUSAND_DRIZZLE.id()));
        Boot.tick(40);
        // Another 40 ticks must not change the damage, so the blade hits each target once.
        assertEquals(once, z.getMaxHealth() - z.getHealth(), 1e-4, "one hit per target");
    }

    @Test // MA-04, MA-AZURE-05, MA-STARS-02
    void crescentNeedsRoomAboveAndDipperStepsNeedsATarget() {
        ServerPlayer p = disciple(-64, MartialArts.AZURE_CLOUD_SWORD);
        hold(p, net.minecraft.world.item.Items.IRON_SWORD);
        MartialService.unlock(p, MartialArts.HEAVEN_SPLITTING_CRESCENT);
        // A stone four blocks above the player's feet is at y 69, just above the cleared air, and
        // must make the crescent fail with the no_room message.
        p.serverLevel().setBlock(p.blockPosition().above(4), Blocks.STONE.defaultBlockState(), 3);
        String out = MartialFrameworkTest.said(() -> MartialFrameworkTest.send(p,
                new TechniquePayloads.Cast(slotOf(p, MartialArts.HEAVEN_SPLITTING_CRESCENT))));
        assertTrue(out.contains("technique.peldevex.cast.no_room"), out);
        p.serverLevel().setBlock(p.blockPosition().above(4), Blocks.AIR.defaultBlockState(), 3);

        // A second art is learned and its weapon held, without changing the main art, to reach
        // Dipper Steps from the same bar.
        MartialService.learn(p, MartialArts.art(MartialArts.SEVEN_STARS_SWORD));
        MartialService.unlock(p, MartialArts.DIPPER_STEPS);
        hold(p, SevenStarsItems.FLORETT.get());
        int dipper = slotOf(p, MartialArts.DIPPER_STEPS);
        out = MartialFrameworkTest.said(() -> MartialFrameworkTest.send(p, new TechniquePayloads.Cast(dipper)));
        // With no foe ahead the cast fails with no_target and qi stays at 100, so a refused cast
        // spends nothing.
        assertTrue(out.contains("technique.peldevex.cast.no_target"), out);
        assertEquals(100, QiService.getQi(p), 1e-6);
        // Once a foe stands three blocks ahead, the same slot casts.
        foe(p, 3);
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, dipper));
    }

    // ---- Long Fist -----------------------------------------------------------------------------

    @Test // MA-LONGFIST-02, MA-15
    void steadyBreathTurnsAPerfectParryIntoQiAndTigerStepPunchIsBareHanded() {
        ServerPlayer p = disciple(-34, MartialArts.LONG_FIST);
        Zombie z = foe(p, 1.6);
        // Qi goes from 100 to 50, and the perfect parry must add 5 to reach 55.
        QiService.removeQi(p, 50);
        MartialCombat.onPerfectParry(p, z);
        assertEquals(55, QiService.getQi(p), 1e-6);
        // A parry in this art gives qi but sets up no riposte.
        assertNull(MartialCombat.riposte(p), "the riposte is the Azure stance's");
        // With Traveller's Staff as main art, a second parry leaves qi at 55, so the breath is
        // tied to the main art.
        MartialService.learn(p, MartialArts.art(MartialArts.TRAVELLER_STAFF));
        MartialService.setMainArt(p, MartialArts.TRAVELLER_STAFF);
        MartialCombat.onPerfectParry(p, z);
        assertEquals(55, QiService.getQi(p), 1e-6, "no breath outside the stance");
        hold(p, net.minecraft.world.item.Items.IRON_SWORD);
        // Slot 0 refuses with a sword in hand and casts with an empty hand; the 20 ticks let the
        // punch reach the foe 1.6 blocks ahead.
        assertEquals(MartialService.CastResult.NO_WEAPON, MartialService.castSlot(p, 0));
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, 0));
        Boot.tick(20);
        assertTrue(z.getHealth() < z.getMaxHealth());
    }

    @Test // MA-LONGFIST-02
    void aFullRapidFistsFlurryOnOneFoeCountsForTheUnbrokenFlurry() {
        ServerPlayer p = disciple(110, MartialArts.LONG_FIST);
        MartialService.unlock(p, MartialArts.RAPID_FISTS);
        Zombie z = foe(p, 1.6);
        // Knockback is allowed again, so the flurry must keep landing on a foe it pushes to count
        // as unbroken.
        z.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0);
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slotOf(p, MartialArts.RAPID_FISTS)));
        Boot.tick(30);
        // One complete flurry on a single foe raises the Unbroken Flurry counter by one.
        assertEquals(1, MartialService.data(p).progress(MartialArts.UNBROKEN_FLURRY_FULL));
        z.discard();
    }

    // ---- Celestial Peak Spear ------------------------------------------------------------------

    @Test // MA-PEAK-01, MA-10
    void piercingDragonNeedsASpearAndCountsItsHits() {
        ServerPlayer p = disciple(-28, MartialArts.CELESTIAL_PEAK_SPEAR);
        Zombie z = foe(p, 2.5);
        // Slot 0 refuses a sword and casts with a spear in hand.
        hold(p, net.minecraft.world.item.Items.IRON_SWORD);
        assertEquals(MartialService.CastResult.NO_WEAPON, MartialService.castSlot(p, 0));
        hold(p, MurimItems.ALLIANCE_SPEAR.get());
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, 0));
        Boot.tick(40);
        assertTrue(z.getHealth() < z.getMaxHealth(), "the dragon lands");
        // The Piercing Dragon hits counter reads exactly 1 after the cast.
        assertEquals(1, MartialService.data(p).progress(MartialArts.FIRST_LINE_DRAGON_HITS));
    }

    // ---- Traveller's Staff ---------------------------------------------------------------------

    @Test // MA-STAFF-03, MA-05
    void spinningRampartTurnsFrontalBlowsDrainsQiAndItsKeyEndsIt() {
        ServerPlayer p = disciple(-22, MartialArts.TRAVELLER_STAFF);
        hold(p, MurimItems.TRAVELLER_STAFF.get());
        Zombie z = foe(p, 2);
        int slot = slotOf(p, MartialArts.SPINNING_RAMPART);
        // The rampart must be on the bar, or every later slot call would go to index -1.
        assertTrue(slot >= 0);
        // A plain cast does not start it; the held key (Aim) does.
        assertEquals(MartialService.CastResult.FAILED, MartialService.castSlot(p, slot));
        // The Aim payload, sent while the key is held, is what starts the spin; qi then drops by
        // the technique's cost.
        MartialFrameworkTest.send(p, new TechniquePayloads.Aim(slot));
        assertTrue(TravellerStaff.spinning(p));
        assertEquals(100 - MartialArts.SPINNING_RAMPART.qiCost(), QiService.getQi(p), 1e-6);
        // Its own opening clip does not end it.
        Boot.tick(10);
        assertTrue(TravellerStaff.spinning(p));
        // Ten ticks at 0.25 qi a tick drain 2.5. The literal 90 is only consistent with the check
        // just above if the rampart costs 10 qi.
        assertEquals(90 - 10 * 0.25, QiService.getQi(p), 0.1, "the spin drains qi");
        float health = p.getHealth();
        // The zombie stands ahead facing the player, so this 6-point mob attack hits the front and
        // must leave health unchanged.
        p.hurt(p.damageSources().mobAttack(z), 6);
        assertEquals(health, p.getHealth(), "a frontal blow is turned");
        // Other techniques report HINDERED while spinning; casting the rampart's own slot ends the
        // spin and starts its full cooldown.
        assertEquals(MartialService.CastResult.HINDERED, MartialService.castSlot(p, slotOf(p, MartialArts.VERTICAL_STRIKE)));
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slot));
        assertFalse(TravellerStaff.spinning(p));
        assertEquals(MartialArts.SPINNING_RAMPART.cooldownTicks(),
                MartialService.cooldownLeft(p, MartialArts.SPINNING_RAMPART.id()));
    }

    @Test // MA-STAFF-01, MA-13
    void theThirdChainedStaffStrikeResonatesAgainstTheComboDecay() {
        ServerPlayer p = disciple(74, MartialArts.TRAVELLER_STAFF);
        hold(p, MurimItems.TRAVELLER_STAFF.get());
        Zombie z = foe(p, 1.8);
        // Armor is zeroed so the ratios of damage dealt show only the art's multipliers.
        z.getAttribute(Attributes.ARMOR).setBaseValue(0);
        float[] dealt = new float[3];
        // The staff swings its own chain: Epic Fight's spear strikes.
        var strike = yesman.epicfight.world.capabilities.EpicFightCapabilities.getItemStackCapability(p.getMainHandItem())
                .getAutoAttackMotion(EpicFightBridge.patch(p)).getFirst();
        for (int i = 0; i < 3; i++) {
            float before = z.getHealth();
            swing(p, strike, 20);
            dealt[i] = before - z.getHealth();
        }
        assertTrue(dealt[0] > 0);
        // Each prior hit on the foe takes 8%; the third of the chain is doubled.
        assertEquals(0.92F, dealt[1] / dealt[0], 0.01F);
        assertEquals(0.84F * MartialCombat.THIRD_RESONANCE_FACTOR, dealt[2] / dealt[0], 0.01F);
    }

    // ---- Mountain Shattering Fist --------------------------------------------------------------

    @Test // MA-MOUNTAIN-01
    void crushingPunchBoresThroughStoneAndCountsTheBlocks() {
        ServerPlayer p = disciple(-16, MartialArts.MOUNTAIN_SHATTERING_FIST);
        ServerLevel level = p.serverLevel();
        // Fills a block of stone five long (X0 + 1 to X0 + 5), two high (y 65 and 66) and three
        // wide (z -17 to -15) in front of a player standing at z -16.
        for (int x = X0 + 1; x <= X0 + 5; x++) {
            for (int y = 65; y <= 66; y++) {
                for (int z = -17; z <= -15; z++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, 0));
        Boot.tick(20);
        int broken = 0;
        // Counts air blocks on the player's own line at foot height; at least three must be gone,
        // and the progress counter must have counted at least as many blocks.
        for (int x = X0 + 1; x <= X0 + 5; x++) {
            BlockState s = level.getBlockState(new BlockPos(x, 65, -16));
            if (s.isAir()) broken++;
        }
        assertTrue(broken >= 3, "a tunnel ahead: " + broken);
        assertTrue(MartialService.data(p).progress(MartialArts.SHATTER_THE_STONE_BLOCKS) >= broken);
    }

    @Test // MA-MOUNTAIN-02 (stone hands): bare-handed in the stance, a stone digs three times as fast as with a blade
    void bareHandsInTheStanceDigStoneThreeTimesAsFast() {
        ServerPlayer p = disciple(98, MartialArts.MOUNTAIN_SHATTERING_FIST);
        ServerLevel level = p.serverLevel();
        // The stone sits one block ahead in the +X direction, which is why the dig is started on
        // its west face.
        BlockPos stone = new BlockPos(X0 + 1, 65, 98);
        // karst limestone, hardness 1.5, by hand: 1/150 of it a tick, so 50 ticks with stone hands
        for (boolean bare : new boolean[] {true, false}) {
            // Bare hands first, then the Bishou blade. Items.AIR gives an empty stack, and the
            // stone is placed again at the start of each round.
            hold(p, bare ? net.minecraft.world.item.Items.AIR : MurimItems.BISHOU.get());
            level.setBlock(stone, com.peldevex.world.block.MurimBlocks.KARST_LIMESTONE.get().defaultBlockState(), 3);
            p.gameMode.handleBlockBreakAction(stone,
                    net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.Action.START,
                    net.minecraft.core.Direction.WEST);
            Boot.tick(50);
            assertEquals(bare, level.getBlockState(stone).isAir(), bare ? "stone hands" : "a blade digs at the usual pace");
            // Aborting clears the dig in progress so the next round starts from zero.
            p.gameMode.handleBlockBreakAction(stone,
                    net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.Action.ABORT,
                    net.minecraft.core.Direction.WEST);
        }
        // The stone is removed so the strip is left clear.
        level.removeBlock(stone, false);
    }

    // ---- Seven Stars Sword ---------------------------------------------------------------------

    @Test // MA-STARS-01
    void florettStrikesMarkStarsAndTheSeventhBursts() {
        ServerPlayer p = disciple(-10, MartialArts.SEVEN_STARS_SWORD);
        hold(p, SevenStarsItems.FLORETT.get());
        Zombie z = foe(p, 1.8);
        var florett = combo(p);
        // Each swing gets 25 ticks to land and count its stars before they are read.
        swing(p, florett.get(0), 25);
        assertEquals(2, SevenStarsSword.stars(p, z), "the Seven Stars Florett's first mark counts double");
        // Two perfect parries and the second strike together bring the count from 2 to 7.
        MartialCombat.onPerfectParry(p, z);
        MartialCombat.onPerfectParry(p, z);
        swing(p, florett.get(1), 25);
        assertEquals(7, SevenStarsSword.stars(p, z));
        float before = z.getHealth();
        // The third strike, on a full seven, bursts: the stars drop to 0, the foe loses health and
        // the burst counter reads 1.
        swing(p, florett.get(2), 25);
        assertEquals(0, SevenStarsSword.stars(p, z), "the full score bursts");
        assertTrue(z.getHealth() < before);
        assertEquals(1, MartialService.data(p).progress(MartialArts.SEVEN_POINTS_BURSTS));
    }

    // ---- Thunder Saber -------------------------------------------------------------------------

    @Test // MA-THUNDER-01, MA-THUNDER-02
    void greatswordSwingsBeatTheDrumsAndTheSecondSwingDischarges() {
        ServerPlayer p = disciple(-4, MartialArts.THUNDER_SABER);
        hold(p, ThunderSaberItems.ZHANMADAO.get());
        Zombie z = foe(p, 2);
        for (int i = 0; i < 3; i++) {
            // Three full first swings of the greatsword, 30 ticks each, give three beats and one
            // drum.
            swing(p, Animations.GREATSWORD_AUTO1, 30);
        }
        assertEquals(3, ThunderSaber.beats(p));
        assertEquals(1, ThunderSaber.drums(p));
        assertFalse(ThunderSaber.unshaken(p), "the window of the last swing has closed");
        // Started without ticking, so unshaken is checked in the very tick the counted swing
        // begins.
        EpicFightBridge.patch(p).playAnimationSynchronized(Animations.GREATSWORD_AUTO2, 0.0F);
        // A counted swing makes the wielder unshaken: knockback does not move them.
        assertTrue(ThunderSaber.unshaken(p));
        // Motion is zeroed first, so any motion the knockback added would show up in the
        // comparison.
        p.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        p.knockback(1.0, -1.0, 0.0);
        assertEquals(net.minecraft.world.phys.Vec3.ZERO, p.getDeltaMovement());
        // Letting the second swing play out while a drum stands must electrify the foe.
        Boot.tick(30);
        assertTrue(ThunderSaber.electrified(z), "a standing drum discharges on the second swing");
    }

    @Test // MA-THUNDER-04, MA-05, MA-18
    void heavensDrumIsPlantedByAimBlocksTheFrontAndDeathStartsItsCooldown() {
        ServerPlayer p = disciple(-58, MartialArts.THUNDER_SABER);
        hold(p, ThunderSaberItems.ZHANMADAO.get());
        MartialService.unlock(p, MartialArts.HEAVENS_DRUM);
        Zombie z = foe(p, 2);
        int slot = slotOf(p, MartialArts.HEAVENS_DRUM);
        // The Aim payload plants the drum and takes its qi cost at once.
        MartialFrameworkTest.send(p, new TechniquePayloads.Aim(slot));
        assertTrue(ThunderSaberMoves.drumming(p));
        assertEquals(100 - MartialArts.HEAVENS_DRUM.qiCost(), QiService.getQi(p), 1e-6);
        float health = p.getHealth();
        p.hurt(p.damageSources().mobAttack(z), 6);
        assertEquals(health, p.getHealth(), "a frontal blow lands on the drum");
        // While drumming, slot 0 reports HINDERED.
        assertEquals(MartialService.CastResult.HINDERED, MartialService.castSlot(p, 0));
        // Dying mid-drum ends it, and its cooldown starts instead of staying held.
        p.hurt(p.damageSources().generic(), 1000);
        assertFalse(p.isAlive());
        assertFalse(ThunderSaberMoves.drumming(p));
        assertEquals(MartialArts.HEAVENS_DRUM.cooldownTicks(),
                MartialService.cooldownLeft(p, MartialArts.HEAVENS_DRUM.id()));
    }

    @Test // MA-THUNDER-07
    void theStormGivesTheThunderManualOnceToAStrongEnoughSaberBearerByARod() {
        // The main art here is Long Fist; holding the Zhanmadao near a rod during the storm is
        // what counts.
        ServerPlayer p = disciple(68, MartialArts.LONG_FIST);
        hold(p, ThunderSaberItems.ZHANMADAO.get());
        // The lightning rod is two blocks east (+X) of the player, inside the cleared strip.
        p.serverLevel().setBlock(p.blockPosition().east(2), Blocks.LIGHTNING_ROD.defaultBlockState(), 3);
        // A static flag, reset in finally, so a failed assertion cannot leave the storm on for
        // later tests.
        ThunderCalling.stormForTests = true;
        try {
            // Ten ticks at the starting realm must only give the silent message.
            String out = MartialFrameworkTest.said(() -> Boot.tick(10));
            assertTrue(out.contains("message.peldevex.thunder_calling.silent"), "too weak yet: " + out);
            // Breaks through realm by realm until the realm ordinal reaches the required realm.
            while (com.peldevex.cultivation.CultivationService.getRealm(p).ordinal() < ThunderCalling.REALM.ordinal()) {
                com.peldevex.cultivation.CultivationService.greatBreakthrough(p);
            }
            // CALL_TICKS plus a margin of 15 lets the call finish and hand over the manual.
            Boot.tick(ThunderCalling.CALL_TICKS + 15);
            assertTrue(ThunderCalling.given(p));
            assertTrue(p.getInventory().contains(new ItemStack(ThunderSaberItems.MANUAL.get())));
            // The manual is taken away and the saber held again, so a second grant would show in
            // the inventory.
            p.getInventory().clearContent();
            hold(p, ThunderSaberItems.ZHANMADAO.get());
            Boot.tick(ThunderCalling.CALL_TICKS + 15);
            assertFalse(p.getInventory().contains(new ItemStack(ThunderSaberItems.MANUAL.get())), "only once");
        } finally {
            ThunderCalling.stormForTests = false;
        }
    }

    // ---- Majin Fist ----------------------------------------------------------------------------

    @Test // MA-MAJIN-01
    void burningFistsSetTheFoeAlight() {
        ServerPlayer p = disciple(2, MartialArts.MAJIN_FIST);
        Zombie z = foe(p, 1.5);
        // Five ticks of the fist swing and ten more let the blow land and the burning apply.
        swing(p, Animations.FIST_AUTO1, 5);
        Boot.tick(10);
        assertTrue(z.getHealth() < z.getMaxHealth());
        assertTrue(z.getRemainingFireTicks() > 0, "the struck foe burns");
        assertEquals(1, MartialService.data(p).progress(MartialArts.KINDLING_BURNS));
    }

    @Test // MA-MAJIN-02, MA-18
    void leavingMidLeapGivesGravityBack() {
        ServerPlayer p = disciple(116, MartialArts.MAJIN_FIST);
        // The leap turns gravity off for the player.
        MajinFistArt.leap(p);
        assertTrue(p.isNoGravity());
        // The logout event is posted straight on the bus, so whatever handles it must clear the
        // leap and give gravity back.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(p));
        assertFalse(MajinFistArt.leaping(p));
        assertFalse(p.isNoGravity(), "saved without gravity, the player would float on return");
    }

    // ---- Overlord Spear ------------------------------------------------------------------------

    @Test // MA-OVERLORD-01
    void celestialStyleMasteryFiftyGrantsTheOverlordScrollAndSpearOnce() {
        ServerPlayer p = disciple(8, MartialArts.CELESTIAL_PEAK_SPEAR);
        MartialArts.Art celestial = MartialArts.art(MartialArts.CELESTIAL_PEAK_SPEAR);
        MartialService.setMastery(p, MartialArts.LONG_REACH.id(), 100);
        MartialService.setMastery(p, MartialArts.PIERCING_DRAGON.id(), 99);
        // 49 is one short of fifty, so the single point added next crosses the threshold.
        assertEquals(49, MartialService.data(p).styleMastery(celestial));
        String out = MartialFrameworkTest.said(() ->
                MartialProgress.addMastery(p, celestial, MartialArts.PIERCING_DRAGON.id(), 1));
        assertTrue(out.contains("art.peldevex.overlord_spear.enlightenment"), out);
        assertTrue(p.getInventory().contains(new ItemStack(MurimItems.OVERLORD_SPEAR_SCROLL.get())));
        assertTrue(p.getInventory().contains(new ItemStack(MurimItems.SPEAR_OF_RUIN.get())));
        // Falling back under fifty and crossing again gives nothing more.
        MartialService.setMastery(p, MartialArts.PIERCING_DRAGON.id(), 90);
        out = MartialFrameworkTest.said(() ->
                MartialProgress.addMastery(p, celestial, MartialArts.PIERCING_DRAGON.id(), 10));
        assertFalse(out.contains("overlord_spear.enlightenment"), out);
    }

    @Test // MA-OVERLORD-02, MA-13, MA-16
    void fiveStrikesChargeDominationAndTheSixthRamsThroughTheGuard() {
        ServerPlayer p = disciple(56, MartialArts.CELESTIAL_PEAK_SPEAR);
        MartialService.learn(p, MartialArts.art(MartialArts.OVERLORD_SPEAR));
        MartialService.setMainArt(p, MartialArts.OVERLORD_SPEAR);
        hold(p, MurimItems.SPEAR_OF_RUIN.get());
        Zombie z = foe(p, 2);
        for (int i = 0; i < 5; i++) {
            // Resetting the zombie's invulnerability ticks lets each swing register as a hit of
            // its own.
            z.invulnerableTime = 0;
            swing(p, Animations.SPEAR_TWOHAND_AUTO1, 15);
        }
        // Five hits store five charges and do not yet break the guard.
        assertEquals(5, OverlordSpear.charges(p));
        assertFalse(MartialCombat.guardBroken(z));
        z.invulnerableTime = 0;
        // The sixth hit spends all five charges and breaks the guard.
        swing(p, Animations.SPEAR_TWOHAND_AUTO1, 15);
        assertEquals(0, OverlordSpear.charges(p), "the ram spends them");
        assertTrue(MartialCombat.guardBroken(z), "the ram breaks the guard");
    }

    // ---- Crescent Moon Halberd -----------------------------------------------------------------

    @Test // MA-MOON-01
    void aDodgeLeavesALuringReflectionThatAForeignHitShatters() {
        ServerPlayer p = disciple(14, MartialArts.CRESCENT_MOON_HALBERD);
        hold(p, MurimItems.CRESCENT_MOON_HALBERD.get());
        Zombie z = foe(p, 6);
        // The zombie is set on the player first, so a changed target can only come from the
        // reflection's lure.
        z.setTarget(p);
        // Two ticks into a forward roll are enough to leave exactly one reflection.
        swing(p, Animations.BIPED_ROLL_FORWARD, 2);
        assertEquals(1, CrescentMoonHalberd.reflections(p).size());
        ReflectionEntity image = CrescentMoonHalberd.reflections(p).getFirst();
        assertEquals(image, z.getTarget(), "the foe is lured onto the image");
        // A hit from the zombie, not the player, is what shatters the image; two ticks let it go.
        image.hurt(p.damageSources().mobAttack(z), 1);
        Boot.tick(2);
        assertTrue(CrescentMoonHalberd.reflections(p).isEmpty(), "a foreign hit shatters it");
    }

    @Test // MA-MOON-02
    void aHallOfMirrorsCastOffTheBeatStillGrowsItsMastery() {
        ServerPlayer p = disciple(116, MartialArts.CRESCENT_MOON_HALBERD);
        hold(p, MurimItems.CRESCENT_MOON_HALBERD.get());
        MartialService.unlock(p, MartialArts.HALL_OF_MIRRORS);
        Zombie z = foe(p, 4);
        // With AI off the foe stays where it was placed for the whole hall.
        z.setNoAi(true);
        // Cast ten ticks off a multiple of twenty, as most casts are.
        Boot.tick((int) Math.floorMod(10 - p.level().getGameTime(), 20L));
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slotOf(p, MartialArts.HALL_OF_MIRRORS)));
        // The hall runs HALL_TICKS; two more ticks let its mastery be awarded.
        Boot.tick(CrescentMoonHalberd.HALL_TICKS + 2);
        assertTrue(MartialService.data(p).mastery(MartialArts.HALL_OF_MIRRORS.id()) > 0);
        z.discard();
    }

    // ---- Raven Art -----------------------------------------------------------------------------

    @Test // MA-RAVEN-01
    void ravenGateSwallowsTheFoeIntoTheHallsAndGivesItBack() {
        ServerPlayer p = disciple(20, MartialArts.RAVEN_ART);
        hold(p, MurimItems.IRON_FAN.get());
        Zombie z = foe(p, 5);
        java.util.UUID id = z.getUUID();
        // Slot 0 opens the gate on the foe five blocks ahead; twelve ticks later it must be gone
        // from the level.
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, 0));
        Boot.tick(12);
        assertNull(p.serverLevel().getEntity(id), "swallowed");
        // After GATE_TICKS more ticks the same UUID is back in the level and the gate has one
        // mastery point.
        Boot.tick(RavenArt.GATE_TICKS);
        assertNotNull(p.serverLevel().getEntity(id), "given back");
        assertEquals(1, MartialService.data(p).mastery(MartialArts.RAVEN_GATE.id()));
    }

    @Test // MA-RAVEN-06
    void theFourthFanStrikeFoldsTheFoeBehindThePlayer() {
        ServerPlayer p = disciple(44, MartialArts.RAVEN_ART);
        hold(p, MurimItems.IRON_FAN.get());
        Zombie z = foe(p, 1.6);
        // Three fan strikes leave three rifts while the foe is still ahead at a larger x.
        swing(p, SectWeaponAnimations.FAN_AUTO1, 15);
        swing(p, SectWeaponAnimations.FAN_AUTO2, 15);
        swing(p, SectWeaponAnimations.FAN_AUTO3, 15);
        assertEquals(3, RavenArt.rifts(z));
        assertTrue(z.getX() > p.getX());
        // The fourth strike moves the foe to a smaller x than the player and clears its rifts.
        swing(p, SectWeaponAnimations.FAN_AUTO4, 15);
        assertTrue(z.getX() < p.getX(), "folded behind: " + z.getX() + " vs " + p.getX());
        assertEquals(0, RavenArt.rifts(z));
    }

    @Test // MA-RAVEN-08, MA-18
    void aFamiliarPerchesWhileRavenIsTheMainArtAndFliesOffWhenItIsNot() {
        ServerPlayer p = disciple(62, MartialArts.RAVEN_ART);
        // Twelve ticks bring the familiar within four blocks; twelve more must leave the same
        // instance, not a new bird.
        Boot.tick(12);
        RavenFamiliarEntity raven = RavenArt.familiar(p);
        assertNotNull(raven, "the bird comes");
        assertTrue(raven.distanceTo(p) < 4);
        Boot.tick(12);
        assertEquals(raven, RavenArt.familiar(p), "one bird, kept");
        MartialService.learn(p, MartialArts.art(MartialArts.LONG_FIST));
        MartialService.setMainArt(p, MartialArts.LONG_FIST);
        // One tick after the main art changes, the familiar is gone from the art's lookup and
        // removed from the world.
        Boot.tick(1);
        assertNull(RavenArt.familiar(p));
        assertTrue(raven.isRemoved());
    }

    @Test // MA-RAVEN-02
    void exchangeSwapsPlacesWithTheFoeAhead() {
        ServerPlayer p = disciple(92, MartialArts.RAVEN_ART);
        hold(p, MurimItems.IRON_FAN.get());
        // Eight blocks ahead; after the cast each ends up on the other's x, within 0.01.
        Zombie z = foe(p, 8);
        double px = p.getX();
        double zx = z.getX();
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slotOf(p, MartialArts.EXCHANGE)));
        Boot.tick(10);
        assertEquals(zx, p.getX(), 0.01);
        assertEquals(px, z.getX(), 0.01);
    }

    // ---- Golden Bell ---------------------------------------------------------------------------

    @Test // MA-BELL-01, MA-04
    void bellFormSoftensBlowsDrainsQiAndItsKeyLeavesIt() {
        ServerPlayer p = disciple(26, MartialArts.GOLDEN_BELL);
        Zombie z = foe(p, 2);
        int slot = slotOf(p, MartialArts.GOLDEN_BELL_FORM);
        // The form starts on a plain cast, and its cooldown is held above 10 000 ticks while it
        // stands.
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slot));
        assertTrue(GoldenBell.inForm(p));
        assertTrue(MartialService.cooldownLeft(p, MartialArts.GOLDEN_BELL_FORM.id()) > 10_000, "held while it stands");
        float health = p.getHealth();
        // Invulnerability ticks are reset so the blow is not skipped.
        p.invulnerableTime = 0;
        p.hurt(p.damageSources().mobAttack(z), 10);
        // A 10-point blow costs about 6 health with a tolerance of 0.6, i.e. 40% is taken off.
        assertEquals(health - 10 * 0.6F, p.getHealth(), 0.6F);
        assertEquals(1, MartialService.data(p).progress(MartialArts.TAKE_THE_BLOW_BLOWS));
        double qi = QiService.getQi(p);
        // Twenty ticks must drain more than 3 qi; casting the slot again ends the form and sets
        // the full cooldown.
        Boot.tick(20);
        assertTrue(QiService.getQi(p) < qi - 3, "about 4 qi a second");
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slot));
        assertFalse(GoldenBell.inForm(p));
        assertEquals(MartialArts.GOLDEN_BELL_FORM.cooldownTicks(),
                MartialService.cooldownLeft(p, MartialArts.GOLDEN_BELL_FORM.id()));
    }

    @Test // MA-BELL-02
    void ironReboundReturnsTheBlowAndGoldenInTheFormReturnsMore() {
        ServerPlayer p = disciple(50, MartialArts.GOLDEN_BELL);
        MartialService.unlock(p, MartialArts.IRON_REBOUND);
        Zombie z = foe(p, 1.5);
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slotOf(p, MartialArts.IRON_REBOUND)));
        float health = p.getHealth();
        // With the rebound up, the 6-point blow costs no health and the zombie loses exactly 6.
        p.hurt(p.damageSources().mobAttack(z), 6);
        assertEquals(health, p.getHealth(), "the blow is returned");
        assertEquals(6, z.getMaxHealth() - z.getHealth(), 1e-3);
        assertEquals(1, MartialService.data(p).progress(MartialArts.RETURN_IT_BLOWS));
        // One blow per rebound.
        p.invulnerableTime = 0;
        p.hurt(p.damageSources().mobAttack(z), 2);
        assertTrue(p.getHealth() < health);

        // Cast inside the Bell Form, the rebound is golden: half again as hard.
        MartialService.clearCooldownsForTests(p);
        Boot.tick(65); // the rebound's clip runs its course (3 s in the stand-in)
        // The zombie is healed and its invulnerability cleared so the golden rebound's damage can
        // be measured from full health.
        z.setHealth(z.getMaxHealth());
        z.invulnerableTime = 0;
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slotOf(p, MartialArts.GOLDEN_BELL_FORM)));
        Boot.tick(65); // the form's opening clip runs its course (3 s in the stand-in)
        assertTrue(GoldenBell.inForm(p));
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slotOf(p, MartialArts.IRON_REBOUND)));
        p.invulnerableTime = 0;
        // Inside the form the returned blow is half again as hard: 6 × 1.5 = 9 off the zombie.
        p.hurt(p.damageSources().mobAttack(z), 6);
        assertEquals(9, z.getMaxHealth() - z.getHealth(), 1e-3);
    }

    @Test // MA-BELL-03
    void twentyEnemyBlowsTakenInTheFormDiscoverBellToll() {
        ServerPlayer p = disciple(80, MartialArts.GOLDEN_BELL);
        Zombie z = foe(p, 2);
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slotOf(p, MartialArts.GOLDEN_BELL_FORM)));
        // Nineteen 1-point blows, each from full health with invulnerability cleared, so every one
        // counts and the player never dies.
        for (int i = 0; i < 19; i++) {
            p.invulnerableTime = 0;
            p.setHealth(p.getMaxHealth());
            p.hurt(p.damageSources().mobAttack(z), 1);
        }
        assertFalse(MartialService.data(p).hasTechnique(MartialArts.BELL_TOLL.id()));
        p.invulnerableTime = 0;
        // The twentieth blow discovers Bell Toll, sends its message and brings the blows counter
        // to 20.
        String out = MartialFrameworkTest.said(() -> p.hurt(p.damageSources().mobAttack(z), 1));
        assertTrue(out.contains("technique.peldevex.bell_toll.discovered"), out);
        assertTrue(MartialService.data(p).hasTechnique(MartialArts.BELL_TOLL.id()));
        assertEquals(20, MartialService.data(p).progress(MartialArts.TAKE_THE_BLOW_BLOWS));
    }

    // ---- Sanguine Art --------------------------------------------------------------------------

    @Test // MA-SANGUINE-04, MA-SANGUINE-02
    void crimsonStrikesFillTheGaugeAndLeavingCombatDropsIt() {
        ServerPlayer p = disciple(32, MartialArts.SANGUINE_ART);
        Zombie z = foe(p, 1.5);
        // The crimson strike both damages the foe and adds to the gauge.
        swing(p, MurimAnimations.SANGUINE_STRAIGHT, 20);
        assertTrue(z.getHealth() < z.getMaxHealth());
        assertTrue(SanguineArt.state(p).gauge() > 0, "momentum from a crimson strike");
        // Leaving combat mode empties the gauge at once, with no tick needed.
        CombatService.setCombatMode(p, false);
        assertEquals(0, SanguineArt.state(p).gauge());
    }

    @Test // MA-SANGUINE-06, MA-04
    void scarletTearArmsABloodSwordThatBarsOtherCastsUntilItsKeyThrowsIt() {
        ServerPlayer p = disciple(38, MartialArts.SANGUINE_ART);
        MartialService.unlock(p, MartialArts.SCARLET_TEAR);
        // Qi max is raised to 1000 and refilled, so the sword and its throw are not held back by
        // qi.
        QiService.setQiMax(p, 1000);
        QiService.refillQi(p);
        int tear = slotOf(p, MartialArts.SCARLET_TEAR);
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, tear));
        assertTrue(SanguineArt.holdsSword(p));
        double armed = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // The blood sword's modifier is found by its id and must carry exactly SWORD_DAMAGE.
        assertEquals(SanguineArt.SWORD_DAMAGE,
                p.getAttribute(Attributes.ATTACK_DAMAGE).getModifiers().stream()
                        .filter(m -> m.id().equals(BLOOD_SWORD)).findFirst().orElseThrow().amount(), 1e-9);
        // While the sword is out, slot 0 is refused with the sword_out message.
        String out = MartialFrameworkTest.said(() -> MartialFrameworkTest.send(p, new TechniquePayloads.Cast(0)));
        assertTrue(out.contains("technique.peldevex.cast.sword_out"), out);
        double qi = QiService.getQi(p);
        Boot.tick(30);
        // After 30 ticks, casting Scarlet Tear again throws the sword; qi may dip by at most 1.
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, tear), "its key throws it");
        assertTrue(QiService.getQi(p) >= qi - 1, "the throw costs nothing more");
        Boot.tick(20);
        // Twenty ticks after the throw the sword is gone, its modifier removed and attack damage
        // below the armed value.
        assertFalse(SanguineArt.holdsSword(p));
        assertFalse(p.getAttribute(Attributes.ATTACK_DAMAGE).hasModifier(BLOOD_SWORD), "the sword's +5 leaves with it");
        assertTrue(p.getAttributeValue(Attributes.ATTACK_DAMAGE) < armed);
    }

    @Test // MA-SANGUINE-07, MA-SANGUINE-01
    void devourerFormHardensTheBodyAndOutlastsLeavingCombat() {
        ServerPlayer p = disciple(86, MartialArts.SANGUINE_ART);
        MartialService.unlock(p, MartialArts.BLOOD_CRYSTAL_FORM);
        QiService.setQiMax(p, 1000);
        // Grown to its realm's wall first, so the cast's qi spend brings no new stage bonuses.
        com.peldevex.cultivation.CultivationService.gainQiMax(p, 1,
                com.peldevex.cultivation.CultivationService.Source.TECHNIQUE);
        QiService.refillQi(p);
        Zombie z = foe(p, 2);
        p.setHealth(p.getMaxHealth());
        // A 4-point blow with no form active gives the plain damage taken, the baseline for the
        // ratio.
        p.hurt(p.damageSources().mobAttack(z), 4);
        float plain = p.getMaxHealth() - p.getHealth();
        // It needs a full gauge; a failed technique costs nothing and starts no cooldown.
        int slot = slotOf(p, MartialArts.BLOOD_CRYSTAL_FORM);
        // The gauge is not yet full, so the cast fails; qi stays at its max and no cooldown
        // starts.
        assertEquals(MartialService.CastResult.FAILED, MartialService.castSlot(p, slot));
        assertEquals(QiService.getQiMax(p), QiService.getQi(p), 1e-6);
        assertEquals(0, MartialService.cooldownLeft(p, MartialArts.BLOOD_CRYSTAL_FORM.id()));
        // Filling the gauge to MAX_GAUGE is what lets the same slot cast.
        SanguineArt.bloodCrystals(p, BloodCrystalState.MAX_GAUGE);
        assertEquals(MartialService.CastResult.CAST, MartialService.castSlot(p, slot));
        assertTrue(SanguineArt.state(p).active());
        p.setHealth(p.getMaxHealth());
        p.invulnerableTime = 0;
        p.hurt(p.damageSources().mobAttack(z), 4);
        // The same 4-point blow in the form costs 0.7 of the plain damage, 30% less.
        assertEquals(plain * 0.7F, p.getMaxHealth() - p.getHealth(), 0.01F);
        // The form holds its state through leaving combat.
        CombatService.setCombatMode(p, false);
        Boot.tick(1);
        assertTrue(SanguineArt.state(p).active());
    }

    @Test // MA-SANGUINE-14, MA-SANGUINE-01
    void theLastVialDrunkKeepsItsGaugeAndLeavesTheHandFree() {
        ServerPlayer p = disciple(98, MartialArts.SANGUINE_ART);
        hold(p, SanguineItems.BLOOD_VIAL.get());
        // Uses the vial as a right-click does; forty ticks let the drink finish.
        p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        Boot.tick(40);
        // The gauge equals the vial's CRYSTALS, the hand is empty and a glass bottle is in the
        // inventory.
        assertEquals(BloodVialItem.CRYSTALS, SanguineArt.state(p).gauge(), "the last vial's gauge stays");
        assertTrue(p.getMainHandItem().isEmpty());
        assertTrue(p.getInventory().contains(new ItemStack(net.minecraft.world.item.Items.GLASS_BOTTLE)));
    }

    @Test // MA-SANGUINE-13
    void scarletBloomCutShortRightBeforeTheBurstSetsTheVictimBackDown() {
        ServerPlayer p = disciple(122, MartialArts.SANGUINE_ART);
        // A second player is the victim, placed 1.5 blocks ahead and facing back.
        ServerPlayer victim = Boot.player();
        victim.moveTo(p.getX() + 1.5, 65, p.getZ(), 90, 0);
        ScarletBloom.start(p, victim);
        // Steps t = 0 .. BURST_TICK - 1: the victim hangs aloft and the burst is the next step.
        Boot.tick(ScarletBloom.BURST_TICK);
        assertTrue(victim.isNoGravity());
        // Aborting then must turn the victim's gravity back on and set them down at y 65.
        ScarletBloom.abort(p.getUUID(), p.server);
        assertFalse(victim.isNoGravity(), "no burst happened, so the victim is put back");
        assertEquals(65, victim.getY(), 1e-6);
    }

    // ---- Devouring Demon -----------------------------------------------------------------------

    @Test // MA-DEMON-04, MA-DEMON-03
    void kaguneCommandMakesABeastThatTakesLessDamage() {
        // Uses the launcher's own player and a plain zombie two blocks ahead, with no strip
        // cleared.
        StandInLauncher launcher = Boot.launcher();
        ServerPlayer host = launcher.player;
        Zombie z = EntityType.ZOMBIE.create(host.level());
        z.moveTo(host.getX() + 2, host.getY(), host.getZ(), 90, 0);
        host.level().addFreshEntity(z);
        try {
            host.setHealth(host.getMaxHealth());
            host.invulnerableTime = 0;
            // A 4-point blow from full health with no form gives the plain damage taken.
            host.hurt(host.damageSources().mobAttack(z), 4);
            float plain = host.getMaxHealth() - host.getHealth();
            // A command returns 1 on success; the demon form makes the player a beast.
            assertEquals(1, launcher.command("/kagune demon"));
            assertTrue(KaguneState.beast(host));
            host.setHealth(host.getMaxHealth());
            host.invulnerableTime = 0;
            host.hurt(host.damageSources().mobAttack(z), 4);
            float beast = host.getMaxHealth() - host.getHealth();
            // The same blow as a beast costs 0.75 of the plain damage.
            assertEquals(plain * 0.75F, beast, 0.01F);
            assertEquals(1, launcher.command("/kagune fury 60"));
            assertEquals(60, KaguneState.of(host).fury());
        } finally {
            // The finally turns the form off, removes the zombie and heals the host even when an
            // assertion fails, so the shared player is left in a normal state.
            launcher.command("/kagune off");
            z.discard();
            host.setHealth(host.getMaxHealth());
        }
        // Turning the form off must also reset fury to 0 and the form to NONE.
        assertEquals(KaguneState.Form.NONE, KaguneState.of(host).form());
        assertEquals(0, KaguneState.of(host).fury());
    }
}
