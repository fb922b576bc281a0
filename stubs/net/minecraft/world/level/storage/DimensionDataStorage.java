// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, made or read back on first request and kept in a map.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** Saved tags by name, read back through the factory on first request (the stand-in keeps saves in memory). */
    private final Map<String, CompoundTag> saved = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = (T) cache.get(name);
        if (data != null) return data;
        CompoundTag tag = saved.get(name);
        data = tag != null ? factory.deserializer().apply(tag.getCompound("data"), registries) : factory.constructor().get();
        cache.put(name, data);
        return data;
    }

    /** Saves every dirty entry into the in-memory store and clears its flag. */
    public synchronized void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag tag = new CompoundTag();
            tag.put("data", e.getValue().save(new CompoundTag(), registries));
            saved.put(e.getKey(), tag);
            e.getValue().setDirty(false);
        }
    }
}
