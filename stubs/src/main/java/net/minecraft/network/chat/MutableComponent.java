// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.MutableComponent: a plain replacement written from this mod's callers.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
}
