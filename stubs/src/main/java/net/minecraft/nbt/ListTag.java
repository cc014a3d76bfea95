// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ListTag: a plain replacement written from this mod's callers.
package net.minecraft.nbt;

public class ListTag extends java.util.AbstractList<Tag> implements Tag {
    @Override
    public Tag get(int index) {
        return null;
    }

    @Override
    public int size() {
        return 0;
    }
}
