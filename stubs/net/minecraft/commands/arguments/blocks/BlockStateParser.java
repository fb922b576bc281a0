// Stand-in for Minecraft's BlockStateParser: reads "namespace:block[prop=value,...]" into a block state.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class BlockStateParser {
    private BlockStateParser() {
    }

    /**
     * allowNbt is ignored and no trailing {...} tag is ever read, so nbt is always null;
     * Minecraft's parser reads that tag when allowNbt is true.
     */
    public static BlockResult parseForBlock(HolderLookup<Block> blocks, String input, boolean allowNbt) throws CommandSyntaxException {
        String text = input.trim();
        int bracket = text.indexOf('[');
        String id = bracket < 0 ? text : text.substring(0, bracket);
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location == null) throw new CommandSyntaxException("Invalid block id: " + id);
        Optional<Holder.Reference<Block>> holder = blocks.get(ResourceKey.create(Registries.BLOCK, location));
        if (holder.isEmpty()) throw new CommandSyntaxException("Unknown block type '" + location + "'");
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        Map<Property<?>, Comparable<?>> properties = new LinkedHashMap<>();
        if (bracket >= 0) {
            int close = text.indexOf(']', bracket);
            if (close < 0) throw new CommandSyntaxException("Expected closing ] for block state properties");
            String body = text.substring(bracket + 1, close).trim();
            if (!body.isEmpty()) {
                for (String pair : body.split(",")) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) throw new CommandSyntaxException("Expected value for property '" + pair.trim() + "'");
                    String name = pair.substring(0, eq).trim();
                    String value = pair.substring(eq + 1).trim();
                    Property<?> property = block.getStateDefinition().getProperty(name);
                    if (property == null) throw new CommandSyntaxException("Block " + location + " does not have property '" + name + "'");
                    state = with(state, property, value, properties);
                }
            }
        }
        return new BlockResult(state, properties, null);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String name,
                                                            Map<Property<?>, Comparable<?>> properties) throws CommandSyntaxException {
        Optional<T> value = property.getValue(name);
        if (value.isEmpty()) throw new CommandSyntaxException("Block state property '" + property.getName() + "' can't take value '" + name + "'");
        // A repeated property just overwrites the earlier value here; Minecraft's parser throws on
        // a duplicate property.
        properties.put(property, value.get());
        return state.setValue(property, value.get());
    }

    public record BlockResult(BlockState blockState, Map<Property<?>, Comparable<?>> properties, CompoundTag nbt) {
    }
}
