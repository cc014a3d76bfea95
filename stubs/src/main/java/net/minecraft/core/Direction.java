// Stand-in for Minecraft 1.21.1's net.minecraft.core.Direction: a plain replacement written from this mod's callers.
package net.minecraft.core;

public enum Direction {
}
