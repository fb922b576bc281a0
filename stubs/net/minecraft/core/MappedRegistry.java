// Stand-in for Minecraft's MappedRegistry: the one Registry implementation (ids, keys, numeric ids, holders, tags).
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private final HolderLookup.RegistryLookup<T> lookup = new HolderLookup.RegistryLookup<>() {
        @Override
        public ResourceKey<? extends Registry<? extends T>> key() {
            return key;
        }

        @Override
        public Stream<Holder.Reference<T>> listElements() {
            return holders();
        }

        @Override
        public Stream<HolderSet.Named<T>> listTags() {
            return tags.values().stream();
        }

        @Override
        public Optional<Holder.Reference<T>> get(ResourceKey<T> entry) {
            return getHolder(entry);
        }

        @Override
        public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
            return getTag(tag);
        }
    };

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * This stub drops the lifecycle argument, while the library's registry stores it.
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        this(key);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // A key that is already present is rebound to the new value in place, and a null value is
        // accepted and leaves the entry unbound. The library's registry throws for a duplicate key
        // and for a null value.
        Holder.Reference<T> holder = byLocation.get(entryKey.location());
        if (holder == null) {
            holder = new Holder.Reference<>(this, entryKey, value);
            byLocation.put(entryKey.location(), holder);
            byId.add(holder);
        } else {
            if (holder.isBound()) byValue.remove(holder.value());
            holder.bindValue(value);
        }
        if (value != null) byValue.put(value, holder);
        return holder;
    }

    @Override
    public synchronized void bindTag(TagKey<T> tag, Collection<? extends T> members) {
        HolderSet.Named<T> set = tags.computeIfAbsent(tag, HolderSet.Named::new);
        for (Holder<T> h : set.contents()) if (h instanceof Holder.Reference<T> r) r.tags.remove(tag);
        List<Holder<T>> holders = new ArrayList<>();
        for (T member : members) {
            Holder<T> h = wrapAsHolder(member);
            if (h instanceof Holder.Reference<T> r) r.tags.add(tag);
            holders.add(h);
        }
        set.bind(holders);
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? -1 : byId.indexOf(h);
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byId.size() && byId.get(id).isBound() ? byId.get(id).value() : null;
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byLocation.get(id);
        return h != null && h.isBound() ? h.value() : null;
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        return entryKey == null ? null : get(entryKey.location());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id)).filter(Holder::isBound);
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(int id) {
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return byLocation.containsKey(entryKey.location());
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        for (Holder.Reference<T> h : byId) if (h.isBound()) out.put(h.key(), h.value());
        return Collections.unmodifiableSet(out.entrySet());
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        return byId.stream().map(Holder.Reference::key).collect(Collectors.toUnmodifiableSet());
    }

    @Override
    public Stream<T> stream() {
        return holders().map(Holder.Reference::value);
    }

    @Override
    public int size() {
        return byLocation.size();
    }

    @Override
    public Optional<Holder.Reference<T>> getRandom(RandomSource random) {
        List<Holder.Reference<T>> all = holders().toList();
        return all.isEmpty() ? Optional.empty() : Optional.of(all.get(random.nextInt(all.size())));
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return new ArrayList<>(byId).stream().filter(Holder::isBound);
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, HolderSet.Named::new);
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        return tags.keySet().stream();
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return lookup;
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
