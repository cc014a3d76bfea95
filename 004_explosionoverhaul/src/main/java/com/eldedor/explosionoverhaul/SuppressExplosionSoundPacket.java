package com.eldedor.explosionoverhaul;

import net.minecraft.class_2540;

/**
 * Network packet that tells the client to suppress vanilla explosion sounds.
 */
public class SuppressExplosionSoundPacket {
    private final float power;

    public SuppressExplosionSoundPacket(float power) {
        this.power = power;
    }

    /**
     * Encodes the packet into a buffer.
     */
    public static void encode(SuppressExplosionSoundPacket msg, class_2540 buf) {
        // Power is the only payload, one float; encode and decode must stay in step.
        buf.writeFloat(msg.power);
    }

    /**
     * Decodes the packet from a buffer.
     */
    public static SuppressExplosionSoundPacket decode(class_2540 buf) {
        return new SuppressExplosionSoundPacket(buf.readFloat());
    }

    /**
     * Returns the explosion power.
     */
    public float getPower() {
        return power;
    }
}
