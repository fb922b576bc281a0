// Stand-in for the game's own commands that the start needs, in these forms only: /give, /summon, /tp, /time set, /weather, /locate structure, /place feature|structure.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Pair;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public final class VanillaCommands {
    /** How many placement cells from the player /locate searches, as the game's command does. */
    private static final int LOCATE_RADIUS = 100;

    private VanillaCommands() {
    }

    /** Registers the commands (operator level 2), as the game does before the mods' RegisterCommandsEvent. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the source's own player gets the item, which is named by a bare id with no
        // components; the game's /give takes a target selector and refuses counts above 100
        // stacks, which this accepts.
        dispatcher.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("item", ResourceLocationArgument.id())
                        .executes(c -> give(c.getSource(), ResourceLocationArgument.getId(c, "item"), 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1)).executes(c -> give(c.getSource(),
                                ResourceLocationArgument.getId(c, "item"), IntegerArgumentType.getInteger(c, "count"))))));
        // There is no NBT argument and no check that the position lies inside the spawnable
        // bounds, both of which the game's /summon has.
        dispatcher.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity", ResourceLocationArgument.id())
                        .executes(c -> summon(c.getSource(), ResourceLocationArgument.getId(c, "entity"), c.getSource().getPosition()))
                        .then(position(c -> summon(c.getSource(), ResourceLocationArgument.getId(c, "entity"), at(c))))));
        dispatcher.register(Commands.literal("tp").requires(s -> s.hasPermission(2)).then(position(c -> teleport(c.getSource(), at(c)))));
        // Only a plain tick count is read; the game's /time set also takes d, s or t units and the
        // words day, noon, night and midnight.
        dispatcher.register(Commands.literal("time").requires(s -> s.hasPermission(2)).then(Commands.literal("set")
                .then(Commands.argument("time", IntegerArgumentType.integer(0))
                        .executes(c -> setTime(c.getSource(), IntegerArgumentType.getInteger(c, "time"))))));
        // There is no duration argument: the game sets the overworld's weather parameters with a
        // given or random duration and returns that duration, while here the flags are set on
        // every level directly and 1 is returned.
        dispatcher.register(Commands.literal("weather").requires(s -> s.hasPermission(2))
                .then(Commands.literal("clear").executes(c -> weather(c.getSource(), "clear", false, false)))
                .then(Commands.literal("rain").executes(c -> weather(c.getSource(), "rain", true, false)))
                .then(Commands.literal("thunder").executes(c -> weather(c.getSource(), "thunder", true, true))));
        // This takes a single structure id, where the game also accepts a #tag of structures.
        dispatcher.register(Commands.literal("locate").requires(s -> s.hasPermission(2)).then(Commands.literal("structure")
                .then(Commands.argument("structure", ResourceLocationArgument.id())
                        .executes(c -> locate(c.getSource(), ResourceLocationArgument.getId(c, "structure"))))));
        // Neither form takes a position or checks that the chunks around it are loaded, as the
        // game's /place does; the player's block is always used.
        dispatcher.register(Commands.literal("place").requires(s -> s.hasPermission(2))
                .then(Commands.literal("feature").then(Commands.argument("feature", ResourceLocationArgument.id())
                        .executes(c -> placeFeature(c.getSource(), ResourceLocationArgument.getId(c, "feature")))))
                .then(Commands.literal("structure").then(Commands.argument("structure", ResourceLocationArgument.id())
                        .executes(c -> placeStructure(c.getSource(), ResourceLocationArgument.getId(c, "structure"))))));
    }

    /** One coordinate as the game reads it: a number, or {@code ~} with an optional offset from the source's position. */
    private record Coordinate(boolean relative, double value) {
        static final com.mojang.brigadier.arguments.ArgumentType<Coordinate> ARGUMENT = reader -> {
            boolean relative = reader.canRead() && reader.peek() == '~';
            if (relative) reader.skip();
            // Unlike the game's coordinates, ^ local offsets are not read, and a whole absolute x
            // or z is not moved to the block centre: 3 stays 3.0 here, where the game reads it as
            // 3.5.
            return new Coordinate(relative, relative && (!reader.canRead() || reader.peek() == ' ') ? 0 : reader.readDouble());
        };

        static double from(CommandContext<CommandSourceStack> context, String name, double origin) {
            Coordinate c = context.getArgument(name, Coordinate.class);
            return c.relative ? origin + c.value : c.value;
        }
    }

    private static com.mojang.brigadier.builder.RequiredArgumentBuilder<CommandSourceStack, Coordinate> position(
            com.mojang.brigadier.Command<CommandSourceStack> command) {
        return Commands.argument("x", Coordinate.ARGUMENT).then(Commands.argument("y", Coordinate.ARGUMENT)
                .then(Commands.argument("z", Coordinate.ARGUMENT).executes(command)));
    }

    private static Vec3 at(CommandContext<CommandSourceStack> context) {
        Vec3 origin = context.getSource().getPosition();
        return new Vec3(Coordinate.from(context, "x", origin.x), Coordinate.from(context, "y", origin.y),
                Coordinate.from(context, "z", origin.z));
    }

    private static CommandSyntaxException error(String key, Object... args) {
        return new CommandSyntaxException(Component.translatable(key, args).getString());
    }

    /** Full stacks of the item into the player's inventory (the selected slot first when empty); what does not fit is dropped. */
    private static int give(CommandSourceStack source, ResourceLocation id, int count) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Item item = BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.get(id) : null;
        if (item == null) throw error("argument.item.id.invalid", id);
        ItemStack shown = new ItemStack(item, count);
        for (int left = count; left > 0; ) {
            ItemStack stack = new ItemStack(item, Math.min(left, shown.getMaxStackSize()));
            left -= stack.getCount();
            if (!player.getInventory().add(stack) && !stack.isEmpty()) player.drop(stack, false);
        }
        source.sendSuccess(() -> Component.translatable("commands.give.success.single", count, shown.getHoverName(),
                player.getDisplayName()), true);
        return count;
    }

    /** A new entity of the type at the position; a mob is finalized as spawned by a command. */
    private static int summon(CommandSourceStack source, ResourceLocation id, Vec3 pos) throws CommandSyntaxException {
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) throw error("argument.resource.not_found", id, "minecraft:entity_type");
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
        ServerLevel level = source.getLevel();
        Entity entity = type.create(level);
        if (entity == null) throw error("commands.summon.failed");
        entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (entity instanceof Mob mob) {
            EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(entity.blockPosition()), MobSpawnType.COMMAND, null);
        }
        level.addFreshEntityWithPassengers(entity);
        source.sendSuccess(() -> Component.translatable("commands.summon.success", entity.getDisplayName()), true);
        return 1;
    }

    private static int teleport(CommandSourceStack source, Vec3 pos) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        player.teleportTo(source.getLevel(), pos.x, pos.y, pos.z, player.getYRot(), player.getXRot());
        source.sendSuccess(() -> Component.translatable("commands.teleport.success.location.single", player.getDisplayName(),
                format(pos.x), format(pos.y), format(pos.z)), true);
        return 1;
    }

    private static String format(double value) {
        return String.format(Locale.ROOT, "%f", value);
    }

    /** The time of day of every level. */
    private static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().getAllLevels()) level.setDayTime(time);
        source.sendSuccess(() -> Component.translatable("commands.time.set", time), true);
        return (int) (source.getServer().overworld().getDayTime() % 24000L);
    }

    /** The weather of every level (each dimension reads the overworld's weather). */
    private static int weather(CommandSourceStack source, String kind, boolean rain, boolean thunder) {
        for (ServerLevel level : source.getServer().getAllLevels()) {
            level.setRaining(rain);
            level.setThundering(thunder);
        }
        source.sendSuccess(() -> Component.translatable("commands.weather.set." + kind), true);
        return 1;
    }

    /** The nearest start of the structure, through the level's chunk generator. */
    private static int locate(CommandSourceStack source, ResourceLocation id) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        Holder<Structure> holder = level.registryAccess().<Structure>registryOrThrow(Registries.STRUCTURE)
                .getHolder(ResourceKey.create(Registries.STRUCTURE, id)).orElseThrow(() -> error("commands.locate.structure.invalid", id));
        BlockPos origin = BlockPos.containing(source.getPosition());
        Pair<BlockPos, Holder<Structure>> found = level.getChunkSource().getGenerator()
                .findNearestMapStructure(level, HolderSet.direct(holder), origin, LOCATE_RADIUS, false);
        if (found == null) throw error("commands.locate.structure.not_found", id);
        BlockPos at = found.getFirst();
        int distance = (int) Math.floor(Math.hypot(at.getX() - origin.getX(), at.getZ() - origin.getZ()));
        source.sendSuccess(() -> Component.translatable("commands.locate.structure.success", id.toString(),
                Component.translatable("chat.coordinates", at.getX(), "~", at.getZ()), distance), false);
        return distance;
    }

    /** The configured feature placed at the player's block. */
    private static int placeFeature(CommandSourceStack source, ResourceLocation id) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        ConfiguredFeature<?, ?> feature = level.registryAccess().<ConfiguredFeature<?, ?>>registryOrThrow(Registries.CONFIGURED_FEATURE)
                .getOptional(id).orElseThrow(() -> error("commands.place.feature.invalid", id));
        BlockPos pos = BlockPos.containing(source.getPosition());
        if (!feature.place(level, level.getChunkSource().getGenerator(), level.getRandom(), pos)) {
            throw error("commands.place.feature.failed");
        }
        source.sendSuccess(() -> Component.translatable("commands.place.feature.success", id.toString(), pos.getX(), pos.getY(),
                pos.getZ()), true);
        return 1;
    }

    /** The structure generated in the player's chunk, then its pieces placed chunk by chunk. */
    private static int placeStructure(CommandSourceStack source, ResourceLocation id) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        Structure structure = level.registryAccess().<Structure>registryOrThrow(Registries.STRUCTURE).getOptional(id)
                .orElseThrow(() -> error("commands.place.structure.invalid", id));
        BlockPos pos = BlockPos.containing(source.getPosition());
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        StructureStart start = structure.generate(new Structure.GenerationContext(level.registryAccess(), generator,
                generator.getBiomeSource(), level.getChunkSource().randomState(), level.getSeed(), new ChunkPos(pos), level,
                biome -> true));
        if (!start.isValid()) throw error("commands.place.structure.failed");
        BoundingBox box = start.getBoundingBox();
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                start.placeInChunk(level, level.structureManager(), generator, level.getRandom(), new BoundingBox(cx << 4,
                        level.getMinBuildHeight(), cz << 4, (cx << 4) + 15, level.getMaxBuildHeight() - 1, (cz << 4) + 15),
                        new ChunkPos(cx, cz));
            }
        }
        source.sendSuccess(() -> Component.translatable("commands.place.structure.success", id.toString(), pos.getX(),
                pos.getY(), pos.getZ()), true);
        return 1;
    }
}
