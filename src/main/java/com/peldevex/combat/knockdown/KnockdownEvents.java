/*
 * Static handlers that pass game events to KnockdownService and apply its decisions by canceling
 * events. A player death the service says should knock down is canceled and replaced by a
 * knockdown. A downed player's incoming damage is blocked except for execution damage or sources
 * that bypass invulnerability. Attacks, item use, block and entity interactions and block breaking
 * are canceled while the service reports the player hindered. Player and server ticks advance the
 * service's timers, and logout or real death make it forget the player. Both onLivingDeath and
 * onDeath listen to LivingDeathEvent, so onLivingDeath must run first for the cancellation to
 * protect the knockdown state.
 */
package com.peldevex.combat.knockdown;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Event handlers for the knockdown mechanic: fatal hits become knockdowns, downed
 * players are locked down, and knockdown state is ticked and cleared on the server.
 */
public final class KnockdownEvents {

    private KnockdownEvents() {
    }

    /** Cancels the death of a player who gets knocked down instead. */
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only server players qualify, so clients and non-player entities die normally.
        if (event.getEntity() instanceof ServerPlayer player
                && KnockdownService.knocksDown(player, event.getSource())) {
            // Canceling the event is what keeps the player alive; the service then records the
            // knockdown.
            event.setCanceled(true);
            KnockdownService.knockDown(player);
        }
    }

    /**
     * Downed players are immune to all damage except executions and sources that
     * bypass invulnerability.
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // This matches any Player rather than only ServerPlayer, so it acts on whichever side
        // fires the event.
        if (event.getEntity() instanceof Player player
                && KnockdownService.isDowned(player)
                && !event.getSource().is(KnockdownService.EXECUTION)
                && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            event.setCanceled(true);
        }
    }

    /** Any damage actually taken interrupts the player. */
    public static void onDamageTaken(LivingDamageEvent.Post event) {
        // A hit reduced to 0 after armor and absorption leaves the player uninterrupted.
        if (event.getEntity() instanceof Player player && event.getNewDamage() > 0) {
            KnockdownService.interrupt(player);
        }
    }

    /**
     * This and the five handlers below share one rule: cancel the action whenever the service
     * reports the player hindered.
     */
    public static void onAttack(AttackEntityEvent event) {
        if (KnockdownService.isHindered(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (KnockdownService.isHindered(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (KnockdownService.isHindered(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (KnockdownService.isHindered(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (KnockdownService.isHindered(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Canceling break speed stops block-breaking progress for a hindered player.
     */
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (KnockdownService.isHindered(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Downed players may only mount other players; dismounting is gated by the service. */
    public static void onMount(EntityMountEvent event) {
        // Mount rules are enforced only on the server side.
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (event.getEntityMounting() instanceof Player passenger) {
            // The dismount check and the mount check are independent, so each event meets
            // whichever check matches its direction.
            if (event.isDismounting() && !KnockdownService.mayDismount(passenger)) {
                event.setCanceled(true);
            }
            // For example, a downed player may mount another player to be carried, but mounting a
            // horse or boat is canceled.
            if (event.isMounting() && KnockdownService.isDowned(passenger)
                    && !(event.getEntityBeingMounted() instanceof Player)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Only server players tick the service, so timers advance once per player per tick.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            KnockdownService.tick(player);
        }
    }

    /**
     * This runs once per server tick, independent of any player, to advance execution timing.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        KnockdownService.tickExecutions(event.getServer());
    }

    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Logging out drops the player's state held by the service.
            KnockdownService.forget(player);
        }
    }

    /** Clears knockdown state when a player actually dies. */
    public static void onDeath(LivingDeathEvent event) {
        // A knockdown cancels the event in onLivingDeath, so this skips it and keeps the state;
        // only deaths that go through are forgotten.
        if (!event.isCanceled() && event.getEntity() instanceof ServerPlayer player) {
            KnockdownService.forget(player);
        }
    }
}
