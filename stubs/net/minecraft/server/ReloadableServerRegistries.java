// Stand-in for Minecraft's ReloadableServerRegistries: the server data that loads with the data packs, here the loot tables.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    private static Registry<LootTable> lootTables() {
        return RegistryAccess.BUILTIN.registryOrThrow(Registries.LOOT_TABLE);
    }

    /** Reads one loot table file through the table codec; a file that does not parse stops the load, naming the file. */
    public static void loadLootTable(ResourceLocation id, Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            lootTables().register(id, LootTable.DIRECT_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader)).getOrThrow());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Couldn't parse loot table " + id + " from " + file + ": " + e.getMessage(), e);
        }
    }

    /** What the server reads loot tables from. */
    public static class Holder {
        /** The table under the key, or the empty table when none was loaded. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = lootTables().get(key);
            return table == null ? LootTable.EMPTY : table;
        }
    }
}
