// Stand-in for Minecraft 1.21.1's net.minecraft.ChatFormatting: a plain replacement written from this mod's callers.
package net.minecraft;

public enum ChatFormatting {
}
