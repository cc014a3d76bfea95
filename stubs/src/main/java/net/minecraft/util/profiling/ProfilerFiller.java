// Stand-in for Minecraft 1.21.1's net.minecraft.util.profiling.ProfilerFiller: a plain replacement written from this mod's callers.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
