// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ShortTag: a plain replacement written for the stand-in NBT classes.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A short number tag. */
public class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) {
        this.data = data;
    }

    public static ShortTag valueOf(short data) {
        return new ShortTag(data);
    }

    @Override
    public byte getId() {
        return TAG_SHORT;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeShort(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "s";
    }
}
