// Stand-in for Minecraft's PlaceOnWaterBlockItem: a block item placed on a water surface (lily pads).
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class PlaceOnWaterBlockItem extends BlockItem {
    public PlaceOnWaterBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /** Not placed on solid faces; only on water, which is not rebuilt here. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }
}
