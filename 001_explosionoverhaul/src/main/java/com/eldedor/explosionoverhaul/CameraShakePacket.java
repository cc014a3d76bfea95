/*
 * Carries one camera-shake request (intensity, duration in ticks, push intensity) from the network
 * to the client's local shake effect. encode and decode move the three values through the buffer
 * in the same fixed order. handle queues the work on the network context and runs ClientEffects
 * only when the code is on the client dist.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class CameraShakePacket {

    private final float intensity;
    private final int durationTicks;
    private final float pushIntensity;

    public CameraShakePacket(float intensity, int durationTicks, float pushIntensity) {
        this.intensity = intensity; this.durationTicks = durationTicks; this.pushIntensity = pushIntensity;
    }

    /**
     * Writes float, int, float; decode must read them in exactly this order or every value after
     * the first mismatch is misread.
     */
    public static void encode(CameraShakePacket msg, FriendlyByteBuf buffer) {
        buffer.writeFloat(msg.intensity); buffer.writeInt(msg.durationTicks); buffer.writeFloat(msg.pushIntensity);
    }

    public static CameraShakePacket decode(FriendlyByteBuf buffer) {
        return new CameraShakePacket(buffer.readFloat(), buffer.readInt(), buffer.readFloat());
    }

    public static void handle(CameraShakePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientEffects.triggerLocalCameraShake(msg.getIntensity(), msg.getDurationTicks(), msg.getPushIntensity())
        ));
        // The packet is marked handled at once, even though the shake itself runs later from the
        // work queue.
        ctx.get().setPacketHandled(true);
    }

    public float getIntensity() { return intensity; }
    public int getDurationTicks() { return durationTicks; }
    public float getPushIntensity() { return pushIntensity; }
}
