package com.peldevex.item;

import com.mojang.datafixers.util.Pair;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.jetbrains.annotations.Nullable;

/**
 * Locator pendants: each one homes in on a specific structure of ours. When the structure cannot be
 * found within range, the pendant says so instead of pointing anywhere.
 */
public class LocatorPendantItem extends Item {

    /** Search radius, in chunks, for the nearest structure. */
    public static final int SEARCH_CHUNKS = 160;

    /**
     * Once the holder has moved this many blocks away from the last search spot, the pendant searches
     * again, so walking far enough picks up the next structure of the same kind.
     */
    static final int RESEARCH_DISTANCE = 2048;

    /** Minimum ticks between searches — when nothing is found, this is the cooldown before trying again. */
    static final int RESEARCH_TICKS = 1200;

    /** Custom-data compartment holding the search state. */
    private static final String DATA = "peldevex_pendant";

    /**
     * Registry key for peldevex:<structure>; fixed at construction, so one item instance always
     * homes on the same structure.
     */
    private final ResourceKey<Structure> structure;

    /** {@code structure} names the {@code peldevex:<structure>} structure this pendant searches for. */
    public LocatorPendantItem(Item.Properties properties, String structure) {
        super(properties);
        this.structure = ResourceKey.create(Registries.STRUCTURE,
                ResourceLocation.fromNamespaceAndPath("peldevex", structure));
    }

    /** The structure this pendant homes on. */
    public ResourceKey<Structure> structure() {
        return structure;
    }

    /** The localized name of what this pendant homes on. */
    public Component structureName() {
        // Lang key structure.peldevex.<path>. The namespace is not taken from the key, so it
        // only lines up because the constructor always uses "peldevex".
        return Component.translatable("structure." + "peldevex." + structure.location().getPath());
    }

    /**
     * Where to walk to find the given structure near {@code from}, or {@code null} when there is none
     * within {@link #SEARCH_CHUNKS} chunks or the level is not the overworld.
     */
    @Nullable
    public static BlockPos locate(ServerLevel level, ResourceKey<Structure> structure, BlockPos from) {
        // Other dimensions never get a search. The pendant then points nowhere instead of at
        // overworld coordinates.
        if (level.dimension() != Level.OVERWORLD) return null;
        Holder.Reference<Structure> holder = level.registryAccess()
                .registryOrThrow(Registries.STRUCTURE).getHolder(structure).orElse(null);
        // An unregistered structure name gives null here, the same as "nothing in range".
        if (holder == null) return null;
        // Passing false for the last argument keeps structures that were already found as
        // candidates. The same nearest one keeps being returned rather than being skipped.
        Pair<BlockPos, Holder<Structure>> result = level.getChunkSource().getGenerator().findNearestMapStructure(
                level, HolderSet.direct(holder), from, SEARCH_CHUNKS, false);
        return result == null ? null : result.getFirst();
    }

    /**
     * Run the search and (re)stamp the pendant — custom data holds the search state, the vanilla lodestone
     * tracker the target the compass needle points at. Shared by use-while-held and the inventory tick.
     *
     * @return the target found, or {@code null} when none was within range; a miss is recorded too, so
     *         the pendant does not re-run the full search every tick.
     */
    @Nullable
    BlockPos search(ItemStack stack, ServerLevel level, Entity holder) {
        BlockPos target = locate(level, structure, holder.blockPosition());
        // A fresh compound replaces the whole previous state. The position and time are those of
        // this search, and stale() measures from them.
        CompoundTag data = new CompoundTag();
        data.putInt("x", holder.getBlockX());
        data.putInt("z", holder.getBlockZ());
        data.putLong("time", level.getGameTime());
        // A miss is stored too, so the compartment is never empty after a search. stale() then
        // holds off until the cooldown has run.
        data.putBoolean("found", target != null);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(DATA, data));

        // Tracked is false, so the needle is not tied to a lodestone block at the target. An empty
        // position leaves the needle with no target.
        LodestoneTracker wanted = new LodestoneTracker(
                target == null ? Optional.empty()
                        : Optional.of(GlobalPos.of(Level.OVERWORLD, target)),
                false);
        // Writes the component only when the target changed, so the stack stays unchanged on
        // repeated hits of the same structure.
        if (!wanted.equals(stack.get(DataComponents.LODESTONE_TRACKER))) {
            stack.set(DataComponents.LODESTONE_TRACKER, wanted);
        }
        return target;
    }

    /** Stale = never searched, or it is time to forget the last search and look again. */
    boolean stale(ItemStack stack, ServerLevel level, Entity holder) {
        // A missing compartment reads as an empty compound, which counts as never searched.
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(DATA);
        if (data.isEmpty()) return true;
        // Within 1200 ticks (60 s) of the last search, the pendant is never stale however far the
        // holder has walked.
        if (level.getGameTime() - data.getLong("time") < RESEARCH_TICKS) return false;
        // After a miss, the cooldown alone is enough to search again.
        if (!data.getBoolean("found")) return true;
        double dx = holder.getX() - data.getInt("x");
        double dz = holder.getZ() - data.getInt("z");
        // After a hit, both conditions must hold: the cooldown has passed and the holder is more than 2048
        // blocks away horizontally. Comparing squares avoids a square root: 2048² = 4,194,304.
        return dx * dx + dz * dz > (double) RESEARCH_DISTANCE * RESEARCH_DISTANCE;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
        // Runs on the server only, every 20th game tick, in the overworld only. The casts below
        // rely on the client check.
        if (level.isClientSide || level.getGameTime() % 20 != 0 || level.dimension() != Level.OVERWORLD) return;
        // Refresh on a 1 s cadence.
        if (stale(stack, (ServerLevel) level, entity)) {
            search(stack, (ServerLevel) level, entity);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The server runs the search and announces the result.
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        if (level.dimension() != Level.OVERWORLD) {
            player.displayClientMessage(Component.translatable("item.peldevex.locator_pendant.other_world"),
                    true);
        } else {
            BlockPos target = search(stack, (ServerLevel) level, player);
            if (target == null) {
                player.displayClientMessage(Component.translatable(
                        "item.peldevex.locator_pendant.none", structureName()), true);
            } else {
                // The +0.5 aims at the block's centre. With the target at x=100 and the player at
                // x=60.5 with dz=0, the distance is 40, so it reports a direction. Under 32 it
                // reports "here".
                double dx = (target.getX() + 0.5) - player.getX();
                double dz = (target.getZ() + 0.5) - player.getZ();
                int distance = (int) Math.round(Math.hypot(dx, dz));
                player.displayClientMessage(distance < 32
                        ? Component.translatable("item.peldevex.locator_pendant.here", structureName())
                        : Component.translatable("item.peldevex.locator_pendant.direction",
                                structureName(), distance, Component.translatable(
                                        "direction.peldevex." + SectTokenItem.compass(dx, dz))), true);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.PLAYERS, 0.8f, 1.0f);
            }
        }
        // The 100-tick cooldown applies in every branch, including the other-world message and a
        // miss.
        player.getCooldowns().addCooldown(this, 100);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
