// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.Packet: a plain replacement written from this mod's callers.
package net.minecraft.network.protocol;

/** A vanilla packet handled by a listener of type T. */
public interface Packet<T> {
}
