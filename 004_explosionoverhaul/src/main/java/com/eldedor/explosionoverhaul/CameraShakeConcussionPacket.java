/*
 * Carries a concussion effect's duration in seconds and its intensity from server to client;
 * sendTo wraps the values and sends them through PacketHandler, and handleClient starts
 * CameraShakeConcussionEffect with them.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.CameraShakeConcussionEffect;

import net.minecraft.class_2540;
import net.minecraft.class_3222;

public class CameraShakeConcussionPacket {
    private final int durationSeconds;
    private final float intensity;

    public CameraShakeConcussionPacket(int durationSeconds, float intensity) {
        this.durationSeconds = durationSeconds;
        this.intensity = intensity;
    }

    public static void encode(CameraShakeConcussionPacket msg, class_2540 buf) {
        // Wire order is an int and then a float, and decode must read them back in the same order.
        buf.writeInt(msg.durationSeconds);
        buf.writeFloat(msg.intensity);
    }

    public static CameraShakeConcussionPacket decode(class_2540 buf) {
        return new CameraShakeConcussionPacket(buf.readInt(), buf.readFloat());
    }

    public static void handleClient(CameraShakeConcussionPacket msg) {
        CameraShakeConcussionEffect.start(msg.durationSeconds, msg.intensity);
    }

    public static void sendTo(class_3222 player, int durationSeconds, float intensity) {
        PacketHandler.sendToPlayer(player, new CameraShakeConcussionPacket(durationSeconds, intensity));
    }
}
