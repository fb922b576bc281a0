/*
 * Keeps per-level named boxes where random spawns are blocked, stored as saved data under
 * peldevex_spawn_protection. get loads or creates the instance. protect and remove change the map
 * and mark it dirty so the game writes it back through save, and load rebuilds it while skipping
 * malformed entries. SpawnPolicy reads it through contains.
 */
package com.peldevex.world;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;

public final class SpawnProtection extends SavedData {
    public static final SavedData.Factory<SpawnProtection> FACTORY = new SavedData.Factory<>(
            SpawnProtection::new,
            SpawnProtection::load
    );
    /**
     * Insertion order is kept, so save writes regions in the order they were first added;
     * protecting an existing name replaces its box in place.
     */
    private final Map<String, BoundingBox> regions = new LinkedHashMap<>();

    public static SpawnProtection get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, "peldevex_spawn_protection");
    }

    public boolean contains(BlockPos pos) {
        return regions.values().stream().anyMatch(box -> box.isInside(pos));
    }

    public Map<String, BoundingBox> regions() {
        // Returns an unmodifiable copy, so callers cannot change regions without going through
        // protect or remove, which call setDirty.
        return Map.copyOf(regions);
    }

    public void protect(String name, BlockPos first, BlockPos second) {
        // fromCorners orders the corners, so either argument order gives the same box; a reused
        // name overwrites the old box.
        regions.put(name, BoundingBox.fromCorners(first, second));
        setDirty();
    }

    public boolean remove(String name) {
        if (regions.remove(name) == null) {
            return false;
        }
        setDirty();
        return true;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        regions.forEach((name, box) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Name", name);
            entry.putIntArray("Bounds", new int[] {
                    box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ()
            });
            list.add(entry);
        });
        tag.put("Regions", list);
        return tag;
    }

    public static SpawnProtection load(CompoundTag tag, HolderLookup.Provider lookup) {
        SpawnProtection data = new SpawnProtection();
        for (Tag raw : tag.getList("Regions", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) raw;
            int[] bounds = entry.getIntArray("Bounds");
            // Entries whose bounds array has another length, or whose name is blank, are dropped;
            // a missing Bounds reads as an empty array and a missing Name as an empty string, so
            // both are skipped.
            if (bounds.length == 6 && !entry.getString("Name").isBlank()) {
                data.regions.put(entry.getString("Name"), BoundingBox.fromCorners(
                        new BlockPos(bounds[0], bounds[1], bounds[2]),
                        new BlockPos(bounds[3], bounds[4], bounds[5])
                ));
            }
        }
        return data;
    }
}
