package com.peldevex.qi;

import com.peldevex.combat.CombatService;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.cultivation.MethodService;
import com.peldevex.qi.QiAttachments.Qi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Qi upkeep: the login clamp, passive regeneration, the first-victory reward and the death loss. */
public final class QiEvents {

    /** Server ticks since the server started; regeneration runs on every twentieth. */
    private static long serverTicks;

    private QiEvents() {
    }

    /** The cap is raised to the floor of the player's cultivation and qi held under it. */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        double floor = CultivationRules.floorOf(CultivationService.getCultivation(player));
        QiService.setQiMax(player, Math.max(floor, QiService.getQiMax(player)));
    }

    /**
     * Once a second, passive regeneration. The REGEN_* rates are read as percent of qi-max per
     * second, the unit of the neighbouring qi-flow regeneration (AlchemyEffects: 0.5% of max per
     * second a level): idle 0.05%, in combat mode 0.02%, meditating 0.4%, each raised by the
     * practised method's regeneration bonus.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || serverTicks % 20 != 0
                || !player.isAlive()) return;
        double rate = MeditationService.isMeditating(player) ? CultivationRules.REGEN_MEDITATION
                : CombatService.isInCombatMode(player) ? CultivationRules.REGEN_COMBAT
                : CultivationRules.REGEN_IDLE;
        double max = QiService.getQiMax(player);
        if (QiService.getQi(player) < max) {
            QiService.addQi(player, max * rate / 100.0 * (1 + MethodService.regenBonus(player)));
        }
    }

    /** A player's first defeat of a milestone foe type raises their qi-max, once per type. */
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)
                || event.getEntity() == killer) return;
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()).toString();
        double reward = CultivationRules.firstVictoryQiMax(id);
        Qi qi = QiService.data(killer);
        if (reward <= 0 || qi.defeated().contains(id)) return;
        List<String> defeated = new ArrayList<>(qi.defeated());
        defeated.add(id);
        QiService.set(killer, new Qi(qi.qi(), qi.qiMax(), defeated));
        CultivationService.gainQiMax(killer, reward, CultivationService.Source.VICTORY);
    }

    /** A real death (one no earlier listener cancelled) spills a share of qi-max above the realm's floor. */
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        QiService.setQiMax(player, CultivationRules.afterLoss(CultivationService.getCultivation(player),
                QiService.getQiMax(player), CultivationRules.DEATH_LOSS));
    }

    public static void onServerStarted(ServerStartedEvent event) {
        serverTicks = 0;
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        serverTicks = 0;
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        serverTicks++;
    }
}
