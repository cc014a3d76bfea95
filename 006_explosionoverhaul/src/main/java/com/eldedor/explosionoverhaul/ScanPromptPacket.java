/*
 * Network message carrying one boolean that shows or hides the scan prompt; encode and decode
 * write and read only that boolean.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ScanPromptPacket {
    private final boolean showPrompt;

    public ScanPromptPacket(boolean showPrompt) {
        this.showPrompt = showPrompt;
    }

    public static void encode(ScanPromptPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.showPrompt);
    }

    public static ScanPromptPacket decode(FriendlyByteBuf buf) {
        return new ScanPromptPacket(buf.readBoolean());
    }

    public static void handle(ScanPromptPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The HUD flag is set inside enqueueWork so the change runs on the main thread, not the
        // network thread. The packet is marked handled straight away.
        ctx.get().enqueueWork(() -> {
            // Show or hide the ScanPromptHUD
            ScanPromptHUD.setVisible(msg.showPrompt);
        });
        ctx.get().setPacketHandled(true);
    }
}
