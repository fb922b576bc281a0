// Stand-in for Minecraft's PlaceOnWaterBlockItem: a block item placed on the water surface looked at (lily pads).
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

public class PlaceOnWaterBlockItem extends BlockItem {
    public PlaceOnWaterBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /** Not placed on solid faces. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Placed above the water source looked at, as if that spot's underside were clicked. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        BlockHitResult above = new BlockHitResult(hit.getLocation(), hit.getDirection(), hit.getBlockPos().above(), hit.isInside());
        InteractionResult result = super.useOn(new UseOnContext(player, hand, above));
        return new InteractionResultHolder<>(result, player.getItemInHand(hand));
    }
}
