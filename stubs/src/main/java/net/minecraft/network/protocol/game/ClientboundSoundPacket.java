// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundSoundPacket: a plain replacement written from this mod's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSoundPacket implements Packet<Object> {
}
