/*
 * Carries one show/hide flag for ScanInfoHUD; encode writes it as a single boolean and decode
 * reads it back.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ScanInfoPacket {
    private final boolean show;

    public ScanInfoPacket(boolean show) {
        this.show = show;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(show);
    }

    public static ScanInfoPacket decode(FriendlyByteBuf buf) {
        boolean show = buf.readBoolean();
        return new ScanInfoPacket(show);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The visibility change is applied through enqueueWork rather than directly on the network
        // thread.
        ctx.get().enqueueWork(() -> {
            // Client-side code
            ScanInfoHUD.setVisible(show);
        });
        ctx.get().setPacketHandled(true);
    }
}
