// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.StreamCodec: a plain replacement written from this mod's callers.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
}
