package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server-to-client message carrying a single boolean that shows or hides the chunk scanning info
 * panel.
 */
public class ScanInfoPacket implements CustomPacketPayload {
    public static final Type<ScanInfoPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "scan_info"));
    public static final StreamCodec<FriendlyByteBuf, ScanInfoPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> ScanInfoPacket.decode(buf)
    );

    private final boolean show;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ScanInfoPacket(boolean show) {
        this.show = show;
    }

    // Encoder for sending data over the network
    public void encode(FriendlyByteBuf buf) {
        // Only one boolean is sent, and decode must read fields in the same order they are written
        // here.
        buf.writeBoolean(show);
    }

    // Decoder for receiving data on the client side
    public static ScanInfoPacket decode(FriendlyByteBuf buf) {
        boolean show = buf.readBoolean();
        return new ScanInfoPacket(show);
    }

    // Handler for processing the packet on the client side
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The HUD flag is changed on the main game thread rather than the network thread, so the
        // render handler reads it between frames.
        ctx.get().enqueueWork(() -> {
            // Update the client-side HUD
            ScanInfoHUD.setVisible(show);
        });
        // Marked handled right away. The visibility change happens later, when the queued work
        // runs.
        ctx.get().setPacketHandled(true);
    }
}
