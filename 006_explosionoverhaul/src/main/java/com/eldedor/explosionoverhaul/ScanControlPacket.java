/*
 * Carries one boolean to the server that either begins or stops BlockIndexManager's manual scan.
 * It acts only for senders with permission level 2 or for the single-player owner.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet to start or cancel the manual block scanning process.
 */
public class ScanControlPacket {

    private final boolean startScan;

    public ScanControlPacket(boolean startScan) {
        this.startScan = startScan;
    }

    // Encoder
    public static void encode(ScanControlPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.startScan);
    }

    // Decoder - Static method
    public static ScanControlPacket decode(FriendlyByteBuf buf) {
        return new ScanControlPacket(buf.readBoolean());
    }

    // Handler - Static method
    public static void handle(ScanControlPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The permission check and the scan call run later on the server thread. A packet with no
        // sending player is ignored.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null || (!sender.hasPermissions(2)
                    && !sender.getServer().isSingleplayerOwner(sender.getGameProfile()))) {
                return;
            }
            if (msg.startScan) {
                BlockIndexManager.startManualScan();
            } else {
                BlockIndexManager.cancelManualScan();
            }
        });
        // Marked handled at once, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
