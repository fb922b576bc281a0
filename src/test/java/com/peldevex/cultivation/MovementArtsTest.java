/*
 * Tests the server side of three movement arts by going through the same path a client packet
 * takes: payloads go through toServer, the game advances with Boot.tick, and qi is read back
 * through QiService to see what each art cost. Each test makes its own player with a set qi
 * maximum and a full reserve, and places it at its own coordinates. It first checks that the art
 * is refused below the realm it needs, then raises the realm, and then walks through the cases
 * that stop or end the art.
 */
package com.peldevex.cultivation;

import static com.peldevex.cultivation.CultivationMethodTest.realm;
import static com.peldevex.cultivation.CultivationMethodTest.toServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.network.CultivationPayloads;
import com.peldevex.qi.QiService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Qinggong leaps, water walking and sword flight. */
class MovementArtsTest {

    /**
     * The maximum is set before the refill, so the reserve is filled to the new maximum and not
     * the old one. The same player is returned so a test can create it and store it in one line.
     */
    static ServerPlayer qiMax(ServerPlayer player, double max) {
        QiService.setQiMax(player, max);
        QiService.refillQi(player);
        return player;
    }

    // CULT-17
    @Test
    void leapInTheAirSpendsQiAndResetsTheFall() {
        ServerPlayer player = qiMax(Boot.player(), 100);
        player.teleportTo(-40.5, 70, 40.5);
        // The player is airborne and has fallen 5 blocks, so a leap that works shows up twice: as
        // spent qi and as fallDistance reset to 0.
        player.setOnGround(false);
        player.fallDistance = 5;
        double qi = QiService.getQi(player);
        toServer(player, new CultivationPayloads.Leap());
        // The player starts below Qi Guiding, so this leap must leave qi untouched. Every later
        // check measures against this same starting qi.
        assertEquals(qi, QiService.getQi(player), 1e-9, "below Qi Guiding no leap");
        realm(player, CultivationRealm.QI_GUIDING);
        toServer(player, new CultivationPayloads.Leap());
        assertEquals(qi - Qinggong.LEAP_COST, QiService.getQi(player), 1e-9);
        assertEquals(0, player.fallDistance, 1e-9);
        player.setOnGround(true);
        // With the player on the ground the leap is refused, so qi stays exactly one leap's cost
        // below the start.
        toServer(player, new CultivationPayloads.Leap());
        assertEquals(qi - Qinggong.LEAP_COST, QiService.getQi(player), 1e-9, "never from the ground");
        player.setOnGround(false);
        // Removing qi minus 3 leaves exactly 3 in the reserve. Qinggong.leap is then called
        // directly and must return false, so this check relies on LEAP_COST being more than 3.
        QiService.removeQi(player, QiService.getQi(player) - 3);
        assertFalse(Qinggong.leap(player), "a leap needs its whole cost in hand");
    }

