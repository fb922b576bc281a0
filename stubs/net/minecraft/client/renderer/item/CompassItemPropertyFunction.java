// Stand-in for Minecraft's CompassItemPropertyFunction: the needle angle (0..1) from the holder's facing to a target.
package net.minecraft.client.renderer.item;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.GlobalPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class CompassItemPropertyFunction implements ClampedItemPropertyFunction {
    private final CompassTarget target;

    public CompassItemPropertyFunction(CompassTarget target) {
        this.target = target;
    }

    /**
     * 0 (or 1) when the target lies straight ahead, 0.5 behind. Without a target in this
     * dimension the needle spins with the game time.
     */
    @Override
    public float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity living, int seed) {
        Entity entity = living;
        if (entity == null) return 0.0F;
        if (level == null && entity.level() instanceof ClientLevel c) level = c;
        if (level == null) level = Minecraft.getInstance().level;
        if (level == null) return 0.0F;
        GlobalPos pos = target.getPos(level, stack, entity);
        if (pos == null || pos.dimension() != level.dimension()) {
            return (level.getGameTime() % 40L) / 40.0F;
        }
        Vec3 to = Vec3.atCenterOf(pos.pos()).subtract(entity.position());
        double targetYaw = Math.toDegrees(Math.atan2(to.z, to.x)) - 90.0;
        double facing = entity.getYRot();
        double turn = Mth.wrapDegrees(targetYaw - facing);
        return (float) Mth.positiveModulo(turn / 360.0, 1.0);
    }

    @FunctionalInterface
    public interface CompassTarget {
        GlobalPos getPos(ClientLevel level, ItemStack stack, Entity entity);
    }
}
