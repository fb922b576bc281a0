package com.peldevex.combat.knockdown;

import com.peldevex.cultivation.MeditationService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.martial.AzureCloudSword;
import com.peldevex.martial.GoldenBell;
import com.peldevex.martial.LongFist;
import com.peldevex.martial.MajinFistArt;
import com.peldevex.martial.MountainShatteringFist;
import com.peldevex.martial.OverlordSpear;
import com.peldevex.martial.RavenArt;
import com.peldevex.martial.ScarletBloom;
import com.peldevex.martial.SevenStarsMoves;
import com.peldevex.martial.ThunderSaberMoves;
import com.peldevex.mob.CrabKingEntity;
import com.peldevex.network.FinishCinematicPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Player-versus-player knockdowns: a killing blow from another player drops the
 * victim into a prone crawl instead. Downed players can be carried, released,
 * or executed with a finishing performance.
 */
public final class KnockdownService {

    /** How long a knockdown holds before recovery (30 seconds). */
    public static final int DOWNED_TICKS = 600;

    /** Health restored on recovery, as a fraction of max — enough to stand again. */
    public static final float RECOVER_HEALTH = 0.25F;

    /** How close a player must be to a downed player to carry or execute them. */
    public static final double ACTION_REACH = 3.0D;

    /** Damage type of an execution kill. */
    public static final ResourceKey<DamageType> EXECUTION = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("peldevex", "execution"));

    /**
     * These ids name the modifiers so they can be removed by id alone.
     */
    private static final ResourceLocation CRAWL_SLOW = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "knockdown_crawl");
    private static final ResourceLocation NO_JUMP = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "knockdown_no_jump");
    private static final ResourceLocation CARRY_SLOW = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "knockdown_carry");
    private static final ResourceLocation HELD = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "knockdown_held");

    /** An in-flight finishing performance: who finishes whom, and when the kill lands. */
    private record Execution(UUID victim, int started, int finish) {

        /** The tick, counted from the start, at which this finish's kill lands. */
        int hitTick() {
            // The values are ticks from the start; finish 3 lands at 100 ticks (5 seconds) and the
            // generic finish at 18.
            return switch (finish) {
                case FinishCinematicPayload.AZURE_CLOUD -> 30;
                case FinishCinematicPayload.LONG_FIST -> 28;
                case FinishCinematicPayload.SCARLET_BLOOM -> 100;
                case FinishCinematicPayload.MOUNTAIN_BURIAL -> 28;
                case FinishCinematicPayload.SEVEN_STARS -> 38;
                case FinishCinematicPayload.LAST_BELL -> 32;
                case FinishCinematicPayload.NOON_SENTENCE -> 32;
                case FinishCinematicPayload.THUNDER_SABER -> 26;
                case FinishCinematicPayload.OVERLORD_VERDICT -> 32;
                case FinishCinematicPayload.LAST_MESSAGE -> RavenArt.FINISH_HIT_TICK;
                default -> FINISH_HIT_TICK;
            };
        }
    }

    /** The tick at which the generic finish lands. */
    public static final int FINISH_HIT_TICK = 18;

    /** Player executor → the performance they are staging. */
    private static final Map<UUID, Execution> EXECUTIONS = new HashMap<>();

    /** Downed players currently being dismounted on purpose, which mayDismount allows. */
    private static final Set<UUID> RELEASING = new HashSet<>();

    private KnockdownService() {
    }

    public static KnockdownData data(Player player) {
        return player.getData(KnockdownAttachments.PLAYER_KNOCKDOWN);
    }

    public static boolean isDowned(Player player) {
        return data(player).downed();
    }

    /** The carrier a downed player rides, or null when they lie on the ground themselves. */
    @Nullable
    public static Player carrier(Player player) {
        // Only a downed rider counts; an ordinary passenger on a player has no carrier here.
        return isDowned(player) && player.getVehicle() instanceof Player carrier ? carrier : null;
    }

    /** True while a downed player rides another player. */
    public static boolean isCarried(Player player) {
        return carrier(player) != null;
    }

    /** The downed player this player is carrying, if any. */
    @Nullable
    public static Player carried(Player player) {
        for (Entity passenger : player.getPassengers()) {
            // Passengers that are not downed players are ignored.
            if (passenger instanceof Player p && isDowned(p)) {
                return p;
            }
        }
        return null;
    }

    /** Whether this player is carrying a downed player. */
    public static boolean isCarrying(Player player) {
        return carried(player) != null;
    }

    /** Whether this player is staging a finishing performance right now. */
    public static boolean isExecuting(Player player) {
        return EXECUTIONS.containsKey(player.getUUID());
    }

    /** Whether another player is currently staging a performance on this one. */
    public static boolean isBeingExecuted(Player player) {
        for (Execution e : EXECUTIONS.values()) {
            if (e.victim.equals(player.getUUID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether this player's actions are restricted: downed or carrying someone,
     * and on the server also while executing or held by a Crab King.
     */
    public static boolean isHindered(Player player) {
        // On the client only downed and carrying count.
        if (isDowned(player) || isCarrying(player)) {
            return true;
        }
        if (player.level().isClientSide) {
            return false;
        }
        return isExecuting(player) || CrabKingEntity.isHeld(player);
    }

    /**
     * Whether this hit should knock the victim down instead of killing them:
     * the victim is standing, the damage is not an execution, and it was caused
     * by another player.
     */
    public static boolean knocksDown(Player victim, DamageSource source) {
        // A player already downed dies normally, and self-inflicted or non-player damage never
        // knocks down.
        return !isDowned(victim)
                && !source.is(EXECUTION)
                && source.getEntity() instanceof Player attacker
                && attacker != victim;
    }

    /**
     * Drop a player: keep them alive at one point of health, mark them downed,
     * stop meditation, item use and sprinting, let go of anything carried or
     * ridden, cancel their own execution and slow the crawl.
     */
    public static void knockDown(ServerPlayer player) {
        player.setHealth(1.0F);
        // 600 ticks at 20 ticks per second gives 30 seconds.
        player.setData(KnockdownAttachments.PLAYER_KNOCKDOWN, KnockdownData.downedFor(DOWNED_TICKS));
        MeditationService.stop(player, false);
        player.stopUsingItem();
        player.setSprinting(false);
        // A downed player cannot keep carrying, and anything they ride is dismounted.
        if (isCarrying(player)) {
            release(player);
        }
        if (player.isPassenger()) {
            player.stopRiding();
        }
        // Being downed ends the player's own performance as executor.
        Execution own = EXECUTIONS.remove(player.getUUID());
        if (own != null) {
            cancelled(player, own);
        }
        applyModifiers(player);
        player.displayClientMessage(Component.translatable("knockdown.peldevex.downed"), true);
    }

    /** End a knockdown: stand the player up, dismount them and restore some health. */
    public static void recover(ServerPlayer player) {
        if (!isDowned(player)) {
            return;
        }
        Player carrier = carrier(player);
        // The carrier is read before the state becomes STANDING, because carrier() returns null
        // for anyone not downed.
        player.setData(KnockdownAttachments.PLAYER_KNOCKDOWN, KnockdownData.STANDING);
        if (carrier != null) {
            // mayDismount refuses a carried downed player unless their UUID is in RELEASING, so
            // the UUID is added only for this one stopRiding call and removed right after.
            RELEASING.add(player.getUUID());
            player.stopRiding();
            RELEASING.remove(player.getUUID());
            if (carrier instanceof ServerPlayer c) {
                syncPassengers(c);
            }
        }
        player.setForcedPose(null);
        removeModifiers(player);
        if (carrier instanceof ServerPlayer c) {
            // The carrier's carry slowness is lifted in its own tick once nothing downed rides it.
            removeModifiers(c);
        }
        // Health is raised, never lowered: with 20 max, a player at 1 comes back at 5, and one
        // already above 5 keeps their health.
        player.setHealth(Math.max(player.getHealth(), player.getMaxHealth() * RECOVER_HEALTH));
        player.displayClientMessage(Component.translatable("knockdown.peldevex.recovered"), true);
    }

    /** Per-tick update: hold the crawl pose, run the clock, apply or lift the carry slow. */
    public static void tick(ServerPlayer player) {
        KnockdownData data = data(player);
        if (data.downed()) {
            // During a Scarlet Bloom sweep the pose is not forced; otherwise the player crawls.
            player.setForcedPose(ScarletBloom.sweeps(player) ? null : Pose.SWIMMING);
            // The modifiers are reapplied every tick, so they return if anything strips them.
            applyModifiers(player);
            if (isBeingExecuted(player)) {
                // ADD_MULTIPLIED_TOTAL multiplies speed by (1 + amount), so -1.0 makes it zero and
                // pins the victim. Combined with the crawl it gives 0.4 × 0 = 0.
                add(player.getAttribute(Attributes.MOVEMENT_SPEED), HELD, -1.0,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            } else {
                remove(player.getAttribute(Attributes.MOVEMENT_SPEED), HELD);
            }
            // The recovery clock pauses while the player is carried or being executed.
            if (!isCarried(player) && !isBeingExecuted(player)) {
                int left = data.ticksLeft() - 1;
                // A clock of zero or less, as knockDownFor can set, recovers on the very next
                // tick.
                if (left <= 0) {
                    recover(player);
                } else {
                    player.setData(KnockdownAttachments.PLAYER_KNOCKDOWN, KnockdownData.downedFor(left));
                }
            }
        } else if (player.getForcedPose() == Pose.SWIMMING) {
            player.setForcedPose(null);
            removeModifiers(player);
        }
        if (isCarrying(player)) {
            applyCarrySlowness(player);
        } else {
            removeCarrySlowness(player);
        }
    }

    /** Lift a downed player onto the carrier. */
    public static boolean carry(ServerPlayer carrier, ServerPlayer target) {
        if (!canActOn(carrier, target) || isCarried(target)) {
            return false;
        }
        // Riding is forced, and a refused mount leaves nothing changed.
        if (!target.startRiding(carrier, true)) {
            return false;
        }
        applyCarrySlowness(carrier);
        syncPassengers(carrier);
        return true;
    }

    /** Set the carried player down one block in front of the carrier. */
    public static boolean release(ServerPlayer carrier) {
        Player target = carried(carrier);
        if (target == null) {
            return false;
        }
        RELEASING.add(target.getUUID());
        target.stopRiding();
        RELEASING.remove(target.getUUID());
        // Pitch 0 gives a flat unit vector along the carrier's facing, so the target is set one
        // block ahead at the carrier's feet height.
        Vec3 front = carrier.position().add(Vec3.directionFromRotation(0.0F, carrier.getYRot()).scale(1.0D));
        target.teleportTo(front.x, carrier.getY(), front.z);
        removeCarrySlowness(carrier);
        syncPassengers(carrier);
        return true;
    }

    /** A carried downed player may only dismount while being released on purpose. */
    public static boolean mayDismount(Player passenger) {
        return !isCarried(passenger) || RELEASING.contains(passenger.getUUID());
    }

    /**
     * Begin a finishing performance on a downed target, picking the finish from
     * the executor's martial art, playing its animation and starting the
     * cinematic. Returns whether the execution started.
     */
    public static boolean execute(ServerPlayer executor, ServerPlayer target) {
        // A carried target, or one already being executed, cannot be executed.
        if (!canActOn(executor, target) || isCarried(target) || isBeingExecuted(target)) {
            return false;
        }
        // The order of the checks decides which finish wins when several arts qualify; Scarlet
        // Bloom comes first. The number chosen here must match the cases in hitTick, the animation
        // switch and tickExecutions.
        int finish = ScarletBloom.finishes(executor) ? FinishCinematicPayload.SCARLET_BLOOM
                : AzureCloudSword.finishes(executor) ? FinishCinematicPayload.AZURE_CLOUD
                : LongFist.finishes(executor) ? FinishCinematicPayload.LONG_FIST
                : MountainShatteringFist.finishes(executor) ? FinishCinematicPayload.MOUNTAIN_BURIAL
                : OverlordSpear.finishes(executor) ? FinishCinematicPayload.OVERLORD_VERDICT
                : RavenArt.finishes(executor) ? FinishCinematicPayload.LAST_MESSAGE
                : MajinFistArt.finishes(executor) ? FinishCinematicPayload.NOON_SENTENCE
                : SevenStarsMoves.finishes(executor) ? FinishCinematicPayload.SEVEN_STARS
                : ThunderSaberMoves.finishes(executor) ? FinishCinematicPayload.THUNDER_SABER
                : GoldenBell.finishes(executor) ? FinishCinematicPayload.LAST_BELL
                : FinishCinematicPayload.GENERIC;
        // The start is the server tick count; elapsed time in tickExecutions and interrupt is
        // measured from it. An executor already executing is hindered, so canActOn stops a second
        // entry.
        EXECUTIONS.put(executor.getUUID(), new Execution(target.getUUID(), executor.server.getTickCount(), finish));
        PlayerPatch<?> patch = EpicFightBridge.patch(executor);
        // Without an Epic Fight patch no animation plays, but the execution is still recorded and
        // the kill still lands on schedule.
        if (patch != null) {
            AnimationManager.AnimationAccessor anim = switch (finish) {
                case FinishCinematicPayload.AZURE_CLOUD -> MurimAnimations.FINISH_AZURE;
                case FinishCinematicPayload.LONG_FIST -> MurimAnimations.FINISH_LONG_FIST;
                case FinishCinematicPayload.SCARLET_BLOOM -> MurimAnimations.FINISH_SCARLET_BLOOM;
                case FinishCinematicPayload.MOUNTAIN_BURIAL -> MurimAnimations.FINISH_MOUNTAIN_BURIAL;
                case FinishCinematicPayload.SEVEN_STARS -> MurimAnimations.FINISH_SEVEN_STARS;
                case FinishCinematicPayload.LAST_BELL -> MurimAnimations.FINISH_LAST_BELL;
                case FinishCinematicPayload.NOON_SENTENCE -> MurimAnimations.FINISH_MAJIN;
                case FinishCinematicPayload.THUNDER_SABER -> MurimAnimations.FINISH_THUNDER_SABER;
                case FinishCinematicPayload.OVERLORD_VERDICT -> MurimAnimations.FINISH_OVERLORD_VERDICT;
                case FinishCinematicPayload.LAST_MESSAGE -> MurimAnimations.FINISH_LAST_MESSAGE;
                default -> MurimAnimations.FINISH_GENERIC;
            };
            patch.playAnimationSynchronized(anim, 0.0F);
        }
        if (finish == FinishCinematicPayload.SCARLET_BLOOM) {
            ScarletBloom.start(executor, target);
        }
        cinematic(true, executor, target, finish);
        return true;
    }

    /**
     * Advances every running performance; drops it if either side is gone or
     * they drift apart, and lands the kill once the finish's hit tick is reached.
     */
    public static void tickExecutions(MinecraftServer server) {
        // The map is copied because entries are removed while looping; removing from a HashMap
        // during its own iteration would throw ConcurrentModificationException.
        for (var entry : List.copyOf(EXECUTIONS.entrySet())) {
            ServerPlayer executor = server.getPlayerList().getPlayer(entry.getKey());
            ServerPlayer victim = server.getPlayerList().getPlayer(entry.getValue().victim);
            // The Scarlet Bloom finish only measures horizontal distance
            boolean flying = entry.getValue().finish == FinishCinematicPayload.SCARLET_BLOOM;
            // A missing player gets a distance of 0 only to avoid a null access; the check below
            // drops that entry anyway.
            double apart = executor == null || victim == null ? 0.0D
                    : flying
                    ? Math.hypot(executor.getX() - victim.getX(), executor.getZ() - victim.getZ())
                    : executor.distanceTo(victim);
            // Starting needs ACTION_REACH (3.0) but a running performance allows one block of
            // slack, so it is dropped only past 4.0 blocks.
            if (executor == null || victim == null || !executor.isAlive() || !isDowned(victim) || apart > ACTION_REACH + 1.0D) {
                EXECUTIONS.remove(entry.getKey());
                ScarletBloom.abort(entry.getKey(), server);
                continue;
            }
            int elapsed = server.getTickCount() - entry.getValue().started;
            if (entry.getValue().finish == FinishCinematicPayload.AZURE_CLOUD) {
                AzureCloudSword.finishTick(executor, victim, elapsed);
            }
            if (entry.getValue().finish == FinishCinematicPayload.LONG_FIST) {
                LongFist.finishTick(executor, victim, elapsed);
            }
            if (entry.getValue().finish == FinishCinematicPayload.MOUNTAIN_BURIAL) {
                MountainShatteringFist.finishTick(executor, victim, elapsed);
            }
            if (entry.getValue().finish == FinishCinematicPayload.OVERLORD_VERDICT) {
                OverlordSpear.finishTick(executor, victim, elapsed);
            }
            if (entry.getValue().finish == FinishCinematicPayload.LAST_MESSAGE) {
                RavenArt.finishTick(executor, victim, elapsed);
            }
            if (entry.getValue().finish == FinishCinematicPayload.SEVEN_STARS) {
                SevenStarsMoves.finishTick(executor, victim, elapsed);
            }
            if (entry.getValue().finish == FinishCinematicPayload.THUNDER_SABER) {
                ThunderSaberMoves.finishTick(executor, victim, elapsed);
            }
            if (entry.getValue().finish == FinishCinematicPayload.NOON_SENTENCE) {
                MajinFistArt.finishTick(executor, victim, elapsed);
            }
            if (entry.getValue().finish == FinishCinematicPayload.LAST_BELL) {
                GoldenBell.finishTick(executor, victim, elapsed);
            }
            // The kill lands on the first tick where elapsed reaches hitTick. The art's finishTick
            // above still runs on that same tick, before the kill.
            if (elapsed < entry.getValue().hitTick()) {
                continue;
            }
            // The entry is removed before the kill, so the victim no longer counts as being
            // executed while dying.
            EXECUTIONS.remove(entry.getKey());
            finish(executor, victim);
        }
    }

    /** The kill itself: record the execution damage and kill the victim outright. */
    static void finish(ServerPlayer executor, ServerPlayer victim) {
        DamageSource source = execution(executor);
        // The damage is recorded at the victim's current health before it is zeroed, so the combat
        // tracker credits the executor with the kill.
        victim.getCombatTracker().recordDamage(source, victim.getHealth());
        victim.setLastHurtByPlayer(executor);
        victim.setHealth(0.0F);
        victim.die(source);
    }

    /** Lands the execution kill immediately, without a performance. */
    public static void executeNow(ServerPlayer executor, ServerPlayer victim) {
        finish(executor, victim);
    }

    /** An execution damage source caused by the given executor. */
    public static DamageSource execution(ServerPlayer executor) {
        return new DamageSource(executor.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(EXECUTION), executor);
    }

    /**
     * Cancel a performance the executor started, if its kill has not landed yet,
     * and end the cinematic for both players.
     */
    public static void interrupt(Player executor) {
        var e = EXECUTIONS.get(executor.getUUID());
        // Only a performance whose hit tick has not been reached can be cancelled; later, or for a
        // client-side player, this does nothing.
        if (e != null && executor instanceof ServerPlayer ex
                && ex.server.getTickCount() - e.started < e.hitTick()) {
            EXECUTIONS.remove(executor.getUUID());
            cancelled(ex, e);
        }
    }

    /** Cuts short a performance already taken out of EXECUTIONS: Scarlet Bloom and both cinematics stop. */
    private static void cancelled(ServerPlayer executor, Execution e) {
        ScarletBloom.abort(executor.getUUID(), executor.server);
        ServerPlayer victim = executor.server.getPlayerList().getPlayer(e.victim);
        if (victim != null) {
            cinematic(false, executor, victim);
        }
    }

    /** Sends the cinematic state with the generic finish. */
    private static void cinematic(boolean start, ServerPlayer executor, ServerPlayer victim) {
        // A stop message carries the generic finish number.
        cinematic(start, executor, victim, FinishCinematicPayload.GENERIC);
    }

    /** Sends the cinematic state and finish to both the executor and the victim. */
    private static void cinematic(boolean start, ServerPlayer executor, ServerPlayer victim, int finish) {
        FinishCinematicPayload payload = new FinishCinematicPayload(start, executor.getId(), victim.getId(), finish);
        for (ServerPlayer p : new ServerPlayer[] {executor, victim}) {
            // Players without a connection are skipped rather than sent the payload.
            if (p.connection != null) {
                PacketDistributor.sendToPlayer(p, payload);
            }
        }
    }

    /** Drop any execution and carry state tied to this player. */
    public static void forget(ServerPlayer player) {
        Execution own = EXECUTIONS.remove(player.getUUID());
        // The victim's cinematic is ended only while they are still downed.
        if (own != null && player.server.getPlayerList().getPlayer(own.victim) instanceof ServerPlayer v
                && isDowned(v)) {
            cinematic(false, player, v);
        }
        if (own != null) {
            ScarletBloom.abort(player.getUUID(), player.server);
        }
        // removeIf is used so entries can be dropped while iterating.
        EXECUTIONS.entrySet().removeIf(entry -> {
            if (!entry.getValue().victim.equals(player.getUUID())) {
                return false;
            }
            ServerPlayer ex = player.server.getPlayerList().getPlayer(entry.getKey());
            // If the leaving player is dying, no stop cinematic is sent and Scarlet Bloom is not
            // aborted.
            if (ex != null && !player.isDeadOrDying()) {
                cinematic(false, ex, player);
            }
            if (!player.isDeadOrDying()) {
                ScarletBloom.abort(entry.getKey(), player.server);
            }
            return true;
        });
        // The player sets down anyone they carry, then gets off any carrier.
        if (isCarrying(player)) {
            release(player);
        }
        Player carrier = carrier(player);
        if (carrier != null) {
            RELEASING.add(player.getUUID());
            player.stopRiding();
            RELEASING.remove(player.getUUID());
            if (carrier instanceof ServerPlayer c) {
                syncPassengers(c);
            }
        }
    }

    /** Tell the carrier's client who rides it. */
    private static void syncPassengers(ServerPlayer carrier) {
        if (carrier.connection != null) {
            // Without this packet the carrier's own client may not show who rides it.
            carrier.connection.send(new ClientboundSetPassengersPacket(carrier));
        }
    }

    /** The shared range-and-state check for acting on a downed player. */
    static boolean canActOn(ServerPlayer actor, ServerPlayer target) {
        // The actor must be on foot. The same-level check comes before distanceTo, so distance is
        // never compared across dimensions.
        return actor != target
                && actor.isAlive() && target.isAlive()
                && !actor.isSpectator()
                && !isHindered(actor)
                && actor.getVehicle() == null
                && isDowned(target)
                && actor.level() == target.level()
                && actor.distanceTo(target) <= ACTION_REACH
                && actor.hasLineOfSight(target);
    }

    /** Test hook: down a player with a chosen clock. */
    public static void knockDownFor(ServerPlayer player, int ticks) {
        knockDown(player);
        // This overwrites the DOWNED_TICKS clock that knockDown set.
        player.setData(KnockdownAttachments.PLAYER_KNOCKDOWN, KnockdownData.downedFor(ticks));
    }

    /** Test hook: clear all running executions and releases. */
    public static void clearForTests() {
        EXECUTIONS.clear();
        RELEASING.clear();
    }

    private static void applyModifiers(Player player) {
        // Crawl speed is 0.4 of normal; a base of 0.1 becomes 0.04. Jump strength is multiplied by
        // 0, so jumping does nothing.
        add(player.getAttribute(Attributes.MOVEMENT_SPEED), CRAWL_SLOW, -0.6D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        add(player.getAttribute(Attributes.JUMP_STRENGTH), NO_JUMP, -1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    private static void removeModifiers(Player player) {
        remove(player.getAttribute(Attributes.MOVEMENT_SPEED), CRAWL_SLOW);
        remove(player.getAttribute(Attributes.JUMP_STRENGTH), NO_JUMP);
        remove(player.getAttribute(Attributes.MOVEMENT_SPEED), HELD);
    }

    private static void applyCarrySlowness(Player player) {
        // A carrier moves at 0.75 of normal speed.
        add(player.getAttribute(Attributes.MOVEMENT_SPEED), CARRY_SLOW, -0.25D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    private static void removeCarrySlowness(Player player) {
        remove(player.getAttribute(Attributes.MOVEMENT_SPEED), CARRY_SLOW);
    }

    private static void add(@Nullable AttributeInstance attribute, ResourceLocation id, double amount,
            AttributeModifier.Operation operation) {
        // The hasModifier check makes repeated per-tick calls harmless; each id is applied at most
        // once.
        if (attribute != null && !attribute.hasModifier(id)) {
            attribute.addTransientModifier(new AttributeModifier(id, amount, operation));
        }
    }

    private static void remove(@Nullable AttributeInstance attribute, ResourceLocation id) {
        if (attribute != null) {
            attribute.removeModifier(id);
        }
    }
}
