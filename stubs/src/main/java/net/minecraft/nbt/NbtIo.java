// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtIo: a plain replacement written from this mod's callers.
package net.minecraft.nbt;

public class NbtIo {
}
