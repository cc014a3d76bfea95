package com.eldedor.explosionoverhaul;

import net.minecraft.class_2540;

/**
 * Network packet for spawning ambient cave dust particles.
 */
public class SpawnAmbientCaveDustPacket {
    private final float power;

    public SpawnAmbientCaveDustPacket(float power) {
        this.power = power;
    }

    /**
     * Encodes the packet into a buffer.
     */
    public static void encode(SpawnAmbientCaveDustPacket msg, class_2540 buf) {
        // Only the power is sent, as one float, with no position. Decode must read exactly one
        // float.
        buf.writeFloat(msg.power);
    }

    /**
     * Decodes the packet from a buffer.
     */
    public static SpawnAmbientCaveDustPacket decode(class_2540 buf) {
        return new SpawnAmbientCaveDustPacket(buf.readFloat());
    }

    /**
     * Returns the explosion power.
     */
    public float getPower() {
        return power;
    }
}
