// Stand-in for Minecraft 1.21.1's net.minecraft.util.RandomSource: a plain replacement written from this mod's callers.
package net.minecraft.util;

public interface RandomSource {
}
