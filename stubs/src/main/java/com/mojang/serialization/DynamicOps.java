// Stand-in for DataFixerUpper (small working replacement)'s com.mojang.serialization.DynamicOps: a plain replacement written from this mod's callers.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * How codecs build and read one data format T (NBT tags, plain Java objects ...). Nine abstract methods;
 * the typed create/get methods default to them and a format may override them (e.g. createInt giving an
 * int tag, createLongList giving a long-array tag).
 */
public interface DynamicOps<T> {
    /** The "no value" of this format (used as the empty prefix when encoding). */
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    /** A list of the given elements, in order. */
    T createList(Stream<T> values);

    /** A map (compound) of the given entries, in order; keys are values made by {@link #createString}. */
    T createMap(Map<T, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    /** The elements of a list (or of a numeric array). */
    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map (compound), in order. */
    DataResult<Map<T, T>> getMap(T input);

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

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    default Number getNumberValue(T input, Number defaultValue) {
        return getNumberValue(input).result().orElse(defaultValue);
    }

    default T createIntList(IntStream values) {
        return createList(values.mapToObj(this::createInt));
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(stream -> {
            java.util.List<T> list = stream.collect(java.util.stream.Collectors.toList());
            int[] result = new int[list.size()];
            for (int i = 0; i < result.length; i++) {
                DataResult<Number> number = getNumberValue(list.get(i));
                if (number.isError()) {
                    return DataResult.error(() -> "Some elements are not ints: " + input);
                }
                result[i] = number.result().get().intValue();
            }
            return DataResult.success(IntStream.of(result));
        });
    }

    default T createLongList(LongStream values) {
        return createList(values.mapToObj(this::createLong));
    }

    default DataResult<LongStream> getLongStream(T input) {
        return getStream(input).flatMap(stream -> {
            java.util.List<T> list = stream.collect(java.util.stream.Collectors.toList());
            long[] result = new long[list.size()];
            for (int i = 0; i < result.length; i++) {
                DataResult<Number> number = getNumberValue(list.get(i));
                if (number.isError()) {
                    return DataResult.error(() -> "Some elements are not longs: " + input);
                }
                result[i] = number.result().get().longValue();
            }
            return DataResult.success(LongStream.of(result));
        });
    }
}
