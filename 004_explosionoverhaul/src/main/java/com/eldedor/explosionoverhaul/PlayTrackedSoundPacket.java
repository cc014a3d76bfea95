/*
 * Holds the data for a delayed, positioned sound tied to an explosion and moves it through a
 * class_2540 buffer with the static encode and decode pair. encode writes three doubles for the
 * position, then the sound id, volume, pitch, delay and the in-house flag, and decode must read
 * them back in exactly that order.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public class PlayTrackedSoundPacket {
    private final class_243 explosionPos;
    private final class_2960 soundId;
    private final float volume;
    private final float pitch;
    private final long delayTicks;
    private final boolean isPlayerInHouse;

    public PlayTrackedSoundPacket(class_243 explosionPos, class_2960 soundId, float volume, float pitch, long delayTicks, boolean isPlayerInHouse) {
        this.explosionPos = explosionPos;
        this.soundId = soundId;
        this.volume = volume;
        this.pitch = pitch;
        this.delayTicks = delayTicks;
        this.isPlayerInHouse = isPlayerInHouse;
    }

    public static void encode(PlayTrackedSoundPacket msg, class_2540 buf) {
        buf.writeDouble(msg.explosionPos.field_1352);
        buf.writeDouble(msg.explosionPos.field_1351);
        buf.writeDouble(msg.explosionPos.field_1350);
        buf.method_10812(msg.soundId);
        buf.writeFloat(msg.volume);
        buf.writeFloat(msg.pitch);
        // Must stay paired with the method_10792 read in decode.
        buf.method_10791(msg.delayTicks);
        buf.writeBoolean(msg.isPlayerInHouse);
    }

    public static PlayTrackedSoundPacket decode(class_2540 buf) {
        // Java evaluates constructor arguments left to right, so these nested reads consume the
        // buffer in the order encode wrote it. Reordering the parameters would misread the stream.
        return new PlayTrackedSoundPacket(
                new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.method_10810(),
                buf.readFloat(),
                buf.readFloat(),
                buf.method_10792(),
                buf.readBoolean()
        );
    }

    public class_243 getExplosionPos() { return explosionPos; }
    public class_2960 getSoundId() { return soundId; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public long getDelayTicks() { return delayTicks; }
    public boolean isPlayerInHouse() { return isPlayerInHouse; }
}
