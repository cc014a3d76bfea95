// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.StreamMemberEncoder: a plain replacement written from this mod's callers.
package net.minecraft.network.codec;

/** An encoder written as a member of the value: (value, buffer). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
