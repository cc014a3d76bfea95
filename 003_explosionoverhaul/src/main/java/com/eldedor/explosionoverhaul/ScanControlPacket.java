/*
 * Network payload carrying one boolean that tells the server to start or cancel a manual block
 * scan. STREAM_CODEC writes and reads that boolean through encode and decode. handle queues work
 * that checks the sender is present and authorized by BlockIndexManager before starting or
 * cancelling the scan.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class ScanControlPacket implements CustomPacketPayload {
    /**
     * Identifier that the networking layer uses to match this payload type.
     */
    public static final CustomPacketPayload.Type<ScanControlPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "scan_control")
    );
    public static final StreamCodec<FriendlyByteBuf, ScanControlPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(msg, buf),
            buf -> decode(buf)
    );

    private final boolean startScan;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ScanControlPacket(boolean startScan) {
        this.startScan = startScan;
    }

    public static void encode(ScanControlPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.startScan);
    }

    public static ScanControlPacket decode(FriendlyByteBuf buf) {
        return new ScanControlPacket(buf.readBoolean());
    }

    /**
     * The queued work runs later on the server thread. The packet is marked handled straight away,
     * and unauthorized or missing senders are ignored without a reply.
     */
    public static void handle(ScanControlPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null && BlockIndexManager.isPlayerAuthorized(player)) {
                if (msg.startScan) {
                    BlockIndexManager.startManualScan();
                } else {
                    BlockIndexManager.cancelManualScan();
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
