package com.peldevex.cultivation;

import com.peldevex.cultivation.inner.InnerWorldService;
import com.peldevex.qi.QiService;
import com.peldevex.world.MurimBiomes;
import com.peldevex.world.structure.SanctuaryPlacement;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A player's cultivation: realm and stage, the journal, growth, breakthroughs and deviations. */
public final class CultivationService {

    /** Where a qi-max gain comes from. */
    public enum Source { MEDITATION, MISSION, PILL, TECHNIQUE, VICTORY }

    private CultivationService() {
    }

    public static CultivationData getCultivation(Player player) {
        return player.getData(CultivationAttachments.PLAYER_CULTIVATION);
    }

    public static CultivationRealm getRealm(Player player) {
        return getCultivation(player).realm();
    }

    private static void setCultivation(ServerPlayer player, CultivationData data) {
        player.setData(CultivationAttachments.PLAYER_CULTIVATION, data);
    }

    public static CultivationJournal journal(Player player) {
        return player.getData(CultivationAttachments.PLAYER_JOURNAL);
    }

    public static void setJournal(ServerPlayer player, CultivationJournal journal) {
        player.setData(CultivationAttachments.PLAYER_JOURNAL, journal);
    }

    /**
     * Grows qi-max by {@code amount} through {@link CultivationRules#grow}: minor stages passed on
     * the way are broken through, and growth stops at the realm's wall, which is announced the
     * first time it is reached. Returns the qi-max actually gained.
     */
    public static double gainQiMax(ServerPlayer player, double amount, Source source) {
        CultivationData data = getCultivation(player);
        double qiMax = QiService.getQiMax(player);
        boolean walled = CultivationRules.atBottleneck(data, qiMax);
        CultivationRules.Growth growth = CultivationRules.grow(data, qiMax, amount);
        QiService.setQiMax(player, growth.qiMax());
        if (growth.minorBreakthroughs() > 0) {
            setCultivation(player, growth.data());
            CultivationData reached = data;
            for (int i = 0; i < growth.minorBreakthroughs(); i++) {
                reached = CultivationProgression.getNext(reached).orElse(reached);
                CultivationEffects.minorBreakthrough(player, reached);
            }
            RealmBonuses.apply(player);
        }
        if (!walled && CultivationRules.atBottleneck(growth.data(), growth.qiMax())) {
            CultivationEffects.bottleneck(player);
        }
        return growth.gained();
    }

    /** The place a player cultivates in: see {@link #placeAt}. */
    public static CultivationRules.Place placeOf(ServerPlayer player) {
        return placeAt(player.serverLevel(), player.blockPosition(), player.getY());
    }

    /**
     * The strongest place that holds at a position: the inner world; the surroundings of the
     * Cloud Cliff Sanctuary, the power place; high ground; Murim land; else ordinary.
     */
    public static CultivationRules.Place placeAt(ServerLevel level, BlockPos pos, double y) {
        if (InnerWorldService.isInnerWorld(level)) return CultivationRules.Place.INNER_WORLD;
        if (level.dimension() == Level.OVERWORLD
                && SanctuaryPlacement.near(level, pos, SanctuaryPlacement.REACH)) {
            return CultivationRules.Place.POWER;
        }
        if (y >= CultivationRules.HIGH_Y) return CultivationRules.Place.HIGH;
        if (level.getBiome(pos).is(MurimBiomes.MURIM_TAG)) return CultivationRules.Place.MURIM_LAND;
        return CultivationRules.Place.ORDINARY;
    }

    /** The inner demon's strength for this player's preparation at a place. */
    public static double demonStrength(ServerPlayer player, CultivationRules.Place place) {
        CultivationJournal journal = journal(player);
        long now = player.level().getGameTime();
        return CultivationRules.demonStrength(new CultivationRules.Preparation(
                journal.breakingPillActive(now), place, journal.failures(), journal.toxicityAt(now)));
    }

    /** The trial won: the next realm's first stage, its bonuses and the news. */
    public static void greatBreakthrough(ServerPlayer player) {
        getCultivation(player).realm().next().ifPresent(realm -> {
            CultivationData reached = new CultivationData(realm, CultivationStage.EARLY);
            setCultivation(player, reached);
            RealmBonuses.apply(player);
            CultivationEffects.greatBreakthrough(player, reached);
        });
    }

    /** The trial lost: a share of qi-max spilled, the deviation affliction, one more failure. */
    public static void deviation(ServerPlayer player) {
        QiService.setQiMax(player, CultivationRules.afterLoss(getCultivation(player),
                QiService.getQiMax(player), CultivationRules.DEVIATION_LOSS));
        player.addEffect(new MobEffectInstance(CultivationRegistries.QI_DEVIATION,
                CultivationRules.DEVIATION_TICKS));
        CultivationJournal journal = journal(player);
        setJournal(player, journal.withFailures(journal.failures() + 1));
        CultivationEffects.deviation(player);
    }
}
