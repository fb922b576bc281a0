// Stand-in for Minecraft's RegistryFileCodec: a registry entry written by its id (looked up in the game's registries) or inline.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

public final class RegistryFileCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;
    private final Codec<E> elementCodec;

    private RegistryFileCodec(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        this.registryKey = registryKey;
        this.elementCodec = elementCodec;
    }

    public static <E> RegistryFileCodec<E> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        return new RegistryFileCodec<>(registryKey, elementCodec);
    }

    @Override
    public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        return input.unwrapKey().<DataResult<T>>map(k -> ResourceLocation.CODEC.encode(k.location(), ops, prefix))
                .orElseGet(() -> elementCodec.encode(input.value(), ops, prefix));
    }

    /** An id names an entry already read into the registry (a missing one is an error); anything else is the entry itself. */
    @Override
    public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        DataResult<String> id = ops.getStringValue(input);
        if (id.isError()) return elementCodec.decode(ops, input).map(p -> Pair.of(Holder.direct(p.getFirst()), p.getSecond()));
        Registry<E> registry = RegistryAccess.BUILTIN.registryOrThrow(registryKey);
        ResourceLocation location = ResourceLocation.tryParse(id.getOrThrow());
        if (location == null) return DataResult.error(() -> "Not a valid id: " + id.getOrThrow());
        return registry.getHolder(location).<DataResult<Pair<Holder<E>, T>>>map(h -> DataResult.success(Pair.of(h, input)))
                .orElseGet(() -> DataResult.error(() -> "Missing referenced element " + location + " in " + registryKey.location()));
    }
}
