package com.peldevex.combat;

import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.cultivation.inner.HeartDemonEntity;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Caps how much damage one player can deal to a guarded victim within a short window.
 */
public final class BurstGuard {

    /** Share of max health one attacker may deal to a guarded victim within the window. */
    public static final double SHARE = 0.6;

    /** Length of the window in ticks. */
    public static final int WINDOW_TICKS = 60;

    /**
     * `amount` is what was allowed to land, not what was asked for; `at` is game time.
     */
    private record Hit(long at, float amount) {
    }

    /** victim → attacker → their hits. */
    private static final Map<UUID, Map<UUID, ArrayDeque<Hit>>> HITS = new HashMap<>();

    private BurstGuard() {
    }

    /**
     * How much of `amount` may still land under the ceiling of `SHARE * maxHealth`, given
     * what has already landed inside the window.  Pure, to keep it under test.
     */
    public static float allowed(double maxHealth, double dealt, float amount) {
        // Example: max health 20 gives a ceiling of 12. With 10 already dealt, a 5 lands as 2;
        // with 14 dealt it lands as 0. Never below 0 nor above `amount`.
        return (float) Math.max(0, Math.min(amount, SHARE * maxHealth - dealt));
    }

    /** Only players and heart demons are guarded. */
    public static boolean guards(LivingEntity victim) {
        return victim instanceof Player || victim instanceof HeartDemonEntity;
    }

    /**
     * Push a hit through the guard and return what may land.  Only the allowed amount is
     * recorded.
     */
    public static float limit(LivingEntity victim, ServerPlayer attacker, float amount) {
        long now = victim.level().getGameTime();
        // Keyed per attacker, so each attacker has a separate budget against the same victim.
        ArrayDeque<Hit> hits = HITS.computeIfAbsent(victim.getUUID(), v -> new HashMap<>())
                .computeIfAbsent(attacker.getUUID(), a -> new ArrayDeque<>());
        // Hits are appended with the current time, so the deque is in time order and expired ones
        // sit at the front. A hit at tick t stops counting at t + 60.
        while (!hits.isEmpty() && now - hits.peekFirst().at >= WINDOW_TICKS) {
            hits.pollFirst();
        }
        double dealt = 0;
        for (Hit h : hits) dealt += h.amount;

        float allowed = allowed(victim.getMaxHealth(), dealt, amount);
        // A fully blocked hit is not recorded.
        if (allowed > 0) hits.addLast(new Hit(now, allowed));
        return allowed;
    }

    /** Caps damage another player deals to a guarded victim. */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide || !guards(victim)) return;
        // Only damage traced to a server player counts; hurting oneself is left alone.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker) || attacker == victim) {
            return;
        }
        // Damage that bypasses invulnerability is never capped.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        // Executing a downed player is never capped.
        if (victim instanceof Player downed
                && KnockdownService.isDowned(downed)
                && event.getSource().is(KnockdownService.EXECUTION)) {
            return;
        }
        // May set the amount to 0.
        event.setAmount(limit(victim, attacker, event.getAmount()));
    }

    // === bookkeeping ================================================================================

    public static void forget(UUID victim) {
        // Drops only this victim's records; what the victim dealt as an attacker stays in other
        // victims' maps.
        HITS.remove(victim);
    }

    public static void clearForTests() {
        HITS.clear();
    }
}
