// Stand-in for NeoForge's IClientItemExtensions: client hooks an item may supply (here, its custom item renderer).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    /** The renderer that draws the item when its model asks for a custom one. */
    BlockEntityWithoutLevelRenderer getCustomRenderer();
}