    // CULT-18
    @Test
    void stillWaterHoldsASprintingLiquidationCultivatorForQi() {
        ServerPlayer player = qiMax(Boot.player(), 100);
        BlockPos water = new BlockPos(-44, 64, 44);
        // Flags 3 make setBlock update neighbours and send the change to clients.
        player.serverLevel().setBlock(water, Blocks.WATER.defaultBlockState(), 3);
        // The feet at y 64.9 sit inside the top of the water block at y 64, and the player is
        // sprinting. At the starting realm holdsAt must still say no.
        player.teleportTo(-43.5, 64.9, 44.5);
        player.setSprinting(true);
        assertFalse(WaterWalking.holdsAt(player, player.level(), water, player.level().getBlockState(water)));
        realm(player, CultivationRealm.QI_LIQUIDATION);
        assertTrue(WaterWalking.holdsAt(player, player.level(), water, player.level().getBlockState(water)));
        // With water stacked above it, the checked block is no longer a surface, so holdsAt turns
        // false even at Qi Liquidation.
        player.serverLevel().setBlock(water.above(), Blocks.WATER.defaultBlockState(), 3);
        assertFalse(WaterWalking.holdsAt(player, player.level(), water, player.level().getBlockState(water)),
                "water under water does not hold");
        // The air goes back first, so turning sprinting off afterwards shows that only the loss of
        // the sprint stops the hold.
        player.serverLevel().setBlock(water.above(), Blocks.AIR.defaultBlockState(), 3);
        player.setSprinting(false);
        assertFalse(WaterWalking.holdsAt(player, player.level(), water, player.level().getBlockState(water)));
        player.setSprinting(true);
        // the surface holds the runner up, and standing on it costs qi once a second
        player.setPos(-43.5, 65.2, 44.5);
        Boot.tick(5);
        String where = "y " + player.getY() + " ground " + player.onGround();
        assertEquals(64.9, player.getY(), 1e-6, where);
        assertTrue(WaterWalking.onWater(player), where);
        double qi = QiService.getQi(player);
        Boot.tick(20);
        // The tolerance of 100 * REGEN_IDLE / 100 matches this player's qi maximum of 100. It
        // covers at most one second of idle regeneration making up part of the drain.
        assertEquals(qi - WaterWalking.QI_PER_SECOND, QiService.getQi(player), 100 * CultivationRules.REGEN_IDLE / 100 + 1e-6);
        assertEquals(64.9, player.getY(), 1e-6);
        player.setSprinting(false);
        Boot.tick(5);
        // Once the sprint stops, five ticks are enough to take the player below 64.85, so the
        // surface no longer holds a walker.
        assertTrue(player.getY() < 64.85, "a walker sinks: " + player.getY());
        // The water block is replaced with grass, so the spot is not left as water after the test.
        player.serverLevel().setBlock(water, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
    }

    // CULT-23
    @Test
    void aChargedSwordCarriesACoreFormationFlyerForQiUntilLanded() {
        ServerPlayer player = qiMax(Boot.player(), 500);
        player.teleportTo(-36.5, 65, 40.5);
        realm(player, CultivationRealm.CORE_FORMATION);
        // This first charge lasts 35 ticks, longer than any threshold, while the hand is empty.
        // The mount then fails only because there is no sword.
        toServer(player, new CultivationPayloads.SwordFlight(CultivationPayloads.SwordFlight.CHARGE));
        Boot.tick(35);
        toServer(player, new CultivationPayloads.SwordFlight(CultivationPayloads.SwordFlight.MOUNT));
        assertFalse(SwordFlight.flying(player), "no sword in hand, no flight");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        toServer(player, new CultivationPayloads.SwordFlight(CultivationPayloads.SwordFlight.CHARGE));
        // A 10-tick charge is under the 30-tick threshold, so the mount must fail even with a
        // sword in hand.
        Boot.tick(10);
        toServer(player, new CultivationPayloads.SwordFlight(CultivationPayloads.SwordFlight.MOUNT));
        assertFalse(SwordFlight.flying(player), "a charge under 30 ticks does not mount");
        toServer(player, new CultivationPayloads.SwordFlight(CultivationPayloads.SwordFlight.CHARGE));
        // 31 ticks is the shortest charge past the 30-tick threshold.
        Boot.tick(31);
        toServer(player, new CultivationPayloads.SwordFlight(CultivationPayloads.SwordFlight.MOUNT));
        assertTrue(SwordFlight.flying(player));
        // An active flight shows in three places: SwordFlight.flying, the mayfly ability and no
        // gravity. The later checks expect all three to be cleared when the flight ends.
        assertTrue(player.getAbilities().mayfly);
        assertTrue(player.isNoGravity());
        // At y 80, any gravity would move the player within the next 20 ticks, so an unchanged y
        // proves the sword holds the flyer up.
        player.teleportTo(-36.5, 80, 40.5);
        double qi = QiService.getQi(player);
        Boot.tick(20);
        assertEquals(80, player.getY(), 1e-6, "the sword holds the flyer up");
        // a second of flight, less at most a second of idle regeneration
        assertEquals(qi - SwordFlight.QI_PER_SECOND, QiService.getQi(player), 500 * CultivationRules.REGEN_IDLE / 100 + 1e-6);
        // spent qi brings the flyer down gently
        QiService.removeQi(player, QiService.getQi(player) - 5);
        // Only 5 qi remains, and after 20 ticks the flight must have ended by itself. Slow falling
        // is applied, and mayfly and no gravity are both removed.
        Boot.tick(20);
        assertFalse(SwordFlight.flying(player));
        assertTrue(player.hasEffect(net.minecraft.world.effect.MobEffects.SLOW_FALLING));
        assertFalse(player.getAbilities().mayfly);
        assertFalse(player.isNoGravity());
        // landing by choice ends it too
        player.teleportTo(-36.5, 65, 40.5);
        player.resetFallDistance();
        QiService.refillQi(player);
        toServer(player, new CultivationPayloads.SwordFlight(CultivationPayloads.SwordFlight.CHARGE));
        Boot.tick(31);
        toServer(player, new CultivationPayloads.SwordFlight(CultivationPayloads.SwordFlight.MOUNT));
        assertTrue(SwordFlight.flying(player));
        // LAND ends the flight at once, without any tick passing.
        toServer(player, new CultivationPayloads.SwordFlight(CultivationPayloads.SwordFlight.LAND));
        assertFalse(SwordFlight.flying(player));
        assertFalse(player.isNoGravity());
        assertTrue(player.isAlive());
        // a flight ends with the body that flew: the body that replaces it does not fly
        toServer(player, new CultivationPayloads.SwordFlight(CultivationPayloads.SwordFlight.CHARGE));
        Boot.tick(31);
        toServer(player, new CultivationPayloads.SwordFlight(CultivationPayloads.SwordFlight.MOUNT));
        assertTrue(SwordFlight.flying(player));
        // The Clone event is posted with a fresh Boot.player() as the new body and the flyer as
        // the old one, with wasDeath set. Handling the event must end the flyer's flight.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone(Boot.player(), player, true));
        assertFalse(SwordFlight.flying(player));
    }
}
