// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.StreamDecoder: a plain replacement written from this mod's callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
