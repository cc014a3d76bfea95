// Stand-in for DataFixerUpper (small working replacement)'s com.mojang.serialization.JavaOps: a plain replacement written from this mod's callers.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Plain Java objects as a format: Number, Boolean, String, List and (ordered) Map; null is empty. */
public class JavaOps implements DynamicOps<Object> {
    public static final JavaOps INSTANCE = new JavaOps();

    protected JavaOps() {
    }

    @Override
    public Object empty() {
        return null;
    }

    @Override
    public Object createNumeric(Number value) {
        return value;
    }

    @Override
    public Object createBoolean(boolean value) {
        return value;
    }

    @Override
    public Object createString(String value) {
        return value;
    }

    @Override
    public Object createList(Stream<Object> values) {
        List<Object> list = values.collect(Collectors.toCollection(ArrayList::new));
        return Collections.unmodifiableList(list);
    }

    @Override
    public Object createMap(Map<Object, Object> entries) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    @Override
    public DataResult<Number> getNumberValue(Object input) {
        if (input instanceof Number) {
            return DataResult.success((Number) input);
        }
        if (input instanceof Boolean) {
            return DataResult.success(((Boolean) input) ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Object input) {
        if (input instanceof Boolean) {
            return DataResult.success((Boolean) input);
        }
        return DynamicOps.super.getBooleanValue(input);
    }

    @Override
    public DataResult<String> getStringValue(Object input) {
        if (input instanceof String) {
            return DataResult.success((String) input);
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Object>> getStream(Object input) {
        if (input instanceof List) {
            return DataResult.success(((List<?>) input).stream().map(o -> (Object) o));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    @SuppressWarnings("unchecked")
    public DataResult<Map<Object, Object>> getMap(Object input) {
        if (input instanceof Map) {
            return DataResult.success(new LinkedHashMap<>((Map<Object, Object>) input));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public String toString() {
        return "Java";
    }
}
