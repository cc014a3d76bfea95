/*
 * Holds the four camera-shake values (intensity, duration, push intensity and delay) and
 * serializes them; encode and decode must use the same order, float, int, float, int.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.class_2540;

public class CameraShakePacket {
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

    public static void encode(CameraShakePacket msg, class_2540 buf) {
        // Changing the order or a type here without matching decode would shift every value read
        // on the other side.
        buf.writeFloat(msg.intensity);
        buf.writeInt(msg.durationTicks);
        buf.writeFloat(msg.pushIntensity);
        buf.writeInt(msg.delayTicks);
    }

    public static CameraShakePacket decode(class_2540 buf) {
        return new CameraShakePacket(buf.readFloat(), buf.readInt(), buf.readFloat(), buf.readInt());
    }

    public float getIntensity() {
        return intensity;
    }

    public int getDurationTicks() {
        return durationTicks;
    }

    public float getPushIntensity() {
        return pushIntensity;
    }

    public int getDelayTicks() {
        return delayTicks;
    }
}
