package com.peldevex.martial;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * One player's martial progress: the arts they've learned, their techniques, the ten-slot bar,
 * mastery, the main art with its chosen strikes, and quest progress. A plain value type so every
 * transition on it is a pure function.
 *
 * <p>Only castable techniques can occupy slots.
 */
public record MartialData(
        Set<ResourceLocation> arts,
        Set<ResourceLocation> techniques,
        List<Optional<ResourceLocation>> bar,
        Map<ResourceLocation, Integer> mastery,
        Set<ResourceLocation> manualsReceived,
        Optional<ResourceLocation> mainArt,
        List<ResourceLocation> strikes,
        Map<String, Integer> progress) {

    public static final int BAR_SLOTS = 10;
    public static final int MAX_MASTERY = 100;

    public static final MartialData EMPTY = new MartialData(
            Set.of(), Set.of(), emptyBar(), Map.of(), Set.of(), Optional.empty(), List.of(), Map.of());

    /**
     * Duplicate ids in the stored list collapse to one. Set.copyOf keeps no order, so the order
     * written back may differ from the order read.
     */
    private static final Codec<Set<ResourceLocation>> SET =
            ResourceLocation.CODEC.listOf().xmap(l -> Set.copyOf(new LinkedHashSet<>(l)), l -> List.copyOf(l));

    /**
     * Every field is optional with an empty default, so a record missing any key still decodes. An
     * empty bar slot is written as "".
     */
    public static final Codec<MartialData> CODEC = RecordCodecBuilder.create(i -> i.group(
            SET.optionalFieldOf("arts", Set.of()).forGetter(MartialData::arts),
            SET.optionalFieldOf("techniques", Set.of()).forGetter(MartialData::techniques),
            Codec.STRING.listOf().optionalFieldOf("bar", List.of())
                    .forGetter(d -> d.bar.stream().map(o -> o.map(ResourceLocation::toString).orElse("")).toList()),
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT).optionalFieldOf("mastery", Map.of())
                    .forGetter(MartialData::mastery),
            SET.optionalFieldOf("manuals_received", Set.of()).forGetter(MartialData::manualsReceived),
            ResourceLocation.CODEC.optionalFieldOf("main_art").forGetter(MartialData::mainArt),
            ResourceLocation.CODEC.listOf().optionalFieldOf("strikes", List.of()).forGetter(MartialData::strikes),
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("progress", Map.of())
                    .forGetter(MartialData::progress))
            .apply(i, (arts, techniques, bar, mastery, manuals, main, strikes, progress) ->
                    new MartialData(arts, techniques, readBar(bar), mastery, manuals, main, strikes, progress)));

    /**
     * Derived from CODEC, so the network form always matches the saved form.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MartialData> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /**
     * Every collection is copied unmodifiable, so no caller can change this value after
     * construction. These copies throw on null elements.
     */
    public MartialData {
        arts = Set.copyOf(arts);
        techniques = Set.copyOf(techniques);
        // Normalize the raw bar to exactly BAR_SLOTS, empty entries included.
        List<Optional<ResourceLocation>> slots = new ArrayList<>(bar);
        // Pads a short bar: three stored slots gain seven empty ones.
        while (slots.size() < BAR_SLOTS) {
            slots.add(Optional.empty());
        }
        // Truncates a long bar: twelve slots keep only the first ten.
        bar = List.copyOf(slots.subList(0, BAR_SLOTS));
        mastery = Map.copyOf(mastery);
        manualsReceived = Set.copyOf(manualsReceived);
        strikes = List.copyOf(strikes);
        progress = Map.copyOf(progress);
    }

    private static List<Optional<ResourceLocation>> emptyBar() {
        List<Optional<ResourceLocation>> bar = new ArrayList<>();
        for (int i = 0; i < BAR_SLOTS; i++) {
            bar.add(Optional.empty());
        }
        return bar;
    }

    private static List<Optional<ResourceLocation>> readBar(List<String> raw) {
        List<Optional<ResourceLocation>> bar = new ArrayList<>();
        for (String s : raw) {
            // A string that does not parse becomes an empty slot rather than failing the whole
            // decode.
            bar.add(s.isEmpty() ? Optional.empty() : Optional.ofNullable(ResourceLocation.tryParse(s)));
        }
        return bar;
    }

    // ---- queries ----

    public boolean knowsArt(ResourceLocation art) {
        return arts.contains(art);
    }

    public boolean hasTechnique(ResourceLocation technique) {
        return techniques.contains(technique);
    }

    public Optional<ResourceLocation> slot(int index) {
        // An out-of-range index reads as empty instead of throwing.
        return index >= 0 && index < BAR_SLOTS ? bar.get(index) : Optional.empty();
    }

    // ---- transitions ----

    /**
     * Learns an art from its manual: the form, its first technique, and — unless a quest must
     * deliver it — every technique learnable outright. First-come, first-set: the very first
     * art becomes the main martial art.
     */
    public MartialData learn(MartialArts.Art art) {
        // Relearning a known art returns this unchanged: no slots, main art or techniques are
        // touched.
        if (knowsArt(art.id())) {
            return this;
        }
        Set<ResourceLocation> a = new LinkedHashSet<>(arts);
        a.add(art.id());
        // The art must be in the set first, because withMainArt ignores arts that are not known.
        MartialData d = with(a, techniques, bar, mastery, manualsReceived);
        if (mainArt.isEmpty()) {
            d = d.withMainArt(art.id());
        }
        // The first technique is unlocked before the others, so it takes the earliest free slot.
        // It is unlocked even when it is not castable.
        d = d.unlock(art.first());
        for (MartialArts.Technique t : art.techniques()) {
            // Techniques that a quest delivers wait for that quest. Non-castable ones are not
            // unlocked here.
            if (t.castable() && art.questFor(t.id()) == null) {
                d = d.unlock(t);
            }
        }
        return d;
    }

    /** Learns one technique, dropping it in the first empty slot when it is castable. */
    public MartialData unlock(MartialArts.Technique technique) {
        if (hasTechnique(technique.id())) {
            return this;
        }
        Set<ResourceLocation> t = new LinkedHashSet<>(techniques);
        t.add(technique.id());
        List<Optional<ResourceLocation>> b = new ArrayList<>(bar);
        // When the bar is full the technique is still learned, just left out of the bar.
        int free = b.indexOf(Optional.empty());
        // The contains check keeps a technique from appearing in two slots.
        if (technique.castable() && free >= 0 && !b.contains(Optional.of(technique.id()))) {
            b.set(free, Optional.of(technique.id()));
        }
        return with(arts, t, b, mastery, manualsReceived);
    }

    /**
     * Puts a technique in a slot (or clears it). One technique, one slot: assigning a slot
     * vacates wherever it already was. Returns the same value when nothing changes.
     */
    public MartialData assign(int slot, ResourceLocation technique) {
        // A null technique clears the slot. An out-of-range slot or an unlearned technique changes
        // nothing.
        if (slot < 0 || slot >= BAR_SLOTS || (technique != null && !hasTechnique(technique))) {
            return this;
        }
        // A known technique with no definition is treated as castable and may be slotted.
        MartialArts.Technique def = technique == null ? null : MartialArts.technique(technique);
        if (def != null && !def.castable()) {
            return this; // non-castable techniques have no slot
        }
        List<Optional<ResourceLocation>> b = new ArrayList<>(bar);
        if (technique != null) {
            // Vacate the old slot first, so moving a technique never duplicates it.
            for (int i = 0; i < BAR_SLOTS; i++) {
                if (b.get(i).equals(Optional.of(technique))) {
                    b.set(i, Optional.empty());
                }
            }
        }
        b.set(slot, Optional.ofNullable(technique));
        return with(arts, techniques, b, mastery, manualsReceived);
    }

    /**
     * Learns a technique given by another hand: its art joins the arts (and becomes the main
     * art when none is set yet), and the technique is learned.
     */
    public MartialData unlockWithArt(MartialArts.Technique technique) {
        // Adding an art already known is harmless. The main art is set only when none exists.
        Set<ResourceLocation> a = new LinkedHashSet<>(arts);
        a.add(technique.art());
        MartialData d = with(a, techniques, bar, mastery, manualsReceived);
        if (mainArt.isEmpty()) {
            d = d.withMainArt(technique.art());
        }
        return d.unlock(technique);
    }

    /** Forgets one technique, vacating its slot and its mastery. */
    public MartialData forget(ResourceLocation technique) {
        // Forgetting an unknown technique yields an equal value.
        Set<ResourceLocation> t = new LinkedHashSet<>(techniques);
        t.remove(technique);
        List<Optional<ResourceLocation>> b = new ArrayList<>(bar);
        b.replaceAll(o -> o.equals(Optional.of(technique)) ? Optional.<ResourceLocation>empty() : o);
        Map<ResourceLocation, Integer> m = new HashMap<>(mastery);
        m.remove(technique);
        return with(arts, t, b, m, manualsReceived);
    }

    /** Forgets a whole art: its techniques, its master-form and technique mastery, its quests. */
    public MartialData forgetArt(MartialArts.Art art) {
        // Techniques go first, so their slots and mastery are cleared while the art's technique
        // list is at hand.
        MartialData d = this;
        for (MartialArts.Technique t : art.techniques()) {
            d = d.forget(t.id());
        }
        Set<ResourceLocation> a = new LinkedHashSet<>(d.arts);
        a.remove(art.id());
        Set<ResourceLocation> m = new LinkedHashSet<>(d.manualsReceived);
        m.remove(art.id());
        Map<ResourceLocation, Integer> mastery = new HashMap<>(d.mastery);
        // The master-form's mastery is stored under the passive's id.
        mastery.remove(art.passive().id());
        Map<String, Integer> p = new HashMap<>(d.progress);
        for (MartialArts.Quest q : art.quests()) {
            for (MartialArts.QuestStep s : q.steps()) {
                p.remove(s.key());
            }
        }
        // This hit counter is one shared key, not per art, so forgetting any art resets it.
        p.remove("flowing_cloud_stance.hits");
        // Forgetting the main art clears it and its strikes. Another art is not promoted.
        boolean main = d.mainArt.equals(Optional.of(art.id()));
        return new MartialData(a, d.techniques, d.bar, mastery, m,
                main ? Optional.empty() : d.mainArt, main ? List.of() : d.strikes, p);
    }

    /** Remembers that a manual's art was received. */
    public MartialData receivedManual(ResourceLocation art) {
        Set<ResourceLocation> m = new LinkedHashSet<>(manualsReceived);
        m.add(art);
        return with(arts, techniques, bar, mastery, m);
    }

    // ---- mastery (scale: 100) ----

    public int mastery(ResourceLocation id) {
        return mastery.getOrDefault(id, 0);
    }

    /** Mastery is clamped to [0, {@link #MAX_MASTERY}]. */
    public MartialData withMastery(ResourceLocation id, int value) {
        Map<ResourceLocation, Integer> m = new HashMap<>(mastery);
        // Clamped: 150 stores 100 and -5 stores 0.
        m.put(id, Math.max(0, Math.min(MAX_MASTERY, value)));
        return with(arts, techniques, bar, m, manualsReceived);
    }

    /**
     * Mastery of an art as a style: the master-form counts, and so does every technique you
     * actually hold — an unlearned one counts as zero, so a fresh art has some reaching to do.
     * Secrets are outside the style. This is what evolutions measure.
     */
    public int styleMastery(MartialArts.Art art) {
        // Average of master-form and every non-secret technique. Example: form 60, one held
        // technique at 90, one unlearned → (60+90+0)/3 = 50. Integer division rounds down.
        int sum = mastery(art.passive().id());
        // Starts at 1 for the master-form, so the divisor is never zero.
        int n = 1;
        for (MartialArts.Technique t : art.techniques()) {
            if (t.secret()) {
                continue;
            }
            sum += hasTechnique(t.id()) ? mastery(t.id()) : 0;
            n++;
        }
        return sum / n;
    }

    /**
     * Whether a technique has been evolved: present, and its art's style mastery at or above
     * the evolution's bar.
     */
    public boolean evolved(MartialArts.Art art, ResourceLocation technique) {
        MartialArts.Evolution e = art.evolutionOf(technique);
        // An art with no evolution for this technique is never evolved.
        return e != null && hasTechnique(technique) && styleMastery(art) >= e.styleMastery();
    }

    // ---- the main martial art ----

    /** Switches the main art to a known one; the chosen strikes reset to the new art's defaults. */
    public MartialData withMainArt(ResourceLocation art) {
        // An unknown art, or the current one, returns this. Clearing strikes makes strikes() fall
        // back to the passive's defaults.
        return knowsArt(art) && !mainArt.equals(Optional.of(art))
                ? new MartialData(arts, techniques, bar, mastery, manualsReceived, Optional.of(art), List.of(),
                        progress)
                : this;
    }

    /** The passive of the main martial art, if any art is set. */
    public Optional<MartialArts.Passive> passive() {
        // An art id with no definition yields no passive.
        return mainArt.map(MartialArts::art).map(MartialArts.Art::passive);
    }

    /** The four chosen strikes when they all belong to the passive, otherwise its defaults. */
    public List<ResourceLocation> strikes(MartialArts.Passive passive) {
        if (passive.strikes().isEmpty()) {
            return List.of();
        }
        // A stored list is used only when it has exactly four strikes and each is the passive's
        // own. Anything else yields the defaults.
        boolean own = strikes.size() == 4 && strikes.stream().allMatch(s -> passive.strike(s) != null);
        return own ? strikes : passive.defaults();
    }

    /**
     * Puts a strike in a slot, swapping it with the strike already there when it was placed
     * elsewhere. Returns the same value when the result would not fit the passive.
     */
    public MartialData withStrike(int slot, ResourceLocation strike) {
        MartialArts.Passive passive = passive().orElse(null);
        if (passive == null || !passive.fits(slot, strike)) {
            return this;
        }
        // Starts from the effective strikes, so the first edit turns the defaults into stored
        // strikes.
        List<ResourceLocation> s = new ArrayList<>(strikes(passive));
        int was = s.indexOf(strike);
        if (was == slot) {
            return this;
        }
        if (was >= 0) {
            // Swap: [A,B,C,D] with C put in slot 0 gives was=2, then [C,B,A,D].
            s.set(was, s.get(slot));
        }
        s.set(slot, strike);
        // The displaced strike may not fit its new slot; if any slot misfits, the whole change is
        // refused.
        for (int i = 0; i < s.size(); i++) {
            if (!passive.fits(i, s.get(i))) {
                return this;
            }
        }
        return new MartialData(arts, techniques, bar, mastery, manualsReceived, mainArt, s, progress);
    }

    // ---- progress counters ----

    public int progress(String key) {
        return progress.getOrDefault(key, 0);
    }

    /** Sets a progress counter; zero or less removes it. */
    public MartialData withProgress(String key, int value) {
        Map<String, Integer> p = new HashMap<>(progress);
        // Only positive counts are stored, and progress() reads an absent key as 0.
        if (value <= 0) {
            p.remove(key);
        } else {
            p.put(key, value);
        }
        return new MartialData(arts, techniques, bar, mastery, manualsReceived, mainArt, strikes, p);
    }

    /**
     * Keeps mainArt, strikes and progress from this value.
     */
    private MartialData with(Set<ResourceLocation> arts, Set<ResourceLocation> techniques,
            List<Optional<ResourceLocation>> bar, Map<ResourceLocation, Integer> mastery,
            Set<ResourceLocation> manualsReceived) {
        return new MartialData(arts, techniques, bar, mastery, manualsReceived, mainArt, strikes, progress);
    }
}
