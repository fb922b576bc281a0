package com.peldevex.martial;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Quest progression and the mastery grind over {@link MartialData}: callers count
 * actions ("this kill", "this strike"); these decide consequences.
 */
public final class MartialProgress {

    private MartialProgress() {
    }

    // ---- quests ----

    /** The first quest on its way still to be completed — the only one whose progress counts. */
    @Nullable
    public static MartialArts.Quest currentQuest(MartialData data, MartialArts.Art art) {
        // An unlearned art has no current quest.
        if (!data.knowsArt(art.id())) {
            return null;
        }
        // Quests run in list order. A quest counts as done once its technique is held, however it
        // was learned.
        for (MartialArts.Quest q : art.quests()) {
            if (!data.hasTechnique(q.unlocks())) {
                return q;
            }
        }
        return null;
    }

    /** The first step of a quest still short of its goal. */
    @Nullable
    public static MartialArts.QuestStep currentStep(MartialData data, MartialArts.Quest quest) {
        for (MartialArts.QuestStep s : quest.steps()) {
            // Steps run in order, so a later step cannot advance before an earlier one is met.
            if (data.progress(s.key()) < s.goal()) {
                return s;
            }
        }
        return null;
    }

    /** What one counted action did to a player's standing. */
    public record Advance(MartialData data, boolean moved, @Nullable MartialArts.Technique unlocked) {
    }

    /**
     * Counts one kind of quest action: advances the art's current step when it is the matching
     * one, and when the quest finishes, completes it — the technique is learned and dropped in
     * the bar. Other keys, other arts, non-positive amounts and completed quests leave the data
     * untouched ({@link Advance#moved} false).
     */
    public static Advance advance(MartialData data, MartialArts.Art art, String key, int amount) {
        MartialArts.Quest quest = currentQuest(data, art);
        MartialArts.QuestStep step = quest == null ? null : currentStep(data, quest);
        if (step == null || !step.key().equals(key) || amount <= 0) {
            return new Advance(data, false, null);
        }
        // Progress is capped at the goal: goal 10, progress 8, amount 5 stores 10.
        MartialData d = data.withProgress(key, Math.min(step.goal(), data.progress(key) + amount));
        // Steps remain, so the quest is not yet complete.
        if (currentStep(d, quest) != null) {
            return new Advance(d, true, null);
        }
        MartialArts.Technique technique = MartialArts.technique(quest.unlocks());
        // Without a definition, progress is kept but nothing is learned.
        return new Advance(technique == null ? d : d.unlock(technique), true, technique);
    }

    /**
     * Counts one quest action against every art's current step — the game-facing form of
     * {@link #advance}: writes the progress through {@link MartialService}, and on completion
     * learns the technique and says so. Only the first art whose step moves counts.
     */
    public static void count(ServerPlayer player, String key, int amount) {
        // Read once. The loop returns after the first write, so no stale copy is written
        // afterward.
        MartialData data = MartialService.data(player);
        // When several arts share a key, their order in this list decides which one gets the
        // count.
        for (MartialArts.Art art : MartialArts.arts()) {
            Advance a = advance(data, art, key, amount);
            if (!a.moved()) {
                continue;
            }
            MartialService.set(player, a.data());
            if (a.unlocked() == null) {
                // A step's worth of progress.
                MartialArts.QuestStep step = stepOf(art, key);
                if (step != null) {
                    player.displayClientMessage(Component.translatable("quest.peldevex.step." + key,
                            a.data().progress(key), step.goal()), true);
                }
            } else {
                player.sendSystemMessage(Component.translatable("quest.peldevex.complete",
                        Component.translatable(art.questFor(a.unlocked().id()).translationKey()),
                        Component.translatable(a.unlocked().translationKey())));
                player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                        SoundSource.PLAYERS, 0.8F, 1.2F);
            }
            return; // only the first matching art counts
        }
    }

    @Nullable
    private static MartialArts.QuestStep stepOf(MartialArts.Art art, String key) {
        for (MartialArts.Quest q : art.quests()) {
            for (MartialArts.QuestStep s : q.steps()) {
                if (s.key().equals(key)) {
                    return s;
                }
            }
        }
        return null;
    }

    // ---- mastery ----

    /** Strikes landed for one mastery point of the art's master-form. */
    public static final int STRIKES_PER_STANCE_MASTERY = 8;

    /**
     * Records that one strike of the held form landed; every
     * {@link #STRIKES_PER_STANCE_MASTERY}th one earns a mastery point of the art's master-form.
     */
    public static void strikeLanded(ServerPlayer player, MartialArts.Art art) {
        MartialData data = MartialService.data(player);
        // The counter key is shared by all arts.
        int hits = data.progress("flowing_cloud_stance.hits") + 1;
        // The 8th hit resets the counter to 0 and grants one point.
        if (hits >= STRIKES_PER_STANCE_MASTERY) {
            // Written before addMastery, because addMastery re-reads the stored data and would
            // otherwise restore the old count.
            MartialService.set(player, data.withProgress("flowing_cloud_stance.hits", 0));
            addMastery(player, art, art.passive().id(), 1);
        } else {
            MartialService.set(player, data.withProgress("flowing_cloud_stance.hits", hits));
        }
    }

    /**
     * Practice with a known skill begets mastery. Announces any evolution the tick reached —
     * evolution itself is declared data ({@link MartialArts.Evolution}), change-detecting: it
     * fires when style mastery crosses the bar.
     */
    public static void addMastery(ServerPlayer player, MartialArts.Art art, ResourceLocation id, int amount) {
        MartialData before = MartialService.data(player);
        // At the cap nothing is written and no evolution is announced.
        if (amount <= 0 || before.mastery(id) >= MartialData.MAX_MASTERY) {
            return;
        }
        MartialData after = before.withMastery(id, before.mastery(id) + amount);
        MartialService.set(player, after);

        // The Celestial Peak Spear reports its style-mastery change.
        if (art.id().equals(MartialArts.CELESTIAL_PEAK_SPEAR)) {
            OverlordSpear.celestialMastery(player, before.styleMastery(art), after.styleMastery(art));
        }

        for (MartialArts.Evolution e : evolutionsReached(art, before, after)) {
            MartialArts.Technique t = MartialArts.technique(e.technique());
            player.sendSystemMessage(Component.translatable("evolution.peldevex.reached",
                    t == null ? Component.literal(e.technique().toString()) : Component.translatable(t.translationKey()),
                    Component.translatable(e.nameKey())));
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 0.8F, 0.8F);
        }
    }

    /** The evolutions a change from {@code before} to {@code after} style mastery reaches. */
    public static List<MartialArts.Evolution> evolutionsReached(MartialArts.Art art,
            MartialData before, MartialData after) {
        // An evolution is reached when the technique is held and the bar is met now, but was not
        // met or the technique was not held before. Bar 50: 48 → 51 reaches it, 55 → 56 does not.
        int was = before.styleMastery(art);
        int now = after.styleMastery(art);
        return art.evolutions().stream()
                .filter(e -> after.hasTechnique(e.technique())
                        && (was < e.styleMastery() || !before.hasTechnique(e.technique()))
                        && now >= e.styleMastery())
                .toList();
    }
}
