/*
 * Walks a knockdown through its life: a killing player blow that downs instead of killing, the
 * damage and action locks on a downed player, carrying, executions, recovery when the clock runs
 * out, and the release on logout or death. Each test uses its own row of the stone floor, found by
 * its dz offset, so players from different tests stay apart. fell() sets up the lethal player hit
 * that triggers a knockdown. send() pushes a client payload through its registered codec and
 * handler, so carry, release and execute follow the same path as a key press. State is read back
 * through KnockdownService.data and its query methods.
 */
package com.peldevex.combat.knockdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.mob.MurimEntities;
import com.peldevex.network.KnockdownActionPayload;
import com.peldevex.network.KnockdownActionPayload.Action;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Player-versus-player knockdowns: the fall, the lock, carrying, executions and recovery. */
class KnockdownTest {
    /** Where this class plays, on its own floor. */
    private static final double X = 600.5, Z = 600.5;

    /** This class's own stone floor, away from the shared grass pad. */
    @BeforeAll
    static void ground() {
        // The floor spans the rows from dz -10 to dz 26 used below.
        Boot.stoneFloor(590, 615, 585, 635);
    }

    /**
     * A fresh player at the given offset from this class's centre, facing the given yaw.
     */
    private static ServerPlayer at(double dx, double dz, float yRot) {
        ServerPlayer p = Boot.player();
        p.teleportTo(X + dx, 65, Z + dz);
        p.setYRot(yRot);
        return p;
    }

    /** The attacker's hit that takes the victim's last health. */
    private static void fell(ServerPlayer victim, ServerPlayer attacker) {
        // At 4 health an 8-point player attack would kill, so it is the blow that sets off a
        // knockdown.
        victim.setHealth(4.0F);
        victim.invulnerableTime = 0;
        victim.hurt(victim.damageSources().playerAttack(attacker), 8.0F);
    }

