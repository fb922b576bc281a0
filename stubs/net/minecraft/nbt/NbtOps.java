// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    /**
     * Every list here becomes a ListTag, and a compound element is never wrapped. Minecraft's
     * NbtOps instead builds a ByteArrayTag, IntArrayTag or LongArrayTag for a list holding only
     * bytes, only ints or only longs. In a mixed list it also wraps a compound that has exactly
     * one key "".
     */
    @Override
    public Tag createList(Stream<Tag> input) {
        List<Tag> tags = input.toList();
        boolean mixed = tags.stream().map(Tag::getId).distinct().count() > 1;
        ListTag list = new ListTag();
        for (Tag t : tags) {
            if (mixed && !(t instanceof CompoundTag)) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", t);
                list.add(wrapper);
            } else {
                list.add(t);
            }
        }
        return list;
    }

    @Override
    public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach((k, v) -> tag.put(k.getAsString(), v));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof NumericTag n) return DataResult.success(n.getAsNumber());
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        if (input instanceof StringTag s) return DataResult.success(s.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            List<Tag> out = new ArrayList<>();
            for (Tag t : list) {
                if (t instanceof CompoundTag c && c.size() == 1 && c.contains("")) out.add(c.get(""));
                else out.add(t);
            }
            return DataResult.success(out.stream());
        }
        if (input instanceof IntArrayTag a) return DataResult.success(IntStream.of(a.getAsArray()).mapToObj(IntTag::valueOf));
        if (input instanceof LongArrayTag a) return DataResult.success(LongStream.of(a.getAsArray()).mapToObj(LongTag::valueOf));
        if (input instanceof ByteArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (byte b : a.getAsArray()) out.add(ByteTag.valueOf(b));
            return DataResult.success(out.stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag c) {
            Map<Tag, Tag> out = new LinkedHashMap<>();
            for (String key : c.getAllKeys()) out.put(StringTag.valueOf(key), c.get(key));
            return DataResult.success(out.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<Tag> get(Tag input, String key) {
        if (input instanceof CompoundTag c && c.contains(key)) return DataResult.success(c.get(key));
        return DataResult.error(() -> "No key " + key + " in " + input);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map);
        }
        if (!(key instanceof StringTag)) return DataResult.error(() -> "key is not a string: " + key);
        CompoundTag out = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        out.put(key.getAsString(), value);
        return DataResult.success(out);
    }

    /**
     * Array tags go through getStream and come out as lists of single number tags. Minecraft's
     * NbtOps hands them to createByteList, createIntList and createLongList instead.
     */
    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (input instanceof EndTag) return outOps.empty();
        if (input instanceof ByteTag b) return outOps.createByte(b.getAsByte());
        if (input instanceof ShortTag s) return outOps.createShort(s.getAsShort());
        if (input instanceof IntTag i) return outOps.createInt(i.getAsInt());
        if (input instanceof LongTag l) return outOps.createLong(l.getAsLong());
        if (input instanceof FloatTag f) return outOps.createFloat(f.getAsFloat());
        if (input instanceof DoubleTag d) return outOps.createDouble(d.getAsDouble());
        if (input instanceof StringTag s) return outOps.createString(s.getAsString());
        if (input instanceof CompoundTag c) {
            Map<U, U> map = new LinkedHashMap<>();
            for (String key : c.getAllKeys()) map.put(outOps.createString(key), convertTo(outOps, c.get(key)));
            return outOps.createMap(map);
        }
        return outOps.createList(getStream(input).getOrThrow().map(t -> convertTo(outOps, t)));
    }
}
