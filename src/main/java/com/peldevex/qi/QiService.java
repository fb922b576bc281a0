package com.peldevex.qi;

import com.peldevex.cultivation.CultivationData;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.qi.QiAttachments.Qi;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** A player's qi pool: qi between 0 and its cap, the cap never below the ladder's floor of 100. */
public final class QiService {

    private QiService() {
    }

    static Qi data(Player player) {
        return player.getData(QiAttachments.PLAYER_QI);
    }

    static void set(ServerPlayer player, Qi qi) {
        player.setData(QiAttachments.PLAYER_QI, qi);
    }

    public static double getQi(Player player) {
        return data(player).qi();
    }

    public static double getQiMax(Player player) {
        return data(player).qiMax();
    }

    /** Adds qi, never past the cap; a negative amount counts as none. */
    public static void addQi(ServerPlayer player, double amount) {
        Qi qi = data(player);
        set(player, new Qi(Math.min(qi.qiMax(), qi.qi() + Math.max(0, amount)), qi.qiMax(), qi.defeated()));
    }

    /** Spends qi, never below 0; a negative amount counts as none. */
    public static void removeQi(ServerPlayer player, double amount) {
        Qi qi = data(player);
        set(player, new Qi(Math.max(0, qi.qi() - Math.max(0, amount)), qi.qiMax(), qi.defeated()));
    }

    public static void refillQi(ServerPlayer player) {
        Qi qi = data(player);
        set(player, new Qi(qi.qiMax(), qi.qiMax(), qi.defeated()));
    }

    /** Sets the cap (never below 100) and holds qi under it. */
    public static void setQiMax(ServerPlayer player, double qiMax) {
        Qi qi = data(player);
        double max = Math.max(CultivationRules.floorOf(CultivationData.initial()), qiMax);
        set(player, new Qi(Math.clamp(qi.qi(), 0, max), max, qi.defeated()));
    }
}
