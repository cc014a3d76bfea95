// Stand-in for Minecraft 1.21.1's net.minecraft.network.FriendlyByteBuf: a plain replacement written from this mod's callers.
package net.minecraft.network;

public class FriendlyByteBuf {
}
