// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.PacketFlow: a plain replacement written from this mod's callers.
package net.minecraft.network.protocol;

/** The direction a packet travels. */
public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND;

    public PacketFlow getOpposite() {
        return this == CLIENTBOUND ? SERVERBOUND : CLIENTBOUND;
    }
}
