// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.EndTag: a plain replacement written for the stand-in NBT reader.
package net.minecraft.nbt;

import java.io.DataOutput;

/** The end marker of a compound; also the element type of an empty list. */
public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public void write(DataOutput output) {
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return "END";
    }
}