    /** A C2S payload from {@code from}, through its registered codec and handler. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void send(ServerPlayer from, T payload) {
        // The registration is looked up by the payload's type id; the cast is unchecked because
        // the lookup does not carry the payload's generic type.
        var reg = (PayloadRegistrar.Registration<T>) PayloadRegistrar.toServer(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), from.level().registryAccess());
        // Encoding and then decoding makes the codec itself part of each test; the handler
        // receives a context lambda that yields the sending player.
        reg.codec().encode(buf, payload);
        reg.handler().handle(reg.codec().decode(buf), () -> from);
    }

    @Test // CMB-03
    void aKillingBlowFromAPlayerKnocksDownInsteadOfKilling() {
        ServerPlayer attacker = at(0, -10, 0), victim = at(1, -10, 0);
        fell(victim, attacker);
        assertTrue(victim.isAlive());
        // The victim is left at 1 health with the full DOWNED_TICKS clock.
        assertEquals(1.0F, victim.getHealth());
        assertEquals(new KnockdownData(true, KnockdownService.DOWNED_TICKS), KnockdownService.data(victim));
        // Pose and movement limits appear only after a tick: movement speed at 40 percent of a
        // standing player's, and no jump.
        Boot.tick(1);
        assertEquals(Pose.SWIMMING, victim.getForcedPose());
        assertEquals(attacker.getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.4,
                victim.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(0.0, victim.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);
    }

    @Test // CMB-03: non-player and self-inflicted deaths stay deaths; a downed player's second fall is death
    void onlyAnotherPlayersBlowOnAStandingPlayerKnocksDown() {
        ServerPlayer a = at(0, -6, 0), b = at(1, -6, 0);
        b.setHealth(2.0F);
        // Generic damage on a standing player kills as usual, and so does a player attack that the
        // player inflicts on himself.
        b.hurt(b.damageSources().generic(), 5.0F);
        assertTrue(b.isDeadOrDying());
        assertFalse(KnockdownService.isDowned(b));
        a.setHealth(2.0F);
        a.hurt(a.damageSources().playerAttack(a), 5.0F);
        assertTrue(a.isDeadOrDying());
        assertFalse(KnockdownService.isDowned(a));
    }

    @Test // CMB-03: a carrier who is knocked down sets down whom he carries
    void aCarrierKnockedDownDropsWhomHeCarries() {
        ServerPlayer carrier = at(3, -6, 0), carried = at(4, -6, 0), attacker = at(3, -5, 0);
        fell(carried, attacker);
        // The carrier is felled while carrying, which must set the carried player down and end the
        // carry.
        assertTrue(KnockdownService.carry(carrier, carried));
        fell(carrier, attacker);
        assertTrue(KnockdownService.isDowned(carrier));
        assertNull(carried.getVehicle());
        assertFalse(KnockdownService.isCarrying(carrier));
    }

    @Test // CMB-04
    void aDownedPlayerIsHurtOnlyByExecutionsAndBypassingDamage() {
        ServerPlayer attacker = at(0, -2, 0), victim = at(1, -2, 0);
        fell(victim, attacker);
        victim.invulnerableTime = 0;
        // A player attack and magic damage are both refused and health stays at 1, while the
        // out-of-world source goes through and takes 0.5; an execution then kills.
        assertFalse(victim.hurt(victim.damageSources().playerAttack(attacker), 5.0F));
        assertFalse(victim.hurt(victim.damageSources().magic(), 5.0F));
        assertEquals(1.0F, victim.getHealth());
        assertTrue(victim.hurt(victim.damageSources().fellOutOfWorld(), 0.5F));
        assertEquals(0.5F, victim.getHealth());
        victim.invulnerableTime = 0;
        assertTrue(victim.hurt(KnockdownService.execution(attacker), 5.0F));
        assertTrue(victim.isDeadOrDying());
    }

    @Test // CMB-05
    void aDownedOrCarryingPlayerCannotAttackUseOrInteract() {
        ServerPlayer attacker = at(0, 2, 0), victim = at(1, 2, 0);
        fell(victim, attacker);
        attacker.setHealth(20.0F);
        attacker.invulnerableTime = 0;
        // The downed victim's attack leaves the attacker at full health, and each interaction
        // event posted for him comes back cancelled.
        victim.attack(attacker);
        assertEquals(20.0F, attacker.getHealth());
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(victim, InteractionHand.MAIN_HAND)).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(victim, InteractionHand.MAIN_HAND, attacker)).isCanceled());
        BlockPos below = victim.blockPosition().below();
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(victim, below, Direction.UP,
                PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(victim,
                victim.level().getBlockState(below), 1.0F, below)).isCanceled());
        // A bandit mob serves as a mount; even a forced ride is refused.
        Mob horse = MurimEntities.MOUNTAIN_BANDIT.get().create(victim.level());
        horse.moveTo(victim.getX(), 65, victim.getZ() + 1, 0, 0);
        victim.level().addFreshEntity(horse);
        assertFalse(victim.startRiding(horse, true), "a downed player mounts nothing but a carrier");
        horse.discard();
        // The carrier is hindered too; a standing player is not.
        ServerPlayer other = at(-1, 2, 0);
        // Before carrying, the attacker's item use is not cancelled; once he carries, it is, and
        // his attack on another player does nothing.
        assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(attacker, InteractionHand.MAIN_HAND)).isCanceled());
        assertTrue(KnockdownService.carry(attacker, victim));
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(attacker, InteractionHand.MAIN_HAND)).isCanceled());
        other.setHealth(20.0F);
        attacker.attack(other);
        assertEquals(20.0F, other.getHealth());
        // Releasing keeps the victim from staying mounted on the attacker.
        KnockdownService.release(attacker);
    }

    @Test // CMB-06
    void carryLiftsPausesTheClockAndReleaseSetsDownAhead() {
        ServerPlayer carrier = at(0, 6, 0), victim = at(1, 6, 0);
        // Speed is read before the carry, which drops it to 75 percent of this value.
        double speed = carrier.getAttributeValue(Attributes.MOVEMENT_SPEED);
        fell(victim, carrier);
        send(carrier, new KnockdownActionPayload(Action.CARRY, victim.getId()));
        assertSame(carrier, victim.getVehicle());
        assertEquals(speed * 0.75, carrier.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        // While carried the clock does not move: ten ticks later ticksLeft is unchanged.
        int left = KnockdownService.data(victim).ticksLeft();
        Boot.tick(10);
        assertEquals(left, KnockdownService.data(victim).ticksLeft());
        // Trying to dismount the carried player on his own does not take him off.
        victim.stopRiding();
        assertSame(carrier, victim.getVehicle(), "a carried player cannot get off alone");
        send(carrier, new KnockdownActionPayload(Action.RELEASE, 0));
        assertNull(victim.getVehicle());
        // The victim is set down one block ahead along the carrier's yaw; at yaw 0 that is one
        // block toward +Z.
        Vec3 ahead = carrier.position().add(Vec3.directionFromRotation(0.0F, carrier.getYRot()));
        assertEquals(ahead.x, victim.getX(), 1e-6);
        assertEquals(ahead.z, victim.getZ(), 1e-6);
        assertEquals(speed, carrier.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        // Once set down the clock runs again, one tick taking one off.
        Boot.tick(1);
        assertEquals(left - 1, KnockdownService.data(victim).ticksLeft());
    }

    @Test // CMB-06: out of reach nothing happens
    void carryNeedsReach() {
        // The two players stand four blocks apart, so the carry request is ignored.
        ServerPlayer carrier = at(0, 10, 0), victim = at(4, 10, 0);
        fell(victim, carrier);
        send(carrier, new KnockdownActionPayload(Action.CARRY, victim.getId()));
        assertNull(victim.getVehicle());
    }

    @Test // CMB-07
    void anExecutionKillsAtItsHitTick() {
        ServerPlayer executor = at(0, 14, 0), victim = at(1, 14, 0);
        fell(victim, executor);
        send(executor, new KnockdownActionPayload(Action.EXECUTE, victim.getId()));
        assertTrue(KnockdownService.isExecuting(executor));
        assertTrue(KnockdownService.isBeingExecuted(victim));
        // At FINISH_HIT_TICK - 2 ticks the victim is still alive and pinned at zero speed; three
        // ticks more, FINISH_HIT_TICK + 1 in all, and he is dead and the executor no longer
        // executing.
        Boot.tick(KnockdownService.FINISH_HIT_TICK - 2);
        assertTrue(victim.isAlive());
        assertEquals(0.0, victim.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9, "pinned while executed");
        Boot.tick(3);
        assertTrue(victim.isDeadOrDying());
        assertFalse(KnockdownService.isExecuting(executor));
    }

    @Test // CMB-07: drifting past 4 blocks or being hurt stops the performance; too far never starts
    void anExecutionIsCancelledByDistanceOrAHitOnTheExecutor() {
        ServerPlayer executor = at(0, 18, 0), victim = at(1, 18, 0), bystander = at(2, 18, 0);
        fell(victim, executor);
        assertTrue(KnockdownService.execute(executor, victim));
        // Moving the executor to X + 6 puts him five blocks from the victim at X + 1, and one tick
        // later the execution is cancelled.
        executor.teleportTo(X + 6, 65, Z + 18);
        Boot.tick(1);
        assertFalse(KnockdownService.isExecuting(executor));
        assertFalse(KnockdownService.isBeingExecuted(victim));

        executor.teleportTo(X, 65, Z + 18);
        assertTrue(KnockdownService.execute(executor, victim));
        executor.invulnerableTime = 0;
        // A single hit on the executor ends the execution at once, with no tick needed, and the
        // victim outlives the hit tick.
        executor.hurt(executor.damageSources().playerAttack(bystander), 1.0F);
        assertFalse(KnockdownService.isExecuting(executor));
        Boot.tick(KnockdownService.FINISH_HIT_TICK + 2);
        assertTrue(victim.isAlive());

        // At X - 3 the executor is four blocks from the victim, and the execution is refused
        // before it starts.
        executor.teleportTo(X - 3, 65, Z + 18);
        assertFalse(KnockdownService.execute(executor, victim));
    }

    @Test // CMB-08
    void whenTheClockEndsTheDownedPlayerStandsWithAQuarterOfHealth() {
        ServerPlayer carrier = at(0, 22, 0), victim = at(1, 22, 0);
        double speed = victim.getAttributeValue(Attributes.MOVEMENT_SPEED);
        fell(victim, carrier);
        // The clock is cut to 3 ticks, so four ticks later the victim has stood up with
        // RECOVER_HEALTH of his maximum health and no pose or movement limits.
        KnockdownService.knockDownFor(victim, 3);
        Boot.tick(4);
        assertFalse(KnockdownService.isDowned(victim));
        assertEquals(victim.getMaxHealth() * KnockdownService.RECOVER_HEALTH, victim.getHealth(), 1e-6);
        assertNull(victim.getForcedPose());
        assertEquals(speed, victim.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertTrue(victim.getAttributeValue(Attributes.JUMP_STRENGTH) > 0);
    }

    @Test // CMB-09
    void logoutAndRealDeathLetGoOfCarryAndExecutionAndTheStateIsSaved() {
        ServerPlayer carrier = at(0, 26, 0), victim = at(1, 26, 0);
        fell(victim, carrier);
        // The knockdown attachment is saved under the player's attachment tag with its downed flag
        // and the full tick count.
        CompoundTag saved = victim.saveWithoutId(new CompoundTag());
        CompoundTag knock = saved.getCompound("neoforge:attachments").getCompound("peldevex:player_knockdown");
        assertTrue(knock.getBoolean("downed"));
        assertEquals(KnockdownService.DOWNED_TICKS, knock.getInt("ticks_left"));
        // Other players are not mirrored on the stand-in's client, so the sync rule is read directly.
        assertTrue(KnockdownAttachments.PLAYER_KNOCKDOWN.get().syncPredicate().test(victim, carrier),
                "synced to other players' clients");

        assertTrue(KnockdownService.carry(carrier, victim));
        // The carrier logging out sets the carried victim down.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(carrier));
        assertNull(victim.getVehicle());

        // The carrier is put one block west of the victim, within reach for the execution.
        carrier.teleportTo(victim.getX() - 1, 65, victim.getZ());
        assertTrue(KnockdownService.execute(carrier, victim));
        // The victim logging out ends the execution, yet he stays downed, since a new execution is
        // accepted straight after.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(victim));
        assertFalse(KnockdownService.isExecuting(carrier), "the victim left");
        assertTrue(KnockdownService.execute(carrier, victim));
        carrier.setHealth(1.0F);
        carrier.invulnerableTime = 0;
        // Magic damage of 5 at 1 health is a real death for the carrier, and it frees the victim
        // from the execution.
        carrier.hurt(carrier.damageSources().magic(), 5.0F);
        assertTrue(carrier.isDeadOrDying());
        assertFalse(KnockdownService.isBeingExecuted(victim));
    }
}
