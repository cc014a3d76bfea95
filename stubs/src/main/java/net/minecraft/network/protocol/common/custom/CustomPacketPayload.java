// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.common.custom.CustomPacketPayload: a plain replacement written from this mod's callers.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
