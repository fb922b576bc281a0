package com.peldevex.martial;

import com.peldevex.qi.QiService;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Per-strike technique power: attack damage × {@link #factor} × the
 * technique's share, where the factor combines
 * <ul>
 *   <li>a qi edge of {@link #QI_SCALING} per doubling of
 *       {@code qi_max} above 100, and</li>
 *   <li>for the fist families fighting bare-handed, the family's
 *       training bonus added on top of attack damage.</li>
 * </ul>
 */
public final class TechniquePower {
    private TechniquePower() {
    }

    /** Bonus per doubling of qi_max over 100. */
    public static final double QI_SCALING = 0.12D;
    /**
     * The Long Fist's training bonus.
     */
    public static final double FIST_TRAINING = 3.0D;
    /**
     * The Sanguine Art's training bonus.
     */
    public static final double BLOOD_TRAINING = 4.0D;
    public static final double MOUNTAIN_TRAINING = 4.0D;

    /**
     * The qi multiplier: a fixed bonus per doubling of qi_max above
     * 100, never below 1.
     */
    public static double qiFactor(double qiMax) {
        // qiMax 400 gives 1 + 0.12 × log2(4) = 1.24. At or below 100, including 0 where log is -∞,
        // the clamp holds it at 1.
        return 1.0D + QI_SCALING
                * Math.max(0.0D, Math.log(qiMax / 100.0D) / Math.log(2.0D));
    }

    /**
     * The attack multiplier: {@code (attack + training) / attack} with
     * bare hands, none once a weapon is drawn. {@code training} is the
     * family's bonus — the fist's {@link #FIST_TRAINING}, the
     * mountain fist's {@link #MOUNTAIN_TRAINING}, the Devouring Demon's
     * {@link #DEMON_TRAINING}.
     */
    public static double fistFactor(double attack, boolean bareHand) {
        return fistFactor(attack, bareHand, FIST_TRAINING);
    }

    public static double fistFactor(double attack, boolean bareHand, double training) {
        // A weapon or non-positive attack gives 1, which also avoids dividing by zero.
        if (!bareHand || attack <= 0.0D) {
            return 1.0D;
        }
        // Multiplying by attack afterwards just adds training: attack 1 with training 3 gives 4.0,
        // and 1 × 4.0 = 1 + 3.
        return (attack + training) / attack;
    }

    public static float damage(ServerPlayer player, ResourceLocation art, double share) {
        // Attack 7, factor 1.24, share 1.3 gives about 11.28.
        return (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE)
                * factor(player, art) * share);
    }

    /** The combined per-strike factor (qi edge × fist edge). */
    public static double factor(ServerPlayer player, ResourceLocation art) {
        boolean bare = player.getMainHandItem().isEmpty();
        // Arts not listed get 0 training, so their fist factor stays 1 even bare-handed.
        double training = art.equals(MartialArts.LONG_FIST) ? FIST_TRAINING
                : art.equals(MartialArts.SANGUINE_ART) ? BLOOD_TRAINING
                : art.equals(MartialArts.MOUNTAIN_SHATTERING_FIST) ? MOUNTAIN_TRAINING
                : art.equals(MartialArts.MAJIN_FIST) ? MAJIN_TRAINING
                : art.equals(MartialArts.DEVOURING_DEMON) ? DEMON_TRAINING : 0.0D;
        return qiFactor(QiService.getQiMax(player))
                * fistFactor(player.getAttributeValue(Attributes.ATTACK_DAMAGE),
                bare && training > 0.0D, training);
    }

    /** The Majin Fist's training bonus. */
    public static final double MAJIN_TRAINING = 5.0D;

    public static final double DEMON_TRAINING = 5.0D;
}
