/*
 * Carries a sound to play at an explosion position, with its volume, pitch and a delay in ticks.
 * encode writes the fields in a fixed order and decode reads them back in that same order. handle
 * queues the packet onto the game thread, where on a client it is passed to
 * ClientEffects.addTrackedSound.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PlayTrackedSoundPacket {
    private final Vec3 explosionPos;
    private final ResourceLocation soundId;
    private final float volume;
    private final float pitch;
    private final long delayTicks;

    public PlayTrackedSoundPacket(Vec3 explosionPos, ResourceLocation soundId, float volume, float pitch, long delayTicks) {
        this.explosionPos = explosionPos;
        this.soundId = soundId;
        this.volume = volume;
        this.pitch = pitch;
        this.delayTicks = delayTicks;
    }

    public static void encode(PlayTrackedSoundPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.explosionPos.f_82479_); // x
        buf.writeDouble(msg.explosionPos.f_82480_); // y
        buf.writeDouble(msg.explosionPos.f_82481_); // z
        buf.m_130085_(msg.soundId);
        buf.writeFloat(msg.volume);
        buf.writeFloat(msg.pitch);
        buf.m_130103_(msg.delayTicks);
    }

    public static PlayTrackedSoundPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads run in the order
        // written. That order must match encode exactly, or each later field is read from the
        // wrong bytes.
        return new PlayTrackedSoundPacket(
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.m_130281_(),
                buf.readFloat(),
                buf.readFloat(),
                buf.m_130258_()
        );
    }

    public static void handle(PlayTrackedSoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier keeps ClientEffects from being touched unless the code runs on a
        // client. On a dedicated server, the queued work does nothing.
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> ClientEffects.addTrackedSound(msg)
                )
        );
        // The packet is marked handled at once, even though the queued work runs later.
        ctx.get().setPacketHandled(true);
    }

    public Vec3 getExplosionPos() {
        return explosionPos;
    }

    public ResourceLocation getSoundId() {
        return soundId;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public long getDelayTicks() {
        return delayTicks;
    }
}
