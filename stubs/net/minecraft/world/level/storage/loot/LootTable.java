// Stand-in for Minecraft's LootTable: pools of weighted item entries, with the conditions and functions the mod's tables use, read from the game's JSON form by its codec.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    /** A number: a plain constant, or {"type": "minecraft:uniform", "min", "max"}. */
    public record NumberProvider(float min, float max) {
        /**
         * Only a plain constant and the uniform kind are read. The game's other number providers,
         * such as binomial or score, fail to parse here.
         */
        static final Codec<NumberProvider> CODEC = Codec.either(Codec.FLOAT, kinds("uniform").dispatch("type",
                n -> ResourceLocation.withDefaultNamespace("uniform"), kind -> RecordCodecBuilder.<NumberProvider>mapCodec(i -> i.group(
                        Codec.FLOAT.fieldOf("min").forGetter(NumberProvider::min),
                        Codec.FLOAT.fieldOf("max").forGetter(NumberProvider::max)).apply(i, NumberProvider::new))))
                .xmap(e -> e.map(v -> new NumberProvider(v, v), n -> n), n -> n.min == n.max ? Either.left(n.min) : Either.right(n));

        /** A whole number from min to max, both included. */
        public int getInt(RandomSource random) {
            int low = Mth.floor(min), high = Mth.floor(max);
            return high <= low ? low : low + random.nextInt(high - low + 1);
        }
    }

    /** When an entry, a function or a pool's roll applies. */
    public sealed interface Condition permits RandomChance, BlockStateProperty {
        /**
         * Only these two condition kinds exist. The game's others, such as match_tool or inverted,
         * fail to parse through kinds.
         */
        Codec<Condition> CODEC = kinds("random_chance", "block_state_property").dispatch("condition",
                c -> ResourceLocation.withDefaultNamespace(c instanceof RandomChance ? "random_chance" : "block_state_property"),
                kind -> kind.getPath().equals("random_chance") ? RandomChance.CODEC : BlockStateProperty.CODEC);

        boolean test(LootParams params, RandomSource random);
    }

    /** Passes with the given chance. */
    public record RandomChance(float chance) implements Condition {
        static final MapCodec<RandomChance> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.floatRange(0.0F, 1.0F).fieldOf("chance").forGetter(RandomChance::chance)).apply(i, RandomChance::new));

        @Override
        public boolean test(LootParams params, RandomSource random) {
            return random.nextFloat() < chance;
        }
    }

    /** Passes when the broken block is this block with these property values (by name). */
    public record BlockStateProperty(Holder<Block> block, Map<String, String> properties) implements Condition {
        static final MapCodec<BlockStateProperty> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                BuiltInRegistries.BLOCK.holderByNameCodec().fieldOf("block").forGetter(BlockStateProperty::block),
                Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("properties", Map.of())
                        .forGetter(BlockStateProperty::properties)).apply(i, BlockStateProperty::new));

        @Override
        public boolean test(LootParams params, RandomSource random) {
            BlockState state = params.getOptionalParameter(LootContextParams.BLOCK_STATE);
            if (state == null || !state.is(block.value())) return false;
            // Each property value must equal the wanted string exactly. The game's state property
            // predicate also accepts a min/max range object, which this map of strings cannot
            // hold.
            for (Map.Entry<String, String> wanted : properties.entrySet()) {
                Property<?> property = state.getBlock().getStateDefinition().getProperty(wanted.getKey());
                if (property == null || !wanted.getValue().equals(valueName(state, property))) return false;
            }
            return true;
        }

        private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
            return property.getName(state.getValue(property));
        }
    }

    /** The one function kind: sets the stack's count, when its conditions pass. */
    public record SetCount(NumberProvider count, List<Condition> conditions) {
        static final Codec<SetCount> CODEC = kinds("set_count").dispatch("function",
                f -> ResourceLocation.withDefaultNamespace("set_count"), kind -> RecordCodecBuilder.<SetCount>mapCodec(i -> i.group(
                        NumberProvider.CODEC.fieldOf("count").forGetter(SetCount::count),
                        Condition.CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(SetCount::conditions))
                        .apply(i, SetCount::new)));
    }

    /** The one entry kind: an item, picked by weight among the entries whose conditions pass. */
    public record Entry(Holder<Item> name, int weight, List<Condition> conditions, List<SetCount> functions) {
        /**
         * Only item entries are read, with no quality. The game applies luck through an entry's
         * quality, so a table's quality field is ignored here and weight alone decides the pick.
         */
        static final Codec<Entry> CODEC = kinds("item").dispatch("type",
                e -> ResourceLocation.withDefaultNamespace("item"), kind -> RecordCodecBuilder.<Entry>mapCodec(i -> i.group(
                        BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("name").forGetter(Entry::name),
                        Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("weight", 1).forGetter(Entry::weight),
                        Condition.CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(Entry::conditions),
                        SetCount.CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(Entry::functions))
                        .apply(i, Entry::new)));

        ItemStack create(LootParams params, RandomSource random) {
            ItemStack stack = new ItemStack(name);
            for (SetCount function : functions) {
                if (passes(function.conditions(), params, random)) stack.setCount(function.count().getInt(random));
            }
            return stack;
        }
    }

    /** Rolls its entries the given number of times. */
    public record Pool(NumberProvider rolls, List<Entry> entries) {
        /**
         * The record codec ignores keys it does not name. A pool's bonus_rolls, conditions and
         * functions are dropped without error, whereas the game applies them.
         */
        static final Codec<Pool> CODEC = RecordCodecBuilder.create(i -> i.group(
                NumberProvider.CODEC.fieldOf("rolls").forGetter(Pool::rolls),
                Entry.CODEC.listOf().fieldOf("entries").forGetter(Pool::entries)).apply(i, Pool::new));
    }

    /**
     * Only pools are read. A table's own functions, type and random_sequence are ignored here, so
     * table-wide functions never run.
     */
    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Pool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(t -> t.pools)).apply(i, LootTable::new));

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    /** The kinds a type field may name (namespace minecraft); any other fails to parse. */
    private static Codec<ResourceLocation> kinds(String... names) {
        List<String> known = List.of(names);
        return ResourceLocation.CODEC.validate(id -> id.getNamespace().equals("minecraft") && known.contains(id.getPath())
                ? DataResult.success(id) : DataResult.error(() -> "Unknown type " + id));
    }

    private static boolean passes(List<Condition> conditions, LootParams params, RandomSource random) {
        for (Condition condition : conditions) {
            if (!condition.test(params, random)) return false;
        }
        return true;
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params, params.getLevel().random);
    }

    private List<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (Pool pool : pools) {
            for (int roll = pool.rolls().getInt(random); roll > 0; roll--) {
                List<Entry> open = pool.entries().stream().filter(e -> passes(e.conditions(), params, random)).toList();
                int pick = random.nextInt(Math.max(1, open.stream().mapToInt(Entry::weight).sum()));
                for (Entry entry : open) {
                    pick -= entry.weight();
                    if (pick >= 0) continue;
                    ItemStack stack = entry.create(params, random);
                    // The game splits a stack whose count is above the item's maximum stack size
                    // into several stacks. Here a set_count of 100 on an item that stacks to 64
                    // stays one stack of 100.
                    if (!stack.isEmpty()) out.add(stack);
                    break;
                }
            }
        }
        return out;
    }

    /** Fills a container's empty slots with this table's roll, each stack in a slot picked at random. */
    public void fill(Container container, LootParams params, long seed) {
        RandomSource random = RandomSource.create(seed);
        List<Integer> empty = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).isEmpty()) empty.add(slot);
        }
        Collections.shuffle(empty, new java.util.Random(random.nextLong()));
        for (ItemStack stack : getRandomItems(params, random)) {
            if (empty.isEmpty()) break;
            // The game's fill splits the rolled stacks across spare empty slots before placing
            // them. Here each stack goes whole into one slot, and stacks beyond the number of
            // empty slots are dropped silently.
            container.setItem(empty.removeLast(), stack);
        }
        container.setChanged();
    }
}
