/*
 * Carries a concussion duration in seconds and an intensity from the network to the client's
 * camera concussion effect. STREAM_CODEC hands the buffer to encode and decode. handle queues the
 * client-only handleClient on the packet context, and handleClient passes both values to
 * CameraShakeConcussionEffect.start.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.CameraShakeConcussionEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

// 通信包：用于客户端震荡效果
public class CameraShakeConcussionPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CameraShakeConcussionPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "camera_shake_concussion"));

    public static final StreamCodec<FriendlyByteBuf, CameraShakeConcussionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> CameraShakeConcussionPacket.encode(msg, buf),
            buf -> CameraShakeConcussionPacket.decode(buf)
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    private final int durationSeconds;
    private final float intensity;

    public CameraShakeConcussionPacket(int durationSeconds, float intensity) {
        this.durationSeconds = durationSeconds;
        this.intensity = intensity;
    }

    /**
     * Writes the int duration first and then the float intensity; decode must read them in this
     * same order, or both values come out wrong.
     */
    public static void encode(CameraShakeConcussionPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.durationSeconds);
        buf.writeFloat(msg.intensity);
    }

    public static CameraShakeConcussionPacket decode(FriendlyByteBuf buf) {
        return new CameraShakeConcussionPacket(buf.readInt(), buf.readFloat());
    }

    public static void handle(CameraShakeConcussionPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The effect is queued on the context instead of running on the calling network thread;
        // the packet is marked handled right after queuing, before the effect starts.
        ctx.enqueueWork(() -> {
            // 在客户端收到包
            handleClient(msg);
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Marked client-only; the only caller is the task that handle queues.
     */
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(CameraShakeConcussionPacket msg) {
        // 客户端逻辑：调用我们的震荡效果
        CameraShakeConcussionEffect.start(msg.durationSeconds, msg.intensity);
    }
}
