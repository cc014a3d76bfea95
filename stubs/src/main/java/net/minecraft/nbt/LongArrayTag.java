// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.LongArrayTag: a plain replacement written for the stand-in NBT classes.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** An array of long values. */
public class LongArrayTag implements Tag {
    private long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsArray() {
        return data;
    }

    public void setData(long[] data) {
        this.data = data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (long value : data) {
            output.writeLong(value);
        }
    }

    @Override
    public Tag copy() {
        return new LongArrayTag(Arrays.copyOf(data, data.length));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        // Gives Java's array form, such as [1, 2], unlike Minecraft, whose toString gives SNBT
        // such as [L;1L,2L].
        return Arrays.toString(data);
    }
}
