package com.peldevex.mob.majin;

import com.peldevex.mob.SonOfTheDemonEntity;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Caps the damage a player takes from a Son of the Demon: no single hit above
 * thirty-five percent of max health, and no more than sixty percent within any
 * three-second window.
 */
@EventBusSubscriber(modid = "peldevex")
public final class MajinGuard {

    private MajinGuard() {}

    /** A single hit may carry no more than this share of max health. */
    public static final double HIT_SHARE = 0.35;
    /** The most of max health that may be taken within one window. */
    public static final double WINDOW_SHARE = 0.60;
    /** Window length in ticks (three seconds). */
    public static final int WINDOW_TICKS = 60;

    /** What the rule leaves standing of a blow: the smallest of the caps, never below zero. */
    public static float allowed(double maxHealth, double takenInWindow, float incoming) {
        // With max health 20, one hit is capped at 7 and the window at 12. If 10 was already
        // taken, only 2 gets through.
        double biggestHit = HIT_SHARE * maxHealth;
        double withinWindow = WINDOW_SHARE * maxHealth - takenInWindow;
        return (float) Math.max(0, Math.min(Math.min(incoming, biggestHit), withinWindow));
    }

    private record Hit(long at, float amount) {}

    /**
     * Per-player hits, oldest first, so expired entries are removed from the front.
     */
    private static final Map<UUID, ArrayDeque<Hit>> HITS = new HashMap<>();

    /**
     * Lowest priority, so the cap applies to the amount after every other handler has adjusted it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player ally)
                || !(event.getSource().getEntity() instanceof SonOfTheDemonEntity)) return;

        long now = ally.level().getGameTime();
        ArrayDeque<Hit> hits = HITS.computeIfAbsent(ally.getUUID(), id -> new ArrayDeque<>());
        // A hit exactly 60 ticks old already counts as outside the window.
        while (!hits.isEmpty() && now - hits.peekFirst().at() >= WINDOW_TICKS) {
            hits.pollFirst();
        }
        double withinWindow = 0;
        for (Hit hit : hits) withinWindow += hit.amount();

        float allowed = allowed(ally.getMaxHealth(), withinWindow, event.getAmount());
        // With the window used up, the event is cancelled rather than passed on as a zero-damage
        // hit.
        if (allowed <= 0) {
            event.setCanceled(true);
            return;
        }
        event.setAmount(allowed);
        // Records the capped amount, not the incoming one, so the window sums what was actually
        // dealt.
        hits.addLast(new Hit(now, allowed));
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clears the records so they do not carry into the next server started in the same
        // process.
        HITS.clear();
    }
}
