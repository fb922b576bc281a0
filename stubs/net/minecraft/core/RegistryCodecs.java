// Stand-in for Minecraft's RegistryCodecs: a set of registry entries written as a "#tag", one id or a list of ids.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class RegistryCodecs {
    private RegistryCodecs() {}

    /** Ids name entries already in the registry; a tag is the registry's (its members bound when tags are read). */
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> registryKey) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(HolderSet<E> input, DynamicOps<T> ops, T prefix) {
                if (input.unwrapKey().isPresent()) return DataResult.success(ops.createString("#" + input.unwrapKey().get().location()));
                return DataResult.success(ops.createList(input.stream().map(h -> ops.createString(
                        h.unwrapKey().orElseThrow().location().toString()))));
            }

            @Override
            public <T> DataResult<Pair<HolderSet<E>, T>> decode(DynamicOps<T> ops, T input) {
                // The registry always comes from the one global RegistryAccess.BUILTIN, whatever
                // ops is passed in; the real codec finds the registry through RegistryOps and
                // cannot decode with plain ops.
                Registry<E> registry = RegistryAccess.BUILTIN.registryOrThrow(registryKey);
                DataResult<String> one = ops.getStringValue(input);
                if (one.isSuccess() && one.getOrThrow().startsWith("#")) {
                    ResourceLocation tag = ResourceLocation.tryParse(one.getOrThrow().substring(1));
                    if (tag == null) return DataResult.error(() -> "Not a valid tag: " + one.getOrThrow());
                    return DataResult.success(Pair.of(registry.getOrCreateTag(TagKey.create(registryKey, tag)), input));
                }
                DataResult<List<T>> many = one.isSuccess() ? DataResult.success(List.of(input)) : ops.getList(input);
                if (many.isError()) return DataResult.error(() -> "Not a tag, id or list of ids: " + input);
                List<Holder<E>> holders = new ArrayList<>();
                for (T element : many.getOrThrow()) {
                    DataResult<ResourceLocation> id = ResourceLocation.CODEC.parse(ops, element);
                    if (id.isError()) return DataResult.error(() -> id.error().get().message());
                    var holder = registry.getHolder(id.getOrThrow());
                    if (holder.isEmpty()) return DataResult.error(() -> "Missing referenced element " + id.getOrThrow() + " in " + registryKey.location());
                    holders.add(holder.get());
                }
                return DataResult.success(Pair.of(HolderSet.direct(holders), input));
            }
        };
    }
}
