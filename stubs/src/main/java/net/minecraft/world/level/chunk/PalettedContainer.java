// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.PalettedContainer: a plain replacement written from this mod's callers.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.LongStream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/**
 * A cube of values (16^3 block states or 4^3 biomes) stored as a palette plus one palette index per cell.
 * A container with a single value keeps no index array at all.
 */
public class PalettedContainer<T> {
    /**
     * In this stub the registry is only handed on to copies. Cells always hold indices into the
     * local palette, which grows without bound, whereas the game's container switches to ids from
     * this registry once its palette grows past a set size.
     */
    private final List<T> registry;
    private final Strategy strategy;
    private final List<T> palette = new CopyOnWriteArrayList<>();
    private final Map<T, Integer> paletteIndex = new HashMap<>();
    private volatile short[] data;

    /** A container whose every cell holds {@code defaultValue}. */
    public PalettedContainer(List<T> registry, T defaultValue, Strategy strategy) {
        this.registry = registry;
        this.strategy = strategy;
        indexOf(defaultValue);
    }

    private PalettedContainer(List<T> registry, Strategy strategy, List<T> palette, short[] data) {
        this.registry = registry;
        this.strategy = strategy;
        for (T value : palette) {
            this.paletteIndex.put(value, this.palette.size());
            this.palette.add(value);
        }
        this.data = data;
    }

    private int indexOf(T value) {
        Integer index = paletteIndex.get(value);
        if (index == null) {
            index = palette.size();
            palette.add(value);
            paletteIndex.put(value, index);
        }
        return index;
    }

    public T get(int x, int y, int z) {
        return get(strategy.getIndex(x, y, z));
    }

    public T get(int index) {
        short[] cells = data;
        return palette.get(cells == null ? 0 : cells[index]);
    }

    /**
     * In this stub the checked and unchecked setters both just lock this object and act alike,
     * whereas the game's checked form runs a threading check that fails when another thread is
     * using the container.
     */
    public synchronized T getAndSet(int x, int y, int z, T value) {
        return getAndSetUnchecked(x, y, z, value);
    }

    public synchronized T getAndSetUnchecked(int x, int y, int z, T value) {
        int cell = strategy.getIndex(x, y, z);
        T old = get(cell);
        if (old == value || (old != null && old.equals(value))) {
            return old;
        }
        int index = indexOf(value);
        short[] cells = data;
        if (cells == null) {
            cells = new short[strategy.entryCount()];
            data = cells;
        }
        cells[cell] = (short) index;
        return old;
    }

    public void set(int x, int y, int z, T value) {
        getAndSet(x, y, z, value);
    }

    /** Whether some cell may hold a value matching {@code predicate} (asks the palette only). */
    public boolean maybeHas(Predicate<T> predicate) {
        for (T value : palette) {
            if (predicate.test(value)) {
                return true;
            }
        }
        return false;
    }

    /** Calls {@code consumer} with the value of every cell. */
    public void getAll(Consumer<T> consumer) {
        for (int i = 0; i < strategy.entryCount(); i++) {
            consumer.accept(get(i));
        }
    }

    public synchronized PalettedContainer<T> copy() {
        short[] cells = data;
        return new PalettedContainer<>(registry, strategy, new ArrayList<>(palette), cells == null ? null : cells.clone());
    }

    /**
     * Does nothing in this stub, unlike the game's container, where it ends the threading check
     * begun by acquire; there is no acquire here.
     */
    public void release() {
    }

