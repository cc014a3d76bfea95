// Stand-in for DataFixerUpper (small working replacement)'s com.mojang.serialization.Codec: a plain replacement written from this mod's callers.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

/**
 * Turns values of A into a data format T through {@link DynamicOps} and back. Two abstract methods:
 * {@link #encode} and {@link #decode} (which, unlike DataFixerUpper's, returns the value alone).
 */
public interface Codec<A> {
    /** Encodes the value into the format; {@code prefix} is {@code ops.empty()} or a map to add fields to. */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<A> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input);
    }

    /** This codec as the value of one named field of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<A>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<T, T> input) {
                T value = MapCodec.lookup(ops, input, name);
                if (value == null) {
                    return DataResult.error(() -> "Missing field '" + name + "' in " + input);
                }
                return self.decode(ops, value).mapError(error -> name + ": " + error);
            }

            @Override
            public <T> DataResult<Map<T, T>> encode(A input, DynamicOps<T> ops, Map<T, T> output) {
                return self.encodeStart(ops, input).map(value -> {
                    output.put(ops.createString(name), value);
                    return output;
                });
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + self + "]";
            }
        };
    }

    /** An optional named field: missing decodes to empty, empty encodes to nothing. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<Optional<A>>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<T, T> input) {
                T value = MapCodec.lookup(ops, input, name);
                // A value equal to ops.empty() counts as missing here; DataFixerUpper treats only
                // an absent key as missing and decodes any value that is present.
                if (value == null || Objects.equals(value, ops.empty())) {
                    return DataResult.success(Optional.empty());
                }
                return self.decode(ops, value).map(Optional::of).mapError(error -> name + ": " + error);
            }

            @Override
            public <T> DataResult<Map<T, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<T, T> output) {
                if (input.isEmpty()) {
                    return DataResult.success(output);
                }
                return self.encodeStart(ops, input.get()).map(value -> {
                    output.put(ops.createString(name), value);
                    return output;
                });
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + self + "]";
            }
        };
    }

    /** An optional named field with a default: missing decodes to the default, the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(
                value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<S>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }

            @Override
            public String toString() {
                return self + "[mapped]";
            }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<List<A>>() {
            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                // The prefix is ignored and a fresh list is returned, whereas DataFixerUpper
                // builds the list into the prefix.
                List<T> elements = new ArrayList<>(input.size());
                for (A element : input) {
                    DataResult<T> encoded = self.encodeStart(ops, element);
                    if (encoded.isError()) {
                        return encoded;
                    }
                    elements.add(encoded.result().orElse(ops.empty()));
                }
                return DataResult.success(ops.createList(elements.stream()));
            }

            @Override
            public <T> DataResult<List<A>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> result = new ArrayList<>();
                    // This stops at the first element that fails, with the elements before it as
                    // the partial result; DataFixerUpper decodes every element and keeps all the
                    // good ones as the partial result.
                    for (T element : stream.collect(Collectors.toList())) {
                        DataResult<A> decoded = self.decode(ops, element);
                        if (decoded.isError()) {
                            String error = decoded.error().get().message();
                            return DataResult.error(() -> "List element " + result.size() + ": " + error, result);
                        }
                        result.add(decoded.result().orElse(null));
                    }
                    return DataResult.success(result);
                });
            }

            @Override
            public String toString() {
                return "ListCodec[" + self + "]";
            }
        };
    }

    /** A map of any keys (encoded as strings) to values, kept in order. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<Map<K, V>>() {
            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<T, T> entries = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<T> key = keyCodec.encodeStart(ops, entry.getKey());
                    DataResult<T> value = valueCodec.encodeStart(ops, entry.getValue());
                    if (key.isError()) {
                        return key;
                    }
                    if (value.isError()) {
                        return value;
                    }
                    entries.put(key.result().get(), value.result().get());
                }
                return MapCodec.mergeIntoPrefix(ops, prefix, entries);
            }

            @Override
            public <T> DataResult<Map<K, V>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> result = new LinkedHashMap<>();
                    // This stops at the first bad entry with no partial result, whereas
                    // DataFixerUpper goes on and offers the good entries as a partial map.
                    for (Map.Entry<T, T> entry : entries.entrySet()) {
                        DataResult<K> key = keyCodec.decode(ops, entry.getKey());
                        DataResult<V> value = valueCodec.decode(ops, entry.getValue());
                        if (key.isError()) {
                            String error = key.error().get().message();
                            return DataResult.error(() -> "Map key: " + error);
                        }
                        if (value.isError()) {
                            String error = value.error().get().message();
                            return DataResult.error(() -> "Map value: " + error);
                        }
                        result.put(key.result().get(), value.result().get());
                    }
                    return DataResult.success(result);
                });
            }

            @Override
            public String toString() {
                return "UnboundedMapCodec[" + keyCodec + " -> " + valueCodec + "]";
            }
        };
    }

    /** A codec of a primitive read and written by the given functions of the ops. */
    private static <A> Codec<A> primitive(String name, PrimitiveReader<A> reader, PrimitiveWriter<A> writer) {
        return new Codec<A>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is ignored, whereas DataFixerUpper merges the value into it with
                // mergeToPrimitive, which fails unless the prefix is empty.
                return DataResult.success(writer.write(ops, input));
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return reader.read(ops, input);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    /** Reads a primitive from any format. */
    interface PrimitiveReader<A> {
        <T> DataResult<A> read(DynamicOps<T> ops, T input);
    }

    /** Writes a primitive into any format. */
    interface PrimitiveWriter<A> {
        <T> T write(DynamicOps<T> ops, A value);
    }

    Codec<Boolean> BOOL = primitive("Bool", new PrimitiveReader<Boolean>() {
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    }, new PrimitiveWriter<Boolean>() {
        public <T> T write(DynamicOps<T> ops, Boolean value) {
            return ops.createBoolean(value);
        }
    });

    Codec<Byte> BYTE = primitive("Byte", new PrimitiveReader<Byte>() {
        public <T> DataResult<Byte> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::byteValue);
        }
    }, new PrimitiveWriter<Byte>() {
        public <T> T write(DynamicOps<T> ops, Byte value) {
            return ops.createByte(value);
        }
    });

    Codec<Short> SHORT = primitive("Short", new PrimitiveReader<Short>() {
        public <T> DataResult<Short> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::shortValue);
        }
    }, new PrimitiveWriter<Short>() {
        public <T> T write(DynamicOps<T> ops, Short value) {
            return ops.createShort(value);
        }
    });

    Codec<Integer> INT = primitive("Int", new PrimitiveReader<Integer>() {
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    }, new PrimitiveWriter<Integer>() {
        public <T> T write(DynamicOps<T> ops, Integer value) {
            return ops.createInt(value);
        }
    });

    Codec<Long> LONG = primitive("Long", new PrimitiveReader<Long>() {
        public <T> DataResult<Long> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }
    }, new PrimitiveWriter<Long>() {
        public <T> T write(DynamicOps<T> ops, Long value) {
            return ops.createLong(value);
        }
    });

    Codec<Float> FLOAT = primitive("Float", new PrimitiveReader<Float>() {
        public <T> DataResult<Float> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }
    }, new PrimitiveWriter<Float>() {
        public <T> T write(DynamicOps<T> ops, Float value) {
            return ops.createFloat(value);
        }
    });

    Codec<Double> DOUBLE = primitive("Double", new PrimitiveReader<Double>() {
        public <T> DataResult<Double> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::doubleValue);
        }
    }, new PrimitiveWriter<Double>() {
        public <T> T write(DynamicOps<T> ops, Double value) {
            return ops.createDouble(value);
        }
    });

    Codec<String> STRING = primitive("String", new PrimitiveReader<String>() {
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    }, new PrimitiveWriter<String>() {
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }
    });

    Codec<IntStream> INT_STREAM = primitive("IntStream", new PrimitiveReader<IntStream>() {
        public <T> DataResult<IntStream> read(DynamicOps<T> ops, T input) {
            return ops.getIntStream(input);
        }
    }, new PrimitiveWriter<IntStream>() {
        public <T> T write(DynamicOps<T> ops, IntStream value) {
            return ops.createIntList(value);
        }
    });

    Codec<LongStream> LONG_STREAM = primitive("LongStream", new PrimitiveReader<LongStream>() {
        public <T> DataResult<LongStream> read(DynamicOps<T> ops, T input) {
            return ops.getLongStream(input);
        }
    }, new PrimitiveWriter<LongStream>() {
        public <T> T write(DynamicOps<T> ops, LongStream value) {
            return ops.createLongList(value);
        }
    });
}
