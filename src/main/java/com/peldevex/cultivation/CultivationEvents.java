package com.peldevex.cultivation;

import com.peldevex.cultivation.inner.InnerWorldService;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Wires cultivation handlers to the NeoForge event bus. Each call to register adds another set of
 * listeners, so it must run once.
 */
public final class CultivationEvents {

    private CultivationEvents() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(CultivationEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(CultivationEvents::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(CultivationEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(CultivationEvents::onRespawn);
        NeoForge.EVENT_BUS.addListener(CultivationEvents::onClone);
        NeoForge.EVENT_BUS.addListener(CultivationEvents::onChangedDimension);
        // HIGH priority applies the realm and inner-world reductions before normal-priority
        // listeners read the amount.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, CultivationEvents::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(CultivationEvents::onDamageTaken);
        NeoForge.EVENT_BUS.addListener(CultivationEvents::onServerTick);
    }

    /**
     * Loads the cultivation attachment, reapplies realm bonuses, refreshes the
     * aura and notifies the inner world.
     */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The result is discarded. This call runs before RealmBonuses.apply and refreshAura.
        CultivationService.getCultivation(player);
        RealmBonuses.apply(player);
        MeditationService.refreshAura(player);
        InnerWorldService.onLogin(player);
    }

    static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Clears the per-player state each service holds. AuraPressure keys its state by UUID.
        MeditationService.forget(player);
        QiSense.setActive(player, false);
        AuraPressure.forget(player.getUUID());
        SwordFlight.forget(player);
        InnerWorldService.onLogout(player);
    }

    /** Runs the per-tick cultivation services for a server player. */
    static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MeditationService.tick(player);
        // The fist bonus is refreshed only every 5 ticks.
        if (player.tickCount % 5 == 0) RealmBonuses.updateFist(player);
        QiSense.tick(player);
        AuraPressure.tick(player);
        WaterWalking.tick(player);
        SwordFlight.tick(player);
        InnerWorldService.tick(player);
    }

    /** Reapplies realm bonuses after respawn. */
    static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) RealmBonuses.apply(player);
    }

    /** Clears meditation state for both the new and the original player entity. */
    static void onClone(PlayerEvent.Clone event) {
        // The original and the clone are separate objects, so both are cleared.
        if (event.getEntity() instanceof ServerPlayer player) MeditationService.forget(player);
        if (event.getOriginal() instanceof ServerPlayer original) {
            MeditationService.forget(original);
            // A flight does not outlive the body that flew.
            SwordFlight.forget(original);
        }
    }

    static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Meditation does not carry across dimensions, and bonuses are reapplied in the new one.
        MeditationService.forget(player);
        RealmBonuses.apply(player);
    }

    /**
     * Lets the realm shield and the inner world adjust incoming damage, and
     * cancels it when the inner world absorbs the hit.
     */
    static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Each stage sees the amount left by the one before: shield first, then demonBlow, then
        // the absorb check.
        event.setAmount(RealmBonuses.shield(player, event.getSource(), event.getAmount()));
        event.setAmount(InnerWorldService.demonBlow(player, event.getSource(), event.getAmount()));
        // Cancelling drops the hit even though the amount was already set.
        if (InnerWorldService.onIncomingDamage(player, event.getSource(), event.getAmount()))
            event.setCanceled(true);
    }

    /** Interrupts meditation when the player takes damage. */
    static void onDamageTaken(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Hits reduced to zero do not interrupt meditation.
        if (event.getNewDamage() > 0 && MeditationService.isMeditating(player))
            MeditationService.onHurt(player);
    }

    /** Advances the inner world once per server tick. */
    static void onServerTick(ServerTickEvent.Post event) {
        // Runs once per server tick, not once per player.
        InnerWorldService.serverTick(event.getServer());
    }
}
