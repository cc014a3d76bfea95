// Stand-in for DataFixerUpper (small working replacement)'s com.mojang.serialization.MapCodec: a plain replacement written from this mod's callers.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Reads and writes a value as some fields of a map (compound). Two abstract methods: {@link #decode}
 * from the map's entries and {@link #encode} adding entries to an output map.
 */
public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<T, T> input);

    /** Adds this value's entries to {@code output}; returns it, or an error. */
    public abstract <T> DataResult<Map<T, T>> encode(A input, DynamicOps<T> ops, Map<T, T> output);

    /** A field of this map codec inside a record: the getter reads it back from the record object. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** This map codec as a codec of a whole map value. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<A>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, new LinkedHashMap<>()).flatMap(entries -> mergeIntoPrefix(ops, prefix, entries));
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> self.decode(ops, entries));
            }

            @Override
            public String toString() {
                return self.toString();
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<S>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<T, T> input) {
                return self.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<Map<T, T>> encode(S input, DynamicOps<T> ops, Map<T, T> output) {
                return self.encode(from.apply(input), ops, output);
            }

            @Override
            public String toString() {
                return self + "[mapped]";
            }
        };
    }

    /** The value stored under {@code name}, or null; keys are compared as strings when not equal as values. */
    public static <T> T lookup(DynamicOps<T> ops, Map<T, T> input, String name) {
        T direct = input.get(ops.createString(name));
        if (direct != null) {
            return direct;
        }
        for (Map.Entry<T, T> entry : input.entrySet()) {
            if (ops.getStringValue(entry.getKey()).result().map(name::equals).orElse(false)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** A map of the prefix's entries (when the prefix is a map) followed by {@code entries}. */
    public static <T> DataResult<T> mergeIntoPrefix(DynamicOps<T> ops, T prefix, Map<T, T> entries) {
        if (prefix == null || Objects.equals(prefix, ops.empty())) {
            return DataResult.success(ops.createMap(entries));
        }
        return ops.getMap(prefix).map(existing -> {
            Map<T, T> merged = new LinkedHashMap<>(existing);
            merged.putAll(entries);
            return ops.createMap(merged);
        }).mapError(error -> "Cannot add fields to a non-map prefix: " + error);
    }
}
