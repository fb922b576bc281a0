/*
 * Tests meditation: sitting down with a Meditate START payload, the movement lock, and the aura
 * snapshot shared with clients. It also tests what ends a sitting: harm, STOP or mounting.
 * Condensation turns seated time with a full reserve into qi max through
 * CultivationRules.condensed, which yields less after the daily share of ticks, in a higher realm
 * and in a weaker place. Motes spawned by MeditationOrbs around a seated player can be grasped
 * with an Absorb payload to refill qi or, for a golden one, to raise qi max. The last test checks
 * that CultivationService.placeAt picks the strongest place that applies.
 */
package com.peldevex.cultivation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.cultivation.inner.QiMoteEntity;
import com.peldevex.network.CultivationPayloads;
import com.peldevex.qi.QiService;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** Meditation: sitting down, condensation, motes and the aura snapshot. */
class MeditationTest {

    /**
     * Teleports a player, lets two ticks pass and sends START through the payload handler. It
     * fails unless the player is then seated.
     */
    static ServerPlayer seated(double x, double z) {
        ServerPlayer player = Boot.player();
        player.teleportTo(x, 65, z);
        Boot.tick(2);
        CultivationMethodTest.toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.START));
        assertTrue(MeditationService.isMeditating(player), "seated at " + x + "," + z);
        return player;
    }

    // CULT-11 CULT-14
    @Test
    void meditateSeatsAndLocksUntilHurtAndTheAuraShowsIt() {
        ServerPlayer player = seated(30.5, -30.5);
        // A seated player is locked in place: movement speed and jump strength both read 0.
        assertEquals(0.0, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(0.0, player.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);
        Boot.tick(20);
        AuraState aura = MeditationService.aura(player);
        assertTrue(aura.meditating());
        // The aura's fill is the reserve's share of qi max, to within 0.03.
        assertEquals((float) (QiService.getQi(player) / QiService.getQiMax(player)), aura.fill(), 0.03f);
        assertEquals(CultivationService.placeOf(player).ordinal(), aura.place());
        // every client sees the aura: the host's client copy of this player reads it
        net.minecraft.world.entity.Entity copy = net.minecraft.client.Minecraft.getInstance().level.getEntity(player.getId());
        assertTrue(copy instanceof net.minecraft.world.entity.player.Player, "mirrored: " + copy);
        assertTrue(MeditationService.isMeditating((net.minecraft.world.entity.player.Player) copy));
        player.hurt(player.damageSources().generic(), 1);
        assertFalse(MeditationService.isMeditating(player));
        assertTrue(player.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0);
        Boot.tick(10);
        assertFalse(MeditationService.aura(player).meditating());
        // the STOP payload ends a sitting too; a second START while seated changes nothing
        Boot.tick(40); // the sitting-down clip (3 s here, without its animation file) ends first
        CultivationMethodTest.toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.START));
        assertTrue(MeditationService.isMeditating(player));
        Boot.tick(2);
        // seatedFor grows during a sitting, and a repeated START must leave it unchanged, so the
        // sitting is not restarted.
        long since = MeditationService.seatedFor(player);
        assertTrue(since > 0);
        CultivationMethodTest.toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.START));
        assertEquals(since, MeditationService.seatedFor(player));
        CultivationMethodTest.toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.STOP));
        assertFalse(MeditationService.isMeditating(player));
        // mounting ends a sitting on the next tick
        Boot.tick(61);
        CultivationMethodTest.toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.START));
        assertTrue(MeditationService.isMeditating(player));
        net.minecraft.world.entity.animal.horse.Horse horse =
                net.minecraft.world.entity.EntityType.HORSE.create(player.serverLevel());
        horse.moveTo(player.getX(), player.getY(), player.getZ());
        player.serverLevel().addFreshEntity(horse);
        // startRiding with force true mounts the horse, and one tick later the sitting is over.
        player.startRiding(horse, true);
        Boot.tick(1);
        assertFalse(MeditationService.isMeditating(player));
        player.stopRiding();
        horse.discard();
    }

    // CULT-12
    @Test
    void seatedWithFullQiCondensesIntoQiMaxButNotWhileFilling() {
        ServerPlayer player = seated(34.5, -30.5);
        // With 50 qi drained the reserve is not full, so the next 40 seated ticks leave qi max
        // unchanged.
        QiService.removeQi(player, 50);
        double max = QiService.getQiMax(player);
        Boot.tick(40);
        assertEquals(max, QiService.getQiMax(player), 1e-9, "an unfilled reserve condenses nothing");
        QiService.refillQi(player);
        // After a refill, 41 seated ticks raise qi max, and the journal's condensed count at this
        // time reaches at least 40.
        Boot.tick(41);
        assertTrue(QiService.getQiMax(player) > max, "condensed: " + QiService.getQiMax(player));
        assertTrue(CultivationService.journal(player).condensedOn(player.level().getGameTime()) >= 40);
        MeditationService.stop(player, false);
    }

    // CULT-12
    @Test
    void condensationSlowsAfterTheDailyShareAndWithRealm() {
        // condensed takes the qi max, the realm, the place, the ticks already condensed that day
        // and the ticks to condense; here it is 1,000 qi max over 1,200 ticks.
        double fresh = CultivationRules.condensed(1000, CultivationRealm.QI_SENSING,
                CultivationRules.Place.ORDINARY, 0, 1200);
        double tired = CultivationRules.condensed(1000, CultivationRealm.QI_SENSING,
                CultivationRules.Place.ORDINARY, CultivationRules.DAILY_FULL_TICKS, 1200);
        assertEquals(fresh * CultivationRules.TIRED_FACTOR, tired, 1e-9);
        double split = CultivationRules.condensed(1000, CultivationRealm.QI_SENSING,
                CultivationRules.Place.ORDINARY, CultivationRules.DAILY_FULL_TICKS - 600, 1200);
        // Starting 600 ticks before the daily share, half of the 1,200 ticks count fresh and half
        // tired, which gives the average of the two.
        assertEquals((fresh + tired) / 2, split, 1e-9);
        // A HIGH place yields more than ORDINARY, and QI_GUIDING yields less than QI_SENSING.
        assertTrue(CultivationRules.condensed(1000, CultivationRealm.QI_SENSING, CultivationRules.Place.HIGH, 0, 1200)
                > fresh);
        assertTrue(CultivationRules.condensed(1000, CultivationRealm.QI_GUIDING, CultivationRules.Place.ORDINARY, 0, 1200)
                < fresh);
    }

    // CULT-13
    @Test
    void motesDriftAroundTheSeatAndAGraspedOneTopsUpQi() {
        ServerPlayer player = seated(38.5, -30.5);
        QiService.removeQi(player, 60);
        List<QiMoteEntity> motes = List.of();
        // Waits up to 400 ticks, one at a time, for the first mote.
        for (int i = 0; i < 400 && motes.isEmpty(); i++) {
            Boot.tick(1);
            motes = MeditationOrbs.motes(player);
        }
        assertFalse(motes.isEmpty());
        QiMoteEntity mote = motes.getFirst();
        double qi = QiService.getQi(player);
        // The Absorb payload carries the mote's entity id. The grasp first marks the mote pulled,
        // and the mote is gone within 20 ticks.
        CultivationMethodTest.toServer(player, new CultivationPayloads.Absorb(mote.getId()));
        assertTrue(mote.pulled());
        Boot.tick(20);
        assertTrue(mote.isRemoved());
        // The top-up is at least RESERVE_SHARE of qi max, less a small rounding margin.
        assertTrue(QiService.getQi(player) - qi >= QiService.getQiMax(player) * MeditationOrbs.RESERVE_SHARE - 1e-6,
                qi + " -> " + QiService.getQi(player));
        // with a full reserve a golden mote condenses as if sitting five times as long (taken just
        // after a condensation tick, which would otherwise raise the max and leave room below it)
        while (player.level().getGameTime() % 20 != 1) Boot.tick(1);
        QiService.refillQi(player);
        QiMoteEntity golden = MeditationOrbs.spawn(player, true);
        double max = QiService.getQiMax(player);
        // The golden mote must be worth at least 99% of what GOLDEN_TICKS of fresh sitting would
        // condense at this qi max, realm and place.
        double worth = CultivationRules.condensed(max, CultivationService.getRealm(player),
                CultivationService.placeOf(player), 0, MeditationOrbs.GOLDEN_TICKS) * 0.99;
        CultivationMethodTest.toServer(player, new CultivationPayloads.Absorb(golden.getId()));
        Boot.tick(20);
        assertTrue(golden.isRemoved());
        assertTrue(QiService.getQiMax(player) - max >= worth, max + " -> " + QiService.getQiMax(player));
        // a stranger's grasp or one after standing up does nothing
        QiMoteEntity other = MeditationOrbs.spawn(player, false);
        ServerPlayer stranger = Boot.player();
        // A grasp sent by the stranger leaves the mote unpulled.
        CultivationMethodTest.toServer(stranger, new CultivationPayloads.Absorb(other.getId()));
        assertFalse(other.pulled());
        MeditationService.stop(player, false);
        Boot.tick(1);
        assertTrue(other.isRemoved(), "motes fade once the sitting ends");
    }

    // CULT-12
    @Test
    void thePlaceIsTheStrongestThatHolds() {
        ServerPlayer player = Boot.player();
        net.minecraft.server.level.ServerLevel overworld = player.serverLevel();
        net.minecraft.core.BlockPos sanctuary = null;
        for (int i = 0; i < 100 && sanctuary == null; i++) {
            Boot.tick(1); // the sanctuary is placed over the first ticks
            // The sanctuary's centre stays null until placement runs, so up to 100 ticks are
            // waited for it.
            sanctuary = com.peldevex.world.structure.SanctuaryPlacement.get(overworld).centre();
        }
        assertTrue(sanctuary != null, "the sanctuary is placed");
        net.minecraft.core.BlockPos near = sanctuary.offset(-30, 0, 0);
        net.minecraft.core.BlockPos far = sanctuary.offset(-100, 0, 0);
        // Thirty blocks from the sanctuary the place is POWER even at y 200, so POWER outranks
        // HIGH.
        assertEquals(CultivationRules.Place.POWER, CultivationService.placeAt(overworld, near, 65));
        assertEquals(CultivationRules.Place.POWER, CultivationService.placeAt(overworld, near, 200));
        // A hundred blocks away the place falls back to MURIM_LAND at ground height, but at
        // HIGH_Y, HIGH outranks it; 30,000 blocks east the place is ORDINARY.
        assertEquals(CultivationRules.Place.MURIM_LAND, CultivationService.placeAt(overworld, far, 65));
        assertEquals(CultivationRules.Place.ORDINARY, CultivationService.placeAt(overworld, new net.minecraft.core.BlockPos(30_000, 65, 0), 65));
        assertEquals(CultivationRules.Place.HIGH, CultivationService.placeAt(overworld, far, CultivationRules.HIGH_Y));
        net.minecraft.server.level.ServerLevel inner = player.server.getLevel(
                com.peldevex.cultivation.inner.InnerWorldService.INNER_WORLD);
        // In the inner world the same far spot at y 200 reads as INNER_WORLD.
        assertEquals(CultivationRules.Place.INNER_WORLD, CultivationService.placeAt(inner, far, 200));
    }
}
