// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.LongTag: a plain replacement written for the stand-in NBT classes.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A long number tag. */
public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeLong(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "L";
    }
}
