// Stand-in for DataFixerUpper's DynamicOps: the tree format (NBT or JSON) a codec reads and writes.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    T createString(String value);

    T createList(Stream<T> input);

    T createMap(Map<T, T> map);

    default T emptyMap() {
        return createMap(Map.of());
    }

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    default DataResult<List<T>> getList(T input) {
        return getStream(input).map(Stream::toList);
    }

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    /** Adds key -> value to a map (a missing or empty prefix counts as an empty map). */
    DataResult<T> mergeToMap(T map, T key, T value);

    /** The value under a string key of a map, or an error. */
    default DataResult<T> get(T input, String key) {
        return getMapValues(input).flatMap(s -> {
            T k = createString(key);
            return s.filter(p -> p.getFirst().equals(k)).findFirst()
                    .<DataResult<T>>map(p -> DataResult.success(p.getSecond()))
                    .orElseGet(() -> DataResult.error(() -> "No key " + key + " in " + input));
        });
    }

    <U> U convertTo(DynamicOps<U> outOps, T input);
}
