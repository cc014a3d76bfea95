/*
 * Network payload that tells the client to suppress the vanilla explosion sound. It carries a
 * single power float, written and read as four bytes by encode and decode, and getPower exposes
 * it. handle queues a call to ClientSoundHandler.setSuppressVanillaExplosionSound with the fixed
 * arguments true and 10.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class SuppressExplosionSoundPacket implements CustomPacketPayload {
    public static final Type<SuppressExplosionSoundPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "suppress_explosion_sound"));
    /**
     * Converts the codec's (buf, msg) order to the static encode(msg, buf).
     */
    public static final StreamCodec<FriendlyByteBuf, SuppressExplosionSoundPacket> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> encode(msg, buf),
        buf -> decode(buf)
    );

    private final float power;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public SuppressExplosionSoundPacket(float power) {
        this.power = power;
    }

    public static void encode(SuppressExplosionSoundPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.power);
    }

    public static SuppressExplosionSoundPacket decode(FriendlyByteBuf buf) {
        return new SuppressExplosionSoundPacket(buf.readFloat());
    }

    /**
     * The suppression call is queued as work instead of running inline, and its arguments do not
     * depend on the packet's fields.
     */
    public static void handle(SuppressExplosionSoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Menjalankan di sisi klien
        ctx.get().enqueueWork(() -> ClientDistExecutor.run(() -> ClientSoundHandler.setSuppressVanillaExplosionSound(true, 10)));
        // Handled is set immediately after queueing, before the queued call has run.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Returns the power value as it was decoded from the buffer.
     */
    public float getPower() {
        return power;
    }
}
