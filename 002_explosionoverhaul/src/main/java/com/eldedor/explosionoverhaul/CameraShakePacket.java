/*
 * Carries a camera shake request from server to client: intensity, duration, push strength and a
 * start delay in ticks. Its fields are written and read in the same order, float, int, float, int;
 * on receipt the shake is queued for the client's main thread.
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
    private final int delayTicks; // This acts as a proxy for distance/pressure wave travel time

    public CameraShakePacket(float intensity, int durationTicks, float pushIntensity, int delayTicks) {
        this.intensity = intensity;
        this.durationTicks = durationTicks;
        this.pushIntensity = pushIntensity;
        this.delayTicks = delayTicks;
    }

    public static void encode(CameraShakePacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.intensity);
        buf.writeInt(msg.durationTicks);
        buf.writeFloat(msg.pushIntensity);
        buf.writeInt(msg.delayTicks);
    }

    /**
     * The read order must mirror encode exactly, or the values land in the wrong fields.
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
        // The work is enqueued for the main thread and runs only on the client side, so a server
        // that receives this packet does nothing with it.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientEffects.triggerDelayedCameraShake(
                        msg.getIntensity(),
                        msg.getDurationTicks(),
                        msg.getPushIntensity(),
                        msg.getDelayTicks()
                )));
        // Marked handled right away; the queued shake runs later.
        ctx.get().setPacketHandled(true);
    }

    public float getIntensity() { return intensity; }
    public int getDurationTicks() { return durationTicks; }
    public float getPushIntensity() { return pushIntensity; }
    public int getDelayTicks() { return delayTicks; }
}
