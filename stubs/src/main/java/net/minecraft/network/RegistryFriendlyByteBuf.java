// Stand-in for Minecraft 1.21.1's net.minecraft.network.RegistryFriendlyByteBuf: a plain replacement written from this mod's callers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The play-phase buffer (registry access is not needed by this mod's codecs). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public RegistryFriendlyByteBuf() {
        super();
    }
}
