/*
 * Sends the player's choice between loading saved scan data and starting a fresh scan. On receipt,
 * handle calls BlockIndexManager.loadExistingData or startNewScan inside enqueued work.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ScanLoadControlPacket {
    private final boolean loadExisting;

    public ScanLoadControlPacket(boolean loadExisting) {
        this.loadExisting = loadExisting;
    }

    public static void encode(ScanLoadControlPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.loadExisting);
    }

    public static ScanLoadControlPacket decode(FriendlyByteBuf buf) {
        return new ScanLoadControlPacket(buf.readBoolean());
    }

    public static void handle(ScanLoadControlPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // A sender without permission level 2 who is also not the single-player owner is
            // turned away silently. A null sender skips this check, and the choice is applied.
            if (sender != null && !sender.hasPermissions(2)
                    && !sender.getServer().isSingleplayerOwner(sender.getGameProfile())) {
                return;
            }
            if (msg.loadExisting) {
                // Load existing data
                BlockIndexManager.loadExistingData();
            } else {
                // Start new scan
                BlockIndexManager.startNewScan();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
