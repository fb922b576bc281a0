// Stand-in for Minecraft's RegistryAccess: finds registries by key; built-in ones, plus data registries filled from data files.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public interface RegistryAccess extends HolderLookup.Provider {
    /**
     * The registries of this one game: every built-in registry, and data registries (damage types, biomes,
     * structures...) made empty on first use, for the launcher to fill with {@link Registry#register}.
     */
    RegistryAccess.Frozen BUILTIN = new Frozen();

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    Stream<Registry<?>> registries();

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    default Frozen freeze() {
        return BUILTIN;
    }

    final class Frozen implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> data = new ConcurrentHashMap<>();

        private Frozen() {
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> builtIn = BuiltInRegistries.REGISTRY.get(key.location());
            if (builtIn != null) return Optional.of((Registry<E>) builtIn);
            return Optional.of((Registry<E>) data.computeIfAbsent(key, k -> new MappedRegistry((ResourceKey) k)));
        }

        @Override
        public Stream<Registry<?>> registries() {
            return Stream.concat(BuiltInRegistries.REGISTRY.stream(), data.values().stream());
        }
    }
}
