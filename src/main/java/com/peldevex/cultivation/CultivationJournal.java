package com.peldevex.cultivation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The player's on-going training state: Cultivation Toxicity, daily Inner World
 * condensation, breakthrough failures, mission dailies, and the Breaking Pill
 * buff.
 *
 * @param toxicity      Cultivation Toxicity as of {@link #toxicityAt()}; it
 *                      decays over time.
 * @param toxicityAt    game time the toxicity value was taken.
 * @param day           the day (in Overworld days) {@link #condensedTicks()}
 *                      refers to.
 * @param condensedTicks ticks condensed in the Inner World on {@link #day()}.
 * @param failures      failed breakthroughs.
 * @param breakingPillUntil end of the Breaking Pill buff (game time).
 * @param missions      mission id → the day it was last claimed.
 */
public record CultivationJournal(double toxicity, long toxicityAt, long day,
        int condensedTicks, int failures, long breakingPillUntil,
        Map<String, Long> missions) {

    /**
     * A day of -1 matches no non-negative game time, so condensedOn() reports 0 for a fresh
     * journal.
     */
    public static final CultivationJournal EMPTY
            = new CultivationJournal(0, 0, -1, 0, 0, 0, Map.of());

    public static final Codec<CultivationJournal> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.optionalFieldOf("toxicity", 0.0).forGetter(CultivationJournal::toxicity),
            Codec.LONG.optionalFieldOf("toxicity_at", 0L).forGetter(CultivationJournal::toxicityAt),
            Codec.LONG.optionalFieldOf("day", -1L).forGetter(CultivationJournal::day),
            Codec.INT.optionalFieldOf("condensed_ticks", 0).forGetter(CultivationJournal::condensedTicks),
            Codec.INT.optionalFieldOf("failures", 0).forGetter(CultivationJournal::failures),
            Codec.LONG.optionalFieldOf("breaking_pill_until", 0L).forGetter(CultivationJournal::breakingPillUntil),
            Codec.unboundedMap(Codec.STRING, Codec.LONG).optionalFieldOf("missions", Map.of())
                    .forGetter(CultivationJournal::missions)
    ).apply(i, CultivationJournal::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, CultivationJournal> STREAM_CODEC
            = StreamCodec.of(
                    (buffer, j) -> {
                        // The fields are written in the same order the reader below takes them;
                        // change both together.
                        buffer.writeDouble(j.toxicity);
                        buffer.writeVarLong(j.toxicityAt);
                        // VarLong spends its full width on negative values. Shifting by one sends
                        // the starting -1 as a single 0 byte, and the reader subtracts the 1
                        // again.
                        buffer.writeVarLong(j.day + 1); // day starts at -1
                        buffer.writeVarInt(j.condensedTicks);
                        buffer.writeVarInt(j.failures);
                        buffer.writeVarLong(j.breakingPillUntil);
                        // The map codec is built with HashMap::new and so encodes a HashMap. The
                        // immutable missions map is copied into one first.
                        ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_LONG)
                                .encode(buffer, new HashMap<>(j.missions));
                    },
                    buffer -> new CultivationJournal(
                            buffer.readDouble(),
                            buffer.readVarLong(),
                            buffer.readVarLong() - 1,
                            buffer.readVarInt(),
                            buffer.readVarInt(),
                            buffer.readVarLong(),
                            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_LONG)
                                    .decode(buffer)));

    public CultivationJournal {
        // Keeps the record immutable whatever map the caller passed. Map.copyOf also rejects null
        // keys and values, which is why withMission() copies before putting.
        missions = Map.copyOf(missions);
    }

    // ---- Cultivation Toxicity (decays with time) ----

    /**
     * Toxicity as seen at the given game time, after time-based decay.
     */
    public double toxicityAt(long gameTime) {
        // 1200 ticks make a minute. A game time before toxicityAt counts as no time passed rather
        // than raising toxicity. Example: 30 taken at tick 0 reads 30 - 5 × 1.0 = 25 at tick 6000.
        double minutes = Math.max(0, gameTime - toxicityAt) / 1200.0;
        return Math.max(0, toxicity - minutes * CultivationRules.TOXICITY_DECAY_PER_MINUTE);
    }

    /**
     * A copy with toxicity set to the given value as of the given game time.
     */
    public CultivationJournal withToxicity(double value, long gameTime) {
        // Toxicity never goes below 0, and the decay clock restarts at gameTime.
        return new CultivationJournal(Math.max(0, value), gameTime, day,
                condensedTicks, failures, breakingPillUntil, missions);
    }

    // ---- Daily Inner World condensation ----

    /**
     * The day (floored) a game time falls in.
     */
    public static long dayOf(long gameTime) {
        // floorDiv puts negative times on day -1 rather than day 0. Example: 23999 → 0, 24000 → 1,
        // -1 → -1.
        return Math.floorDiv(gameTime, CultivationRules.DAY_TICKS);
    }

    /**
     * Condensation already collected today.
     */
    public int condensedOn(long gameTime) {
        // A count stored for an earlier day is stale and reads as 0, so each day starts fresh.
        return day == dayOf(gameTime) ? condensedTicks : 0;
    }

    /**
     * A copy after more Inner World condensation ticks.
     */
    public CultivationJournal condensed(long gameTime, int ticks) {
        // Goes through condensedOn() so a previous day's count is dropped before the new ticks are
        // added, and the day moves to today.
        return new CultivationJournal(toxicity, toxicityAt, dayOf(gameTime),
                condensedOn(gameTime) + ticks, failures, breakingPillUntil, missions);
    }

    /**
     * A copy with the given breakthrough-failure count.
     */
    public CultivationJournal withFailures(int failures) {
        // A negative count is clamped to 0.
        return new CultivationJournal(toxicity, toxicityAt, day, condensedTicks,
                Math.max(0, failures), breakingPillUntil, missions);
    }

    /**
     * A copy taking the Breaking Pill until the given time.
     */
    public CultivationJournal withBreakingPill(long until) {
        return new CultivationJournal(toxicity, toxicityAt, day, condensedTicks,
                failures, until, missions);
    }

    /**
     * {@code true} while the Breaking Pill buff is active.
     */
    public boolean breakingPillActive(long gameTime) {
        // Strictly greater, so the buff ends on the tick equal to breakingPillUntil. The default 0
        // is inactive for any positive game time.
        return breakingPillUntil > gameTime;
    }

    // ---- Missions (one claim per mission per day) ----

    /**
     * {@code true} if the mission was already claimed today.
     */
    public boolean missionDone(String mission, long gameTime) {
        Long last = missions.get(mission);
        // A mission never claimed has no entry and counts as not done. Comparing against the
        // primitive day unboxes, so this is a numeric comparison.
        return last != null && last == dayOf(gameTime);
    }

    /**
     * A copy marking the mission claimed today.
     */
    public CultivationJournal withMission(String mission, long gameTime) {
        // missions is immutable, so a mutable copy is updated and the constructor copies it back
        // to an immutable map.
        Map<String, Long> updated = new HashMap<>(missions);
        updated.put(mission, dayOf(gameTime));
        return new CultivationJournal(toxicity, toxicityAt, day, condensedTicks,
                failures, breakingPillUntil, updated);
    }
}
