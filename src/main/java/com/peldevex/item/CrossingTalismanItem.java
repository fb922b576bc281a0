/*
 * Item bound to one destination dimension. Holding use for CHANT_TICKS carries the player there
 * and records where they left from in the stack's custom data. Using a marked talisman later takes
 * them back to that spot and uses it up. use decides whether the chant may start, onUseTick draws
 * client particles, and finishUsingItem does all moving on the server. origin reads the saved mark
 * back, and arrival picks a landing spot in the destination. The presence of the mark also drives
 * the glint and the tooltip.
 */
package com.peldevex.item;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.EndPlatformFeature;
import net.minecraft.world.phys.Vec3;

public class CrossingTalismanItem extends Item {

    /** Three seconds of stillness between here and there. */
    public static final int CHANT_TICKS = 60;
    /**
     * Custom-data key under which the departure point is stored. Whether it is present splits
     * outward trips from return trips.
     */
    private static final String ORIGIN = "peldevex_origin";

    /**
     * Destination dimension, fixed for each item instance at registration.
     */
    private final ResourceKey<Level> world;

    public CrossingTalismanItem(Item.Properties properties, ResourceKey<Level> world) {
        super(properties);
        this.world = world;
    }

    public ResourceKey<Level> world() {
        return this.world;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return CHANT_TICKS;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return origin(stack).isPresent();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Already in its own world with nothing to get home to.
        if (origin(stack).isEmpty() && level.dimension() == this.world) {
            // The message is shown only from the server copy of the call. Both sides return fail
            // so the chant never starts.
            if (!level.isClientSide) {
                player.displayClientMessage(
                        Component.translatable("message.peldevex.crossing_talisman.here"), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        // Once the use duration runs out, the game calls finishUsingItem.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingDuration) {
        // Fires on every other tick, so the 60-tick chant gives about 30 bursts of three rising
        // particles.
        if (level.isClientSide && remainingDuration % 2 == 0) {
            for (int k = 0; k < 3; k++) {
                level.addParticle(ParticleTypes.REVERSE_PORTAL,
                        entity.getRandomX(0.8), entity.getRandomY(), entity.getRandomZ(0.8),
                        0, 0.05, 0);
            }
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Client calls and non-player users return the stack untouched, so teleporting and marking
        // happen only on the server.
        if (!(entity instanceof ServerPlayer player) || !(level instanceof ServerLevel here)) {
            return stack;
        }
        Optional<Origin> back = origin(stack);
        if (back.isPresent()) {
            Origin o = back.get();
            ServerLevel there = player.server.getLevel(o.dimension);
            // If the saved dimension no longer exists, the player goes to the overworld at the
            // saved coordinates.
            if (there == null) there = player.server.overworld();
            carry(player, here, there, new Vec3(o.x, o.y, o.z), o.yaw, o.pitch);
            there.playSound(null, player.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.8F, 0.7F);
            player.displayClientMessage(
                    Component.translatable("message.peldevex.crossing_talisman.crumbles"), true);
            // In creative the stack is kept with its mark still on it, so the next use returns to
            // the same place again.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            return stack;
        }
        // An unmarked talisman already in its destination does nothing. use normally stops this
        // case before the chant starts.
        if (here.dimension() == this.world) {
            return stack;
        }
        ServerLevel there = player.server.getLevel(this.world);
        // If the destination level is not present, nothing is marked or spent.
        if (there == null) {
            return stack;
        }
        // Only one talisman takes the mark. With a stack of 3, a single marked copy is split off,
        // and the 2 unmarked ones stay in hand as the returned stack.
        ItemStack bound = stack.getCount() > 1 ? stack.split(1) : stack;
        CompoundTag tag = new CompoundTag();
        tag.putString("dimension", here.dimension().location().toString());
        tag.putDouble("x", player.getX());
        tag.putDouble("y", player.getY());
        tag.putDouble("z", player.getZ());
        tag.putFloat("yaw", player.getYRot());
        tag.putFloat("pitch", player.getXRot());
        // The existing custom data is copied so other keys survive, then a new CustomData replaces
        // the old one.
        CompoundTag data = bound.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        data.put(ORIGIN, tag);
        bound.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        Vec3 arrival = arrival(player, here, there);
        // Pitch 0 levels the player's view on arrival, while the yaw is kept.
        carry(player, here, there, arrival, player.getYRot(), 0);
        player.displayClientMessage(Component.translatable("message.peldevex.crossing_talisman.bound"), true);
        // A split-off marked copy goes into the inventory after the teleport. If the inventory is
        // full, it is dropped at the arrival point.
        if (bound != stack && !player.getInventory().add(bound)) {
            player.drop(bound, false);
        }
        return stack;
    }

    /**
     * The order matters: the departure sound plays at the old position, the chant stops before the
     * move, and fall distance is cleared so the drop onto the landing spot does no damage.
     * Particles appear one block above the feet at the destination.
     */
    private static void carry(ServerPlayer player, ServerLevel from, ServerLevel to,
                              Vec3 at, float yaw, float pitch) {
        from.playSound(null, player.blockPosition(), SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.35F, 1.4F);
        player.stopUsingItem();
        player.teleportTo(to, at.x, at.y, at.z, yaw, pitch);
        player.resetFallDistance();
        to.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y + 1, at.z, 60, 0.4, 0.8, 0.4, 0.1);
        to.playSound(null, BlockPos.containing(at), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.8F, 0.6F);
    }

    /** The far end of a crossing, made safe to stand in when it has to be. */
    static Vec3 arrival(ServerPlayer player, ServerLevel from, ServerLevel to) {
        if (to.dimension() == Level.END) {
            // The obsidian platform has to exist before the player is dropped onto it.
            BlockPos p = ServerLevel.END_SPAWN_POINT;
            // Builds the platform one block below the fixed End spawn point, then lands the player
            // on it.
            EndPlatformFeature.createEndPlatform(to, p.below(), true);
            return Vec3.atBottomCenterOf(p);
        }
        if (to.dimension() == Level.NETHER) {
            // Look for open air over solid ground near the scaled position;
            // failing that, clear a small pocket with an obsidian floor.
            double scale = from.dimensionType().coordinateScale()
                    / to.dimensionType().coordinateScale();
            BlockPos centre = BlockPos.containing(player.getX() * scale, 64, player.getZ() * scale);
            BlockPos found = netherGround(to, centre);
            if (found != null) {
                return Vec3.atBottomCenterOf(found);
            }
            // Fallback pocket: a 3 by 3 obsidian floor at y 63 and three blocks of air above it,
            // replacing whatever stood there.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    to.setBlockAndUpdate(centre.offset(dx, -1, dz), Blocks.OBSIDIAN.defaultBlockState());
                    for (int dy = 0; dy < 3; dy++) {
                        to.setBlockAndUpdate(centre.offset(dx, dy, dz), Blocks.AIR.defaultBlockState());
                    }
                }
            }
            return Vec3.atBottomCenterOf(centre);
        }
        // Any other dimension uses the player's respawn point if it lies there, otherwise the
        // world spawn. The chunk is loaded first so the heightmap lookup sees real terrain.
        BlockPos home = player.getRespawnDimension() == to.dimension() && player.getRespawnPosition() != null
                ? player.getRespawnPosition() : to.getSharedSpawnPos();
        to.getChunk(home);
        BlockPos top = to.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, home);
        return Vec3.atBottomCenterOf(top);
    }

