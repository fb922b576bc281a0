package com.peldevex.cultivation;

import com.peldevex.qi.QiService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Skimming across water while running.
 *
 * <p>A sprinting cultivator of high enough realm stands on still water
 * sources with air above them, as on a surface of {@link #SURFACE}. Standing
 * there costs Qi once a second.
 */
public final class WaterWalking {
    private WaterWalking() {}

    public static final CultivationRealm REALM = CultivationRealm.QI_LIQUIDATION;

    public static final double QI_PER_SECOND = 3.0;

    /** The raised surface: a full tile across, ninety percent tall. */
    public static final VoxelShape SURFACE = Block.box(0, 0, 0, 16, 14.4, 16);

    public static boolean able(Player player) {
        return player.isSprinting()
                && !player.isShiftKeyDown()
                && !player.isSpectator()
                && !player.getAbilities().flying
                && CultivationService.getRealm(player).ordinal() >= REALM.ordinal()
                && QiService.getQi(player) >= 1.0;
    }

    /** Whether this water block holds the player up: a source with no fluid above. */
    public static boolean holdsAt(Player player, BlockGetter level, BlockPos pos, BlockState state) {
        FluidState fluid = state.getFluidState();
        // Only source water that is the top of its column holds the player. Flowing water and
        // water under more water do not.
        return fluid.is(FluidTags.WATER)
                && fluid.isSource()
                && level.getFluidState(pos.above()).isEmpty()
                && able(player);
    }

    /** Standing on the raised water surface. */
    public static boolean onWater(Player player) {
        // Probing 0.2 below the feet finds the water block under the raised surface.
        BlockPos at = BlockPos.containing(player.getX(), player.getY() - 0.2, player.getZ());
        return player.onGround()
                && player.level().getFluidState(at).is(FluidTags.WATER)
                && player.getY() - at.getY() > 0.85
                && player.getY() - at.getY() < 0.95;
    }

    public static void tick(ServerPlayer player) {
        // Qi is charged only if the player is on water at a whole-second tick.
        if (player.tickCount % 20 != 0) return;
        if (onWater(player) && able(player)) {
            QiService.removeQi(player, QI_PER_SECOND);
        }
    }
}
