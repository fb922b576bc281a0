package com.peldevex.cultivation;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Cultivation methods: the practised method's condensation factor, softened by a discord window after
 * switching methods.
 *
 * <p>Passive methods add their own small hooks on top: the Frost Lotus <b>slows the enemy who strikes
 * you</b>, and the Blazing Sun Scripture <b>may set burning the enemy you strike</b>. Both scale by method
 * {@link #level(Player) level}. The Azure Sky breathing adds {@link #regenBonus}.
 */
@EventBusSubscriber(modid = "peldevex")
public final class MethodService {
    private MethodService() {}

    /**
     * The discord window: changing method slows condensation for this long
     * (20 ticks/sec → 20 minutes), measured in game time.
     */
    public static final int DISCORD_TICKS = 20 * 60 * 20;

    /** The condensation multiplier while discord runs (the method still counts, just scattered). */
    public static final double DISCORD_FACTOR = 0.5;

    /** Azure Sky's regeneration bonus at each method level. */
    public static final double[] AZURE_REGEN = {0.0, 0.15, 0.25, 0.35};

    /** Frost Lotus: ticks of slowing the enemy who hit you, at each level. */
    public static final int[] FROST_SLOW = {0, 20, 30, 40};

    /** Frost Lotus cool-down between slows. */
    public static final int FROST_EVERY = 20 * 8;

    /** Blazing Sun: chance the enemy you strike is set burning, at each level. */
    public static final float[] SUN_CHANCE = {0.0f, 0.0f, 0.10f, 0.15f};

    /** How many seconds a Blazing Sun strike sets the enemy burning. */
    public static final int[] SUN_FIRE = {0, 0, 3, 4};

    /** Frost Lotus cool-down: per Frost Lotus player, the game time at which the next slow is allowed. */
    private static final Map<UUID, Long> FROST_READY = new ConcurrentHashMap<>();

    public static MethodData data(Player player) {
        return player.getData(CultivationAttachments.PLAYER_METHOD);
    }

    static void set(Player player, MethodData value) {
        player.setData(CultivationAttachments.PLAYER_METHOD, value);
    }

    /** The practised method (default: the ordinary breath). */
    public static CultivationMethod method(Player player) {
        return data(player).method();
    }

    /** The method level, derived from the player's realm. */
    public static int level(Player player) {
        return CultivationMethod.level(CultivationService.getRealm(player));
    }

    public static boolean learn(ServerPlayer player, CultivationMethod method) {
        MethodData current = data(player);
        if (current.knows(method)) {
            return false;
        }
        set(player, current.learn(method));
        return true;
    }

    /** The result of a practise swap. */
    public enum Change {
        /** Not learned yet — nothing switches. */
        UNKNOWN,
        /** Already the practised method — nothing changes. */
        ALREADY,
        /** The swap goes through — discord begins. */
        CHANGED
    }

    /**
     * Switch the practised method. Changing slows condensation for {@link #DISCORD_TICKS};
     * {@link Change#ALREADY} leaves the discord window untouched, and {@link Change#UNKNOWN} means the
     * method must be learned first.
     */
    public static Change practise(ServerPlayer player, CultivationMethod method) {
        MethodData current = data(player);
        if (!current.knows(method)) {
            return Change.UNKNOWN;
        }
        // This compares the resolved method, so a stored unknown id counts as the ordinary breath
        // here.
        if (current.method() == method) {
            return Change.ALREADY;
        }
        set(player, current.practise(method, player.level().getGameTime() + DISCORD_TICKS));
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 0.7f);
        player.displayClientMessage(Component.translatable(
                "cultivation.peldevex.method.changed", Component.translatable(method.key())), true);
        return Change.CHANGED;
    }

    /**
     * The condensation factor: the practised method's factor, halved while the discord window runs.
     */
    public static double factor(Player player) {
        MethodData data = data(player);
        double base = data.method().factor(player);
        // A base factor of 1.2 gives 0.6 while discord runs.
        return data.discordAt(player.level().getGameTime()) ? base * DISCORD_FACTOR : base;
    }

    /** Passive regeneration bonus: the Azure Sky breathing, by method level. */
    public static double regenBonus(Player player) {
        return method(player) == CultivationMethod.AZURE_SKY_BREATHING
                ? AZURE_REGEN[level(player)] : 0.0;
    }

    /**
     * The Frost Lotus and Blazing Sun hooks, server-side: a Frost Lotus victim slows the enemy who
     * struck them (with a cool-down per victim); a Blazing Sun attacker may set the victim burning.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;
        DamageSource source = event.getSource();
        // Only direct blows: a living source that is the direct entity and isn't the victim.
        if (!(source.getEntity() instanceof LivingEntity attacker)
                || source.getDirectEntity() != attacker || attacker == victim) {
            return;
        }
        if (victim instanceof ServerPlayer player && method(player) == CultivationMethod.FROST_LOTUS_HEART) {
            int level = level(player);
            long now = player.level().getGameTime();
            // Level 0 never slows. The cool-down is per victim, so one Frost Lotus player slows at
            // most once per 160 ticks.
            if (level > 0 && now >= FROST_READY.getOrDefault(player.getUUID(), 0L)) {
                // Amplifier 1 means Slowness II.
                attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, FROST_SLOW[level], 1), player);
                FROST_READY.put(player.getUUID(), now + FROST_EVERY);
                player.level().playSound(null, attacker.blockPosition(),
                        SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.4f, 1.6f);
            }
        }
        // The Blazing Sun hook: when you strike an enemy, they can be set burning, at a level-scaled chance.
        if (attacker instanceof ServerPlayer ap && method(ap) == CultivationMethod.BLAZING_SUN_SCRIPTURE) {
            int level = level(ap);
            // Checking for a positive chance first skips the random draw at levels 0 and 1.
            if (SUN_CHANCE[level] > 0 && ap.getRandom().nextFloat() < SUN_CHANCE[level]) {
                victim.igniteForSeconds(SUN_FIRE[level]);
            }
        }
    }

    public static void clearForTests() {
        FROST_READY.clear();
    }
}
