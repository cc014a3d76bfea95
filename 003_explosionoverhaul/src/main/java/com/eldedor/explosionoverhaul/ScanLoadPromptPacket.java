/*
 * Tells the client whether to show or hide the load-existing-data prompt, carrying one boolean
 * through the stream codec. Its handler passes the flag to ScanLoadPromptHUD.setVisible, so a
 * false value also closes ScanLoadInfoHUD.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class ScanLoadPromptPacket implements CustomPacketPayload {
    public static final Type<ScanLoadPromptPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "scan_load_prompt"));
    public static final StreamCodec<FriendlyByteBuf, ScanLoadPromptPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> ScanLoadPromptPacket.encode(msg, buf),
            buf -> ScanLoadPromptPacket.decode(buf)
    );

    private final boolean showPrompt;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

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
        // The HUD update goes through enqueueWork so it runs with the context's queued work rather
        // than inside the network callback. The packet is marked handled immediately.
        ctx.get().enqueueWork(() -> {
            ScanLoadPromptHUD.setVisible(msg.showPrompt);
        });
        ctx.get().setPacketHandled(true);
    }
}
