// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtOps: a plain replacement written from this mod's callers.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** The NBT format for codecs: numbers keep their tag type, int/long lists become int/long array tags. */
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
        // Keeps the boxed type's own tag, so an Integer gives an IntTag, unlike Minecraft, whose
        // createNumeric always makes a DoubleTag.
        if (value instanceof Byte b) {
            return ByteTag.valueOf(b);
        }
        if (value instanceof Short s) {
            return ShortTag.valueOf(s);
        }
        if (value instanceof Integer i) {
            return IntTag.valueOf(i);
        }
        if (value instanceof Long l) {
            return LongTag.valueOf(l);
        }
        if (value instanceof Float f) {
            return FloatTag.valueOf(f);
        }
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

    /** A list tag; elements of mixed types are each wrapped in a compound under the key "". */
    @Override
    public Tag createList(Stream<Tag> values) {
        // Elements of one type stay a ListTag even when all are byte, int or long tags, unlike
        // Minecraft, whose createList gives a byte, int or long array tag for those, and a
        // compound holding only the key "" is not wrapped again here, so getStream later unwraps
        // it.
        List<Tag> elements = values.toList();
        ListTag list = new ListTag();
        boolean mixed = elements.stream().map(Tag::getId).distinct().count() > 1;
        for (Tag element : elements) {
            if (mixed && !(element instanceof CompoundTag)) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", element);
                list.add(wrapper);
            } else {
                list.add(element);
            }
        }
        return list;
    }

    @Override
    public Tag createMap(Map<Tag, Tag> entries) {
        CompoundTag compound = new CompoundTag();
        for (Map.Entry<Tag, Tag> entry : entries.entrySet()) {
            if (entry.getValue() != EndTag.INSTANCE) {
                compound.put(entry.getKey().getAsString(), entry.getValue());
            }
        }
        return compound;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof NumericTag numeric) {
            return DataResult.success(numeric.getAsNumber());
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        if (input instanceof StringTag string) {
            return DataResult.success(string.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            List<Tag> elements = new ArrayList<>(list.size());
            for (Tag element : list) {
                elements.add(unwrap(element));
            }
            return DataResult.success(elements.stream());
        }
        if (input instanceof ByteArrayTag bytes) {
            byte[] data = bytes.getAsArray();
            return DataResult.success(IntStream.range(0, data.length).mapToObj(i -> ByteTag.valueOf(data[i])));
        }
        if (input instanceof IntArrayTag ints) {
            return DataResult.success(Arrays.stream(ints.getAsArray()).mapToObj(IntTag::valueOf));
        }
        if (input instanceof LongArrayTag longs) {
            return DataResult.success(Arrays.stream(longs.getAsArray()).mapToObj(LongTag::valueOf));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    private static Tag unwrap(Tag element) {
        if (element instanceof CompoundTag compound && compound.size() == 1 && compound.contains("")) {
            return compound.get("");
        }
        return element;
    }

    @Override
    public DataResult<Map<Tag, Tag>> getMap(Tag input) {
        if (input instanceof CompoundTag compound) {
            Map<Tag, Tag> entries = new LinkedHashMap<>();
            for (Map.Entry<String, Tag> entry : compound.entries().entrySet()) {
                entries.put(StringTag.valueOf(entry.getKey()), entry.getValue());
            }
            return DataResult.success(entries);
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public Tag createIntList(IntStream values) {
        return new IntArrayTag(values.toArray());
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        if (input instanceof IntArrayTag ints) {
            return DataResult.success(Arrays.stream(ints.getAsArray()));
        }
        return DynamicOps.super.getIntStream(input);
    }

    @Override
    public Tag createLongList(LongStream values) {
        return new LongArrayTag(values.toArray());
    }

    @Override
    public DataResult<LongStream> getLongStream(Tag input) {
        if (input instanceof LongArrayTag longs) {
            return DataResult.success(Arrays.stream(longs.getAsArray()));
        }
        return DynamicOps.super.getLongStream(input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
