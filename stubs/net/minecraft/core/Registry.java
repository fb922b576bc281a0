// Stand-in for Minecraft's Registry: a real map from ids to values, each with a Holder.Reference and tags.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Adds (or rebinds) an entry; the launcher and content classes fill registries with this. */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    /**
     * Registering straight through a Registry, here and in the abstract register method above, has
     * no counterpart on the real Registry interface, where only a writable registry takes new
     * entries.
     */
    default Holder.Reference<T> register(ResourceLocation id, T value) {
        return register(ResourceKey.create(key(), id), value);
    }

    /** Sets a tag's members (replacing earlier ones); Holder.is(tag) answers from this. */
    void bindTag(TagKey<T> tag, Collection<? extends T> members);

    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    int getId(T value);

    T byId(int id);

    T get(ResourceLocation id);

    T get(ResourceKey<T> key);

    default Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    default Optional<T> getOptional(ResourceKey<T> key) {
        return Optional.ofNullable(get(key));
    }

    default T getOrThrow(ResourceKey<T> key) {
        T value = get(key);
        if (value == null) throw new IllegalStateException("Missing key in " + key() + ": " + key);
        return value;
    }

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    default Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return get(key) == null ? Optional.empty() : getHolder(key.location());
    }

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    Optional<Holder.Reference<T>> getHolder(int id);

    Holder<T> wrapAsHolder(T value);

    boolean containsKey(ResourceLocation id);

    boolean containsKey(ResourceKey<T> key);

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Set<ResourceKey<T>> registryKeySet();

    Stream<T> stream();

    int size();

    Optional<Holder.Reference<T>> getRandom(RandomSource random);

    Stream<Holder.Reference<T>> holders();

    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    /** The tag's set, made empty if no tag of that name is bound yet (binding fills it later). */
    HolderSet.Named<T> getOrCreateTag(TagKey<T> tag);

    Stream<TagKey<T>> getTagNames();

    HolderLookup.RegistryLookup<T> asLookup();

    default Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(id -> {
            T value = get(id);
            return value != null ? DataResult.success(value) : DataResult.error(() -> "Unknown registry key in " + key() + ": " + id);
        }, this::getKey);
    }

    default Codec<Holder<T>> holderByNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(id -> getHolder(id).<DataResult<Holder<T>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
                h -> h.unwrapKey().map(ResourceKey::location).orElseGet(() -> getKey(h.value())));
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.register(ResourceKey.create(registry.key(), id), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.register(ResourceKey.create(registry.key(), id), value);
    }
}
