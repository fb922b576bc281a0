package com.peldevex.martial;

import com.peldevex.world.structure.SanctuaryPlacement;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The Sea of Clouds' library and its one bookkeeping duty.
 *
 * <p>The only interactive block inside is a {@link Blocks#BELL}, and
 * ringing it counts {@code sea_of_clouds.bell}. The bell has to mean
 * the library, not any bell in the world: a village church far away
 * must not credit an explorer for halls they never visited. The click
 * therefore only counts near the Sanctuary, by straight-line distance
 * from the centre {@link SanctuaryPlacement} recorded (no structure
 * lookup).</p>
 */
public final class SectLibrary {
    private SectLibrary() {
    }

    /** Radius around the recorded Sanctuary centre in which the
     *  library's bell counts. */
    static final double BELL_REACH = 48.0D;

    /**
     * Counts a bell ring only for a server player, in the overworld, on a bell, near the recorded
     * Sanctuary. The checks run cheapest first, so the placement lookup is reached last.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only overworld bells can be the library's.
        if (player.level().dimension() != Level.OVERWORLD) {
            return;
        }
        if (!player.level().getBlockState(event.getPos()).is(Blocks.BELL)) {
            return;
        }
        // The dimension check above ensures this level is the overworld.
        if (!nearSanctuary(player.serverLevel(), event.getPos())) {
            return;
        }
        MartialProgress.count(player, "sea_of_clouds.bell", 1);
    }

    /** Whether {@code pos} is within {@link #BELL_REACH} of the Sea of
     *  Clouds placed in this world — false while no centre is recorded. */
    static boolean nearSanctuary(ServerLevel overworld, BlockPos pos) {
        BlockPos centre = SanctuaryPlacement.get(overworld).centre();
        // Until a centre is recorded, no bell counts anywhere.
        if (centre == null) {
            return false;
        }
        double dx = pos.getX() - centre.getX();
        double dz = pos.getZ() - centre.getZ();
        // The height difference is ignored. Squared distances avoid a square root: 48² = 2304, so
        // a bell 40 east and 27 south (1600 + 729 = 2329) is just out of reach.
        return dx * dx + dz * dz <= BELL_REACH * BELL_REACH;
    }
}
