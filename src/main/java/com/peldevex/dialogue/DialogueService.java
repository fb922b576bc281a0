package com.peldevex.dialogue;

import com.peldevex.network.DialoguePayloads;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of the static dialogue view: a {@link Speaker} entity shows a
 * {@link DialoguePayloads.Page}, the client picks an option, and
 * {@link #choose} routes the id back to that speaker.
 *
 * <h2>Invariants</h2>
 * <ul>
 *   <li>A player has one open offer at a time; a new page replaces it, and a stale
 *       option id is rejected against the currently offered set.</li>
 *   <li>A choice only reaches a speaker that is alive and within {@link #REACH}.</li>
 * </ul>
 */
public final class DialogueService {
    /** Blocks; a choice from farther away than this is dropped. */
    public static final double REACH = 8.0;

    private DialogueService() {
    }

    /** Anything that can hold a conversation: an entity answering chosen options. */
    public interface Speaker {
        void choose(ServerPlayer player, String option);
    }

    /** The menu currently offered to a player — what their next click may answer. */
    private record Offer(int speakerId, Set<String> options) {}

    /**
     * Keyed by player UUID. An entry stays until show() replaces it or forget() or clearForTests()
     * removes it.
     */
    private static final Map<UUID, Offer> OFFERS = new HashMap<>();
    private static final Map<UUID, DialoguePayloads.Page> LAST = new HashMap<>();

    public static DialoguePayloads.Option option(String id, Component label) {
        return new DialoguePayloads.Option(id, label);
    }

    /** Open (or replace) {@code player}'s conversation with {@code speaker}. */
    public static void show(ServerPlayer player, Entity speaker, Component line,
                            List<DialoguePayloads.Option> options) {
        DialoguePayloads.Page page = new DialoguePayloads.Page(speaker.getId(),
                speaker.getDisplayName(), line, List.copyOf(options));
        // The offer holds only the option ids, so duplicate ids collapse into one. A page with no
        // options rejects every click.
        OFFERS.put(player.getUUID(), new Offer(speaker.getId(),
                options.stream().map(DialoguePayloads.Option::id).collect(Collectors.toSet())));
        LAST.put(player.getUUID(), page);
        // Without a connection, the offer and last page are still recorded, but no packet is sent.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, page);
        }
    }

    /** Route a click; ids not on the offered menu (or for a vanished speaker) are dropped. */
    public static void choose(ServerPlayer player, int speakerId, String option) {
        Offer offer = OFFERS.get(player.getUUID());
        // The wrong speaker id or an id that was not offered is rejected here, which is also what
        // makes old clicks harmless after a page is replaced.
        if (offer == null || offer.speakerId != speakerId || !offer.options.contains(option)) {
            return;
        }
        // The offer is consumed before the speaker checks, so a click is spent even if the speaker
        // has gone. Each page answers at most one click.
        OFFERS.remove(player.getUUID());
        // The speaker is looked up in the player's current level, so a speaker in another level is
        // never found.
        Entity speaker = player.level().getEntity(speakerId);
        if (speaker instanceof Speaker s && speaker.isAlive()
                && speaker.distanceTo(player) <= REACH) {
            s.choose(player, option);
        }
    }

    /** The page most recently shown to the player. */
    public static DialoguePayloads.Page last(ServerPlayer player) {
        // Null if nothing has been shown since the last forget().
        return LAST.get(player.getUUID());
    }

    public static void forget(ServerPlayer player) {
        OFFERS.remove(player.getUUID());
        LAST.remove(player.getUUID());
    }

    /** Reset for tests. */
    public static void clearForTests() {
        OFFERS.clear();
        LAST.clear();
    }
}