    /**
     * The save form of a container: a map with "palette" (the values present, through {@code codec}) and,
     * when there is more than one, "data" (a long array of palette indices, y then z then x, packed with
     * max(4, bits needed) bits each for block states, entries never straddling two longs).
     */
    public static <T> Codec<PalettedContainer<T>> codecRW(List<T> registry, Codec<T> codec, Strategy strategy, T defaultValue) {
        return new Codec<PalettedContainer<T>>() {
            @Override
            public <O> DataResult<O> encode(PalettedContainer<T> input, DynamicOps<O> ops, O prefix) {
                List<T> used = new ArrayList<>();
                Map<T, Integer> usedIndex = new HashMap<>();
                int[] indices = new int[strategy.entryCount()];
                for (int i = 0; i < indices.length; i++) {
                    T value = input.get(i);
                    Integer index = usedIndex.get(value);
                    if (index == null) {
                        index = used.size();
                        used.add(value);
                        usedIndex.put(value, index);
                    }
                    indices[i] = index;
                }
                List<O> paletteOut = new ArrayList<>();
                for (T value : used) {
                    DataResult<O> encoded = codec.encodeStart(ops, value);
                    if (encoded.isError()) {
                        return DataResult.error(() -> "Cannot save palette entry " + value + ": "
                                + encoded.error().get().message());
                    }
                    paletteOut.add(encoded.result().get());
                }
                Map<O, O> out = new LinkedHashMap<>();
                out.put(ops.createString("palette"), ops.createList(paletteOut.stream()));
                if (used.size() > 1) {
                    int bits = strategy.bitsFor(used.size());
                    out.put(ops.createString("data"), ops.createLongList(LongStream.of(pack(indices, bits))));
                }
                return DataResult.success(ops.createMap(out));
            }

            @Override
            public <O> DataResult<PalettedContainer<T>> decode(DynamicOps<O> ops, O input) {
                DataResult<Map<O, O>> mapResult = ops.getMap(input);
                if (mapResult.isError()) {
                    return DataResult.error(() -> "Not a paletted container: " + input);
                }
                Map<O, O> map = mapResult.result().get();
                O paletteIn = field(ops, map, "palette");
                if (paletteIn == null) {
                    return DataResult.error(() -> "Paletted container without a palette: " + input);
                }
                DataResult<java.util.stream.Stream<O>> entries = ops.getStream(paletteIn);
                if (entries.isError()) {
                    return DataResult.error(() -> "The palette is not a list: " + paletteIn);
                }
                List<T> palette = new ArrayList<>();
                List<String> problems = new ArrayList<>();
                for (O entry : (Iterable<O>) entries.result().get()::iterator) {
                    DataResult<T> decoded = codec.parse(ops, entry);
                    if (decoded.isError()) {
                        problems.add(decoded.error().get().message());
                    }
                    palette.add(decoded.resultOrPartial(problem -> { }).orElse(defaultValue));
                }
                if (palette.isEmpty()) {
                    return DataResult.error(() -> "Empty palette: " + input);
                }
                short[] cells = null;
                if (palette.size() > 1) {
                    O dataIn = field(ops, map, "data");
                    if (dataIn == null) {
                        return DataResult.error(() -> "Paletted container with " + palette.size() + " values but no data");
                    }
                    DataResult<LongStream> longs = ops.getLongStream(dataIn);
                    if (longs.isError()) {
                        return DataResult.error(() -> "The data is not a long array: " + dataIn);
                    }
                    long[] packed = longs.result().get().toArray();
                    int bits = strategy.bitsFor(palette.size());
                    // This stub reads a data array whose length does not fit this palette's entry
                    // size at the first size from 1 to 32 bits that fits its length, whereas the
                    // game's codec rejects such data as a read failure.
                    if (packedLength(strategy.entryCount(), bits) != packed.length) {
                        bits = -1;
                        for (int b = 1; b <= 32; b++) {
                            if (packedLength(strategy.entryCount(), b) == packed.length) {
                                bits = b;
                                break;
                            }
                        }
                        if (bits < 0) {
                            final int length = packed.length;
                            return DataResult.error(() -> "Data of " + length + " longs fits no entry size");
                        }
                    }
                    cells = unpack(packed, bits, strategy.entryCount(), palette.size());
                }
                PalettedContainer<T> container = new PalettedContainer<>(registry, strategy, palette, cells);
                if (!problems.isEmpty()) {
                    return DataResult.error(() -> String.join("; ", problems), container);
                }
                return DataResult.success(container);
            }

            @Override
            public String toString() {
                return "PalettedContainer[" + codec + "]";
            }
        };
    }

    private static <O> O field(DynamicOps<O> ops, Map<O, O> map, String name) {
        for (Map.Entry<O, O> entry : map.entrySet()) {
            DataResult<String> key = ops.getStringValue(entry.getKey());
            if (key.result().isPresent() && key.result().get().equals(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static int packedLength(int entries, int bits) {
        int perLong = 64 / bits;
        return (entries + perLong - 1) / perLong;
    }

    private static long[] pack(int[] indices, int bits) {
        int perLong = 64 / bits;
        long mask = (1L << bits) - 1L;
        long[] packed = new long[packedLength(indices.length, bits)];
        for (int i = 0; i < indices.length; i++) {
            packed[i / perLong] |= (indices[i] & mask) << ((i % perLong) * bits);
        }
        return packed;
    }

    private static short[] unpack(long[] packed, int bits, int entries, int paletteSize) {
        int perLong = 64 / bits;
        long mask = bits >= 64 ? -1L : (1L << bits) - 1L;
        short[] cells = new short[entries];
        for (int i = 0; i < entries; i++) {
            int index = (int) ((packed[i / perLong] >>> ((i % perLong) * bits)) & mask);
            cells[i] = (short) (index < paletteSize ? index : 0);
        }
        return cells;
    }

    /** The shape of a container: its edge length and how many bits its saved indices take. */
    public enum Strategy {
        SECTION_STATES(4, 4),
        SECTION_BIOMES(2, 1);

        private final int sizeBits;
        private final int minBits;

        Strategy(int sizeBits, int minBits) {
            this.sizeBits = sizeBits;
            this.minBits = minBits;
        }

        public int size() {
            return 1 << sizeBits;
        }

        public int entryCount() {
            return 1 << (sizeBits * 3);
        }

        public int getIndex(int x, int y, int z) {
            return (((y << sizeBits) | z) << sizeBits) | x;
        }

        int bitsFor(int paletteSize) {
            int needed = 32 - Integer.numberOfLeadingZeros(Math.max(1, paletteSize - 1));
            return Math.max(minBits, needed);
        }
    }
}
