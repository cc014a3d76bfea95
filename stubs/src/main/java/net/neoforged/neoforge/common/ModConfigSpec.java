// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.ModConfigSpec: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.config.IConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A config specification: typed values with defaults, kept by dotted path, plus the comments of values and
 * categories. Values hold their current setting; load(Path) reads a TOML file (correcting bad entries to the
 * default or into range) and save() writes the current settings back with their comments.
 */
public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private final Map<String, String> comments;
    private volatile Path file;

    private ModConfigSpec(Map<String, ConfigValue<?>> values, Map<String, String> comments) {
        this.values = Collections.unmodifiableMap(values);
        this.comments = Collections.unmodifiableMap(comments);
    }

    /** Every value by dotted path (categories joined with '.'), in definition order. */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    public boolean isLoaded() {
        return file != null;
    }

    /** Reads the file (when it exists) into the values, then writes it back complete and corrected. */
    public synchronized void load(Path configFile) {
        // NeoForge's spec has no load or save methods of its own, because its config tracker reads
        // the file and passes it in, while here the spec reads, corrects and rewrites the file
        // itself.
        this.file = configFile;
        if (Files.exists(configFile)) {
            CommentedConfig read;
            try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
                read = TomlFormat.instance().createParser().parse(reader);
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to read config " + configFile, e);
            } catch (RuntimeException e) {
                // An unreadable file is replaced by the defaults, as a broken config would be.
                read = TomlFormat.newConfig();
            }
            for (ConfigValue<?> value : values.values()) {
                Object raw = read.get(value.getPath());
                value.acceptRaw(raw);
            }
        } else {
            for (ConfigValue<?> value : values.values()) {
                value.reset();
            }
        }
        save();
    }

    /** Writes the current settings to the loaded file; does nothing before load(Path). */
    public synchronized void save() {
        Path target = this.file;
        // Here save returns quietly when no file is set, while NeoForge's save throws when no
        // loaded config is present.
        if (target == null) {
            return;
        }
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values.values()) {
            out.set(value.getPath(), value.toRaw());
        }
        for (Map.Entry<String, String> comment : comments.entrySet()) {
            List<String> path = split(comment.getKey());
            if (out.contains(path)) {
                out.setComment(path, comment.getValue());
            }
        }
        try {
            Path parent = target.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            try (Writer writer = Files.newBufferedWriter(target, StandardCharsets.UTF_8)) {
                TomlFormat.instance().createWriter().write(out, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to write config " + target, e);
        }
    }

    static List<String> split(String dotted) {
        return Arrays.asList(dotted.split("\\."));
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<String, String> comments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<String> pendingComment = new ArrayList<>();
        private String pendingTranslation;

        public Builder() {
        }

        public Builder comment(String... lines) {
            pendingComment.addAll(Arrays.asList(lines));
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            String dotted = String.join(".", currentPath);
            if (!pendingComment.isEmpty()) {
                comments.put(dotted, String.join("\n", pendingComment));
            }
            clearPending();
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalStateException("Cannot pop " + count + " levels from " + currentPath);
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue), null);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue), null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            StringBuilder allowed = new StringBuilder("Allowed Values: ");
            V[] constants = defaultValue.getDeclaringClass().getEnumConstants();
            for (int i = 0; i < constants.length; i++) {
                if (i > 0) {
                    allowed.append(", ");
                }
                allowed.append(constants[i].name());
            }
            return add(new EnumValue<>(fullPath(path), defaultValue), allowed.toString());
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Config has unbalanced push/pop: still in " + currentPath);
            }
            ModConfigSpec spec = new ModConfigSpec(new LinkedHashMap<>(values), new LinkedHashMap<>(comments));
            for (ConfigValue<?> value : values.values()) {
                value.spec = spec;
            }
            return spec;
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, build());
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value, String rangeLine) {
            String dotted = String.join(".", value.getPath());
            if (values.containsKey(dotted)) {
                throw new IllegalArgumentException("Config value defined twice: " + dotted);
            }
            List<String> lines = new ArrayList<>(pendingComment);
            if (rangeLine != null) {
                lines.add(rangeLine);
            }
            if (!lines.isEmpty()) {
                comments.put(dotted, String.join("\n", lines));
            }
            value.translationKey = pendingTranslation;
            values.put(dotted, value);
            clearPending();
            return value;
        }

        private void clearPending() {
            pendingComment.clear();
            pendingTranslation = null;
        }
    }

    /** One setting: its path, default and current value. */
    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private volatile T value;
        ModConfigSpec spec;
        String translationKey;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = Collections.unmodifiableList(new ArrayList<>(path));
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T newValue) {
            // Here the value is clamped or replaced by the default before it is kept, while
            // NeoForge's set stores it in the loaded config as given and throws before the config
            // is loaded.
            this.value = correct(newValue);
        }

        public ModConfigSpec getSpec() {
            return spec;
        }

        /** Writes the whole spec this value belongs to. */
        public void save() {
            if (spec != null) {
                spec.save();
            }
        }

        void reset() {
            this.value = defaultValue;
        }

        /** Takes a value read from the file, or the default when it is missing or of the wrong kind. */
        void acceptRaw(Object raw) {
            T converted = raw == null ? null : fromRaw(raw);
            this.value = converted == null ? defaultValue : correct(converted);
        }

        @SuppressWarnings("unchecked")
        T fromRaw(Object raw) {
            return defaultValue != null && defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }

        Object toRaw() {
            return value;
        }

        T correct(T candidate) {
            return candidate == null ? defaultValue : candidate;
        }

        @Override
        public String toString() {
            return String.join(".", path) + "=" + value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        @Override
        Integer fromRaw(Object raw) {
            if (raw instanceof Number n) {
                double d = n.doubleValue();
                return d == Math.rint(d) ? (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, n.longValue())) : null;
            }
            return null;
        }

        @Override
        Integer correct(Integer candidate) {
            if (candidate == null) {
                return getDefault();
            }
            return Math.max(min, Math.min(max, candidate));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }

        @Override
        Double fromRaw(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : null;
        }

        @Override
        Double correct(Double candidate) {
            if (candidate == null || candidate.isNaN()) {
                return getDefault();
            }
            return Math.max(min, Math.min(max, candidate));
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> enumClass;

        EnumValue(List<String> path, T defaultValue) {
            super(path, defaultValue);
            this.enumClass = defaultValue.getDeclaringClass();
        }

        @Override
        T fromRaw(Object raw) {
            if (enumClass.isInstance(raw)) {
                return enumClass.cast(raw);
            }
            if (raw instanceof String s) {
                for (T constant : enumClass.getEnumConstants()) {
                    if (constant.name().equalsIgnoreCase(s.trim())) {
                        return constant;
                    }
                }
            }
            if (raw instanceof Number n) {
                T[] constants = enumClass.getEnumConstants();
                int ordinal = n.intValue();
                return ordinal >= 0 && ordinal < constants.length ? constants[ordinal] : null;
            }
            return null;
        }

        @Override
        Object toRaw() {
            return get().name();
        }
    }
}
