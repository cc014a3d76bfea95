// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtOps: a plain replacement written from this mod's callers.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
}
