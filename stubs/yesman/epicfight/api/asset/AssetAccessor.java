// Stand-in for Epic Fight's AssetAccessor: a named handle that yields a loaded asset.
package yesman.epicfight.api.asset;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public interface AssetAccessor<O> extends Supplier<O> {
    @Override
    O get();

    ResourceLocation registryName();

    default boolean isPresent() {
        return this.get() != null;
    }
}
