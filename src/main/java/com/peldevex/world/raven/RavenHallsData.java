/*
 * Keeps per-player state for the server as saved data: a slot number handed out from a running
 * counter, whether the player is marked built, and an ordered list of perch positions. get fetches
 * the single instance from the given level's data storage, creating it empty or reading it through
 * load. Each mutator calls setDirty so the storage writes it back through save, and load rebuilds
 * the same maps from that tag. Perch lists are kept oldest first, which addPerch relies on when
 * trimming.
 */
package com.peldevex.world.raven;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class RavenHallsData extends SavedData {

    private static final String NAME = "peldevex_raven_halls";

    /** Max perched pieces tracked per player. */
    public static final int MAX_PERCHES = 3;

    private final Map<UUID, Integer> slots = new HashMap<>();
    private final Set<UUID> built = new HashSet<>();
    private final Map<UUID, List<GlobalPos>> perches = new HashMap<>();
    /**
     * Next slot to hand out; saved as Next so numbering carries on after a reload instead of
     * restarting at 0.
     */
    private int next;

    public static final Factory<RavenHallsData> FACTORY =
            new Factory<>(RavenHallsData::new, RavenHallsData::load);

    public static RavenHallsData get(ServerLevel overworld) {
        return overworld.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /** Stable slot index (0,1,2,…). Assigns one if this player has never been seen. */
    public int slot(UUID player) {
        Integer slot = slots.get(player);
        if (slot == null) {
            // Post-increment: the first unseen player gets 0 and next becomes 1, the second gets
            // 1, and so on.
            slot = next++;
            slots.put(player, slot);
            setDirty();
        }
        return slot;
    }

    public boolean built(UUID player) {
        return built.contains(player);
    }

    public void markBuilt(UUID player) {
        built.add(player);
        setDirty();
    }

    public List<GlobalPos> perches(UUID player) {
        // Callers get a copy that cannot be modified, so they cannot alter the tracked list; an
        // unknown player gets an empty list.
        return List.copyOf(perches.getOrDefault(player, List.of()));
    }

    /**
     * Records a placed perch. If this pushes the player past {@link #MAX_PERCHES}, the oldest
     * perch is dropped from tracking and returned; otherwise returns null.
     */
    public GlobalPos addPerch(UUID player, GlobalPos at) {
        List<GlobalPos> list = perches.computeIfAbsent(player, k -> new ArrayList<>());
        // Removing first moves a repeated position to the newest end instead of listing it twice,
        // so placing at the same spot again refreshes its age.
        list.remove(at);
        list.add(at);
        GlobalPos out = null;
        // With perches A, B, C, adding D gives A, B, C, D; size 4 exceeds 3, so A, the oldest, is
        // removed and returned.
        if (list.size() > MAX_PERCHES) {
            out = list.removeFirst();
        }
        setDirty();
        return out;
    }

    /** Forgets a perch position for every player. */
    public void removePerch(GlobalPos at) {
        for (List<GlobalPos> list : perches.values()) {
            list.remove(at);
        }
        // Marks dirty even when no list held the position.
        setDirty();
    }

    /** The player whose perches include this position, or null. */
    public UUID ownerOf(GlobalPos at) {
        // Lists are only deduplicated per player, so if several players hold the position, the one
        // returned depends on the map's iteration order.
        for (Map.Entry<UUID, List<GlobalPos>> e : perches.entrySet()) {
            if (e.getValue().contains(at)) {
                return e.getKey();
            }
        }
        return null;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Entries are written only for players present in slots; their built flag and perches are
        // looked up by that key.
        for (Map.Entry<UUID, Integer> e : slots.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", e.getKey());
            t.putInt("Slot", e.getValue());
            t.putBoolean("Built", built.contains(e.getKey()));
            ListTag ps = new ListTag();
            for (GlobalPos p : perches.getOrDefault(e.getKey(), List.of())) {
                CompoundTag pt = new CompoundTag();
                // The dimension is stored as its id string and turned back into a key with
                // ResourceLocation.parse in load.
                pt.putString("Dim", p.dimension().location().toString());
                pt.put("Pos", NbtUtils.writeBlockPos(p.pos()));
                ps.add(pt);
            }
            t.put("Perches", ps);
            list.add(t);
        }
        tag.put("Players", list);
        tag.putInt("Next", next);
        return tag;
    }

    private static RavenHallsData load(CompoundTag tag, HolderLookup.Provider registries) {
        RavenHallsData data = new RavenHallsData();
        // Only compound tags are read, which makes the casts below hold.
        for (Tag element : tag.getList("Players", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) element;
            UUID player = t.getUUID("Player");
            data.slots.put(player, t.getInt("Slot"));
            if (t.getBoolean("Built")) {
                data.built.add(player);
            }
            List<GlobalPos> ps = new ArrayList<>();
            for (Tag perchElement : t.getList("Perches", Tag.TAG_COMPOUND)) {
                CompoundTag p = (CompoundTag) perchElement;
                ResourceKey<Level> dim = ResourceKey.create(
                        Registries.DIMENSION,
                        ResourceLocation.parse(p.getString("Dim")));
                // A perch whose Pos cannot be read is skipped, not turned into an error.
                NbtUtils.readBlockPos(p, "Pos").ifPresent(pos -> ps.add(GlobalPos.of(dim, pos)));
            }
            data.perches.put(player, ps);
        }
        // A tag with no Next entry yields 0 here.
        data.next = tag.getInt("Next");
        return data;
    }
}
