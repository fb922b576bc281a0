// Stand-in for Minecraft's RegistryDataLoader: reads the data registries (worldgen, dimensions, biome modifiers) from the data files through their codecs.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public final class RegistryDataLoader {
    /** NeoForge's biome modifiers; the stand-in reads the spawns they add (natural spawning itself is not rebuilt). */
    public static final ResourceKey<Registry<AddSpawns>> BIOME_MODIFIERS =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "biome_modifier"));

    private RegistryDataLoader() {}

    /** A {@code neoforge:add_spawns} biome modifier: the biomes and the mobs added to their natural spawns. */
    public record AddSpawns(HolderSet<Biome> biomes, List<Spawner> spawners) {
        /**
         * Only the add_spawns type reads here; any other NeoForge biome modifier type, such as
         * add_features or remove_spawns, fails as an unknown biome modifier.
         */
        static final Codec<AddSpawns> CODEC = Codec.STRING.dispatch(m -> "neoforge:add_spawns", type -> RecordCodecBuilder.<AddSpawns>mapCodec(i -> i.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(AddSpawns::biomes),
                Spawner.CODEC.listOf().fieldOf("spawners").forGetter(AddSpawns::spawners)
        ).apply(i, AddSpawns::new)).flatXmap(m -> type.equals("neoforge:add_spawns") ? DataResult.success(m)
                : DataResult.error(() -> "Unknown biome modifier " + type), DataResult::success));
    }

    public record Spawner(EntityType<?> type, int weight, int minCount, int maxCount) {
        static final Codec<Spawner> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.<EntityType<?>>comapFlatMap(id -> BuiltInRegistries.ENTITY_TYPE.containsKey(id)
                        ? DataResult.success(BuiltInRegistries.ENTITY_TYPE.get(id)) : DataResult.error(() -> "Unknown entity type " + id),
                        BuiltInRegistries.ENTITY_TYPE::getKey).fieldOf("type").forGetter(Spawner::type),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("weight").forGetter(Spawner::weight),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("minCount").forGetter(Spawner::minCount),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("maxCount").forGetter(Spawner::maxCount)
        ).apply(i, Spawner::new));
    }

    /**
     * Every namespace's files of each kind, in the order their references need: features, placed features,
     * biomes, structures, structure sets, biome modifiers, dimension types and dimensions. A file that does not
     * read fails the boot, named.
     */
    public static void load(Path dataRoot) {
        load(dataRoot, "worldgen/configured_feature", Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC);
        load(dataRoot, "worldgen/placed_feature", Registries.PLACED_FEATURE, PlacedFeature.DIRECT_CODEC);
        load(dataRoot, "worldgen/biome", Registries.BIOME, Biome.DIRECT_CODEC);
        load(dataRoot, "worldgen/structure", Registries.STRUCTURE, Structure.DIRECT_CODEC);
        load(dataRoot, "worldgen/structure_set", Registries.STRUCTURE_SET, StructureSet.DIRECT_CODEC);
        load(dataRoot, "neoforge/biome_modifier", BIOME_MODIFIERS, AddSpawns.CODEC);
        load(dataRoot, "dimension_type", Registries.DIMENSION_TYPE, DimensionType.DIRECT_CODEC);
        load(dataRoot, "dimension", Registries.LEVEL_STEM, LevelStem.CODEC);
    }

    /** Reads one kind; files naming entries of their own kind read later are tried again once those are in. */
    private static <T> void load(Path dataRoot, String kind, ResourceKey<? extends Registry<T>> key, Codec<T> codec) {
        // Entries go into the shared built-in registry for the key, while the game fills a fresh
        // registry on each load.
        Registry<T> registry = RegistryAccess.BUILTIN.registryOrThrow(key);
        List<Pair<ResourceLocation, Path>> pending = files(dataRoot, kind);
        while (!pending.isEmpty()) {
            List<Pair<ResourceLocation, Path>> left = new ArrayList<>();
            String error = null;
            // The game reads each file once, lets references inside a registry bind after loading,
            // and reports every file that fails, not only the first.
            for (Pair<ResourceLocation, Path> file : pending) {
                DataResult<T> read = read(file.getSecond(), codec);
                if (read.isSuccess()) {
                    registry.register(ResourceKey.create(key, file.getFirst()), read.getOrThrow());
                } else {
                    left.add(file);
                    if (error == null) error = "Cannot read data file " + file.getSecond() + ": " + read.error().get().message();
                }
            }
            if (left.size() == pending.size()) throw new IllegalStateException(error);
            pending = left;
        }
    }

    private static <T> DataResult<T> read(Path file, Codec<T> codec) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(reader);
            return codec.parse(JsonOps.INSTANCE, json);
        } catch (IOException | RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }

    /** Each namespace's JSON files of one kind under the data root, by id (also the launcher's reader of its data). */
    public static List<Pair<ResourceLocation, Path>> files(Path dataRoot, String kind) {
        List<Pair<ResourceLocation, Path>> out = new ArrayList<>();
        if (dataRoot == null) return out;
        try (Stream<Path> namespaces = Files.list(dataRoot)) {
            for (Path namespace : namespaces.sorted().toList()) {
                Path dir = namespace.resolve(kind);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> walk = Files.walk(dir)) {
                    for (Path file : walk.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        String path = dir.relativize(file).toString().replace('\\', '/');
                        out.add(Pair.of(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(),
                                path.substring(0, path.length() - ".json".length())), file));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