    /**
     * A safe floor near the scaled position, or null. Rings around the centre
     * are searched outward, each column from y 100 down to 32, for two blocks
     * of air without fluid standing on a solid block that is not magma.
     */
    private static BlockPos netherGround(ServerLevel level, BlockPos centre) {
        // Searches 13 square rings with radius 0 to 24, stepping by 2 and keeping only each ring's
        // edge. Ring r has 4r columns, for 625 columns in all.
        for (int r = 0; r <= 24; r += 2) {
            for (int dx = -r; dx <= r; dx += 2) {
                for (int dz = -r; dz <= r; dz += 2) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = centre.getX() + dx;
                    int z = centre.getZ() + dz;
                    // Loads the chunk so the block reads below are not empty placeholders. The
                    // arithmetic shift gives the right chunk for negative coordinates too: -1 >> 4
                    // is -1.
                    level.getChunk(x >> 4, z >> 4);
                    // Scanning downward returns the highest matching floor in each column.
                    for (int y = 100; y >= 32; y--) {
                        BlockPos feet = new BlockPos(x, y, z);
                        BlockState below = level.getBlockState(feet.below());
                        if (below.isSolidRender(level, feet.below())
                                && !below.is(Blocks.MAGMA_BLOCK)
                                && level.getBlockState(feet).isAir()
                                && level.getBlockState(feet.above()).isAir()
                                && level.getFluidState(feet).isEmpty()) {
                            return feet;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Saved departure point: its dimension, position and facing.
     */
    private record Origin(ResourceKey<Level> dimension,
                          double x, double y, double z, float yaw, float pitch) {
    }

    /**
     * Returns empty when there is no custom data, no origin key, or a dimension string that cannot
     * be parsed. Number fields missing from the tag read as 0.
     */
    private static Optional<Origin> origin(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return Optional.empty();
        }
        CompoundTag tag = data.copyTag();
        if (!tag.contains(ORIGIN)) {
            return Optional.empty();
        }
        CompoundTag o = tag.getCompound(ORIGIN);
        ResourceLocation id = ResourceLocation.tryParse(o.getString("dimension"));
        if (id == null) {
            return Optional.empty();
        }
        return Optional.of(new Origin(ResourceKey.create(Registries.DIMENSION, id),
                o.getDouble("x"), o.getDouble("y"), o.getDouble("z"),
                o.getFloat("yaw"), o.getFloat("pitch")));
    }

    public static boolean bound(ItemStack stack) {
        return origin(stack).isPresent();
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> lines, TooltipFlag flag) {
        // Gold text for a marked talisman, grey for a blank one.
        if (bound(stack)) {
            lines.add(Component.translatable("item.peldevex.crossing_talisman.bound")
                    .withStyle(ChatFormatting.GOLD));
        } else {
            lines.add(Component.translatable("item.peldevex.crossing_talisman.unbound")
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
