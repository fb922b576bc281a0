// Stand-in for Minecraft's BowItem: a bow and its draw-power curve.
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }

    /** Draw power for a number of ticks held: (t^2 + 2t) / 3 with t in seconds, capped at 1. */
    public static float getPowerForTime(int ticks) {
        float t = ticks / 20.0F;
        t = (t * t + t * 2.0F) / 3.0F;
        return Math.min(t, 1.0F);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
        return 72000;
    }
}
