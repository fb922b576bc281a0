/*
 * Runs the Traveller Staff martial art: a three-swing strike chain, two staff techniques, and the
 * Spinning Rampart stance that drains qi, slows the player and blocks damage and projectiles from
 * the front. All state lives in static maps keyed by player UUID (CHAINS, SPINS, ENDED, BLOCKED),
 * shared by every player, and each entry holds a level game-time stamp. startRampart adds a SPINS
 * entry, and tick must then run on each server tick to draw qi and decide when endRampart stops
 * the spin, records ENDED and starts the cooldown. While a SPINS entry exists, perform refuses
 * techniques and the damage, knockback and projectile handlers use SPINS and BLOCKED to cancel
 * events. forget drops one player's entries or every entry.
 */
package com.peldevex.martial;

import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.item.MurimItems;
import com.peldevex.network.StaffSpinPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class TravellerStaff {
    private TravellerStaff() {
    }

    /**
     * Looks up the Art registered under the TRAVELLER_STAFF key.
     */
    static MartialArts.Art art() {
        return MartialArts.art(MartialArts.TRAVELLER_STAFF);
    }

    public static boolean holdsStaff(final net.minecraft.world.entity.player.Player player) {
        return player.getMainHandItem().is(MurimItems.TRAVELLER_STAFF.get());
    }

    /**
     * On the client the main art is read from the meditation aura and on the server from
     * MartialService data; either way the stance is active only when that main art equals
     * TRAVELLER_STAFF.
     */
    public static boolean stanceActive(final net.minecraft.world.entity.player.Player player) {
        if (player.level().isClientSide) {
            return com.peldevex.cultivation.MeditationService.aura(player).mainArt()
                    .filter(MartialArts.TRAVELLER_STAFF::equals).isPresent();
        }
        return MartialService.data(player).mainArt().filter(MartialArts.TRAVELLER_STAFF::equals).isPresent();
    }

    /**
     * Defers to CelestialPeakSpear, so both arts treat the same animations as chain strikes.
     */
    static boolean isStrike(final AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        return CelestialPeakSpear.isStrike(animation);
    }

    /**
     * place is the swing number, from 1 to 3, given by strikeBegan; at is the game tick of that
     * swing.
     */
    private record Chain(int place, long at) {
    }

    /** Each player's place in the strike chain, and when it was reached. */
    private static final Map<UUID, Chain> CHAINS = new HashMap<>();

    /**
     * Fixed id of the movement-speed modifier, so startRampart can test for it and endRampart and
     * stopForTests can remove it by id.
     */
    private static final ResourceLocation RAMPART_SLOW = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "spinning_rampart_slow");

    /** A chain continues inside this many ticks of the last strike. */
    static final int CHAIN_GAP_TICKS = 30;

    /** Ticks after the spin starts before another action ends it. */
    private static final int START_TICKS = 3;

    /**
     * Returns the technique id an animation earns, or null. The strike test runs first, so chain
     * strikes credit THIRD_RESONANCE only in stance with the staff held and never fall through to
     * the other checks.
     */
    static @Nullable ResourceLocation creditOf(
            final net.minecraft.world.entity.player.Player player,
            final AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        if (animation == null) {
            return null;
        }
        if (isStrike(animation)) {
            // The chain credits only in stance with the staff in hand.
            return stanceActive(player) && holdsStaff(player) ? MartialArts.THIRD_RESONANCE.id() : null;
        }
        if (animation == MurimAnimations.STAFF_VERTICAL_STRIKE) {
            return MartialArts.VERTICAL_STRIKE.id();
        }
        if (animation == MurimAnimations.STAFF_POINT_FLURRY) {
            return MartialArts.POINT_FLURRY.id();
        }
        return null;
    }

    /** Which swing of the chain is starting, from 1 to 3. */
    static int strikeBegan(final ServerPlayer player) {
        final long now = player.level().getGameTime();
        final Chain last = CHAINS.get(player.getUUID());
        // Example: swing 2 at tick 100 and a strike at tick 125 gives a gap of 25, at most 30, so
        // place 3; the next strike restarts at 1 because place reached 3. A swing 1 at tick 100
        // followed by one at tick 131 has a gap of 31 and also restarts at 1.
        final int place = last == null || now - last.at() > CHAIN_GAP_TICKS || last.place() >= 3
                ? 1
                : last.place() + 1;
        // Overwritten on every swing, so the gap is measured from the latest swing and not from
        // the start of the chain.
        CHAINS.put(player.getUUID(), new Chain(place, now));
        return place;
    }

    /**
     * Checks no time, so it stays true after a third swing until the next strikeBegan or
     * breakChain replaces or removes the entry.
     */
    static boolean thirdOfChain(final ServerPlayer player) {
        final Chain chain = CHAINS.get(player.getUUID());
        return chain != null && chain.place() == 3;
    }

    /** Resets the strike chain, so the next strike starts it again. */
    static void breakChain(final ServerPlayer player) {
        CHAINS.remove(player.getUUID());
    }

    /**
     * Returns false while spinning, so a technique cannot cut into the rampart, and false for any
     * technique other than the two it plays.
     */
    static boolean perform(
            final ServerPlayer player,
            final PlayerPatch<?> patch,
            final MartialArts.Technique technique) {
        if (spinning(player)) {
            return false;
        }
        if (technique == MartialArts.VERTICAL_STRIKE) {
            play(player, patch, MurimAnimations.STAFF_VERTICAL_STRIKE, technique);
            return true;
        }
        if (technique == MartialArts.POINT_FLURRY) {
            play(player, patch, MurimAnimations.STAFF_POINT_FLURRY, technique);
            return true;
        }
        return false;
    }

    private static void play(
            final ServerPlayer player,
            final PlayerPatch<?> patch,
            final AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,
            final MartialArts.Technique technique) {
        // A technique breaks the chain, so the next ordinary strike counts as swing 1.
        breakChain(player);
        // Registers the animation and technique id with MartialCombat before the synchronized
        // animation starts.
        MartialCombat.expect(player, animation, technique.id(), false);
        patch.playAnimationSynchronized(animation, 0.0F);
    }

    /**
     * Only the two technique animations make a sound; it plays at the target's position with pitch
     * 0.7 for the vertical strike and 1.1 for the flurry.
     */
    static void onHit(
            final ServerPlayer player,
            final LivingEntity target,
            final AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        if (animation == MurimAnimations.STAFF_VERTICAL_STRIKE || animation == MurimAnimations.STAFF_POINT_FLURRY) {
            player.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.WOOD_HIT, SoundSource.PLAYERS, 1.0F,
                    animation == MurimAnimations.STAFF_VERTICAL_STRIKE ? 0.7F : 1.1F);
        }
    }

    // --- Spinning Rampart ---

    /** Who is turning, and since when. */
    private static final Map<UUID, Long> SPINS = new HashMap<>();
    /** Who just stopped, and when. */
    private static final Map<UUID, Long> ENDED = new HashMap<>();

    /**
     * Presence in SPINS is the one spin flag; perform, startRampart, startTracking and all three
     * event handlers test it.
     */
    public static boolean spinning(final net.minecraft.world.entity.player.Player player) {
        return SPINS.containsKey(player.getUUID());
    }

    /** For a body walking into range of one already turning. */
    public static void startTracking(
            final net.minecraft.world.entity.Entity target,
            final ServerPlayer watcher) {
        // broadcast only reaches players tracking at the moment the spin starts or ends, so a
        // watcher arriving mid-spin is sent the on state here.
        if (target instanceof ServerPlayer tracked && spinning(tracked)) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(watcher,
                    new StaffSpinPayload(tracked.getId(), true));
        }
    }

    /** Starts the spin: plays the opening animation, slows the player and tells those watching. */
    static boolean startRampart(final ServerPlayer player) {
        final PlayerPatch<?> patch = EpicFightBridge.patch(player);
        // Refuses without an Epic Fight patch, when already spinning, or when the opening
        // animation is not loaded; nothing is changed in those cases.
        if (patch == null || spinning(player) || MurimAnimations.STAFF_RAMPART_START == null) {
            return false;
        }
        breakChain(player);
        patch.playAnimationSynchronized(MurimAnimations.STAFF_RAMPART_START, 0.0F);
        // tick measures how long the spin has been held from this game time.
        SPINS.put(player.getUUID(), player.level().getGameTime());
        final net.minecraft.world.entity.ai.attributes.AttributeInstance speed =
                player.getAttribute(Attributes.MOVEMENT_SPEED);
        // The id check keeps a single slow modifier. ADD_MULTIPLIED_TOTAL with -0.6 multiplies the
        // final speed by 0.4, so a speed of 0.1 becomes 0.04.
        if (speed != null && !speed.hasModifier(RAMPART_SLOW)) {
            // Heavily slowed while spinning.
            speed.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    RAMPART_SLOW, -0.6, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        broadcast(player, true);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.6F, 1.6F);
        return true;
    }

    /**
     * Stops the spin, lifts the slow, tells those watching and starts the cooldown; the end
     * animation plays only when asked for.
     */
    static void endRampart(final ServerPlayer player, final boolean playEnd) {
        // Removing first and returning when absent means a second call neither rebroadcasts nor
        // restarts the cooldown.
        if (SPINS.remove(player.getUUID()) == null) {
            return;
        }
        // justEnded reads this stamp.
        ENDED.put(player.getUUID(), player.level().getGameTime());
        final net.minecraft.world.entity.ai.attributes.AttributeInstance speed =
                player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(RAMPART_SLOW);
        }
        broadcast(player, false);
        final PlayerPatch<?> patch = EpicFightBridge.patch(player);
        // The end animation is skipped when not asked for, when the player is dead or when it is
        // not loaded; the cooldown below starts either way.
        if (playEnd && patch != null && player.isAlive() && MurimAnimations.STAFF_RAMPART_END != null) {
            patch.playAnimationSynchronized(MurimAnimations.STAFF_RAMPART_END, 0.0F);
        }
        MartialService.startCooldown(player, MartialArts.SPINNING_RAMPART);
    }

    /**
     * Expected once per server tick for each player. With held going 0, 1, …, 60, qi is drawn on
     * ticks 1 to 60 and the spin ends at 60, for at most 60 × 0.25 = 15 qi.
     */
    static void tick(final ServerPlayer player) {
        final Long since = SPINS.get(player.getUUID());
        if (since == null) {
            return;
        }
        final long held = player.level().getGameTime() - since;
        final double perTick = 0.25;
        // Out of qi, the spin stops.
        final boolean qiOut = com.peldevex.qi.QiService.getQi(player) < perTick;
        if (!qiOut && held > 0L) { // nothing is drawn on the starting tick
            com.peldevex.qi.QiService.removeQi(player, perTick);
        }
        // Another action after the opening ticks cuts the spin short.
        final PlayerPatch<?> patch = EpicFightBridge.patch(player);
        // An action state counts only after START_TICKS, and never while the spin's own opening
        // clip plays, so the spin does not end itself.
        final var clip = patch == null ? null : patch.getAnimator().getPlayerFor(null).getRealAnimation();
        final boolean acting = held > START_TICKS && patch != null && patch.getEntityState().inaction()
                && clip != MurimAnimations.STAFF_RAMPART_START;
        // Ends on any of: 60 ticks held, qi out, another action, staff no longer in the main hand,
        // death, or a knockdown hindrance.
        if (held >= 60L || qiOut || acting
                || !holdsStaff(player) || !player.isAlive()
                || com.peldevex.combat.knockdown.KnockdownService.isHindered(player)) {
            // When another action caused the end, no end animation plays over it.
            endRampart(player, !acting); // no end animation over another action
        }
    }

    /**
     * True for 20 ticks inclusive after the end; ending at tick 500 gives true through tick 520.
     */
    static boolean justEnded(final ServerPlayer player) {
        final Long at = ENDED.get(player.getUUID());
        return at != null && player.level().getGameTime() - at <= 20L;
    }

    private static void broadcast(final ServerPlayer player, final boolean on) {
        // With no network connection there is nobody to send the payload to, so the send is
        // skipped.
        if (player.connection == null) {
            return;
        }
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new StaffSpinPayload(player.getId(), on));
    }

    /** Whether a point lies in front of the player, or at the player's own spot. */
    static boolean inFront(
            final net.minecraft.world.entity.player.Player player,
            final Vec3 from) {
        // Pitch 0 makes this a horizontal unit vector along the player's yaw.
        final Vec3 facing = Vec3.directionFromRotation(0.0F, player.getYRot());
        // Height is ignored: only the horizontal direction counts.
        final Vec3 to = from.subtract(player.position()).multiply(1.0, 0.0, 1.0);
        // A dot above 0 means within 90 degrees of facing, so a point exactly to the side is not
        // in front; a horizontal distance under 0.001 blocks counts as in front.
        return to.lengthSqr() < 1.0E-6 || facing.dot(to) > 0.0;
    }

    /** Where the damage came from — null for damage without a direction. */
    static @Nullable net.minecraft.world.phys.Vec3 origin(
            final net.minecraft.world.damagesource.DamageSource source,
            final net.minecraft.world.entity.player.Player player) {
        // These damage types return null and so are never blocked.
        if (source.is(net.minecraft.world.damagesource.DamageTypes.FALL)
                || source.is(net.minecraft.world.damagesource.DamageTypes.IN_WALL)
                || source.is(net.minecraft.world.damagesource.DamageTypes.DROWN)
                || source.is(net.minecraft.world.damagesource.DamageTypes.STARVE)) {
            return null;
        }
        final net.minecraft.world.entity.Entity direct = source.getDirectEntity();
        // Example: an arrow at x 10 moving by -2 on x normalizes to -1 on x, so the origin is x
        // 11, the side it came from.
        if (direct instanceof net.minecraft.world.entity.projectile.Projectile projectile) {
            // A projectile counts from just behind where it is, along its flight.
            return projectile.getDeltaMovement().lengthSqr() > 1.0E-6
                    ? projectile.position().subtract(projectile.getDeltaMovement().normalize())
                    : projectile.position();
        }
        // The player's own direct entity is skipped so it falls through to the source position or
        // attacker.
        if (direct != null && direct != player) {
            return direct.position();
        }
        // Otherwise the source's own position, then the attacker's.
        final net.minecraft.world.phys.Vec3 at = source.getSourcePosition();
        if (at != null) {
            return at;
        }
        final net.minecraft.world.entity.Entity cause = source.getEntity();
        return cause != null && cause != player ? cause.position() : null;
    }

    /**
     * Game tick of each player's last block, read by onKnockBack.
     */
    private static final java.util.Map<UUID, Long> BLOCKED = new java.util.HashMap<>();

    /**
     * Cancels any incoming damage whose origin is in front while spinning; a block costs no qi.
     */
    public static void onIncomingDamage(
            final net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !spinning(player)) {
            return;
        }
        final net.minecraft.world.phys.Vec3 from = origin(event.getSource(), player);
        if (from == null || !inFront(player, from)) {
            return; // nothing is blocked from behind
        }
        event.setCanceled(true);
        blocked(player, from);
    }

    public static void onKnockBack(
            final net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !spinning(player)) {
            return;
        }
        final Long at = BLOCKED.get(player.getUUID());
        // A window of at most one tick covers knockback arriving on the block's tick or the next;
        // knockback with no recent block still applies.
        if (at != null && player.level().getGameTime() - at <= 1) {
            // No knockback right after a block.
            event.setCanceled(true);
        }
    }

    /**
     * Only entity hits on a spinning player are considered; block hits and other targets pass
     * through untouched.
     */
    public static void onProjectileImpact(
            final net.neoforged.neoforge.event.entity.ProjectileImpactEvent event) {
        final var result = event.getRayTraceResult();
        if (!(result instanceof net.minecraft.world.phys.EntityHitResult hit)
                || !(hit.getEntity() instanceof ServerPlayer player) || !spinning(player)) {
            return;
        }
        final net.minecraft.world.entity.projectile.Projectile projectile = event.getProjectile();
        // Counted from just behind the projectile, along its flight.
        final net.minecraft.world.phys.Vec3 from = projectile.getDeltaMovement().lengthSqr() > 1.0E-6
                ? projectile.position().subtract(projectile.getDeltaMovement().normalize())
                : projectile.position();
        if (!inFront(player, from)) {
            return;
        }
        event.setCanceled(true);
        // Besides cancelling the impact, the projectile is removed from the world.
        projectile.discard();
        blocked(player, from);
    }

    private static void blocked(
            final ServerPlayer player,
            final net.minecraft.world.phys.Vec3 from) {
        BLOCKED.put(player.getUUID(), player.level().getGameTime());
        final net.minecraft.server.level.ServerLevel level = player.serverLevel();
        // Effects sit 1.2 blocks up and 0.7 blocks toward the source horizontally; with the source
        // directly above or below, normalize gives a zero vector and they sit at the player's
        // centre.
        final net.minecraft.world.phys.Vec3 at = player.position().add(0, 1.2, 0)
                .add(from.subtract(player.position()).multiply(1, 0, 1).normalize().scale(0.7));
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                at.x, at.y, at.z, 6, 0.15, 0.25, 0.15, 0.2);
        level.playSound(null, player.blockPosition(),
                SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    /**
     * A null id clears every player's entries in all four maps; otherwise only that player's.
     */
    static void forget(@Nullable final UUID player) {
        if (player == null) {
            CHAINS.clear();
            SPINS.clear();
            ENDED.clear();
            BLOCKED.clear();
            return;
        }
        CHAINS.remove(player);
        SPINS.remove(player);
        ENDED.remove(player);
        BLOCKED.remove(player);
    }

    /** For tests: stops the spin without cooldown or end animation and returns to idle. */
    public static void stopForTests(final ServerPlayer player) {
        // Unlike endRampart, this records no ENDED stamp, sends no payload and starts no cooldown.
        if (SPINS.remove(player.getUUID()) != null) {
            final net.minecraft.world.entity.ai.attributes.AttributeInstance speed =
                    player.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                speed.removeModifier(RAMPART_SLOW);
            }
        }
        final PlayerPatch<?> patch = EpicFightBridge.patch(player);
        if (patch != null) {
            // Idle plays whenever a patch exists, even if the player was not spinning.
            patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.BIPED_IDLE, 0.0F);
        }
    }
}
