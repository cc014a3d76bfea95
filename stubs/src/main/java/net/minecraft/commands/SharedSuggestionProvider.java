// Stand-in for Minecraft 1.21.1's net.minecraft.commands.SharedSuggestionProvider: a plain replacement written from this mod's callers.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
