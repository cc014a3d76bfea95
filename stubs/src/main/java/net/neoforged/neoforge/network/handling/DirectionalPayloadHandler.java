// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.handling.DirectionalPayloadHandler: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class DirectionalPayloadHandler<T extends CustomPacketPayload> implements IPayloadHandler<T> {
}
