package com.peldevex.client.cultivation;

import com.peldevex.cultivation.Qinggong;
import com.peldevex.network.CultivationPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Double jump — Qinggong, the lightness art. A fresh press of jump while in the air leaps
 * again once per airtime, when the cultivator is able to, and the server is told of it.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class QinggongClient {

    /** Ticks in the air before a leap can fire. */
    static final int AIR_TICKS = 3;

    private static boolean wasDown;
    private static boolean leapt;
    private static int airTicks;

    private QinggongClient() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }
        // Jump counts as released while a screen is open, so typing never triggers a leap.
        boolean down = mc.screen == null && mc.options.keyJump.isDown();
        if (player.onGround()) {
            leapt = false;
            airTicks = 0;
        } else {
            // The air counter holds a leap off for the first ticks after leaving the ground.
            airTicks++;
            // Only a new press, once per airtime, after a short time off the ground.
            if (down && !wasDown && !leapt && airTicks >= AIR_TICKS
                    && Qinggong.canLeap(player)) {
                leap(player);
            }
        }
        // Updated every tick, including on the ground, so holding jump through take-off is not a
        // new press.
        wasDown = down;
    }

    /** Fire the leap locally for instant feel, and tell the server. */
    public static void leap(LocalPlayer player) {
        Vec3 move = player.getDeltaMovement();
        Vec3 along = new Vec3(move.x, 0.0, move.z);
        // Below a horizontal speed of 0.01 the leap follows the facing direction instead of the
        // motion.
        if (along.lengthSqr() < 1.0E-4) {
            along = Vec3.directionFromRotation(0.0F, player.getYRot());
        }
        along = along.normalize().scale(0.22);
        // Keeps 80% of horizontal speed plus a 0.22 push. Vertical speed is set to 0.62 whatever
        // the fall speed was.
        player.setDeltaMovement(move.x * 0.8 + along.x, 0.62, move.z * 0.8 + along.z);
        player.resetFallDistance();
        // Set here so any caller of leap uses up this airtime's leap.
        leapt = true;
        if (Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(new CultivationPayloads.Leap());
        }
    }
}
