package com.peldevex.client.cultivation;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side only, purely visual: splash and ripple particles under players sprinting on the surface of water, for
 * players within 48 blocks of the local one.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class WaterWalkClient {

    private WaterWalkClient() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.isPaused()) {
            return;
        }
        RandomSource random = mc.level.random;
        long time = mc.level.getGameTime();
        for (Player p : mc.level.players()) {
            // Compared squared to avoid a square root. The bound is 48 blocks.
            if (p.distanceToSqr(mc.player) > 48 * 48 || !p.isSprinting()) {
                continue;
            }
            // Sampled 0.2 below the feet, so the block tested is the one the player stands in or
            // on.
            BlockPos under = BlockPos.containing(p.getX(), p.getY() - 0.2, p.getZ());
            // Water below the feet, with the player standing at its top surface.
            double above = p.getY() - under.getY();
            // The feet must sit 0.85–0.95 above that block's base. A swimming player sits lower
            // and is skipped.
            if (!mc.level.getFluidState(under).is(FluidTags.WATER) || above < 0.85 || above > 0.95) {
                continue;
            }
            // Splashes every third tick.
            double x = p.getX();
            double y = p.getY() - 0.01;
            double z = p.getZ();
            if (time % 3 == 0) {
                for (int i = 0; i < 6; i++) {
                    // Splashes kick back against the player's horizontal motion at half its speed
                    // and rise 0.15–0.25.
                    mc.level.addParticle(ParticleTypes.SPLASH, x + (random.nextDouble() - 0.5) * 0.5, y, z + (random.nextDouble() - 0.5) * 0.5, -p.getDeltaMovement().x * 0.5, 0.15 + random.nextDouble() * 0.1, -p.getDeltaMovement().z * 0.5);
                }
            }
            // A ring of bubble pops every fourth tick.
            if (time % 4 == 0) {
                for (int i = 0; i < 10; i++) {
                    double a = i * Math.PI * 2 / 10;
                    mc.level.addParticle(ParticleTypes.BUBBLE_POP, x + Math.cos(a) * 0.4, y, z + Math.sin(a) * 0.4, Math.cos(a) * 0.08, 0, Math.sin(a) * 0.08);
                }
            }
        }
    }
}
