/*
 * Tests four arts of perception and pressure: qi sense readings and their drain, footprints and
 * hidden caches read from a high realm, vital points opened by a perfect parry, and aura pressure
 * on weaker beings. Players are built by at, which places each one, sets its realm and fills its
 * qi, and arts are switched through payloads sent with toServer. Damage is measured by a
 * lowest-priority listener that stores the final amount per entity in LANDED, so a test reads what
 * is left after every other listener. Each test works at its own coordinates and moves its extra
 * players far away or discards its mobs at the end.
 */
package com.peldevex.cultivation;

import static com.peldevex.cultivation.CultivationMethodTest.realm;
import static com.peldevex.cultivation.CultivationMethodTest.toServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.martial.MartialCombat;
import com.peldevex.network.CultivationPayloads;
import com.peldevex.qi.QiService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.Test;

/** Qi sense, traces, vital points and aura pressure. */
class QiSenseTest {

    /**
     * Holds the last incoming damage amount per entity UUID, written by the listener that listen
     * adds. Entries are overwritten and never cleared, so a test reads the value right after its
     * own hit.
     */
    private static final Map<UUID, Float> LANDED = new HashMap<>();
    /**
     * Stops listen from registering the listener again when a second test calls it.
     */
    private static boolean listening;

    /**
     * Registers the listener at most once for this class. It is synchronized so two callers cannot
     * both pass the flag check. The lowest priority means the stored amount is what is left after
     * every higher-priority listener has changed it.
     */
    private static synchronized void listen() {
        if (listening) return;
        listening = true;
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingIncomingDamageEvent e) ->
                LANDED.put(e.getEntity().getUUID(), e.getAmount()));
    }

    /**
     * Places the player at y 65 on (x, z), sets its realm, then its qi maximum, and then refills.
     * The reserve therefore equals qiMax.
     */
    static ServerPlayer at(double x, double z, CultivationRealm realm, double qiMax) {
        ServerPlayer player = Boot.player();
        player.teleportTo(x, 65, z);
        realm(player, realm);
        QiService.setQiMax(player, qiMax);
        QiService.refillQi(player);
        return player;
    }

    /**
     * Returns the first reading for the given entity id, or null when the viewer got none. The
     * tests treat null as the entity not being felt.
     */
    static CultivationPayloads.Reading readingOf(List<CultivationPayloads.Reading> readings, int id) {
        return readings.stream().filter(r -> r.entityId() == id).findFirst().orElse(null);
    }

    // CULT-19
    @Test
    void senseOpensFromQiCondensationReadsByRealmGapDrainsAndTires() {
        // The viewer starts at Qi Sensing with a maximum of 1000, below the Qi Condensation that
        // the first sense request needs.
        ServerPlayer viewer = at(10.5, 40.5, CultivationRealm.QI_SENSING, 1000);
        toServer(viewer, new CultivationPayloads.Sense(true));
        assertFalse(QiSense.isActive(viewer), "locked below Qi Condensation");
        realm(viewer, CultivationRealm.QI_CONDENSATION);
        ServerPlayer weaker = at(14.5, 40.5, CultivationRealm.QI_SENSING, 100);
        ServerPlayer same = at(10.5, 44.5, CultivationRealm.QI_CONDENSATION, 300);
        ServerPlayer above = at(6.5, 40.5, CultivationRealm.QI_LIQUIDATION, 700);
        ServerPlayer far = at(10.5, 36.5, CultivationRealm.FOUNDATION_ESTABLISHMENT, 5000);
        // Same realm and qi as weaker, but 30 blocks away, to check the near reach for weaker
        // beings.
        ServerPlayer weakAfar = at(10.5, 40.5 + 30, CultivationRealm.QI_SENSING, 100);
        toServer(viewer, new CultivationPayloads.Sense(true));
        assertTrue(QiSense.isActive(viewer));
        List<CultivationPayloads.Reading> r = QiSense.readings(viewer);
        // Expected readings by realm gap: the weaker target reads CLEAR with 0 and 0, the same
        // realm reads FUZZY with 2 and -1, and the higher realm reads VEILED with -1 and -1. The
        // whole record is compared, so every field must match.
        assertEquals(new CultivationPayloads.Reading(weaker.getId(), 0, 0, CultivationRules.Reading.CLEAR.ordinal()),
                readingOf(r, weaker.getId()));
        assertEquals(new CultivationPayloads.Reading(same.getId(), 2, -1, CultivationRules.Reading.FUZZY.ordinal()),
                readingOf(r, same.getId()));
        assertEquals(new CultivationPayloads.Reading(above.getId(), -1, -1, CultivationRules.Reading.VEILED.ordinal()),
                readingOf(r, above.getId()));
        // Only the kind is checked for the Foundation Establishment target, which must read ABYSS.
        assertEquals(CultivationRules.Reading.ABYSS.ordinal(), readingOf(r, far.getId()).kind());
        assertEquals(null, readingOf(r, weakAfar.getId()), "a weaker being beyond the near reach is not felt");

        double qi = QiService.getQi(viewer);
        // 40 ticks is two seconds. The tolerance 2 * 1000 * REGEN_IDLE / 100 scales two seconds of
        // idle regeneration to the viewer's maximum of 1000.
        Boot.tick(40);
        // two seconds of drain, less at most two seconds of idle regeneration
        assertEquals(qi - 2 * CultivationRules.senseQiPerSecond(CultivationRealm.QI_CONDENSATION),
                QiService.getQi(viewer), 2 * 1000 * CultivationRules.REGEN_IDLE / 100 + 1e-6);
        // backdateForTests moves the sense's start back by SENSE_HOLD_MAX, so one tick is enough
        // to pass the limit.
        QiSense.backdateForTests(viewer, CultivationRules.SENSE_HOLD_MAX);
        Boot.tick(1);
        assertFalse(QiSense.isActive(viewer), "held too long");
        // An immediate retry after tiring must be refused.
        toServer(viewer, new CultivationPayloads.Sense(true));
        assertFalse(QiSense.isActive(viewer), "resting after tiring");
        // All five targets are moved to z 200.5, out of range of the spots used in later tests.
        for (ServerPlayer p : List.of(weaker, same, above, far, weakAfar)) p.teleportTo(10.5, 65, 200.5);
    }

    // CULT-20
    @Test
    void strongWalkersLeavePrintsThatANascentSoulReads() {
        ServerPlayer walker = at(20.5, 20.5, CultivationRealm.QI_CONDENSATION, 300);
        ServerPlayer reader = at(24.5, 24.5, CultivationRealm.NASCENT_SOUL, 50_000);
        ServerPlayer weak = at(22.5, 20.5, CultivationRealm.QI_GUIDING, 300);
        // The six ticks before and after the walker moves give the trace system time to record
        // each position. The float equality checks rely on the recorded x and z matching the
        // teleport spots exactly.
        Boot.tick(6);
        walker.teleportTo(29.5, 65, 20.5);
        Boot.tick(6);
        List<CultivationPayloads.Trace> seen = QiTraces.seen(reader);
        assertTrue(seen.stream().anyMatch(t -> t.x() == 20.5f && t.z() == 20.5f), "first stride: " + seen);
        assertTrue(seen.stream().anyMatch(t -> t.x() == 29.5f && t.z() == 20.5f), "second stride: " + seen);
        // The Qi Guiding player stood still at 22.5, 20.5 the whole time, and must leave no print
        // there.
        assertTrue(seen.stream().noneMatch(t -> t.x() == 22.5f && t.z() == 20.5f), "the weak leave none: " + seen);
        assertTrue(seen.stream().noneMatch(t -> t.x() == 24.5f && t.z() == 24.5f), "not the reader's own: " + seen);
        // a filled chest behind a wall is read as a cache
        BlockPos chest = new BlockPos(24, 65, 28);
        reader.serverLevel().setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) reader.serverLevel().getBlockEntity(chest)).setItem(0, new ItemStack(Items.IRON_SWORD));
        for (int y = 65; y <= 67; y++) {
            reader.serverLevel().setBlock(new BlockPos(24, y, 27), Blocks.STONE.defaultBlockState(), 3);
            reader.serverLevel().setBlock(new BlockPos(23, y, 28), Blocks.STONE.defaultBlockState(), 3);
            reader.serverLevel().setBlock(new BlockPos(25, y, 28), Blocks.STONE.defaultBlockState(), 3);
        }
        reader.serverLevel().setBlock(chest.above(), Blocks.STONE.defaultBlockState(), 3);
        // The cache is expected at chest.above(2), the position caches reports for this chest.
        assertTrue(QiTraces.caches(reader).contains(chest.above(2)), "the hidden cache: " + QiTraces.caches(reader));
        // Both walkers are moved to z 200.5 so they are out of reach of later tests.
        walker.teleportTo(20.5, 65, 200.5);
        weak.teleportTo(22.5, 65, 200.5);
    }

    // CULT-21
    @Test
    void aPerfectParryWithSenseOpenOpensThreePointsAndAnAimedHitCutsDeeper() {
        // Adds the damage listener so LANDED records the zombie's final hit below.
        listen();
        ServerPlayer player = at(-10.5, -10.5, CultivationRealm.FOUNDATION_ESTABLISHMENT, 5000);
        Zombie zombie = EntityType.ZOMBIE.create(player.serverLevel());
        // The zombie stands two blocks ahead at z -8.5, facing yaw 180. Its body yaw is set to
        // match before any tick runs, so the vital point positions come from a known facing.
        zombie.moveTo(-10.5, 65, -8.5, 180, 0);
        zombie.yBodyRot = 180;
        player.serverLevel().addFreshEntity(zombie);
        // This first parry happens with the sense closed, so VitalPoints.open must return 0.
        MartialCombat.onPerfectParry(player, zombie);
        assertEquals(0, VitalPoints.open(player, zombie), "the sense must be open");
        QiSense.setActive(player, true);
        MartialCombat.onPerfectParry(player, zombie);
        int mask = VitalPoints.open(player, zombie);
        // Each open point is one bit in the mask, so the bit count must equal COUNT.
        assertEquals(VitalPoints.COUNT, Integer.bitCount(mask));
        // Picks the lowest open point. For example, mask 0b10110 gives point 1.
        int point = Integer.numberOfTrailingZeros(mask);
        Vec3 to = VitalPoints.position(zombie, point).subtract(player.getEyePosition());
        // Aims the player at the point using Minecraft's angles: yaw is atan2(-dx, dz) in degrees,
        // and pitch is the negative of the climb angle over the horizontal distance. The hit below
        // therefore counts as aimed at that point.
        player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        player.setXRot((float) -Math.toDegrees(Math.atan2(to.y, to.horizontalDistance())));
        // A 4-point hit; the listener must record 4 * DAMAGE, showing the aimed point scaled the
        // hit.
        zombie.hurt(player.damageSources().mobAttack(player), 4);
        assertEquals(4 * VitalPoints.DAMAGE, LANDED.get(zombie.getUUID()), 1e-4);
        // Only the struck bit clears. For example, mask 0b10110 with point 1 becomes 0b10100.
        assertEquals(mask & ~(1 << point), VitalPoints.open(player, zombie), "the struck point closes");
        // One tick past WINDOW_TICKS all remaining points must be closed.
        Boot.tick(VitalPoints.WINDOW_TICKS + 1);
        assertEquals(0, VitalPoints.open(player, zombie), "the window shuts");
        QiSense.setActive(player, false);
        zombie.discard();
    }

    // CULT-22
    @Test
    void releasedPressureSlowsWeakerMobsAndGroundsFarWeakerOnes() {
        ServerPlayer player = at(-20.5, -20.5, CultivationRealm.QI_LIQUIDATION, 2000);
        // The toggle is sent while the player is at Qi Liquidation, so it must be refused.
        toServer(player, new CultivationPayloads.TogglePressure());
        assertFalse(AuraPressure.released(player), "locked below Foundation Establishment");
        realm(player, CultivationRealm.FOUNDATION_ESTABLISHMENT);
        Zombie near = EntityType.ZOMBIE.create(player.serverLevel());
        // The near zombie stands 4 blocks east. The zombie made next stands 10 blocks south,
        // outside the reach of 8.
        near.moveTo(-16.5, 65, -20.5);
        player.serverLevel().addFreshEntity(near);
        Zombie beyond = EntityType.ZOMBIE.create(player.serverLevel());
        beyond.moveTo(-20.5, 65, -10.5);
        player.serverLevel().addFreshEntity(beyond);
        // a being one realm weaker: a heart demon copying a Qi Crystallization cultivator
        ServerPlayer model = at(-24.5, -24.5, CultivationRealm.QI_CRYSTALLIZATION, 3000);
        com.peldevex.cultivation.inner.HeartDemonEntity close =
                com.peldevex.mob.MurimEntities.HEART_DEMON.get().create(player.serverLevel());
        close.moveTo(-20.5, 65, -16.5);
        close.setup(model, false);
        player.serverLevel().addFreshEntity(close);
        toServer(player, new CultivationPayloads.TogglePressure());
        assertTrue(AuraPressure.released(player));
        // One EVERY interval gives a single pressure pulse before the effects are read.
        Boot.tick(AuraPressure.EVERY);
        // The amplifier depends on the realm gap: 3 for the zombie, which grounds it, and 1 for
        // the demon, which only slows it.
        assertEquals(3, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier(), "five realms weaker: grounded");
        assertEquals(1, close.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier(), "one realm weaker: slowed");
        close.discard();
        assertFalse(beyond.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "beyond the reach of 8");
        // Maps the aura's pressure to 1 or 0, so this only checks that some pressure is showing
        // while it is released.
        assertEquals(1f, MeditationService.aura(player).pressure() > 0 ? 1f : 0f);
        toServer(player, new CultivationPayloads.TogglePressure());
        // A second toggle takes it back in, so it is no longer active.
        assertFalse(AuraPressure.active(player));
        // These two checks pin the fracture threshold exactly at OVERWHELMING_QI: nonzero at that
        // value and zero one below it.
        assertNotEquals(0, AuraPressure.fracture(AuraPressure.OVERWHELMING_QI));
        assertEquals(0, AuraPressure.fracture(AuraPressure.OVERWHELMING_QI - 1));
        near.discard();
        beyond.discard();
    }
}
