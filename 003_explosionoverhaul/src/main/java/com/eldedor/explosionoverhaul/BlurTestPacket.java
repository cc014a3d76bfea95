/*
 * Carries a blur duration in seconds to the client. The stream codec writes and reads it as a
 * single int, and handle queues the client-side Blur.start call on the network context's work
 * queue before marking the packet handled.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.Blur;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public class BlurTestPacket implements CustomPacketPayload {

    public static final Type<BlurTestPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "blur_test")
    );

    public static final StreamCodec<FriendlyByteBuf, BlurTestPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(msg, buf),
            BlurTestPacket::decode
    );
    private final int durationSeconds;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public BlurTestPacket(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public static void encode(BlurTestPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.durationSeconds);
    }

    public static BlurTestPacket decode(FriendlyByteBuf buf) {
        return new BlurTestPacket(buf.readInt());
    }

    /**
     * enqueueWork defers the call so that Blur.start runs on the game thread rather than the
     * network thread.
     */
    public static void handle(BlurTestPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> handleClient(msg));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(BlurTestPacket msg) {
        Blur.start(msg.durationSeconds);
    }
}
