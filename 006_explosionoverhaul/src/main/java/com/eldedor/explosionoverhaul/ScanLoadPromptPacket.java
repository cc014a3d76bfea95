/*
 * Carries one boolean telling the client whether to show the load-data prompt; encode and decode
 * handle it as a single boolean.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ScanLoadPromptPacket {
    private final boolean showPrompt;

    public ScanLoadPromptPacket(boolean showPrompt) {
        this.showPrompt = showPrompt;
    }

    public static void encode(ScanLoadPromptPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.showPrompt);
    }

    public static ScanLoadPromptPacket decode(FriendlyByteBuf buf) {
        return new ScanLoadPromptPacket(buf.readBoolean());
    }

    public static void handle(ScanLoadPromptPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The value is applied through enqueueWork. A false value also clears ScanLoadInfoHUD,
        // through ScanLoadPromptHUD.setVisible.
        ctx.get().enqueueWork(() -> {
            // Diese Logik wird im Client ausgeführt
            ScanLoadPromptHUD.setVisible(msg.showPrompt);
        });
        ctx.get().setPacketHandled(true);
    }
}
