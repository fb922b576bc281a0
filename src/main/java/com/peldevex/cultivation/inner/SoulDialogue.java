/*
 * Builds each page of the remnant soul conversation and sends it through DialogueService.show,
 * which records the offered option ids so that only those ids can come back. greet chooses an
 * opening page by checking, in order, whether a trial is underway, a mission is running, the
 * player is meeting the soul for the first time, or the session stands at the breakthrough gate.
 * choose then maps each returned id to the next page. Both entry points return silently unless the
 * player is inside the inner world with an active session. The ids storm, sparring, give_up and
 * summon call into InnerMissions and InnerWorldService, which hold the mission and trial state.
 */
package com.peldevex.cultivation.inner;

import com.peldevex.cultivation.CultivationData;
import com.peldevex.cultivation.CultivationJournal;
import com.peldevex.cultivation.CultivationRealm;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.dialogue.DialogueService;
import com.peldevex.network.DialoguePayloads;
import com.peldevex.qi.QiFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The whole conversation with the remnant soul. Every choice answers with the
 * next page, the player's situation (a mission underway, the gate in front of
 * you) decides which options are offered, and the few consequential ids —
 * the missions, give_up, summon — call into the services that own the actual
 * state. Translation keys live under {@code dialogue.peldevex.soul.*}.
 */
public final class SoulDialogue {
    private SoulDialogue() {
    }

    /** Persistent-data flag set once the player has met the soul. */
    public static final String MET = "peldevex:met_remnant_soul";

    /**
     * Callers pass only the tail of the key, such as "busy." plus a mission id. The args fill the
     * translation's placeholders in order.
     */
    private static Component line(String key, Object... args) {
        return Component.translatable("dialogue.peldevex.soul." + key, args);
    }

    /**
     * The id doubles as the last key segment of its label: "who" is shown from
     * dialogue.peldevex.soul.answer.who and comes back to choose as "who".
     */
    private static DialoguePayloads.Option answer(String id) {
        return DialogueService.option(id, Component.translatable("dialogue.peldevex.soul.answer." + id));
    }

    /**
     * With no options, DialogueService records an empty offered set, so every later click on that
     * page is dropped and the conversation ends there.
     */
    private static void show(ServerPlayer player, RemnantSoulEntity soul, Component line,
            DialoguePayloads.Option... options) {
        DialogueService.show(player, soul, line, List.of(options));
    }

    /** A new conversation: the greeting for whatever situation the player is in. */
    public static void greet(ServerPlayer player, RemnantSoulEntity soul) {
        if (!InnerWorldService.isInside(player) || !InnerWorldService.session(player).active()) {
            return;
        }
        // The trial check comes first, so a running trial overrides the mission, first-meeting and
        // gate pages.
        if (InnerWorldService.trialUnderway(player)) {
            show(player, soul, line("trial.now"));
            return;
        }
        InnerMissions.Mission running = InnerMissions.running(player);
        if (running != null) {
            show(player, soul, line("busy." + running.id), answer("resume"), answer("give_up"));
            return;
        }
        // The flag is written before the page is shown, so the first-meeting greeting appears only
        // once, even if the player never answers it.
        if (!player.getPersistentData().getBoolean(MET)) {
            player.getPersistentData().putBoolean(MET, true);
            show(player, soul, line("first"), answer("who"), answer("where"));
            return;
        }
        // At the gate the ordinary menu is replaced. For the same reason, "back" in choose leads
        // to gate.again rather than to the menu.
        if (atGate(player)) {
            show(player, soul, line("gate", realm(player)),
                    answer("beyond"), answer("ready"), answer("not_yet"));
            return;
        }
        CultivationData data = CultivationService.getCultivation(player);
        show(player, soul, line("greet",
                Component.literal(data.stage().displayName()), realm(player)), menu());
    }

    private static DialoguePayloads.Option[] menu() {
        return new DialoguePayloads.Option[]{answer("train"), answer("advice"), answer("who"),
                answer("farewell")};
    }

    private static boolean atGate(ServerPlayer player) {
        return InnerWorldService.session(player).breakthrough();
    }

    private static Component realm(ServerPlayer player) {
        return Component.literal(CultivationService.getRealm(player).displayName());
    }

    /**
     * At the last realm next() is empty, so the page shows "?" in place of a name.
     */
    private static Component nextRealm(ServerPlayer player) {
        return Component.literal(CultivationService.getRealm(player).next()
                .map(CultivationRealm::displayName).orElse("?"));
    }

