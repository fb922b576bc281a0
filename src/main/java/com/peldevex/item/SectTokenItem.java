package com.peldevex.item;

import com.peldevex.world.structure.SanctuaryPlacement;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The sect token: a compass to the Cloud Cliff Sanctuary. Its needle follows the lodestone
 * tracker it keeps; used, it tells the way.
 */
public class SectTokenItem extends Item {
    /** The eight directions, clockwise from north, as {@code direction.peldevex.*} key suffixes. */
    private static final String[] DIRECTIONS =
            {"north", "north_east", "east", "south_east", "south", "south_west", "west", "north_west"};

    public SectTokenItem(Item.Properties properties) {
        super(properties);
    }

    /** The direction of (dx, dz), north being −Z, as one of eight key suffixes. */
    public static String compass(double dx, double dz) {
        // Clockwise angle from north: north 0°, east 90°, south 180°, west 270°.
        double degrees = Math.toDegrees(Math.atan2(dx, -dz));
        return DIRECTIONS[Math.floorMod((int) Math.round(degrees / 45.0), 8)];
    }

    /** The sanctuary's recorded centre, or null outside the overworld or before it is placed. */
    @Nullable
    private static BlockPos target(Level level) {
        return level instanceof ServerLevel server && level.dimension() == Level.OVERWORLD
                ? SanctuaryPlacement.get(server).centre() : null;
    }

    /** Points the needle at the target; only writes the component when it changes. */
    private static void point(ItemStack stack, @Nullable BlockPos target) {
        LodestoneTracker wanted = new LodestoneTracker(
                Optional.ofNullable(target).map(t -> GlobalPos.of(Level.OVERWORLD, t)), false);
        if (!wanted.equals(stack.get(DataComponents.LODESTONE_TRACKER))) {
            stack.set(DataComponents.LODESTONE_TRACKER, wanted);
        }
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
        if (!level.isClientSide && level.getGameTime() % 20 == 0 && level.dimension() == Level.OVERWORLD) {
            point(stack, target(level));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        Component name = Component.translatable("structure.peldevex.cloud_cliff_sanctuary");
        if (level.dimension() != Level.OVERWORLD) {
            player.displayClientMessage(Component.translatable("item.peldevex.locator_pendant.other_world"), true);
        } else {
            BlockPos target = target(level);
            point(stack, target);
            if (target == null) {
                player.displayClientMessage(Component.translatable("item.peldevex.locator_pendant.none", name), true);
            } else {
                double dx = (target.getX() + 0.5) - player.getX();
                double dz = (target.getZ() + 0.5) - player.getZ();
                int distance = (int) Math.round(Math.hypot(dx, dz));
                player.displayClientMessage(distance < 32
                        ? Component.translatable("item.peldevex.locator_pendant.here", name)
                        : Component.translatable("item.peldevex.locator_pendant.direction", name, distance,
                                Component.translatable("direction.peldevex." + compass(dx, dz))), true);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.PLAYERS, 0.8f, 1.0f);
            }
        }
        player.getCooldowns().addCooldown(this, 100);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
