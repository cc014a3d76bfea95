/*
 * Carries a player's answer to the existing-data prompt from client to server. ScanKeyHandler
 * sends true for the accept key and false for the decline key. The server handler then either
 * reloads stored block-index data or starts a fresh scan through BlockIndexManager.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class ScanLoadControlPacket implements CustomPacketPayload {
    public static final Type<ScanLoadControlPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "scan_load_control"));
    /**
     * The codec only delegates to encode and decode, which must write and read the single boolean
     * in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, ScanLoadControlPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> ScanLoadControlPacket.encode(msg, buf),
            buf -> ScanLoadControlPacket.decode(buf)
    );

    private final boolean loadExisting;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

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
            ServerPlayer player = ctx.get().getSender();
            // A null sender, or one that fails BlockIndexManager's authorisation check, is ignored
            // without a reply. The prompt that ScanKeyHandler already hid on the client is not
            // reopened.
            if (player != null && BlockIndexManager.isPlayerAuthorized(player)) {
                if (msg.loadExisting) {
                    BlockIndexManager.loadExistingData();
                } else {
                    BlockIndexManager.startNewScan();
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
