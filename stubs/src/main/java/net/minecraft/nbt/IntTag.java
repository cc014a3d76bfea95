// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.IntTag: a plain replacement written for the stand-in NBT classes.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A int number tag. */
public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "";
    }
}
