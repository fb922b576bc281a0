/*
 * Persistent overworld data that assigns each player a permanent island slot and remembers the
 * look, shore radius and soul of that island. get loads it from storage or creates it. Slots come
 * from a counter that only grows, so slots are never reused. save writes one compound per player
 * that has a slot, carrying that player's look, radius and optional soul. load rebuilds the maps
 * and raises the counter past every stored slot.
 */
package com.peldevex.cultivation.inner;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved record of each player's inner-world island: its slot, the look and radius it
 * was last built with, and the soul bound to it.
 */
public final class InnerWorldData extends SavedData {

    private static final String NAME = "peldevex_inner_world";

    /** Distance between neighbouring island slots. */
    public static final int SPACING = 2048;

    /**
     * Slot numbers are handed out in increasing order from next.
     */
    private final Map<UUID, Integer> slots = new HashMap<>();
    /** The look each island was last built with. */
    private final Map<UUID, String> looks = new HashMap<>();
    /** The shore's radius as built. */
    private final Map<UUID, Integer> radii = new HashMap<>();
    /** The soul bound to each player's island. */
    private final Map<UUID, UUID> souls = new HashMap<>();
    /**
     * The next unassigned slot number.
     */
    private int next;

    public static final SavedData.Factory<InnerWorldData> FACTORY =
            new SavedData.Factory<>(InnerWorldData::new, InnerWorldData::load);

    /**
     * Creates an empty instance through FACTORY when nothing is stored under NAME.
     */
    public static InnerWorldData get(ServerLevel overworld) {
        return overworld.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /**
     * The first call for a player assigns a slot. With next at 3, the player gets slot 3, next
     * becomes 4, and the data is marked for saving.
     */
    public int slot(UUID player) {
        Integer slot = slots.get(player);
        if (slot == null) {
            slot = next++;
            slots.put(player, slot);
            setDirty();
        }
        return slot;
    }

    /**
     * Returns an empty string for a player whose island was never built.
     */
    public String look(UUID player) {
        return looks.getOrDefault(player, "");
    }

    public int radius(UUID player) {
        return radii.getOrDefault(player, 0);
    }

    /**
     * Look and radius are always written together and marked dirty.
     */
    public void built(UUID player, String look, int radius) {
        looks.put(player, look);
        radii.put(player, radius);
        setDirty();
    }

    @Nullable
    public UUID soul(UUID player) {
        return souls.get(player);
    }

    /**
     * A second call replaces the soul bound earlier.
     */
    public void soul(UUID player, UUID soul) {
        souls.put(player, soul);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Integer> e : slots.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", e.getKey());
            t.putInt("Slot", e.getValue());
            // Missing values are written as "" and 0, the same defaults that look and radius
            // return.
            t.putString("Look", looks.getOrDefault(e.getKey(), ""));
            t.putInt("Radius", radii.getOrDefault(e.getKey(), 0));
            // Soul is written only when present, which matches the hasUUID check in load.
            if (souls.containsKey(e.getKey())) {
                t.putUUID("Soul", souls.get(e.getKey()));
            }
            list.add(t);
        }
        tag.put("Islands", list);
        tag.putInt("Next", next);
        return tag;
    }

    static InnerWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        InnerWorldData data = new InnerWorldData();
        // Entries of any type other than compound are skipped by getList.
        for (Tag t : tag.getList("Islands", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            UUID player = c.getUUID("Player");
            data.slots.put(player, c.getInt("Slot"));
            data.looks.put(player, c.getString("Look"));
            data.radii.put(player, c.getInt("Radius"));
            if (c.hasUUID("Soul")) {
                data.souls.put(player, c.getUUID("Soul"));
            }
        }
        // next ends up at least one past the highest loaded slot. With slots 0 and 4 and a stored
        // Next of 2, the result is 5, so later slots cannot collide.
        data.next = Math.max(tag.getInt("Next"),
                data.slots.values().stream().mapToInt(i -> i + 1).max().orElse(0));
        return data;
    }
}
