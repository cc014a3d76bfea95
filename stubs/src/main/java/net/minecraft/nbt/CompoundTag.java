// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.CompoundTag: a plain replacement written from this mod's callers.
package net.minecraft.nbt;

public class CompoundTag implements Tag {
}
