// Stand-in for Minecraft's BakedModel: a loaded model; only the render types it asks for are kept.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemStack;

public interface BakedModel {
    List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous);

    default boolean isCustomRenderer() {
        return false;
    }
}
