/*
 * Message carrying a sound tied to an explosion position, with volume, pitch, a delay in ticks and
 * an in-house flag. STREAM_CODEC delegates to encode and decode, which must keep the same field
 * order. PacketHandler finds the static handle by reflection and passes it a context supplier.
 * handle then schedules, through that context and ClientDistExecutor, a call that gives the whole
 * message to ClientEffects.addTrackedSound, which can read it through the getters.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

// 追踪音效包
public class PlayTrackedSoundPacket implements CustomPacketPayload {

    public static final Type<PlayTrackedSoundPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "play_tracked_sound"));

    public static final StreamCodec<FriendlyByteBuf, PlayTrackedSoundPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> PlayTrackedSoundPacket.encode(msg, buf),
                    buf -> PlayTrackedSoundPacket.decode(buf)
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private final Vec3 explosionPos;
    private final ResourceLocation soundId;
    private final float volume;
    private final float pitch;
    private final long delayTicks;
    private final boolean isPlayerInHouse;

    public PlayTrackedSoundPacket(Vec3 explosionPos, ResourceLocation soundId, float volume, float pitch, long delayTicks, boolean isPlayerInHouse) {
        this.explosionPos = explosionPos;
        this.soundId = soundId;
        this.volume = volume;
        this.pitch = pitch;
        this.delayTicks = delayTicks;
        this.isPlayerInHouse = isPlayerInHouse;
    }

    /**
     * Wire layout is x, y, z as doubles, then the sound id, volume, pitch, the delay as a VarLong
     * and finally the flag.
     */
    public static void encode(PlayTrackedSoundPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.explosionPos.x);
        buf.writeDouble(msg.explosionPos.y);
        buf.writeDouble(msg.explosionPos.z);
        buf.writeResourceLocation(msg.soundId);
        buf.writeFloat(msg.volume);
        buf.writeFloat(msg.pitch);
        // A VarLong takes one byte for values under 128, so a 20-tick delay costs one byte instead
        // of eight.
        buf.writeVarLong(msg.delayTicks);
        buf.writeBoolean(msg.isPlayerInHouse);
    }

    public static PlayTrackedSoundPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads consume the buffer in
        // the same order encode wrote it.
        return new PlayTrackedSoundPacket(
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readResourceLocation(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readVarLong(),
                buf.readBoolean()
        );
    }

    /**
     * Must stay public and static with exactly these parameter types, because
     * PacketHandler.dispatchPayload looks it up with the payload's runtime class and Supplier.
     */
    public static void handle(PlayTrackedSoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                ClientDistExecutor.run(() -> ClientEffects.addTrackedSound(msg))
        );
        ctx.get().setPacketHandled(true);
    }

    public Vec3 getExplosionPos() { return explosionPos; }
    public ResourceLocation getSoundId() { return soundId; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public long getDelayTicks() { return delayTicks; }
    public boolean isPlayerInHouse() { return isPlayerInHouse; }
}
