/*
 * Tells the client whether to show the chunk-scan prompt. One boolean travels through the static
 * encode/decode pair wired into STREAM_CODEC, and handle forwards it to ScanPromptHUD.setVisible.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class ScanPromptPacket implements CustomPacketPayload {

    public static final Type<ScanPromptPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "scan_prompt"));
    public static final StreamCodec<FriendlyByteBuf, ScanPromptPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(msg, buf),
            buf -> decode(buf)
    );

    private final boolean showPrompt;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ScanPromptPacket(boolean showPrompt) {
        this.showPrompt = showPrompt;
    }

    // Encode the packet data into the buffer
    public static void encode(ScanPromptPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.showPrompt);
    }

    // Decode the packet data from the buffer
    public static ScanPromptPacket decode(FriendlyByteBuf buf) {
        return new ScanPromptPacket(buf.readBoolean());
    }

    // Handle the packet on the client side
    public static void handle(ScanPromptPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // A false value hides the prompt and, through setVisible, the ScanInfoHUD as well, while
        // true only shows the prompt. The HUD then draws "Rescan all chunks?" or "Start chunk
        // scanning?" depending on BlockIndexManager's rescan mode.
        ctx.get().enqueueWork(() -> {
            // Client-side handling
            ScanPromptHUD.setVisible(msg.showPrompt);
        });
        ctx.get().setPacketHandled(true);
    }
}
