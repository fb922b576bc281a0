// Stand-in for NeoForge's DeferredHolder: a registry entry named before it exists; get() answers once the registry holds it.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder.Reference<R> bound;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = Objects.requireNonNull(key);
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey,
            ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    /** The registry's entry for this key, once the registry holds one. */
    @SuppressWarnings("unchecked")
    private Holder.Reference<R> delegate() {
        if (bound == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry != null) {
                bound = registry.getHolder(key).orElse(null);
            }
        }
        return bound;
    }

    /** Called by DeferredRegister when it registers this entry. */
    void bind(Holder.Reference<R> reference) {
        this.bound = reference;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Holder.Reference<R> reference = delegate();
        // When the registry itself is absent, this stub throws the same NullPointerException as
        // for an unregistered key, whereas NeoForge throws an IllegalStateException naming the
        // missing registry.
        if (reference == null || !reference.isBound()) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return (T) reference.value();
    }

    @Override
    public R value() {
        return get();
    }

    @Override
    public boolean isBound() {
        Holder.Reference<R> reference = delegate();
        return reference != null && reference.isBound();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean is(ResourceLocation id) {
        return key.location().equals(id);
    }

    @Override
    public boolean is(ResourceKey<R> other) {
        return key == other;
    }

    @Override
    public boolean is(Predicate<ResourceKey<R>> predicate) {
        return predicate.test(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        Holder.Reference<R> reference = delegate();
        return reference != null && reference.is(tag);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        Holder.Reference<R> reference = delegate();
        return reference == null ? Stream.empty() : reference.tags();
    }

    @Override
    public String getRegisteredName() {
        return key.location().toString();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Holder<?> holder && holder.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
