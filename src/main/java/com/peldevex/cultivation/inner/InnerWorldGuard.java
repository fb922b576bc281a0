/*
 * Cancels three block events whenever the level they happen in is the inner world: breaking a
 * block, left-clicking a block and computing the break speed. Together these handlers stop blocks
 * there from being broken by players.
 */
package com.peldevex.cultivation.inner;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Keeps blocks in the inner world from being broken. */
@EventBusSubscriber(modid = "peldevex")
public final class InnerWorldGuard {

    private InnerWorldGuard() {}

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // The event's level is checked as a Level first, and levels of any other type are not
        // cancelled.
        if (event.getLevel() instanceof Level level
                && InnerWorldService.isInnerWorld(level)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        if (InnerWorldService.isInnerWorld(event.getLevel())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Cancelling the speed event is a separate step from cancelling the break itself.
        if (InnerWorldService.isInnerWorld(event.getEntity().level())) {
            event.setCanceled(true);
        }
    }
}
