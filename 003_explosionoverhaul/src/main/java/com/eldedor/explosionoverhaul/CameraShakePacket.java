/*
 * Carries four camera-shake settings from the network to the client: intensity, duration in ticks,
 * push intensity and delay in ticks. STREAM_CODEC delegates to encode and decode, which use a
 * fixed float, int, float, int layout. handle queues a task that runs only on the client
 * distribution, through ClientDistExecutor, and passes the four getter values to
 * ClientEffects.triggerDelayedCameraShake.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// 网络包：使用 CustomPacketPayload API
public class CameraShakePacket implements CustomPacketPayload {

    // 定义包的 Type，这是 CustomPacketPayload 中的 Type
    public static final CustomPacketPayload.Type<CameraShakePacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "camera_shake"));

    // 定义 StreamCodec 编解码器
    public static final StreamCodec<FriendlyByteBuf, CameraShakePacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> CameraShakePacket.encode(msg, buf),
            buf -> CameraShakePacket.decode(buf)
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * All four fields are final, so a decoded packet is never changed after it is built.
     */
    private final float intensity;
    private final int durationTicks;
    private final float pushIntensity;
    private final int delayTicks;

    public CameraShakePacket(float intensity, int durationTicks, float pushIntensity, int delayTicks) {
        this.intensity = intensity;
        this.durationTicks = durationTicks;
        this.pushIntensity = pushIntensity;
        this.delayTicks = delayTicks;
    }

    /**
     * Field order on the wire is intensity, durationTicks, pushIntensity, delayTicks; reordering
     * these writes without changing decode shifts every value.
     */
    public static void encode(CameraShakePacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.intensity);
        buf.writeInt(msg.durationTicks);
        buf.writeFloat(msg.pushIntensity);
        buf.writeInt(msg.delayTicks);
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads take float, int, float, int
     * in exactly the order encode wrote them.
     */
    public static CameraShakePacket decode(FriendlyByteBuf buf) {
        return new CameraShakePacket(
                buf.readFloat(),
                buf.readInt(),
                buf.readFloat(),
                buf.readInt()
        );
    }

    public static void handle(CameraShakePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The queued task goes through ClientDistExecutor, so on a non-client distribution the
        // shake is skipped without any error.
        ctx.get().enqueueWork(() -> {
            // 仅在客户端执行镜头抖动
            ClientDistExecutor.run(() -> ClientEffects.triggerDelayedCameraShake(
                    msg.getIntensity(), msg.getDurationTicks(),
                    msg.getPushIntensity(), msg.getDelayTicks()
            ));
        });
        // Handled is set as soon as the task is queued, not after the delayed shake has played.
        ctx.get().setPacketHandled(true);
    }

    // Getter 方法
    public float getIntensity() { return intensity; }
    public int getDurationTicks() { return durationTicks; }
    public float getPushIntensity() { return pushIntensity; }
    public int getDelayTicks() { return delayTicks; }
}
