// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.Tag: a plain replacement written from this mod's callers.
package net.minecraft.nbt;

public interface Tag {
}
