package com.peldevex.cultivation;

import com.peldevex.qi.QiService;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Qinggong: from Qi Guiding on, a cultivator can spend qi for a leap while in
 * the air, and each realm adds jump strength and safe fall distance.
 */
public final class Qinggong {

    /** Who can leap. */
    public static final CultivationRealm REALM = CultivationRealm.QI_GUIDING;
    /** Spent per leap. */
    public static final double LEAP_COST = 4.0;
    /** The upward kick. */
    public static final double LEAP_UP = 0.62;
    /** The forward push along the facing. */
    public static final double LEAP_ALONG = 0.22;

    // ADD_VALUE modifier amounts, indexed by realm ordinal.
    static final double[] JUMP = {0.00, 0.06, 0.08, 0.10, 0.12, 0.14, 0.16, 0.18, 0.20};
    /**
     * Both tables need an entry for every realm ordinal, or jump and safeFall throw for realms
     * past the end. Index 0 gives no bonus.
     */
    static final double[] SAFE_FALL = {0, 3, 4, 5, 6, 8, 10, 12, 15};

    private Qinggong() {
    }

    public static double jump(CultivationRealm realm) {
        return JUMP[realm.ordinal()];
    }

    public static double safeFall(CultivationRealm realm) {
        return SAFE_FALL[realm.ordinal()];
    }

    /**
     * Qi must cover a whole leap before one is allowed.
     */
    public static boolean canLeap(Player player) {
        return CultivationService.getRealm(player).ordinal() >= REALM.ordinal()
                && QiService.getQi(player) >= LEAP_COST
                && !MeditationService.isMeditating(player)
                // no leaping while flying, gliding, swimming, riding or climbing
                && !player.getAbilities().flying && !player.isFallFlying()
                && !player.isInWater() && !player.isPassenger() && !player.onClimbable();
    }

    /**
     * Leaps off the air: spends qi, resets fall distance and plays the effect.
     * Returns whether the leap was taken.
     */
    public static boolean leap(ServerPlayer player) {
        // A leap is made only in the air, never from the ground.
        if (player.onGround() || !canLeap(player)) {
            return false;
        }
        QiService.removeQi(player, LEAP_COST);
        // Fall distance restarts here, so fall damage counts only from the leap.
        player.resetFallDistance();
        ServerLevel level = player.serverLevel();
        // Twelve puffs are spaced 30 degrees apart on a ring of radius 0.5. With count 0 the next
        // three values act as a direction, sent at speed 0.12.
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6;
            level.sendParticles(ParticleTypes.CLOUD,
                    player.getX() + Math.cos(a) * 0.5, player.getY() + 0.05, player.getZ() + Math.sin(a) * 0.5,
                    0, Math.cos(a), -0.15, Math.sin(a), 0.12);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.PHANTOM_FLAP,
                SoundSource.PLAYERS, 0.6F, 1.6F);
        return true;
    }
}
