// Stand-in for Minecraft's ItemBlockRenderTypes: which render type blocks and fluids use, as a map.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class ItemBlockRenderTypes {
    /**
     * These maps start empty, unlike Minecraft's, which list vanilla blocks and fluids such as
     * glass and water.
     */
    private static final Map<Block, RenderType> BLOCKS = new HashMap<>();
    private static final Map<Fluid, RenderType> FLUIDS = new HashMap<>();

    private ItemBlockRenderTypes() {
    }

    public static void setRenderLayer(Block block, RenderType type) {
        BLOCKS.put(block, type);
    }

    public static void setRenderLayer(Fluid fluid, RenderType type) {
        FLUIDS.put(fluid, type);
    }

    public static RenderType getRenderLayer(Fluid fluid) {
        return FLUIDS.getOrDefault(fluid, RenderType.solid());
    }

    public static RenderType getChunkRenderType(Block block) {
        return BLOCKS.getOrDefault(block, RenderType.solid());
    }
}