    /** Handle a chosen option; called only for ids the menu offered this turn. */
    public static void choose(ServerPlayer player, RemnantSoulEntity soul, String option) {
        if (!InnerWorldService.isInside(player) || !InnerWorldService.session(player).active()) {
            return;
        }
        // Computed once per choice. It blocks starting a mission at the gate, and it is the
        // precondition for summon.
        boolean gate = atGate(player);
        switch (option) {
            case "who" -> show(player, soul, line("who"), answer("past"), answer("back"));
            case "past" -> show(player, soul, line("past"), answer("back"));
            case "where" -> show(player, soul, line("where"), answer("who"), answer("back"));
            case "back" -> {
                if (gate) {
                    show(player, soul, line("gate.again", realm(player)),
                            answer("beyond"), answer("ready"), answer("not_yet"));
                } else {
                    show(player, soul, line("menu"), menu());
                }
            }
            case "farewell" -> show(player, soul, line("farewell"));
            case "train" -> train(player, soul);
            case "advice" -> show(player, soul, advice(player), answer("more_advice"), answer("back"));
            case "more_advice" -> show(player, soul, line("advice.roads"), answer("back"));
            case "resume" -> show(player, soul, line("resume"));
            case "give_up" -> {
                InnerMissions.abandon(player);
                show(player, soul, line("given_up"), answer("back"));
            }
            case "storm", "sparring" -> {
                if (gate) {
                    return;
                }
                InnerMissions.Mission mission = option.equals("storm")
                        ? InnerMissions.Mission.STORM : InnerMissions.Mission.SPARRING;
                // These checks are repeated at click time, so a mission that is already running or
                // already done now is never started twice. The offer was already removed, so
                // nothing further is shown.
                if (InnerMissions.running(player) != null
                        || CultivationService.journal(player).missionDone(mission.id, player.level().getGameTime())) {
                    return;
                }
                // The begin line is sent first, and the mission starts after it.
                show(player, soul, line("begin." + mission.id));
                InnerMissions.start(player, mission);
            }
            case "later" -> show(player, soul, line("menu"), menu());
            case "beyond" -> show(player, soul, line("beyond", nextRealm(player)),
                    answer("myself"), answer("not_yet"));
            case "myself" -> show(player, soul, line("myself"),
                    answer("prepare"), answer("ready"), answer("not_yet"));
            // The session strength is scaled by 100 and rounded, so 0.734 is shown as 73.
            case "prepare" -> show(player, soul, line("prepare", Math.round(InnerWorldService.session(player).strength() * 100.0)),
                    answer("ready"), answer("not_yet"));
            case "ready" -> show(player, soul, line("warn"), answer("summon"), answer("not_yet"));
            case "summon" -> {
                // The trialUnderway check stops a repeated summon click from beginning a second
                // trial.
                if (gate && !InnerWorldService.trialUnderway(player)) {
                    show(player, soul, line("trial.begin"));
                    InnerWorldService.beginTrial(player);
                }
            }
            case "not_yet" -> show(player, soul, line("not_yet"));
            // Ids with no case are ignored.
            default -> {
            }
        }
    }

    /**
     * At the gate no mission can be offered, so only "back" is given.
     */
    private static void train(ServerPlayer player, RemnantSoulEntity soul) {
        if (atGate(player)) {
            show(player, soul, line("train.gate"), answer("back"));
            return;
        }
        long now = player.level().getGameTime();
        CultivationJournal journal = CultivationService.journal(player);
        // Offers the first mission, in enum order, that the journal does not mark done at the
        // current game time. Its reward comes from the player's realm and the mission's share.
        // When every mission is done, train.none is shown.
        for (InnerMissions.Mission mission : InnerMissions.Mission.values()) {
            if (!journal.missionDone(mission.id, now)) {
                double reward = CultivationRules.missionReward(
                        CultivationService.getRealm(player), mission.share);
                show(player, soul, line("train." + mission.id, QiFormat.format(reward)),
                        answer(mission.id), answer("later"));
                return;
            }
        }
        show(player, soul, line("train.none"), answer("back"));
    }

    /** One piece of advice: the first one that applies to the cultivator's state. */
    private static Component advice(ServerPlayer player) {
        long now = player.level().getGameTime();
        // Toxicity above the heavy threshold returns at once and hides every other piece of
        // advice.
        if (CultivationService.journal(player).toxicityAt(now) > CultivationRules.TOXICITY_HEAVY) {
            return line("advice.toxic");
        }
        // The candidate keys are collected in priority order and only the first is used. For
        // example, an ordinary place together with a major next step gives advice.place. When
        // neither applies, advice.roads is the fallback.
        List<String> keys = new ArrayList<>();
        if (InnerWorldService.bodyPlace(player) == CultivationRules.Place.ORDINARY) {
            keys.add("advice.place");
        }
        if (CultivationRules.nextIsMajor(CultivationService.getCultivation(player))) {
            keys.add("advice.gate");
        }
        if (keys.isEmpty()) {
            keys.add("advice.roads");
        }
        return line(keys.get(0));
    }
}
