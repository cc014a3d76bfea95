/*
 * Server-to-client payload carrying a duration in seconds. It is serialized as one int under the
 * id explosionoverhaul:low_pass_test, and on receipt the client starts the low-pass concussion
 * effect for that duration with a fixed second argument of 0.5.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.LowPassConcussionEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public class LowPassTestPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LowPassTestPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "low_pass_test"));

    public static final StreamCodec<FriendlyByteBuf, LowPassTestPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> LowPassTestPacket.encode(msg, buf),
                    buf -> LowPassTestPacket.decode(buf)
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    /**
     * Written and read as a single 4-byte int; any value, including zero or negative, passes
     * through unchanged.
     */
    private final int durationSeconds;

    public LowPassTestPacket(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public static void encode(LowPassTestPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.durationSeconds);
    }

    public static LowPassTestPacket decode(FriendlyByteBuf buf) {
        return new LowPassTestPacket(buf.readInt());
    }

    public static void handle(LowPassTestPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Defers the client call to the main thread rather than running it on the network thread,
        // then marks the packet handled.
        ctx.enqueueWork(() -> handleClient(msg));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(LowPassTestPacket msg) {
        LowPassConcussionEffect.start(msg.durationSeconds, 0.5f);
    }
}
